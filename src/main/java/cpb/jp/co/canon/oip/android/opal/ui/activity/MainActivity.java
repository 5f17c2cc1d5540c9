/*
 * Hosts the app's container screen and sets up, then releases, the process-wide state that other
 * code reads through static holders. onCreate binds the background service, may load the text-fit
 * checking config and build its match patterns, and initialises print configuration, screen
 * routing, orientation, Wi-Fi state and its broadcast receiver. It then routes to the screen,
 * function or document conversion named by the launching intent's extras. onPause and onResume
 * pair NFC foreground dispatch with its receiver, and carry the NFC standby state between them
 * through the static nfcActive flag; onPause also removes up to two saved Wi-Fi Direct networks.
 * onDestroy releases much of what onCreate set up, and key events go first to the current routed
 * screen, then are swallowed while the wait overlay is visible.
 */
package cpb.jp.co.canon.oip.android.opal.ui.activity;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.AppStatus;
import app.NfcStandbyManager;

import app.notification2.NotificationHelper;
import app.notification2.ServiceNotifier;

import cache.CacheManager;

import common.AppInfoUtil;
import common.DeviceUtil;

import conversion.ConvertUriOperation;

import com.fenrovex.oip.android.cms.service.CNDEService;
import com.fenrovex.oip.android.cms.service.CNDEServiceConnection;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.KeyWifiListener;

import app.exif.ImageData;

import event.FunctionEvent;

import function.FunctionType;

import helper.BuilderUtil;
import helper.CommonUtil;

import hub.FunctionEventHub;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

import jp.co.fenrovex.android.cnml.CNMLManager;
import jp.co.fenrovex.android.cnml.common.CNMLACmnLanguageUtil;
import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil;
import jp.co.fenrovex.android.cnml.image.CNMLImageCacheManager;
import jp.co.fenrovex.android.cnml.image.creator.CNMLPreviewImageCreator;
import jp.co.fenrovex.android.cnml.image.creator.CNMLThumbnailImageCreator;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintSetting;
import jp.co.fenrovex.android.cnml.print.image.creator.CNMLPrintImageCreator;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import launch.LaunchInfo;

import launcher.FunctionLauncher;

import lifecycle.ActivityTracker;

import listener.ActivityListener;
import mainflow.MultiDocumentConvertCallback;
import mainflow.PrintDocumentConvertCallback;

import l7.ScreenRouter;

import operation.OperationRegistry;

import app.webarchive.PrintJobInfo;

import printconfig.PrintConfigRegistry;

import printgroup.FileSettingGroup;

import progress.ProgressDialogCache;

import settings.PrefStore;
import settings.SecurePrefs;
import w6.PrintSettingHolder;

import textcheck.TextCheckRecord;
import textcheck.TextViewChecker;

import wifi.WifiMonitor;
import wifi.WifiStateListener;
import wifi.WifiStateReceiver;
import app.di2.SettingsComponent;
import printer.registration.PrinterRegistrar;

/**
 * メインActivityクラス。
 */
public class MainActivity extends AppCompatActivity implements ActivityListener, WifiStateListener {

    /** NFC起動フラグ true:起動済 false:未起動 */
    public static boolean nfcActive = false;
    /** 待ち中マーク表示制御 */
    @Nullable
    public ViewGroup waitLayout = null;
    /** Wifi状態監視用 */
    public WifiMonitor wifiMonitor = null;
    /** NFCイベント受信用 */
    public NfcDiscoveryReceiver nfcReceiver = null;
    /** 登録プリンターの操作 */
    public PrinterRegistrar printerRegistrar = null;

    /** Forgets the print request the activity was started with, so it is not run again. */
    public final void clearPrintJob() {
        // Only the intent extra is removed; onCreate reads this same key for the print and
        // multi-document routes, so later reads of getIntent() no longer see the request.
        getIntent().removeExtra("params.PRINT");
    }

