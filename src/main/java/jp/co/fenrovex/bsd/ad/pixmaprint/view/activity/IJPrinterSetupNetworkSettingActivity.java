/*
 * Runs the screen that reads a printer's current access-point security setting and sends a new
 * password to it. onCreate takes a non-empty list of ApKey candidates; startSetup runs directly
 * for one candidate, or after a pick from a list for several, then enters SingleUseGate and
 * submits a connect task to a SetupController bound to a SetupHandler. Results come back as
 * Messages whose what value selects the next step in handleSetupMessage: connect, version
 * detection, fetching the current setting, and sending the password typed into DialogManager's
 * confirm dialog. DialogManager's dialogState and swapped dismiss listeners decide what follows
 * each dialog, finishSetup cancels pending work and releases the gate, and onPause aborts setup
 * unless the user was sent to Wi-Fi settings.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import app.printer.notify.PrinterSettings;
import app.printer.notify.SingleUseGate;
import app.printer.select2.NonCancelableDialogFragment;
import app.printer.ui.UiUtils;
import app.analytics.AnalyticsLogger;
import app.dialog3.DialogManager;
import app.dialog3.DialogUtils;
import app.dialog3.DismissDelegate2;
import app.dialog3.DismissForwarder;
import printer.Printer;
import app.net.NetworkUtils;
import app.net.WakeLockController;
import app.presenter.SmartGettingStartMapper;
import app.settings.SettingsIntents;
import app.tasks3.PrinterStatusMonitor;
import app.ui.handlers.EmptyDialogClickListener;
import app.ui.handlers.FinishOnClickListener;
import app.ui.handlers.NetworkSettingClickListener;
import app.ui.handlers.NetworkSettingOpenListener;
import app.ui.handlers.SetupDismissListener;
import app.webarchive.SharedInstanceHolder;
import app.webarchive.WifiSetupNotifier;
import app.dialog.AlertDialogBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.CancelSetupAction;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ApKey;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ApInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ConnectSetupAction;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.FetchPrinterApInfoAction;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupController;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.DetectVersionAction;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.PrinterApInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.PrinterApSendCommand;

public class IJPrinterSetupNetworkSettingActivity extends PrinterConnectActivity {

    /**
     * 設定を行うアクセスポイントを指定するPARAMKEY
     */
    public static final String SETUP_CANDIDATES_PARAM =
            IJPrinterSetupNetworkSettingActivity.class.getCanonicalName() + "PARAM_SETUP_CANDIDATES";

    /**
     * True from the moment startSetup gets SingleUseGate until finishSetup releases it; it is
     * saved with the instance state so a recreated activity can still release the gate it holds.
     */
    public boolean lockInfo; // 設定情報ロック
    public TextView copyButton; // コピーボタン

    public DialogManager dialogManager;
    /**
     * Null until startSetup creates it, which is why finishSetup checks it before cancelling
     * anything.
     */
    public SetupController commandSession; // アクセスポイント設定命令

    /**
     * Assigned from the what 5 message even when that fetch failed; the confirm-dialog listener
     * writes the entered password into it before sending, and shows an error instead when it is
     * null.
     */
    public PrinterApInfo printerInfo; // プリンタ設定情報

    public ArrayList setupCandidates; // APキーリスト
    /**
     * While true, onPause does not abort setup; without useAlertDialog, onResume clears it and
     * releases the controller's latch. startSetup resets it to false.
     */
    public boolean pendingCommand; // 命令中
    /**
     * Set before the Wi-Fi settings screen opens so the resulting onPause does not call
     * finishSetup; onResume clears it and releases the latch so setup continues.
     */
    public boolean launchingWifiSettings = false; //次画面遷移中
    public Timer timer = new Timer();

    public final AtomicBoolean dismissFlag = new AtomicBoolean(false);

    /**
     * Holds the activity only weakly so a queued message does not keep a destroyed activity alive;
     * messages arriving after the activity is gone are dropped.
     */
    public static final class SetupHandler extends Handler {

        public WeakReference<IJPrinterSetupNetworkSettingActivity> activityReference;

        @Override
        public final void handleMessage(Message msg) {
            IJPrinterSetupNetworkSettingActivity activity = activityReference.get();

            // With useAlertDialog set, messages still run while paused; otherwise they run only
            // while the activity is in the foreground and not finishing. Anything else is dropped,
            // not queued for later.
            if ((activity != null) && activity.useAlertDialog && activity.paused) {
                handleSetupMessage(activity, msg);
                return;
            }
            if (activity != null && activity.foreground && !activity.isFinishing()) {
                handleSetupMessage(activity, msg);
            }
        }
    }

    /**
     * Both monitors are cancelled together in finishSetup, and only when useAlertDialog is set.
     */
    public final PrinterStatusMonitor cancelLock = new PrinterStatusMonitor();
    public final PrinterStatusMonitor releaseLock = new PrinterStatusMonitor();
    public boolean paused = false;
    public String selectedSsid = null;
    public AlertDialog alertDialog = null;
    /**
     * Chooses a plain AlertDialog over the fragment for the what 13 prompt, and also changes
     * handler delivery, onResume and finishSetup handling.
     */
    public boolean useAlertDialog = false;

    /**
     * Wi-Fi設定画面への遷移を促すダイアログ.
     */
    public static class WifiSettingsPromptFragment extends NonCancelableDialogFragment {

        /**
         * Builds the same text as the plain-dialog branch of what 13: two strings separated by a
         * blank line, then passed with a newline and the ssid argument to appendTwo.
         */
        @NonNull
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            String ssid = args.getString("ssid");

            String message = SmartGettingStartMapper.appendTwo(new StringBuilder().append(getString(R.string.ij_printer_setup_network_setting_activity_message_5da)).append("\n\n")
                    .append(getString(R.string.ij_printer_setup_network_setting_activity_text_5d3)), "\n", ssid);

            return new AlertDialogBuilder(getActivity())
                    .setMessage(message)
                    .setPositiveButton(R.string.setup_action_runnable_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The flag is set before startActivity because opening the settings screen
                    // pauses this activity, and without it onPause would call finishSetup and
                    // abort setup.
                    IJPrinterSetupNetworkSettingActivity activity =
                            (IJPrinterSetupNetworkSettingActivity) getActivity();
                    activity.launchingWifiSettings = true;
                    activity.startActivity(SettingsIntents.wifiSettingsIntent(activity.getApplicationContext()));
                }

            })
                    .create();
        }

    }

    /**
     * ダイアログ OK 処理.
     */
    public static class WifiSsidDialogFragment extends NonCancelableDialogFragment {

        /**
         * Assigned by handleSetupMessage after construction and used as the positive button's
         * click handler.
         */
        public NetworkSettingClickListener listener;

        @NonNull
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            args.getString("ssid");

            String message = getString(R.string.dialog_manager_message);

            // requireContext throws IllegalStateException when the fragment is not attached; in
            // that case the fragment dismisses itself and falls back to the superclass dialog so a
            // Dialog is still returned.
            try {
                return new AlertDialogBuilder(requireContext())
                        .setTitle((String) null)
                        .setMessage(message)
                        .setPositiveButton(R.string.dialog_manager_ok, listener).create();
            } catch (Exception e) {
                dismiss();
                return super.onCreateDialog(savedInstanceState);
            }
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * finishSetup runs first so a pending command is cancelled and the gate released before the
     * default back handling finishes the activity.
     */
    @Override
    public final void onBackPressed() {
        finishSetup();
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the flag lets this instance's finishSetup release the gate taken by the
        // previous instance.
        lockInfo = false;
        if (savedInstanceState != null) {
            // 設定情報ロック状態復元
            lockInfo = savedInstanceState.getBoolean("STATE_LOCK_INFO");
        }

        setContentView(R.layout.activity_ij_printer_setup_network_setting);

        Toolbar toolbar = findViewById(R.id.toolbar_6b0);
        toolbar.setTitle(R.string.ij_printer_setup_network_setting_activity_title);
        setSupportActionBar(toolbar);

        // 接続APリストの受け取り
        Intent intent = getIntent();
        // The extra must be a non-empty list of ApKey parcelables stored under
        // SETUP_CANDIDATES_PARAM, whose key is the canonical class name plus a suffix; a missing
        // or empty list throws because there is nothing to set up.
        setupCandidates = intent.getParcelableArrayListExtra(SETUP_CANDIDATES_PARAM);
        if ((setupCandidates == null) || (setupCandidates.size() == 0)) {
            throw new IllegalStateException("");
        }

        dialogManager = new DialogManager(this);
        // Default dismiss handling: closing a DialogManager dialog while dialogState is 8 ends
        // setup. The send step, showErrorAndFinish and finishSetup install other listeners later.
        dialogManager.dismissListener = new DismissDelegate2(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialogManager.dialogState == 8) {
                    finishSetup();
                }
            }
        });

        LinearLayout authFooter = findViewById(R.id.auth_footer);
        UiUtils.setupItemLayout(authFooter, R.drawable.ic_ij_printer_setup_network_setting_activity_on_dismiss,
                R.drawable.ic_ij_printer_setup_network_setting_activity_on_dismiss_1cf, R.string.ij_printer_setup_network_setting_activity_text_5e9,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogManager.showListDialog();
                    }
                });

        copyButton = (TextView) findViewById(R.id.copy_button);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever the last-setting field shows; case 5 fills it with the current
                // password only for encrypted settings and disables the button otherwise.
                TextView textLastSetting = (TextView) findViewById(R.id.text_last_setting);
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(textLastSetting.getText());
                /* API 32以下のみメッセージを表示させる */
                if (Build.VERSION.SDK_INT <= 32) {
                    UiUtils.showToast(IJPrinterSetupNetworkSettingActivity.this,
                            getString(R.string.ij_printer_setup_network_setting_activity_text_5d9));
                }
            }
        });
        // 入力ダイアログを閉じたときに入力内容を検証し、正しければ送信する
        DismissForwarder forwarder = new DismissForwarder(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Acts only in dialogState 3. The entered text comes from
                        // DialogManager.lastMessage and the encryption choice from unusedFlag,
                        // which case 5 primed from the fetched setting.
                        if (dialogManager.dialogState == 3) {
                            if (printerInfo == null) {
                                dialogManager.setDismissListener(null);
                                dialogManager.showMessage(getString(R.string.ij_printer_setup_network_setting_activity_message_5aa));
                            } else {

                                String b = DialogManager.lastMessage;
                                boolean c = dialogManager.unusedFlag;
                                printerInfo.password = b;
                                printerInfo.encrypted = c;
                                // sendFlag starts true and here means the input is rejected; it
                                // turns false only on accepted input. With encryption on, 8 to 10
                                // characters each between space and tilde are accepted: "abcdefgh"
                                // passes, while "abc" (3 characters), an 11-character string or
                                // one holding a tab fail. With encryption off, only an empty
                                // string is accepted.
                                boolean sendFlag = true;
                                if (c) {
                                    if (8 <= b.length() && b.length() <= 10) {
                                        if (b.matches("\\p{ASCII}*")) {
                                            int i;
                                            for (i = 0; i < b.length(); i++) {
                                                if ((' ' <= b.charAt(i)) && ('~' >= b.charAt(i))) {
                                                } else {
                                                    break;
                                                }
                                            }
                                            // i reaches b.length() only if the loop never broke,
                                            // meaning every character was in range.
                                            if (i == b.length()) {
                                                sendFlag = false;
                                            }
                                        }
                                    }
                                } else {
                                    if ("".equals(b)) {
                                        sendFlag = false;
                                    }
                                }

                                // Rejected input shows an error message whose dismissal reopens
                                // the list dialog while the state is still 3, so the user can try
                                // again.
                                if (sendFlag) {
                                    dialogManager.setDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            if (dialogManager.dialogState == 3) {
                                                dialogManager.showListDialog();
                                            }
                                        }
                                    });
                                    dialogManager.showMessage(getString(R.string.ij_printer_setup_network_setting_activity_message_5e3));
                                } else {
                                    // Accepted input is submitted as task 6 with the updated
                                    // printerInfo; 6 is also the what value whose case logs the
                                    // send and shows completion.
                                    commandSession.submitTask(6, new PrinterApSendCommand(commandSession, printerInfo));
                                    dialogManager.showConnecting(getString(R.string.ij_printer_setup_network_setting_activity_text_53c));
                                }
                            }
                        }
                    }
                });
        dialogManager.confirmDialog.setOnDismissListener(forwarder);

        // Defaults the result to RESULT_CANCELED so any exit without a later setResult reports
        // cancellation.
        setResult(RESULT_CANCELED, new Intent());

        if (setupCandidates.size() == 1) {
            ApKey[] candidates =
                    (ApKey[]) setupCandidates.toArray(new ApKey[1]);
            // 自動接続
            startSetup(candidates[0]);
        } else {
            showDialog(0); // 選択ダイアログ表示
        }
    }

    /**
     * showDialog ids: 0 is the candidate picker, 1 a message that finishes on dismiss, 2 the
     * notice from startSetup when the gate is taken, whose OK finishes. Other ids return the
     * superclass dialog.
     */
    @Override
    public final Dialog onCreateDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);

        switch (id) {

            case 0: {
                ArrayList<String> ssids = new ArrayList<String>();
                for (ApKey key : (ArrayList<ApKey>) setupCandidates) {
                    // Labels use ssid when kind is 0 and secret otherwise; list positions follow
                    // setupCandidates order, which the click handler relies on to map position
                    // back to a candidate.
                    ssids.add(key.kind == 0 ? key.ssid : key.secret);
                }

                AdapterView.OnItemClickListener l = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Dialog 0 is dismissed and removed so a cached instance is not reused
                        // later; the IllegalArgumentException raised when that dialog was never
                        // shown is ignored so setup still starts.
                        try {
                            dismissDialog(0);
                            removeDialog(0);
                        } catch (IllegalArgumentException e) {
                        }
                        startSetup((ApKey) setupCandidates.get(position));
                    }
                };
                dialog = DialogUtils.createListDialog(this, null,
                        getString(R.string.ij_printer_setup_network_setting_activity_text), null, ssids, l);
                // Cancelling the picker finishes with the default canceled result before any gate
                // has been taken.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                break;
            }

            case 1:
                dialog = DialogUtils.createMessageDialog(this, getString(R.string.ij_printer_setup_network_setting_activity_message_4ec), getString(R.string.result_handler2_message_4dc));
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                break;

            case 2:
                dialog = new AlertDialogBuilder(this).setMessage(R.string.ij_printer_setup_network_setting_activity_message)
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();
                break;

        }
        return dialog;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    /**
     * Static and given the activity explicitly so the handler needs only a weak reference. Status
     * comes from the msg_status extra, defaulting to 0; 0 means success, and 2 in cases 0 and 1
     * finishes quietly. The what values 0, 1, 5, 6 and 8 equal the task ids submitted in this
     * file, so the chain runs connect, version detection, fetch and send. A message without a data
     * bundle is ignored.
     */
    public static void handleSetupMessage(IJPrinterSetupNetworkSettingActivity activity, Message msg) {
        IJPrinterSetupNetworkSettingActivity self = activity;
        Bundle data = (msg != null ? msg.getData() : null);
        if (data != null) {
            int status = data.getInt("msg_status", 0);
            switch (msg.what) {
                case 0: {
                    if (status == 0) {
                        self.dialogManager.reset();
                        self.dialogManager.showProgress(-1, self.getString(R.string.ij_printer_setup_network_setting_activity_text_53c), false);
                        self.commandSession.submitTask(1, new DetectVersionAction(self.commandSession));
                    } else if (status == 2) {
                        self.finish();
                    } else {
                        // Other connect failures show a search message whose OK finishes the
                        // activity, rather than going through showErrorAndFinish.
                        new AlertDialogBuilder(self)
                                .setMessage(R.string.wifi_setup_search_message)
                                .setPositiveButton(R.string.dialog_ok, new FinishOnClickListener(self))
                                .create().show();
                    }
                    break;
                }

                case 1: {
                    if (status == 0) {
                        // 前回設定取得
                        self.commandSession.submitTask(5, new FetchPrinterApInfoAction(self.commandSession));
                    } else if (status == 2) {
                        self.finish();
                    } else {
                        self.showErrorAndFinish(status);
                    }
                    break;
                }

                case 5: {
                    // printerInfo is assigned before the status check, so after a failed fetch it
                    // holds whatever came back, possibly null.
                    PrinterApInfo pi = data.getParcelable("msg_printerap");
                    // 設定情報取得結果
                    self.printerInfo = pi;
                    if ((status == 0) && (pi != null)) {
                        // lastTitle and unusedFlag prime the input dialog with the model name and
                        // the current encryption choice, which the confirm listener reads back.
                        DialogManager.lastTitle = pi.model;
                        self.dialogManager.unusedFlag = pi.encrypted;

                        TextView nameText = (TextView) self.findViewById(R.id.name_text);
                        nameText.setText(self.printerInfo.model);
                        TextView ssidText = (TextView) self.findViewById(R.id.text_last_setting);
                        if (self.printerInfo.encrypted) {
                            ssidText.setText(self.printerInfo.password);
                            self.copyButton.setEnabled(true);
                        } else {
                            ssidText.setText("");
                            self.copyButton.setEnabled(false);
                        }
                        self.printerRepository.getSelectedPrinter();
                        PrinterSettings printerSettings = PrinterSettings.getInstance();
                        printerSettings.recordAction("SettingEditShowSetting");
                        printerSettings.initStorage();

                        self.dialogManager.reset();
                    } else {
                        self.showErrorAndFinish(status);
                    }
                    break;
                }

                case 6: {
                    Printer printer = self.printerRepository.getSelectedPrinter();
                    PrinterSettings printerSettings = PrinterSettings.getInstance();
                    printerSettings.recordAction("SettingEditSendSetting");
                    printerSettings.initStorage();
                    // The send is recorded and logged before the status check, so failed sends are
                    // counted too.
                    AnalyticsLogger.logEventWithPrinter("security_setting_send", printer);

                    if (status == 0) {
                        // 完了表示
                        self.dialogManager.setDismissListener(new SetupDismissListener(self));
                        self.dialogManager.showMessage(self.getString(R.string.ij_printer_setup_network_setting_activity_message_5a9));
                    } else {
                        self.showErrorAndFinish(status);
                    }
                    break;
                }

                case 8:
                case 15: {
                    // What 8 matches the id of the CancelSetupAction submitted in finishSetup;
                    // both 8 and 15 only reset DialogManager.
                    self.dialogManager.reset();
                    break;
                }

                case 10: {
                    // msg.obj carries the ssid string, which is passed on as the fragment's "ssid"
                    // argument.
                    String ssid = (String) msg.obj;
                    WifiSsidDialogFragment fragment = new WifiSsidDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("ssid", ssid);
                    fragment.setArguments(args);
                    fragment.listener = new NetworkSettingClickListener(self);
                    fragment.show(self.getSupportFragmentManager(), "dialog");
                    break;
                }

                case 13: {
                    String text = (String) msg.obj;
                    // With useAlertDialog, the prompt is a plain AlertDialog kept in alertDialog
                    // so onResume can dismiss it after the settings detour; otherwise the fragment
                    // version with the same text is shown.
                    if (self.useAlertDialog) {
                        StringBuilder temp = new StringBuilder();
                        temp.append(self.getString(R.string.ij_printer_setup_network_setting_activity_message_5da)).append("\n\n")
                                .append(self.getString(R.string.ij_printer_setup_network_setting_activity_text_5d3));
                        String msg1 = SmartGettingStartMapper.appendTwo(temp, "\n", text);
                        self.alertDialog = new AlertDialogBuilder(self).setMessage(msg1)
                                .setPositiveButton(R.string.setup_action_runnable_ok, new EmptyDialogClickListener())
                                .create();
                        self.alertDialog.show();
                        // BUTTON1 is the positive button. Replacing its click listener after
                        // show() overrides AlertDialog's default auto-dismiss on tap, so the
                        // dialog stays open and NetworkSettingOpenListener handles the tap.
                        self.alertDialog.getButton(AlertDialog.BUTTON1)
                                .setOnClickListener(new NetworkSettingOpenListener(self));
                    } else {
                        WifiSettingsPromptFragment fragment = new WifiSettingsPromptFragment();
                        Bundle args = new Bundle();
                        args.putString("ssid", text);
                        fragment.setArguments(args);
                        fragment.show(self.getSupportFragmentManager(), "dialog");
                    }
                    break;
                }

                case 14: {
                    // Uses the same text as the connecting progress shown after connect and during
                    // send.
                    self.dialogManager.showProgress(-1, self.getString(R.string.ij_printer_setup_network_setting_activity_text_53c), false);
                    break;
                }

                default:
                    break;
            } // end of switch
        }
    }

    /**
     * Error -2 on a mobile data connection offers the data usage settings screen and ends setup
     * when that dialog closes. Every other case maps the code to a message: -4, -3 and -2 each
     * have their own string and anything else gets a generic one; the -2 string is also the one
     * shown when no printer info was fetched.
     */
    public final void showErrorAndFinish(int errorCode) {
        final IJPrinterSetupNetworkSettingActivity self = this;

        if (errorCode == -2
                && (NetworkUtils.getActiveNetworkType(this)
                == ConnectivityManager.TYPE_MOBILE)) {
            dialogManager.setDismissListener(null);
            dialogManager.reset();

            Dialog dialog = DialogUtils.createIntentDialog(this,
                    null, SettingsIntents.dataUsageSettingsIntent(this));
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finishSetup();
                }
            });
            dialog.show();
        } else {
            // 何らかのエラー
            String msg = "";
            switch (errorCode) {
                case -4: {
                    msg = getString(R.string.ij_printer_setup_network_setting_activity_message_5d8);
                    break;
                }
                case -3: {
                    msg = getString(R.string.ij_printer_setup_network_setting_activity_message_5ab);
                    break;
                }
                case -2: {
                    msg = getString(R.string.ij_printer_setup_network_setting_activity_message_5aa);
                    break;
                }
                default: {
                    msg = getString(R.string.ij_printer_setup_network_setting_activity_message_59d);
                    break;
                }
            }
            // Setup ends only if dialogState is 3 when the message closes; a dismissal in any
            // other state leaves setup running.
            dialogManager.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // 確認ダイアログ終了時に行う後続の処理
                    if (self.dialogManager.dialogState == 3) {
                        finishSetup();
                    }
                }
            });
            self.dialogManager.showMessage(msg);

        }
    }

    /**
     * 設定を中断します.
     */
    public final void finishSetup() {
        // While a command is pending in the foreground, the abort step is sent at most once,
        // guarded by cancelled. The activity then finishes when the progress dialog is dismissed,
        // not right away.
        if ((commandSession != null) && commandSession.isSetupPending()) {
            if (foreground) {
                SetupController configCommand = commandSession;
                if (!configCommand.cancelled) {
                    configCommand.cancelled = true;
                    configCommand.wifiConnector.cancel();
                    configCommand.submitTask(8, new CancelSetupAction(configCommand));
                }

                dialogManager.dismissListener = new DismissDelegate2(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                dialogManager.showProgress(-1, getString(R.string.ij_printer_setup_network_setting_activity_text_53c), false);
            } else {
                // Away from the foreground the controller is cancelled outright and the activity
                // finishes at once; the toast is skipped when the app is in the background.
                commandSession.cancel(true);
                if (!inBackground) {
                    UiUtils.showToast(getApplicationContext(), getString(R.string.ij_printer_setup_network_setting_activity_toast));
                }
                finish();
            }
        } else {
            // With nothing pending, finish is called only if the activity is not already
            // finishing.
            if (!isFinishing()) {
                finish();
            }
        }
        // Tying the release to lockInfo means it happens once per successful tryEnter, whichever
        // path ended setup.
        if (lockInfo) {
            // 設定情報ロック解除
            SingleUseGate.release();
            lockInfo = false;
        }

        if (useAlertDialog) {
            cancelLock.cancel();
            releaseLock.cancel();
        }
    }

    /**
     * 指定されたAPを使い設定を開始します.
     *
     * @param ap 接続するAP.
     */
    public final void startSetup(@NonNull ApKey ap) {
        // A candidate without an ssid is a caller error. When tryEnter fails because another setup
        // holds the gate, dialog 2 is shown and lockInfo stays false, so nothing is released
        // later.
        if (ap.ssid == null) {
            throw new IllegalStateException();
        }
        if (SingleUseGate.tryEnter() == false) {
            // 他で使用中なので終了する
            showDialog(2);
            return;
        }
        selectedSsid = ap.ssid;
        // With pendingCommand false, the next onPause aborts setup unless launchingWifiSettings is
        // set.
        pendingCommand = false;


        // Set only after tryEnter succeeded, so finishSetup releases exactly the gate acquired
        // here.
        lockInfo = true;
        dialogManager.showProgress(-1,
                getString(R.string.loading), false);

        // A fresh handler per setup, weakly bound to this activity, is what the controller posts
        // its results to.
        Handler handler = new SetupHandler();
        ((SetupHandler) handler).activityReference = new WeakReference<>(this);

        synchronized (WifiSetupNotifier.class) {
        }
        synchronized (SharedInstanceHolder.class) {
        }

        // アクセスポイント設定情報
        SetupController config = new SetupController(this, handler, ap);
        // Kept in commandSession so the dialog listeners, finishSetup and the lifecycle methods
        // reach the current controller.
        commandSession = config;

        // The initial connect uses the controller's ssid with an empty password; wifiChanged is
        // set before task 0 is submitted.
        ApInfo apConfig = new ApInfo();
        apConfig.ssid = config.params.ssid;
        apConfig.password = "";
        config.wifiChanged = true;

        config.submitTask(0, new ConnectSetupAction(config, apConfig));
    }

    @Override
    public final void onResume() {
        super.onResume();

        // DialogManager restores pending dialogs only when paused is false.
        if (paused == false) {
            dialogManager.resumePending();
        }
        if (!useAlertDialog) {
            // Coming back while a command waited on this screen releases the controller's latch so
            // the command proceeds.
            if (pendingCommand && (commandSession != null)) {
                pendingCommand = false;
                commandSession.releaseLatch();
            }
        }
        if (launchingWifiSettings) {
            launchingWifiSettings = false;
            // After the Wi-Fi settings detour the alert-form prompt is closed before the latch is
            // released, so setup continues without the stale prompt.
            if (useAlertDialog) {
                paused = false;
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
            // 設定を再開します。

            commandSession.releaseLatch();
        }
        // Acquired on every resume and released in onPause, which keeps the wake lock calls
        // paired.
        WakeLockController.getInstance(getApplicationContext()).acquire();
    }

    @Override
    public final void onPause() {
        super.onPause();
        dialogManager.cancelAll();
        // Dialogs are cancelled first; then leaving the screen aborts setup unless a command is
        // waiting here or the user was sent to Wi-Fi settings.
        if (!pendingCommand && !launchingWifiSettings) {
            finishSetup();
        }
        WakeLockController.getInstance(getApplicationContext()).release();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 情報ロックの保存
        outState.putBoolean("STATE_LOCK_INFO", lockInfo);
    }

    @Override
    public final void onDestroy() {
        // Cancelling the Timer ends its background thread so it does not outlive the activity.
        timer.cancel();
        super.onDestroy();
    }

} // end of class

// vim: set tabstop=4 softtabstop=4 autoindent expandtab:
