/*
 * Drives a printer network-setup screen. It reads setup candidates from the launching Intent and
 * starts a SetupCommand for the chosen one, directly if there is only one and otherwise through a
 * list dialog. It then reacts to the messages SetupHandler receives: message 0 leads to command 1,
 * message 1 to command 5, and message 5 fills in the SSID and key fields from the returned
 * PrinterInfo. The security button collects a new password, which is validated and sent with
 * command 6. MessageController is the shared dialog state, and its dialogKind decides what each
 * dismiss listener does. finishSetup winds down the command, finishes the activity and releases
 * the CopyCounter lock that startSetup took.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import app.dialog.AlertDialogBuilder;

import analytics.AnalyticsTracker;

import cache.DeviceCache;
import cache.SessionCache;

import common.AnalyticsEvent;
import common.CopyCounter;

import device.DeviceFeatures;

import dialog.DialogFactory;
import dialog.ErrorDismissListener;
import dialog.MessageController;
import dialog.ProgressDismissListener;

import app.dialogbase.BaseDialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ApSendCallback;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.PrinterInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ProbeCallback;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ScanCallback;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupCandidate;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupCommand;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.StatusCallback;

import listener.CableSetupListener;
import listener.SendSettingListener;
import listener.WifiNextListener;

import loader.PrinterInfoLoader;

import printer.Printer;

import network.ApplicationSession;
import network.IpAddressHelper;

import util.LayoutHelper;

public class IJPrinterSetupNetworkSettingActivity extends BaseActivity {

    /**
     * Candidates read from the Intent in onCreate. onCreate rejects a null or empty list, so later
     * code can index it and show it in the chooser without checks.
     */
    public List<SetupCandidate> setupCandidates;
    /**
     * Read in onPause to skip finishSetup and in onResume to resume the command. In the shown code
     * it is only ever reset to false, in startSetup and onResume.
     */
    public boolean commandPaused;
    public SetupCommand setupCommand;
    /**
     * Printer access-point details delivered with message 5. It is assigned even when that result
     * fails, and the password dialog's dismiss listener sends nothing while it is null.
     */
    public PrinterInfo printerInfo;
    public TextView copyKeyButton;
    /**
     * Set by the direct-connect dialog before the system Wi-Fi settings open. onPause then leaves
     * the command running, and onResume clears the flag and resumes the command.
     */
    public boolean openedWifiSettings = false;

    /**
     * Intent extra key. It prefixes the class's canonical name so it cannot collide with other
     * activities' extras.
     */
    public static final String SETUP_CANDIDATES_EXTRA =
            IJPrinterSetupNetworkSettingActivity.class.getCanonicalName() + "PARAM_SETUP_CANDIDATES";

    public MessageController messageController;
    /**
     * True while this activity holds the CopyCounter lock taken in startSetup. It is saved across
     * recreation so that finishSetup still unlocks exactly once.
     */
    public boolean lockInfo;
    private static final String STATE_LOCK_INFO = "STATE_LOCK_INFO";

    /**
     * Turns setup progress messages into UI steps. It holds the activity only weakly, so a pending
     * message does not keep a destroyed activity alive.
     */
    public static class SetupHandler extends Handler {

        public WeakReference<IJPrinterSetupNetworkSettingActivity> activityRef;

        public SetupHandler(IJPrinterSetupNetworkSettingActivity activity) {
            activityRef = new WeakReference<IJPrinterSetupNetworkSettingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A cleared reference, an inactive activity or one already finishing means nothing on
            // screen should change, so the message is dropped.
            IJPrinterSetupNetworkSettingActivity activity = activityRef.get();

            if (activity == null || !activity.isActive ||
                    activity.isFinishing()) {
                return;
            }

            // The outcome travels in the bundle's "msg_status" entry, where 0 means success. A
            // message without a bundle is ignored entirely, even in the cases that use only
            // msg.obj.
            Bundle bundle = (msg != null) ? msg.getData() : null;
            if (bundle != null) {
                int result = bundle.getInt("msg_status", 0);
                switch (msg.what) {
                    case 0:
                        // In cases 0 and 1, status 2 simply finishes the screen. Any other
                        // non-zero status is reported, and zero advances to the next command.
                        if (result != 0) {
                            if (result == 2) {
                                activity.finish();
                            } else {
                                new AlertDialogBuilder(activity)
                                        .setMessage(R.string.n114_9_not_cableless_setup_mode)
                                        .setPositiveButton(R.string.n7_18_ok,
                                                new CableSetupListener(activity)).create().show();
                            }
                        } else {
                            // The initial wait progress is replaced by the processing text before
                            // command 1 is sent.
                            activity.messageController.dismissProgress();
                            activity.messageController.showProgress(
                                    activity.getString(R.string.n24_3_msg_processing), false);
                            SetupCommand setupCommand = activity.setupCommand;
                            // Passing the command to its own callback lets the callback report
                            // back through the same command.
                            setupCommand.sendCommand(1, false, new ProbeCallback(setupCommand));
                        }
                        break;
                    case 1:
                        if (result != 0) {
                            if (result == 2) {
                                activity.finish();
                            } else {
                                activity.showErrorDialog(result);
                            }
                        } else {
                            SetupCommand setupCommand = activity.setupCommand;
                            // Step two of the chain: a successful reply to command 1 sends command
                            // 5, whose answer arrives as message 5.
                            setupCommand.sendCommand(5, false, new ScanCallback(setupCommand));
                        }
                        break;
                    case 5:
                        activity.printerInfo = bundle.getParcelable("msg_printerap");
                        if (result == 0 && activity.printerInfo != null) {
                            // The SSID is stored in a static field of MessageController, while the
                            // security flag goes on the instance.
                            MessageController.ssid =
                                    activity.printerInfo.ssid;
                            activity.messageController.securityEnabled =
                                    activity.printerInfo.securityEnabled;
                            ((TextView) activity.findViewById(R.id.txtAPSSID))
                                    .setText(activity.printerInfo.ssid);
                            TextView keyTextView = (TextView) activity.findViewById(R.id.txtAPKey);

                            // 取得したデバイス情報を設定する
                            if (activity.printerInfo.securityEnabled) {
                                keyTextView.setText(activity.printerInfo.password);
                                activity.copyKeyButton.setEnabled(true);
                            } else {
                                keyTextView.setText("");
                                activity.copyKeyButton.setEnabled(false);
                            }
                            PrinterInfoLoader loader = new PrinterInfoLoader(MyApplication.getAppContext());
                            loader.getCurrentPrinter();
                            // 通信ログを追加
                            AnalyticsEvent event = AnalyticsEvent.getInstance();
                            // Counts one showing of the current settings in the analytics counters
                            // and persists them.
                            event.add("SettingEditShowSetting", 1);
                            event.save();
                            activity.messageController.dismissProgress();
                        } else {
                            activity.showErrorDialog(result);
                        }
                        break;
                    case 6: {
                        // 通信ログを追加
                        PrinterInfoLoader loader = new PrinterInfoLoader(MyApplication.getAppContext());
                        Printer printer = loader.getCurrentPrinter();

                        AnalyticsEvent event = AnalyticsEvent.getInstance();
                        // The send attempt is counted and tracked before the result is checked, so
                        // failures are logged too.
                        event.add("SettingEditSendSetting", 1);
                        event.save();
                        AnalyticsTracker.sendEvent(
                                "security_setting_send", printer);
                        if (result == 0) {
                            MessageController controller = activity.messageController;
                            // On success, the confirmation message's dismissal is routed to
                            // SendSettingListener through DismissWrapper.
                            controller.messageDialog.setOnDismissListener(
                                    new MessageController.DismissWrapper(controller, new SendSettingListener(activity)));
                            activity.messageController.showMessage(activity.getString(R.string.n56_10_setup_send_setting_ok));
                        } else {
                            activity.showErrorDialog(result);
                        }
                        break;
                    }
                    // Both messages only close the progress dialog. After finishSetup has swapped
                    // in its own progress dismiss listener, that closing is what finishes the
                    // screen.
                    case 8:
                    case 15:
                        activity.messageController.dismissProgress();
                        break;
                    case 10: { //	Wi-Fi接続許可ダイアログ表示
                        // For messages 10 and 13 the SSID comes from msg.obj, not from the bundle.
                        String ssid = (String) msg.obj;
                        WifiRequestDialogFragment wifi = new WifiRequestDialogFragment();
                        final Bundle wifiBundle = new Bundle();
                        wifiBundle.putString("ssid", ssid);
                        wifi.setArguments(wifiBundle);
                        // The listener is set on the field before show, because onCreateDialog
                        // reads it to wire the Next button.
                        wifi.nextListener = new WifiNextListener(activity);
                        wifi.show(activity.getSupportFragmentManager(), "dialog");
                        break;
                    }
                    case 13: { //	Wi-Fiダイレクト接続方法案内画面表示
                        String ssid = (String) msg.obj;
                        // Wi-Fiダイレクトダイアログ
                        DirectConnectDialogFragment directDialog = new DirectConnectDialogFragment();
                        final Bundle directArg = new Bundle();
                        directArg.putString("ssid", ssid);
                        directDialog.setArguments(directArg);
                        directDialog.show(activity.getSupportFragmentManager(), "dialog");
                        break;
                    }
                    case 14:
                        activity.messageController.showProgress(activity.getString(R.string.n24_3_msg_processing), false);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // create option
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being displayed on this screen.
        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        Window window = getWindow();
        // Requests a 32-bit RGBA surface for the window once it is attached.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false on a fresh start. A recreated activity restores the saved flag, which
        // means it still owns the lock.
        lockInfo = false;
        if (savedInstanceState != null) {
            lockInfo = savedInstanceState.getBoolean(STATE_LOCK_INFO);
        }

        setContentView(R.layout.activity_ij_printer_setup_network_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n68_15_network_setting_title);
        setSupportActionBar(toolbar);

        Intent result = getIntent();
        setupCandidates = result.getParcelableArrayListExtra(SETUP_CANDIDATES_EXTRA);
        // The screen cannot work without a candidate, so a missing or empty extra fails
        // immediately.
        if (setupCandidates == null || setupCandidates.size() == 0) {
            throw new IllegalStateException("");
        }

        messageController = new MessageController(this);
        // Closing the progress dialog ends setup only when dialogKind is 8.
        DialogInterface.OnDismissListener cancelListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (messageController.dialogKind == 8) {
                    finishSetup();
                }
            }
        };

        messageController.progressDismissListener = new ProgressDismissListener(messageController, cancelListener);

        LinearLayout setting = findViewById(R.id.btnSettingSecurity);
        // The security button opens the password input dialog, whose dismissal is handled by
        // errorListeners below.
        LayoutHelper.setupButton(
                setting,
                R.drawable.id0111_08_1,
                R.drawable.id1001_04_1,
                R.string.n68_8security_setting,
                v -> messageController.showInputDialog()
        );

        copyKeyButton = (TextView) findViewById(R.id.btnCopyKey);
        copyKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(View view) {
                TextView viewText = (TextView) findViewById(R.id.txtAPKey);
                ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE))
                        .setText(viewText.getText());
                // The toast is shown only up to API level 32. From API 33 the platform shows its
                // own clipboard confirmation.
                if (Build.VERSION.SDK_INT <= 32) {
                    LayoutHelper.showToast(IJPrinterSetupNetworkSettingActivity.this, R.string.n67_22_copy_done);
                }
            }
        });

        DialogInterface.OnDismissListener errorListeners = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only dialogKind 3 triggers sending. Every other kind of input-dialog dismissal
                // is ignored here.
                switch (messageController.dialogKind) {
                    //  認証 を突破してきた場合は コマンドに進める
                    case 3:
                        // Without printer info from message 5 there is nothing to update, so a
                        // disconnect message is shown instead.
                        if( null != printerInfo ){
                            String password = MessageController.password;
                            boolean securityEnabled = messageController.securityEnabled;
                            // The entered values are written into printerInfo before validation,
                            // so they are present when command 6 sends them.
                            printerInfo.password = password;
                            printerInfo.securityEnabled = securityEnabled;

                            // パスワードは8～10文字の表示可能なASCII文字のみ
                            boolean isPasswordOk;
                            if (securityEnabled) {
                                // With security on, the length must be 8 to 10 and every character
                                // ASCII. For example, "abc1234" (7 characters) fails here, while
                                // "abc12345" passes on to the character loop.
                                if (8 > password.length() || password.length() > 10 || !password.matches("\\p{ASCII}*")) {
                                    isPasswordOk = false;
                                } else {
                                    int i;
                                    // Stops at the first character outside space through tilde.
                                    // For "abcdefg\t" (8 characters) it stops at i=7, and 7 != 8
                                    // marks the password bad.
                                    for (i = 0; i < password.length() && password.charAt(i) >= ' ' && '~' >= password.charAt(i); i++) {
                                    }
                                    isPasswordOk = i == password.length();
                                }
                            } else {
                                // With security off, only an empty password is accepted.
                                isPasswordOk = "".equals(password);
                            }
                            if( !isPasswordOk ){
                                // After the error message closes, the input dialog reopens if
                                // dialogKind is still 3, so the user can retry.
                                messageController.messageDialog.setOnDismissListener(new MessageController.DismissWrapper(messageController, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dd) {
                                        if (messageController.dialogKind == 3) {
                                            messageController.showInputDialog();
                                        }
                                    }
                                }));
                                messageController.showMessage( getString(R.string.n68_14_error_apmode_password) );
                            }else{
                                // 入力値に特におかしな文字は含まれていない場合
                                setupCommand.sendCommand(6, false, new ApSendCallback(setupCommand, printerInfo));
                                messageController.showInputProgress(getString(R.string.n24_3_msg_processing));
                            }
                        }else{
                            messageController.setMessageTitle(null);
                            messageController.showMessage( getString(R.string.n56_11_setup_send_setting_disconnect));
                        }
                        break;
                    default:
                        break;
                }

            }
        };

        // ErrorDismissListener wraps errorListeners, so the validation and send logic above runs
        // whenever the input dialog is dismissed.
        messageController.inputDialog.setOnDismissListener(new ErrorDismissListener(messageController, errorListeners));

        // The result stays CANCELED unless other code replaces it.
        setResult(RESULT_CANCELED, new Intent());

        // A single candidate skips the chooser. Otherwise managed dialog 0 lists all candidates by
        // name.
        if (setupCandidates.size() == 1) {
            startSetup(setupCandidates.toArray(new SetupCandidate[1])[0]);
        } else {
            showDialog(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        messageController.onPause();

        // WifiSettings待ち中は、コマンドがpause状態になる
        if (!commandPaused && !openedWifiSettings) {
            finishSetup();
        }
        // The application session is stopped here and started again in onResume.
        ApplicationSession.getInstance(getApplicationContext()).stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        messageController.onResume();

        if (commandPaused) {
            // The flag is cleared only when a command exists to resume.
            if (setupCommand != null) {
                commandPaused = false;
                setupCommand.resume();
            }
        }
        // Returning from the Wi-Fi settings resumes the command that onPause left running.
        if (openedWifiSettings) {
            openedWifiSettings = false;
            setupCommand.resume();
        }
        ApplicationSession.getInstance(getApplicationContext()).start();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Keeps lock ownership across recreation, so the restored activity can still release it.
        state.putBoolean(STATE_LOCK_INFO, lockInfo);
    }

    public final void showErrorDialog(int resultCode) {
        // A disconnect (-2) while IpAddressHelper reports 0 is treated as a network error. The
        // platform network message is shown, and closing it ends setup.
        if (resultCode == -2 && IpAddressHelper.getIpAddress(this) == 0) {
            messageController.setMessageTitle(null);
            messageController.dismissProgress();
            AlertDialog dialog = DialogFactory.createMessageDialog(this, null, DeviceFeatures.getNetworkErrorMessage(this));
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finishSetup();
                }
            });
            dialog.show();
            return;
        }
        String message;
        // Maps result codes to text: -2 disconnect, -3 in use, -4 not supported. Any other code,
        // for example -1 or 3, gets the generic send-failure text.
        switch (resultCode) {
            case -2:
                message = getString(R.string.n56_11_setup_send_setting_disconnect);
                break;
            case -3:
                message = getString(R.string.n56_12_setup_send_setting_used);
                break;
            case -4:
                message = getString(R.string.n67_20_setup_not_support);
                break;
            default:
                message = getString(R.string.n55_6_rom_agree_send_ng);
                break;
        }
        // このエラーの場合は閉じるとFinishする
        messageController.messageDialog.setOnDismissListener(new MessageController.DismissWrapper(messageController, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (messageController.dialogKind == 3) {
                    finishSetup();
                }
            }
        }));
        messageController.showMessage(message);
    }

    public final void finishSetup() {
        // A live command that is not already exiting must be stopped. With no command, or one
        // already exiting, the screen just finishes.
        if (setupCommand != null && (setupCommand.isRunning || setupCommand.isConnected) && !setupCommand.isExiting) {
            // When the activity is no longer active, no reply can be shown, so the command is
            // cancelled and the screen closes at once. The cancel toast is skipped if
            // finishRequested is set.
            if (!isActive) {
                setupCommand.cancel();
                if(!finishRequested){
                    LayoutHelper.showToastMessage(getApplicationContext(),
                    getString(R.string.n69_1_proc_cancel));
                }
                finish();
            } else {
                if (!setupCommand.isExiting) {
                    // Marking the command as exiting first stops repeat calls, for example from
                    // onPause and onBackPressed, from sending command 8 twice.
                    setupCommand.isExiting = true;
                    setupCommand.connectionWatcher.stop();
                    setupCommand.sendCommand(8, false, new StatusCallback(setupCommand));
                }
                // The progress dismiss listener is replaced so that dismissing this progress, as
                // handler messages 8 and 15 do, finishes the activity.
                messageController.progressDismissListener = new ProgressDismissListener(messageController, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                messageController.showProgress(getString(R.string.n24_3_msg_processing), false);
            }
        } else {
            if (!isFinishing()) {
                finish();
            }
        }
        // The lock is released in every branch, and the flag is cleared so a second call does not
        // unlock again.
        if (lockInfo) {
            CopyCounter.unlock();
            lockInfo = false;
        }
    }

    public final void startSetup(@NonNull SetupCandidate setupCandidate) {
        // A candidate without a device cannot be set up, so this fails instead of starting a
        // command.
        if (setupCandidate.device == null) {
            throw new IllegalStateException();
        }
        // Only one setup may hold the CopyCounter lock. If another holds it, dialog 2 reports this
        // and closes the screen.
        if (!CopyCounter.tryLock()) {
            showDialog(2);
            return;
        }

        commandPaused = false;
        lockInfo = true;
        messageController.showProgress(getString(R.string.n13_4_msg_wait), false);
        Handler handler = new SetupHandler(this);
        SessionCache sessionCache;
        // Each shared cache instance is read under its class lock. Both are handed to the new
        // command together with this activity's handler.
        synchronized (SessionCache.class) {
            sessionCache = SessionCache.instance;
        }
        DeviceCache deviceCache;
        synchronized (DeviceCache.class) {
            deviceCache = DeviceCache.instance;
        }
        setupCommand = new SetupCommand(this, handler, setupCandidate, sessionCache, deviceCache, false);
        // Starts the command. Its progress arrives as messages to SetupHandler, beginning with
        // message 0.
        setupCommand.start();
    }

    @Override
    public void onBackPressed() {
        // Setup is wound down before the default back handling runs.
        this.finishSetup();
        super.onBackPressed();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog;

        //初期化時に重ね書きする
        dialog = super.onCreateDialog(id);

        final AlertDialogBuilder builder;

        switch (id) {
            case 0:

                ArrayList<String> items = new ArrayList<String>();
                for (SetupCandidate candidate : setupCandidates) {
                    items.add(candidate.getName());
                }

                AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // The chooser is dismissed and removed so it is rebuilt if shown
                            // again. The exception is ignored because the dialog may not be
                            // registered.
                            dismissDialog(0);
                            removeDialog(0);
                        } catch (IllegalArgumentException e) { /* none */ }
                        startSetup(setupCandidates.get(position));
                    }
                };

                dialog = DialogFactory.createListDialog(this, null, getString(R.string.n114_15_select_setup_printer), 0, null, items, listener);

                // Cancelling the chooser without picking a printer closes the screen.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                break;

            case 1:
                // Dialog 1 shows an application error, and closing it finishes the activity.
                dialog = DialogFactory.createErrorDialog(this, getString(R.string.n17_9_app_error), getString(R.string.n17_11_msg_app_error));

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                break;

            case 2:
                builder = new AlertDialogBuilder(this);
                builder.setMessage(R.string.n17_10_msg_used);
                builder.setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        finish();
                    }
                });
                // Dialog 2 is returned directly; its OK button finishes the screen.
                return builder.create();

            default:
                break;
        }
        return dialog;
    }

    public static class WifiRequestDialogFragment extends BaseDialogFragment {

        /**
         * 次へボタンのリスナー
         */
        public DialogInterface.OnClickListener nextListener;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The message text does not include the SSID.
            getArguments().getString("ssid");
            String message = getString(R.string.n150_44_request_wifi_connection);
            Dialog dialog;
            // If building the dialog fails, the fragment dismisses itself and falls back to the
            // base class dialog, so a non-null Dialog is always returned.
            try {
                AlertDialogBuilder builder = new AlertDialogBuilder(requireContext());
                builder.setTitle(null);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.n3_14_next, nextListener);
                dialog = builder.create();
            } catch (Exception e) {
                dismiss();
                dialog = super.onCreateDialog(savedInstanceState);
            }
            return dialog;
        }
    }

    public static class DirectConnectDialogFragment extends BaseDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The SSID from the handler's message 13 is shown under the direct-connection
            // instructions, with a blank line in between.
            String ssid = getArguments().getString("ssid");

            String message = getString(R.string.n67_23_direct_connect_msg)
                    + "\n\n"
                    + getString(R.string.n67_12_ssid) + "\n" + ssid;

            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            builder.setMessage(message);
            builder.setPositiveButton(R.string.n67_24_open_wifi_setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The host is assumed to be this activity. The flag is set before the settings
                    // screen opens, so the following onPause leaves the command running.
                    IJPrinterSetupNetworkSettingActivity activity = (IJPrinterSetupNetworkSettingActivity) getActivity();
                    activity.openedWifiSettings = true;
                    activity.startActivity(DeviceFeatures.getWifiSettingsIntent(activity.getApplicationContext()));
                }
            });
            return builder.create();
        }
    }
}
