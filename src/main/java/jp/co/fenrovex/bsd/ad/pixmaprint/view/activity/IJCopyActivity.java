/*
 * Runs the remote copy screen: it shows the selected printer's copy settings, starts a colour or
 * monochrome copy on the printer, and reports the job's progress. A tap on a copy button passes
 * network and permission checks and reaches startCopy. startCopy turns the printer's stored
 * settings into a CopyRequest and starts a CopyThread. That thread talks to the printer through
 * the bound CopyService, waits for a password when asked, executes the job and polls its status.
 * It reports each outcome as a numbered message to messageHandler, which updates the dialogs on
 * the UI thread. copyState, copyThread, the service binding and the session lock are shared
 * between these parts, and resetCopyState returns them all to the idle state.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import app.analytics.AnalyticsLogger;
import app.analytics.PrinterLabels;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import app.tasks3.PrinterStatus;
import app.webarchive.PrinterConnectTask;

import app.printer.discovery.PrinterSearchUtil;

import app.di2.PrintSettingModule;

import printer.Printer;

import app.dialog.AlertDialogBuilder;
import app.widget.AlertDialogHelper;

import helper.CopyHelper;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.network.copy.CopyEventHandler;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.network.copy.CopyService;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.helper.ProgressIndicator;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.CLSSGetCopySettings;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.CLSSCopySettings;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjPrinterManager;

import app.ui.handlers.CopyStateObserver;
import listeners.ColorCopyClickListener;
import app.ui.handlers.CopyActivityObserver;
import app.ui.handlers.CopyConfirmClickListener;
import listeners.MonoCopyClickListener;
import app.ui.dialog.DeferredDialogTask;
import app.ui.handlers.CopyPassCancelClickListener;
import app.ui.handlers.IJCopyObserver;
import app.ui.handlers.CopyRememberPasswordListener;
import app.ui.handlers.CopyWebClickListener;
import app.ui.handlers.PrinterSearchObserver;
import app.ui.handlers.CopySettingItemClickListener;
import app.ui.handlers.CopyUrlClickListener;

import app.print.intent.PrintIntentHelper;

import app.net.NetUtils;

import printer.registration.PrinterRegistrar;
import app.di2.SettingsComponent;

import remote.CopyRequest;
import print.xmlresponse.XmlResponseParser;

import usecase.ManualSettingUseCase;

import app.printer.notify.ServerUrls;
import app.printer.notify.PrinterSettings;
import oa.SessionManager;

import app.ui.handlers.CopyPrinterObserver;

import app.tasks3.NetworkHelper;

import ui.ActivityNavigator;
import ui.SettingButtonHelper;
import app.printer.ui.CheckableListAdapter;

import app.viewmodel2.EventViewModel3;
import viewmodel.CopyViewModel;

import app.net.NetworkUtils;

/**
 * 本機能のトップ画面。
 */
public class IJCopyActivity extends PrinterConnectActivity {

    // region constants

    public static final int NONE;

    static {
        NONE = 0;
        new Handler(Looper.getMainLooper());
    }

    /**
     * Request code for the colour button. startColorCopy passes it to requestLocationPermission,
     * and runPendingAction matches it so the granted permission resumes a colour copy. The next
     * constant does the same for monochrome; the two values only need to differ from each other.
     */
    private static final int COLOR_COPY_REQUEST_CODE = 5501;
    private static final int MONO_COPY_REQUEST_CODE = 5502;

    // endregion

    // region fields

    /** The request code of the copy button whose permission request is answered, for runPendingAction. */
    public int pendingRequestCode;
    /** 印刷の状態を示す変数. */
    public int copyState = 1;
    /** スキャンログ. */
    public PrinterSettings logger = null;
    /** 画面遷移ユーティリティクラス. */
    public final ActivityNavigator uriHandler = new ActivityNavigator(this);

    /** エラー番号のサポートリンク。 */
    public TextView supportLink;
    /** サポートURL。 */
    public Uri supportUri;
    /** コピーサービス。 */
    public CopyService copyService;
    /** バインド済みの場合はtrue。 */
    public boolean bound;
    /**
     * True only when bindService returned true in onCreate. onDestroy checks it so unbindService
     * is called only for a bind that was accepted, then clears it so the call happens once.
     */
    private boolean bindRequested;
    /** コピースレッド。 */
    public CopyThread copyThread;
    /** モノクロコピーボタン。 */
    public TextView monoCopyButton;
    /** カラーコピーボタン。 */
    public TextView colorCopyButton;
    /** コピー実行ダイアログ。 */
    public AlertDialog copyDialog;
    /** コピー中の進捗状況を表すバー。 */
    public ProgressIndicator progressBar;
    /** コピー中の状態を表すテキスト。 */
    public TextView stateText;
    /** コピー中のページ数を表すテキスト。 */
    public TextView countText;
    /** コピー中のエラーメッセージを表すテキスト。 */
    public TextView errorText;
    /** お待ち下さいダイアログ。 */
    public AlertDialogHelper waitDialog;
    public AlertDialogHelper loadingDialog;
    /** パスワード入力ダイアログ。 */
    public AlertDialog passwordDialog;
    /** パスワードハッシュ。 */
    public String passwordHash;
    /** 保存済みのパスワードを送信したかどうか。 */
    public boolean passwordChanged;
    /** パスワードの保持を許可するかどうか。 */
    public boolean rememberPassword;
    /** 印刷実行数.(GA送信でも使用). */
    public int printCount;
    /** 最終ページ数確認用.(差分で使用). */
    public int lastPageCount;
    /** カラーコピーかどうか.(GA送信で使用). */
    public boolean colorMode;
    /** コピー設定のViewModel. */
    public CopyViewModel viewModel;
    /** 対象プリンタ. */
    public IjCsPrinterExtension printer;
    /** プリンタの読み込み用クラス. */
    public IjPrinterManager printerFactory;
    /** コピー状態のViewModel. */
    public EventViewModel3 printViewModel;

    /**
     * Settings provider.
     */
    public CLSSGetCopySettings copySettingsProvider;

    /**
     * Copy settings.
     * <p>
     * It is used in various part of program.
     */
    public CLSSCopySettings copySettings;

    /**
     * onPause dismisses errorDialog, statusDialog, offlineDialog and busyDialog and sets them to
     * null, so each must be built again after the screen returns.
     */
    public AlertDialog errorDialog;
    public AlertDialog statusDialog;
    public AlertDialog offlineDialog;
    public AlertDialog busyDialog;
    public AlertDialog connectionDialog;
    public AlertDialog cancelDialog;
    /**
     * Keyed by setting id, each entry is true when the model's default copy settings support that
     * item. startCopy's switches show the ids: 1 paper size, 2 paper type, 3 magnification, 6
     * density and 8 quality. It is filled once in onCreate and read by startCopy and onResume.
     */
    public SparseBooleanArray supportedSettings;
    /**
     * Each label array holds the display strings of one setting's supported values, loaded in
     * onCreate. The matching index field is the position that selectByValue returns in onResume.
     * onResume's list rows and the paper mismatch message read label[index]. An index stays 0 when
     * its setting is unsupported and never selected.
     */
    public String[] paperSizeLabels;
    public int paperSizeIndex;
    public String[] paperTypeLabels;
    public int paperTypeIndex;
    public String[] magnificationLabels;
    public int magnificationIndex;
    public String[] fixedMagnificationLabels;
    public int fixedMagnificationIndex;
    public String[] densityLabels;
    public int densityIndex;
    public String[] qualityLabels;
    public int qualityIndex;

    // endregion

    // region Events

    @Override
    public final void onPermissionsGranted(final int requestCode, @Nullable final String[] permissions) {
        // A non-null permissions array only shows the denied dialog and nothing is resumed. Only a
        // null array records the request code and posts the deferred task.
        if (permissions != null) {
            showPermissionDeniedDialog(true, false);
            return;
        }
        // The request code tells which button started the permission request, so the matching copy
        // is resumed once access is granted, posted to run after the permission dialog has closed.
        pendingRequestCode = requestCode;
        new Handler(Looper.getMainLooper()).post(new DeferredDialogTask(this, 0));
    }

    /** Resumes the copy whose button started the pending permission request. */
    public final void runPendingAction() {
        // Any other code, including the initial 0, does nothing.
        if (pendingRequestCode == COLOR_COPY_REQUEST_CODE) {
            //カラーコピーが押されたとき
            startColorCopy();
        } else if (pendingRequestCode == MONO_COPY_REQUEST_CODE) {
            //モノクロコピーが押された時
            startMonoCopy();
        }
    }

    /***
     * お待ち下さいダイアログを閉じる
     */
    public final void dismissWaitDialog() {
        // The null check covers the time before the dialog is first created, and isShowing keeps a
        // hidden dialog from being dismissed again.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    /** パスワード入力ダイアログを閉じる. */
    public final void dismissPasswordDialog() {
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
        }
    }

    /** パスワードの入力を求める前にお待ち下さいダイアログを閉じる. */
    public final void onPasswordRequested() {
        dismissWaitDialog();
    }

    /** コピー画面を終了する. */
    public final void finishCopy() {
        finish();
    }

