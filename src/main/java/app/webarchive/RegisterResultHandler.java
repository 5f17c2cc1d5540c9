/*
 * Handles the outcome of the capability fetch that PrinterRegister starts for SDK printers.
 * onStart and onStop open AbpActivity with different situation extras. onResult registers the
 * printer on success. Otherwise it reports the failure as a timeout, a cancel or a capability
 * failure, and resets the selection except after a cancel. The timedOut flag is the same object
 * the delayed runnable from handleRegistration sets.
 */
package app.webarchive;

import android.content.Intent;
import android.os.Handler;

import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;

import java.util.concurrent.atomic.AtomicBoolean;

import app.analytics.AnalyticsLogger;
import app.analytics.PrinterLabels;
import app.printer.discovery.PrinterFetcher;
import app.printer.discovery2.PrinterDeviceInfo;
import arc.network.ArcSystemUtils;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AbpActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectActionHandler;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import printer.Printer;
import printer.registration.PrinterRegistrar;

public final class RegisterResultHandler implements PrinterFetcher.FetchCallback {
    public final PrinterRegister                owner;
    public final Handler                timeoutHandler;
    public final Runnable               timeoutRunnable;
    public final AtomicBoolean          timedOut;

    public RegisterResultHandler(PrinterRegister thisObject,
                          Handler timeoutHandler,
                          Runnable timeoutRunnable,
                          AtomicBoolean timedOut){
        this.owner = thisObject;
        this.timeoutHandler = timeoutHandler;
        this.timeoutRunnable = timeoutRunnable;
        this.timedOut = timedOut;

    }

    @UiThread
    @Override
    public final void onStart() {
        // ABP画面を起動(PP未更新)
        final SelectActionHandler selectPresenter = owner.selectPresenter;
        final Intent intent = new Intent();
        final Fragment fragment = selectPresenter.getFragment();
        // requireActivity throws IllegalStateException if the fragment is not attached, so this
        // depends on the select screen still being shown.
        intent.setClass(fragment.requireActivity(), AbpActivity.class);
        intent.putExtra("ABP_SITUATION", "ABP_PP_NOT_UPDATE");
        intent.putExtra("ABP_LAUNCH", "ABP_PRINTER_REGISTER");
        fragment.requireActivity().startActivity(intent);
    }

    @UiThread
    @Override
    public final void onStop() {
        // ABP画面を起動(PP更新)
        final SelectActionHandler selectPresenter = owner.selectPresenter;
        final Intent intent = new Intent();
        final Fragment fragment = selectPresenter.getFragment();
        intent.setClass(fragment.requireActivity(), AbpActivity.class);
        // The same launch as onStart, except that the situation extra is "ABP_PP_UPDATE".
        intent.putExtra("ABP_SITUATION", "ABP_PP_UPDATE");
        intent.putExtra("ABP_LAUNCH", "ABP_PRINTER_REGISTER");
        fragment.requireActivity().startActivity(intent);
    }

    @UiThread
    @Override
    public final void onStatus(int status) {
        //unused
    }

    @UiThread
    @Override
    public final void onResult(int result, Printer printer) {
        // Success needs both a non-null printer and result 0. A null printer with result 0 falls
        // through to the failure path.
        if (printer != null && result == 0) {

            if (printer instanceof PrinterDevice) {
                ((PrinterDevice) printer).updateConnectedApparatusName(MyApplication.getAppContext());
            }

            // The ARC identifiers are set before register so that the stored printer carries them.
            if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
                printer.setNsdUuid(owner.nsdUuid);
                printer.setNsdMdl(owner.nsdModel);
            }

            if (printer instanceof PrinterDeviceInfo) {
                final PrinterDeviceInfo mDNSPrinter = (PrinterDeviceInfo) printer;
            }

            final PrinterRegistrar printerRegistrar = owner.printerRegistrar;
            // The printer is registered before logPrinterSelect runs, and both happen before the
            // list is refreshed and the pending update runs.
            printerRegistrar.register(printer);
            PrinterRegister.logPrinterSelect(printer);

            if (printer instanceof PrinterDevice) {
                AnalyticsLogger.logEventWithPrinter("sgs_target_check", printer);
            }

            final SelectFragment fragment = owner.selectPresenter.getFragment();
            fragment.refreshOnUiThread();

            owner.selectPresenter.runPendingUpdate();

            if (printer instanceof PrinterDevice) {
                PrinterRegister.sendRegisterResult(owner,"success", PrinterLabels.getProtocolName((PrinterDevice) printer));
            }

            // The timeout is cancelled only on this success path, so timedOut can no longer be set
            // after a successful registration.
            timeoutHandler.removeCallbacks(timeoutRunnable);
        } else {
            // 登録処理でタイムアウトした場合
            if (timedOut.get()) {
                // A timeout wins over the result code. Once the 120-second flag is set, any
                // failing result, including 1, is logged as "timeout" and the selection is reset.
                if (printer instanceof PrinterDevice) {
                    PrinterRegister.sendRegisterResult(owner,"timeout", PrinterLabels.getProtocolName((PrinterDevice) printer));
                } else if (printer == null) {
                    // A null printer logs only the result string. A non-null printer that is not a
                    // PrinterDevice logs no event.
                    AnalyticsLogger.logEventWithResult("top_printer_register", "timeout");
                }

                final SelectActionHandler selectPresenter = owner.selectPresenter;
                selectPresenter.resetSelection();
                return;
            }
            // Result 1 is treated as a cancel. It is logged and the method returns without
            // resetSelection, so the selection state stays as it is.
            if (result == 1) {
                if (printer instanceof PrinterDevice) {
                    PrinterRegister.sendRegisterResult(owner,"cancel", PrinterLabels.getProtocolName((PrinterDevice) printer));
                } else if (printer == null) {
                    AnalyticsLogger.logEventWithResult("top_printer_register", "cancel");
                }
                return;
            }

            // Any other failure, including result 0 with a null printer, is reported as
            // "failed_to_get_capability" and the selection is reset.
            if (printer instanceof PrinterDevice) {
                PrinterRegister.sendRegisterResult(owner, "failed_to_get_capability", PrinterLabels.getProtocolName((PrinterDevice) printer));
            } else if (printer == null) {
                AnalyticsLogger.logEventWithResult("top_printer_register", "failed_to_get_capability");
            }

            final SelectActionHandler selectPresenter = owner.selectPresenter;
            selectPresenter.resetSelection();
        }

    }
}
