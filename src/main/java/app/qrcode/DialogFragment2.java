package app.qrcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import java.util.Timer;

import R.TaskRunnable;
import app.di2.SettingsComponent;
import app.dialog.ConfirmDialog;
import app.dialog.ProgressDialogFragment;
import app.printer.discovery.PrinterSearch;
import app.printer.discovery2.PrinterDeviceInfo;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment;
import dialoglistener.BaseDialogListener;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceWifiFinder;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import printer.Printer;
import wifi.WifiChangeState;
import wifisetup.UpdateStatus;
import wifisetup.WifiNetworkHelper;
import wifisetup.WifiSetupListener;
import wifisetup.WifiUtil;

/**
 * QRコード読み取り結果の処理を行うクラス<br>
 * 読み取った SSID へ接続し、プリンタを検索して登録する。結果は Activity の result で返す
 */
public class DialogFragment2 extends BaseFragment implements WifiSetupListener
{
    /** 引数の QrCodeResult のキー */
    public static final String KEY_RESULT = "QrCodeResult";

    /** 検索を打ち切るまでの時間(ミリ秒) */
    private static final long SEARCH_LIMIT = 14000L;

    /** 1回の検索の待ち時間(ミリ秒) */
    private static final long SEARCH_INTERVAL = 3000L;

    /** mainThread に処理を移譲するための handler */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /** 読み取った接続情報 */
    @Nullable public QrReadInfo qrInfo;

    /** 検索のタイムアウト用タイマー */
    @Nullable public Timer searchTimer;

    /** 検索打ち切り時刻 */
    public long searchEndTime = 0;

    /** 次に見つかったデバイスを Wi-Fi 復帰の対象にするか */
    public boolean wifiRestoreRequired = false;

    /** Wi-Fi の接続要求を行わず、今の接続状態で進めるか */
    public boolean reconnecting = false;

    /** Wi-Fi 接続の状態 */
    @NonNull public WifiChangeState panelState = WifiChangeState.FINISH;

    /** 登録対象のデバイス */
    @Nullable public CNMLDevice targetDevice;

    /** 見つかったデバイスの情報 */
    @Nullable public PrinterDeviceInfo deviceInfo;

    /** MAC アドレスでの検索 */
    @Nullable public PrinterSearch printerSearch;

    /** MAC アドレスでの検索スレッド */
    @Nullable public Thread searchTask;

    /** 表示中の処理待ちダイアログ */
    @Nullable private ProgressDialogFragment progressDialog;

    /**
     * 結果を通知する DialogFragment2 を保持するオブジェクト<br>
     */
    public static final class SearchHolder
    {
        public final DialogFragment2 fragment;

        public SearchHolder(final DialogFragment2 f)
        {
            fragment = f;
        }
    }

    /**
     * Wi-Fi 切り替え確認ダイアログのリスナー<br>
     */
    public final class ChangeWifiListener extends BaseDialogListener implements ConfirmDialog.ResultListener
    {
        @Override
        public void onShown(String tag_str, AlertDialog dialog) {}

        @Override
        public void onDismissed(int result, String tag_str)
        {
            // 1 is the positive button: the Wi-Fi step runs again. Anything else ends the read.
            if (result == 1) {
                handler.post(new WifiSettingsTask(DialogFragment2.this));
            } else {
                finishActivity(Activity.RESULT_CANCELED);
            }
        }
    }

    /**
     * エラーダイアログのリスナー<br>
     */
    public final class ErrorListener extends BaseDialogListener implements ConfirmDialog.ResultListener
    {
        @Override
        public void onShown(String tag_str, AlertDialog dialog) {}

        @Override
        public void onDismissed(int result, String tag_str)
        {
            // After a failed capability update the device found is still registered.
            if ("QR_READ_RESULT_ADDITIONAL_ERROR_REGIST_TAG".equals(tag_str) && (targetDevice != null)) {
                registerDevice(targetDevice);
            } else {
                finishActivity(Activity.RESULT_CANCELED);
            }
        }
    }