    /**
     * エラーダイヤログ閉じる
     */
    public final void dismissErrorDialog() {
        // The reference is set to null after dismissing, so a later call returns at once and the
        // next error must build a new dialog.
        if (errorDialog == null) {
            return;
        }
        if (errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        errorDialog = null;
    }

    /***
     * ステイタスダイヤログ閉じる
     */
    public final void dismissStatusDialog() {
        // Same pattern as dismissErrorDialog: dismiss if showing, then drop the reference.
        if (statusDialog == null) {
            return;
        }
        if (statusDialog.isShowing()) {
            statusDialog.dismiss();
        }
        statusDialog = null;
    }

    /**
     * モノクロ印刷の開始処理。
     */
    public final void startMonoCopy()
    {
        // Without a connected network the copy is abandoned before any permission, connection or
        // session work, and only the offline notice is shown.
        if (!NetworkUtils.hasConnectedNetwork(this)) {
            OfflineNotifier.notifyOffline();
            return;
        }

        // Connection type 2 needs location permission and a connect dialog before copying. The
        // permission request carries MONO_COPY_REQUEST_CODE, so runPendingAction restarts this
        // same method once access is granted. A non-zero connect result drops the copy with no
        // message, and result 0 starts a monochrome copy. Any other connection type copies at
        // once.
        if (printer.getConnectionType() == 2) {
            if (!hasLocationPermission()) {
                requestLocationPermission(4, MONO_COPY_REQUEST_CODE, false);
                return;
            }
            startConnectDialog(printer, new PrinterConnectActivity.ConnectResultCallback() {
                @Override
                public void onConnectResult(final int result) {
                    if (result != 0) {
                        // Failed.
                        return;
                    }
                    IJCopyActivity.this.startCopy(false);
                }

                public void onStart() {
                }
            }, true);
            return;
        }

        this.startCopy(false);
    }

    /**
     * カラー印刷の開始処理。
     */
    public final void startColorCopy()
    {
        // Mirrors startMonoCopy step for step, except that it uses COLOR_COPY_REQUEST_CODE and
        // passes true to startCopy.
        if (!NetworkUtils.hasConnectedNetwork(this)) {
            OfflineNotifier.notifyOffline();
            return;
        }

        if (printer.getConnectionType() == 2) {
            if (!hasLocationPermission()) {
                requestLocationPermission(4, COLOR_COPY_REQUEST_CODE, false);
                return;
            }
            startConnectDialog(printer, new PrinterConnectActivity.ConnectResultCallback() {
                @Override
                public void onConnectResult(final int result) {
                    if (result != 0) {
                        // Failed.
                        return;
                    }
                    IJCopyActivity.this.startCopy(true);
                }

                public void onStart() {
                }
            }, true);
            return;
        }

        this.startCopy(true);
    }

    /**
     * 印刷ボタン押下。
     *
     * @param isColor カラー印刷ならtrue。
     */
    public final void startCopy(final boolean isColor) {

        // SessionManager.hold takes the shared session lock. When it fails, only the in-use
        // message is shown and nothing else changes. resetCopyState and onDestroy release the lock
        // again.
        if(!SessionManager.hold()){
            new AlertDialogBuilder(this)
                    .setMessage(R.string.n17_10_msg_used)
                    .setPositiveButton(R.string.n7_18_ok, null)
                    .show();
            return;
        }


        // Only settings marked in supportedSettings are written to the request, and the rest stay
        // null. CopyThread later leaves every null field out of the execute query. Each stored
        // printer value maps to exactly one protocol token. A value outside a switch throws
        // IllegalArgumentException here on the UI thread, before the copy thread is created.
        final CopyRequest request = new CopyRequest();

        // Number of copies.
        request.copies = this.printer.getCopyCopies();

        // Paper size.
        if (supportedSettings.get(1)) {
            // Stored size codes 1 to 23 each map to one token; for example, a stored 2 sends A4
            // and 14 sends B4.
            switch (this.printer.getCopyPaperSize()) {
                case 1:
                    request.paperSize = "LTR";
                    break;
                case 2:
                    request.paperSize = "A4";
                    break;
                case 3:
                    request.paperSize = "4X6";
                    break;
                case 4:
                    request.paperSize = "L";
                    break;
                case 5:
                    request.paperSize = "B5";
                    break;
                case 6:
                    request.paperSize = "A5";
                    break;
                case 7:
                    request.paperSize = "5X7";
                    break;
                case 8:
                    request.paperSize = "2L";
                    break;
                case 9:
                    request.paperSize = "HAGAKI";
                    break;
                case 10:
                    request.paperSize = "KG";
                    break;
                case 11:
                    request.paperSize = "BUSINESS_CARD";
                    break;
                case 12:
                    request.paperSize = "LGL";
                    break;
                case 13:
                    request.paperSize = "5X5";
                    break;
                case 14:
                    request.paperSize = "B4";
                    break;
                case 15:
                    request.paperSize = "A3";
                    break;
                case 16:
                    request.paperSize = "11X17";
                    break;
                case 17:
                    request.paperSize = "EXECUTIVE";
                    break;
                case 18:
                    request.paperSize = "A6";
                    break;
                case 19:
                    request.paperSize = "OFICIO";
                    break;
                case 20:
                    request.paperSize = "B_OFICIO";
                    break;
                case 21:
                    request.paperSize = "M_OFICIO";
                    break;
                case 22:
                    request.paperSize = "FOOLSCAP";
                    break;
                case 23:
                    request.paperSize = "FS";
                    break;
                default:
                    throw new IllegalArgumentException("Invalid value");
            }
        }

        // Paper type.
        if (supportedSettings.get(2)) {
            // Stored type codes 1 to 13 each map to one token; for example, 1 sends PLAIN and 9
            // sends LUSTER.
            switch (this.printer.getCopyPaperType()) {
                case 1:
                    request.paperType = "PLAIN";
                    break;
                case 2:
                    request.paperType = "GR";
                    break;
                case 3:
                    request.paperType = "PLATINUM";
                    break;
                case 4:
                    request.paperType = "SEMI_SUPER";
                    break;
                case 5:
                    request.paperType = "GLOSSY";
                    break;
                case 6:
                    request.paperType = "MAT";
                    break;
                case 7:
                    request.paperType = "INKJET";
                    break;
                case 8:
                    request.paperType = "HAGAKI_GLOSSY";
                    break;
                case 9:
                    request.paperType = "LUSTER";
                    break;
                case 10:
                    request.paperType = "CRYSTAL";
                    break;
                case 11:
                    request.paperType = "IRON_LIGHT";
                    break;
                case 12:
                    request.paperType = "IRON_DARK";
                    break;
                case 13:
                    request.paperType = "PHOTO_OTHER";
                    break;
                default:
                    throw new IllegalArgumentException("Invalid value");
            }
        }

        // Magnification.
        if (supportedSettings.get(3)) {
            // Magnification 1 sends ZOOM, 2 FIXED and 3 AUTO. When the settings use a fixed
            // magnification, its code is mapped as well. Otherwise, with manual magnification, the
            // stored percentage is copied into the request as it is.
            switch (this.printer.getCopyMagnification()) {
                case 1:
                    request.magnification = "ZOOM";
                    break;
                case 2:
                    request.magnification = "FIXED";
                    break;
                case 3:
                    request.magnification = "AUTO";
                    break;
                default:
                    throw new IllegalArgumentException("Invalid value");
            }
            if (copySettings.useFixMagnification()) {
                switch (this.printer.getCopyFixMagnification()) {
                    case 1:
                        request.fixedMagnification = "HAGAKI_TO_A4";
                        break;
                    case 2:
                        request.fixedMagnification = "A5_TO_A4";
                        break;
                    case 3:
                        request.fixedMagnification = "B5_TO_A4";
                        break;
                    case 4:
                        request.fixedMagnification = "A4_TO_B5";
                        break;
                    case 5:
                        request.fixedMagnification = "A4_TO_A5";
                        break;
                    case 6:
                        request.fixedMagnification = "A4_TO_HAGAKI";
                        break;
                    case 7:
                        // Code 7 replaces the mode itself: magnification becomes ACTUAL_SIZE and
                        // fixedMagnification is cleared. CopyThread adds FIX_MAGNIFICATION only
                        // for FIXED, so no fixed value is sent in this case.
                        request.magnification = "ACTUAL_SIZE";
                        request.fixedMagnification = null;
                        break;

                    case 8:
                        request.fixedMagnification = "4X6_TO_LTR";
                        break;
                    case 9:
                        request.fixedMagnification = "5X7_TO_LTR";
                        break;
                    case 10:
                        request.fixedMagnification = "A4_TO_LTR";
                        break;
                    case 11:
                        request.fixedMagnification = "LTR_TO_11X17";
                        break;
                    case 12:
                        request.fixedMagnification = "A4_TO_A3";
                        break;
                    case 13:
                        request.fixedMagnification = "A5_TO_A3";
                        break;
                    case 14:
                        request.fixedMagnification = "B5_TO_B4";
                        break;
                    default:
                        throw new IllegalArgumentException("Invalid value");
                }
            } else if (this.copySettings.useManualMagnification()) {
                request.manualMagnification = this.printer.getCopyManualMagnification();
            }
        }

        // Density.
        if (supportedSettings.get(6)) {
            // Density 1 sends MANUAL and 2 sends AUTO. With manual density, the stored level is
            // offset by 5 before it goes into the request: a stored 0 is sent as 5, and -4 as 1.
            switch (this.printer.getCopyDensity()) {
                case 1:
                    request.density = "MANUAL";
                    break;
                case 2:
                    request.density = "AUTO";
                    break;
                default:
                    throw new IllegalArgumentException("Invalid value");
            }
            if (this.copySettings.useManualDensity()) {
                // Offset the manual density for the request value.
                request.manualDensity = this.printer.getCopyManualDensity() + 4 + 1;
            }
        }

        // Quality.
        if (this.supportedSettings.get(8)) {
            // Quality codes 1 to 4 map to DRAFT, NORMAL, FINE and ECONOMY.
            switch (this.printer.getCopyQuality()) {
                case 1:
                    request.quality = "DRAFT";
                    break;
                case 2:
                    request.quality = "NORMAL";
                    break;
                case 3:
                    request.quality = "FINE";
                    break;
                case 4:
                    request.quality = "ECONOMY";
                    break;
                default:
                    throw new IllegalArgumentException("Invalid value");
            }
        }
        // Color.
        request.colorMode = isColor ? "COLOR" : "MONOCHRO";

        // リモートコピー開始時ログ送信
        logger.addHistory(1, isColor ? "CopyTimesColor" : "CopyTimesMono", PrinterSettings.getModelDisplayName(this.printer));
        // Each addHistory call in this class is followed by initStorage on the same logger, and
        // that pairing is kept at every history entry.
        logger.initStorage();
        this.colorMode = isColor;
        // Page counts at or below this are not counted by message 1.
        this.lastPageCount = 1;
        // The wait dialog stays up until the thread's first result. Messages 4, 9, 11, 13, 14 and
        // 17 dismiss it, and so does 8 when no saved password exists.
        this.showWaitDialog();
        // copyState 2 marks a copy in progress, and onBackPressed ignores back until
        // resetCopyState sets it to 1 again.
        this.copyState = 2;
        // Each copy gets a new thread. resetCopyState and onDestroy stop it through this reference
        // by setting its cancelled flag.
        this.copyThread = new CopyThread(request);
        this.copyThread.start();
        // Both buttons stay disabled until resetCopyState enables them, or onResume finds no
        // setting conflict.
        this.monoCopyButton.setEnabled(false);
        this.colorCopyButton.setEnabled(false);
    }

    /**
     * メッセージ処理。
     */
    public final Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message message) {

            switch (message.what) {
                case 1:
                    // arg1 carries the page count from a JOB_PROGRESS poll.
                    final int copyCount = message.arg1;

                    if (copyCount > 0) {

                        final int copies = printer.getCopyCopies();
                        countText.setText(getString(R.string.n24_2_scan_page, copyCount));
                        countText.setVisibility(View.VISIBLE);
                        errorText.setText("");
                        errorText.setVisibility(View.GONE);

                        // Progress rises at most 10 points per message and stops at 99 until
                        // message 2 sets 100. Example with 10 copies: a count of 3 gives 30, but
                        // from a current 5 the limit is 15, so the bar shows 15. A count of 10
                        // gives 100, which is lowered to 99. With copies 0 the target is 100,
                        // again held by the step limit and the cap.
                        final int limit = progressBar.getCurrentPercentage() + 10;
                        int newProgress;
                        if (copies > 0) {
                            newProgress = (int) ((float) copyCount / (float) copies * 100f);
                        } else {
                            newProgress = 100;
                        }
                        if (newProgress >= limit) {
                            newProgress = limit;
                        }
                        if (100 <= newProgress) {
                            newProgress = 99;
                        }
                        progressBar.setProgress(newProgress);

                        if (supportLink != null) {
                            supportLink.setVisibility(View.INVISIBLE);
                        }

                        // The switch to the copying look happens once. The first progress message
                        // hides OK, shows Cancel and sets copyState to 3. Later messages skip this
                        // block because copyState is already 3.
                        if (copyState != 3 && copyState != 4) {
                            stateText.setText(R.string.n109_14_copying);
                            copyDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                            copyDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                            copyState = 3;

                            AnalyticsLogger.logScreenView("Copying");

                        }
                    }
                    // A message is counted only when its page count rises above the last one seen.
                    // Each rise adds one "Copy" record and one printCount. lastPageCount starts at
                    // 1 for each job, so a first report of 1 page is not counted here.
                    if (lastPageCount < message.arg1) {
                        logger.addHistory(1, "Copy", PrinterSettings.getModelDisplayName(printer));
                        logger.initStorage();
                        printCount++;
                        lastPageCount = message.arg1;
                    }

                    break;
                case 2:
                    // The end message counts one more copy and sends the analytics event. It then
                    // swaps Cancel for OK, and copyState 7 keeps back disabled until a reset.
                    stateText.setText(R.string.n109_29_copy_end);
                    progressBar.setProgress(100);

                    logger.addHistory(1, "Copy", PrinterSettings.getModelDisplayName(printer));
                    logger.initStorage();
                    printCount++;
                    logCopyEvent(IJCopyActivity.this);
                    copyDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                    copyDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
                    copyState = 7;
                    break;
                case 3:
                    // A cancelled job still sends the analytics event for the copies counted so
                    // far. It then returns to the idle state and closes the progress dialog.
                    logCopyEvent(IJCopyActivity.this);
                    resetCopyState(IJCopyActivity.this);
                    copyDialog.dismiss();
                    break;
                case 4:
                    // Communication error occurred.
                    dismissWaitDialog();
                    // Every dialog the flow could be showing is closed first, so the connection
                    // error dialog is the only one left. resetCopyState runs only when the user
                    // dismisses that dialog, so the buttons stay disabled while the error is on
                    // screen.
                    if (null != passwordDialog) {
                        if (passwordDialog.isShowing()) {
                            passwordDialog.dismiss();
                        }
                    }
                    if (null != copyDialog) {
                        if (copyDialog.isShowing()) {
                            copyDialog.dismiss();
                        }
                    }
                    final Dialog progressDlg = createConnectionErrorDialog(printer, null,
                            getString(R.string.n17_5_msg_cant_comm_print));
                    progressDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(final DialogInterface dialog) {
                            resetCopyState(IJCopyActivity.this);
                        }
                    });
                    progressDlg.show();
                    copyState = 6;
                    break;
                case 5:  // COVER_OPEN
                case 6:  // PAPER_JAM
                case 10: // PRINTER_ERROR
                case 7:  // PRINTER_ERROR_SETTINGS
                    // These errors do not end the job: after results 6, 7 and 8 the thread keeps
                    // polling. The text is therefore shown inside the progress dialog, and
                    // copyState goes to 6.
                    String errorText_ = null;
                    switch (message.what) {
                        case 5:
                            errorText_ = getString(R.string.n17_2_msg_cover_open);
                            break;
                        case 6:
                            errorText_ = getString(R.string.n17_3_msg_jam);
                            break;
                        case 7:
                            // The message names the paper type and size set on the printer.
                            errorText_ = String.format(
                                    getString(R.string.n70_11_printersettings_mismatch_printing),
                                    paperTypeLabels[paperTypeIndex],
                                    paperSizeLabels[paperSizeIndex]);
                            break;
                        case 10:
                        default:
                            errorText_ = getString(R.string.n17_4_msg_chk_printer);
                            break;
                    }
                    errorText.setText(errorText_);
                    errorText.setVisibility(View.VISIBLE);

