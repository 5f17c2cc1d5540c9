package app.qrcode;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import device.status.DeviceUpdateObserver;
import printer.flow.ResultFormatter;

/**
 * デバイス更新の終了通知を受け取るリスナークラス<br>
 *
 */
public final class AdditionalUpdaterListener
        implements DeviceUpdateObserver.ResultCallback 
{
    /**
     * NOTE: Handler#post を使うので DialogFragment2 を保持する必要がある<br>
     */
    public final DialogFragment2 fragment;
    
    /**
     * コンストラクタ<br>
     *
     * @param f Handler#post を使うので DialogFragment2 を保持する必要がある
     */
    public AdditionalUpdaterListener(final DialogFragment2 f)
    {
        fragment = f;
    }

    /**
     * 更新終了通知を受け取り、メインスレッドで結果を処理する
     *
     * @param device 対象デバイス
     * @param scan スキャンの結果コード
     * @param print プリントの結果コード
     */
    @Override
    public void onResult(CNMLDevice device, int scan, int print) {
        CNMLACmnLog.outObjectInfo(
                2, this,
                "[QR]additionalUpdaterFinishNotify",
                ResultFormatter.format(scan, print,
                        "scanResultCode:", ", printResultCode:"));
        
        // onResult may arrive off the main thread, so registration and dialogs are posted to the
        // fragment's handler. A null device is handled by AdditionalRegisterTask.
        fragment.handler.post(
                new AdditionalRegisterTask(this, device, scan, print) );
    }
}
