/*
 * Runs the sign-up flow for the print notification service as a passive view. A presenter is kept
 * in PresenterRegistry under a per-instance id, so it survives configuration changes: onCreate
 * either registers a new one or finds the existing one by the saved id, and onDestroy removes it
 * only when the activity is finishing. The presenter drives the screen by calling the show
 * methods, and dialog buttons call back into the presenter through the hosting activity. The
 * sign-up button asks for camera permission, startScanner launches a barcode capture activity, and
 * onActivityResult hands only the decoded text back to the presenter.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.journeyapps.barcodescanner.CaptureActivity;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import analytics.AnalyticsTracker;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import scanner.ScanIntentBuilder;
import scanner.ScanResult;
import tracking.NotificationStore;
import tracking.ScreenTracker;
import base.CloudPresenterBase;
import errors.ErrorCodes;
import contract.NotificationSignUpPresenter;
import contract.NotificationSignUpView;
import dialogs.DialogFactory;
import app.dialogbase.BaseDialogFragment;
import util.ActivityLaunchHelper;
import util.PresenterRegistry;
import presenter.NotificationSignUpPresenterImpl;
import app.dialog.AlertDialogBuilder;

/**
 * Screen for signing up to the print notification service by reading a code with the camera.
 */
public class NotificationSignUpActivity extends BaseActivity implements NotificationSignUpView {
    /**
     * Shared with the nested dialog fragments, which reach it by casting getActivity(); it is
     * attached to this view in onCreate and detached in onDestroy.
     */
    public NotificationSignUpPresenter presenter;
    /**
     * Key of the presenter in PresenterRegistry, built as the class name plus a random UUID so two
     * instances of this screen never share a presenter. It is saved in the instance state so a
     * recreated activity can look the presenter up again.
     */
    public String presenterId;

