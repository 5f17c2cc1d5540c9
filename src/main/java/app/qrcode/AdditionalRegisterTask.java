/*
 * Runs after a device update finishes and decides, from the device and the scan and print result
 * codes, whether the dialog fragment registers the device or shows an error dialog.
 * AdditionalUpdaterListener builds it and posts it through the fragment's handler, so it reads and
 * writes fragment state on that handler's thread. A null device always leads to the detect-printer
 * error.
 */
package app.qrcode;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * デバイス更新結果に応じてプリンタ登録またはエラー通知を行う Runnable<br>
 *
 */
public final class AdditionalRegisterTask implements Runnable
{
    /**
     * 更新結果を受け取ったリスナー<br>
     */
    public final AdditionalUpdaterListener owner;

    /**
     * 対象デバイス<br>
     */
    public final CNMLDevice device;

    /**
     * スキャンの結果コード<br>
     */
    public final int scanResult;

    /**
     * プリントの結果コード<br>
     */
    public final int printResult;

    /**
     * コンストラクタ<br>
     *
     * @param p 更新結果を受け取ったリスナー
     * @param d 対象デバイス
     * @param s スキャンの結果コード
     * @param o プリントの結果コード
     */
    public AdditionalRegisterTask(
            final AdditionalUpdaterListener p, final CNMLDevice d, final int s, final int o)
    {
        owner = p;
        device = d;
        scanResult = s;
        printResult = o;
    }

    /**
     * MainThread に返す用。<br>
     */
    @Override
    public void run()
    {
        final AdditionalUpdaterListener listener = this.owner;
        final CNMLDevice device = this.device;
        
        if ( device == null ) {
            listener.fragment.showErrorDialog(
                    R.string.hme_wifi_qr_fail_detect_printer_title,
                    "QR_READ_RESULT_ADDITIONAL_ERROR_REGIST_TAG");
        } else {
            // The target device is set on the fragment before the decision, so both the
            // registration and the error branches leave it pointing at this device.
            listener.fragment.targetDevice = device;
        
            final String scanSupportType = device.getWSDScanSupportType();
            // Scan counts as usable when the scan code is 3, the WSD scan type is "1", or WebDAV
            // scan is supported and the applet status type is not "3". For example, scan code 0
            // with type "2" and no WebDAV gives false, which leads to an error dialog.
            final boolean scanResult = ( (this.scanResult == 3)
                    || "1".equals(scanSupportType)
                    || ( device.isWebDAVScanSupport()
                            && !"3".equals(device.getMeapAppletStatusType()) ) );
            // Print counts as usable only for codes 3 and 0; any other print code sends the flow
            // to the error branch even when scan passed.
            final boolean printResult = ( (this.printResult == 3)
                    || (this.printResult == 0) );
        
            final DialogFragment2 fragment = listener.fragment;
            if ( scanResult && printResult ) {
                // プリンタ登録
                fragment.registerDevice( device );
            } else {
                int messageId;
                // The driver-install message is used only when the scan type is "2" and WebDAV
                // scan is unsupported; every other failure shows the detect-printer title.
                if ( "1".equals(scanSupportType) || device.isWebDAVScanSupport() ) {
                    messageId = R.string.hme_wifi_qr_fail_detect_printer_title;
                } else if ( "2".equals(scanSupportType) ) {
                    messageId = R.string.erp_failure_scan_driver_install;
                } else {
                    messageId = R.string.hme_wifi_qr_fail_detect_printer_title;
                }
            
                fragment.showErrorDialog(
                        messageId,
                        "QR_READ_RESULT_ADDITIONAL_ERROR_REGIST_TAG" );
            }
        }
    }
}
