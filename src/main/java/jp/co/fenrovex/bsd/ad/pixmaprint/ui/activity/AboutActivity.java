/*
 * Builds the About screen as a list of menu rows, choosing a layout with extra cloud-service rows
 * when both cloud EULA preference entries exist, and adds a Remote UI row when the saved printer
 * supports it. It also hosts the Remote UI flow. openRemoteUi checks USB permission when needed,
 * then asks checkPrinterOnline to test the printer and hands the result to RemoteUiCallback, which
 * opens the printer page in a browser. The nested dialogs share the tag_dialog fragment tag, so
 * each one dismisses whichever is showing before showing the next. They cast their host to
 * AboutActivity, so they only work when shown from it.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;

import widgets.LayoutHelper;
import dialogs.DialogFactory;
import printer.PrinterDevice;
import printer.PrinterInfoLoader;
import printing.Printer;
import app.dialog.AlertDialogBuilder;
import alert.ProgressDialogBuilder;
import common.InkStatusSource;
import common.ScreenTracker;
import analytics.AnalyticsTracker;
import common.AppInfo;
import app.dialogbase.BaseDialogFragment;
import menu.AboutMenuListener;
import menu.EulaMenuListener;
import menu.LicenseMenuListener;
import menu.PrivacyPolicyMenuListener;
import menu.RemoteUiMenuListener;
import menu.CloudUseMenuListener;
import menu.CloudPrivacyMenuListener;
import menu.MaintenanceMenuListener;

public class AboutActivity extends BaseActivity {

    /**
     * Created in onCreate; the confirmation dialog's buttons write the user's choice through it,
     * so those buttons rely on onCreate having run.
     */
    public InkStatusSource cloudServiceSettings;

    public static final int DEFAULT_CODE = 0;

    public ProgressDialogBuilder activityHelper;

    /**
     * Dismisses whatever fragment is registered under tag_dialog, if it is a DialogFragment;
     * dismissAllowingStateLoss lets this run even after the activity state has been saved. Does
     * nothing when no such fragment exists.
     */
    public final void dismissTagDialog() {
        Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag("tag_dialog");
        if (fragmentByTag instanceof DialogFragment) {
            DialogFragment dialog = (DialogFragment) fragmentByTag;
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * The OK button has a null listener, so it only closes the dialog.
     */
    public static class CannotOpenBrowserDialog extends BaseDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialogBuilder(getActivity())
                    .setMessage(R.string.n22_21_msg_cant_open_web_browser)
                    .setPositiveButton(R.string.n7_18_ok, null)
                    .create();
        }
    }

    /**
     * Asks the user to agree to connecting despite a self-signed certificate. Its learn-more link
     * swaps it for SelfSignedCertificateDialog, whose OK button leads back here, so the two
     * dialogs can alternate.
     */
    public static class SelfSignedConfirmDialog extends BaseDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Inflated without a parent because the AlertDialog attaches the view through setView.
            @SuppressLint("InflateParams")
            View dialogView = inflater.inflate(R.layout.dialog_confirmation_self_signed_certificate, null);

            TextView learnMore = dialogView.findViewById(R.id.about_self_signed_certificate);
            learnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        AboutActivity activity = (AboutActivity) getActivity();
                        int code = AboutActivity.DEFAULT_CODE;
                        // ローカル接続ラーニングモア画面を出す
                        activity.dismissTagDialog();
                        SelfSignedCertificateDialog dialog = new SelfSignedCertificateDialog();
                        try {
                            // Showing a dialog after the activity's state is saved throws
                            // IllegalStateException; it is ignored, so the tap then has no visible
                            // effect.
                            dialog.show(activity.getSupportFragmentManager(), "tag_dialog");
                        } catch (IllegalStateException ignore) {
                        }
                    }
                }
            });

            // Agree and disagree store true or false through cloudServiceSettings; closing the
            // dialog any other way calls neither and leaves the setting unchanged.
            builder.setTitle(R.string.n38_1_remote_ui_connection_title)
                    .setPositiveButton(R.string.n1_4_agree_2019, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (getActivity() != null) {
                                ((AboutActivity) getActivity()).cloudServiceSettings.setAgreed(true);
                            }
                        }
                    })
                    .setNegativeButton(R.string.n1_5_do_not_agree_2019, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (getActivity() != null) {
                                ((AboutActivity) getActivity()).cloudServiceSettings.setAgreed(false);
                            }
                        }
                    })
                    .setView(dialogView);

            return builder.create();
        }
    }

    /**
     * Explains the self-signed certificate risk. Its link closes it and starts openRemoteUi, while
     * OK closes it and shows SelfSignedConfirmDialog.
     */
    public static class SelfSignedCertificateDialog extends BaseDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_about_self_signed_certificate, null);

            TextView howToSecure = dialogView.findViewById(R.id.how_to_secure_communication);
            howToSecure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        AboutActivity activity = (AboutActivity) getActivity();
                        int code = AboutActivity.DEFAULT_CODE;
                        activity.dismissTagDialog();
                        activity.openRemoteUi();
                    }
                }
            });
            builder.setTitle(R.string.n39_1_self_signed_certificate_risk_title)
                    .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (getActivity() != null) {
                                AboutActivity activity = (AboutActivity) getActivity();
                                int code = AboutActivity.DEFAULT_CODE;
                                activity.dismissTagDialog();
                                SelfSignedConfirmDialog dialog2 = new SelfSignedConfirmDialog();
                                try {
                                    dialog2.show(activity.getSupportFragmentManager(), "tag_dialog");
                                } catch (IllegalStateException ignore) {
                                }
                            }
                        }
                    })
                    .setView(dialogView);
            return builder.create();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 背景透過
        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // InkStatusSource is built from the application context rather than from this activity.
        cloudServiceSettings = new InkStatusSource(MyApplication.getAppContext());

        // Whichever layout is set must contain every row id looked up below outside a branch.
        // btnCloudServiceUse and btnCloudServicePrivacy are looked up only under the same check,
        // so they are needed only in the cloud layout.
        if (isCloudServiceEulaAccepted()) {
            setContentView(R.layout.activity_about_with_cloud);
        } else {
            setContentView(R.layout.activity_about);
        }

        // ツールバーを設定する
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n51_5_submenu_aboutapp);    // N51-5 サブメニュー
        setSupportActionBar(toolbar);

        // EULA
        LayoutHelper.setup((LinearLayout)findViewById(R.id.btnEULA), -1, R.drawable.id1001_04_1, R.string.n1_1_license_agree, new EulaMenuListener(this));
        // ALM
        LayoutHelper.setup((LinearLayout)findViewById(R.id.btnALM), -1, R.drawable.id1001_04_1, R.string.n115_8_general_eula_msg_2018_title, new AlmMenuListener(this));

        // ライセンス
        LayoutHelper.setup((LinearLayout)findViewById(R.id.btnLicense), -1, R.drawable.id1001_04_1, R.string.n1007_1_licence_info, new LicenseMenuListener(this));

        // プライバシーポリシー
        LayoutHelper.setup((LinearLayout)findViewById(R.id.btnCanonPrivacyPolicy), -1, R.drawable.id1101_06_1, R.string.n19_10_privacy_policy, new PrivacyPolicyMenuListener(this));

        // The instanceof test yields null for any other printer type. The Remote UI row is set up
        // and shown only for a PrinterDevice whose showable-webview support is true; otherwise it
        // keeps the visibility given in the layout.
        final Printer printer = new PrinterInfoLoader(this).load();
        final PrinterDevice device = printer instanceof PrinterDevice? (PrinterDevice) printer: null;
        if (device != null && device.getShowableWebviewSupport()) {
            //Remote UI接続 各項目
            LinearLayout showedButton = findViewById(R.id.btnAboutShowingPrinterInformation);
            LayoutHelper.setup(showedButton, -1, R.drawable.id1001_04_1, R.string.n38_1_remote_ui_connection_title, new RemoteUiMenuListener(this));
            showedButton.setVisibility(View.VISIBLE);
        }

        TextView cloudTitle = findViewById(R.id.cloud_title);

        LinearLayout btnUse = findViewById(R.id.btnUse);
        LayoutHelper.setup(btnUse, -1, R.drawable.id1001_04_1, R.string.n64_6_cloudconv_use_title, new CloudUseMenuListener(this));

        LinearLayout btnPrivacy = findViewById(R.id.btnPrivacy);
        LayoutHelper.setup(btnPrivacy, -1, R.drawable.id1001_04_1, R.string.n64_7_cloudconv_privacy_title, new CloudPrivacyMenuListener(this));

        LinearLayout btnMaintenance = findViewById(R.id.btnMaintenance);
        LayoutHelper.setup(btnMaintenance, -1, R.drawable.id1101_06_1, R.string.n64_10_cloudconv_maintenance, new MaintenanceMenuListener(this));

        if (isCloudServiceEulaAccepted()) {
            LinearLayout btnCloudServiceUse = findViewById(R.id.btnCloudServiceUse);
            LayoutHelper.setup(btnCloudServiceUse, -1, R.drawable.id1001_04_1, R.string.n64_6_cloudconv_use_title, new AboutMenuListener(this, 4));

            LinearLayout btnCloudServicePrivacy = findViewById(R.id.btnCloudServicePrivacy);
            LayoutHelper.setup(btnCloudServicePrivacy, -1, R.drawable.id1001_04_1, R.string.n64_7_cloudconv_privacy_title, new AboutMenuListener(this, 5));
        }

        String region = AppInfo.region;
        // The cloud title and the three cloud rows are made visible and enabled unconditionally,
        // so they appear in both layouts whatever the region.
        cloudTitle.setVisibility(View.VISIBLE);

        btnUse.setVisibility(View.VISIBLE);
        btnUse.setEnabled(true);

        btnPrivacy.setVisibility(View.VISIBLE);
        btnPrivacy.setEnabled(true);

        btnMaintenance.setVisibility(View.VISIBLE);
        btnMaintenance.setEnabled(true);
    }

    /**
     * True only when both CloudSeviceEula and CloudSevicePP hold a non-null string in the
     * CPISCloudServiceEula preferences; the stored values themselves are not examined.
     */
    public final boolean isCloudServiceEulaAccepted() {
        return MyApplication.getAppContext().getSharedPreferences("CPISCloudServiceEula", 0).getString
                ("CloudSeviceEula", null) != null &&
                MyApplication.getAppContext().getSharedPreferences("CPISCloudServiceEula", 0).getString
                        ("CloudSevicePP", null) != null;
    }

    /**
     * Assumes the saved printer is a PrinterDevice, since the load result is cast directly. For
     * connection type 2, a true result from checkUsbPermission(5500) ends the call here; the 5500
     * case in onPermissionResult calls this method again. Otherwise the online check runs and
     * RemoteUiCallback receives its result, posting UI work through a Handler on the main looper.
     */
    public final void openRemoteUi() {
        final PrinterInfoLoader infoLoader = new PrinterInfoLoader(this);
        final PrinterDevice device = (PrinterDevice) infoLoader.load();
        RemoteUiCallback callback = new RemoteUiCallback(this, device, new Handler(Looper.getMainLooper()));
        //アプリに設定していたプリンタをチェック
        if (device.getConnectionType() == 2) {
            //USB接続の場合、許可チェックを行う
            if (checkUsbPermission(5500)) {
                return;
            }
        }
        //プリンターチェックでレスポンスの後、処理
        checkPrinterOnline(device, callback);
    }

    /**
     * Dialog ids 1, 2 and 3 map to DialogFactory types 2, 0 and 1; any other id keeps the dialog
     * returned by the superclass.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);
        switch (id) {
            case 1:
                dialog = DialogFactory.create(
                        this, 2, null);
                break;

            case 2:
                dialog = DialogFactory.create(
                        this, 0, null);
                break;
            case 3:
                dialog = DialogFactory.create(
                        this, 1, null);
                break;
        }
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reports the screen name About to both ScreenTracker and AnalyticsTracker,
        // so returning from another activity, such as the browser, counts again.
        String screenName = "About";
        ScreenTracker.track(screenName);
        AnalyticsTracker.trackScreen(screenName);
    }

    @Override
    public void onPermissionResult(int requestCode, @Nullable String[] dialogReqKeyArray) {
        // Only request code 5500 is handled; other codes are ignored.
        switch (requestCode) {
            case 5500:
                //USB Remote UIのアクセス許可されたかをチェックする
                if (dialogReqKeyArray == null) {
                    //同意結果を受けて、openRemoteUiを再度コールして、起動する
                    openRemoteUi();
                } else {
                    //ユーザーがアクセス許可をしなかった場合
                    onUsbPermissionDenied(true, false);
                }
        }
    }

}
