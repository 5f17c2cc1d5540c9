/*
 * Watches one device's status and, when the observation ends in a state that calls for it, runs
 * additional scan and then print capability updates, reporting both result codes to a listener.
 * startObserving checks its inputs, records which updates the device supports and registers this
 * object to receive the observation result. observeFinishNotify then starts the scan update or the
 * print update, or finishes. A finished scan update chains into the print update when one is
 * available, and a finished print update reports the config result and notifies. All callbacks
 * share the public result, flag and cancel fields, and the listener must be set before
 * startObserving, which otherwise fails with 1.
 */
package device.status;

import androidx.annotation.NonNull;

import app.print3.FeatureKey;
import app.printer4.PrintHelper;
import capability.DeviceCapability;
import wifisetup.WifiUtil;

import java.util.ArrayList;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;

/**
 * デバイス状態監視を行うクラス.
 * 
 * デバイス状態監視を行い、必要に応じて追加アップデートを実行し、結果を通知する
 */
public final class DeviceUpdateObserver implements
        CNMLDevice.ObserveReceiverInterface,
        CNMLDevice.AdditionalUpdateForScanReceiverInterface,
        CNMLDevice.AdditionalUpdateForPrintReceiverInterface
{
    /**
     * 動作結果通知インターフェース
     */
    public interface ResultCallback {
        /**
         * 結果通知
         * 
         * @param device 処理対象デバイス
         * @param scanResult スキャン機能の結果
         * @param printResult プリント機能の結果
         */
        void onResult(@NonNull final CNMLDevice device, final int scanResult, final int printResult);
    }

    /** 対象デバイス */
    public final CNMLDevice device;
    /** 更新する機能区分({@link DeviceCapability}) */
    public final ArrayList updateTypes;
    /** 監視有効/無効 */
    public boolean observing;
    /** リスナ */
    public ResultCallback listener;
    /** scan結果 */
    public int scanResult = 1;
    /** print結果 */
    public int printResult = 1;
    /** scan追加アップデートの可否 */
    public boolean scanUpdateAvailable = false;
    /** print追加アップデートの可否 */
    public boolean printUpdateAvailable = false;
    /** キャンセル指示フラグ */
    public boolean cancelled = false;

    /**
     * コンストラクタ.
     * @param device 対象デバイス
     * @param updateTypes 更新する機能区分
     */
    public DeviceUpdateObserver(final CNMLDevice device, final ArrayList updateTypes) {
        this.device = device;
        this.updateTypes = updateTypes;
        observing = false;
    }

    /**
     * キャンセル発行.
     * 
     * 監視中の場合、デバイスに対する監視と対象機能の追加アップデートを停止する.
     */
    public void cancel() {
        // Set first, even when not observing, so any callback arriving afterward reports 2 for
        // both results; startObserving clears it.
        cancelled = true;
        // Stopping is only attempted while an observation is running on a non-null device.
        if (observing && (device != null)) {
            device.stopObserveDeviceStatus();
            if (updateTypes.contains(DeviceCapability.SCAN)) {
                device.cancelAdditionalUpdateForScan();
            }
            if (updateTypes.contains(DeviceCapability.PRINT)) {
                device.cancelAdditionalUpdateForPrint();
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void deviceAdditionalUpdateForScanFinishNotify(@NonNull final CNMLDevice device, final int result) {
        device.setAdditionalUpdateForScanReceiver(null);

        boolean needFinishNotify = false;
        scanResult = result;
        // Any nonzero scan result ends the run without a print update; result 1, for example, is
        // reported with printResult unchanged.
        if (scanResult != 0) {
            needFinishNotify = true;
        }
        // Cancellation replaces both results with 2, even when the scan succeeded.
        if (cancelled) {
            // 2: キャンセル
            scanResult = 2;
            printResult = 2;
            needFinishNotify = true;
        }

        if (!cancelled && !needFinishNotify) {
            // After a scan result of 0 the print update starts only if the device supports it; a
            // nonzero start result ends the run, while 0 leaves the print finish callback to
            // notify.
            if (printUpdateAvailable) {
                // 正常に完了した場合、Print追加アップデートが必要な場合のみ続行.
                this.device.setAdditionalUpdateForPrintReceiver(this);
                printResult = this.device.additionalUpdateForPrint();
                if (printResult != 0) {
                    this.device.setAdditionalUpdateForPrintReceiver(null);
                    needFinishNotify = true;
                }
            } else {
                needFinishNotify = true;
            }
        }

        // This finish path reports to the listener without calling reportConfigStatus.
        if (needFinishNotify) {
            if (listener != null) {
                listener.onResult(device, scanResult, printResult);
            }
            observing = false;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void deviceAdditionalUpdateForPrintFinishNotify(@NonNull final CNMLDevice device, final int result) {
        device.setAdditionalUpdateForPrintReceiver(null);
        printResult = result;
        // Cancellation turns any print result into 2, which reportConfigStatus counts as neither
        // success nor failure.
        if (cancelled) {
            printResult = 2;
        }
        // 設定情報解析結果をレポート
        reportConfigStatus(device);
        if (listener != null) {
            listener.onResult(device, scanResult, printResult);
        }
        observing = false;
    }

    /**
     * 設定情報解析の結果を報告.
     *
     * print結果が0の場合は成功、2の場合は報告なし、それ以外は失敗として記録する
     *
     * @param device 対象デバイス
     */
    public void reportConfigStatus(@NonNull final CNMLDevice device) {
        if (updateTypes.contains(DeviceCapability.PRINT)) {
            // PRINT機能監視の場合、レポートを作成する.
            final CNMLDevice defaultPrinter = CNMLDeviceManager.getDefaultDevice();
            if (defaultPrinter != null && defaultPrinter.getModelName() != null) {
                defaultPrinter.getModelName();
            }
            FeatureKey key = null;
            // A printResult of 0 records a config success, 2 records nothing, and any other code,
            // including 1 and 3, records a failure.
            switch (printResult) {
                case 0:
                    key = FeatureKey.GET_CONFIG_SUCCESS_TIMES;
                    break;
                case 2:
                    break;
                default:
                    key = FeatureKey.GET_CONFIG_FAILURE_TIMES;
                    break;
            }
            if (key != null) {
                PrintHelper.printWithDevice(key, device);
                PrintHelper.release();
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void observeChangeNotify(@NonNull final CNMLDevice device, final int scan, final int print, final int other) {
        // 本クラスでは無視
    }

    /** {@inheritDoc} */
    @Override
    public void observeFinishNotify(@NonNull final CNMLDevice device, final int scan, final int print, final int other) {
        // Each observation is reported only once, so the receiver is dropped before the results
        // are evaluated.
        device.setObserveReceiver(null);
        boolean updFlgScan = false;
        boolean updFlgPrint = false;
        boolean finish = false;

        // いずれかの監視結果が2以外の場合はエラー扱い
        boolean errorFlg = ( ((scan != 2) ? true : false) ||
                ((print != 2) ? true : false) ||
                ((other != 2) ? true : false) );
        // Cancellation takes precedence over the observed values: both results become 2 and no
        // update starts.
        if (cancelled) {
            scanResult = 2;
            printResult = 2;
            finish = true;
        }

        if (!finish) {
            // When scan, print and other are all 2 there is nothing to update; both results become
            // 9 and the run finishes.
            if (!errorFlg) {
                scanResult = 9;
                printResult = 9;
            }
            // After an error the scan update takes priority; the print update starts here only
            // when scanUpdateAvailable is false and printUpdateAvailable is true.
            updFlgScan = (errorFlg && scanUpdateAvailable) ? true : false;
            updFlgPrint = (errorFlg && !scanUpdateAvailable && printUpdateAvailable) ? true : false;
            finish = (!updFlgScan && !updFlgPrint);
        }

        if (updFlgScan) {
            this.device.setAdditionalUpdateForScanReceiver(this);
            scanResult = this.device.additionalUpdateForScan();
            // A scan start result of 3 falls through to the print update in this same call, and 1
            // ends the run; any other value, such as 0, waits for the scan finish callback, which
            // chains the print update.
            if (scanResult == 3) {
                this.device.setAdditionalUpdateForScanReceiver(null);
                updFlgPrint = (errorFlg && printUpdateAvailable) ? true : false;
            } else if (scanResult == 1) {
                this.device.setAdditionalUpdateForScanReceiver(null);
                finish = true;
            }
        }
        if (updFlgPrint) {
            this.device.setAdditionalUpdateForPrintReceiver(this);
            printResult = this.device.additionalUpdateForPrint();
            // A print start result of 0 leaves the run open for
            // deviceAdditionalUpdateForPrintFinishNotify; any other value finishes now with that
            // code.
            if (printResult != 0) {
                this.device.setAdditionalUpdateForPrintReceiver(null);
                finish = true;
            }
        }

        if (finish) {
            // 追加アップデートを続行しない場合はここで結果を通知する.
            // PRINT機能監視の場合は設定情報解析結果をレポート
            if (updateTypes.contains(DeviceCapability.PRINT)) {
                reportConfigStatus(device);
            }
            if (listener != null) {
                listener.onResult(device, scanResult, printResult);
            }
            observing = false;
        }
    }

    /**
     * 監視開始
     * 
     * @return エラーコード(0:成功)
     */
    public int startObserving() {
        // A second start while observing returns 10 and leaves the running observation and its
        // results untouched.
        if (observing) {
            // 既に監視中
            return 10;
        }
        // observing is set before validation and cleared again on any error, and the results are
        // reset on every start.
        observing = true;
        cancelled = false;
        scanResult = 1;
        printResult = 1;

        int err = 0;

        // Error 1 covers a null device, an empty address or a missing listener.
        if ((device == null) || (CNMLJCmnUtil.isEmpty(device.getAddress())) || (listener == null)) {
            err = 1;
        }
        if (err == 0) {
            // Error 3 follows when no capability is requested or no requested capability supports
            // an additional update; an unsupported requested capability gets result 3 up front.
            if (CNMLJCmnUtil.isEmpty(updateTypes)) {
                err = 3;
            } else {
                // 追加アップデートが必要な機能取得
                if (updateTypes.contains(DeviceCapability.SCAN)) {
                    scanUpdateAvailable = device.isAvailableAdditionalUpdateForScan();
                    if (!scanUpdateAvailable) {
                        // 追加アップデート対象外
                        scanResult = 3;
                    }
                }
                if (updateTypes.contains(DeviceCapability.PRINT)) {
                    printUpdateAvailable = device.isAvailableAdditionalUpdateForPrint();
                    if (!printUpdateAvailable) {
                        // 追加アップデート対象外
                        printResult = 3;
                    }
                }
                if (!scanUpdateAvailable && !printUpdateAvailable) {
                    err = 3;
                }
            }
        }
        if (err == 0) {
            // Error 8 when WifiUtil reports no current network; nothing is registered.
            if (CNMLJCmnUtil.isEmpty(WifiUtil.getCurrentNetwork())) {
                err = 8;
            }
        }

        if (err == 0) {
            // Registers this object before starting, so the finish notification can reach it.
            device.setObserveReceiver(this);
            device.startObserveDeviceStatus(0L, false);
        } else {
            observing = false;
        }
        return err;
    }
}