                    // A positive error code from the last execute or status reply adds a support
                    // link. The code is written as upper-case hex, so 6000 becomes 1770. Spaces in
                    // the model name become %20 before the name, PDR id and code go into
                    // supportUri.
                    final int errorCode = copyService.errorCode;
                    if (errorCode > 0) {
                        final String code = Integer.toHexString(errorCode)
                                .toUpperCase(Locale.ENGLISH);
                        final String name = printer.getModelName()
                                .replace(" ", "%20");
                        final String pdrId = printer.getPdrID();
                        supportUri = Uri.parse(String.format(
                                "http://support.example/rd.cgi?FNC=PPS_ERR&CHA=PPS2&OSV=%s&DEV=%s&RES=%s&CNM_SEP=0&OSV=%s&DEV=%s&PDR=%s&ERR=%s",
                                ServerUrls.getOsVersion(), name, pdrId,
                                ServerUrls.getOsVersion(), name, pdrId,
                                code));
                        supportLink.setText(String.format(
                                getString(R.string.n17_17_error_code),
                                code));
                        supportLink.setVisibility(View.VISIBLE);
                    } else {
                        supportLink.setVisibility(View.INVISIBLE);
                    }

                    copyState = 6;
                    break;
                case 8:  // NEED_PASSWORD
                    // A saved hash is handed straight to the waiting thread, which checks
                    // passwordToSend every 2 seconds. passwordChanged records that a saved hash
                    // was tried, so a later rejection shows the changed-password text. Without a
                    // saved hash, the user is asked for the first time.
                    if (printer == null) {
                        throw new RuntimeException("mPrinter cannot be null");
                    }
                    // パスワードが保存済みならそれを送信する
                    passwordHash = printer.getCopyPasswordHash();
                    boolean hasPassword = false;
                    if (passwordHash != null) {
                        if (copyThread != null) {
                            passwordChanged = true;
                            copyThread.passwordToSend = passwordHash;
                        }
                        hasPassword = true;
                    }

