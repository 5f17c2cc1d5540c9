package cpb.jp.co.canon.oip.android.cms.ui.fragment.provideaddress;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import analytics.Analytics;
import analytics.AnalyticsLogger;
import app.AppFeatures;
import j8.AppContextHolder;
import app.crypto2.CryptoUtil;
import app.service.ServiceHolder;
import auth.AuthStatus;
import blecontrol.BleConnectTask;
import blecontrol.BlePairingTask;
import blecontrol.BleRandomNumberTask;
import blecontrol.BleUnlockControlPanelTask;
import bledevice.BleDevice;
import bletask.BleForceStopConnectionTask;
import device.session.RemotePrinter;
import dialoglistener.BaseDialogListener;
import n7.DialogShower;
import feature.FeatureUtil;
import login.LoginState;
import model.ModelList;
import print.ui.DialogUtils;
import l7.ScreenRouter;
import sendflow.FinishSendRunnable;
import sendflow.QrCodeRunnable;
import sendflow.ScanTimeoutTask;
import sendflow.StartSendRunnable;
import session.SendSessionData;
import v6.PrefValueStore;
import settings.UserInfo;
import v6.UserInfoReader;
import toast.ToastUtil;
import util.ViewUtil;
import wifisetup.DeviceStore;
import wifisetup.WifiNetworkHelper;
import wifisetup.WifiUtil;

import cpb.jp.co.canon.android.cnml.ui.data.CNMLBaseDataFragment;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEProgressDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseFragment;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.data.CNDEBleLollipopDataFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.fenrovex.android.cnml.CNMLManager;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * アドレス帳配信画面.
 */
