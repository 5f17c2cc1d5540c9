/*
 * Finishes the QR printer flow by registering the found printer and closing the hosting activity
 * with a result. With mode 0 and a PrinterDevice, it sets the connection type from whether the
 * printer matches the connected access point, hands the printer to the registrar callback, logs an
 * analytics event and finishes with RESULT_OK. Any other mode or printer type only dismisses the
 * progress dialog and finishes with RESULT_CANCELED.
 */
package app.qrcode;

import android.app.Activity;

import app.analytics.AnalyticsLogger;
import printer.Printer;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

/**
 * プリンタを登録する Runnable<br>
 *
 */
public final class ConnectPrinterTask implements Runnable
{
    /**
     * 結果を通知する DialogFragment2 を保持するオブジェクト<br>
     */
    public final DialogFragment2.SearchHolder owner;

    /**
     * 結果コード<br>
     * 0 の場合のみ登録を行う
     */
    public final int mode;

    /**
     * 登録するプリンタ<br>
     */
    public final Printer printer;

    /**
     * 登録処理に渡すコールバック<br>
     */
    public final printer.registration.PrinterRegistrar callback;

    /**
     * コンストラクタ<br>
     *
     * @param p     結果を通知する DialogFragment2 を保持するオブジェクト
     * @param m     結果コード
     * @param d     登録するプリンタ
     * @param c     登録処理に渡すコールバック
     */
    public ConnectPrinterTask(final DialogFragment2.SearchHolder p, final int m,
                               final Printer d, final printer.registration.PrinterRegistrar c)
    {
        owner = p;
        mode = m;
        printer = d;
        callback = c;
    }

    /**
     * プリンタを登録し、結果を Activity に返して終了する<br>
     */
    @Override
    public void run() {
        final DialogFragment2 fragment = owner.fragment;
        // The instanceof test is also false for a null printer, so a null printer takes this
        // cancel path.
        if (   (mode != 0)
                || !(printer instanceof PrinterDevice) )
        {
            fragment.dismissProgressDialog();
            final Activity activity = fragment.getActivity();
            if ( (activity != null) && (!activity.isFinishing()) ) {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
            return;
        }

        final PrinterDevice printerDevice = (PrinterDevice) printer;

        // 接続中のアクセスポイントと同一なら接続種別 1、それ以外は 0
        if (printerDevice.isSameAsConnectedAP( MyApplication.getAppContext() ))
        {
            printerDevice.setConnectionType(1);
        } else
        {
            printerDevice.setConnectionType(0);
        }

        // The connection type is set before this call, so the registrar receives the device with
        // the value chosen just above.
        callback.register(printerDevice);
        // ログ追加
        if (printerDevice.isSameAsConnectedAP(MyApplication.getAppContext()))
        {
            AnalyticsLogger.logEventWithPrinter("ep_qr_connect_ap_mode", printerDevice);
        } else {
            AnalyticsLogger.logEventWithPrinter("ep_qr_connect_infra", printerDevice);
        }
        fragment.dismissProgressDialog();
        final Activity activity = fragment.getActivity();
        // The activity may already be gone or finishing when this runs. In that case the result
        // and finish calls are skipped, but the progress dialog has already been dismissed.
        if ( (activity == null) || (activity.isFinishing()) ) {
            return;
        }
        activity.setResult( Activity.RESULT_OK );
        activity.finish();
    }
}