                    if (!hasPassword) {
                        dismissWaitDialog();
                        IJCopyActivity.showPasswordDialog(IJCopyActivity.this, true);
                    }
                    break;
                case 9:  // ERROR_PASSWORD
                    dismissWaitDialog();
                    // A rejected password removes the saved hash and saves the printer, so the
                    // next attempt does not resend it. The user is then asked again with the
                    // re-entry text.
                    if (printer == null) {
                        throw new RuntimeException("mPrinter cannot be null");
                    }
                    printer.setCopyPasswordHash(null);
                    printerManager.setSelectedPrinter(printer, false);
                    IJCopyActivity.showPasswordDialog(IJCopyActivity.this, false);
                    logger.addHistory(1, "CopyPassFail", PrinterSettings.getModelDisplayName(printer));
                    logger.initStorage();
                    break;
                case 11:  // PASSWORD_CHECKED
                    // The password was accepted, or none was needed. The hash is saved to the
                    // printer only when the remember box is on and a hash exists. The progress
                    // dialog and its views are then built fresh for this job. Messages 1, 2 and 5
                    // to 7 write to these views, and the thread posts 11 before it starts polling.
                    dismissWaitDialog();
                    if (rememberPassword && passwordHash != null) {
                        if (printer == null) {
                            throw new RuntimeException("mPrinter cannot be null");
                        }
                        printer.setCopyPasswordHash(passwordHash);
                        printerManager.setSelectedPrinter(printer, false);
                    }

                    LayoutInflater inflater = getLayoutInflater();
                    View titleView = inflater.inflate(R.layout.dialog_copying, null);
                    progressBar = (ProgressIndicator) titleView.findViewById(R.id.id_copy_progress_bar);
                    progressBar.setMax(100);
                    progressBar.setProgress(0);
                    stateText = (TextView) titleView.findViewById(R.id.id_copy_copying_state);
                    stateText.setText(R.string.n109_22_preparing_copy);
                    countText = (TextView) titleView.findViewById(R.id.id_copy_copying_count);
                    countText.setText("");
                    errorText = (TextView) titleView.findViewById(R.id.copy_error);
                    errorText.setText("");
                    errorText.setVisibility(View.INVISIBLE);
                    supportLink = (TextView) titleView.findViewById(R.id.copy_support_link);
                    supportLink.setOnClickListener(new CopyUrlClickListener(IJCopyActivity.this));
                    supportLink.setVisibility(View.INVISIBLE);