public class CNDEProvideAddressFragment extends CNDEBaseFragment
        implements View.OnClickListener,
            RemotePrinter.PrinterListener,
            RemotePrinter.ResultListener,
            CNMLBaseDataFragment.ItemListener,
            BleConnectTask.BleConnectListener,
            BleUnlockControlPanelTask.UnlockListener,
            BleRandomNumberTask.RandomNumberListener,
            BleForceStopConnectionTask.ForceStopListener {

    /**
     * The instance fields after this constant hold one send's state across asynchronous callbacks:
     * device, resultCode, connectWifiDirect and isRealTime are set in onClick, onActivityCreated,
     * startSend and handleError and read when BLE or network results arrive. resultCode starts at
     * 35008896, which showErrorForCode shows as the address book send failure.
     */
    public static final int DEFAULT_RESULT = 0;
    /** 送信対象のデバイス. */
    @Nullable
    public BleDevice device;

    /* ***** 画面のView ***** */
    /** タイトルレイアウト. */
    @Nullable
    public LinearLayout titleLayout;
    /** タイトルイメージ. */
    @Nullable
    public ImageView titleImage;
    /** プリンタ名View. */
    @Nullable
    public TextView printerNameView;
    /** NFCイメージ. */
    @Nullable
    public ImageView nfcImage;
    /** TO用アドレスEdit. */
    @Nullable
    public EditText toAddressEdit;
    /** CC用アドレスEdit. */
    @Nullable
    public EditText ccAddressEdit;
    /** TO用追加イメージ. */
    @Nullable
    public ImageView addToAddressImage;
    /** CC用追加イメージ. */
    @Nullable
    public ImageView addCcAddressImage;
    /** メールタイトルEdit. */
    @Nullable
    public EditText mailTitleEdit;
    /** ファイル名Edit. */
    @Nullable
    public EditText fileNameEdit;
    /** メール本文Edit. */
    @Nullable
    public EditText mailTextEdit;
    /** 送信イメージ. */
    @Nullable
    public ImageView sendImage;
    /** 送信TextView. */
    @Nullable
    public TextView sendText;
    /** Waitビュー. */
    @Nullable
    public ViewGroup waitView;

    /* ***** 送信処理用メンバー ***** */
    /** メインハンドラー. */
    @NonNull
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** TO. */
    @Nullable
    public String[] toAddresses = null;
    /** CC. */
    @Nullable
    public String[] ccAddresses = null;
    /** メールタイトル. */
    @Nullable
    public String mailTitle = null;
    /** ファイル名. */
    @Nullable
    public String fileName = null;
    /** メール本文. */
    @Nullable
    public String mailText = null;
    /** 操作パネルのロック解除に成功したか. */
    public boolean passwordVerified = false;
    /** NFCダイアログ. */
    public CNDECustomDialog nfcDialog = null;
    /** NFCタッチが反応したか. */
    public boolean nfcTouched = false;
    /** 送信結果. */
    public boolean isResult = false;
    /** データフラグメント(プリンタ探索の通知受け取り). */
    @Nullable
    public CNMLBaseDataFragment dataFragment = null;
    /** タイマ. */
    @Nullable
    public Timer timer = null;
    /** プリンタのパネルをアンロックするタスク. */
    @Nullable
    public BleUnlockControlPanelTask unlockPanelTask = null;
    /** プリンタから直接Wi-Fi接続を切るためのタスク. */
    @Nullable
    public BleRandomNumberTask stopConnectionTask = null;
    /** プリンタから直接Wi-Fi接続を切るためのタスク(強制用). */
    @Nullable
    public BleForceStopConnectionTask forceStopConnectionTask = null;
    /** 送信中ダイアログ. */
    @Nullable
    public CNDEProgressDialog sendingDialog = null;
    /** キャンセル中ダイアログ. */
    @Nullable
    public CNDEProgressDialog cancelingDialog = null;
    /** 返された結果を格納しておく変数. */
    public int resultCode = 35008896;
    /** Wi-Fiに接続しているかどうか. */
    public boolean connectWifiDirect = false;
    /** 送信後にBLEでWi-Fi接続を切断するかどうか. */
    public boolean isRealTime = false;
    /** リモートアクセスパスワード. */
    @Nullable
    public String remoteAccessPassword = null;


    /*
     * コンストラクタ.
     */
    public CNDEProvideAddressFragment() {
        new UserInfoReader();
    }

    /**
     * 乱数確認ダイアログを表示する.
     * @param fragment 表示元のフラグメント
     * @param number 表示する乱数
     */
    public static void showRandomNumberDialog(CNDEProvideAddressFragment fragment, String number) {
        // Static so the runnables posted by the three random-number callbacks can call it with the
        // outer instance. The tag lookup keeps one random-number dialog at a time, so a second
        // number reported while it is shown is dropped.
        FragmentManager fragmentManager = ScreenRouter.instance.getFragmentManager();
        if (fragmentManager != null
                && fragmentManager.findFragmentByTag("BLE_RANDOM_NUMBER_CHECK_TAG") == null) {
            // Example: number 1234 gives the check message, a blank line, then 1234 on its own
            // line.
            String message = fragment.getString(R.string.ms_CheckRandomNumber) + "\n\n" + number;
            // State loss is allowed because this runs from posted callbacks.
            // RandomNumberCheckListener then either sends the number back through the active BLE
            // task or cancels.
            CNDECustomDialog.newInstance(
                    fragment.new RandomNumberCheckListener(), null, message,
                    fragment.getString(R.string.gl_Next),
                    fragment.getString(R.string.gl_Cancel),
                    R.layout.ble_random_number_dialog, true)
                    .addFragmentAllowingStateLoss(fragmentManager, "BLE_RANDOM_NUMBER_CHECK_TAG");
        }
    }

    /**
     * 転送先情報を取得する.
     * @param addressList 転送先一覧
     * @return 転送先情報文字列
     */
    public static String joinAddresses(@Nullable String[] addressList) {
        // Returns an empty string for a null array, so onActivityCreated can pass restored session
        // arrays straight to setText.
        String returnAddresses = "";
        String totalAddresses = "";

        if (addressList != null) {
            for (String address : addressList) {
                // Each element gets a leading comma, so {"x","y"} first builds ",x,y". The check
                // below strips that first comma, giving "x,y", the same format splitAddresses
                // reads back.
                totalAddresses = String.format("%s%s%s", totalAddresses, ",", address);
            }
            // An empty array never enters the loop, so the result stays empty and no substring is
            // taken.
            if (!"".equals(totalAddresses)) {
                if (totalAddresses.startsWith(",")) {
                    totalAddresses = totalAddresses.substring(1, totalAddresses.length());
                }
            }
            returnAddresses = totalAddresses;
        }
        return returnAddresses;
    }

    /**
     * キーボードをとじる.
     * @param view 対象のEditText
     */
    public static void hideKeyboard(@Nullable EditText view) {
        // Uses the application-wide context instead of the activity. A null view or a missing
        // service leaves the keyboard as it is.
        InputMethodManager inputMethodManager = (InputMethodManager) AppContextHolder.context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && inputMethodManager != null) {
            // HIDE_NOT_ALWAYS hides the keyboard unless it was opened with SHOW_FORCED.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * カンマ区切りのアドレス一覧を配列に変換する.
     *
     * @param addressList メールアドレス一覧(カンマ区切り)
     * @return 分割文字列の配列
     */
    @Nullable
    public static String[] splitAddresses(@Nullable String addressList) {
        // A null text yields null, which collectInput treats as no addresses.
        if (addressList == null) {
            return null;
        }

        // String.split drops trailing empty parts but keeps leading and inner ones. Example:
        // "x,,y," splits to {"x","","y"}, and the loop below reduces it to {"x","y"}.
        String[] split = addressList.split(",");
        int length = split.length;

        List<String> list = new ArrayList<String>();
        for (int i = 0; i < length; i++) {
            // Parts are not trimmed, so "x, y" yields "x" and " y", and the space reaches
            // validateAddresses as part of the second address.
            if (split[i].length() > 0) {
                list.add(split[i]);
            }
        }

        // When nothing non-empty remains, as for an empty string or ",,", the result is null
        // rather than an empty array; collectInput and validateAddresses accept both.
        return list.size() > 0 ? list.toArray(new String[list.size()]) : null;
    }

    /**
     * 連絡先の追加を行う.
     * @param edit EditText
     * @param address アドレス
     */
    public static void appendContactAddress(
            @Nullable EditText edit, @Nullable String address) {

        // Nothing changes when there is no field or the contact picker gave no address.
        if (edit == null || CNMLJCmnUtil.isEmpty(address)) {
            return;
        }

        String old = edit.getText().toString();
        String newAddress = "";

        // 値の編集
        if (!CNMLJCmnUtil.isEmpty(old)) {
            // Existing text "x" plus picked "y" gives "x,y", the comma format splitAddresses
            // parses on send.
            newAddress = String.format("%s%s%s", old, ",", address);

        } else {
            // The field is empty here, so the result is just the picked address.
            newAddress = String.format("%s%s", old, address);
        }

        // 値の設定
        edit.setText(newAddress);
    }

    /**
     * Waitビューの表示状態を設定する.
     * @param fragment 対象のフラグメント
     * @param visibility 表示状態
     */
    public static void setWaitViewVisibility(CNDEProvideAddressFragment fragment, int visibility) {
        // Static counterpart of settingViewWait for the dialog listeners. waitView is null before
        // onActivityCreated or when the activity lacks the view, and then nothing happens.
        ViewGroup waitView = fragment.waitView;
        if (waitView != null) {
            waitView.setVisibility(visibility);
        }
    }

    /**
     * 即時登録失敗時のダイアログを表示する.
     * @param fragment 表示元のフラグメント
     */
    public static void showImmediateErrorDialog(CNDEProvideAddressFragment fragment) {
        // Called from the 10-second timer in startScanDevices when no printer answered.
        // ImmediateErrorDialogListener rescans on Continue and cancels on Cancel; the tag check
        // keeps the dialog from stacking.
        FragmentManager fragmentManager = ScreenRouter.instance.getFragmentManager();
        if (fragmentManager != null
                && fragmentManager.findFragmentByTag("PROVIDE_ADDRESS_IMMEDIATE_ERROR_TAG") == null) {
            CNDECustomDialog.newInstance(
                    fragment.new ImmediateErrorDialogListener(),
                    fragment.getString(R.string.gl_Attention), null,
                    fragment.getString(R.string.gl_Continue),
                    fragment.getString(R.string.gl_Cancel),
                    R.layout.send01_devicenotimmediate_dialog, true)
                    .addFragmentAllowingStateLoss(fragmentManager, "PROVIDE_ADDRESS_IMMEDIATE_ERROR_TAG");
        }
    }

    /**
     * End of the forced Wi-Fi stop that handleError starts for real-time devices. The task's own
     * result is only logged; the dialog depends on the resultCode that was stored before the stop
     * began.
     */
    @Override
    public void onForceStopConnectionFinish(@NonNull BleForceStopConnectionTask task, int result) {
        CNMLACmnLog.outObjectMethod(3, this,
                "bleForceStopConnectionFinishNotify", "resultCode = " + result);
        // The listener is cleared before the task is dropped so the task stops reporting here;
        // onDestroy does the same.
        if (forceStopConnectionTask != null) {
            forceStopConnectionTask.listener = null;
            forceStopConnectionTask = null;
        }
        // The BLE link is released before any dialog, so the next send connects afresh.
        if (device != null) {
            device.listener = null;
            device.release();
        }

        // The random-number dialog may still be open if the task finished without the user
        // confirming. Then resultCode 0 shows completion, 2 ends the flow without a dialog, and
        // any other code shows its error.
        dismissDialogFragment("BLE_RANDOM_NUMBER_CHECK_TAG");
        dismissSendingDialog();

        // Wi-Fi切断前の結果に応じたダイアログ表示
        if (resultCode == 0) {
            showCompleteDialog();
        } else if (resultCode == 2) {
            finishSendFlow();
        } else {
            showErrorForCode(resultCode);
        }
    }

    /**
     * 送信フローを終了する.
     */
    public final void finishSendFlow() {
        // Direct Wi-Fi outside selected-printer mode shows the Wi-Fi end notice with the tag whose
        // dismissal keeps the screen open.
        if (this.connectWifiDirect && !DialogUtils.isSelectedPrinterMode()) {
            showAlertDialog("PROVIDE_ADDRESS_END_WIFI_CONNECTION_ERROR_NOT_CLOSE_VIEW_TAG",
                    R.string.ms_EndWiFiConnection, R.string.gl_Ok, 0, true);
        }

        // FinishSendRunnable runs on the main looper after this method returns, so the flag resets
        // below happen first.
        mainHandler.post(new FinishSendRunnable(this));

        this.nfcTouched = false;
        Analytics.stopTrace("provideAddress");
        // onClick and onBackKey return early while mClickedFlg is true; clearing it lets the user
        // act again.
        mClickedFlg = false;
    }

    /**
     * 送信中ダイアログを閉じる.
     */
    public final void dismissSendingDialog() {
        // Posted so BLE and network callbacks can call it from any thread. sendingDialog is read
        // when the runnable runs, and only the inner Dialog is dismissed; the field keeps its
        // reference.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DialogFragment fragment = sendingDialog;
                if (fragment != null) {
                    Dialog dialog = fragment.getDialog();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Viewの入力内容を取得する.
     */
    public final void collectInput() {
        // Reset first so that a field cleared since the last send ends as null rather than keeping
        // the old value.
        toAddresses = null;
        ccAddresses = null;
        mailTitle = null;
        fileName = null;
        mailText = null;

        EditText toEdit = this.toAddressEdit;
        EditText ccEdit = this.ccAddressEdit;
        EditText subjectEdit = this.mailTitleEdit;
        EditText fileNameEdit = this.fileNameEdit;
        EditText bodyEdit = this.mailTextEdit;

        // A missing view or text counts as empty, so one absent field never stops collection.
        String toText = toEdit != null && toEdit.getText() != null ? toEdit.getText().toString() : "";
        String ccText = ccEdit != null && ccEdit.getText() != null ? ccEdit.getText().toString() : "";
        String subjectText = subjectEdit != null && subjectEdit.getText() != null ? subjectEdit.getText().toString() : "";
        String fileNameText = fileNameEdit != null && fileNameEdit.getText() != null ? fileNameEdit.getText().toString() : "";
        String bodyText = bodyEdit != null && bodyEdit.getText() != null ? bodyEdit.getText().toString() : "";

        // These locals shadow the fields. Only non-null, non-empty results are copied to the
        // fields, so they stay null for blank input.
        String[] toAddresses = splitAddresses(toText);
        String[] ccAddresses = splitAddresses(ccText);

        if (toAddresses != null && toAddresses.length > 0) {
            this.toAddresses = toAddresses;
        }

        if (ccAddresses != null && ccAddresses.length > 0) {
            this.ccAddresses = ccAddresses;
        }

        // Blank text stays null, so sendAddressBook and saveSessionData see null rather than an
        // empty string for unused fields.
        if (!CNMLJCmnUtil.isEmpty(subjectText)) {
            this.mailTitle = subjectText;
        }

        if (!CNMLJCmnUtil.isEmpty(fileNameText)) {
            this.fileName = fileNameText;
        }

        if (!CNMLJCmnUtil.isEmpty(bodyText)) {
            this.mailText = bodyText;
        }
    }

    /**
     * エラー処理を行う.
     * @param error エラーの結果コード
     */
    public final void handleError(int error) {
        // Stored so the BLE stop callbacks (onForceStopConnectionFinish and the fallbacks in
        // onBleConnectFinished) can show this error after the printer's Wi-Fi is dropped.
        resultCode = error;
        // Real-time BLE devices must have their Wi-Fi stopped over BLE first. The dialog for this
        // error then comes from onForceStopConnectionFinish, not from here.
        if (this.device != null && this.isRealTime) {
            // When no sending dialog was ever created here, the canceling dialog covers the time
            // the forced stop takes.
            if (this.sendingDialog == null) {
                showCancelingDialog();
            }
            BleConnectTask connectTask = new BleConnectTask(
                    device,
                    BleConnectTask.BleConnectStatus.FORCE_STOP_CONNECTION);
            connectTask.listener = this;
            // If the BLE connect cannot start, Wi-Fi stays connected. connectWifiDirect is set so
            // the error dialog's dismissal shows the Wi-Fi end notice, and the error is shown at
            // once.
            if (connectTask.connect(true) != 0) {
                this.connectWifiDirect = true;
                dismissSendingDialog();
                showErrorForCode(error);
            }
        } else {
            // Without a real-time stop, a Direct connection is still marked as connected Wi-Fi.
            // Code 2 (cancel) ends quietly, while any other code shows its dialog.
            if (this.device != null && "Direct".equals(this.device.getConnectionType())) {
                this.connectWifiDirect = true;
            }
            dismissSendingDialog();
            // 2:キャンセル
            if (error == 2) {
                finishSendFlow();
            } else {
                showErrorForCode(error);
            }
        }
        // Every error path marks the device as not logged in.
        if (this.device != null) {
            this.device.loginState = LoginState.NOT_LOGIN;
        }
    }

    /**
     * 操作内容の保存.
     */
    public final void saveSessionData() {
        // セッションデータを生成する
        SendSessionData sessionData = new SendSessionData();
        sessionData.toAddresses = toAddresses;
        sessionData.ccAddresses = ccAddresses;
        sessionData.mailTitle = mailTitle;
        sessionData.fileName = fileName;
        sessionData.mailText = mailText;

        // Kept in the app-wide holder while the scan, QR or help screens take over.
        // onActivityCreated copies it back into the fields and clears it, so it is applied once.
        AppContextHolder.sessionData = sessionData;
    }

    /**
     * アドレスの入力チェックを行う.
     * @param addresses アドレス一覧
     * @return true:入力OK, false:入力NG
     */
    public final boolean validateAddresses(@Nullable String[] addresses) {
        // A null or empty array passes, so an empty TO or CC field is allowed; onClick checks
        // separately that something was entered at all.
        if (addresses != null && addresses.length != 0) {
            for (String address : addresses) {
                // 文字数チェック
                if (120 < address.length()) {
                    // Limit is 120 characters per address: 121 fails and 120 passes. The first
                    // failing address shows one dialog and ends the loop.
                    String maxLengthError = String.format(
                            getString(R.string.ms_MailAddressMaxLengthError),
                            String.valueOf(120));
                    showMessageDialog("PROVIDE_ADDRESS_SENDDATA_ERROR_TAG", maxLengthError,
                            getString(R.string.gl_Ok), null);
                    return false;
                }

                // 文字種チェック
                if (!CNMLJCmnUtil.isMatch(
                        address, "\\u0020-\\u007E")) {
                    // The range passed covers code points 0x20 to 0x7E. When CNMLJCmnUtil.isMatch
                    // rejects an address, the invalid-character alert is shown and the check stops
                    // there.
                    showAlertDialog(
                            "PROVIDE_ADDRESS_SENDDATA_ERROR_TAG",
                            R.string.ms_MailAddressInvalidCharError,
                            R.string.gl_Ok, 0, true);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * データフラグメントからの通知
     * @param cnmlBaseDataFragment CNMLBaseDataFragment
     * @param type 処理種別
     * @param o 結果
     * @param errorCode エラーコード
     */
    @Override
    public void onItemChanged(CNMLBaseDataFragment cnmlBaseDataFragment, int type, Object o, int errorCode) {
        // Reports from the bound BLE data fragment. Type 3 stops the scan and goes the QR way:
        // through QrCodeRunnable when a device is already known, otherwise to the QR reading
        // screen. Any other type is taken as a found printer and starts the send with it.
        CNMLDevice foundDevice = (CNMLDevice) o;
        CNMLACmnLog.outObjectMethod(3, this,
                "dataFragmentReceiverNotify", "resultCode = " + errorCode);
        if (this.dataFragment instanceof CNDEBleLollipopDataFragment && type == 3) {
            // Cancelling the timer first keeps the no-printer timeout or the ScanTimeoutTask from
            // firing after the scan has already reported.
            cancelTimer();
            ((CNDEBleLollipopDataFragment) dataFragment).stopScanDevices();
            if (this.device != null) {
                // Posted because data fragment reports may come from a scan thread and the
                // runnable changes screens.
                mainHandler.post(new QrCodeRunnable(this));
            } else {
                // QRコード読み取り画面へ
                launchQrCodeScreen();
            }
        } else {
            // Cancelled here as well, so the timeout cannot fire once a printer was found.
            cancelTimer();

            if (dataFragment instanceof CNDEBleLollipopDataFragment) {
                ((CNDEBleLollipopDataFragment) dataFragment).stopScanDevices();
            }

            // 送信処理を開始
            mainHandler.post(new StartSendRunnable(this, foundDevice));
        }
    }

    /*
     * デバイスへのログイン
     */
    public final int loginToDevice(@Nullable BleDevice device) {
        // Returns 0 when a login request started and nonzero otherwise. A null device returns 1
        // with no dialog; every other failure has already shown an error or the password dialog.
        int iResult = 1;
        if (device != null) {
            String loginUserName;
            String loginPassword;
            String floatingId;

            // Non-NCA devices need a stored user name and log in with the stored password and
            // domain name. A missing user name is reported as a login error.
            if (!device.isNcapPlatform()) {
                // On this path the user name, password and domain name all come from UserInfo.
                loginUserName = UserInfo.getUserName();
                if (loginUserName == null) {
                    handleError(35008898);
                    return 1;
                }

                loginPassword = UserInfo.getPassword();
                floatingId = UserInfo.getDomainName();
            } else {
                // On the NCA path a missing user name becomes empty and the password is
                // remoteAccessPassword. Without one, the password dialog opens and
                // RapPasswordDialogListener calls this method again.
                loginUserName = UserInfo.getUserName();
                if (loginUserName == null) {
                    loginUserName = "";
                }

                // リモートアクセスパスワード
                loginPassword = this.remoteAccessPassword;
                if (loginPassword == null) {
                    showRapPasswordDialog();
                    return 1;
                }
                floatingId = null;
            }
            // RemotePrinter's listener; BleDevice's own listener field takes the BLE reports.
            ((RemotePrinter) device).listener = this;
            // A nonzero result means the login did not start. Otherwise the outcome arrives in
            // onLoginFinished.
            iResult = device.requestLogin(loginUserName, loginPassword, floatingId, false);

            // Any nonzero start result is reported as 35008898, which showErrorForCode shows as
            // the device login error.
            if (iResult != 0) {
                handleError(35008898);
            }
        }
        return iResult;
    }

    /*
     * アドレス帳配信実行
     */
    public final int sendAddressBook(@Nullable BleDevice device) {
        // Returns 0 for a null device without sending, and 1 after reporting a start failure. A
        // started send reports later through onAddressServiceFinished.
        if (device != null) {

            // The send's results come to resultListener, a failed resend to the printer listener.
            ((RemotePrinter) device).listener = this;
            device.resultListener = this;
            String[] toDatas = this.toAddresses;
            String[] ccDatas = this.ccAddresses;
            String subjectData = this.mailTitle;
            String fileNameData = this.fileName;
            String bodyTextData = this.mailText;

            // セッションが残っている場合に削除する
            ServiceHolder con = device.statusCheck;
            if (null != con) {
                con.printer = null;
            }

            // デバイスのアドレスを取得する
            String address = device.getAddress();

            int iResult;
            // A device without an address cannot be reached; it takes the failure path below.
            if (null == address) {
                iResult = 1;
            } else {
                // 各情報を設定する: the fields that RemotePrinter.requestProvideAddress sends as
                // TO, CC, subject, file name and body.
                device.inetAddresses = toDatas;
                device.inetAddressesV6 = ccDatas;
                device.sessionKey = subjectData;
                device.token = fileNameData;
                device.domainName = bodyTextData;
                // The retry counts restart at 0 so the send gets its full retries.
                device.retryCount = 0;
                device.sendRetryCount = 0;

                // ポートの設定
                int port = device.isNcapPlatform() ? 443 : 8443;

                con = new ServiceHolder();
                con.address = "https://" + address + ":" + port;
                device.statusCheck = con;
                con.printer = device;
                // The ServiceHolder and the device point at each other before polling, so the poll
                // result can reach the device and from there this fragment's resultListener.
                iResult = con.pollStatus();
                if (iResult != 0) {
                    iResult = 35008787;
                }
            }
            // 実行に失敗した場合、送信失敗を通知する
            if (iResult != 0) {
                // Every start failure, whether the address is missing or the poll fails, is
                // reported as 35008896, the address book send failure.
                handleError(35008896);
                return 1;
            }
        }
        return 0;
    }

    /**
     * データフラグメントを設定する.
     * @param tag タグ
     */
    public final void bindDataFragment(@Nullable String tag) {
        // Listens to scan reports only when feature 9 is not restricted and the fragment found is
        // the BLE one. A null tag or a restriction unregisters instead; onDestroy uses this with
        // null.
        if (tag != null && !FeatureUtil.isRestricted(9, getActivity())) {
            CNMLBaseDataFragment fragment = ScreenRouter.instance.findDataFragment(tag);
            if (fragment instanceof CNDEBleLollipopDataFragment) {
                this.dataFragment = fragment;
                // After addListener, onItemChanged receives this fragment's scan reports.
                fragment.addListener(this);
            }
        } else {
            if (dataFragment != null) {
                dataFragment.removeListener(this);
                dataFragment = null;
            }
        }
    }

    /**
     * Random number reported by the normal Wi-Fi stop task. The dialog work is posted to the main
     * handler; the result is only logged.
     */
    @Override
    public void onRandomNumberReceived(@NonNull BleRandomNumberTask task, @NonNull String randomNumber, int result) {
        CNMLACmnLog.outObjectMethod(3, this,
                "bleGetRandomNumberNotify", "from BleStopConnection");
        CNMLACmnLog.outObjectInfo(2, this,
                "bleGetRandomNumberNotify", "resultCode = " + result);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showRandomNumberDialog(CNDEProvideAddressFragment.this, randomNumber);
            }
        });
    }

    /**
     * ダイアログを表示する.
     * @param tag   ダイアログのタグ
     * @param msgId   messageID
     * @param posId   positiveButtonLabel ID
     * @param negId   negativeButtonLabel ID
     * @param isDismiss 外タッチでダイアログを閉じるかどうか
     * @return ダイアログ表示処理に成功 true, 失敗 false
     */
    public final boolean showAlertDialog(@Nullable String tag, int msgId,
                                         int posId, int negId, boolean isDismiss) {
        // Returns false without showing anything when the tag is null, there is no fragment
        // manager, or a dialog with that tag already exists. Repeated requests with one tag
        // therefore show one dialog.
        boolean displayResult = false;
        FragmentManager fragmentManager = ScreenRouter.instance.getFragmentManager();
        if ((tag != null) && (fragmentManager != null) &&
                (fragmentManager.findFragmentByTag(tag) == null)) {
            // Dismissals from these alerts all go to SendResultAlertListener, which branches on
            // the tag, so the tag chosen here decides what happens after OK. Its onDialogShown
            // also posts FinishSendRunnable.
            CNDEAlertDialog alertDialog = CNDEAlertDialog.newInstanceById(
                    new SendResultAlertListener(), msgId, posId, negId, isDismiss);
            DialogShower.show(fragmentManager, alertDialog, tag);
            displayResult = true;
        }
        return displayResult;
    }

    /**
     * End of the normal Wi-Fi stop after a successful real-time send. The task and the BLE link
     * are released, then the dialog follows the resultCode stored before the stop.
     */
    @Override
    public void onRandomNumberChecked(@NonNull BleRandomNumberTask task, int result) {
        CNMLACmnLog.outObjectMethod(3, this,
                "bleStopConnectionFinishNotify", "resultCode = " + result);
        // The listener is cleared so this task stops reporting here.
        if (stopConnectionTask != null) {
            stopConnectionTask.randomNumberListener = null;
            stopConnectionTask = null;
        }
        if (device != null) {
            device.listener = null;
            device.release();
        }

        dismissDialogFragment("BLE_RANDOM_NUMBER_CHECK_TAG");
        dismissSendingDialog();

        // This result code marks Wi-Fi as still connected, so the dialog's dismissal shows the
        // Wi-Fi end notice. Other results leave connectWifiDirect unchanged.
        if (result == 35139856) {
            connectWifiDirect = true;
        }

        // Wi-Fi切断前の結果に応じたダイアログ表示
        if (resultCode == 0) {
            showCompleteDialog();
        } else if (resultCode == 2) {
            finishSendFlow();
        } else {
            showErrorForCode(resultCode);
        }
    }

    /**
     * 値を指定してメッセージダイアログを表示する.
     * @param tag   ダイアログのタグ
     * @param msg   messageText
     * @param pos   positiveButtonLabel
     * @param neg   negativeButtonLabel
     * @return ダイアログ表示処理に成功 true, 失敗 false
     */
    public final boolean showMessageDialog(@Nullable String tag, @Nullable String msg,
                                           @Nullable String pos, @Nullable String neg) {
        // Takes message and button text already formatted, for the length errors whose message
        // includes the limit. Dismissal still goes to SendResultAlertListener by tag.
        boolean displayResult = false;
        FragmentManager fragmentManager = ScreenRouter.instance.getFragmentManager();
        if ((fragmentManager != null) && (fragmentManager.findFragmentByTag(tag) == null)) {
            CNDEAlertDialog alertDialog = CNDEAlertDialog.newInstance(
                    new SendResultAlertListener(), msg, pos, null);
            DialogShower.show(fragmentManager, alertDialog, tag);
            displayResult = true;
        }
        return displayResult;
    }

    /**
     * キャンセル中画面を出す.
     */
    public final void showCancelingDialog() {
        // Only creates a dialog when none with this tag exists. The new one is kept in
        // cancelingDialog, and its listener hides the wait view.
        FragmentManager fragmentManager = ScreenRouter.instance.getFragmentManager();
        if (fragmentManager != null) {
            if (fragmentManager.findFragmentByTag(
                    "PROVIDE_ADDRESS_CANCELING_TAG") == null) {
                cancelingDialog = CNDEProgressDialog.newInstance(
                        new CancelingProgressListener(),
                        null, getString(R.string.gl_Canceling), null,
                        100, true, false);
                // 表示
                cancelingDialog.addFragmentAllowingStateLoss(
                        fragmentManager, "PROVIDE_ADDRESS_CANCELING_TAG");
            }
        }
    }

    /**
     * 送信完了ダイアログを表示する.
     * @return ダイアログ表示処理に成功 true, 失敗 false
     */
    public final boolean showCompleteDialog() {
        // Dismissal runs the complete-send branch of SendResultAlertListener. With isResult true,
        // that branch restores Wi-Fi, registers the device and leaves the screen.
        boolean displayResult = false;
        FragmentManager fragmentManager = ScreenRouter.instance.getFragmentManager();
        if ((fragmentManager != null) && (fragmentManager
                .findFragmentByTag("PROVIDE_ADDRESS_COMPLETE_SEND_TAG") == null)) {
            CNDEAlertDialog alertDialog = CNDEAlertDialog.newInstanceById(
                    new SendResultAlertListener(), R.string.ms_FinishProvideAddress,
                    R.string.gl_Ok, 0, true);
            alertDialog.addFragmentAllowingStateLoss(
                    fragmentManager, "PROVIDE_ADDRESS_COMPLETE_SEND_TAG");
            displayResult = true;
        }
        return displayResult;
    }

    /**
     * 連絡先を選択する画面を表示する.
     * @param picckType リクエストコード
     */
    public final void pickContact(int picckType) {
        // Picks from the contacts' email entries. The request code, 100 for TO and 101 for CC,
        // comes back in onActivityResult, which appends the chosen email to the matching field.
        Intent contactPicker = new Intent(
                Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI);
        // When no app can handle the pick, a toast is shown instead and nothing is appended.
        if (AppContextHolder.canResolveIntent(contactPicker)) {
            startActivityForResult(contactPicker, picckType);
        } else {
            ToastUtil.show(getString(R.string.ms_NotApplicationForShowContact), 0);
        }
    }

    /**
     * 送信中画面を出す.
     */
    public final void showSendingDialog() {
        // The instance is kept in sendingDialog so that dismissSendingDialog can close it from any
        // result path. Its listener hides the wait view once it is shown.
        FragmentManager fragmentManager = ScreenRouter.instance.getFragmentManager();
        if (fragmentManager != null) {
            if (fragmentManager.findFragmentByTag(
                    "PROVIDE_ADDRESS_SENDING_TAG") == null) {
                sendingDialog = CNDEProgressDialog.newInstance(
                        new SendingProgressListener(),
                        null, getString(R.string.gl_Sending), null,
                        100, true, false);

                // 表示
                sendingDialog.addFragmentAllowingStateLoss(
                        fragmentManager, "PROVIDE_ADDRESS_SENDING_TAG");
            }
        }
    }

    /**
     * エラーダイアログを表示
     * @param ec 表示するエラーの結果コード
     */
    public final void showErrorForCode(int ec) {
        // Picks a message and a dialog tag; the tag decides SendResultAlertListener's action on
        // OK. Codes in the first chain all end with the complete-send tag. Example: 35008899
        // passes the else chain unchanged and shows the authentication message with the
        // login-error tag, while 35008900 shows the same message with the login-info tag.
        int messageId = R.string.ms_DeviceAuthenticationError;
        String tag = "PROVIDE_ADDRESS_LOGIN_ERROR_TAG";

        if (ec == 35008770) {
            messageId = R.string.ms_UserIDLoginError;
        } else if (ec == 35008771) {
            messageId = R.string.ms_LLSLoginError;
        } else if (ec == 35008772) {
            messageId = R.string.ms_CLSLoginError;
        } else if (ec == 35008773) {
            // ViewUtil.certificateChecked is read only for this code and NCA printers, and onClick
            // clears it before each send.
            if (this.device != null && this.device.isNcapPlatform()) {
                // certificateChecked is used once here: it is read and then reset.
                if (ViewUtil.certificateChecked) {
                    messageId = R.string.ms_DialogErrorNCAShowQR;
                } else {
                    messageId = R.string.ms_DialogErrorNCA;
                }
                ViewUtil.certificateChecked = false;
            } else {
                messageId = R.string.ms_DialogError;
            }
        } else if (ec == 35008774) {
            messageId = R.string.ms_SessionError;
        } else if (ec == 35008775) {
            messageId = R.string.ms_NewAddrProhibition;
        } else if (ec == 35008776) {
            messageId = R.string.ms_EmailProhibitionNotSend;
            CNMLDevice target = this.device;
            if (target != null) {
                String stcName = target.getFirmControllerPlatformName();
                int stcVer = this.device.getFirmControllerPlatformVersion();
                // NCPP controllers at version 771 or lower get ms_EmailProhibition instead.
                // Example: version 770 switches to it, while 772 keeps ms_EmailProhibitionNotSend.
                if ("NCPP".equals(stcName) && 771 >= stcVer) {
                    messageId = R.string.ms_EmailProhibition;
                }
            }
        } else if (ec == 35008777) {
            // Uses its own tag so that OK opens the normal complete dialog afterwards.
            // onAddressServiceFinished treats this code as a result (isResult true).
            messageId = R.string.ms_MaxAddrError;
            tag = "PROVIDE_ADDRESS_COMPLETE_SEND_ADDRESS_MAX_ADDR_ERROR_TAG";
            showAlertDialog(tag, messageId, R.string.gl_Ok, 0, true);
            return;
        } else if (ec == 35008784) {
            messageId = R.string.ms_SendServiceError;
        } else if (ec == 35008785) {
            messageId = R.string.ms_IllegalAddressError;
        } else if (ec == 35008787) {
            messageId = R.string.ms_SendPrinterNotSupported;
        } else {
            if (ec == 35008896) {
                tag = "PROVIDE_ADDRESS_FAIL_ADDRESS_BOOK_SEND_ERROR_TAG";
                messageId = R.string.ms_FailAddressBookSend;
            } else if (ec == 35008898) {
                messageId = R.string.ms_DeviceLoginError;
            } else if (ec == 35008897) {
                messageId = R.string.ms_DeviceStatus_NoConnection;
                tag = "PROVIDE_ADDRESS_GENERAL_ERROR_TAG";
            } else if (ec == 35008900) {
                tag = "PROVIDE_ADDRESS_LOGIN_INFO_ERROR_TAG";
            } else if (ec == 35008789) {
                messageId = R.string.ms_ConnectProhibition;
                tag = "PROVIDE_ADDRESS_COMPLETE_SEND_TAG";
            } else if (ec != 35008899) {
                messageId = R.string.ms_FailAddressBookSend;
                tag = "PROVIDE_ADDRESS_COMPLETE_SEND_TAG";
            }
            showAlertDialog(tag, messageId, R.string.gl_Ok, 0, true);
            return;
        }
        // First-chain codes share the complete-send tag. With isResult false, its OK keeps the
        // screen open or shows the Wi-Fi end notice.
        tag = "PROVIDE_ADDRESS_COMPLETE_SEND_TAG";
        showAlertDialog(tag, messageId, R.string.gl_Ok, 0, true);
    }

    /**
     * RAPサインインダイアログを表示する.
     * @return ダイアログ表示処理に成功 true, 失敗 false
     */
    public final boolean showRapPasswordDialog() {
        // Opened by loginToDevice when no password is known, and again after a failed NCA login
        // through RapErrorAlertListener. Its listener stores the input in remoteAccessPassword and
        // retries the login.
        boolean displayResult = false;
        FragmentManager fragmentManager = ScreenRouter.instance.getFragmentManager();
        if (fragmentManager != null
                && fragmentManager.findFragmentByTag("PROVIDE_ADDRESS_REMOTE_ACCESS_PASSWORD_TAG") == null) {
            CNDECustomDialog.newInstanceById(
                    new RapPasswordDialogListener(), R.string.gl_RAPTitle, 0,
                    R.string.gl_RAPLogin, R.string.gl_Cancel,
                    R.layout.send01_rap_dialog, true)
                    .addFragmentAllowingStateLoss(fragmentManager, "PROVIDE_ADDRESS_REMOTE_ACCESS_PASSWORD_TAG");
            displayResult = true;
        }
        return displayResult;
    }

    /**
     * アドレス帳配信の終了通知.
     */
    @Override
    public void onAddressServiceFinished(@NonNull RemotePrinter printer, int result) {
        // Result of the address book send started by sendAddressBook; onStatusChanged also lands
        // here.
        CNMLACmnLog.outObjectInfo(2, this,
                "expansionPrinterProvideAddressFinishNotify", "resultCode=" + result);

        // isResult becomes true for success and for 35008777. That code still goes through
        // handleError, but its dialog leads on to the complete dialog.
        isResult = false;

        if (result == 0) {
            isResult = true;
        } else if (result == 35008777) {
            isResult = true;
        } else if (result == 35008786) {
            // This result asks for a login first. onLoginFinished sends again on success, so
            // nothing else happens here.
            loginToDevice(this.device);
            return;
        }
        // The rest runs on the main thread because it opens and closes dialogs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // resultCode becomes 0 so that the later Wi-Fi stop callbacks show the complete
                // dialog.
                if (result == 0) {
                    resultCode = result;
                    BleDevice target = device;
                    // For real-time devices the printer's Wi-Fi is stopped over BLE first.
                    // onBleConnectFinished continues with STOP_CONNECTION, and the complete dialog
                    // follows the random-number step.
                    if (target != null && isRealTime) {
                        BleConnectTask connectTask = new BleConnectTask(
                                target,
                                BleConnectTask.BleConnectStatus.STOP_CONNECTION);
                        connectTask.listener = CNDEProvideAddressFragment.this;
                        // If the BLE connect cannot start, completion is shown at once and Wi-Fi
                        // is marked as still connected.
                        if (connectTask.connect(true) != 0) {
                            connectWifiDirect = true;
                            dismissSendingDialog();
                            showCompleteDialog();
                        }
                    } else {
                        if (target != null &&
                                "Direct".equals(target.getConnectionType())) {
                            connectWifiDirect = true;
                        }
                        dismissSendingDialog();
                        showCompleteDialog();
                    }
                    // Success also marks the device as logged out.
                    if (device != null) {
                        device.loginState = LoginState.NOT_LOGIN;
                    }
                } else {
                    handleError(result);
                }
            }
        });
    }

    /**
     * A resend of the address book could not start (RemotePrinter's retry tasks): ends as a send
     * that finished with that code.
     */
    @Override
    public void onStatusChanged(@NonNull RemotePrinter printer, int result) {
        onAddressServiceFinished(printer, result);
    }

    /**
     * ゲストログイン案内ダイアログを表示する.
     */
    public final void showGuestLoginDialog() {
        // Shown instead of the BLE unlock when UserInfo's user name is "-----". OK sends without
        // unlocking and Cancel reports 2 through handleError.
        FragmentManager fragmentManager = ScreenRouter.instance.getFragmentManager();
        if (fragmentManager != null
                && fragmentManager.findFragmentByTag("PROVIDE_ADDRESS_SHOW_UNLOCK_ERROR_TAG")
                == null) {
            CNDEAlertDialog alertDialog = CNDEAlertDialog.newInstanceById(
                    new GuestLoginAlertListener(), R.string.ms_NeedGuestUserLogin,
                    R.string.gl_Ok, R.string.gl_Cancel, true);
            alertDialog.addFragmentAllowingStateLoss(
                    fragmentManager, "PROVIDE_ADDRESS_SHOW_UNLOCK_ERROR_TAG");
        }
    }

    /**
     * Random number from the panel unlock task, shown in the same dialog as the other sources.
     * RandomNumberCheckListener checks unlockPanelTask first when it sends the number back.
     */
    @Override
    public void onRandomNumberReceived(@NonNull BleUnlockControlPanelTask task, @NonNull String randomNumber, int result) {
        CNMLACmnLog.outObjectMethod(3, this,
                "bleGetRandomNumberNotify", "from UnlockControlPanel");
        CNMLACmnLog.outObjectInfo(2, this,
                "bleGetRandomNumberNotify", "resultCode = " + result);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showRandomNumberDialog(CNDEProvideAddressFragment.this, randomNumber);
            }
        });
    }

    /*
     * 端末検索を開始する
     */
    public final void startScanDevices(@NonNull BleDevice device) {
        // Scans for one known device; onActivityCreated uses this for printers with a Bluetooth
        // address, and the Continue button of the no-printer dialog reuses it.
        CNMLACmnLog.outObjectMethod(3, this,
                "startScanDevices", "device = " + device.getIpAddress());
        settingViewWait(View.VISIBLE);

        // 端末検索を開始
        int iResult = 35139859;
        // Without the BLE data fragment the preset nonzero code stays, and the send fails below.
        if (dataFragment instanceof CNDEBleLollipopDataFragment) {
            iResult = ((CNDEBleLollipopDataFragment) dataFragment).startScanDevices(device, false);
        }

        // If the scan cannot start, the wait view is hidden and 35008896 is reported.
        if (iResult != 0) {
            settingViewWait(View.INVISIBLE);
            handleError(35008896);
            return;
        }
        cancelTimer();

        // 10-second timeout: if onItemChanged has not cancelled it first, it stops the scan and
        // shows the no-printer dialog. The timer thread posts the dialog to mainHandler.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The field is read when the timer fires, so a data fragment unbound in the
                // meantime is skipped.
                CNMLBaseDataFragment fragment = dataFragment;
                if (fragment instanceof CNDEBleLollipopDataFragment) {
                    ((CNDEBleLollipopDataFragment) fragment).stopScanDevices();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // プリンタが近くにない旨を表示する
                        showImmediateErrorDialog(CNDEProvideAddressFragment.this);
                    }
                });
            }
        }, 10000L);
    }

    /**
     * Continues the BLE step that the connect task was created for: UNLOCK_CONTROL_PANEL from
     * startSend or the certificate callbacks, STOP_CONNECTION after a real-time success,
     * FORCE_STOP_CONNECTION from handleError.
     */
    @Override
    public void onBleConnectFinished(@NonNull BleConnectTask task, @NonNull BleConnectTask.BleConnectStatus status, int result) {
        // On this result the BLE connect is retried once with connect(false). If the retry cannot
        // start, each status falls back: a panel unlock is skipped and the book sent anyway, a
        // normal stop shows completion with Wi-Fi kept, and a forced stop shows the stored error.
        if (35139863 == result) {
            CNMLACmnLog.outObjectInfo(3, this, "bleConnectPeripheralFinishNotify", "デバイス接続を再度試行.");
            // The retry runs on the main thread with the same status, so its success reaches this
            // method again and continues normally.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    int iResult;
                    BleDevice target = device;
                    if (target != null) {
                        BleConnectTask connectTask = new BleConnectTask(target, status);
                        connectTask.listener = CNDEProvideAddressFragment.this;
                        iResult = connectTask.connect(false);
                    } else {
                        // A missing device counts as a failed retry and takes the fallbacks below.
                        iResult = 35139859;
                    }
                    if (iResult != 0) {
                        if (BleConnectTask.BleConnectStatus.UNLOCK_CONTROL_PANEL == status) {
                            sendAddressBook(device);
                        } else if (BleConnectTask.BleConnectStatus.STOP_CONNECTION == status) {
                            // 失敗、Wi-Fi接続のまま
                            connectWifiDirect = true;
                            dismissSendingDialog();
                            showCompleteDialog();
                        } else if (BleConnectTask.BleConnectStatus.FORCE_STOP_CONNECTION == status) {
                            // 失敗、Wi-Fi接続のまま
                            connectWifiDirect = true;
                            dismissSendingDialog();
                            showErrorForCode(resultCode);
                        }
                    }
                }
            });
            return;
        }
        // On success each status starts its own task. If connecting or starting fails, the
        // fallbacks are the same as for a failed retry.
        if (BleConnectTask.BleConnectStatus.UNLOCK_CONTROL_PANEL == status) {
            int iResult = result;
            if (result == 0) {
                BleDevice target = device;
                // Kept in unlockPanelTask so RandomNumberCheckListener can send the confirmation
                // through it, and so onDestroy and onUnlockFinished can detach it.
                unlockPanelTask = new BleUnlockControlPanelTask(target, false);
                unlockPanelTask.listener = this;
                // The callback must be attached before connect, so the unlock task receives the
                // printer's notifications, including the random number.
                target.listener = unlockPanelTask.new DeviceStateListener();
                // If the connect cannot start, the unlock is skipped and the address book is sent
                // anyway.
                iResult = target.connect();
            }
            if (iResult != 0) {
                sendAddressBook(device);
            }
        } else if (BleConnectTask.BleConnectStatus.STOP_CONNECTION == status) {
            int iResult = result;
            if (result == 0) {
                BleDevice target = device;
                // Kept in stopConnectionTask so the random-number dialog sends through it.
                // onRandomNumberChecked finishes the step.
                stopConnectionTask = new BleRandomNumberTask(target);
                stopConnectionTask.randomNumberListener = this;
                // The pairing task reports to stopConnectionTask, which then reports here through
                // the RandomNumberListener callbacks.
                BlePairingTask pairingTask = new BlePairingTask(target, 1);
                pairingTask.pairingListener = stopConnectionTask;
                // A nonzero result means pairing did not start.
                iResult = pairingTask.execute();
            }
            if (iResult != 0) {
                // A failed stop still reports success, with Wi-Fi marked as connected for the
                // notice that follows.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        connectWifiDirect = true;
                        dismissSendingDialog();
                        showCompleteDialog();
                    }
                });
            }
        } else if (BleConnectTask.BleConnectStatus.FORCE_STOP_CONNECTION == status) {
            int iResult = result;
            if (result == 0) {
                // Forced stop after an error; onForceStopConnectionFinish then shows the dialog
                // for the stored resultCode.
                forceStopConnectionTask = new BleForceStopConnectionTask(device);
                forceStopConnectionTask.listener = this;
                iResult = forceStopConnectionTask.execute();
            }
            if (iResult != 0) {
                // If the forced stop cannot start, the stored error is shown at once and Wi-Fi
                // stays marked as connected.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        connectWifiDirect = true;
                        dismissSendingDialog();
                        showErrorForCode(resultCode);
                    }
                });
            }
        }
    }

    /**
     * 送信処理を開始する.
     * @param dev 送信先デバイス
     */
    public final void startSend(@Nullable CNMLDevice dev) {
        // The sending dialog opens first and stays until a result or error path dismisses it.
        showSendingDialog();

        if (dev instanceof BleDevice) {
            BleDevice bleDevice = (BleDevice) dev;
            // The password is kept encrypted in the device's map and decrypted for loginToDevice;
            // a missing entry leaves the field null.
            String rapPassword = bleDevice.getMap().get("RemoteAccessPassword");
            this.remoteAccessPassword = rapPassword != null ? CryptoUtil.decrypt(rapPassword) : rapPassword;

            // 登録済みデバイスの設定を引き継ぐ
            if (!DialogUtils.isSelectedPrinterMode() || nfcTouched) {
                // The first registered device equal to this one supplies its certificate settings
                // and its stored password, replacing the values read above.
                for (CNMLDevice registered : CNMLDeviceManager.getRegisteredDevices()) {
                    if (registered instanceof BleDevice && registered.equals(dev)) {
                        BleDevice b = (BleDevice) registered;
                        bleDevice.setAllowsSelfSignedCertificate(b.allowsSelfSignedCertificate());
                        bleDevice.setConfirmedSelfSignedCertificate(b.isSelfSignedConfirmed());
                        String password = b.getMap().get("RemoteAccessPassword");
                        this.remoteAccessPassword = password != null ? CryptoUtil.decrypt(password) : password;
                        break;
                    }
                }
            }

            // Three outcomes: an unsupported printer shows an error and stops. A printer that
            // already allows self-signed certificates skips the check. Any other printer runs
            // startCertificateCheck, whose result arrives in onRequestFinished.
            if (!bleDevice.supportsProvideAddress()) {
                // コントローラ・バージョン・エラー
                CNMLACmnLog.outObjectInfo(2, this, "startSend", "コントローラ・バージョン・エラー");
                showAlertDialog("PROVIDE_ADDRESS_CONTROLLER_VERSION_CHECK_ERROR_TAG",
                        R.string.ms_SendPrinterNotSupported, R.string.gl_Ok, 0, true);
                Analytics.stopTrace("provideAddress");
            } else if (bleDevice.allowsSelfSignedCertificate()) {
                AnalyticsLogger.logDevice(101, bleDevice);
                AnalyticsLogger.flush();

                String address = bleDevice.getBluetoothAddress();

                // The BLE unlock is tried only outside selected-printer mode and when a Bluetooth
                // address is known; otherwise the book is sent directly.
                if (!DialogUtils.isSelectedPrinterMode() && address != null) {
                    // The user name "-----" gets the guest dialog instead of a BLE unlock.
                    if (!"-----".equals(UserInfo.getUserName())) {
                        BleConnectTask connectTask = new BleConnectTask(bleDevice, BleConnectTask.BleConnectStatus.UNLOCK_CONTROL_PANEL);
                        connectTask.listener = this;
                        if (connectTask.connect(true) != 0) {
                            sendAddressBook(bleDevice);
                        }
                    } else {
                        showGuestLoginDialog();
                    }
                } else {
                    sendAddressBook(bleDevice);
                }
            } else {
                AnalyticsLogger.logDevice(101, bleDevice);
                AnalyticsLogger.flush();
                ((RemotePrinter) bleDevice).listener = this;
                // The listener set just above routes the check result to onRequestFinished. If the
                // check cannot start, 35008897 is reported, shown with the general no-connection
                // error.
                if (bleDevice.startCertificateCheck() != 0) {
                    handleError(35008897);
                }
            }
        }
    }

    /**
     * タイマーをキャンセルする.
     */
    public final void cancelTimer() {
        // Timer.cancel stops future runs, but a task already running still finishes. After this,
        // timer is null, so repeated calls do nothing.
        Timer current = timer;
        if (current != null) {
            current.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * QRコード読み取り画面を表示する.
     */
    public final void launchQrCodeScreen() {
        // This screen type is recorded as the QR caller before the switch.
        AppContextHolder.qrCallerScreen = getFragmentType();
        // A stored QrCodeGuide value of "1" goes straight to QR reading; any other value, null
        // included, shows the guide first.
        if ("1".equals(PrefValueStore.getValue("QrCodeGuide", null))) {
            // QRコード読み取り画面へ直接遷移
            ScreenRouter.instance.switchScreen(ScreenRouter.ScreenType.QRCODE_READING, null, null);
        } else {
            // QRコード案内画面へ
            ScreenRouter.instance.switchScreen(ScreenRouter.ScreenType.QRCODE_GUIDE, null, null);
        }
    }

    /**
     * 遷移前処理.
     * @return 遷移の処理結果
     */
    @Override
    public boolean beforeSwitchFragment() {
        // The analytics trace ends whenever the screen is left, whatever the send state; the
        // switch is always allowed.
        super.beforeSwitchFragment();
        Analytics.stopTrace("provideAddress");
        return true;
    }

    /**
     * フラグメントの種類を返す.
     * @return フラグメントの種類
     */
    @NonNull
    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.SEND_PROVIDE_ADDRESS;
    }

    /**
     * Viewの作成を行うためにオーバーライドした onActivityCreated() メソッド.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // mClickedFlg starts true so clicks are blocked while an automatic send may start below.
        // The branches that start none clear it.
        super.onActivityCreated(savedInstanceState);
        mClickedFlg = true;
        View view = getView();
        if (view != null) {
            // タイトルレイアウト.
            titleLayout = (LinearLayout) view.findViewById(
                    R.id.send_linear_title);
            // タイトルイメージ.
            titleImage = (ImageView) view.findViewById(
                    R.id.send_img_title);
            // プリンタ名View.
            printerNameView = (TextView) view.findViewById(
                    R.id.send_text_printer_value);
            // NFCイメージ.
            nfcImage = (ImageView) view.findViewById(
                    R.id.send_img_nfc);
            // TO用アドレスEdit.
            toAddressEdit = (EditText) view.findViewById(
                    R.id.send_edit_to_address);
            // TO用追加イメージ.
            addToAddressImage = (ImageView) view.findViewById(
                    R.id.send_img_add_to_address);
            // CC用アドレスEdit.
            ccAddressEdit = (EditText) view.findViewById(
                    R.id.send_edit_cc_address);
            // CC用追加イメージ.
            addCcAddressImage = (ImageView) view.findViewById(
                    R.id.send_img_add_cc_address);
            // メールタイトルEdit.
            mailTitleEdit = (EditText) view.findViewById(
                    R.id.send_edit_mail_title);
            // ファイル名Edit.
            fileNameEdit = (EditText) view.findViewById(
                    R.id.send_edit_file_name);
            // メール本文Edit.
            mailTextEdit = (EditText) view.findViewById(
                    R.id.send_edit_mail_text);
            // 送信イメージ.
            sendImage = (ImageView) view.findViewById(
                    R.id.send_img_send);
            // 送信TextView.
            sendText = (TextView) view.findViewById(
                    R.id.send_text_send);
            //Waitビュー
            waitView = (ViewGroup) getActivity().findViewById(
                    R.id.provideAddress_include_wait);

            // Selected-printer mode shows the default printer's name and the Send label; otherwise
            // the generic printer text and the Next label remain.
            String printerNameText = getString(R.string.gl_PrinterNextSend);
            String sendButtonText = getString(R.string.gl_Next);
            if (DialogUtils.isSelectedPrinterMode()) {
                CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
                if (defaultDevice != null) {
                    printerNameText = defaultDevice.getDeviceName();
                }
                sendButtonText = getString(R.string.gl_Send);
            }
            if (printerNameView != null) {
                printerNameView.setText(printerNameText);
            }
            if (sendText != null) {
                sendText.setText(sendButtonText);
            }
            if (mailTextEdit != null) {
                int hintColor = ContextCompat.getColor(
                        AppContextHolder.context, R.color.send001_provide_address_text_color);
                mailTextEdit.setHintTextColor(hintColor);
            }

            // 画像の設定.
            ViewUtil.setImageResource(titleImage, R.drawable.ic_common_navibtn_back);
            ViewUtil.setImageResource(nfcImage, R.drawable.d_common_nfc);
            ViewUtil.setImageResource(addToAddressImage, R.drawable.d_dtc_send001_address_add);
            ViewUtil.setImageResource(addCcAddressImage, R.drawable.d_dtc_send001_address_add);

            ViewUtil.setBackgroundResource(
                    sendImage, R.drawable.d_common_selector_footer_btn);

            // 各アイテムにリスナを設定.
            if (titleLayout != null) {
                titleLayout.setOnClickListener(this);
            }
            if (nfcImage != null) {
                nfcImage.setOnClickListener(this);
            }
            if (addToAddressImage != null) {
                addToAddressImage.setOnClickListener(this);
            }
            if (addCcAddressImage != null) {
                addCcAddressImage.setOnClickListener(this);
            }
            if (sendImage != null) {
                sendImage.setOnClickListener(this);
            }
        }

        AppContextHolder.currentScreen = getFragmentType();
        // 保存されたセッションデータを復元する.
        SendSessionData sessionData = (SendSessionData) AppContextHolder.sessionData;
        // Input saved before leaving for the scan, QR or help screen is copied back into the
        // fields and the edit views. The holder is then cleared so it is restored only once.
        if (sessionData != null) {
            toAddresses = sessionData.toAddresses;
            ccAddresses = sessionData.ccAddresses;
            mailTitle = sessionData.mailTitle;
            fileName = sessionData.fileName;
            mailText = sessionData.mailText;

            if (toAddressEdit != null) {
                // joinAddresses turns a null array into an empty field.
                toAddressEdit.setText(joinAddresses(toAddresses));
            }

            if (ccAddressEdit != null) {
                ccAddressEdit.setText(joinAddresses(ccAddresses));
            }

            if (!"".equals(mailTitle)) {
                if (mailTitleEdit != null) {
                    mailTitleEdit.setText(mailTitle);
                }
            }

            if (!"".equals(fileName)) {
                if (fileNameEdit != null) {
                    fileNameEdit.setText(fileName);
                }
            }

            if (!"".equals(mailText)) {
                if (mailTextEdit != null) {
                    mailTextEdit.setText(mailText);
                }
            }

            AppContextHolder.sessionData = null;
        }

        // Bound before the device branch so startScanDevices can use the data fragment.
        bindDataFragment("BLE_PROVIDE_ADDRESS");

        // Outside selected-printer mode, a BleDevice left in AppContextHolder.selectedDevice
        // starts a send at once. It is sent directly when it has no Bluetooth address or no data
        // fragment is bound; otherwise it is scanned for, and real-time printers set isRealTime.
        // The holder is cleared so the device is used once.
        if (!DialogUtils.isSelectedPrinterMode()) {
            CNMLDevice dev = AppContextHolder.selectedDevice;
            if (dev instanceof BleDevice) {
                this.device = (BleDevice) dev;
                if (this.device.getBluetoothAddress() == null || this.dataFragment == null) {
                    if ("Direct".equals(this.device.getConnectionType())) {
                        this.connectWifiDirect = true;
                    }
                    startSend(this.device);
                } else {
                    if (this.device.isRealTime()) {
                        this.isRealTime = true;
                    }
                    startScanDevices(this.device);
                }
                AppContextHolder.selectedDevice = null;
            } else {
                mClickedFlg = false;
                Analytics.stopTrace("provideAddress");
            }
        } else {
            mClickedFlg = false;
            Analytics.stopTrace("provideAddress");
        }

        Objects.requireNonNull(AppFeatures.getInstance());
        // The NFC button is hidden on every path through this method.
        if (nfcImage != null) {
            nfcImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mClickedFlg = false;
        // Codes 100 and 101 are pickContact's for TO and CC. A cancelled pick or missing data
        // changes nothing.
        if ((requestCode == 100 || requestCode == 101 || requestCode == 102)
                && resultCode == Activity.RESULT_OK && data != null) {
            // コンタクトピッカーからコールされた場合.
            Uri resultUri = data.getData();
            ContentResolver cr = getActivity().getContentResolver();
            if (resultUri != null && cr != null) {
                Cursor mailCursor = null;
                String address = null;
                try {
                    // Reads the email column of the first row. Exceptions are logged and leave
                    // address null, which appendContactAddress ignores.
                    mailCursor = cr.query(resultUri, null, null, null, null);
                    if (mailCursor != null && mailCursor.moveToFirst()) {
                        int email = mailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                        if (email >= 0) {
                            address = mailCursor.getString(email);
                        }
                    }
                } catch (Exception e) {
                    CNMLACmnLog.out(e);
                } finally {
                    if (mailCursor != null) {
                        mailCursor.close();
                    }
                }

                if (requestCode == 100) {
                    appendContactAddress(toAddressEdit, address);
                } else if (requestCode == 101) {
                    appendContactAddress(ccAddressEdit, address);
                }
            }
        }
    }

    /**
     * 戻るボタン押下.
     * @return 実行の可否
     */
    @Override
    public boolean onBackKey() {
        // While a flow is running, the key is consumed and does nothing.
        if (mClickedFlg) {
            return true;
        }
        mClickedFlg = true;

        EditText toEdit = toAddressEdit;
        EditText ccEdit = ccAddressEdit;
        EditText subjectEdit = mailTitleEdit;
        EditText fileNameEdit = this.fileNameEdit;
        EditText bodyEdit = mailTextEdit;

        // 入力が行われているかをチェック
        if ((toEdit != null && toEdit.getText() != null && !CNMLJCmnUtil.isEmpty(toEdit.getText().toString()))
                || (ccEdit != null && ccEdit.getText() != null && !CNMLJCmnUtil.isEmpty(ccEdit.getText().toString()))
                || (subjectEdit != null && subjectEdit.getText() != null && !CNMLJCmnUtil.isEmpty(subjectEdit.getText().toString()))
                || (fileNameEdit != null && fileNameEdit.getText() != null && !CNMLJCmnUtil.isEmpty(fileNameEdit.getText().toString()))
                || (bodyEdit != null && bodyEdit.getText() != null && !CNMLJCmnUtil.isEmpty(bodyEdit.getText().toString()))) {

            // Any non-empty field asks before discarding. In SendResultAlertListener, button 1
            // leaves and other buttons clear mClickedFlg.
            showAlertDialog("PROVIDE_ADDRESS_CONFIRM_ENTERED_TAG", R.string.ms_ConfirmDestructionSetting,
                    R.string.gl_Destruction, R.string.gl_Cancel, true);
        } else {
            // Without input the screen switches to AppContextHolder.returnScreen at once. The
            // method returns true on every path.
            switchFragment(AppContextHolder.returnScreen);
        }
        return true;
    }

    /**
     *  押下リスナのnotify.
     *  @param view 押下されたビュー
     */
    @Override
    public void onClick(View view) {
        // One handler for every button. mClickedFlg blocks repeated taps until the flow started
        // here clears it.
        if (view != null) {
            if (mClickedFlg) {
                return;
            }

            // キーボードを閉じる
            hideKeyboard(toAddressEdit);
            hideKeyboard(ccAddressEdit);
            hideKeyboard(mailTitleEdit);
            hideKeyboard(fileNameEdit);
            hideKeyboard(mailTextEdit);

            // Moves focus off the edit fields after the keyboard is hidden.
            if (null != printerNameView) {
                printerNameView.requestFocus();
            }

            // The title bar acts as the back key and returns before the flag is set, because
            // onBackKey checks and sets the flag itself.
            if (view.getId() == R.id.send_linear_title) {
                onBackKey();
                return;
            }
            mClickedFlg = true;

            if (view.getId() == R.id.send_img_nfc) {
                // NFCタッチ通知ダイアログを表示する
                Objects.requireNonNull(AppFeatures.getInstance());
                FragmentManager fragmentManager = ScreenRouter.instance.getFragmentManager();
                // If the dialog is already shown or there is no fragment manager, the flag is
                // cleared so clicks work again. Otherwise NfcTouchDialogListener clears it on
                // dismissal.
                boolean isShown = true;
                if (fragmentManager != null && fragmentManager.findFragmentByTag(
                        "PROVIDE_ADDRESS_NFC_TOUCH_TAG") == null) {
                    nfcDialog = CNDECustomDialog.newInstanceById(
                            new NfcTouchDialogListener(false),
                            R.string.gl_NfcTitle,
                            0, R.string.gl_Ok, R.string.gl_Cancel,
                            R.layout.common_nfc_touch_dialog, true);

                    // 表示
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // nfcDialog keeps the instance so the help link in the dialog can dismiss it.
                    transaction.add(nfcDialog, "PROVIDE_ADDRESS_NFC_TOUCH_TAG");
                    transaction.commitAllowingStateLoss();
                } else {
                    isShown = false;
                }
                mClickedFlg = isShown;
            } else if (view.getId() == R.id.send_img_send) {
                // Cleared before every send attempt; showErrorForCode reads it for the NCA
                // certificate message.
                ViewUtil.certificateChecked = false;

                // With no NFC device, outside selected-printer mode, and both features 2 and 11
                // restricted, the send is refused with the permission alert.
                if (!nfcTouched && !DialogUtils.isSelectedPrinterMode()
                        && FeatureUtil.isRestricted(2, getActivity())
                        && FeatureUtil.isRestricted(11, getActivity())) {
                    showAlertDialog("PROVIDE_ADDRESS_CANNOT_SEND_ERROR_TAG",
                            R.string.ms_NoPermissionCameraServiceSendSetting,
                            0, R.string.gl_Cancel, true);
                    return;
                }

                collectInput();

                // データが入っているかをチェック.
                int dataLength = 0;

                // TO.
                if (toAddresses != null && toAddresses.length > 0) {
                    // dataLength only shows whether anything was entered. It adds address counts
                    // to text lengths, so one TO address with everything else empty gives 1.
                    dataLength = dataLength + toAddresses.length;
                }

                // CC.
                if (ccAddresses != null && ccAddresses.length > 0) {
                    dataLength = dataLength + ccAddresses.length;
                }

                // メールタイトル.
                if (!CNMLJCmnUtil.isEmpty(mailTitle)) {
                    dataLength = dataLength + mailTitle.length();
                }

                // ファイル名.
                if (!CNMLJCmnUtil.isEmpty(fileName)) {
                    dataLength = dataLength + fileName.length();
                }

                // メール本文.
                if (!CNMLJCmnUtil.isEmpty(mailText)) {
                    dataLength = dataLength + mailText.length();
                }

                // 入力チェック.
                boolean isSendEnable;
                // Checks run in order: nothing entered, TO addresses, CC addresses, subject over
                // 40, file name over 24, body over 140. The first failure shows its dialog and
                // ends the click.
                if (dataLength == 0) {
                    showAlertDialog("PROVIDE_ADDRESS_SENDDATA_ERROR_TAG", R.string.ms_NothingHasData,
                            R.string.gl_Ok, 0, true);
                    isSendEnable = false;
                } else if (validateAddresses(toAddresses) && validateAddresses(ccAddresses)) {
                    // Example: a 41-character subject fails and a 40-character one passes.
                    if (mailTitle != null && 40 < mailTitle.length()) {
                        showMessageDialog("PROVIDE_ADDRESS_SENDDATA_ERROR_TAG",
                                String.format(getString(R.string.ms_MailSubjectMaxLengthError),
                                        String.valueOf(40)),
                                getString(R.string.gl_Ok), null);
                        isSendEnable = false;
                    } else if (fileName != null && 24 < fileName.length()) {
                        showMessageDialog("PROVIDE_ADDRESS_SENDDATA_ERROR_TAG",
                                String.format(getString(R.string.ms_MailFileNameMaxLengthError),
                                        String.valueOf(24)),
                                getString(R.string.gl_Ok), null);
                        isSendEnable = false;
                    } else if (mailText != null && 140 < mailText.length()) {
                        showMessageDialog("PROVIDE_ADDRESS_SENDDATA_ERROR_TAG",
                                String.format(getString(R.string.ms_MailBodyMaxLengthError),
                                        String.valueOf(140)),
                                getString(R.string.gl_Ok), null);
                        isSendEnable = false;
                    } else {
                        isSendEnable = true;
                    }
                } else {
                    isSendEnable = false;
                }

                // A failed check also drops a device left by an NFC touch, so the next click
                // starts clean.
                if (!isSendEnable) {
                    AppContextHolder.selectedDevice = null;
                    return;
                }

                // 送信可
                Analytics.startTrace("provideAddress");
                // Per-send flags are reset before the route is chosen; startSend and the scan path
                // set them again.
                this.connectWifiDirect = false;
                this.passwordVerified = false;
                this.isRealTime = false;
                // Route order: selected-printer mode without NFC uses the default printer. An NFC
                // touch uses the touched device. Otherwise a BLE scan runs when feature 9 is open
                // and a data fragment is bound, and the QR screen is the last resort.
                if (DialogUtils.isSelectedPrinterMode() && !nfcTouched) {
                    CNMLDevice dev = CNMLDeviceManager.getDefaultDevice();
                    if (dev instanceof BleDevice) {
                        this.device = (BleDevice) dev;
                        startSend(this.device);
                    }
                } else if (mActivityListener != null) {
                    if (this.nfcTouched) {
                        CNMLDevice dev = AppContextHolder.selectedDevice;
                        if (dev instanceof BleDevice) {
                            this.device = (BleDevice) dev;
                            if ("Direct".equals(this.device.getConnectionType())) {
                                this.connectWifiDirect = true;
                            }
                            startSend(this.device);
                            AppContextHolder.selectedDevice = null;
                        } else {
                            // An NFC flag without a BleDevice ends the flow.
                            finishSendFlow();
                        }
                    } else if (!FeatureUtil.isRestricted(9, getActivity())) {
                        // Input is saved because the scan can end in the QR screen, which replaces
                        // this one.
                        saveSessionData();

                        if (null != dataFragment) {
                            settingViewWait(View.VISIBLE);

                            // 端末検索を開始
                            int iResult = 35139859;
                            if (dataFragment instanceof CNDEBleLollipopDataFragment) {
                                iResult = ((CNDEBleLollipopDataFragment) dataFragment).startScanDevices(null, false);
                            }

                            if (iResult == 0) {
                                cancelTimer();

                                // ScanTimeoutTask is scheduled at once and then every 500 ms, with
                                // a deadline 5000 ms from now; onItemChanged cancels it when the
                                // scan reports.
                                long endTime = System.currentTimeMillis() + 5000L;
                                timer = new Timer();
                                timer.schedule(new ScanTimeoutTask(this, endTime), 0L, 500L);
                            } else {
                                // If the scan cannot start, the QR screen is used instead.
                                launchQrCodeScreen();
                            }
                        }
                    } else {
                        saveSessionData();
                        launchQrCodeScreen();
                    }
                }
            } else if (view.getId() == R.id.send_img_add_to_address) {
                // The flag is cleared at once because the picker returns through onActivityResult,
                // which clears it too.
                pickContact(100);
                mClickedFlg = false;
            } else if (view.getId() == R.id.send_img_add_cc_address) {
                pickContact(101);
                mClickedFlg = false;
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.send01_provide_address, container, false);
    }

    /**
     * デストロイ.
     */
    @Override
    public void onDestroy() {
        // Stops the timer, the scan and the BLE tasks. Their listeners are cleared first so late
        // reports do not reach this fragment.
        super.onDestroy();

        // タイマーを解放
        cancelTimer();

        // 端末検索を停止.
        if (dataFragment instanceof CNDEBleLollipopDataFragment) {
            ((CNDEBleLollipopDataFragment) dataFragment).stopScanDevices();
        }

        // プリンタのロック解除を停止
        if (unlockPanelTask != null) {
            unlockPanelTask.listener = null;
            unlockPanelTask = null;
        }

        // Wi-Fi接続終了を停止
        if (stopConnectionTask != null) {
            stopConnectionTask.randomNumberListener = null;
            stopConnectionTask = null;
        }

        // 強制Wi-Fi接続終了を停止
        if (forceStopConnectionTask != null) {
            forceStopConnectionTask.listener = null;
            forceStopConnectionTask = null;
        }

        // データフラグメントのリスナを解除.
        bindDataFragment(null);

        // Image views release their drawables and are dropped; the edit fields keep their
        // references.
        ViewUtil.releaseImage(nfcImage);
        ViewUtil.releaseImage(addToAddressImage);
        ViewUtil.releaseImage(addCcAddressImage);
        ViewUtil.releaseImage(sendImage);
        nfcImage = null;
        addToAddressImage = null;
        addCcAddressImage = null;
        sendImage = null;
    }

    /**
     * NFCタッチ時のデバイス取得
     * @param result 実行結果
     * @param dev 取得したデバイスデータ（取得成功の場合のみ）
     * @param isClose WiFiダイレクトの場合のみ、デバイスとの接続切断要否
     */
    @Override
    public void onDetectNfcTouchedDevice(int result, CNMLDevice dev, boolean isClose) {
        // A non-BleDevice result shows the NFC alert, and mClickedFlg follows whether it was
        // shown. A BleDevice with isClose true is queued and sent by clicking the send button in
        // code, so the normal input checks run. A BleDevice with isClose false changes nothing.
        mClickedFlg = false;

        if (!(dev instanceof BleDevice)) {
            // NFCタッチ時のエラーダイアログ表示
            mClickedFlg = ViewUtil.showNfcTouchAlert(ScreenRouter.instance.getFragmentManager(), result, new NfcTouchAlertListener());
        } else if (isClose) {
            // The touch is ignored unless the send button is visible and enabled.
            if (sendImage != null && sendImage.getVisibility() == View.VISIBLE && sendImage.isEnabled()) {
                AppContextHolder.selectedDevice = dev;
                this.nfcTouched = true;
                sendImage.performClick();
            }
        }
    }

    /**
     * リジューム.
     */
    @Override
    public void onResume() {
        super.onResume();

        CNMLACmnLog.outObjectMethod(2, this, "onResume");

        // Any dialogs still present under these tags are closed on every resume.
        dismissDialogFragment("BLE_DEVICE_INFO_GETTING_TAG");
        dismissDialogFragment("QR_READ_RESULT_SUCCESS_TAG");
    }

    @Override
    public void onLoginFinished(@NonNull RemotePrinter printer, @NonNull AuthStatus loginResult, int result) {
        boolean isShown = false;
        // Result 2 only clears mClickedFlg and returns.
        if (2 == result) {
            mClickedFlg = false;
            return;
        }
        // Depends on the declaration order of AuthStatus: ordinal 0 is success and 1 is a login
        // failure. Reordering that enum changes these branches.
        int ordinal = loginResult.ordinal();
        if (ordinal == 0) {
            CNMLACmnLog.outObjectInfo(2, this,
                    "expansionPrinterLoginFinishNotify", "RLSログイン成功");
            // Login succeeded, so the send is repeated; its result comes back to
            // onAddressServiceFinished.
            sendAddressBook(this.device);
        } else if (ordinal == 1) {
            CNMLACmnLog.outObjectInfo(2, this,
                    "expansionPrinterLoginFinishNotify", "RLSログイン失敗");
            RemotePrinter target = this.device;
            // On NCA printers a failed login shows the password error, and RapErrorAlertListener
            // reopens the password dialog. Otherwise, or if that alert is already up, 35008899 is
            // reported with the authentication message.
            if (target != null && target.isNcapPlatform()) {
                CNMLACmnLog.outObjectInfo(2, this,
                        "expansionPrinterLoginFinishNotify", "RAP再入力");
                FragmentManager fm = ScreenRouter.instance.getFragmentManager();
                if (fm != null && fm.findFragmentByTag("PROVIDE_ADDRESS_REMOTE_ACCESS_PASSWORD_ERROR_TAG") == null) {
                    CNDEAlertDialog alertDialog
                            = CNDEAlertDialog.newInstanceById(
                            new RapErrorAlertListener(),
                            R.string.ms_ReRAPError,
                            R.string.gl_Ok, 0, true);
                    DialogShower.show(fm, alertDialog, "PROVIDE_ADDRESS_REMOTE_ACCESS_PASSWORD_ERROR_TAG");
                    isShown = true;
                }
            }
            if (!isShown) {
                handleError(35008899);
            }
        } else {
            CNMLACmnLog.outObjectInfo(2, this,
                    "expansionPrinterLoginFinishNotify", "その他エラー（ " + loginResult.toString() + "）");
            // Any other status is reported as 35008898, the device login error.
            handleError(35008898);
        }
    }

    /**
     * 待機ビューの表示状態を設定する.
     */
    public final void settingViewWait(int isVisibilityValue) {
        // Instance counterpart of setWaitViewVisibility; a null view is skipped.
        ViewGroup view = this.waitView;
        if (view != null) {
            view.setVisibility(isVisibilityValue);
        }
    }

    @Override
    public void onRequestFinished(@NonNull RemotePrinter printer, int result) {
        // Result of startCertificateCheck. The work is posted to the main handler and does nothing
        // when device has been cleared meanwhile.
        CNMLACmnLog.outObjectMethod(3, this,
                "expansionPrinterCheckCertificateFinishNotify", "resultCode = " + result);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BleDevice target = device;
                if (target != null) {
                    if (result != 0) {
                        // 34484992 is the one failure that asks the user to accept a self-signed
                        // certificate. Every other failure reports 35008897.
                        if (result != 34484992) {
                            handleError(35008897);
                        } else {
                            // 自己署名証明書の受け入れ確認
                            FragmentManager fragmentManager = ScreenRouter.instance.getFragmentManager();
                            if (fragmentManager != null
                                    && fragmentManager.findFragmentByTag("PROVIDE_ADDRESS_PRINT_RELEASE_DIALOG_SKIP_CHECK_CERTIFICATE_TAG")
                                    == null) {
                                // CertificateDialogListener continues: Allow proceeds like a
                                // passed check, Cancel reports 2, and any other dismissal ends the
                                // flow.
                                CNDECustomDialog dialog = CNDECustomDialog.newInstanceById(
                                        new CertificateDialogListener(), 0,
                                        R.string.ms_ConfirmAllowsSelfSignedCertificate,
                                        R.string.gl_AllowsSelfSignedCertificate,
                                        R.string.gl_Cancel,
                                        R.layout.common_certificate_dialog, true);
                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                transaction.add(dialog,
                                        "PROVIDE_ADDRESS_PRINT_RELEASE_DIALOG_SKIP_CHECK_CERTIFICATE_TAG");
                                transaction.commitAllowingStateLoss();
                            }
                        }
                    } else {
                        // A passed check follows the same unlock-or-send choice as startSend's
                        // branch for allowed certificates.
                        String address = target.getBluetoothAddress();
                        if (!DialogUtils.isSelectedPrinterMode() && address != null) {
                            CNMLACmnLog.outObjectInfo(2, this, "expansionPrinterCheckCertificateFinishNotify",
                                    "BLE強制ログインの開始");
                            if (!"-----".equals(UserInfo.getUserName())) {
                                BleConnectTask connectTask = new BleConnectTask(device,
                                        BleConnectTask.BleConnectStatus.UNLOCK_CONTROL_PANEL);
                                connectTask.listener = CNDEProvideAddressFragment.this;
                                if (connectTask.connect(true) != 0) {
                                    sendAddressBook(device);
                                }
                            } else {
                                showGuestLoginDialog();
                            }
                        } else {
                            sendAddressBook(device);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onUnlockFinished(@NonNull BleUnlockControlPanelTask task, int result) {
        // End of the panel unlock. The task and the BLE link are released before deciding, and the
        // random-number dialog is closed in case it is still open.
        CNMLACmnLog.outObjectMethod(3, this,
                "bleUnlockControlPanelFinishNotify", "resultCode = " + result);
        if (unlockPanelTask != null) {
            unlockPanelTask.listener = null;
            unlockPanelTask = null;
        }
        if (device != null) {
            device.listener = null;
            device.release();
        }

        dismissDialogFragment("BLE_RANDOM_NUMBER_CHECK_TAG");

        // 35128064 is handled as cancel (2), and 35139845 as 35008900, shown with the login-info
        // tag. Any other result, failures included, still sends the book; passwordVerified becomes
        // true only on 0.
        if (result == 35128064) {
            handleError(2);
        } else if (result == 35139845) {
            handleError(35008900);
        } else {
            if (result == 0) {
                passwordVerified = true;
            }
            sendAddressBook(device);
        }
    }

    /**
     * Random number from the forced Wi-Fi stop task, shown in the same dialog as the other
     * sources.
     */
    @Override
    public void onRandomNumberNotify(@NonNull BleForceStopConnectionTask task, @NonNull String randomNumber, int result) {
        CNMLACmnLog.outObjectMethod(3, this,
                "bleGetRandomNumberNotify", "from BleForceStopConnection");
        CNMLACmnLog.outObjectInfo(2, this,
                "bleGetRandomNumberNotify", "resultCode = " + result);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showRandomNumberDialog(CNDEProvideAddressFragment.this, randomNumber);
            }
        });
    }

    /* ------------------------------------------------------------------------------------ *
     * 通知用リスナ 各ダイアログごとのリスナ
     * ------------------------------------------------------------------------------------ */

    /**
     * 乱数確認用リスナ.
     */
    public class RandomNumberCheckListener
            extends BaseDialogListener
            implements CNDECustomDialog.DialogListener {

        /**
         * Button 1 (Next) sends the number back; any other button releases the BLE link and ends
         * the step.
         */
        @Override
        public void onDialogDismissed(String tag, int buttonResult) {
            if (buttonResult != 1) {
                if (device != null) {
                    device.listener = null;
                    device.release();
                }
                // Cancel shows the canceling dialog and reports 2 after 2000 ms. Other dismissals
                // only close the sending dialog.
                if (buttonResult == 2) {
                    showCancelingDialog();
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handleError(2);
                        }
                    }, 2000L);
                }
                dismissSendingDialog();
                mClickedFlg = false;
            } else {
                // 乱数をプリンタに送信する
                int iResult = 35139859;
                // The tasks are checked in order: unlock, stop, then forced stop. If none holds a
                // number, the preset nonzero code stays and the failure branch runs.
                if (unlockPanelTask != null) {
                    String randomNumber = unlockPanelTask.randomNumber;
                    if (randomNumber != null) {
                        iResult = unlockPanelTask.device.sendRandomNumber(randomNumber);
                    }
                } else if (stopConnectionTask != null) {
                    String randomNumber = stopConnectionTask.randomNumber;
                    if (randomNumber != null) {
                        iResult = stopConnectionTask.device.sendRandomNumber(randomNumber);
                    }
                } else if (forceStopConnectionTask != null) {
                    String randomNumber = forceStopConnectionTask.randomNumber;
                    if (randomNumber != null) {
                        iResult = forceStopConnectionTask.device.sendRandomNumber(randomNumber);
                    }
                }
                // On a send failure the Wi-Fi end notice appears only for the stop tasks with
                // Wi-Fi marked as connected. The device is then released and dropped, so later
                // result steps find no device.
                if (iResult != 0) {
                    if ((stopConnectionTask != null || forceStopConnectionTask != null)
                            && connectWifiDirect && !DialogUtils.isSelectedPrinterMode()) {
                        showAlertDialog(
                                "PROVIDE_ADDRESS_END_WIFI_CONNECTION_ERROR_NOT_CLOSE_VIEW_TAG",
                                R.string.ms_EndWiFiConnection, R.string.gl_Ok, 0, true);
                    }
                    if (device != null) {
                        device.listener = null;
                        device.release();
                        device = null;
                    }
                    dismissSendingDialog();
                    mClickedFlg = false;
                }
            }
        }

        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
        }
    }

    /**
     * NFCタッチ時のエラーダイアログ用リスナ.
     */
    public class NfcTouchAlertListener
            extends BaseDialogListener
            implements CNDEAlertDialog.DialogListener {

        /**
         * Clicks work again once the NFC error is dismissed.
         */
        @Override
        public void onDialogDismissed(String tag, int buttonResult) {
            mClickedFlg = false;
        }

        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
        }
    }

    /**
     * 即時登録失敗時のエラーダイアログ用リスナ.
     */
    public class ImmediateErrorDialogListener
            extends BaseDialogListener
            implements CNDECustomDialog.DialogListener {

        /**
         * Kept so its drawable can be released when the dialog closes.
         */
        public TextView notImmediateText;

        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
            // The scan is over, so the wait view is hidden while the dialog is shown.
            setWaitViewVisibility(CNDEProvideAddressFragment.this, View.INVISIBLE);
            TextView text = (TextView) dialog.findViewById(R.id.send_text_not_immediate);
            notImmediateText = text;
            if (text != null) {
                text.setCompoundDrawablesWithIntrinsicBounds(
                        0, R.drawable.img_proximity_explanation, 0, 0);
            }
        }

        /**
         * ダイアログのdismissに伴うコールバック.
         *
         * @param tag          ダイアログ表示時に渡されたタグ
         * @param buttonResult 押下されたボタン
         */
        @Override
        public void onDialogDismissed(String tag, int buttonResult) {
            // Continue with a known device rescans, which also restarts the 10-second timer.
            // Continue without a device falls through to the finishing branch below.
            if (1 == buttonResult) {
                // 続行ボタン:再度検索する
                if (device != null) {
                    startScanDevices(device);
                    ViewUtil.releaseImage(notImmediateText);
                    return;
                }
            }
            // Cancel goes through handleError(2). For a real-time device that first forces the
            // Wi-Fi stop; otherwise it ends the flow.
            if (2 == buttonResult) {
                // キャンセルボタン
                handleError(2);
            } else {
                // Other dismissals end the flow and forget the device.
                dismissSendingDialog();
                finishSendFlow();
                device = null;
            }
            ViewUtil.releaseImage(notImmediateText);
        }
    }

    /**
     * 証明書確認用リスナ.
     */
    public class CertificateDialogListener
            extends BaseDialogListener
            implements CNDECustomDialog.DialogListener {

        /**
         * Found when the dialog is shown and read when Allow is pressed.
         */
        @Nullable
        public CheckBox neverDisplayCheck;

        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
            // 「次回からこのダイアログを表示しない」チェックボックス
            neverDisplayCheck = (CheckBox) dialog.findViewById(R.id.common_certificate_neverDisplay);
        }

        @Override
        public void onDialogDismissed(String tag, int buttonResult) {
            // On Allow, the checkbox decides whether the device keeps allowing self-signed
            // certificates, and the certificate is marked as confirmed. In selected-printer mode
            // the device list is saved so the choice is kept.
            if (buttonResult == 1) {
                // 許可ボタン.
                RemotePrinter target = device;
                if (target != null) {
                    // チェックボックスの値をデバイス情報に設定.
                    CheckBox check = neverDisplayCheck;
                    // Without the checkbox no setting changes, but the send still continues below.
                    if (check != null) {
                        target.setAllowsSelfSignedCertificate(check.isChecked());
                        device.setConfirmedSelfSignedCertificate(true);

                        if (DialogUtils.isSelectedPrinterMode()) {
                            CNMLDeviceManager.savePreference();
                        }
                    }
                    String address = device.getBluetoothAddress();

                    // The same unlock-or-send choice as in startSend and onRequestFinished.
                    if (!DialogUtils.isSelectedPrinterMode() && address != null) {
                        if (!"-----".equals(UserInfo.getUserName())) {
                            BleConnectTask connectTask = new BleConnectTask(device, BleConnectTask.BleConnectStatus.UNLOCK_CONTROL_PANEL);
                            connectTask.listener = CNDEProvideAddressFragment.this;
                            if (connectTask.connect(true) != 0) {
                                sendAddressBook(device);
                            }
                        } else {
                            showGuestLoginDialog();
                        }
                    } else {
                        sendAddressBook(device);
                    }
                }
            } else if (buttonResult == 2) {
                // キャンセルボタン.
                handleError(2);
            } else {
                // Any other dismissal ends the flow without an error dialog.
                dismissSendingDialog();
                finishSendFlow();
            }
        }
    }

    /**
     * ゲストログイン案内ダイアログ用リスナ.
     */
    public class GuestLoginAlertListener extends BaseDialogListener implements CNDEAlertDialog.DialogListener {

        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
            // The sending dialog is closed while the guest prompt is shown; OK opens it again
            // before sending.
            dismissSendingDialog();
        }

        /**
         * ダイアログのdismissに伴うコールバック.
         *
         * @param tag          ダイアログ表示時に渡されたタグ
         * @param buttonResult 押下されたボタン
         */
        @Override
        public void onDialogDismissed(String tag, int buttonResult) {
            // OK sends without a BLE unlock; Cancel reports 2; any other dismissal only re-enables
            // clicks.
            if (buttonResult == 1) {
                // OKボタン:アドレス帳配信を開始する
                showSendingDialog();
                sendAddressBook(device);
            } else if (buttonResult == 2) {
                // キャンセル
                handleError(2);
            } else {
                mClickedFlg = false;
            }
        }
    }

    /**
     * キャンセル中ダイアログ用リスナ.
     */
    public class CancelingProgressListener
            extends BaseDialogListener
            implements CNDEProgressDialog.ProgressDialogListener {

        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
            // The wait view is hidden once the canceling dialog appears.
            setWaitViewVisibility(CNDEProvideAddressFragment.this, View.INVISIBLE);
        }

        @Override
        public void onDialogDismissed(String tag, int buttonResult) {
        }

        /**
         * キャンセル通知.
         * @param tag ダイアログ表示時に渡されたタグ
         */
        @Override
        public void onDialogCancelled(String tag) {
        }
    }

    /**
     * 送信中ダイアログ用リスナ.
     */
    public class SendingProgressListener
            extends BaseDialogListener
            implements CNDEProgressDialog.ProgressDialogListener {

        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
            // The wait view is hidden once the sending dialog appears.
            setWaitViewVisibility(CNDEProvideAddressFragment.this, View.INVISIBLE);
        }

        @Override
        public void onDialogDismissed(String tag, int buttonResult) {
        }

        /**
         * キャンセル通知.
         * @param tag ダイアログ表示時に渡されたタグ
         */
        @Override
        public void onDialogCancelled(String tag) {
        }
    }

    /**
     * 送信結果リスナ.
     */
    public class SendResultAlertListener
            extends BaseDialogListener
            implements CNDEAlertDialog.DialogListener {

        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
            // Posted for every alert this listener serves, including input errors and the complete
            // dialog, as soon as it is shown.
            setWaitViewVisibility(CNDEProvideAddressFragment.this, View.INVISIBLE);
            mainHandler.post(new FinishSendRunnable(CNDEProvideAddressFragment.this));
        }

        /**
         * ダイアログのdismissに伴うコールバック.
         *
         * @param tag          ダイアログ表示時に渡されたタグ
         * @param buttonResult 押下されたボタン
         */
        @Override
        public void onDialogDismissed(String tag, int buttonResult) {
            // The top screen is the default place to go after finishing.
            ScreenRouter.ScreenType screenType = ScreenRouter.ScreenType.TOP001_TOP;

            // The tag decides the follow-up. Except for the maximum-address case, which returns
            // early, every branch ends by stopping the trace, clearing nfcTouched and dropping the
            // device.
            if (tag.equals("PROVIDE_ADDRESS_SENDDATA_ERROR_TAG")) {
                // 入力エラー
                dismissSendingDialog();
                mClickedFlg = false;
            } else if (tag.equals("PROVIDE_ADDRESS_GENERAL_ERROR_TAG")) {
                // 共通エラー
                dismissSendingDialog();
                // A Direct Wi-Fi connection outside selected-printer mode chains the not-close
                // Wi-Fi notice, whose dismissal clears mClickedFlg. Otherwise the flag is cleared
                // now.
                if (connectWifiDirect && !DialogUtils.isSelectedPrinterMode()) {
                    showAlertDialog("PROVIDE_ADDRESS_END_WIFI_CONNECTION_ERROR_NOT_CLOSE_VIEW_TAG",
                            R.string.ms_EndWiFiConnection, R.string.gl_Ok, 0, true);
                } else {
                    mClickedFlg = false;
                }
            } else if (tag.equals("PROVIDE_ADDRESS_CONTROLLER_VERSION_CHECK_ERROR_TAG")) {
                dismissSendingDialog();
                mClickedFlg = false;
            } else if (tag.equals("PROVIDE_ADDRESS_LOGIN_ERROR_TAG")) {
                // ログインエラー
                dismissSendingDialog();
                if (connectWifiDirect && !DialogUtils.isSelectedPrinterMode()) {
                    showAlertDialog("PROVIDE_ADDRESS_END_WIFI_CONNECTION_ERROR_NOT_CLOSE_VIEW_TAG",
                            R.string.ms_EndWiFiConnection, R.string.gl_Ok, 0, true);
                } else {
                    mClickedFlg = false;
                }
            } else if (tag.equals("PROVIDE_ADDRESS_FAIL_ADDRESS_BOOK_SEND_ERROR_TAG")) {
                // アドレス帳が配信されなかった場合
                dismissSendingDialog();
                if (connectWifiDirect && !DialogUtils.isSelectedPrinterMode()) {
                    showAlertDialog("PROVIDE_ADDRESS_END_WIFI_CONNECTION_ERROR_NOT_CLOSE_VIEW_TAG",
                            R.string.ms_EndWiFiConnection, R.string.gl_Ok, 0, true);
                } else {
                    mClickedFlg = false;
                }
            } else if (tag.equals("PROVIDE_ADDRESS_DEVICE_REGISTRATION_LIMIT_ERROR_TAG")) {
                // デバイス登録上限数エラー
                if (connectWifiDirect && !DialogUtils.isSelectedPrinterMode()) {
                    // Over the registration limit: the close-view Wi-Fi notice comes first and
                    // leads to the top screen, otherwise the screen switches at once.
                    showAlertDialog("PROVIDE_ADDRESS_END_WIFI_CONNECTION_ERROR_CLOSE_VIEW_TAG",
                            R.string.ms_EndWiFiConnection, R.string.gl_Ok, 0, true);
                } else {
                    switchFragment(screenType);
                }
            } else if (tag.equals("PROVIDE_ADDRESS_END_WIFI_CONNECTION_ERROR_CLOSE_VIEW_TAG")) {
                // Wi-Fi接続切断完了
                switchFragment(screenType);
            } else if (tag.equals("DIRECT_CONNECTION_STOP_ERROR_TAG")) {
                switchFragment(screenType);
            } else if (tag.equals("PROVIDE_ADDRESS_END_WIFI_CONNECTION_ERROR_NOT_CLOSE_VIEW_TAG")) {
                // Wi-Fi接続切断完了・閉じない
                mClickedFlg = false;
            } else if (tag.equals("PROVIDE_ADDRESS_CANNOT_SEND_ERROR_TAG")) {
                // 送信不可
                dismissSendingDialog();
                mClickedFlg = false;
            } else if (tag.equals("PROVIDE_ADDRESS_LOGIN_INFO_ERROR_TAG")) {
                // ログイン情報エラー
                dismissSendingDialog();
                if (connectWifiDirect && !DialogUtils.isSelectedPrinterMode()) {
                    showAlertDialog("PROVIDE_ADDRESS_END_WIFI_CONNECTION_ERROR_NOT_CLOSE_VIEW_TAG",
                            R.string.ms_EndWiFiConnection, R.string.gl_Ok, 0, true);
                } else {
                    mClickedFlg = false;
                }
            } else if (tag.equals("PROVIDE_ADDRESS_CONFIRM_ENTERED_TAG")) {
                // 変更を破棄しますか？
                if (buttonResult != 1) {
                    // Only button 1 discards the input and leaves.
                    mClickedFlg = false;
                } else {
                    switchFragment(AppContextHolder.returnScreen);
                }
            } else if (tag.equals("PROVIDE_ADDRESS_COMPLETE_SEND_ADDRESS_MAX_ADDR_ERROR_TAG")) {
                // アドレス帳件数超過
                showCompleteDialog();
                // After the maximum-address alert the normal complete dialog follows. Returning
                // early keeps device and nfcTouched for that dialog's own dismissal.
                return;
            } else if (tag.equals("PROVIDE_ADDRESS_COMPLETE_SEND_TAG")) {
                // isResult is false when error codes mapped to this tag arrive here; then only the
                // screen reopens.
                if (isResult) {
                    if (DialogUtils.isSelectedPrinterMode()) {
                        AnalyticsLogger.logEvent(118);
                        AnalyticsLogger.flush();
                    }

                    boolean isBleDevice = false;
                    // NFC-touched devices count as BLE devices when isNcapPlatform is true or
                    // ModelList contains their model. The Wi-Fi restore below is skipped for them.
                    if (device != null && nfcTouched) {
                        String model = device.getModelName();
                        if (device.isNcapPlatform() || ModelList.contains(model)) {
                            isBleDevice = true;
                        }
                    }

                    // The restore runs for other devices, except in selected-printer mode without
                    // an NFC touch.
                    if (!isBleDevice && (!DialogUtils.isSelectedPrinterMode() || nfcTouched)) {
                        DeviceStore sessionManager = DeviceStore.getInstance();
                        // The store's callback is cleared before the restore starts.
                        sessionManager.callback = null;

                        // 接続元Wi-Fiの復元
                        boolean isRestored = true;

                        // On API 29 and later releasing the requested network restores the one
                        // before. On earlier versions
                        // the previous network is rejoined only when the current SSID is the one
                        // switched to and differs from the previous one. If the previous network
                        // has no saved configuration, Wi-Fi is simply disconnected.
                        if (Build.VERSION.SDK_INT >= 29) {
                            isRestored = WifiNetworkHelper.disableWifiNetwork(CNMLManager.getContext());
                        } else {
                            String mySsid = null;
                            if (WifiUtil.isWifiConnected()) {
                                mySsid = WifiUtil.getConnectedSsid();
                            }
                            String connSsid = DeviceStore.ssidOf(sessionManager.previousNetwork);
                            String afterSsid = DeviceStore.ssidOf(sessionManager.changedNetwork);

                            // Example: switched from home network H to printer network P. Current
                            // SSID P differs from H, so H's saved configuration is joined with a
                            // 20000 ms limit. Current SSID H fails the second check, and previous
                            // equal to changed hits the third; both leave isRestored false.
                            if (afterSsid == null) {
                                CNMLACmnLog.outStaticInfo(2, DeviceStore.class.getName(), "executeRestoration", "false：変更後SSIDがnull");
                                isRestored = false;
                            } else if (!afterSsid.equals(mySsid)) {
                                CNMLACmnLog.outStaticInfo(2, DeviceStore.class.getName(), "executeRestoration", "false：接続中のSSIDと[変更後SSID]が異なる");
                                isRestored = false;
                            } else if (mySsid.equals(connSsid)) {
                                CNMLACmnLog.outStaticInfo(2, DeviceStore.class.getName(), "executeRestoration", "接続中のSSIDと変更前SSIDが一致しているため終了（接続済み）");
                                isRestored = false;
                            } else {
                                WifiConfiguration config = DeviceStore.findConfiguration(sessionManager.previousNetwork);
                                // No saved configuration: Wi-Fi is turned off, and isRestored
                                // stays true.
                                if (config == null) {
                                    CNMLACmnLog.outStaticInfo(2, DeviceStore.class.getName(), "executeRestoration", "Wi-Fiの切断 - " + mySsid + " → 切断");
                                    WifiUtil.disableWifi();
                                } else {
                                    CNMLACmnLog.outStaticInfo(2, DeviceStore.class.getName(), "executeRestoration", "接続先の変更 - " + mySsid + " → " + connSsid);
                                    if (!WifiUtil.getInstance().connect(AppContextHolder.context, config, false, sessionManager, 20000L)) {
                                        isRestored = false;
                                    }
                                }
                            }
                        }

                        // After a restore the stored direct-connecting device preferences are
                        // cleared and Wi-Fi is no longer marked as connected, so no Wi-Fi end
                        // notice follows.
                        if (isRestored) {
                            SharedPreferences pref =
                                    AppContextHolder.context.getSharedPreferences("DirectConnectingDevice", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.clear().commit();
                            connectWifiDirect = false;
                        }
                    }

                    // With a device: the NFC path logs it and leaves, and a Direct BLE device gets
                    // the stop-direct-connection notice. Otherwise a new device beyond the
                    // registration limit gets the limit error; else the device is registered and
                    // the screen closes, through the Wi-Fi notice while Wi-Fi is still marked as
                    // connected.
                    if (device != null) {
                        if (nfcTouched) {
                            AnalyticsLogger.logNfcDevice(device);
                            if (isBleDevice &&
                                    "Direct".equals(device.getConnectionType())) {
                                showAlertDialog("DIRECT_CONNECTION_STOP_ERROR_TAG",
                                        R.string.ms_stopDirectConnectionForNFC, R.string.gl_Ok, 0, true);
                            } else if (connectWifiDirect && !DialogUtils.isSelectedPrinterMode()) {
                                // Wi-Fi切断し、閉じる
                                showAlertDialog("PROVIDE_ADDRESS_END_WIFI_CONNECTION_ERROR_CLOSE_VIEW_TAG",
                                        R.string.ms_EndWiFiConnection, R.string.gl_Ok, 0, true);
                            } else {
                                switchFragment(screenType);
                            }
                        } else if (ViewUtil.isDeviceLimitReached() &&
                                !CNMLDeviceManager.getRegisteredDevices().contains(device)) {
                            // 登録上限数エラー
                            showAlertDialog("PROVIDE_ADDRESS_DEVICE_REGISTRATION_LIMIT_ERROR_TAG",
                                    R.string.ms_CannotRegisterDeviceAnymore, R.string.gl_Ok, 0, true);
                        } else {
                            // RAPパスワードを記憶
                            if (device.isNcapPlatform() && !CNMLJCmnUtil.isEmpty(remoteAccessPassword)) {
                                // The password is only stored in encrypted form; if encryption
                                // yields null, the map is left unchanged.
                                String pass = CryptoUtil.encrypt(remoteAccessPassword);
                                if (pass != null) {
                                    device.getMap().put("RemoteAccessPassword", pass);
                                }
                            }
                            AppContextHolder.registerDevice(device);

                            if (!DialogUtils.isSelectedPrinterMode()) {
                                AnalyticsLogger.logDeviceRegistered();
                            }

                            if (connectWifiDirect && !DialogUtils.isSelectedPrinterMode()) {
                                // Wi-Fi切断し、閉じる
                                showAlertDialog("PROVIDE_ADDRESS_END_WIFI_CONNECTION_ERROR_CLOSE_VIEW_TAG",
                                        R.string.ms_EndWiFiConnection, R.string.gl_Ok, 0, true);
                            } else {
                                switchFragment(screenType);
                            }
                        }
                    } else {
                        switchFragment(screenType);
                    }
                } else {
                    // A failed send with this tag keeps the screen open, after the Wi-Fi notice
                    // when it applies.
                    mClickedFlg = false;
                    if (connectWifiDirect && !DialogUtils.isSelectedPrinterMode()) {
                        showAlertDialog("PROVIDE_ADDRESS_END_WIFI_CONNECTION_ERROR_NOT_CLOSE_VIEW_TAG",
                                R.string.ms_EndWiFiConnection, R.string.gl_Ok, 0, true);
                    }
                }
            }
            // Runs for every tag except the maximum-address case, which returned above.
            Analytics.stopTrace("provideAddress");
            nfcTouched = false;
            device = null;
        }
    }

    /**
     * NFC用ダイアログ表示リスナ.
     */
    public class NfcTouchDialogListener
            extends BaseDialogListener
            implements CNDECustomDialog.DialogListener {

        /** NFCタッチ誘導ダイアログ用メッセージテキスト. */
        public TextView nfcMessageText;

        /**
         * コンストラクタ.
         * @param isBackButton 戻るボタンがあるかないか
         */
        public NfcTouchDialogListener(boolean isBackButton) {
        }

        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
            // Only the NFC touch dialog is handled here: it gets an icon and two messages
            // separated by a blank line, and the help link is wired.
            if (tag != null && tag.equals("PROVIDE_ADDRESS_NFC_TOUCH_TAG")) {
                // NFCタッチ誘導ダイアログのテキストに、アイコンを表示する
                nfcMessageText = (TextView) dialog.findViewById(R.id.common_text_nfc_message);
                TextView helpText = (TextView) dialog.findViewById(R.id.common_text_nfc_help);
                if (nfcMessageText != null) {
                    nfcMessageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nfc_guide, 0, 0, 0);
                    String msg = AppContextHolder.context.getText(R.string.ms_NfcOffGuideForProvideAddress) +
                            System.getProperty("line.separator") + System.getProperty("line.separator") +
                            AppContextHolder.context.getText(R.string.ms_TouchDirectConnectionAfterStarting);
                    nfcMessageText.setText(msg);
                }
                if (helpText != null) {
                    helpText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Input is saved to the session holder before the help page opens, so
                            // onActivityCreated can restore it.
                            collectInput();
                            saveSessionData();
                            CNDECustomDialog current = nfcDialog;
                            if (current != null) {
                                // Setting button result 2 makes the dismissal count as a cancel,
                                // so onDialogDismissed does not open the NFC settings.
                                current.buttonResult = 2;
                                Dialog dialog = current.getDialog();
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                nfcDialog = null;
                            }
                            ViewUtil.openUrl(getActivity(), R.string.Common_HelpNFCTouch);
                        }
                    });
                }
            }
        }

        /**
         * ダイアログのdismissに伴うコールバック.
         *
         * @param tag          ダイアログ表示時に渡されたタグ
         * @param buttonResult 押下されたボタン
         */
        @Override
        public void onDialogDismissed(String tag, int buttonResult) {
            if (tag != null && tag.equals("PROVIDE_ADDRESS_NFC_TOUCH_TAG")) {
                // Button 1 opens the system NFC settings; every dismissal of this dialog clears
                // mClickedFlg.
                if (buttonResult == 1) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        Intent intent = new Intent();
                        // NFC設定画面を開く
                        intent.setAction("android.settings.NFC_SETTINGS");
                        activity.startActivity(intent);
                    }
                }
                ViewUtil.releaseImage(nfcMessageText);
                mClickedFlg = false;
            }
        }
    }

    /**
     * 再RAPログインのエラー時リスナ
     */
    public class RapErrorAlertListener extends BaseDialogListener implements CNDEAlertDialog.DialogListener {

        @Override
        public void onDialogDismissed(String tag, int buttonResult) {
            // Any dismissal reopens the password dialog, where the user enters the password again
            // or cancels.
            showRapPasswordDialog();
        }

        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
        }
    }

    /**
     * RAPサインインダイアログ用リスナ
     */
    public class RapPasswordDialogListener extends BaseDialogListener implements CNDECustomDialog.DialogListener {
        /**
         *  RAPパスワード入力フィールド.
         */
        public EditText passwordEdit;

        /**
         * ダイアログ表示イベント
         * @param tag ダイアログ表示時に渡されたタグ
         * @param dialog ダイアログ
         */
        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
            if (tag != null && dialog != null) {
                // The login button stays disabled until the field is non-empty; the watcher checks
                // again after every edit.
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

                // 初期状態ではOKボタンを無効化
                if (null != button) {
                    button.setEnabled(false);
                }

                EditText edit = (EditText) dialog.findViewById(R.id.send01_rap_edit_password);
                passwordEdit = edit;

                // 入力内容の監視
                if (null != edit) {
                    edit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            if (s != null && button != null) {
                                String sOut = s.toString();
                                button.setEnabled(!CNMLJCmnUtil.isEmpty(sOut));
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }
                    });
                }
            }
        }

        @Override
        public void onDialogDismissed(String tag, int buttonResult) {
            // Login stores the typed password in remoteAccessPassword and calls loginToDevice,
            // which skips the password dialog once it is set. Cancel reports 2, and any other
            // dismissal ends the flow.
            if (buttonResult == 1) {
                // ログイン
                EditText edit = passwordEdit;
                if (edit != null) {
                    remoteAccessPassword = edit.getText().toString();
                }
                loginToDevice(device);
            } else if (buttonResult == 2) {
                // キャンセル
                handleError(2);
            } else {
                dismissSendingDialog();
                finishSendFlow();
            }
        }
    }
}
