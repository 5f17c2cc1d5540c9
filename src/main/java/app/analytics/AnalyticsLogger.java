/*
 * Every analytics call in the app passes through here: each event method builds a Bundle of string
 * parameters and hands it to logEvent, which sends it only when getAnalytics returns an instance.
 * getAnalytics returns null in the China locale, when the analysis agreement is not AGREE, or when
 * there is no application context, so in those cases events are dropped silently. The enable
 * switches for collection and in-app messaging also force collection off in the China locale.
 * Screen views are additionally sampled by a flag kept in GaInfoStore preferences; while that flag
 * is unset, the decision is handed to an asynchronous app-instance-id callback.
 */
package app.analytics;

import app.printer.flow.HomeTrigger;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chatbot.AuthorizationStore;
import app.chatbot.LantedorErrorEvent;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

import app.agreement.AgreementManager;
import app.agreement.AgreementState;

import app.prefs.GaInfoStore;

import app.printer.discovery2.PrinterDeviceInfo;

import app.printer.notify.ServerUrls;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.ij.libeishelper.EisHelper;

import printer.Printer;

/**
 * GA収集クラス
 */
@SuppressWarnings("PMD.TooManyMethods")
public final class AnalyticsLogger {

    /**
     * Created eagerly. Every method is static, so this instance only serves callers that need an
     * object to pass around.
     */
    private static final AnalyticsLogger INSTANCE = new AnalyticsLogger();

    /** The one instance, for callers that hand the logger on. */
    public static AnalyticsLogger getInstance() {
        return INSTANCE;
    }