                    AlertDialogBuilder ab = new AlertDialogBuilder(IJCopyActivity.this);
                    ab.setPositiveButton(R.string.n7_18_ok, new CopyConfirmClickListener(IJCopyActivity.this))
                            .setNegativeButton(R.string.n6_3_cancel, null);
                    copyDialog = ab.create();
                    copyDialog.setView(titleView, 0, 0, 0, 0);
                    copyDialog.setOnShowListener(new CancelCopyShowListener(IJCopyActivity.this));
                    copyDialog.show();
                    logger.addHistory(1, "CopyPassSuccess", PrinterSettings.getModelDisplayName(printer));
                    logger.initStorage();
                    break;
                case 12: // UPDATE_DNS_INFO
                    // The thread posts this after the address search, so the printer's connected
                    // name is refreshed and saved on the UI thread.
                    printer.updateConnectedApparatusName(IJCopyActivity.this);
                    printerManager.setSelectedPrinter(printer, false);
                    break;
                case 13: // copy failed
                    dismissWaitDialog();
                    if (null != passwordDialog) {
                        if (passwordDialog.isShowing()) {
                            passwordDialog.dismiss();
                        }
                    }
                    if (null != copyDialog) {
                        if (copyDialog.isShowing()) {
                            copyDialog.dismiss();
                        }
                    }
                    // The failure dialog resets the screen only when OK is pressed; copyState 6
                    // keeps back blocked until then.
                    new AlertDialogBuilder(IJCopyActivity.this)
                            .setMessage(getString(R.string.n109_9_fail_copy))
                            .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    resetCopyState(IJCopyActivity.this);
                                }
                            }).show();
                    copyState = 6;
                    break;
                case 14: // need restore
                    // Posted when the wait for authentication is interrupted; it only returns the
                    // screen to idle.
                    dismissWaitDialog();
                    resetCopyState(IJCopyActivity.this);
                    break;
                case 17: // need reset state by stop event.
                    dismissWaitDialog();
                    if (null != passwordDialog) {
                        if (passwordDialog.isShowing()) {
                            passwordDialog.dismiss();
                        }
                    }
                    if (null != copyDialog) {
                        if (copyDialog.isShowing()) {
                            copyDialog.dismiss();
                        }
                    }
                    resetCopyState(IJCopyActivity.this);
                    break;
                case 18: // busy
                    // A busy printer ends the attempt with a reset and no message.
                    resetCopyState(IJCopyActivity.this);
                    break;
                case 19: // show wait dialog
                    // Posted through the service's start listener. showWaitDialog reuses the
                    // existing dialog and does nothing if it is already showing.
                    showWaitDialog();
                    break;
                default:
                    break;
            }
            // Returning true marks every message as handled, including unknown numbers.
            return true;
        }
    });

    /**
     * サービス接続クラス。
     */
    public final class CopyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            // The binder is cast to CopyService.LocalBinder. CopyThread reads copyService without
            // a null check, so a copy must start only after this has run.
            copyService = ((CopyService.LocalBinder) service).service;
            bound = true;
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // Only the flag changes; copyService keeps its last reference.
            bound = false;
        }
    }

    /**
     * サービスバインド用インスタンス。
     */
    public final CopyServiceConnection serviceConnection = new CopyServiceConnection();

    /**
     * コピースレッド。
     */
    public final class CopyThread extends Thread {
        /**
         * キャンセル済みの場合はtrue。
         */
        public boolean cancelled;
        /**
         * ジョブのキャンセル要求がある場合はtrue。
         */
        public boolean cancelRequested;

        /**
         * パスワード入力時に送信するパスワードハッシュ。
         */
        public String passwordToSend;

        /**
         * Passed to queryRemoteMode so the service can ask the UI, through message 19, to show the
         * wait dialog.
         */
        public final CopyService.OnStartListener stateListener = () -> messageHandler.sendEmptyMessage(19);

        /**
         * リモートコピーリクエストクラス。
         */
        public final CopyRequest copyRequest;

        public CopyThread(final CopyRequest request) {
            copyRequest = request;
        }

        @Override
        public void run() {
            // Network work runs at background priority. A network is requested with a tag that
            // depends on the connection type, and resetCopyState and onDestroy release the same
            // tag.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            if (printer.getConnectionType() == 2) {
                NetworkHelper.INSTANCE.requestCellular("copy_via_wifi_direct");
            } else {
                NetworkHelper.INSTANCE.requestWifi("copy_via_wifi");
            }
            final String ssid;
            // The search target is a broadcast address. For connection type 2 it is built from the
            // printer's own address, otherwise from the device's network.
            if (printer.getConnectionType() == 2) {
                ssid = NetworkUtils.getBroadcastAddress(printer.getIpAddress());
            } else {
                ssid = NetUtils.getBroadcastAddress(IJCopyActivity.this);
            }
            // applyIpAddress searches for the printer for up to 20000 ms and updates the printer's
            // address. Any non-zero result counts as a communication error and ends the thread.
            final int result = PrinterSearchUtil.applyIpAddress(
                    20000,  // timeout = 20s
                    ssid, printer);
            if (result != 0) {
                IJCopyActivity.this.messageHandler.sendEmptyMessage(4); // comm error
                return;
            }
            // The address found by the search goes into the request, and every HTTPS post below
            // uses it.
            copyRequest.ipAddress = printer.getIpAddress();
            IJCopyActivity.this.messageHandler.sendEmptyMessage(12); // update DNS host name data

            // The service keeps the request, so the execute and status steps read the address and
            // settings from service.request.
            copyService.request = copyRequest;
            // queryRemoteMode results: -4 ends with a communication error and -2 with a failure. 1
            // starts remote mode directly without a password, and any other value goes through
            // authentication first.
            final int status = copyService.queryRemoteMode(stateListener);
            if (status == -4) {
                IJCopyActivity.this.messageHandler.sendEmptyMessage(4); // comm error
                return;
            } else if (status == -2) {
                IJCopyActivity.this.messageHandler.sendEmptyMessage(13); // copy failed
                return;
            }

            int getState;
            if (status == 1) {
                getState = copyService.requestRemoteStart(null);
            } else {
                // Authenticate with the printer and wait for the result.
                final CopyService service = copyService;
                final IjCsPrinterExtension target = printer;
                final PrinterRegistrar registry = SettingsComponent.create(getApplicationContext()).buildUseCase();
                // resultCode is preset to -6 and a one-count latch is created before the task
                // starts. This thread then blocks on the latch until it is counted down, and takes
                // whatever resultCode holds at that moment, -6 if nothing changed it.
                service.resultCode = -6;
                service.completionLatch = new CountDownLatch(1);
                final PrinterConnectTask authenticator = new PrinterConnectTask(target,
                        getApplicationContext(),
                        new CopyEventHandler(service, target, IJCopyActivity.this),
                        registry);
                service.controller = authenticator;
                // The pending worker is read and started while holding the task's monitor; when
                // worker is null, nothing starts.
                synchronized (authenticator) {
                    final PrinterConnectTask.PrinterConnectRunnable pending = authenticator.worker;
                    if (pending != null) {
                        authenticator.start2(pending);
                    }
                }
                try {
                    service.completionLatch.await();
                    getState = service.resultCode;
                } catch (final InterruptedException ignored) {
                    // An interrupt during the wait maps to -7, which later sends message 14 and
                    // resets the screen.
                    getState = -7;
                }
            }

            if (getState != 0) {
                // -3 and -5 both lead to the password step. The loop then waits, checking every 2
                // seconds, until the UI thread fills passwordToSend or the copy is cancelled.
                if (getState == -3 || getState == -5) {
                    IJCopyActivity.this.messageHandler.sendEmptyMessage(8); // NEED_PASSWORD
                    boolean isFailed = false;
                    while (!cancelled) {
                        if (passwordToSend != null) {
                            getState = copyService.requestRemoteStart(passwordToSend);
                            if (getState == 0) {
                                break;
                            } else if (getState != -1) {
                                if (getState == -4) {
                                    IJCopyActivity.this.messageHandler.sendEmptyMessage(4);
                                    // comm error
                                } else {
                                    IJCopyActivity.this.messageHandler.sendEmptyMessage(13);
                                    // copy failed
                                }
                                isFailed = true;
                                break;
                            }
                            passwordToSend = null;
                            getState = copyService.queryRemoteMode(stateListener);
                            if (getState == -4) {
                                IJCopyActivity.this.messageHandler.sendEmptyMessage(4); // comm error
                                isFailed = true;
                                break;
                            } else if (getState == -2 || getState == 1) {
                                IJCopyActivity.this.messageHandler.sendEmptyMessage(13); // copy failed
                                isFailed = true;
                                break;
                            } else if (getState == 2) {
                                IJCopyActivity.this.messageHandler.sendEmptyMessage(9);
                                // password error
                            }
                        }
                        try {
                            Thread.sleep(2000);
                        } catch (final InterruptedException ignored) {
                        }
                    }
                    if (isFailed) {
                        return;
                    }
                } else if (getState == -9) {
                    // The remaining start results each end the thread with their own message: -9
                    // busy, -7 interrupted, -4 communication error and -2 failure. Any other code
                    // falls through to executing the job.
                    IJCopyActivity.this.messageHandler.sendEmptyMessage(18); // busy
                    return;
                } else if (getState == -7) {
                    IJCopyActivity.this.messageHandler.sendEmptyMessage(14); // need restore
                    return;
                } else if (getState == -4) {
                    IJCopyActivity.this.messageHandler.sendEmptyMessage(4); // comm error
                    return;
                } else if (getState == -2) {
                    IJCopyActivity.this.messageHandler.sendEmptyMessage(13); // copy failed
                    return;
                }
            }

            // A cancel during the password wait skips execution, and the polling loop below then
            // exits at once as well.
            if (!cancelled) {
                IJCopyActivity.this.messageHandler.sendEmptyMessage(11); // PASSWORD_CHECKED
                // Send the copy job.
                final CopyService service = copyService;
                // The execute query carries the session token, the job type and the copies, then
                // each setting the request holds. FIX_MAGNIFICATION is added only for FIXED,
                // SET_MAGNIFICATION only for ZOOM, and SET_DENSITY only for MANUAL. Example: two
                // monochrome copies with only size and type supported give SBID, TYPE=COPY,
                // COPIES=2, SIZE=A4, PAPER=PLAIN and COLOR=MONOCHRO.
                final Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("SBID", service.remoteToken)
                        .appendQueryParameter("TYPE", "COPY")
                        .appendQueryParameter("COPIES", String.valueOf(service.request.copies));
                final String paperSize = service.request.paperSize;
                if (paperSize != null) {
                    builder.appendQueryParameter("SIZE", paperSize);
                }
                final String paperType = service.request.paperType;
                if (paperType != null) {
                    builder.appendQueryParameter("PAPER", paperType);
                }
                final String magnification = service.request.magnification;
                if (magnification != null) {
                    builder.appendQueryParameter("MAGNIFICATION", magnification);
                    if (service.request.magnification.equals("FIXED")) {
                        builder.appendQueryParameter("FIX_MAGNIFICATION", service.request.fixedMagnification);
                    }
                    if (service.request.magnification.equals("ZOOM")) {
                        builder.appendQueryParameter("SET_MAGNIFICATION",
                                String.valueOf(service.request.manualMagnification));
                    }
                }
                final String density = service.request.density;
                if (density != null) {
                    builder.appendQueryParameter("DENSITY", density);
                    if (service.request.density.equals("MANUAL")) {
                        builder.appendQueryParameter("SET_DENSITY", String.valueOf(service.request.manualDensity));
                    }
                }
                final String quality = service.request.quality;
                if (quality != null) {
                    builder.appendQueryParameter("QUALITY", quality);
                }
                builder.appendQueryParameter("COLOR", service.request.colorMode);
                final String encodedQuery = builder.build().getEncodedQuery();
                try {
                    // The job is posted to Execute.cgi over HTTPS at the printer's address. The
                    // parsed reply supplies the job id and a status code.
                    final XmlResponseParser.ExecuteResult executeResult =
                            (XmlResponseParser.ExecuteResult) XmlResponseParser.parseResponse(service.postRequest(0,
                                    String.format("https://%s/rctrl/%s", service.request.ipAddress, "Execute.cgi"),
                                    encodedQuery, false));
                    // A null parse result is turned into IOException, so it takes the same path as
                    // a network failure: resultCode 5 and message 4. Runtime exceptions are
                    // rethrown and end the thread without any message.
                    if (executeResult == null) {
                        throw new IOException();
                    }
                    final int jobId = executeResult.jobId;
                    final int errorCode = executeResult.bscc;
                    service.jobId = jobId;
                    service.errorCode = errorCode;
                    // A positive job id means the job started, and polling follows. Otherwise the
                    // returned code is mapped to a printer status, and an OK status without a job
                    // becomes 9, which is reported as a failure.
                    if (jobId > 0) {
                        service.state.resultCode = 2;
                    } else {
                        final PrinterStatus errorKind = CopyHelper.getErrorKind(errorCode);
                        if (errorKind != PrinterStatus.OK) {
                            CopyService.CopyState.mapPrinterStatus(service.state, errorKind);
                        } else {
                            service.state.resultCode = 9;
                        }
                    }
                } catch (final RuntimeException e) {
                    throw e;
                } catch (final Exception e) {
                    Log.getStackTraceString(e);
                    service.state.resultCode = 5;
                }
                // Results 5 to 9 end the thread with messages 4, 5, 6, 7 or 13. Result 2 and any
                // other value continue to polling.
                switch (service.state.resultCode) {
                    case 5:
                        IJCopyActivity.this.messageHandler.sendEmptyMessage(4); // comm error
                        return;
                    case 6:
                        IJCopyActivity.this.messageHandler.sendEmptyMessage(5);
                        return;
                    case 7:
                        IJCopyActivity.this.messageHandler.sendEmptyMessage(6);
                        return;
                    case 8:
                        IJCopyActivity.this.messageHandler.sendEmptyMessage(7);
                        return;
                    case 9:
                        IJCopyActivity.this.messageHandler.sendEmptyMessage(13);
                        return;
                    default:
                        break;
                }
            }

            // Poll the printer status until the job ends.
            boolean printStarted = false;
            // Polls every 2 seconds until cancelled. A pending cancel request is sent first, then
            // the job status is queried.
            while (!cancelled) {
                if (cancelRequested) {
                    // The flag is cleared before sending, so one request causes one cancel post. A
                    // successful post ends the thread with message 3, and an exception ends it
                    // with message 4.
                    cancelRequested = false;
                    // sending a cancellation request
                    final CopyService service = copyService;
                    int cancelResult;
                    try {
                        final String encodedQuery = new Uri.Builder()
                                .appendQueryParameter("SBID", service.remoteToken)
                                .appendQueryParameter("JOB_ID", String.valueOf(service.jobId))
                                .appendQueryParameter("TYPE", "CANCEL").build().getEncodedQuery();
                        if ((XmlResponseParser.ResumeResult) XmlResponseParser.parseResponse(service.postRequest(0,
                                String.format("https://%s/rctrl/%s", service.request.ipAddress, "ResumeJob.cgi"),
                                encodedQuery, false)) == null) {
                            throw new IOException();
                        }
                        cancelResult = 0;
                    } catch (final RuntimeException e) {
                        throw e;
                    } catch (final Exception e) {
                        Log.getStackTraceString(e);
                        cancelResult = -4;
                    }
                    if (cancelResult == -4) {
                        IJCopyActivity.this.messageHandler.sendEmptyMessage(4); // comm error
                        return;
                    } else if (cancelResult == -2) {
                        IJCopyActivity.this.messageHandler.sendEmptyMessage(17);
                        // need reset state by stop event.
                        return;
                    } else if (cancelResult == 0) {
                        IJCopyActivity.this.messageHandler.sendEmptyMessage(3); // end
                        return;
                    }
                    printStarted = true;
                }
                // printer information inquiries
                final CopyService service = copyService;
                // The status query carries the session token and the job id. The reply's code is
                // stored on the service, so messageHandler can show it in the support link.
                final String encodedQuery = new Uri.Builder()
                        .appendQueryParameter("SBID", service.remoteToken)
                        .appendQueryParameter("JOB_ID", String.valueOf(service.jobId)).build().getEncodedQuery();
                try {
                    final XmlResponseParser.PrinterStatus printerStatus =
                            (XmlResponseParser.PrinterStatus) XmlResponseParser.parseResponse(service.postRequest(0,
                                    String.format("https://%s/rctrl/%s", service.request.ipAddress,
                                            "getPrinterStatus.cgi"),
                                    encodedQuery, false));
                    if (printerStatus == null) {
                        throw new IOException();
                    }
                    final String printerState = printerStatus.useState;
                    final int errorCode = service.errorCode = printerStatus.bscc;
                    service.printerState = printerState;
                    final PrinterStatus errorKind = CopyHelper.getErrorKind(errorCode);
                    if (errorKind == PrinterStatus.OK) {
                        // The job result decides the outcome only when the code is OK:
                        // JOB_PROGRESS gives 2 with the page count, JOB_END_OK 3, JOB_END_CANCEL
                        // 4, and anything else 9. A non-OK code is mapped to a printer state
                        // instead.
                        switch (printerStatus.result) {
                            case "JOB_PROGRESS":
                                service.state.resultCode = 2;
                                service.state.statusCode = printerStatus.pageCount;
                                break;
                            case "JOB_END_OK":
                                service.state.resultCode = 3;
                                break;
                            case "JOB_END_CANCEL":
                                service.state.resultCode = 4;
                                break;
                            default:
                                service.state.resultCode = 9;
                                break;
                        }
                    } else {
                        CopyService.CopyState.mapPrinterStatus(service.state, errorKind);
                    }
                } catch (final RuntimeException e) {
                    throw e;
                } catch (final Exception e) {
                    // Any checked failure, including a null parse result, becomes result 5 and
                    // ends the thread with message 4.
                    service.state.resultCode = 5;
                }
                final CopyService.CopyState copyStatus = service.state;
                // Result 2 sends progress with the page count, and 3, 4 and 5 end the thread with
                // messages 2, 3 and 4. Results 6, 7 and 8 report a printer error but keep polling,
                // so the job can continue once the error clears.
                switch (copyStatus.resultCode) {
                    case 2: {
                        final Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = copyStatus.statusCode;
                        IJCopyActivity.this.messageHandler.sendMessage(msg);
                        break;
                    }
                    case 3:
                        IJCopyActivity.this.messageHandler.sendEmptyMessage(2);
                        // printing completion sending
                        return;
                    case 4:
                        IJCopyActivity.this.messageHandler.sendEmptyMessage(3);
                        return;
                    case 5:
                        IJCopyActivity.this.messageHandler.sendEmptyMessage(4); // comm error
                        return;
                    case 6:
                        IJCopyActivity.this.messageHandler.sendEmptyMessage(5);
                        break;
                    case 7:
                        IJCopyActivity.this.messageHandler.sendEmptyMessage(6);
                        break;
                    case 8:
                        IJCopyActivity.this.messageHandler.sendEmptyMessage(7);
                        break;
                    case 9:
                        // For result 9, the screen is reset with message 17 and polling stops when
                        // printStarted is set and the printer reports IDLE. Otherwise message 10
                        // shows the general printer error and polling continues.
                        if (printStarted && "IDLE".equals(copyService.printerState)) {
                            IJCopyActivity.this.messageHandler.sendEmptyMessage(17);
                            // need reset state by stop event.
                            return;
                        }
                        IJCopyActivity.this.messageHandler.sendEmptyMessage(10);
                        break;
                    default:
                        break;
                }
                try {
                    Thread.sleep(2000L);
                } catch (final InterruptedException ignored) {
                }
            }
        }
    }

    /**
     * リモートコピーイベントを送信する.
     *
     * @param context 対象アクティビティ.
     */
    public static void logCopyEvent(final IJCopyActivity context) {
        // Sends one analytics event for the copies counted since the last send, then sets
        // printCount to 0, so a second call in a row sends nothing. Nothing is sent when
        // printCount is 0. The setting codes are mapped to analytics names here, separately from
        // the request tokens, and unknown codes become null.
        if (0 != context.printCount) {
            final android.os.Bundle onFirebaseBundle = new Bundle();

            onFirebaseBundle.putInt("print_count", context.printCount);
            // print_count is the count kept by messages 1 and 2, while copy_count is the copies
            // setting for the job.
            onFirebaseBundle.putInt("copy_count", context.printer.getCopyCopies());

            onFirebaseBundle.putString("connection_type", PrinterLabels.getNetworkConnectionType(context.printer));
            onFirebaseBundle.putString("printer_name", context.printer.getModelName());

            String mediaType;
            switch (context.printer.getCopyPaperType()) {
                case 1:
                    mediaType = "PlainPaper";
                    break;

                case 2:
                    mediaType = "PhotoPaperPlusGlossyII";
                    break;

                case 3:
                    mediaType = "PhotoPaperProPlatinum";
                    break;

                case 4:
                    mediaType = "PhotoPaperPlusSemi-gloss";
                    break;

                case 5:
                    mediaType = "GlossyPhotoPaper";
                    break;

                case 6:
                    mediaType = "MattePhotoPaper";
                    break;

                case 7:
                    mediaType = "InkJetHagaki";
                    break;

                case 8:
                    mediaType = "HagakiK";
                    break;

                case 9:
                    mediaType = "PhotoPaperProLuster";
                    break;

                case 10:
                    mediaType = "PhotoPaperProCrystalGrade";
                    break;

                case 11:
                    mediaType = "LightFabricIron-onTransfers";
                    break;

                case 12:
                    mediaType = "DarkFabricIron-onTransfers";
                    break;

                case 13:
                    mediaType = "OtherHighQualityPaper";
                    break;

                default:
                    mediaType = null;
            }
            onFirebaseBundle.putString("media_type", mediaType);

            String mediaSize;
            switch (context.printer.getCopyPaperSize()) {
                case 2:
                    mediaSize = "A4";
                    break;

                case 6:
                    mediaSize = "A5";
                    break;

                case 18:
                    mediaSize = "A6";
                    break;

                case 1:
                    mediaSize = "Letter";
                    break;

                // Stored sizes 3 and 10 are both reported as 4x6.
                case 3:
                case 10:
                    mediaSize = "4x6";
                    break;

                case 7:
                    mediaSize = "5x7";
                    break;

                case 8:
                    mediaSize = "2L";
                    break;

                case 4:
                    mediaSize = "L";
                    break;

                case 9:
                    mediaSize = "Hagaki";
                    break;

                case 5:
                    mediaSize = "B5";
                    break;

                case 11:
                    mediaSize = "Card";
                    break;

                case 12:
                    mediaSize = "Legal";
                    break;

                case 13:
                    mediaSize = "Square_127x127mm";
                    break;

                case 14:
                    mediaSize = "B4";
                    break;

                case 15:
                    mediaSize = "A3";
                    break;

                case 16:
                    mediaSize = "Ledger";
                    break;

                case 17:
                    mediaSize = "Executive";
                    break;

                case 19:
                    mediaSize = "Oficio";
                    break;

                case 20:
                    mediaSize = "B-Oficio";
                    break;

                case 21:
                    mediaSize = "M-Oficio";
                    break;

                case 22:
                    mediaSize = "Foolscap";
                    break;
                case 23:
                    mediaSize = "Legal_India";
                    break;

                default:
                    mediaSize = null;
                    break;
            }
            onFirebaseBundle.putString("media_size", mediaSize);

            if (context.colorMode) {
                onFirebaseBundle.putString("color_mode", "color");
            } else {
                onFirebaseBundle.putString("color_mode", "mono");
            }

            String converter;
            // converter is reused for magnification, density and quality. Each switch assigns it
            // on every path, so no value carries over from the previous field.
            switch (context.printer.getCopyMagnification()) {
                case 1:
                    converter = "manual";
                    break;

                case 2:
                    converter = "fixed";
                    break;

                case 3:
                    converter = "auto";
                    break;

                default:
                    converter = null;
            }

            onFirebaseBundle.putString("magnification", converter);

            switch (context.printer.getCopyDensity()) {
                case 1:
                    converter = "manual";
                    break;

                case 2:
                    converter = "auto";
                    break;

                default:
                    converter = null;
            }
            onFirebaseBundle.putString("intensity", converter);

            switch (context.printer.getCopyQuality()) {
                case 1:
                    converter = "draft";
                    break;

                case 2:
                    converter = "standard";
                    break;

                case 3:
                    converter = "high";
                    break;

                case 4:
                    converter = "economy";
                    break;

                default:
                    converter = null;
                    break;
            }
            onFirebaseBundle.putString("quality", converter);

            AnalyticsLogger.logEvent("ij_copy", onFirebaseBundle);
            context.printCount = 0;
        }
    }

    /**
     * コピー停止処理。
     *
     * @param context 対象コンテキスト。
     */
    public static void resetCopyState(final IJCopyActivity context) {
        // The thread stops at its next check of cancelled; dropping the reference lets startCopy
        // create a fresh thread.
        if (context.copyThread != null) {
            context.copyThread.cancelled = true; // Request cancellation
            context.copyThread = null;
        }

        // Clearing every queued callback and message discards results the old thread already
        // posted, so they cannot act on the reset screen.
        context.messageHandler.removeCallbacksAndMessages(null);
        // Back the idle state: copyState 1 re-allows back, and the buttons are enabled again.
        context.copyState = 1;
        context.monoCopyButton.setEnabled(true);
        context.colorCopyButton.setEnabled(true);

        // Releases the same network tag that CopyThread.run requested for this connection type.
        if (context.printer.getConnectionType() == 2) {
            NetworkHelper.INSTANCE.releaseCellular("copy_via_wifi_direct");
        } else {
            NetworkHelper.INSTANCE.releaseWifi("copy_via_wifi");
        }
        context.printCount = 0;

        // Releases the session lock that startCopy took with hold, so a later copy can start.
        SessionManager.release();
    }

    /**
     * パスワード入力ダイアログを表示する.
     *
     * @param context 対象コンテキスト
     * @param isFirst true=初回のパスワード入力、false=パスワードの再入力
     */
    public static void showPasswordDialog(final IJCopyActivity context, final boolean isFirst) {
        LayoutInflater inflater = context.getLayoutInflater();
        View titleView = inflater.inflate(R.layout.dialog_copy_password, null);

        CheckBox remember = (CheckBox) titleView.findViewById(R.id.password_dialog_checkbox);

        SharedPreferences preference = context.getSharedPreferences(
                "copy", Context.MODE_PRIVATE);
        // The remember setting is read from the "copy" preferences with a default of true. It is
        // copied into rememberPassword, which message 11 checks before saving the hash.
        // CopyRememberPasswordListener receives the preferences so changes to the box can be
        // stored.
        boolean currentValue = preference.getBoolean(
                "copy_remember_password",
                true);
        context.rememberPassword = currentValue;
        remember.setChecked(currentValue);

        remember.setOnCheckedChangeListener(new CopyRememberPasswordListener(context, preference));

        TextView manual = (TextView) titleView.findViewById(R.id.password_dialog_remoteui_manual);
        manual.setOnClickListener(new CopyWebClickListener(context));

        TextView message = (TextView) titleView.findViewById(R.id.id_copy_msg_input_password);
        // The first prompt uses the first-time text. A retry uses the changed-password text when a
        // saved hash had been sent, and the incorrect-password text otherwise.
        message.setText(isFirst ? R.string.n109_11_msg_dialog_pw_input_1sttime :
                context.passwordChanged ? R.string.n109_12_msg_dialog_pw_input_changed :
                        R.string.n29_3_msg_incorrect_pass);

        if (isFirst) {
            AnalyticsLogger.logScreenView("CopyEnterPassword");
        } else {
            AnalyticsLogger.logScreenView("CopyReEnterPassword");
        }

        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(context);
        // The dialog is kept in passwordDialog so the error and reset messages can close it later.
        context.passwordDialog = dialogBuilder
                .setPositiveButton(R.string.n7_18_ok, new PasswordClickListener(context, titleView))
                .setNegativeButton(R.string.n6_3_cancel, new CopyPassCancelClickListener(context))
                .create();
        context.passwordDialog.setView(titleView, 0, 0, 0, 0);
        context.passwordDialog.show();
    }

    /***
     * お待ち下さいダイヤログ表示
     */
    public final void showWaitDialog() {
        // The dialog is created once and reused. A call while it is already showing returns
        // without showing it a second time.
        if (waitDialog == null) {
            waitDialog = new AlertDialogHelper(this);
            waitDialog.setMessage(getString(R.string.n13_4_msg_wait));
            waitDialog.setIndeterminate(false);
        } else if (waitDialog.isShowing()) {
            return;
        }
        waitDialog.show();
    }

    // endregion

    // region Lifecycle

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // Sets up the screen once: the toolbar, the settings button, the selected printer and its
        // default copy settings and supported items, the service binding, and the view models with
        // their observers.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ij_copy);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n101_2_func_remotecopy_title);
        setSupportActionBar(toolbar);

        LinearLayout modifyLayout = (LinearLayout) findViewById(R.id.id_copy_change_setting);
        modifyLayout.setVisibility(View.VISIBLE);
        SettingButtonHelper.setUp(modifyLayout, R.drawable.id0111_08_1,
                R.drawable.id1001_04_1,
                R.string.n7_27_modify_settings,
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The new intent copies this screen's intent and is then pointed at the
                        // settings activity. Its request code 1 is matched in onActivityResult.
                        final Intent intent = PrintIntentHelper.copyIntent(getIntent());
                        intent.setClass(
                                IJCopyActivity.this,
                                IJCopySettingActivity.class);
                        startActivityForResult(intent, 1);
                    }
                });

        printerFactory = new IjPrinterManager(this);
        printer = printerFactory.getSelectedPrinter(false);
        if (printer == null) {
            // A missing selected printer is fatal here, and every later method assumes printer is
            // set.
            throw new RuntimeException("mPrinter cannot be null");
        }
        AnalyticsLogger.logEventWithPrinterName("copy_screen_open", printer.getModelName());
        // Copies reset to 1 each time the screen opens and are saved to the selected printer, so
        // they read 1 until the settings screen changes them.
        printer.setCopyCopies(1);
        printerManager.setSelectedPrinter(printer, false);

        copySettingsProvider = new CLSSGetCopySettings(
                printer.getModelName(),
                printer.isLetterModel()
        );
        // Defaults depend on the model name and whether it is a letter model. A null result
        // throws, since startCopy and onResume use copySettings without checks.
        copySettings = copySettingsProvider.getDefaultSettings();
        if (copySettings == null) {
            throw new RuntimeException("settings cannot be null");
        }

        supportedSettings = new SparseBooleanArray();
        // Only ids 1, 2, 3, 6 and 8 are recorded. Ids 4, 5 and 7 are handled as sub-items of
        // magnification and density in onResume.
        supportedSettings.append(1, copySettings.supports(1));
        supportedSettings.append(2, copySettings.supports(2));
        supportedSettings.append(3, copySettings.supports(3));
        supportedSettings.append(6, copySettings.supports(6));
        supportedSettings.append(8, copySettings.supports(8));

        paperSizeLabels = copySettings.getSupportedPaperSizeStrings(this);
        paperTypeLabels = copySettings.getSupportedPaperTypeStrings(this);
        magnificationLabels = copySettings.getSupportedMagnificationStrings(this);
        fixedMagnificationLabels = copySettings.getSupportedFixedMagnificationStrings(this);
        densityLabels = copySettings.getSupportedDensityStrings(this);
        qualityLabels = copySettings.getSupportedQualityStrings(this);

        // Bind the copy service.
        final Intent intentService = new Intent(
                this, CopyService.class);
        // The return value of bindService is kept so onDestroy unbinds only an accepted bind.
        // copyService itself arrives later through serviceConnection.
        bindRequested = this.bindService(intentService, this.serviceConnection, Context.BIND_AUTO_CREATE);
        this.logger = PrinterSettings.getInstance();


        // Count the print data.
        lastPageCount = 1;
        // Counting starts fresh here; lastPageCount 1 is the same start value that startCopy sets
        // for each job.
        printCount = 0;
        colorMode = false;

        final ManualSettingUseCase executorCopyP = PrintSettingModule.create(this).buildUseCase();
        viewModel = new ViewModelProvider(this)
                .get(CopyViewModel.class);
        // The view model gets the settings use case and the current printer before any observer is
        // attached, so the observers find a ready repository.
        viewModel.repository = executorCopyP;

        printViewModel = new ViewModelProvider(this)
                .get(EventViewModel3.class);

        viewModel.repository.selection.target.printer = printer;

        // A new LiveData holding the current settings is observed once with IJCopyObserver. The
        // other observers follow printer data from one view model and dialogs, messages and events
        // from the other.
        new MutableLiveData<>(viewModel.repository.currentSettings())
                .observe(this, new IJCopyObserver(this, 0));
        viewModel.printerData.observe(this, new CopyActivityObserver(this, 0));
        printViewModel.dialogLiveData.observe(this, new CopyStateObserver(this, 0));
        printViewModel.messageLiveData.observe(this, new PrinterSearchObserver(this, 0));
        printViewModel.eventLiveData.observe(this, new CopyPrinterObserver(this, 0));
    }

    @Override
    public final void onDestroy() {
        // The service is unbound whenever the bind was requested, connected or not, and only once.
        if (bindRequested) {
            this.unbindService(this.serviceConnection);
            bindRequested = false;
        }
        this.bound = false;
        if (this.copyThread != null) {
            this.copyThread.cancelled = true;
            this.copyThread = null;
            // Releases the network that CopyThread.run requested, with the same tag.
            if (this.printer.getConnectionType() == 2) {
                NetworkHelper.INSTANCE.releaseCellular("copy_via_wifi_direct");
            } else {
                NetworkHelper.INSTANCE.releaseWifi("copy_via_wifi");
            }
            // The session lock that startCopy took is released too, so a later copy can start.
            SessionManager.release();
        }
        // Results still queued from a stopped thread are dropped, so none of them run after the
        // activity is gone.
        this.messageHandler.removeCallbacksAndMessages(null);

        // The settings repository is released before the superclass finishes destroying the
        // activity.
        viewModel.repository.release();
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();

        AnalyticsLogger.logScreenView("RemoteCopy");

        final Printer connectingDevice = this.printerManager.getCurrentPrinter();
        // If the connected printer is no longer the one this screen opened for, the app returns to
        // the tabs. Otherwise the printer is reloaded, so changes saved by the settings screen are
        // seen.
        if (!this.printer.equals(connectingDevice)) {
            restartToTabs();
            return;
        }
        printer = printerFactory.getSelectedPrinter(false);

        if (printer == null) {
            throw new RuntimeException("mPrinter cannot be null");
        }
        // Each supported item is selected in copySettings from the printer's stored value, and the
        // returned position becomes that setting's label index. Each unsupported item is
        // deselected instead.
        if (supportedSettings.get(1)) {
            paperSizeIndex = copySettings.selectByValue(
                    1,
                    printer.getCopyPaperSize()
            );
        } else {
            copySettings.deselectAll(1);
        }
        if (supportedSettings.get(2)) {
            paperTypeIndex = copySettings.selectByValue(
                    2,
                    printer.getCopyPaperType()
            );
        } else {
            copySettings.deselectAll(2);
        }
        if (supportedSettings.get(3)) {
            final int magnification = printer.getCopyMagnification();
            magnificationIndex = copySettings.selectByValue(
                    3, magnification
            );
            // Magnification 1 selects the manual item (id 5) and 2 selects the fixed value (id 4).
            // The other sub-item is deselected, so only the one matching the mode stays selected.
            if (magnification == 1) {
                copySettings.selectByValue(
                        5, 1
                );
            } else {
                copySettings.deselectAll(5);
            }
            if (magnification == 2) {
                fixedMagnificationIndex = copySettings.selectByValue(
                        4,
                        printer.getCopyFixMagnification()
                );
            } else {
                copySettings.deselectAll(4);
            }
        } else {
            copySettings.deselectAll(3);
        }
        if (supportedSettings.get(6)) {
            final int density = printer.getCopyDensity();
            densityIndex = copySettings.selectByValue(
                    6, density
            );
            // Density 1 selects the manual density item (id 7); any other density deselects it.
            if (density == 1) {
                copySettings.selectByValue(
                        7, 1
                );
            } else {
                copySettings.deselectAll(7);
            }
        } else {
            copySettings.deselectAll(6);
        }
        if (supportedSettings.get(8)) {
            qualityIndex = copySettings.selectByValue(
                    8,
                    printer.getCopyQuality()
            );
        } else {
            copySettings.deselectAll(8);
        }
        // Conflicts between the selections are recomputed. A CLSS_Exception is caught here and
        // does not stop the screen from being built.
        try {
            copySettingsProvider.updateConflicts(copySettings);
        } catch (CLSS_Exception e) {
            e.toString();
        }

        monoCopyButton = (TextView) findViewById(R.id.id_copy_monochrome_copy_button);
        colorCopyButton = (TextView) findViewById(R.id.id_copy_color_copy_button);

        // Any conflict disables both copy buttons. With no conflict, both are enabled, which also
        // happens after returning from a copy.
        if (copySettings.hasAnyConflict()) {
            monoCopyButton.setEnabled(false);
            colorCopyButton.setEnabled(false);
        } else {
            monoCopyButton.setEnabled(true);
            colorCopyButton.setEnabled(true);
        }

        monoCopyButton.setOnClickListener(new MonoCopyClickListener(this));
        colorCopyButton.setOnClickListener(new ColorCopyClickListener(this));

        // Rows in order: copies, size, media, magnification, density and quality. The icon and
        // disable calls below use positions 1 to 5 for the last five rows.
        final CheckableListAdapter adapter = new CheckableListAdapter(this, true);
        adapter.addItem(getString(R.string.n7_12_copies),
                String.format(getString(R.string.n7_14_copies_copy), printer.getCopyCopies()));
        adapter.addItem(getString(R.string.n7_7_size), paperSizeLabels[paperSizeIndex]);
        adapter.addItem(getString(R.string.n7_8_media), paperTypeLabels[paperTypeIndex]);
        if (copySettings.useFixMagnification()) {
            adapter.addItem(getString(R.string.n108_2_setting_title_magnification),
                    fixedMagnificationLabels[fixedMagnificationIndex]);
        } else if (copySettings.useManualMagnification()) {
            // For Turkish, the percent string goes before the number; other languages put it
            // after.
            if (Locale.getDefault().getISO3Language().equals("tur")) {
                adapter.addItem(getString(R.string.n108_2_setting_title_magnification),
                        getString(R.string.n109_27_percent)
                                + String.valueOf(printer.getCopyManualMagnification()));
            } else {
                adapter.addItem(getString(R.string.n108_2_setting_title_magnification),
                        String.valueOf(printer.getCopyManualMagnification())
                                + getString(R.string.n109_27_percent));
            }
        } else {
            adapter.addItem(getString(R.string.n108_2_setting_title_magnification),
                    magnificationLabels[magnificationIndex]);
        }
        // A manual density shows the stored level itself, without the offset that startCopy adds
        // for the request.
        if (copySettings.useManualDensity()) {
            adapter.addItem(getString(R.string.n108_5_setting_value_density),
                    String.valueOf(printer.getCopyManualDensity()));
        } else {
            adapter.addItem(getString(R.string.n108_5_setting_value_density),
                    densityLabels[densityIndex]);
        }
        adapter.addItem(getString(R.string.n109_16_setting_title_quality),
                qualityLabels[qualityIndex]);
        if (supportedSettings.get(1)) {
            adapter.setIconVisible(
                    1,
                    copySettings.hasConflict(
                            1
                    )
            );
        } else {
            adapter.disableItem(1);
        }
        if (supportedSettings.get(2)) {
            adapter.setIconVisible(
                    2,
                    copySettings.hasConflict(
                            2
                    )
            );
        } else {
            adapter.disableItem(2);
        }
        // The magnification row's icon reflects a conflict in the mode or in either sub-item (ids
        // 3, 4 and 5). The density row combines ids 6 and 7.
        if (supportedSettings.get(3)) {
            adapter.setIconVisible(3,
                    copySettings.hasConflict(
                            3
                    ) || copySettings.hasConflict(
                            4
                    ) || copySettings.hasConflict(
                            5
                    )
            );
        } else {
            adapter.disableItem(3);
        }
        if (supportedSettings.get(6)) {
            adapter.setIconVisible(4,
                    copySettings.hasConflict(
                            6
                    ) || copySettings.hasConflict(
                            7
                    )
            );
        } else {
            adapter.disableItem(4);
        }
        if (supportedSettings.get(8)) {
            adapter.setIconVisible(5,
                    copySettings.hasConflict(
                            8
                    )
            );
        } else {
            adapter.disableItem(5);
        }
        adapter.notifyDataSetChanged();

        final ListView listView = (ListView) findViewById(R.id.id_copy_copy_setting_list);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.requestFocus();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new CopySettingItemClickListener(this));
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Only these four dialogs are closed and dropped while paused; the copy, wait and password
        // dialogs are left as they are.
        dismissStatusDialog();
        dismissErrorDialog();
        if (offlineDialog != null) {
            if (offlineDialog.isShowing()) {
                offlineDialog.dismiss();
            }
            offlineDialog = null;
        }
        if (busyDialog != null) {
            if (busyDialog.isShowing()) {
                busyDialog.dismiss();
            }
            busyDialog = null;
        }
    }

    @Override
    public final void onActivityResult(
            final int requestCode, final int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the settings screen. The result code is ignored, and the settings are
        // reloaded and posted in every case.
        if (requestCode == 1) {
            viewModel.settingsData.postValue(viewModel.repository.loadSettings());
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.getWindow().setFormat(1);
    }

    @Override
    public final void onBackPressed() {
        // Back works only in copyState 1. During a copy, or in the error and finished states, it
        // is ignored until resetCopyState runs.
        if (this.copyState == 1) {
            super.onBackPressed();
        }
    }

    // endregion
}
