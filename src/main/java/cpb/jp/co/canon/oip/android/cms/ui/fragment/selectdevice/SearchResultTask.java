/*
 * Applies a manual-search status code to CNDEManualSearchFragment's views on the main thread,
 * where the fragment posts it through its handler. Code -99 puts the screen into searching state.
 * Any other code ends the search: it cancels the timer, stops the progress and the finder, then
 * shows either the device list (code 0) or the typed address with a message. The help and
 * IP-registration buttons are added unless the code is -98.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice;

import android.view.View;

import device.BleDevice;
import app.lantedor.ScanSupportFactory;

import c8.DeviceHolder;

import java.util.List;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceWifiFinder;
import jp.co.fenrovex.android.cnml.print.CNMLPrintLibrary;
import jp.co.fenrovex.android.cnml.type.CNMLWifiFindInterfaceModeType;

/**
 * 検索結果表示タスク.
 * <p>
 */
public class SearchResultTask implements Runnable {

    /** メンバ変数. */
    public final CNDEManualSearchFragment mFragment;
    /**
     * -99 starts a search and 0 means devices were found. -98 is the code the fragment posts for a
     * rejected address; any other value counts as nothing found.
     */
    public final int mResult;

    /**
     * タスク生成.
     * <p>
     *
     * @param fragment 表示対象の画面
     * @param result 検索結果
     */
    public SearchResultTask(final CNDEManualSearchFragment fragment, final int result) {
        mFragment = fragment;
        mResult = result;
    }

    @Override
    public void run() {

        // 非同期処理で, UIスレッドにアクセスするため, 画面のUIパーツがnullの場合処理しない
        if (mFragment.mSearchProgress == null
                || mFragment.dtc003ImgResearch == null
                || mFragment.dtc003TextResearch == null
                || mFragment.dtc003TextInputAddress == null
                || mFragment.dtc003TextSearchMessage == null
                || mFragment.printer06ImgShowhelp == null
                || mFragment.printer06TextShowhelp == null
                || mFragment.printer06ImgIpregist == null
                || mFragment.printer06TextIpregist == null
                || mFragment.mDeviceListView == null) {
            // The task may run after the fragment's onDestroy has nulled these views, and then it
            // does nothing, not even clearing the clicked flag.
            return;
        }

        // -99 hides everything except the progress bar and disables the research button and label,
        // so a second search cannot start while one runs.
        if (mResult == -99) {
            // 検索開始
            mFragment.mSearchProgress.setVisibility(View.VISIBLE);
            mFragment.dtc003TextInputAddress.setVisibility(View.GONE);
            mFragment.dtc003TextSearchMessage.setVisibility(View.GONE);
            mFragment.printer06ImgShowhelp.setVisibility(View.GONE);
            mFragment.printer06TextShowhelp.setVisibility(View.GONE);
            mFragment.dtc003ImgResearch.setEnabled(false);
            mFragment.dtc003TextResearch.setEnabled(false);
            mFragment.printer06ImgIpregist.setVisibility(View.GONE);
            mFragment.printer06TextIpregist.setVisibility(View.GONE);
            mFragment.mDeviceListView.setVisibility(View.GONE);
        } else {
            // 検索終了
            mFragment.mSearchProgress.setVisibility(View.INVISIBLE);

            // Every other code re-enables the research controls.
            mFragment.dtc003ImgResearch.setEnabled(true);
            mFragment.dtc003TextResearch.setEnabled(true);

            // The timeout timer is cancelled so it cannot fire after a result has arrived.
            if (mFragment.mSearchTimer != null) {
                mFragment.mSearchTimer.cancel();
            }
            DeviceHolder.stopProgress();
            CNMLDeviceWifiFinder wifiFinder = CNMLDeviceWifiFinder.getInstance();
            // The finder's receiver is cleared before stopping, so no further result callbacks
            // post more tasks.
            wifiFinder.setReceiver(null);
            wifiFinder.stopFindDevice();

            if (mResult == 0) {
                // 検索結果あり
                mFragment.dtc003TextInputAddress.setText("");
                mFragment.dtc003TextInputAddress.setVisibility(View.GONE);
                mFragment.dtc003TextSearchMessage.setVisibility(View.GONE);
                mFragment.printer06ImgShowhelp.setVisibility(View.GONE);
                mFragment.printer06TextShowhelp.setVisibility(View.GONE);
                mFragment.printer06ImgIpregist.setVisibility(View.GONE);
                mFragment.printer06TextIpregist.setVisibility(View.GONE);
                mFragment.mDeviceListView.setVisibility(View.VISIBLE);

                if (mFragment.mDeviceAdapter != null) {
                    // The list comes from the finder singleton, not from the callback. Null
                    // entries are skipped, and each device gets its scan support type updated.
                    final List<CNMLDevice> devlst = wifiFinder.getFoundDevices();
                    for (CNMLDevice cnmlDevice : devlst) {
                        if (cnmlDevice == null) {
                            continue;
                        }
                        // In Wi-Fi Direct find mode each device is cast to BleDevice and marked as
                        // a Wi-Fi Direct connection.
                        ScanSupportFactory.updateScanSupportType(cnmlDevice);
                        //Set WiFi Direct information
                        if (CNMLWifiFindInterfaceModeType.WIFI_DIRECT.equals(
                                CNMLPrintLibrary.getWifiFindInterfaceMode())) {
                            ((BleDevice) cnmlDevice).setWifiDirectConnection();
                        }
                    }
                    mFragment.mDeviceAdapter.devices = devlst;
                    mFragment.mDeviceAdapter.notifyDataSetChanged();
                }
                // Redraws the rows even when the adapter is gone and the list was not replaced.
                mFragment.mDeviceListView.invalidateViews();
            }
            else {
                // 検索結果なし

                // 入力されたアドレスをセットします
                if (mFragment.mSearchEdit != null) {
                    // Copies the typed address from the dialog's field so it can be shown and
                    // reused by the next dialog or the IP register button.
                    mFragment.dtc003TextInputAddress.setText(
                            mFragment.mSearchEdit.getText().toString());
                }

                mFragment.dtc003TextInputAddress.setVisibility(View.VISIBLE);
                mFragment.dtc003TextSearchMessage.setVisibility(View.VISIBLE);
                mFragment.mDeviceListView.setVisibility(View.GONE);
                // For -98 the address itself was rejected, so help and IP registration stay
                // hidden. Other codes offer both.
                if (mResult == -98) {
                    // IPアドレス不正エラーの場合
                    mFragment.printer06ImgShowhelp.setVisibility(View.GONE);
                    mFragment.printer06TextShowhelp.setVisibility(View.GONE);
                    mFragment.printer06ImgIpregist.setVisibility(View.GONE);
                    mFragment.printer06TextIpregist.setVisibility(View.GONE);
                } else {
                    mFragment.printer06ImgShowhelp.setVisibility(View.VISIBLE);
                    mFragment.printer06TextShowhelp.setVisibility(View.VISIBLE);
                    mFragment.printer06ImgIpregist.setVisibility(View.VISIBLE);
                    mFragment.printer06TextIpregist.setVisibility(View.VISIBLE);
                }
            }

            // 押下済を解除
            mFragment.setClickedFlg(false);
        }
    }
}
