/*
 * Builds the About screen, where each row is bound to its click listener through
 * UiUtils.setupItemLayout. The layout and the cloud agreement rows depend on whether both cloud
 * service agreement strings are stored. A remote UI row appears only when the current printer is a
 * PrinterDevice reporting webview support. The nested RemoteUiDialog and SelfSignedCertDialog
 * replace each other under the shared "tag_dialog" tag, each first calling dismissTagDialog.
 * launchRemoteUi connects to the printer and hands the outcome to RemoteUiCallback, which opens
 * the browser or shows SimpleMessageDialog.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

import app.analytics.AnalyticsLogger;
import app.dialog3.DialogUtils;
import app.printer.select2.NonCancelableDialogFragment;
import app.ui.handlers.AboutDialog2ClickListener;
import app.ui.handlers.AboutDialog3ClickListener;
import app.ui.handlers.AboutDialogClickListener;
import app.ui.handlers.AboutShowFragmentClickListener;
import app.ui.handlers.AboutUpdateClickListener;
import app.ui.handlers.AppVersionClickListener;
import app.ui.handlers.ClickAction;
import app.ui.handlers.EulaDialogClickListener;
import app.ui.handlers.PrivacyPolicyClickListener;
import app.printer.notify.CertAgreementPrefs;
import app.printer.notify.ServerUrls;
import printer.Printer;
import app.printer.ui.UiUtils;
import app.dialog.AlertDialogBuilder;
import app.widget.AlertDialogHelper;

public class AboutActivity extends PrinterConnectActivity {

    public static final int DEFAULT_STATE = 0;

    public AlertDialogHelper alertDialogHelper;

    /**
     * Stores the self-signed certificate agreement.
     */
    public CertAgreementPrefs preferenceStore;

    public boolean cloudEulaPending;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any dialog can run, since both nested dialogs write the certificate
        // answer through this field of their host activity.
        preferenceStore = new CertAgreementPrefs(MyApplication.getAppContext());

        // The layout choice and the cloud rows below use the same check, so the cloud row ids are
        // looked up only when the nosharing layout was set.
        if (isCloudServiceEulaAccepted()) {
            setContentView(R.layout.activity_about_nosharing);
        } else {
            setContentView(R.layout.activity_about);
        }

        final Toolbar aToolbar = findViewById(R.id.toolbar);
        aToolbar.setTitle(R.string.common_string_about);
        setSupportActionBar(aToolbar);

        // Set up the clickable rows.
        final LinearLayout rowSpecification =
                (LinearLayout) findViewById(R.id.about_row_specification);
        // Every row in this method is bound the same way: setupItemLayout receives the row, -1, an
        // icon, a title string and a listener built around this activity.
        UiUtils.setupItemLayout(rowSpecification, -1, R.drawable.ico_arrow_white,
                R.string.about_title_specification,
                new AboutDialogClickListener(this));

        final LinearLayout rowOpenSourceLicense =
                (LinearLayout) findViewById(R.id.about_row_opensource_license);
        UiUtils.setupItemLayout(rowOpenSourceLicense, -1,
                R.drawable.ico_arrow_white, R.string.about_title_opensource_license,
                new ClickAction(this, 0)
        );

        final LinearLayout rowUpdate = (LinearLayout) findViewById(R.id.about_row_update);
        UiUtils.setupItemLayout(rowUpdate, -1, R.drawable.ico_arrow_white,
                R.string.about_title_software_update,
                new AboutUpdateClickListener(this)
        );

        final LinearLayout rowEulaPrivacy =
                (LinearLayout) findViewById(R.id.about_row_privacy);
        UiUtils.setupItemLayout(rowEulaPrivacy, -1,
                R.drawable.ico_exit, R.string.common_string_agreement,
                new PrivacyPolicyClickListener(this));

        /* Show the remote UI if supported by the device */
        final Printer printer = printerManager.getCurrentPrinter();
        // instanceof also rules out a null current printer; when the check fails, the remote UI
        // row is neither bound nor made visible here.
        if ((printer instanceof PrinterDevice) &&
                ((PrinterDevice) printer).getShowableWebviewSupport()) {
            // Show the remote ui
            final LinearLayout rowRemoteUI = (LinearLayout) findViewById(R.id.about_row_remoteui);
            UiUtils.setupItemLayout(rowRemoteUI, -1,
                    R.drawable.ico_arrow_white, R.string.remoteui_title,
                    new AboutShowFragmentClickListener(this)
            );
            rowRemoteUI.setVisibility(View.VISIBLE);
        }

        final LinearLayout rowAppVer = (LinearLayout) findViewById(R.id.about_row_app_ver);
        UiUtils.setupItemLayout(rowAppVer, -1, R.drawable.ico_arrow_white,
                R.string.common_string_version_display,
                new AppVersionClickListener(this)
        );

        final TextView uiMargin1 = (TextView) findViewById(R.id.ShowTerms_Margin1);

        // The terms and privacy policy rows are bound in both layouts, unlike the cloud rows that
        // follow.
        final LinearLayout rowShowTerms = (LinearLayout) findViewById(R.id.about_row_EULA);
        UiUtils.setupItemLayout(rowShowTerms, -1,
                R.drawable.ico_arrow_white, R.string.common_string_software_agreement,
                new AboutDialog2ClickListener(this));
        final LinearLayout rowShowPrivacyPolicy =
                (LinearLayout) findViewById(R.id.about_row_privacy_policy);
        UiUtils.setupItemLayout(rowShowPrivacyPolicy, -1,
                R.drawable.ico_arrow_white, R.string.common_string_privacy_policy,
                new AboutDialog3ClickListener(this));

        // EulaDialogClickListener receives 4 for the cloud agreement row and 5 for the cloud
        // privacy policy row.
        if (isCloudServiceEulaAccepted()) {
            final LinearLayout rowCldShareEula =
                    (LinearLayout) findViewById(R.id.about_row_cloud_share_EULA);
            UiUtils.setupItemLayout(rowCldShareEula, -1,
                    R.drawable.ico_arrow_white, R.string.common_string_software_agreement,
                    new EulaDialogClickListener(this, 4));
            final LinearLayout rowCldPrivacyPolicy =
                    (LinearLayout) findViewById(R.id.about_row_cloud_privacy_policy);
            UiUtils.setupItemLayout(rowCldPrivacyPolicy, -1,
                    R.drawable.ico_arrow_white, R.string.common_string_privacy_policy,
                    new EulaDialogClickListener(this, 5));
        }

        final String baseUrl = ServerUrls.INSTANCE.getBaseUrl();
        // Whichever layout was chosen, the margin, terms and privacy policy rows end up visible
        // and enabled.
        uiMargin1.setVisibility(View.VISIBLE);
        rowShowTerms.setVisibility(View.VISIBLE);
        rowShowTerms.setEnabled(true);
        rowShowPrivacyPolicy.setVisibility(View.VISIBLE);
        rowShowPrivacyPolicy.setEnabled(true);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Logged on every resume, so coming back to this screen from another activity records
        // another view.
        AnalyticsLogger.logScreenView("About");
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Asks for a 32-bit RGBA window surface once the window exists; AppVersionActivity makes
        // the same call.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Check whether the Cloud Service EULA is accepted.
     *
     * @return true if the Cloud Service EULA is accepted
     */
    public static boolean isCloudServiceEulaAccepted() {
        // Static, and reads preferences through the application context, so it works without an
        // instance. It is true only when both the agreement string and the privacy policy string
        // are stored. With just one of them saved it returns false, and onCreate uses
        // activity_about.
        return MyApplication.getAppContext().
                getSharedPreferences("CPISCloudServiceEula", Context.MODE_PRIVATE).
                getString("CloudSeviceEula", null) != null
                && MyApplication.getAppContext().
                getSharedPreferences("CPISCloudServiceEula", Context.MODE_PRIVATE).
                getString("CloudSevicePP", null) != null;
    }

    @Override
    public final Dialog onCreateDialog(final int adialogId) {
        // The superclass dialog is kept for any other id. Ids 1, 2 and 3 replace it with a terms
        // dialog built by DialogUtils with 2, 0 and 1 respectively.
        Dialog dialog = super.onCreateDialog(adialogId);
        switch (adialogId) {
            case 1:
                dialog = DialogUtils.createTermsDialog(this, 2, null);
                break;
            case 2:
                dialog = DialogUtils.createTermsDialog(this, 0, null);
                break;
            case 3:
                dialog = DialogUtils.createTermsDialog(this, 1, null);
                break;
            default:
                break;
        }
        return dialog;
    }

    @Override
    public final void onPermissionsGranted(final int requestCode,
                                              @Nullable final String[] permissions) {
        // Only request code 5500 is handled. A null permissions array relaunches the remote UI,
        // while any non-null array shows the permission denied dialog with arguments true and
        // false.
        switch (requestCode) {
            case 5500:
                if (permissions == null) {
                    launchRemoteUi();
                } else {
                    showPermissionDeniedDialog(true, false);
                }
                break;
            default:
                break;
        }
    }

    public final void launchRemoteUi() {
        // The cast relies on the current printer being a PrinterDevice, which the onCreate check
        // requires before the remote UI row is bound.
        final PrinterDevice device = (PrinterDevice) printerManager.getCurrentPrinter();
        // Bound to the main looper so RemoteUiCallback can run its browser launch and its dialogs
        // on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());

        // For connection type 2, a true result from ensureLocationPermission ends this call
        // without connecting. The request code 5500 branch of onPermissionsGranted is a path that
        // calls this method again.
        if (device.getConnectionType() == 2 &&
                ensureLocationPermission()) {
            return;
        }
        final ConnectionCallback callback = new RemoteUiCallback(this, device, handler);
        connectPrinter(device, callback);
    }

    public final void dismissTagDialog() {
        // Every show call in this file and in RemoteUiCallback uses "tag_dialog", so this removes
        // the current one before the next is shown. dismissAllowingStateLoss also works after the
        // activity state has been saved.
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("tag_dialog");
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    /**
     * DialogFragment for showing remote ui.
     */
    public static class RemoteUiDialog extends NonCancelableDialogFragment {

        /**
         * OK swaps this dialog for SelfSignedCertDialog instead of connecting. Both click handlers
         * check getActivity, because a click can arrive after the fragment has detached. They cast
         * the host to AboutActivity, so the fragment must be hosted there.
         */
        @NonNull
        @Override
        public final Dialog onCreateDialog(final Bundle savedInstanceState) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            final View view = inflater.inflate(R.layout.dialog_remote_ui, null);

            // The link opens the remote UI directly.
            final TextView linkText = (TextView) view.findViewById(R.id.dialog_webview_link);

            linkText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (getActivity() != null) {
                        final AboutActivity activity = (AboutActivity) getActivity();
                        activity.dismissTagDialog();
                        activity.launchRemoteUi();
                    }
                }
            });

            // Build dialog
            builder.setTitle(R.string.about_title_remoteui)
                    .setPositiveButton(
                            R.string.common_string_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        final DialogInterface dialog, final int which) {
                                    if (getActivity() != null) {
                                        final AboutActivity aboutActivity =
                                                (AboutActivity) getActivity();
                                        aboutActivity.dismissTagDialog();
                                        final DialogFragment fragment
                                                = new SelfSignedCertDialog();
                                        try {
                                            // show throws IllegalStateException once the activity
                                            // state is saved; the exception is dropped, so the tap
                                            // then leaves no dialog open.
                                            fragment.show(aboutActivity.getSupportFragmentManager(),
                                                    "tag_dialog");
                                        } catch (IllegalStateException ignore) {
                                        }
                                    }
                                }
                            }
                    ).setView(view);

            return builder.create();
        }
    }

    /**
     * DialogFragment asking for agreement to self-signed certificates.
     */
    public static class SelfSignedCertDialog extends NonCancelableDialogFragment {

        /**
         * Agree stores TRUE and Disagree stores FALSE under keySelfSignedCertificateAgreement in
         * preferenceStore. Neither button connects to the printer.
         */
        @NonNull
        @Override
        public final Dialog onCreateDialog(final Bundle savedInstanceState) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            final View view = inflater.inflate(R.layout.dialog_ssl_verify, null);

            // The link goes back to the remote UI dialog.
            final TextView linkText = (TextView) view.findViewById(R.id.ssl_verify_link);
            linkText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (getActivity() != null) {
                        final AboutActivity aboutActivity = (AboutActivity) getActivity();
                        aboutActivity.dismissTagDialog();
                        final DialogFragment fragment = new RemoteUiDialog();
                        try {
                            fragment.show(aboutActivity.getSupportFragmentManager(),
                                    "tag_dialog");
                        } catch (IllegalStateException ignore) {
                        }
                    }
                }
            });
            // Build dialog
            builder.setTitle(R.string.remoteui_title)
                    .setPositiveButton(R.string.common_string_agree,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        final DialogInterface dialog, final int which) {
                                    if (getActivity() != null) {
                                        final AboutActivity aboutActivity =
                                                (AboutActivity) getActivity();
                                        aboutActivity.preferenceStore.
                                                putBoolean(Boolean.TRUE, "keySelfSignedCertificateAgreement");
                                    }
                                }
                            })
                    .setNegativeButton(R.string.common_string_disagree,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        final DialogInterface dialog, final int which) {
                                    if (getActivity() != null) {
                                        final AboutActivity aboutActivity =
                                                (AboutActivity) getActivity();
                                        aboutActivity.preferenceStore.
                                                putBoolean(Boolean.FALSE, "keySelfSignedCertificateAgreement");
                                    }
                                }
                            }
                    ).setView(view);

            return builder.create();
        }
    }

    /**
     * Generic error dialog. RemoteUiCallback shows it under "tag_dialog" when no activity can open
     * the remote UI address, and its OK button has no listener attached.
     */
    public static class SimpleMessageDialog extends NonCancelableDialogFragment {

        @NonNull
        @Override
        public final Dialog onCreateDialog(final Bundle savedInstanceState) {
            return new AlertDialogBuilder(getActivity()).
                    setMessage(R.string.message_generalerror_occurred).
                    setPositiveButton(R.string.common_string_ok, null).
                    create();
        }
    }
}
