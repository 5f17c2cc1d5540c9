/*
 * Runs notification sign-up as the view of a SignUpPresenter: the presenter picks each step and
 * calls this activity's ActionView methods, which open a browser, start the barcode scanner or
 * show a nested dialog fragment. The user's answers return through presenter calls such as
 * onCloseClicked or onCodeScanned. The presenter survives recreation in ResultCache under a random
 * key carried in the saved state, and the entry is dropped only when the activity finishes.
 * NotificationHelper.saveRegistStatus records 1 on create, 2 after the scanner starts and 3 when
 * the cancel dialog opens. Each dialog reaches the presenter by casting getActivity() to this
 * class.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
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

import app.analytics.AnalyticsLogger;
import app.dialog.AlertDialogBuilder;
import app.widget.AlertDialogHelper;
import app.dialog3.DialogUtils;
import base.PresenterBase;
import app.printer.notify.NotificationHelper;
import app.printer.select2.NonCancelableDialogFragment;
import app.printer.select3.PsnsRegisterPresenter;
import app.printer.ui.BrowserLauncher;
import app.printer.ui.ResultCache;
import scan.ScanIntentBuilder;
import scan.ScanResult;
import app.view.ActionView;
import app.view.SignUpPresenter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class NotificationSignUpActivity
        extends PrinterConnectActivity implements ActionView {

    /**
     * Declared nullable, but onCreate assigns it on both paths before attachView, and every later
     * callback uses it without a check.
     */
    @Nullable
    public SignUpPresenter presenter;

    /**
     * This class's name followed by a random UUID, so each fresh screen gets its own ResultCache
     * entry; saved in onSaveInstanceState and read back on recreation.
     */
    @Nullable
    public String presenterKey;

    /**
     * Static so that ProgressDialog2 can hand its dialog to resetActions. It holds the dialog
     * until its fragment's view is destroyed.
     */
    @Nullable
    public static AlertDialogHelper progressDialog;

    /**
     * Created along with the activity; setActionTitle hands it each URL to open.
     */
    public final BrowserLauncher uriHandler = new BrowserLauncher(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // アクションバーは非表示にする
            actionBar.hide();
        }

        // 画面の回転変更が有るとアクティビティは再生成されプレゼンタが無いので再生成する
        if (savedInstanceState == null) {
            // A first start creates a PsnsRegisterPresenter and stores it under a new key.
            this.presenter = new PsnsRegisterPresenter();
            this.presenterKey =
                    NotificationSignUpActivity.class.getName() + UUID.randomUUID();
            ResultCache.instance.putEntry(presenterKey, this.presenter);
        } else {
            // On recreation the key comes back from the saved state; a cache miss or a cached
            // object of another type gives a new PsnsRegisterPresenter instead.
            this.presenterKey = savedInstanceState.getString(NotificationSignUpActivity
                    .class.getName());
            PresenterBase presenter = ResultCache.instance.getEntry(presenterKey);
            this.presenter = presenter instanceof SignUpPresenter
                    ? (SignUpPresenter) presenter : new PsnsRegisterPresenter();
        }
        // Attach before any lifecycle forwarding, so onResume and later calls reach a presenter
        // that holds this view.
        this.presenter.attachView(this);

        // Status 1 is written on every creation, recreation included.
        NotificationHelper.saveRegistStatus(this, 1);

    }

    @Override
    public void onDestroy() {
        // The view is detached on every destroy, but the cache entry is removed only when
        // finishing, so a rotation hands the same presenter to the new instance.
        presenter.detachView();

        if (this.isFinishing()) {
            ResultCache.instance.removeEntry(presenterKey);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsLogger.logScreenView("NotificationSignUp");

        this.presenter.onResume();
    }

    @Override
    public void onStop() {
        this.presenter.onStop();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under this class's name, the same key onCreate reads on recreation.
        super.onSaveInstanceState(outState);

        // 画面の回転変更が有るとアクティビティは再生成されプレゼンタが無いので再生成する
        outState.putString(NotificationSignUpActivity.class.getName(), this.presenterKey);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        ScanResult scanResult = null;

        // 49374 is the request code showActions passes to startActivityForResult, so only the
        // scanner's reply is handled here.
        if (requestCode == 49374) {
            /* resultCode
             * RESULT_OK
             * RESULT_CANCELED
             */
            if (resultCode == RESULT_OK) {
                // Integer.MIN_VALUE stands for a missing orientation extra and becomes a null
                // orientation in the ScanResult.
                int orientation = data.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
                scanResult = new ScanResult(
                        data.getStringExtra("SCAN_RESULT")
                        , data.getStringExtra("SCAN_RESULT_FORMAT")
                        , data.getByteArrayExtra("SCAN_RESULT_BYTES")
                        , orientation != Integer.MIN_VALUE ? Integer.valueOf(orientation) : null
                        , data.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL")
                        , data.getStringExtra("SCAN_RESULT_IMAGE_PATH")
                );
            } else {
                // Any non-OK result, cancel included, gives an all-null ScanResult, so the
                // presenter still hears back with null text; data is not read on this path.
                scanResult = new ScanResult(null, null, null, null, null, null);
            }
        }

        // scanResult stays null only for other request codes, which go to the superclass.
        if (scanResult != null) {
            this.presenter.onCodeScanned(scanResult.text);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Opens the URL in a browser through BrowserLauncher; Uri.parse does not validate, so any
     * string is passed on.
     */
    @Override
    public void setActionTitle(@NonNull String url) {
        // ブラウザを起動
        this.uriHandler.launchBrowser(Uri.parse(url));
    }

    /**
     * Starts the barcode scanner for a result and records status 2 right after launch, before any
     * scan returns.
     */
    @Override
    public void showActions() {
        // スキャナアプリ起動
        ScanIntentBuilder builder = new ScanIntentBuilder(this);
        Collection<String> formats = ScanIntentBuilder.DEFAULT_FORMATS;
        // The cast needs DEFAULT_FORMATS to be a Set at runtime; any other Collection throws
        // ClassCastException here.
        builder.formats = (Set<String>) formats;
        String prompt = getString(R.string.ScanQRMessage);
        HashMap<String, Object> extras = builder.extras;
        if (prompt != null) {
            extras.put("PROMPT_MESSAGE", prompt);
        }
        // Scanner options go as extras: no beep and a locked orientation, plus the prompt text
        // when present.
        extras.put("BEEP_ENABLED", Boolean.FALSE);
        extras.put("SCAN_ORIENTATION_LOCKED", Boolean.TRUE);
        // Falls back to CaptureActivity when the builder has no capture screen set.
        if (builder.captureActivity == null) {
            builder.captureActivity = CaptureActivity.class;
        }
        Intent intent = new Intent(builder.activity, builder.captureActivity);
        intent.setAction("com.google.zxing.client.android.SCAN");
        if (formats != null) {
            // 読み取り形式をカンマ区切りで渡す
            StringBuilder joined = new StringBuilder();
            // A comma goes in only before the second and later entries, so formats A and B give
            // "A,B".
            for (String format : formats) {
                if (joined.length() > 0) {
                    joined.append(',');
                }
                joined.append(format);
            }
            intent.putExtra("SCAN_FORMATS", joined.toString());
        }
        // CLEAR_TOP closes activities above an existing scanner in the task; CLEAR_WHEN_TASK_RESET
        // drops the scanner when the task is reset from the launcher.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // Each extra is put with the overload for its runtime type; anything unmatched, Strings
        // included, goes in as its toString() text.
        for (Map.Entry<String, Object> entry : extras.entrySet()) {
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
        // The request code must match the one onActivityResult checks, or the scan result goes to
        // the superclass and the presenter never hears of it.
        builder.activity.startActivityForResult(intent, 49374);

        NotificationHelper.saveRegistStatus(this, 2);
    }

    @Override
    public void hideActions() {
        // QRコードの作成方法【ヘルプ】ダイアログ
        new ScanHelpDialog().show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Single-button dialog whose OK calls presenter.onCloseClicked; the cast holds only while it
     * is hosted by NotificationSignUpActivity.
     */
    public static class ScanHelpDialog extends NonCancelableDialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialogBuilder(getActivity())
                    .setMessage(R.string.ScanHelpMessage)
                    .setPositiveButton(R.string.CommonOk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            NotificationSignUpActivity activity = (NotificationSignUpActivity)
                                    getActivity();
                            activity.presenter.onCloseClicked();
                        }
                    })
                    .create();
        }

        /**
         * commitAllowingStateLoss lets the dialog be added even after the activity saved its
         * state, where a plain commit throws; such a dialog may not be restored after recreation.
         */
        @Override
        public void show(FragmentManager manager, String tag) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void refreshActions() {
        // 読み取り時の注意ダイアログを表示する。
        new ScanInfoDialog().show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Same shape as ScanHelpDialog with the attention message; OK also calls onCloseClicked.
     */
    public static class ScanInfoDialog extends NonCancelableDialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialogBuilder(getActivity())
                    .setMessage(R.string.ScanAttentionMessage)
                    .setPositiveButton(
                            R.string.CommonOk,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    NotificationSignUpActivity activity = (NotificationSignUpActivity)
                                            getActivity();
                                    activity.presenter.onCloseClicked();
                                }
                            })
                    .create();
        }

        @Override
        public void show(FragmentManager manager, String tag) {

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);

            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void showCancel() {
        // 解除方法【警告】ダイアログ
        new ScanWarningDialog().show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Does not override show, so it uses the show it inherits.
     */
    public static class ScanWarningDialog extends NonCancelableDialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialogBuilder(getActivity())
                    .setMessage(R.string.ScanWarningMessage)
                    .setPositiveButton(R.string.CommonOk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            NotificationSignUpActivity activity = (NotificationSignUpActivity)
                                    getActivity();
                            activity.presenter.onCloseClicked();
                        }
                    })
                    .create();
        }
    }

    @Override
    public void showBack() {
        // ２次元コード不正【エラー】ダイアログ
        new ScanErrorDialog().show(getSupportFragmentManager(), "dialog");
    }

    public static class ScanErrorDialog extends NonCancelableDialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialogBuilder(getActivity())
                    .setMessage(R.string.ScanErrorMessage)
                    .setPositiveButton(R.string.CommonOk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            NotificationSignUpActivity activity = (NotificationSignUpActivity)
                                    getActivity();
                            activity.presenter.onCloseClicked();
                        }
                    })
                    .create();
        }

        @Override
        public void show(FragmentManager manager, String tag) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void showRetryAction() {
        // カメラ権限【エラー】ダイアログ
        new CameraPermissionDialog().show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Only 1245, the code CameraPermissionDialog requests with, is handled; a null permissions
     * array goes straight to onScanRequested, other codes are ignored.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @Nullable String[] permissions) {
        switch (requestCode) {
            case 1245: { // カメラパーミッションリクエスト
                // 無しも含め許可を得られた結果確認
                if (permissions == null) {
                    // 動作施行しない
                    this.presenter.onScanRequested();
                    break;
                }

                // A non-null array is requested again under the same code, with the same flags as
                // the dialog's first request.
                requestPermissionsWithGuide(1245,
                        permissions, true, true);

                break;
            }
        }
    }

    @Override
    public void showDone() {
        // 通知登録完了ダイアログを表示する。
        new ScanNoticeDialog().show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Shows the progress dialog; resetActions later dismisses it through the static reference
     * ProgressDialog2 sets.
     */
    @Override
    public void closeActions() {
        // 進捗ダイアログ
        new ProgressDialog2().show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void resetActions() {

        // Nothing to dismiss when the dialog was never created or its fragment view is gone, since
        // onDestroyView clears the reference.
        if (progressDialog == null) {
            return;
        }

        progressDialog.dismiss();
    }

    /**
     * Progress dialog whose Cancel button calls presenter.onBackPressed.
     */
    public static class ProgressDialog2 extends NonCancelableDialogFragment {
        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Publishing the dialog in the static field lets resetActions dismiss it from the
            // activity.
            progressDialog = DialogUtils.createProgressDialog(
                    getContext(), getString(R.string.CommonSearching), false);
            // OkClickListener has an empty onClick; the button is added here so that onResume has
            // one to take over.
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getContext().getString(R.string.CommonCancel), new OkClickListener());

            return progressDialog;
        }

        @Override
        public void onDestroyView() {
            // Clears the static only when it still points at this fragment's dialog, so a dialog
            // set by a newer instance is kept.
            if (progressDialog == getDialog()) {
                progressDialog = null;
            }
            super.onDestroyView();
        }

        @Override
        public void show(FragmentManager manager, String tag) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }

        @Override
        public void onResume() {
            super.onResume();

            // DialogFragment shows its dialog in onStart, so by onResume the AlertDialog has built
            // its buttons and getButton finds them.
            AlertDialog dialog = (AlertDialog) getDialog();
            if (dialog != null) {
                Button button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                // The button view's own listener replaces AlertDialog's handler, which would
                // dismiss the dialog after the press; the dialog stays up and the presenter
                // decides.
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NotificationSignUpActivity activity = (NotificationSignUpActivity)
                                getActivity();
                        activity.presenter.onBackPressed();
                    }
                });
            }
        }
    }

    /**
     * Registration-finished dialog; OK reports onCloseClicked.
     */
    public static class ScanNoticeDialog extends NonCancelableDialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            return new AlertDialogBuilder(getActivity())
                    .setMessage(R.string.ScanFinishMessage)
                    .setPositiveButton(R.string.CommonOk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            NotificationSignUpActivity activity = (NotificationSignUpActivity)
                                    getActivity();
                            activity.presenter.onCloseClicked();
                        }
                    })
                    .create();
        }

        @Override
        public void show(FragmentManager manager, String tag) {

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);

            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Status 3 is written as soon as the cancel dialog is shown, before the user answers it.
     */
    @Override
    public void finishActions() {

        // キャンセルダイアログを表示する。
        new ScanCancelDialog().show(getSupportFragmentManager(), "dialog");

        NotificationHelper.saveRegistStatus(this, 3);
    }

    public static class ScanCancelDialog extends NonCancelableDialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialogBuilder(getActivity())
                    .setMessage(R.string.ScanStopMessage)
                    .setPositiveButton(R.string.CommonOk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            NotificationSignUpActivity activity = (NotificationSignUpActivity)
                                    getActivity();
                            // OK here confirms the cancel, rather than calling onCloseClicked.
                            activity.presenter.onCancelRegistration();
                        }
                    })
                    .create();
        }

        @Override
        public void show(FragmentManager manager, String tag) {

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);

            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Camera permission dialog with a custom body: the help button calls onHelpClicked, the
     * request button asks for CAMERA, and Cancel calls onCancelClicked.
     */
    public static class CameraPermissionDialog extends NonCancelableDialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            PrinterConnectActivity activity = (PrinterConnectActivity) getActivity();

            // ダイアログの下地を準備
            AlertDialogBuilder builder = new AlertDialogBuilder(activity);

            // レイアウトのインフレータを取得
            LayoutInflater inflater = activity.getLayoutInflater();
            // インフレータを使ってlayoutを生成する(生成元レイアウト,ViewGrouopの親の有無)
            @SuppressLint("InflateParams")
            View view = inflater.inflate(R.layout.camera_permission_dialog, null);

            view.findViewById(R.id.additionalButton)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            NotificationSignUpActivity activity =
                                    (NotificationSignUpActivity) getActivity();
                            activity.presenter.onHelpClicked();
                        }
                    });

            view.findViewById(R.id.clickHereButton)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Dismissed first, then the request runs; when
                            // requestPermissionsWithGuide returns false, the presenter's
                            // onScanRequested runs at once.
                            CameraPermissionDialog.this.dismissAllowingStateLoss(); // このクラス：カメラパーミッション

                            NotificationSignUpActivity activity =
                                    (NotificationSignUpActivity) getActivity();

                            // カメラ関連パーミッションが不足
                            String[] permissions = {Manifest.permission.CAMERA};

                            if (!activity.requestPermissionsWithGuide(
                                    1245,
                                    permissions, true, true)) {

                                // 動作施行しない
                                activity.presenter.onScanRequested();
                            }
                        }
                    });

            // ネガティブボタン設定
            builder.setNegativeButton(R.string.CommonCancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            NotificationSignUpActivity activity =
                                    (NotificationSignUpActivity) getActivity();
                            activity.presenter.onCancelClicked();
                        }
                    });

            AlertDialog dialog = builder.create();
            // Zero spacing lets the custom layout fill the dialog edge to edge.
            dialog.setView(view, 0, 0, 0, 0);

            return dialog;
        }
    }


    /**
     * Closes the screen: the presenter's way out after back, cancel or close.
     */
    @Override
    public void onAction() {
        finish();
    }
}
