package print.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;
import java.util.Locale;

import app.dialog.ProgressDialogFragment;
import app.print.PrintRenderManager;
import app.printpreview2.PrintJobState;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseProgressFragment;
import device.status.ProxyUtil;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrinter;
import settings.PrefStore;
import util.ViewUtil;

/**
 * Helpers shared by the app's dialogs.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /** The printer of the print under way, so that it can be cancelled. */
    public static CNMLPrinter printer;

    /** The file extensions of HEIF images, which are converted before printing. */
    public static final List<String> heifTypes = java.util.Arrays.asList(".heic", ".heif");

    /**
     * From API 33 the back key reaches a dialog through its OnBackInvokedDispatcher rather than
     * its key listener. With override set, back is taken over here: it cancels the dialog when
     * closeBack is set and is ignored otherwise. Without override, the default cancel path stays.
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public static void applyApi33Settings(Dialog dialog, boolean override, boolean closeBack) {
        if (dialog == null || !override) {
            return;
        }
        dialog.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT, () -> {
                    if (closeBack) {
                        dialog.cancel();
                    }
                });
    }

    /** True when a screen reader is on and the device language is not among supportedLanguages. */
    public static boolean isUnsupportedFunction(List<String> supportedLanguages) {
        return ViewUtil.isScreenReaderOn() && !supportedLanguages.contains(Locale.getDefault().getLanguage());
    }

    /**
     * True when addresses go to the printer selected in the app (the app setting
     * "ProvideAddressToSelectedPrinter" is "1"), false when the printer is read from its QR code.
     */
    public static boolean isSelectedPrinterMode() {
        return "1".equals(PrefStore.prefs.getString("ProvideAddressToSelectedPrinter", null));
    }

    /**
     * Fills the proxy dialog from ProxyUtil: the check box is the proxy switch, the four fields
     * its host, port, user and password, shown only while the box is checked. Returns the switch
     * as it was, for onSettingDialogDismissed.
     */
    public static boolean onSettingDialogShown(Dialog dialog, LinearLayout layout, CheckBox checkBox,
            EditText host, EditText port, EditText user, EditText password) {
        boolean enabled = ProxyUtil.proxyEnabled;
        host.setText(ProxyUtil.overrideHost);
        port.setText(ProxyUtil.overridePort);
        user.setText(ProxyUtil.proxyUser);
        password.setText(ProxyUtil.proxyPassword);
        checkBox.setOnCheckedChangeListener((button, checked) -> layout.setVisibility(checked ? View.VISIBLE : View.GONE));
        checkBox.setChecked(enabled);
        layout.setVisibility(enabled ? View.VISIBLE : View.GONE);
        return enabled;
    }

    /**
     * Applies the proxy dialog when it was closed with OK (pendingIndex 1); otherwise the switch
     * stays as it was when the dialog opened.
     */
    public static void onSettingDialogDismissed(int pendingIndex, boolean wasEnabled, CheckBox checkBox,
            EditText host, EditText port, EditText user, EditText password) {
        if (pendingIndex != 1) {
            ProxyUtil.proxyEnabled = wasEnabled;
            return;
        }
        ProxyUtil.proxyEnabled = checkBox.isChecked();
        ProxyUtil.overrideHost = host.getText().toString();
        ProxyUtil.overridePort = port.getText().toString();
        ProxyUtil.proxyUser = user.getText().toString();
        ProxyUtil.proxyPassword = password.getText().toString();
    }

    /**
     * Starts intent from activity, asked from view (which may be null). When no app handles it,
     * nothing is shown.
     */
    public static void startViewIntent(View view, Intent intent, Activity activity) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app opens the intent: the screen stays as it is.
        }
    }

    /**
     * Opens uri in a browser. Throws ActivityNotFoundException when none is installed, so callers
     * can retry with a plain intent.
     */
    public static void openUri(android.net.Uri uri, Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE));
    }

    /** True when the cloud function waits for the administrator procedure (AdminUtils' setting). */
    public static boolean isAdminProcedureRequired() {
        return AdminUtils.isAdminRequired();
    }

    /** The admin procedure guide is offered only where the administrator setting applies. */
    public static boolean canShowDialog() {
        return AdminUtils.isAdminRequired();
    }

    /**
     * Closes the dialogs open over activity: kind 1 closes its progress dialogs, any other kind
     * every dialog. A null activity closes nothing.
     */
    public static void closeDialog(int kind, FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && (kind != 1 || fragment instanceof ProgressDialogFragment)) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }

    public static void dismissDialog(int kind, FragmentActivity activity) {
        closeDialog(kind, activity);
    }

    /** Closes the progress dialogs over the screen that listens to the rendering. */
    public static void closeProgress() {
        BaseProgressFragment listener = PrintRenderManager.getInstance().listener;
        if (listener != null) {
            closeDialog(1, listener.getActivity());
        }
    }

    /** Office files and PDFs previewed through Cloud take only the 1-up and 2-up layouts. */
    public static boolean isNupLimited() {
        PrintJobState state = PrintJobState.instance;
        return state.isOffice || (state.isPdf && "Cloud".equals(state.getPreviewMethod()));
    }
}