    /**
     * Static so that ProcessingDialog can set it while building its dialog and the activity can
     * dismiss it. The fragment clears it in onDestroyView, but only while it still points at that
     * fragment's own dialog.
     */
    public static ProgressDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        String name = NotificationSignUpActivity.class.getName();
        // A null bundle means a fresh start, so a new presenter is created and registered.
        // Otherwise the id stored by onSaveInstanceState is used to recover the existing
        // presenter, which keeps its state across rotation.
        if (savedInstanceState == null) {
            presenter = new NotificationSignUpPresenterImpl();
            presenterId = name + UUID.randomUUID();
            PresenterRegistry.instance.presenters.put(presenterId, presenter);

        } else {
            presenterId = savedInstanceState.getString(name);
            CloudPresenterBase findPresenter = PresenterRegistry.instance.get(presenterId);
            // instanceof is false for a null lookup result as well as for a presenter of another
            // type, so both cases fall to the else branch.
            if (findPresenter instanceof NotificationSignUpPresenter) {
                presenter = (NotificationSignUpPresenter) findPresenter;
            } else {
                // No presenter is registered under this id, so create a new one.
                presenter = new NotificationSignUpPresenterImpl();
            }
        }
        // Runs after either branch has chosen the presenter, so the presenter can call the view
        // methods below from now on.
        presenter.attachView(this);
        // Records the value 1 each time onCreate runs, which includes recreation after a
        // configuration change.
        NotificationStore.record(this, 1);
    }

    @Override
    public void onDestroy() {
        presenter.detachView();

        // A destroy caused by a configuration change keeps the registry entry, so the next
        // instance can find it by the saved id; only a real finish drops it.
        if (isFinishing()) {
            PresenterRegistry.instance.presenters.remove(this.presenterId);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen name goes to both trackers each time the screen returns to the foreground,
        // before the presenter's own resume handling.
        ScreenTracker.trackScreen("NotificationSignUp");
        AnalyticsTracker.logScreen("NotificationSignUp");
        presenter.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the lookup in onCreate: the class name is the key and the presenter id is the
        // value.
        outState.putString(NotificationSignUpActivity.class.getName(), this.presenterId);
    }

    @Override
    public void onStop() {
        this.presenter.onStop();
        super.onStop();
    }

    /**
     * Handles the result of the camera permission request.
     *
     * @param requestCode requestCode
     * @param permissions permissions
     */
    @Override
    public void onPermissionResult(int requestCode, @Nullable String[] permissions) {
        // 1245 is the request code used by the sign-up button in NotificationServiceDialog. A null
        // permissions array counts as a denial and is reported to the presenter; any other array
        // is requested again with the same code.
        switch (requestCode) {
            case 1245:
                if (permissions == null) {
                    presenter.onPermissionDenied();
                } else {
                    // Recheck permissions.
                    requestPermissionsIfNeeded(1245,
                            permissions, true);
                }
                break;

            default:
                // Nothing to do.
                break;
        }
    }

    @Override
    public void showNotificationServiceDialog() {
        // Each show method in this class adds its dialog fragment under the same tag "dialog".
        new NotificationServiceDialog().show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void showOfflineErrorDialog() {
        new OfflineErrorDialog().show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void showRegistrationFailedDialog() {
        new RegistrationFailedDialog().show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void showNotificationDisableDialog() {
        new NotificationDisableDialog().show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void showDataDisabledDialog() {
        new DataDisabledDialog().show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void startScanner() {
        // Fills a ScanIntentBuilder with the accepted SCAN_CODE_TYPES, a prompt, no beep and a
        // locked orientation. The capture intent is then built by hand from the builder's fields.
        ScanIntentBuilder builder = new ScanIntentBuilder(this);
        builder.desiredFormats = ScanIntentBuilder.SCAN_CODE_TYPES;
        String readCodeGuide = this.getString(R.string.n161_5_read_code_guide);
        if (readCodeGuide != null) {
            builder.moreExtras.put("PROMPT_MESSAGE", readCodeGuide);
        }
        builder.moreExtras.put("BEEP_ENABLED", Boolean.FALSE);
        builder.moreExtras.put("SCAN_ORIENTATION_LOCKED", Boolean.TRUE);
        // Falls back to the library's CaptureActivity when the builder names no capture screen.
        if (builder.captureActivity == null) {
            builder.captureActivity = CaptureActivity.class;
        }
        Intent intent = new Intent(builder.activity, builder.captureActivity);
        intent.setAction("com.google.zxing.client.android.SCAN");
        if (builder.desiredFormats != null) {
            // Comma-separated list of the accepted formats.
            StringBuilder formats = new StringBuilder();
            // A comma is added before every format except the first, so formats A and B become
            // "A,B".
            for (String format : builder.desiredFormats) {
                if (formats.length() > 0) {
                    formats.append(',');
                }
                formats.append(format);
            }
            intent.putExtra("SCAN_FORMATS", formats.toString());
        }
        // CLEAR_TOP removes any activities above an existing capture activity instead of stacking
        // another one. CLEAR_WHEN_TASK_RESET removes it when the task is reset from the launcher.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // Each extra is put with the matching typed putExtra, so the capture activity reads it
        // back as that type. Any other type, such as the PROMPT_MESSAGE string, is sent as its
        // toString() value.
        for (Map.Entry<String, Object> entry : builder.moreExtras.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
                continue;
            }
            if (value instanceof Long) {
                intent.putExtra(key, (Long) value);
                continue;
            }
            if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
                continue;
            }
            if (value instanceof Double) {
                intent.putExtra(key, (Double) value);
                continue;
            }
            if (value instanceof Float) {
                intent.putExtra(key, (Float) value);
                continue;
            }
            if (value instanceof Bundle) {
                intent.putExtra(key, (Bundle) value);
                continue;
            }
            intent.putExtra(key, value.toString());
        }
        // The result comes back through onActivityResult, which checks for the same request code
        // 49374.
        builder.activity.startActivityForResult(intent, 49374);
        // Records the value 2 once the scanner has been launched.
        NotificationStore.record(this, 2);
    }

    /**
     * Get the scan result.
     *
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param intent intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Collection<String> codeTypes = ScanIntentBuilder.DEFAULT_CODE_TYPES;
        ScanResult scanResult = null;
        // Only the scan request is turned into a ScanResult. Any other request code leaves it
        // null, and that result goes to the superclass.
        if (requestCode == 49374) {
            if (resultCode == RESULT_OK) {
                // Integer.MIN_VALUE marks a missing orientation extra and is mapped to null
                // instead of being passed on as an angle.
                int orientation = intent.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
                scanResult = new ScanResult(
                        intent.getStringExtra("SCAN_RESULT"),
                        intent.getStringExtra("SCAN_RESULT_FORMAT"),
                        intent.getByteArrayExtra("SCAN_RESULT_BYTES"),
                        orientation == Integer.MIN_VALUE ? null : Integer.valueOf(orientation),
                        intent.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL"),
                        intent.getStringExtra("SCAN_RESULT_IMAGE_PATH"));
            } else {
                // A cancelled or failed scan still produces a ScanResult, built with 0, so the
                // presenter is notified in that case as well.
                scanResult = new ScanResult(0);
            }
        }
        if (scanResult != null) {
            // Only the decoded text is forwarded; the format, bytes, orientation, error correction
            // level and image path are not used here.
            presenter.onScanResult(scanResult.contents);
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void showRegistrationSuccessDialog() {
        new RegistrationSuccessDialog().show(getSupportFragmentManager(), "dialog");
        // Records the value 3 after the success dialog has been added.
        NotificationStore.record(this, 3);
    }

    @Override
    public void showUnsupportedFormatDialog() {
        new UnsupportedFormatDialog().show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void showProcessingDialog() {
        new ProcessingDialog().show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void dismissProcessingDialog() {
        // Returns without action when no processing dialog exists, either because none was built
        // or because onDestroyView already cleared the field.
        if (progressDialog == null) {
            return;
        }
        progressDialog.dismiss();
    }

    @Override
    public void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Opens the URL in an external viewer under the "LaunchBrowser" tag. If no activity
            // can handle it, ActivityNotFoundDialog is shown and the exception goes no further.
            startActivityWithHelper(intent, new ActivityLaunchHelper(), "LaunchBrowser");

        } catch (ActivityNotFoundException e) {
            new ActivityNotFoundDialog().show(this.getSupportFragmentManager(), "dialog");
            int errorCode = ErrorCodes.ACTIVITY_NOT_FOUND;
        }
    }

    @Override
    public void finishScreen() {
        finish();
    }

    /**
     * NotificationService Dialog.
     */
    public static class NotificationServiceDialog extends BaseDialogFragment {
        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Inflates a custom layout with a link text and a sign-up button, then wraps it in an
            // alert dialog whose only built-in button is cancel.
            BaseActivity activity = (BaseActivity) getActivity();
            LayoutInflater inflater = activity.getLayoutInflater();

            View view = inflater.inflate(
                    R.layout.dialog_sign_up_print_notification_service, null);

            View textView = view.findViewById(
                    R.id.sign_up_print_notification_service_link_text);
            // Forwards a tap on the link to the presenter without closing this dialog.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NotificationSignUpActivity)getActivity()).presenter.
                            onNotificationServiceLinkClicked();
                }
            });

            View button = view.findViewById(
                    R.id.sign_up_print_notification_sign_up_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed first; dismissAllowingStateLoss works even if the
                    // activity has already saved its state.
                    dismissAllowingStateLoss();

                    NotificationSignUpActivity baseActivity = (NotificationSignUpActivity) getActivity();
                    String[] permissions = new String[]{
                            Manifest.permission.CAMERA
                    };
                    // Requests the camera permission with the same code 1245 that
                    // onPermissionResult checks. A false return is reported to the presenter as a
                    // denial.
                    boolean granted = baseActivity.requestPermissionsIfNeeded(
                            1245, permissions, true);
                    if (!granted) {
                        ((NotificationSignUpActivity)getActivity()).presenter.onPermissionDenied();
                    }
                }
            });

            AlertDialog dialog = new AlertDialogBuilder(activity)
                    .setNegativeButton(R.string.n6_3_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((NotificationSignUpActivity)getActivity()).presenter.onSignUpCancelled();
                        }
                    }).create();
            // Zero spacing lets the custom view fill the dialog without extra padding.
            dialog.setView(view, 0, 0, 0, 0);
            return dialog;
        }
    }

    /**
     * Offline Error Dialog.
     */
    public static class OfflineErrorDialog extends BaseDialogFragment {
        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Unlike the other message dialogs, this one keeps the inherited show method instead
            // of committing its transaction with state loss allowed.
            return new AlertDialogBuilder(getActivity())
                    .setMessage(R.string.n162_1_regist_err_offline)
                    .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((NotificationSignUpActivity)getActivity()).presenter.onDialogConfirmed();
                        }
                    })
                    .create();
        }
    }

    /**
     * RegistrationFailed Dialog.
     */
    public static class RegistrationFailedDialog extends BaseDialogFragment {
        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialogBuilder(getActivity())
                    .setMessage(R.string.n162_2_regist_err_failed)
                    .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((NotificationSignUpActivity)getActivity()).presenter.onDialogConfirmed();
                        }
                    })
                    .create();
        }
        @Override
        public void show(FragmentManager manager, String tag) {
            // The transaction is committed with commitAllowingStateLoss, so the presenter can show
            // this dialog even after onSaveInstanceState. A plain commit would throw
            // IllegalStateException at that point.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * RegistrationSuccess Dialog.
     */
    public static class RegistrationSuccessDialog extends BaseDialogFragment {
        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The OK button calls a success-specific presenter method instead of the
            // onDialogConfirmed used by the error dialogs.
            return new AlertDialogBuilder(getActivity())
                    .setMessage(R.string.n162_3_regist_err_success)
                    .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((NotificationSignUpActivity)getActivity()).presenter.onRegistrationSuccessConfirmed();
                        }
                    })
                    .create();
        }
        @Override
        public void show(FragmentManager manager, String tag) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Notification Disable Dialog.
     */
    public static class NotificationDisableDialog extends BaseDialogFragment {
        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
           return new AlertDialogBuilder(getActivity())
                    .setMessage(R.string.n161_6_notification_disable_msg)
                    .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((NotificationSignUpActivity)getActivity()).presenter.onDialogConfirmed();
                        }
                    })
                    .create();
        }
        @Override
        public void show(FragmentManager manager, String tag) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * DataDisabled Dialog.
     */
    public static class DataDisabledDialog extends BaseDialogFragment {
        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialogBuilder(getActivity())
                    .setMessage(R.string.n161_7_data_disable_to_read)
                    .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((NotificationSignUpActivity)getActivity()).presenter.onDialogConfirmed();
                        }
                    })
                    .create();
        }
        @Override
        public void show(FragmentManager manager, String tag) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Unsupported Format Dialog.
     */
    public static class UnsupportedFormatDialog extends BaseDialogFragment {
        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialogBuilder(getActivity())
                    .setMessage(R.string.n161_8_fmtver_not_support)
                    .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((NotificationSignUpActivity)getActivity()).presenter.onDialogConfirmed();
                        }
                    })
                    .create();
        }
        @Override
        public void show(FragmentManager manager, String tag) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Processing Dialog.
     */
    public static class ProcessingDialog extends BaseDialogFragment {
        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The created dialog is also stored in the static field, so the activity's
            // dismissProcessingDialog can close it from outside this fragment.
            progressDialog = DialogFactory.createProgressDialog(getContext(),
                    getString(R.string.n24_3_msg_processing), false);
            // The cancel button is given an empty listener here so that the button exists.
            // onResume then replaces its click handling.
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getContext().getString(R.string.n6_3_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            return progressDialog;
        }

        @Override
        public void onDestroyView() {
            // Clears the static field only while it still holds this fragment's dialog, so the
            // reference to a newer processing dialog is kept when an older one is destroyed.
            if (progressDialog == getDialog()) {
                progressDialog = null;
            }
            super.onDestroyView();
        }

        @Override
        public void onResume() {
            super.onResume();
            // getDialog() can be null, and an AlertDialog only has its buttons once it has been
            // shown. That is why the cancel button is rewired here and not in onCreateDialog.
            AlertDialog d = (AlertDialog) getDialog();
            if (d != null) {
                // Replace the default listener so that pressing cancel does not dismiss the dialog.
                Button btnCancel = d.getButton(DialogInterface.BUTTON_NEGATIVE);
                // On cancel the dialog stays open and only the presenter is told, so it decides
                // what happens next.
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int errorCode = ErrorCodes.ACTIVITY_NOT_FOUND;
                        ((NotificationSignUpActivity)getActivity()).
                                presenter.onProcessingCancelled();
                    }
                });
            }
        }
        @Override
        public void show(FragmentManager manager, String tag) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

}