    //region スクリーン
    /**
     * GA取得を有効にする/無効にする
     *
     * @param enabled true:有効にする false:無効にする
     */
    public static void setAnalyticsEnabled(final boolean enabled) {
        // 「中国」では無効にする
        final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(MyApplication.getAppContext());
        // The locale overrides the request. For example, enabled=true in the China locale gives
        // enable=false.
        final boolean enable = enabled && !ServerUrls.isChinaLocale();
        if (analytics == null) {
            return;
        }
        // 無効化はメインスレッドで遅延して反映する
        if (enabled) {
            analytics.setAnalyticsCollectionEnabled(enable);
        } else {
            // The Handler is bound to the main looper, so the delayed change runs on the main
            // thread whatever thread calls this. analytics and enable are final so the anonymous
            // Runnable can capture them.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    analytics.setAnalyticsCollectionEnabled(enable);
                }
            }, 500);
        }
    }

    /**
     * アプリ内メッセージングを有効にする/無効にする
     *
     * @param enabled true:有効にする false:無効にする
     */
    public static void setInAppMessagingEnabled(final boolean enabled) {
        // 「中国」では無効にする
        final boolean enable = enabled && !ServerUrls.isChinaLocale();
        FirebaseInAppMessaging inAppMessaging = FirebaseInAppMessaging.getInstance();
        // Collection and message suppression are always set as an opposite pair: enabling clears
        // suppression, and disabling suppresses messages.
        inAppMessaging.setAutomaticDataCollectionEnabled(enable);
        inAppMessaging.setMessagesSuppressed(!enable);
    }

    /**
     * ユーザIDを設定する
     *
     * @param userId ユーザID
     */
    public static void setUserId(final @Nullable String userId) {
        // When gating fails, the method returns without touching Firebase, so any user id set
        // earlier stays in place.
        final FirebaseAnalytics analytics = getAnalytics();
        if (analytics == null) {
            return;
        }
        String userIdToSet = userId;
        //空白文字のみのuserIdはnullに置き換え
        if (userId != null) {
            // Scans by code point, so a surrogate pair advances by two chars through charCount.
            // The empty string never enters the loop and so also counts as whitespace-only. " \t"
            // becomes null, while " a" stops at 'a' and is passed on untrimmed.
            boolean isWhitespaceOnly = true;
            int length = userId.length();
            for (int offset = 0; offset < length; ) {
                int codePoint = userId.codePointAt(offset);
                if (!Character.isWhitespace(codePoint)) {
                    isWhitespaceOnly = false;
                    break;
                }
                offset += Character.charCount(codePoint);
            }
            if (isWhitespaceOnly) {
                userIdToSet = null;
            }
        }
        analytics.setUserId(userIdToSet);
    }

    /**
     * ユーザープロパティを設定する
     *
     * @param propName ユーザプロパティ名
     * @param value    ユーザプロパティの値
     */
    public static void setUserProperty(final @NonNull String propName, final @Nullable String value) {
        final FirebaseAnalytics analytics = getAnalytics();
        if (analytics == null) {
            return;
        }
        // The value is passed unchanged, so a null value reaches Firebase as null.
        analytics.setUserProperty(propName, value);
    }

    /**
     * GA取得可能状態か判断してFirebaseAnalyticsを返却する
     *
     * @return FirebaseAnalytics
     */
    public static @Nullable FirebaseAnalytics getAnalytics() {
        // The checks run in a fixed order: locale, then consent, then context. Every caller treats
        // null as "do not log". A fresh getInstance lookup is made on each call.
        if (ServerUrls.isChinaLocale()) {
            return null;
        }
        final AgreementState currentState = AgreementManager.INSTANCE.getAnalysisAgreement();
        if (currentState != AgreementState.AGREE) {
            return null;
        }
        final Context context = MyApplication.getAppContext();
        if (context == null) {
            return null;
        }
        return FirebaseAnalytics.getInstance(context);
    }
    //endregion

    //region プリンタ・クラウドプリント
    /**
     * iVecs端末登録
     *
     * @param result  結果
     * @param printer プリンタデバイス
     */
    public static void logPrinterIvecRegistration(final @NonNull String result,
                                                  final @Nullable CNMLDevice printer) {
        // A null device means no event at all. logClsPrinterRegister logs "none" placeholders
        // instead.
        if (printer == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("printer_name", printer.getModelName());
        bundle.putString("result", result);
        logEvent("ep_printer_ivec_registration", bundle);
    }
    /**
     * ネットワーク診断実行（完了後）
     *
     * @param result 結果
     * @param printerName プリンタ名
     */
    public static void logNetworkDiagnoseAfterClsFinish(final @NonNull String result,
                                                      final @Nullable String printerName) {
        if (printerName == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("printer_name", printerName);
        bundle.putString("result", result);
        logEvent("network_diagnose_after_cls_finish", bundle);
    }

    /**
     * ネットワーク診断実行（完了）
     *
     * @param result  結果
     * @param printer プリンタ
     */
    public static void logNetworkDiagnoseFinish(@NonNull String result,
                                                      @Nullable Printer printer) {
        // Takes a Printer rather than a CNMLDevice, but the event shape matches the other
        // result-plus-printer_name events.
        if (printer == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("printer_name", printer.getModelName());
        bundle.putString("result", result);
        logEvent("network_diagnose_finish", bundle);
    }

    /**
     * 印刷変換リモート実行（Office）
     *
     * @param result  結果
     * @param printer プリンタデバイス
     */
    public static void logOfficeServerConvert(final @NonNull String result,
                                              final @Nullable CNMLDevice printer) {
        if (printer == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("printer_name", printer.getModelName());
        bundle.putString("result", result);
        logEvent("office_server_convert_2", bundle);
    }

    /**
     * 印刷変換リモート実行（PDF）
     *
     * @param result  結果
     * @param printer プリンタデバイス
     */
    public static void logPdfServerConvert(@NonNull String result,
                                                 @Nullable CNMLDevice printer) {
        if (printer == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("printer_name", printer.getModelName());
        bundle.putString("result", result);
        logEvent("pdf_server_convert_2", bundle);
    }

    /**
     * プリンタ登録（検索画面）
     *
     * @param result   結果
     * @param protocol プロトコル
     */
    public static void logSearchViewPrinterRegister(final @NonNull String result,
                                                    final @Nullable String protocol) {
        // protocol is nullable and is put as is, so the key can hold null.
        Bundle bundle = new Bundle();
        bundle.putString("result", result);
        bundle.putString("protocol", protocol);
        logEvent("search_view_printer_register", bundle);
    }

    /**
     * AoA処理終了
     *
     * @param printer プリンタ
     * @param result  結果
     * @param detail  詳細
     */
    public static void logAoaProcessEnd(final @NonNull Printer printer, final @NonNull String result, final @NonNull String detail) {
        Bundle bundle = new Bundle();
        String modelName = printer.getModelName();
        // printer_name is omitted when the model name is null or empty, while category, result and
        // detail are always put.
        if (modelName != null && !modelName.isEmpty()) {
            bundle.putString("printer_name", modelName);
        }
        String category = PrinterLabels.getDeviceCategoryName(printer);
        bundle.putString("printer_category", category);
        bundle.putString("result", result);
        bundle.putString("detail", detail);
        logEvent("aoa_process_end", bundle);
    }

    /**
     * プリンタ登録
     *
     * @param connectionType 接続タイプ
     * @param result  結果
     * @param printerDevice プリンタ
     */
    public static void logClsPrinterRegister(final @Nullable String connectionType, final @NonNull String result, final @Nullable PrinterDevice printerDevice) {
        Bundle bundle = new Bundle();

        // connection_type appears only when it is non-empty. result is always present.
        if (connectionType != null && !connectionType.isEmpty()) {
            bundle.putString("connection_type", connectionType);
        }
        bundle.putString("result", result);

        if (printerDevice != null) {
            String protocol = PrinterLabels.getProtocolName(printerDevice);
            bundle.putString("protocol", protocol);

            String modelName = printerDevice.getModelName();
            bundle.putString("printer_name", modelName);
        } else {
            // With no device the event is still sent, and both keys hold "none" so the parameter
            // set stays the same.
            bundle.putString("protocol", "none");
            bundle.putString("printer_name", "none");
        }
        logEvent("cls_printer_register", bundle);
    }
    /**
     * 接続性チェック結果をGA収集
     *
     * @param printerName  プリンタ名
     * @param pdr  PDR
     * @param result 結果
     * @param connectionType  接続タイプ
     * @param detail 詳細

     */

    public static void logConnectivityCheckResult(final @NonNull String printerName,
                                                  final @NonNull String pdr,
                                                  final @NonNull String result,
                                                  final @Nullable String connectionType,
                                                  final @Nullable String detail) {
        Bundle bundle = new Bundle();
        // pdr and result are always put. printer_name, connection_type and detail are added only
        // when non-empty.
        if (!printerName.isEmpty()) {
            bundle.putString("printer_name", printerName);
        }
        bundle.putString("pdr", pdr);
        bundle.putString("result", result);
        if (connectionType != null && !connectionType.isEmpty()) {
            bundle.putString("connection_type", connectionType);
        }
        if (detail != null && !detail.isEmpty()) {
            bundle.putString("detail", detail);
        }
        logEvent("run_connectivity_check_result", bundle);

    }

    /**
     * 一休のライブラリ（EisHelper）の実行結果登録
     *
     * @param detailedCode EisHelperの実行結果コード
     */
    public static void logEisHelperResult(final @NonNull EisHelper.DetailedCode detailedCode) {
        // The result label comes from PrinterLabels. A null or empty label suppresses the event.
        // This path tags is_cpc "true", and logIkkyuRegistration sends the same event name with
        // "false".
        String result = PrinterLabels.getEisErrorName(detailedCode);
        if (result == null || result.isEmpty()){
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("result", result);
        String isCPC = "true";
        bundle.putString("is_cpc", isCPC);
        logEvent("eis_helper_result", bundle);
    }
    //region エントリーポイント
    /**
     * ダイアログのボタン押下
     *
     * @param dialogName ダイアログ名
     * @param selection  選択内容
     */
    public static void logDialogButtonTap(final @NonNull String dialogName, final @NonNull String selection) {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_name", dialogName);
        bundle.putString("selection", selection);
        logEvent("dialog_button_tap", bundle);
    }

    /**
     * 一休用プリンタ登録
     *
     * @param detailedCode EisHelperの実行結果コード
     * @param printerName プリンタ名
     */
    public static void logIkkyuRegistration(final @NonNull EisHelper.DetailedCode detailedCode,
                                            final @NonNull String printerName) {

        // An empty or null printer name stops all three events below, including the result event.
        if (TextUtils.isEmpty(printerName)) {
            return;
        }

        // The execute event is always sent first. One call sends at most three events in total.
        logEventWithPrinterName("ikkyu_eis_helper_execute", printerName);

        String result = PrinterLabels.getEisErrorName(detailedCode);
        if (result != null && !result.isEmpty()){
            Bundle bundle = new Bundle();
            bundle.putString("result", result);
            String isCPC = "false";
            bundle.putString("is_cpc", isCPC);
            logEvent("eis_helper_result", bundle);
        }

        //エラー発生時にカスタムイベントを別々に追加
        if (detailedCode.equals(EisHelper.DetailedCode.DC_OK)) {
            // 成功時
            logEventWithPrinterName("ikkyu_registration", printerName);
        } else {
            // 失敗時
            logEventWithResult("ikkyu_registration_fail", "eis_helper");
        }
    }
    //endregion

    //endregion

    //region 内部処理

    /**
     * アプリ起動のロギング
     */
    public static void logAppStartEvent() {
        // A null bundle sends the event with no parameters.
        logEvent("app_start", null);
    }

    /**
     * イベントのロギング
     *
     * @param eventName イベント名
     * @param bundle    イベントに渡す引数
     */
    public static void logEvent(final @NonNull String eventName, final @Nullable Bundle bundle) {
        final FirebaseAnalytics analytics = getAnalytics();
        if (analytics == null) {
            return;
        }
        // Reached only when gating passed. Otherwise the event is dropped with no error.
        analytics.logEvent(eventName, bundle);
    }

    /**
     * イベントのロギング（パラメータ設定に共通パターンが使用される場合を整理）
     *
     * @param eventName イベント名
     * @param printerName プリンタ名
     */
    public static void logEventWithPrinterName(final @NonNull String eventName, final @Nullable String printerName) {
        // A null name leaves the bundle null, so the event carries no parameters rather than a
        // null-valued printer_name key.
        Bundle bundle = null;
        if (printerName != null) {
            bundle = new Bundle();
            bundle.putString("printer_name", printerName);
        }
        logEvent(eventName, bundle);
    }
    /**
     * イベントのロギング（パラメータ設定に共通パターンが使用される場合を整理）
     *
     * @param eventName イベント名
     * @param printer プリンタ
     */
    public static void logEventWithDevice(final @NonNull String eventName, final @Nullable CNMLDevice printer) {
        // A null device is turned into a null name, which ends in a parameterless event.
        logEventWithPrinterName(eventName, (printer != null) ? printer.getModelName() : null);
    }
    /**
     * イベントのロギング（パラメータ設定に共通パターンが使用される場合を整理）
     *
     * @param eventName イベント名
     * @param printer プリンタ
     */
    public static void logEventWithPrinter(final @NonNull String eventName, final @Nullable Printer printer) {
        logEventWithPrinterName(eventName, (printer != null) ? printer.getModelName() : null);
    }


    /**
     * Always sends a single "result" parameter, with no printer or gating checks of its own beyond
     * logEvent.
     */
    public static void logEventWithResult(final @NonNull String eventName, final @NonNull String result) {
        Bundle bundle = new Bundle();
        bundle.putString("result", result);
        logEvent(eventName, bundle);
    }

    /**
     * ユーザーカスタマイズ(機能のカスタマイズ完了)
     *
     * @param printerName プリンタ名
     * @param type        機能タイプ
     * @param functionName       機能名
     */
    public static void logFunctionCustomize(final @NonNull String printerName, final @NonNull String type,
                                            final @NonNull String functionName) {
        Bundle bundle = new Bundle();
        // An empty name leaves printer_name out. type and function_name are always put.
        if (printerName != null && !printerName.isEmpty()) {
            bundle.putString("printer_name", printerName);
        }
        bundle.putString("type", type);
        bundle.putString("function_name", functionName);
        logEvent("function_customize", bundle);
    }

    /**
     * イン・アプリケーション・チャットボット結果ロギング
     * @param printer  プリンタ
     * @param result 結果
     * @param errorCode 結果が success 以外の場合に指定するエラーコード
     * @param launchFrom 起動元
     */
    public static void logInAppChatbotFlowResult(final @Nullable Printer printer, final @NonNull String result,
                                                final @Nullable String errorCode, final @NonNull HomeTrigger launchFrom) {
        Bundle bundle = new Bundle();
        if(printer != null) {
            bundle.putString("printer_name", printer.getModelName());
            // pdr is added only when the printer is a PrinterDevice, since only that type exposes
            // getPdrID here.
            if (printer instanceof PrinterDevice ) {
                bundle.putString("pdr", ((PrinterDevice)printer).getPdrID());
            }
        }

        //結果のチェック
        bundle.putString("result", result);
        // A non-"success" result with an error code adds detail. A non-"success" result with a
        // null code adds nothing more. "success" adds type and version "1" when a scenario
        // definition exists. For example, result "error" with a null errorCode sends only result
        // and from, plus the printer keys.
        if (!result.equals("success") && errorCode != null) {
            bundle.putString("detail", errorCode);
        }else if(result.equals("success")){
            LantedorErrorEvent lantedorEvent = AuthorizationStore.INSTANCE.getAuthorization().getScenarioDefinition();
            if(lantedorEvent != null){
                String type = lantedorEvent.type;
                bundle.putString("type", type);
                String version = "1";
                bundle.putString("version", version);
            }
        }
        // from is derived from the HomeTrigger by PrinterLabels and is always put.
        String from = PrinterLabels.getEntryKind(launchFrom);
        bundle.putString("from", from);

        logEvent("in_app_chatbot_flow_result", bundle);
    }

    public static void logInAppChatbotFlowStart(final @Nullable Printer printer, final @NonNull HomeTrigger launchFrom) {
        Bundle bundle = new Bundle();
        if(printer != null) {
            bundle.putString("printer_name", printer.getModelName());
            if (printer instanceof PrinterDevice ) {
                bundle.putString("pdr", ((PrinterDevice)printer).getPdrID());
            }
    }

        String from = PrinterLabels.getEntryKind(launchFrom);
        bundle.putString("from", from);

        String notificationType = null;
        // Any NotificationError instance matches by type, while the power-off case must equal the
        // single INSTANCE. Other triggers leave notification_type out.
        if (launchFrom instanceof HomeTrigger.NotificationError) {
            notificationType = "printer_error";
        } else if (launchFrom.equals(HomeTrigger.NotificationUnexpectedPowerOff.INSTANCE)) {
            notificationType = "unexpected_power_off";
        }
        if (notificationType != null) {
            bundle.putString("notification_type", notificationType);
        }

        logEvent("in_app_chatbot_flow_start", bundle);
    }

    public static void logPrinterRegisterErrorDetail(final @Nullable String capabilityCode, final @Nullable String firstCode,
                                                     final @NonNull String protocol) {
        Bundle bundle = new Bundle();

        // result is put only when both codes are non-empty, joined with "00". For example, "C" and
        // "12" give "C0012". Otherwise the event still goes out with protocol only.
        if(capabilityCode != null && !capabilityCode.isEmpty()){
            if(firstCode != null && !firstCode.isEmpty()){
                bundle.putString("result", capabilityCode + "00" + firstCode);
            }
        }
        bundle.putString("protocol", protocol);

        logEvent("printer_register_error_detail", bundle);
    }

    public static void logPrinterRegisterError(@NonNull Printer printer, final int statusCode, final @NonNull String protocol) {
        // PrinterDevice: without flag 1 gives "9". With flags 1 and 2, the first missing of flags
        // 8, 16 and 32 gives "B", "C" or "3", and all present leaves null. Flag 1 without 2 gives
        // "A". PrinterDeviceInfo: flag 2 without 16 gives "C", both give null, and no flag 2 gives
        // "A". Other types give "". Both null and "" drop result downstream.
        String capabilityCode = null;
        // 機能フラグの有無から能力コードを決定する
        if(printer instanceof PrinterDevice){
            PrinterDevice printerDevice = (PrinterDevice) printer;
            if (!printerDevice.hasCapability(1)) {
                capabilityCode = "9";
            }else if(printerDevice.hasCapability(2)){
                if(!printerDevice.hasCapability(8)){
                    capabilityCode = "B";
                }else if(!printerDevice.hasCapability(16)){
                    capabilityCode = "C";
                }else if(!printerDevice.hasCapability(32)){
                    capabilityCode = "3";
                }
            }else{
                capabilityCode = "A";
            }
        }else if (printer instanceof PrinterDeviceInfo){
            PrinterDeviceInfo printerDeviceInfo = (PrinterDeviceInfo) printer;
            if(printerDeviceInfo.hasCapability(2)){
                if(!printerDeviceInfo.hasCapability(16)){
                    capabilityCode = "C";
                }
            }else{
                capabilityCode = "A";
            }
        }else{
            capabilityCode = "";
        }

        // If the status mapping yields null or empty, result is omitted but the detail event is
        // still sent.
        String firstCode = PrinterLabels.getStatusCode(statusCode);

        logPrinterRegisterErrorDetail(capabilityCode, firstCode, protocol);

    }

    //endregion

    /**
     * スクリーン遷移のロギング
     *
     * @param screenName スクリーン名
     */
    public static void logScreenView(final @NonNull String screenName) {
        if (screenName == null) {
            return;
        }
        final FirebaseAnalytics analytics = getAnalytics();
        if (analytics == null) {
            return;
        }

        // The sampling decision is kept in GaInfoStore preferences, so once it is stored it holds
        // across calls.
        GaInfoStore store = new GaInfoStore(MyApplication.getAppContext());
        SharedPreferences preferences = store.preferences;

        // A tri-state value: contains() separates "never decided" (null) from a stored false. The
        // false default is never actually used.
        Boolean isSampled = null;
        if (preferences.contains("is_sampled")) {
            isSampled = preferences.getBoolean("is_sampled", false);
        }

        // Not yet decided: the app instance id is requested asynchronously, and the store, screen
        // name and analytics are handed to ScreenViewTracker through the listener. This call
        // itself logs nothing.
        if (isSampled == null) {
            // A second getAnalytics call re-runs the gating before the async request is made.
            final FirebaseAnalytics instanceIdAnalytics = getAnalytics();
            if (instanceIdAnalytics != null) {
                ScreenViewTracker lifecycleOwner = new ScreenViewTracker(store, screenName, instanceIdAnalytics);
                instanceIdAnalytics.getAppInstanceId().addOnCompleteListener(new ScreenViewSamplingListener(lifecycleOwner));
            }
            return;
        }

        // A stored false suppresses every screen view from this method.
        if (!isSampled) {
            return;
        }

        Bundle bundle = new Bundle();
        // Uses Firebase's standard SCREEN_VIEW event and SCREEN_NAME parameter rather than a
        // custom event name.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    //region Setup AP Connect
    /**
     * Setup AP Connect
     *
     * @param result 結果
     * @param detail 詳細
     */
    public static void logSetupApConnect(final @NonNull String result, final @NonNull String detail) {
        Bundle bundle = new Bundle();
        bundle.putString("result", result);
        bundle.putString("detail", detail);
        logEvent("setup_ap_connect", bundle);
    }
    //endregion

    /**
     * sgs_contents_size_fetch Event.
     *
     * @param targetPrinter target printer
     * @param result result info
     * @param detail detail info
     */
    public static void logSgsContentsSizeFetch(
            final @Nullable Printer targetPrinter, final @NonNull String result, final @Nullable String detail) {
        Bundle bundle = new Bundle();
        // printer_name requires a non-null target and a non-empty model name. result is always
        // put, and detail only when non-empty.
        if (targetPrinter != null) {
            String printerName = targetPrinter.getModelName();
            if (printerName != null && !printerName.isEmpty()) {
                bundle.putString("printer_name", printerName);
            }
        }
        bundle.putString("result", result);
        if (detail != null && !detail.isEmpty()) {
            bundle.putString("detail", detail);
        }
        logEvent("sgs_contents_size_fetch", bundle);
    }
}