    /**
     * 処理待ちダイアログのリスナー<br>
     */
    public final class ProgressListener extends BaseDialogListener implements ProgressDialogFragment.ProgressListener
    {
        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {}

        @Override
        public void onDialogDismissed(int result, String tag) {}

        @Override
        public void onDialogCancelled(String tag)
        {
            progressDialog = null;
            // A forced cancel stops the search and any pending Wi-Fi request and ends the read.
            stopSearch(DialogFragment2.this);
            if (panelState == WifiChangeState.REQUEST) {
                WifiNetworkHelper.disableWifiNetwork(getContext());
            }
            finishActivity(Activity.RESULT_CANCELED);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        final Bundle args = getArguments();
        final QrCodeResult result = (args != null) ? args.getParcelable(KEY_RESULT) : null;
        // Kind 1 carries the text read; any other kind, or text without a search target, fails.
        qrInfo = ((result != null) && (result.kind == 1)) ? QrReadInfo.parse(result.label) : null;
        if (qrInfo == null) {
            showErrorDialog(getFailedMessageId(), "QR_READ_RESULT_FAILED_TAG");
            return;
        }
        // Without an SSID, or already on it, the current connection is used as it is.
        reconnecting = CNMLJCmnUtil.isEmpty(qrInfo.ssid) || qrInfo.ssid.equals(WifiUtil.getCurrentSsid());
        handler.post(new WifiSettingsTask(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 900 is the Wi-Fi panel opened by WifiSettingsTask.
        if (requestCode == 900) {
            panelState = WifiChangeState.FINISH;
            if (WifiUtil.isWifiEnabled()) {
                handler.post(new WifiSettingsTask(this));
            } else {
                showErrorDialog(getFailedMessageId(), "QR_READ_RESULT_FAILED_TAG");
            }
        }
    }

    @Override
    public void onSetupResult(UpdateStatus result)
    {
        onConnectionResult(result);
    }

    /**
     * Wi-Fi 接続結果を受け取り、成功なら検索を始める<br>
     *
     * @param result 接続結果
     */
    public void onConnectionResult(final UpdateStatus result)
    {
        panelState = WifiChangeState.FINISH;
        handler.post(() -> {
            if (result != UpdateStatus.SUCCESSFUL) {
                showErrorDialog(getFailedMessageId(), "QR_READ_RESULT_FAILED_TAG");
                return;
            }
            searchEndTime = System.currentTimeMillis() + SEARCH_LIMIT;
            wifiRestoreRequired = true;
            new InfoRetryTask(this).run();
        });
    }

    /**
     * QR情報のアドレスでプリンタ検索を開始する<br>
     *
     * @return 検索を開始できたか
     */
    public boolean startSearch()
    {
        final QrReadInfo info = qrInfo;
        if (info == null) {
            return false;
        }
        // Without an IP address the printer is searched for by its MAC address on the local
        // broadcast address; the result comes back through onPrinterSelected.
        if (CNMLJCmnUtil.isEmpty(info.ipAddress)) {
            searchTask = new Thread(new TaskRunnable(2, this, info.macAddress));
            searchTask.start();
            return true;
        }
        final CNMLDeviceWifiFinder finder = CNMLDeviceWifiFinder.getInstance();
        finder.setReceiver(new WifiFinderListener(this));
        if (finder.startFindDevice(info.ipAddress) != 0) {
            finder.setReceiver(null);
            return false;
        }
        searchTimer = new Timer();
        searchTimer.schedule(new SearchTimeoutTask(this), SEARCH_INTERVAL);
        return true;
    }

    /**
     * 検索を停止する<br>
     *
     * @param fragment 検索中の DialogFragment2
     */
    public static void stopSearch(final DialogFragment2 fragment)
    {
        if (fragment.searchTimer != null) {
            fragment.searchTimer.cancel();
            fragment.searchTimer = null;
        }
        final Thread task = fragment.searchTask;
        if (task != null) {
            task.interrupt();
        }
        final CNMLDeviceWifiFinder finder = CNMLDeviceWifiFinder.getInstance();
        finder.setReceiver(null);
        finder.stopFindDevice();
    }

    /**
     * MAC アドレスでの検索結果を受け取り、プリンタを登録する<br>
     *
     * @param printer 見つかったプリンタ、見つからなければ null
     */
    public void onPrinterSelected(@Nullable final Printer printer)
    {
        if (printer == null) {
            showErrorDialog(getFailedMessageId(), "QR_READ_RESULT_FAILED_TAG");
            return;
        }
        new ConnectPrinterTask(new SearchHolder(this), 0, printer,
                SettingsComponent.create(MyApplication.getAppContext()).buildUseCase()).run();
    }

    /**
     * 見つかったデバイスをプリンタとして登録し、結果を Activity に返す<br>
     *
     * @param device 登録するデバイス
     */
    public void registerDevice(@NonNull final CNMLDevice device)
    {
        targetDevice = device;
        deviceInfo = new PrinterDeviceInfo(device);
        SettingsComponent.create(MyApplication.getAppContext()).buildUseCase().register(deviceInfo);
        dismissProgressDialog();
        finishActivity(Activity.RESULT_OK);
    }

    /**
     * 実機へ接続できない場合のメッセージ<br>
     *
     * @return 文字列リソースID
     */
    public int getFailedMessageId()
    {
        return R.string.hme_wifi_qr_fail_connect_printer;
    }

    /**
     * Wi-Fi 切り替え確認ダイアログの前に処理待ちダイアログを閉じる<br>
     */
    public void prepareChangeWifiDialog()
    {
        dismissProgressDialog();
    }

    /**
     * 処理待ちダイアログを表示する<br>
     *
     * @param messageId  メッセージのリソースID
     * @param buttonId   ボタンのリソースID 0=ボタンなし
     * @param tag        ダイアログのタグ
     * @param cancelable キャンセル可否
     */
    public void showMessageDialog(final int messageId, final int buttonId, final String tag,
                                  final boolean cancelable)
    {
        dismissProgressDialog();
        final FragmentManager manager = getActivityFragmentManager();
        if ((manager == null) || (manager.findFragmentByTag(tag) != null)) {
            return;
        }
        progressDialog = ProgressDialogFragment.newInstance(new ProgressListener(),
                getString(messageId), (buttonId != 0) ? getString(buttonId) : null, cancelable);
        progressDialog.showDialog(manager, tag);
    }

    /** {@link #showMessageDialog} */
    public void showDialog(final int messageId, final int buttonId, final String tag, final boolean cancelable)
    {
        showMessageDialog(messageId, buttonId, tag, cancelable);
    }

    /** {@link #showMessageDialog} */
    public void showInfoDialog(final int messageId, final int buttonId, final String tag, final boolean cancelable)
    {
        showMessageDialog(messageId, buttonId, tag, cancelable);
    }

    /**
     * 処理待ちダイアログを閉じる<br>
     */
    public void dismissProgressDialog()
    {
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
    }

    /**
     * エラーダイアログを表示する<br>
     *
     * @param messageId メッセージのリソースID
     * @param tag       ダイアログのタグ
     */
    public void showErrorDialog(final int messageId, final String tag)
    {
        stopSearch(this);
        dismissProgressDialog();
        final FragmentManager manager = getActivityFragmentManager();
        // One dialog per tag, so repeated timeouts give a single dialog.
        if ((manager != null) && (manager.findFragmentByTag(tag) == null)) {
            ConfirmDialog.newWithMessageIds(new ErrorListener(), messageId, R.string.common_ok, 0, true)
                    .showDialog(manager, tag);
        }
    }

    /** {@link #showErrorDialog} */
    public void showFailedDialog(final int messageId, final String tag)
    {
        showErrorDialog(messageId, tag);
    }

    /** {@link #startSearch} */
    public boolean isResultValid()
    {
        return startSearch();
    }

    /**
     * 結果を設定して Activity を終了する<br>
     *
     * @param resultCode 結果
     */
    private void finishActivity(final int resultCode)
    {
        final Activity activity = getActivity();
        if ((activity != null) && !activity.isFinishing()) {
            activity.setResult(resultCode);
            activity.finish();
        }
    }
}