    /**
     * 表示中のダイアログをすべて閉じる。
     */
    public static void dismissAllDialogs() {
        // Static, so it acts on whatever fragment manager ScreenRouter returns rather than on this
        // instance; a null manager means nothing is dismissed.
        ScreenRouter uiManager = ScreenRouter.INSTANCE;
        try {
            FragmentManager manager = uiManager.getFragmentManager();
            if (manager != null) {
                // Each dialog tag value CommonUtil defines is turned into a tag name and looked
                // up; a missing fragment, a fragment that is not a DialogFragment, or one whose
                // dialog is null is skipped.
                int[] tags = CommonUtil.dialogTagValues();
                for (int tag : tags) {
                    Fragment fragment = manager.findFragmentByTag(CommonUtil.dialogTagName(tag));
                    if (fragment instanceof DialogFragment) {
                        Dialog dialog = ((DialogFragment) fragment).getDialog();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Any throwable is logged and swallowed so the caller does not crash; a failure stops
            // the loop, leaving dialogs for the later tags open.
            CNMLACmnLog.out(t);
        }
    }

    /**
     * 終了アニメーションを設定する。
     *
     * @see android.app.Activity#finish()
     */
    @Override
    public final void finish() {
        // finish()呼出。
        super.finish();

        // 自身の保持するIntentを取得する。
        Intent intent = getIntent();

        // Intentを取得できなかった場合は終了する。
        if (intent == null) {
            // With no intent there are no animation extras to read, so the default closing
            // transition stays.
            return;
        }

        // Intentに保持されたEnterアニメーション、Exitアニメーションを取得する。
        Integer enterAnimation =
                (Integer) intent.getSerializableExtra("EndAnimationEnter");
        // Read after super.finish() because overridePendingTransition only affects the transition
        // of the finish or startActivity call made just before it.
        Integer exitAnimation =
                (Integer) intent.getSerializableExtra("EndAnimationExit");

        // Intentにアニメーションのリソースが保持されているかを確認する。
        if (enterAnimation != null || exitAnimation != null) {
            // Intentからアニメーション設定を取得できなかった場合は0を設定する。
            if (enterAnimation == null) {
                // Either extra alone is enough to override the transition; the missing side
                // becomes 0, meaning no animation for it. Example: only EndAnimationExit set to a
                // resource id R gives overridePendingTransition(0, R).
                enterAnimation = 0;
            }
            if (exitAnimation == null) {
                exitAnimation = 0;
            }
            // 取得したアニメーション設定を適用する。
            overridePendingTransition(enterAnimation, exitAnimation);
        }
    }

    /**
     * アクティビティの起動結果.
     * @param requestCode リクエストコード。
     * @param resultCode 結果。
     * @param data インテント。
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public final void onActivityResult(
            final int requestCode, final int resultCode, final Intent data) {
        // Passes the result straight to the superclass; this class adds no handling of its own.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // The superclass receives null rather than the saved bundle, so no saved fragment or view
        // state is restored; a recreated instance is then finished just below.
        super.onCreate(null);
        // The registrar is built on every path, including the recreated one that finishes at once.
        printerRegistrar = SettingsComponent.create(this).buildUseCase();

        // 再生成された場合は、内部状態を初期化して終了する。
        if (savedInstanceState != null) {
            // A non-null saved state means the activity was recreated: shared app state is reset,
            // the restored state dropped and the activity finished, so none of the setup below
            // runs for it.
            AppStatus.reset();
            AppStatus.restoredState = null;
            finish();
            return;
        }

        // Marks the activity as in the foreground, clears the NFC flag that onPause sets, and
        // starts NFC standby; onPause later records in nfcActive whether standby is still running.
        AppStatus.activityResumed = true;
        nfcActive = false;
        NfcStandbyManager.INSTANCE.startStandby();

        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onCreate",
                "savedInstanceState:" + savedInstanceState);

        // Set up with the application context; onDestroy nulls the helper's context and instance
        // again.
        NotificationHelper.getInstance().initialize(this.getApplicationContext());
        Context context = MyApplication.getAppContext();
        if (context != null) {
            // CNDEServiceをバインドする。
            ServiceNotifier.serviceHolder = new CNDEServiceConnection();
            // BIND_AUTO_CREATE creates the service if needed and keeps it alive while this binding
            // exists; onDestroy unbinds the connection stored in ServiceNotifier.
            Intent intent = new Intent(context, CNDEService.class);
            // The connection object is kept in ServiceNotifier so onDestroy can unbind the same
            // instance.
            context.bindService(intent, ServiceNotifier.serviceHolder, Context.BIND_AUTO_CREATE);
        }

        // 文字切れチェック関連の設定を行う（設定ファイルの読み込み）.
        if (AppStatus.textCheckEnabled) {
            Context applicationContext = this.getApplicationContext();
            HashMap<String, String> patterns = TextViewChecker.patterns;
            // Cleared before anything else so patterns from an earlier launch in the same process
            // never mix with this run's; if setup stops early the map stays empty.
            patterns.clear();
            if (applicationContext != null) {
                // 設定ファイルの格納ディレクトリを作成する.
                String rootDirectory = CNMLPathUtil.getRootDirectry(applicationContext);
                if (rootDirectory != null) {
                    // Builds <root>/textCheck; if the directory cannot be created rootDirectory
                    // becomes null and the rest of the text-check setup is skipped.
                    rootDirectory = android.support.v4.media.StringConcat.appendToString(
                            BuilderUtil.startWith(rootDirectory), File.separator, "textCheck");
                    if (!CNMLPathUtil.makeDirs(rootDirectory)) {
                        rootDirectory = null;
                    }
                }
                if (rootDirectory != null) {
                    String configPath = android.support.v4.media.StringConcat.appendToString(
                            BuilderUtil.startWith(rootDirectory), File.separator, "textCheckConfig.ini");
                    // An existing config file is parsed; a missing one is replaced by a default
                    // file. The defaults written here are not parsed in this run, so
                    // TextViewChecker.enabled keeps the value it already had.
                    File configFile = new File(configPath);
                    if (configFile.exists()) {
                        // 設定ファイルを1行ずつ読み込む.
                        if (configFile.isFile() && configFile.canRead()) {
                            BufferedReader reader = null;
                            try {
                                // Every line, comments and blanks included, goes to
                                // parseConfigLine, which decides what to keep; a read error stops
                                // the loop and is logged, and the finally block still closes the
                                // reader.
                                reader = new BufferedReader(new FileReader(configFile));
                                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                                    TextViewChecker.parseConfigLine(line);
                                }
                            } catch (Throwable t) {
                                CNMLACmnLog.out(t);
                            } finally {
                                if (reader != null) {
                                    try {
                                        reader.close();
                                    } catch (IOException e) {
                                        CNMLACmnLog.out(e);
                                    }
                                }
                            }
                        }
                    } else {
                        // 既定の設定ファイルを作成する.
                        if (configPath != null) {
                            // Default file layout: header and per-key description lines go through
                            // toComment, each key=value line follows its descriptions, and blank
                            // lines separate the entries; the description text is kept as Unicode
                            // escapes in the source.
                            ArrayList<String> lines = new ArrayList<>();
                            lines.add(TextViewChecker.toComment("**********************************************"));
                            lines.add(TextViewChecker.toComment("File Name: textCheckConfig.ini"));
                            lines.add(TextViewChecker.toComment("Function : \u6587\u5b57\u5207\u308c\u30c1\u30a7\u30c3\u30af\u6a5f\u80fd\u306e\u8a2d\u5b9a\u30d5\u30a1\u30a4\u30eb."));
                            lines.add(TextViewChecker.toComment("Note :"));
                            lines.add(TextViewChecker.toComment("  \u30fb\"[\u8a2d\u5b9a\u9805\u76ee]=[\u8a2d\u5b9a\u5024]\"\u306e\u66f8\u5f0f\u3067\u8a18\u8ff0\u3059\u308b\u3053\u3068."));
                            lines.add(TextViewChecker.toComment("  \u30fb\u30b3\u30e1\u30f3\u30c8\u306f\";\"\u4ee5\u4e0b\u306b\u66f8\u304f."));
                            lines.add(TextViewChecker.toComment("  \u30fb\"=\"\u306e\u524d\u5f8c\u53ca\u3073\u884c\u306e\u5148\u982d\u3001\u672b\u5c3e\u306b\u534a\u89d2\u30b9\u30da\u30fc\u30b9\u30fbTab\u4e0d\u53ef."));
                            lines.add(TextViewChecker.toComment("**********************************************"));
                            lines.add("");
                            lines.add(TextViewChecker.toComment("[text_check_enable]\u6587\u5b57\u5207\u308c\u30c1\u30a7\u30c3\u30af\u6709\u52b9\u8a2d\u5b9a."));
                            lines.add(TextViewChecker.toComment("0:\u7121\u52b9, 1:\u6709\u52b9."));
                            // Defaults written: text_check_enable, output_result_log,
                            // output_result_file, output_checked_textview, check_protrusion_enable
                            // and check_ellipsis_enable are 1; terminate_remove_result_file,
                            // check_vanishing_enable and check_overlapping_enable are 0;
                            // output_result_format is csv.
                            lines.add("text_check_enable=1");
                            lines.add("");
                            lines.add(TextViewChecker.toComment("[output_result_log]\u7d50\u679c\u306e\u30ed\u30b0\u51fa\u529b\u8a2d\u5b9a."));
                            lines.add(TextViewChecker.toComment("0:\u7121\u52b9, 1:\u6709\u52b9."));
                            lines.add(TextViewChecker.toComment("\u305f\u3060\u3057\u3001text_check_enable\u304c\u6709\u52b9\u3067\u306a\u3044\u3068\u7d50\u679c\u306f\u30ed\u30b0\u51fa\u529b\u3055\u308c\u306a\u3044."));
                            lines.add("output_result_log=1");
                            lines.add("");
                            lines.add(TextViewChecker.toComment("[output_result_file]\u7d50\u679c\u306e\u30d5\u30a1\u30a4\u30eb\u51fa\u529b\u8a2d\u5b9a."));
                            lines.add(TextViewChecker.toComment("0:\u7121\u52b9, 1:\u6709\u52b9."));
                            lines.add(TextViewChecker.toComment("\u305f\u3060\u3057\u3001text_check_enable\u304c\u6709\u52b9\u3067\u306a\u3044\u3068\u7d50\u679c\u306f\u30d5\u30a1\u30a4\u30eb\u51fa\u529b\u3055\u308c\u306a\u3044."));
                            lines.add("output_result_file=1");
                            lines.add("");
                            lines.add(TextViewChecker.toComment("[output_checked_textview]\u30c1\u30a7\u30c3\u30af\u3057\u305fTextView\u306e\u51fa\u529b\u8a2d\u5b9a."));
                            lines.add(TextViewChecker.toComment("0:\u7121\u52b9, 1:\u6709\u52b9."));
                            lines.add(TextViewChecker.toComment("\u305f\u3060\u3057\u3001text_check_enable\u304c\u6709\u52b9\u304b\u3064\u3001output_result_log\u307e\u305f\u306foutput_result_file\u304c\u6709\u52b9\u3067\u306a\u3044\u3068\u30c1\u30a7\u30c3\u30af\u3057\u305fTextView\u306f\u51fa\u529b\u3055\u308c\u306a\u3044."));
                            lines.add("output_checked_textview=1");
                            lines.add("");
                            lines.add(TextViewChecker.toComment("[output_result_format]\u7d50\u679c\u51fa\u529b\u5f62\u5f0f\u8a2d\u5b9a."));
                            lines.add(TextViewChecker.toComment("csv:CSV\u5f62\u5f0f, txt:TXT\u5f62\u5f0f."));
                            lines.add(TextViewChecker.toComment("\u305f\u3060\u3057\u3001text_check_enable\u304c\u6709\u52b9\u304b\u3064\u3001output_result_log\u307e\u305f\u306foutput_result_file\u304c\u6709\u52b9\u3067\u306a\u3044\u3068\u7d50\u679c\u306f\u51fa\u529b\u3055\u308c\u306a\u3044."));
                            lines.add("output_result_format=csv");
                            lines.add("");
                            lines.add(TextViewChecker.toComment("[terminate_remove_result_file]\u7d50\u679c\u51fa\u529b\u30d5\u30a1\u30a4\u30eb\u306e\u7d42\u4e86\u6642\u524a\u9664\u8a2d\u5b9a."));
                            lines.add(TextViewChecker.toComment("0:\u7d42\u4e86\u6642\u306b\u7d50\u679c\u51fa\u529b\u30d5\u30a1\u30a4\u30eb\u3092\u524a\u9664\u3057\u306a\u3044, 1:\u7d42\u4e86\u6642\u306b\u7d50\u679c\u51fa\u529b\u30d5\u30a1\u30a4\u30eb\u3092\u524a\u9664\u3059\u308b."));
                            lines.add("terminate_remove_result_file=0");
                            lines.add("");
                            lines.add(TextViewChecker.toComment("[check_protrusion_enable]\u306f\u307f\u51fa\u3057\u30c1\u30a7\u30c3\u30af\u6709\u52b9\u8a2d\u5b9a."));
                            lines.add(TextViewChecker.toComment("0:\u7121\u52b9, 1:\u6709\u52b9."));
                            lines.add(TextViewChecker.toComment("\u305f\u3060\u3057\u3001text_check_enable\u304c\u6709\u52b9\u304b\u3064\u3001output_result_log\u307e\u305f\u306foutput_result_file\u304c\u6709\u52b9\u3067\u306a\u3044\u3068\u306f\u307f\u51fa\u3057\u30c1\u30a7\u30c3\u30af\u306f\u5b9f\u65bd\u3055\u308c\u306a\u3044."));
                            lines.add("check_protrusion_enable=1");
                            lines.add("");
                            lines.add(TextViewChecker.toComment("[check_vanishing_enable]\u6d88\u5931\u30c1\u30a7\u30c3\u30af\u6709\u52b9\u8a2d\u5b9a."));
                            lines.add(TextViewChecker.toComment("0:\u7121\u52b9, 1:\u6709\u52b9."));
                            lines.add(TextViewChecker.toComment("\u305f\u3060\u3057\u3001text_check_enable\u304c\u6709\u52b9\u304b\u3064\u3001output_result_log\u307e\u305f\u306foutput_result_file\u304c\u6709\u52b9\u3067\u306a\u3044\u3068\u6d88\u5931\u30c1\u30a7\u30c3\u30af\u306f\u5b9f\u65bd\u3055\u308c\u306a\u3044."));
                            lines.add("check_vanishing_enable=0");
                            lines.add("");
                            lines.add(TextViewChecker.toComment("[check_overlapping_enable]\u5e72\u6e09\u30c1\u30a7\u30c3\u30af\u6709\u52b9\u8a2d\u5b9a."));
                            lines.add(TextViewChecker.toComment("0:\u7121\u52b9, 1:\u6709\u52b9."));
                            lines.add(TextViewChecker.toComment("\u305f\u3060\u3057\u3001text_check_enable\u304c\u6709\u52b9\u304b\u3064\u3001output_result_log\u307e\u305f\u306foutput_result_file\u304c\u6709\u52b9\u3067\u306a\u3044\u3068\u5e72\u6e09\u30c1\u30a7\u30c3\u30af\u306f\u5b9f\u65bd\u3055\u308c\u306a\u3044."));
                            lines.add("check_overlapping_enable=0");
                            lines.add("");
                            lines.add(TextViewChecker.toComment("[check_ellipsis_enable]\u7701\u7565\u30c1\u30a7\u30c3\u30af\u6709\u52b9\u8a2d\u5b9a."));
                            lines.add(TextViewChecker.toComment("0:\u7121\u52b9, 1:\u6709\u52b9."));
                            lines.add(TextViewChecker.toComment("\u305f\u3060\u3057\u3001text_check_enable\u304c\u6709\u52b9\u304b\u3064\u3001output_result_log\u307e\u305f\u306foutput_result_file\u304c\u6709\u52b9\u3067\u306a\u3044\u3068\u7701\u7565\u30c1\u30a7\u30c3\u30af\u306f\u5b9f\u65bd\u3055\u308c\u306a\u3044."));
                            lines.add("check_ellipsis_enable=1");
                            lines.add("");
                            // The third argument is false here; the rect-list header below passes
                            // whether its file already exists instead.
                            CNMLFileUtil.writeToText(lines, configPath, false);
                        }
                        // Logged after the write, whether or not configPath was usable.
                        CNMLACmnLog.outStaticInfo(2, TextViewChecker.class.getSimpleName(), "initialize",
                                "create default configuration file : " + configPath);
                    }

                    // Result-file naming, rect-list setup and pattern building run only when the
                    // checker is enabled.
                    if (TextViewChecker.enabled) {
                        // 結果出力ファイル名を決定する（言語名＋日時）.
                        StringBuilder builder = BuilderUtil.startWith(rootDirectory);
                        String separator = File.separator;
                        StringBuilder resultPathBuilder = builder.append(separator);
                        String langStr;
                        // Maps the language code to a tag used in the file name; any code outside
                        // 1–11 gives "unknown". Example: code 2 with CSV format yields
                        // <root>/textCheck/ErrorList_ja_<formatted time>.csv.
                        switch (CNMLACmnLanguageUtil.getCode()) {
                            case 1:
                                langStr = "en";
                                break;
                            case 2:
                                langStr = "ja";
                                break;
                            case 3:
                                langStr = "fr";
                                break;
                            case 4:
                                langStr = "it";
                                break;
                            case 5:
                                langStr = "de";
                                break;
                            case 6:
                                langStr = "es";
                                break;
                            case 7:
                                langStr = "zh-rCN";
                                break;
                            case 8:
                                langStr = "ko";
                                break;
                            case 9:
                                langStr = "zh-rTW";
                                break;
                            case 10:
                                langStr = "pt-rBR";
                                break;
                            case 11:
                                langStr = "ru";
                                break;
                            default:
                                langStr = "unknown";
                                break;
                        }
                        boolean csv = TextViewChecker.isCsvFormat();
                        String rectExtension = ".txt";
                        // The extension is .csv for CSV format, .txt for TXT format, and empty
                        // when neither format is set.
                        String resultExtension = csv ? ".csv" : TextViewChecker.isTxtFormat() ? ".txt" : "";
                        TextViewChecker.resultFilePath = resultPathBuilder.append(CommonUtil.builderOf("ErrorList_", langStr, "_")
                                .append(TextViewChecker.fileDateFormat.format(Long.valueOf(System.currentTimeMillis())))
                                .append(resultExtension)
                                .toString()).toString();
                        File resultFile = new File(TextViewChecker.resultFilePath);
                        // A file that already has this timestamped name is deleted so this run
                        // starts from an empty result file.
                        if (resultFile.exists()) {
                            resultFile.delete();
                        }

                        // 矩形ログファイル名を決定する.
                        StringBuilder rectPathBuilder = CommonUtil.builderOf(rootDirectory, separator);
                        if (TextViewChecker.isCsvFormat()) {
                            rectExtension = ".csv";
                        } else if (!TextViewChecker.isTxtFormat()) {
                            rectExtension = "";
                        }
                        TextViewChecker.rectListFilePath = rectPathBuilder.append("RectList".concat(rectExtension)).toString();
                        File rectFile = new File(TextViewChecker.rectListFilePath);
                        // The column header is written only when rect logging is on and the format
                        // is CSV; the existence of the file is passed to the writer.
                        if (TextViewChecker.rectLogEnabled && TextViewChecker.isCsvFormat()) {
                            boolean exists = rectFile.exists();
                            ArrayList<String> header = new ArrayList<>();
                            SimpleDateFormat dateFormat = TextCheckRecord.dateFormat;
                            header.add("\"DialogTitle\",\"ControlID\",\"MessageID\",\"Message\",\"FontSize\",\"AreaWidth\",\"AreaHeight\",\"TextWidth\",\"TextHeight\",\"EllipsisCount\",\"rate(Width)\",\"rate(Height)\",\"DateTime\",\"LayoutParams(Width)\",\"LayoutParams(Height)\"");
                            CNMLFileUtil.writeToText(header, TextViewChecker.rectListFilePath, exists);
                        }

                        // 文字列リソースから照合用の正規表現を作成する.
                        Field[] fields = R.string.class.getFields();
                        if (fields != null) {
                            for (Field field : fields) {
                                if (field != null) {
                                    String name = field.getName();
                                    if (name != null) {
                                        int resId;
                                        try {
                                            resId = field.getInt(field);
                                        } catch (Throwable t) {
                                            CNMLACmnLog.out(t);
                                            resId = 0;
                                        }
                                        String string;
                                        if (resId != 0) {
                                            try {
                                                string = applicationContext.getResources().getString(resId);
                                            } catch (Throwable t) {
                                                CNMLACmnLog.out(t);
                                                string = null;
                                            }
                                        } else {
                                            string = null;
                                        }
                                        if (string != null && string.length() > 0) {
                                            // Turns each string into a regex keyed by its resource
                                            // name: after replaceChars and normalize, regex
                                            // metacharacters are escaped and format specifiers
                                            // become .* wildcards. Escaping runs before the
                                            // wildcard step so the inserted .* is not escaped
                                            // itself. Example: a normalized "Saved (%d)" becomes
                                            // "Saved \(.*\)".
                                            patterns.put(name,
                                                    TextViewChecker.normalize(TextViewChecker.replaceChars(256, string)).replaceAll("\\*", "\\\\*")
                                                    .replaceAll("\\+", "\\\\+").replaceAll("\\.", "\\\\.")
                                                    .replaceAll("\\?", "\\\\?").replaceAll("\\{", "\\\\{")
                                                    .replaceAll("\\}", "\\\\}").replaceAll("\\(", "\\\\(")
                                                    .replaceAll("\\)", "\\\\)").replaceAll("\\[", "\\\\[")
                                                    .replaceAll("\\]", "\\\\]").replaceAll("\\^", "\\\\^")
                                                    .replaceAll("\\|", "\\\\|").replaceAll("/", "\\/")
                                                    .replaceAll("%s", ".*").replaceAll("%d", ".*")
                                                    .replaceAll("%1\\$s", ".*").replaceAll("%2\\$s", ".*")
                                                    .replaceAll("%1\\$d", ".*").replaceAll("%2\\$d", ".*"));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // 印刷設定の初期化.
        if (PrintConfigRegistry.instance == null) {
            // Built only when no instance exists; onDestroy nulls both fields, so the next
            // onCreate rebuilds the registry with its single "file" group.
            PrintConfigRegistry.instance = new PrintConfigRegistry();
            PrintConfigRegistry.groups = new HashMap<>();

            // ファイル用の設定グループを登録
            FileSettingGroup group = new FileSettingGroup();
            PrintConfigRegistry.groups.put("file", group);
        }

        // 実行中オペレーション情報を消去。
        OperationRegistry.runningOperations.clear();

        // メインコンテナ画面に設定.
        setContentView(R.layout.main_container);

        // Wifi状態監視を取得。
        wifiMonitor = WifiMonitor.getInstance();

        // 画面管理を初期化。
        ScreenRouter uiManager = ScreenRouter.INSTANCE;
        CNMLACmnLog.outStaticMethod(3, ScreenRouter.class.getName(), "initialize");
        // Resets the router to no fragment and the placeholder screen before any routing below;
        // onDestroy clears the fragment and the activity reference again.
        uiManager.currentFragment = null;
        uiManager.currentScreen = ScreenRouter.ScreenType.DUMMY_VIEW;
        // A weak reference, so the static ScreenRouter does not keep a destroyed activity alive.
        uiManager.activityRef = new WeakReference<>(this);
        new LinkedHashSet<>();

        // タブレット以外は縦画面に固定し、起動時に横画面だったかを保持する.
        boolean landscape;
        // Phones are locked to portrait; the orientation is read from the application
        // configuration before locking, so AppStatus keeps whether the app started in landscape.
        // Tablets record false and are not locked.
        if (!isTablet()) {
            Context appContext = MyApplication.getAppContext();
            Resources resources;
            if (appContext != null) {
                resources = appContext.getResources();
            } else {
                resources = null;
            }
            Configuration configuration;
            if (resources != null) {
                configuration = resources.getConfiguration();
            } else {
                configuration = null;
            }
            landscape = configuration != null
                    && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            landscape = false;
        }
        AppStatus.startedInLandscape = landscape;

        // 直接接続中デバイス情報を消去
        MyApplication.getAppContext().getSharedPreferences(
                "DirectConnectingDevice", MODE_PRIVATE).edit().clear().commit();

        // 接続状態を初期化する。
        wifiMonitor.wifiConnected = false;
        // Both flags start false; wifiConnected becomes true only when Wi-Fi is enabled, the
        // connection has a non-zero IP address and WifiMonitor reports a connected network.
        wifiMonitor.apEnabled = false;

        // 現在のNetwork環境をチェック。
        WifiManager manager = WifiMonitor.getWifiManager();
        if (manager != null) {
            if (manager.isWifiEnabled()) {
                // Wifi接続済みか判定。
                WifiInfo wifiInfo = manager.getConnectionInfo();
                if (wifiInfo != null && wifiInfo.getIpAddress() != 0) {
                    if (WifiMonitor.isNetworkConnected(CNMLManager.getContext())) {
                        // 接続済みを通知。
                        wifiMonitor.wifiConnected = true;
                    }
                }
            }
            // Read whenever a WifiManager is available, even with Wi-Fi switched off.
            wifiMonitor.apEnabled = WifiMonitor.isApEnabled(manager);
        }

        // BroadcastReceiverの登録。
        wifiMonitor.receiver = new WifiStateReceiver(wifiMonitor);

        // 状態変化の通知先。
        wifiMonitor.listener = this;

        // FilterIntent設定
        IntentFilter filter = new IntentFilter();
        // Covers the platform Wi-Fi state and network changes plus the AP state change and two
        // custom actions; this activity is also set as the monitor's listener, and onDestroy
        // unregisters the receiver.
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        filter.addAction("cpb.jp.co.canon.android.cnml.wifi.WIFI_STATE_CHANGED_ACTION");
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction("cpb.jp.co.canon.android.cnml.wifi.WIFISETUP_TIMEOUT");
        // From API 33 registration goes through ReceiverRegistrar.registerNotExported; earlier
        // versions use the plain registerReceiver overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            androidx.core.view.ReceiverRegistrar.registerNotExported(
                    this,
                    wifiMonitor.receiver,
                    filter
            );
        } else {
            registerReceiver(wifiMonitor.receiver, filter);
        }
        CNMLACmnLog.outObjectInfo(2,
                wifiMonitor, "registerWifiBroadcastReceiver", "SUCCESS");

        // ジョブアカウントパスワードが未保存なら空で保存。
        new SecurePrefs();
        // Stores an empty password when the key is absent, so later reads of this key find a value
        // instead of null.
        if (PrefStore.prefs.getString("JobAccountPassword", null) == null) {
            PrefStore.saveString("JobAccountPassword", "");
        }

        // --- キャッシュ類初期化。
        AppStatus.reset();

        // --- プログレスダイアログキャッシュ類初期化。
        ProgressDialogCache.setShowing(false);
        // The progress-dialog cache is static, so it is reset here rather than trusted to be
        // empty; onDestroy resets it too.
        ProgressDialogCache.dialog = null;

        // The wait overlay used by setWaitVisibility and dispatchKeyEvent; stays null if the
        // layout has no view with this id.
        waitLayout = findViewById(R.id.activity_include_wait);
        // 開始アニメーション設定を行う。
        Intent intent = getIntent();

        // Intentに保持されたEnterアニメーション、Exitアニメーションを取得する。
        Integer enterAnimation =
                (Integer) intent.getSerializableExtra("StartAnimationEnter");
        Integer exitAnimation =
                (Integer) intent.getSerializableExtra("StartAnimationExit");

        // Intentにアニメーションのリソースが保持されているかを確認する。
        if (enterAnimation != null || exitAnimation != null) {
            // Intentからアニメーション設定を取得できなかった場合は0を設定する。
            if (enterAnimation == null) {
                // Same rule as finish(): either extra alone overrides the opening transition, and
                // the missing side becomes 0.
                enterAnimation = 0;
            }
            if (exitAnimation == null) {
                exitAnimation = 0;
            }

            // 取得したアニメーション設定を適用する。
            overridePendingTransition(enterAnimation, exitAnimation);
        }

        // 遷移先Fragmentを取得する。
        ScreenRouter.ScreenType nextFragment =
                (ScreenRouter.ScreenType) getIntent().getSerializableExtra("next_fragment");
        // 遷移先Fragmentに遷移時に渡す値を取得する。
        Parcelable nextFragmentBundle =
                getIntent().getParcelableExtra("next_fragment_bundle");

        // 遷移先ごとの処理（列挙の序数で判定）。
        if (nextFragment != null) {
            // Routing is keyed on the enum ordinal, so inserting or reordering ScreenType
            // constants changes which branch a screen takes. Unlisted ordinals, and a missing
            // next_fragment extra, route nowhere.
            int ordinal = nextFragment.ordinal();
            switch (ordinal) {
                // These ordinals open the screen directly, with no bundle key or value.
                case 1:
                case 3:
                case 4:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 14:
                case 17:
                case 18:
                case 20:
                case 21:
                case 23:
                case 69:
                    // そのまま画面遷移.
                    uiManager.showScreen(nextFragment, null, null);
                    break;
                case 11: {
                    // Print route: a single imageUri wins over the items list, and with neither
                    // the conversion still starts with an empty URI list. A missing params.PRINT
                    // extra skips the conversion, but launchInfo is still set.
                    AppStatus.launchInfo = LaunchInfo.current();
                    PrintJobInfo params = getIntent().getParcelableExtra("params.PRINT");
                    if (params != null) {
                        ArrayList<Uri> uris = new ArrayList<>();
                        Uri uri = params.imageUri;
                        if (uri != null) {
                            uris.add(uri);
                        } else {
                            List<ImageData> files = params.items;
                            if (files != null && !files.isEmpty()) {
                                for (ImageData file : files) {
                                    uris.add(file.uri);
                                }
                            }
                        }
                        // 処理WAIT表示.
                        setWaitVisibility(View.VISIBLE);
                        ConvertUriOperation operation =
                                new ConvertUriOperation(uris, true);
                        operation.listener = new PrintDocumentConvertCallback(this, nextFragment);
                        CNMLOperationManager
                                .addOperation("ConvertUriIntoDocument", operation);
                    }
                    break;
                }
                case 16:
                    // Passes the launching bundle on under this fixed key.
                    uiManager.showScreen(nextFragment, "CEDECaptureToCaptureTrapezoidReviseBundle",
                            nextFragmentBundle);
                    break;
                case 24:
                    try {
                        // Each function branch sets its numeric function id, prepares the
                        // launcher, then dispatches the matching FunctionEvent; an exception is
                        // logged by its message only and onCreate returns normally.
                        FunctionLauncher.setFunctionId(127);
                        FunctionLauncher.prepare();

                        // 送信機能を開始する.
                        FunctionEventHub.getInstance().dispatcher.dispatch(new FunctionEvent(FunctionType.Send));
                    } catch (Exception e) {
                        CNMLACmnLog.outObjectError(3, "onCreate", e.getMessage());
                    }
                    break;
                case 25:
                    try {
                        FunctionLauncher.setFunctionId(145);
                        FunctionLauncher.prepare();

                        // コピー機能を開始する.
                        FunctionEventHub.getInstance().dispatcher
                                .dispatch(new FunctionEvent(FunctionType.Copy));
                    } catch (Exception e) {
                        CNMLACmnLog.outObjectError(3, "onCreate", e.getMessage());
                    }
                    break;
                case 26:
                    try {
                        FunctionLauncher.setFunctionId(126);
                        FunctionLauncher.prepare();

                        // FAXを開始する.
                        FunctionEventHub.getInstance().dispatcher
                                .dispatch(new FunctionEvent(FunctionType.Fax));
                    } catch (Exception e) {
                        CNMLACmnLog.outObjectError(3, "onCreate", e.getMessage());
                    }
                    break;
                case 41: {
                    // Multi-document route: unlike the print route it needs a non-empty items list
                    // and ignores imageUri; otherwise nothing is queued and no wait overlay
                    // appears.
                    PrintJobInfo params = getIntent().getParcelableExtra("params.PRINT");
                    if (params != null) {
                        List<ImageData> files = params.items;
                        if (files != null && !files.isEmpty()) {
                            ArrayList<Uri> uris = new ArrayList<>();
                            for (ImageData file : files) {
                                uris.add(file.uri);
                            }
                            // 処理WAIT表示.
                            setWaitVisibility(View.VISIBLE);
                            ConvertUriOperation operation =
                                    new ConvertUriOperation(uris, false);
                            operation.listener = new MultiDocumentConvertCallback(this, nextFragment);
                            CNMLOperationManager
                                    .addOperation("ConvertUriIntoDocument", operation);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Cleanup below runs after super.onDestroy and releases the static state onCreate filled.
        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onDestroy");

        // プログレスダイアログのキャッシュを消去.
        ProgressDialogCache.setShowing(false);
        ProgressDialogCache.dialog = null;

        AppStatus.mainActivityAlive = false;

        // WiFi監視リソース解放。
        if (wifiMonitor != null) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // caught so the remaining cleanup still runs; the monitor's listener and receiver are
            // dropped either way.
            try {
                // 未登録のReceiverを解除した場合の例外に備える。
                if (wifiMonitor.receiver != null) {
                    unregisterReceiver(wifiMonitor.receiver);
                    CNMLACmnLog.outObjectInfo(2,
                            wifiMonitor, "unregisterWifiBroadcastReceiver", "SUCCESS");
                }
            } catch (IllegalArgumentException e) {
                CNMLACmnLog.out(e);
            }
            wifiMonitor.listener = null;
            wifiMonitor.receiver = null;
            wifiMonitor = null;
        }

        NotificationHelper notificationHelper = NotificationHelper.getInstance();
        // Cancels every notification, then clears the helper's context and the static instance so
        // the singleton holds no reference to this run.
        if (notificationHelper.getNotificationManager() != null) {
            notificationHelper.getNotificationManager().cancelAll();
        }
        notificationHelper.appContext = null;
        NotificationHelper.instance = null;

        Context context = MyApplication.getAppContext();
        if (context != null) {
            // CNDEServiceを停止し、バインドを解除する。
            CNDEService mCNDEService = ServiceNotifier.getService();
            // Takes the service out of the foreground and removes its notification; API 33+ uses
            // the flag form, older versions the boolean form.
            if (mCNDEService != null) {
                mCNDEService.showingPausedText = false;
                mCNDEService.showingRunningText = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    mCNDEService.stopForeground(
                            Service.STOP_FOREGROUND_REMOVE);
                } else {
                    mCNDEService.stopForeground(true);
                }
            }
            CNDEServiceConnection connection = ServiceNotifier.serviceHolder;
            if (connection != null) {
                // Unbinds the same connection object bound in onCreate, then nulls it so a second
                // unbind is not attempted with it.
                context.unbindService(connection);
                ServiceNotifier.serviceHolder = null;
            }
        }

        // 実行中オペレーション情報を消去。
        OperationRegistry.runningOperations.clear();

        // --- イメージキャッシュ解放。
        CNMLImageCacheManager.terminate();

        // --- PreviewImageCreator解放。
        try {
            // Each creator's receiver is detached in its own try block, so a failure in one still
            // lets the others be released.
            CNMLPreviewImageCreator.getInstance().setReceiver(null);
        } catch (Throwable t) {
            CNMLACmnLog.out(t);
        }

        // --- 印刷用サムネイル画像解放。
        try {
            CNMLThumbnailImageCreator.getInstance().setReceiver(null);
        } catch (Throwable t) {
            CNMLACmnLog.out(t);
        }

        // --- プリントイメージクリエイター解放。
        try {
            CNMLPrintImageCreator.getInstance().setReceiver(null);
        } catch (Throwable t) {
            CNMLACmnLog.out(t);
        }

        // --- 印刷設定関連を解放。
        PrintSettingHolder.printTarget = null;
        CNMLPrintSetting printSetting = PrintSettingHolder.printSetting;
        if (printSetting != null) {
            // The print setting is terminated before its reference is dropped; the setting cache
            // and initialized flag are reset along with it.
            printSetting.terminate();
            PrintSettingHolder.printSetting = null;
        }
        PrintSettingHolder.settingCache.clear();
        PrintSettingHolder.initialized = false;

        // --- 印刷設定のキャッシュを初期化。
        PrintConfigRegistry.instance = null;
        // Clearing and nulling both registry fields lets the null check in the next onCreate
        // rebuild them.
        HashMap groups = PrintConfigRegistry.groups;
        if (groups != null) {
            groups.clear();
            PrintConfigRegistry.groups = null;
        }

        // --- CNDEキャッシュ開放。
        CacheManager.clearAll();

        CNMLPathUtil.clearFiles(7, true);

        // テキストチェックコンフィグ辞書 及び 結果ファイル名を解放.
        if (AppStatus.textCheckEnabled) {
            TextViewChecker.patterns.clear();
            // With removeResultFileOnTerminate the result file is deleted; in both cases
            // resultFilePath is cleared and the rect-list file is left in place.
            if (TextViewChecker.removeResultFileOnTerminate) {
                if (TextViewChecker.resultFilePath != null) {
                    File file = new File(TextViewChecker.resultFilePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    TextViewChecker.resultFilePath = null;
                }
            } else {
                TextViewChecker.resultFilePath = null;
            }
        }

        // UI設定初期化。
        ScreenRouter uiManager = ScreenRouter.INSTANCE;
        uiManager.currentFragment = null;
        // Drops the router's current fragment and weak activity reference; currentScreen keeps its
        // last value.
        uiManager.activityRef = null;

        // NFC待ち受けを停止。
        NfcStandbyManager.INSTANCE.stopStandby();
    }

    @Override
    public final void onPause() {
        super.onPause();

        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onPause");
        // Cleared here and set again in onResume.
        AppStatus.activityResumed = false;

        // nfcActive records whether NFC standby was running (standbyState other than -1) so
        // onResume can restart it.
        if (-1 == NfcStandbyManager.standbyState) {
            nfcActive = false;
        } else {
            nfcActive = true;
        }
        if (!DeviceUtil.isKeyRestrictedDevice(MyApplication.getAppContext())) {
            // Activity tracking is skipped on key-restricted devices, as in onResume.
            ActivityTracker.INSTANCE.onActivityPaused(this);
        }

        // 他画面起動中かを判定する
        HashSet<String> operationIds = OperationRegistry.operationIds;
        boolean isRun = false;
        // Reads the running-operation count under the OperationRegistry class lock.
        synchronized (OperationRegistry.class) {
            if (OperationRegistry.runningOperations.size() > 0) {
                isRun = true;
            }
        }

        NfcStandbyManager nfcManager = NfcStandbyManager.INSTANCE;

        // No operation running: standby is stopped if it was active. Operations running: standby
        // is stopped only during splash or capture and otherwise keeps running while paused.
        if (!isRun) {
            if (nfcActive) {
                nfcManager.stopStandby();
            }
        } else {
            //スプラッシュ遷移中またはキャプチャ中の場合は待ち受けNFCを停止
            if (OperationRegistry.isRunning("splashStarting") ||
                    OperationRegistry.isRunning("captureRunning")) {
                nfcManager.stopStandby();
            }
        }

        // NFCイベントの解除。
        if (nfcReceiver != null) {
            // Pairs with the registration in onResume; nulling the field keeps a later pause from
            // unregistering the same receiver twice.
            unregisterReceiver(nfcReceiver);
            nfcReceiver = null;
        }

        // WifiDirectのSSIDを削除.
        WifiManager wifiManager = WifiMonitor.getWifiManager();
        // Removes at most two saved networks that are not the current connection and whose SSID,
        // with quotes stripped, matches the Wi-Fi Direct pattern in full, since matches() is
        // anchored at both ends.
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
            if (configs != null) {
                int removeCnt = 0;
                for (WifiConfiguration nwConfig : configs) {
                    // 最大２個まで削除する.
                    if (removeCnt >= 2) {
                        break;
                    }
                    // SSID取得.
                    if (nwConfig != null) {
                        CNMLACmnLog.outStaticMethod(3,
                                WifiMonitor.class.getName(),
                                "removeSSID",
                                "SSID:" + nwConfig.SSID + ", status:" + nwConfig.status);

                        // 接続中でないものを対象とする.
                        if (nwConfig.SSID != null && nwConfig.status != WifiConfiguration.Status.CURRENT) {
                            String targetSSID = nwConfig.SSID.replace("\"", "");
                            if (targetSSID.matches("DIRECT-[a-zA-Z0-9][a-zA-Z0-9]_Canon10")) {
                                // The removal count rises for each attempt, whether removeNetwork
                                // reports success or not.
                                boolean reslut = wifiManager.removeNetwork(nwConfig.networkId);
                                CNMLACmnLog.outStaticMethod(3,
                                        WifiMonitor.class.getName(),
                                        "removeSSID",
                                        "結果:" + reslut + " 削除対象SSID:" + targetSSID);

                                // 削除カウントを更新.
                                removeCnt++;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onResume");

        // Marks the foreground state again; onPause clears it.
        AppStatus.activityResumed = true;

        if (!DeviceUtil.isKeyRestrictedDevice(MyApplication.getAppContext())) {
            ActivityTracker.INSTANCE.onActivityResumed(this);
        }

        // NFCイベントの登録。
        try {
            // NFC起動チェック
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            // With no adapter the thrown exception jumps straight to the catch, so no dispatch or
            // receiver is set up; a disabled adapter skips setup as well.
            if (nfcAdapter == null) {
                //NFC非対応デバイス
                throw new Exception("NFC is not supported");
            }

            if (nfcAdapter.isEnabled()) {
                String ACTION_NFC_DISCOVERED = AppInfoUtil.getActionPrefix() + ".ACTION_NFC_DISCOVERED";
                // Reset first so an incomplete setup leaves no receiver for onPause to unregister.
                nfcReceiver = null;
                Intent intentDiscovered = new Intent(ACTION_NFC_DISCOVERED);
                // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this action, and
                // FLAG_IMMUTABLE is required for new PendingIntents from API 31.
                PendingIntent pendingIntent =
                        PendingIntent.getBroadcast(
                                this,
                                0,
                                intentDiscovered,
                                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                if (pendingIntent != null) {
                    nfcAdapter = NfcAdapter.getDefaultAdapter(this);
                    if (nfcAdapter != null) {
                        // With null filters and tech lists, foreground dispatch sends every
                        // discovered tag to this PendingIntent, which arrives as the
                        // ACTION_NFC_DISCOVERED broadcast that nfcReceiver is registered for.
                        nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
                        nfcReceiver = new NfcDiscoveryReceiver();
                        IntentFilter intentFilter = new IntentFilter(ACTION_NFC_DISCOVERED);
                        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED;
                        // earlier versions use the overload without flags.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            registerReceiver(
                                    nfcReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                        } else {
                            registerReceiver(nfcReceiver, intentFilter);
                        }
                    }
                }
            }

        } catch (Exception e) {
            //何もしない
        }

        // NFC待ち受けが有効だった場合は再開する
        if (nfcActive) {
            // Restarts the standby onPause recorded as active, including the case where onPause
            // left it running.
            NfcStandbyManager.INSTANCE.startStandby();
        }
    }

    @Override
    public final void onSaveInstanceState(@NonNull final Bundle savedInstanceState) {
        // Only logs; the superclass saves its state, but onCreate discards any saved bundle and
        // finishes.
        super.onSaveInstanceState(savedInstanceState);

        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onSaveInstanceState");
    }

    @Override
    public final void onStart() {
        super.onStart();

        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onStart");
    }

    @Override
    public final void onStop() {
        super.onStop();

        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onStop");
    }

    @Override
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();

        CNMLACmnLog.outObjectMethod(3, this, "[Lifecycle]onUserLeaveHint");
    }

    /**
     * 画面の大きさをチェックする。
     *
     * @return true: LARGE以上の画面, false: それより小さい画面
     */
    public static boolean isTablet() {
        // Compares the screen-size bits of screenLayout with LARGE (3): LARGE or XLARGE counts as
        // a tablet, NORMAL (2) or SMALL does not. Example: size bits 4 give true; no application
        // context gives false.
        boolean isTablet = false;
        Context context = MyApplication.getAppContext();

        if (context != null) {
            // タブレット以上（3以上）である。
            if ((context.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK)
                    >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                isTablet = true;
            }
        }
        return isTablet;
    }

    /**
     * ユーザー補助（タッチガイド）が有効かをチェックする。
     *
     * @return true: 有効, false: 無効
     */
    public static boolean isAccessibilityEnabled() {
        Context context = MyApplication.getAppContext();
        if (context == null) {
            return false;
        }
        android.view.accessibility.AccessibilityManager manager =
                (android.view.accessibility.AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // True only when accessibility is on and touch exploration is enabled; a service without
        // touch exploration gives false.
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    /** True while the shown activity runs in split screen (multi-window). */
    public static boolean isSplitLaunching() {
        // Uses the router's activity rather than an instance, which lets the method be static; a
        // null activity gives false.
        android.app.Activity activity = ScreenRouter.INSTANCE.getActivity();
        return activity != null && activity.isInMultiWindowMode();
    }

    /**
     * WAIT画面表示/非表示設定.
     *
     * @param visibility 表示状態.
     */
    public final void setWaitVisibility(final int visibility) {
        // Posts to the main looper so any thread may call it; waitLayout is read when the runnable
        // runs, so a null overlay at that time does nothing.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        View layout = waitLayout;
                        if (layout != null) {
                            layout.setVisibility(visibility);
                        }
                    }
                });
    }

    /**
     * キーイベントのOverride.
     *
     * @param event KeyEvent.
     * @return true; イベント処理。false; 親処理。
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        CNMLACmnLog.outObjectInfo(2, this, "dispatchKeyEvent",
                "KeyCode:" + event.getKeyCode());

        // 動作中のFragmentがある場合.
        ScreenRouter uiManager = ScreenRouter.INSTANCE;
        // Every screen of the router takes the key callbacks (KeyWifiListener).
        if (uiManager.currentFragment != null) {
            // バックキー押下かつアップ時.
            if (event.getAction() == KeyEvent.ACTION_UP
                    && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // BackKeyで戻る設定.
                boolean backKey = ((KeyWifiListener) uiManager.currentFragment).onBackKey();
                // Back key up: the screen's onBackKey decides, and true consumes the event. False
                // finishes the activity, and the event then still passes through the checks below
                // to the superclass.
                if (backKey) {
                    return backKey;
                } else {
                    // Fragmentで処理されなかった場合は終了する。
                    finish();
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP
                    && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                // メニューキー押下かつアップ時.
                ((KeyWifiListener) uiManager.currentFragment).onMenuKey();
                // Menu key up is consumed once the screen has handled it.
                return true;
            }
        }

        // 処理WAIT表示中の場合はキーイベントを消費する.
        View layout = waitLayout;
        // While the wait overlay is visible any key not already consumed above is swallowed.
        if (layout != null && layout.getVisibility() == View.VISIBLE) {
            return true;
        }

        // ハードキーボードハンドリング.
        if (DeviceUtil.isKeyRestrictedDevice(MyApplication.getAppContext())) {
            // On key-restricted devices arrow keys and Tab are swallowed, so the hardware keyboard
            // cannot move focus; other keys go to the superclass.
            switch (event.getKeyCode()) {
                // 方向キーとTabキーは消費する.
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_TAB:
                    return true;

                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
