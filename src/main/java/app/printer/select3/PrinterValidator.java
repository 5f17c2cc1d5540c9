package app.printer.select3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.Locale;

import app.cloud.CloudParser;
import app.cloud.InitializeCallbackImpl;
import app.cloud.ServiceConfig;
import app.cloud.ServiceListRequest;
import app.fenvoria.status.FenvoriaJobStatusCallback;
import app.view.SecondaryPresenter;
import app.view.SecondaryView;
import app.webarchive.DeviceInfo;
import base.TaskContext;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.helper.ThumbnailListAdapter;
import jp.co.fenrovex.libccs.LibCCS;

/**
 * Presenter of the cloud service list. It asks the cloud server for the services and their terms
 * (ServiceListCallbackImpl checks and stores them here) and opens a service once its terms
 * version has been agreed to.
 */
public final class PrinterValidator extends SecondaryPresenter {

    /** Preferences holding the terms version the user agreed to. */
    public static final String PREFS_NAME = "cloudService";
    public static final String KEY_AGREED_TERMS = "agreedTermsVersion";

    /** Marks a holder of this presenter; ServiceHolder keeps one. */
    public interface Callback {
    }

    /**
     * Receives the outcome of a service-list request. Errors end the wait and report a
     * connection error.
     */
    public static final class ServiceListListener extends SecondaryHolder {
        public final PrinterValidator owner;

        public ServiceListListener(PrinterValidator owner) {
            super(owner);
            this.owner = owner;
        }

        public void onError(int code) {
            owner.validating = false;
            if (owner.view != null) {
                owner.handler.post(new CloseRunnable(this));
            }
        }
    }

    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ThumbnailListAdapter thumbnailAdapter;
    public SecondaryView view;
    /** True while a service-list request runs. */
    public boolean validating;
    public String termsVersion;
    public String eula;
    public String privacyPolicy;
    /** The service chosen last, opened once its terms are agreed to. */
    public DeviceInfo selected;

    public PrinterValidator(@NonNull Context context, @NonNull ThumbnailListAdapter thumbnailAdapter) {
        this.context = context;
        this.thumbnailAdapter = thumbnailAdapter;
    }

    @Override
    public void attachView(@NonNull TaskContext viewController) {
        view = (SecondaryView) viewController;
        if (thumbnailAdapter.items == null && !validating) {
            requestServices();
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    /** Starts the library and asks it for the service list; the wait shows until the outcome. */
    public void requestServices() {
        validating = true;
        view.showDialog();
        CloudParser parser = new CloudParser(context);
        ServiceListRequest request = new ServiceListRequest(new ServiceListListener(this), parser);
        LibCCS.ServerConfig serverConfig = new LibCCS.ServerConfig();
        serverConfig.setCcsServerUrl(ServiceConfig.API_URL);
        CloudParser.CCS_LIBRARY.initialize(context, context.getPackageName(), System.getProperty("http.agent"),
                Locale.getDefault().getLanguage(), serverConfig, null,
                new InitializeCallbackImpl(parser, new FenvoriaJobStatusCallback(request)));
    }

    /** x is the row of the chosen service, y the print target the list was opened for. */
    @Override
    public void onSelectionChanged(int x, int y) {
        selected = thumbnailAdapter.items.get(x);
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (termsVersion.equals(prefs.getString(KEY_AGREED_TERMS, null))) {
            view.showNamedDialog(selected.address, selected.name);
        } else {
            view.showPairDialog(eula, privacyPolicy);
        }
    }

    /** The terms were agreed to: the version is kept and the chosen service opens. */
    public void proceed() {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_AGREED_TERMS, termsVersion).apply();
        view.showNamedDialog(selected.address, selected.name);
    }

    /** The screen is closing: a running request is cancelled. */
    @Override
    public void onCancel() {
        if (validating) {
            CloudParser.CCS_LIBRARY.cancel();
        }
    }
}
