package velvanex;

import android.net.Uri;

import androidx.lifecycle.Observer;

import app.analytics.AnalyticsLogger;
import app.printer.ui.BrowserLauncher;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartFragment;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

/**
 * The web guide message was answered: the guide is recorded for the printer's serial, the run
 * ends and the guide page opens in the browser.
 */
public final class WebGuideObserver implements Observer {
    public final SmartGettingStartFragment fragment;
    public final Uri uri;

    public WebGuideObserver(SmartGettingStartFragment fragment, Uri uri) {
        this.fragment = fragment;
        this.uri = uri;
    }

    @Override
    public final void onChanged(Object object) {
        Void value = (Void)object;
        SmartGettingStartFragment fragment = this.fragment;
        String serial = ((PrinterDevice) fragment.printer).getProductSerialnumber();
        fragment.prefs.setWebGsGuided(serial, true);
        fragment.prefs.putBoolean(false, "velvanex_running_state" + serial);
        fragment.viewModel.disposeVelvaNex();
        AnalyticsLogger.logEventWithPrinter("sgs_web_gs_show", fragment.printer);
        new BrowserLauncher((PrinterConnectActivity) fragment.requireActivity()).launchBrowser(this.uri);
    }
}
