/*
 * Represents a network printer and runs its long tasks in the background: printing, refreshing
 * print options, a user-authentication test and periodic printable-status polling are each queued
 * through CNMLOperationManager. A Future is kept for each task so it can be cancelled. The queued
 * operations report back through the receiver interfaces this class implements, and it forwards
 * those results to the app's receivers. The print and print-image receivers are static weak
 * references shared by every instance, while the status and authentication receivers belong to
 * each instance. Family names for print drivers come from CNMLPPDMatchingList, using a key derived
 * from registration type, BDL JPEG support, engine and platform id.
 */
package jp.co.fenrovex.android.cnml.print.device;

import android.Manifest;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import jp.co.fenrovex.android.cnml.CNMLManager;
import jp.co.fenrovex.android.cnml.common.CNMLACmnLanguageUtil;
import jp.co.fenrovex.android.cnml.common.CNMLNetwork;
import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.common.plist.CNMLBDLJpegResendUniDiDeviceList;
import jp.co.fenrovex.android.cnml.common.plist.CNMLPPDMatchingList;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLSettingInterface;
import jp.co.fenrovex.android.cnml.device.CNMLSnmpSettingInfo;
import jp.co.fenrovex.android.cnml.image.CNMLImage;
import jp.co.fenrovex.android.cnml.image.CNMLImageCacheManager;
import jp.co.fenrovex.android.cnml.image.creator.event.CNMLImageCreatorEvent;
import jp.co.fenrovex.android.cnml.print.device.key.CNMLPrintCheckUserAuthenticationInfoParamsKey;
import jp.co.fenrovex.android.cnml.print.device.key.CNMLPrintDeviceOptionParamsKey;
import jp.co.fenrovex.android.cnml.print.device.key.CNMLPrintDeviceStaticModelKey;
import jp.co.fenrovex.android.cnml.print.device.notify.CNMLPrintNotify;
import jp.co.fenrovex.android.cnml.print.device.operation.CNMLObservePrintableStatusOperation;
import jp.co.fenrovex.android.cnml.print.device.operation.CNMLPrintCheckUserAuthenticationInfoOperation;
import jp.co.fenrovex.android.cnml.print.device.operation.CNMLPrintOperation;
import jp.co.fenrovex.android.cnml.print.device.operation.CNMLPrintUpdateDeviceOptionOperation;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingMarginType;
import jp.co.fenrovex.android.cnml.print.image.CNMLPrintImageCacheManager;
import jp.co.fenrovex.android.cnml.print.image.creator.CNMLPrintImageCreator;

/**
 * プリンタークラス
 */
public class CNMLPrinter extends CNMLDevice implements CNMLPrintImageCreator.ReceiverInterface,
    CNMLPrintUpdateDeviceOptionOperation.ReceiverInterface,
    CNMLPrintCheckUserAuthenticationInfoOperation.ReceiverInterface,
    CNMLObservePrintableStatusOperation.ReceiverInterface {

    static {
        // The native library loads in the static initializer so both native methods are bound
        // before any instance exists; if loading fails, the class cannot be initialized at all.
        System.loadLibrary("mprint");
    }

    /** 印刷通知用レシーバ */
    @Nullable
    private static WeakReference<PrintReceiverInterface> printReceiver = null;
    /** 印刷画像生成通知用レシーバ */
    @Nullable
    private static WeakReference<PrintImageRequestReceiverInterface> printImageRequestReceiver =
        null;
    /** プリントステータス通知用レシーバ */
    @Nullable
    private ObservePrintableStatusReceiverInterface mObservePrintableStatusReceiver = null;
    /** 「ユーザー認証のテスト」の通知用レシーバ */
    @Nullable
    private CheckUserAuthenticationInfoReceiverInterface mCheckUserAuthenticationInfoReceiver;

    /** 印刷操作用Future */
    @Nullable
    private Future<?> mPrintFuture = null;
    /** 印刷用デバイス追加情報更新操作用Future */
    @Nullable
    private Future<?> mUpdateDeviceOptionFuture = null;
    /** 「ユーザー認証のテスト」操作用Future */
    @Nullable
    private Future<?> mCheckUserAuthenticationInfoFuture = null;
    /** プリントステータス受信操作用Future */
    @Nullable
    private Future<?> mObservePrintableStatusFuture = null;

    /**
     * 非公開のNativeメソッドについての定義
     */
    /** キャンセル処理 */
    static private native void nativeCnmlPrintCancel();

    /** 機種の印刷対応可否 */
    static private native boolean nativeCnopAvailablePrinterInfo(String platformName);

    /**
     * プリントレシーバーインターフェース
     */
    public interface PrintReceiverInterface {
        /**
         * 印刷ページの進捗を通知する。
         * @param progress 進捗
         * @param eventInfo Cupsイベント情報
         */
        void printPageProgressNotify(int progress, @Nullable String eventInfo);

        /**
         * 印刷ジョブの進捗を通知する。
         * @param progress 進捗
         */
        void printCurrentProgressNotify(int progress);

        /**
         * 印刷コピーの進捗を通知する。
         * @param copy 進捗
         */
        void printResendCopiesNotify(int copy);

        /**
         * 印刷部数の進捗を通知する。
         * @param copy 進捗
         */
        void printCurrentCopyNotify(int copy);

        /**
         * 印刷ステータスの変化を通知する
         * @param status ステータス状態
         */
        void printStatusChangeNotify(int status);

        /**
         * 印刷のエラー状態を通知する
         * @param errorCode エラーコード
         */
        void printErrorNotify(int errorCode);

        /**
         * 印刷終了を通知する
         * @param result 印刷結果
         */
        void printFinishNotify(int result);

        /**
         *　印刷の終了処理完了を通知する
         */
        void printFinishIntervalNotify();
    }

    /**
     * 印刷イメージ生成レシーバーインターフェース
     */
    public interface PrintImageRequestReceiverInterface {
        /**
         * 印刷イメージ生成をイメージ取得結果を通知する。
         * @param target 通知対象（プリンタオブジェクト)
         * @param info 通知Object
         * @param image 生成されたCNMLImageオブジェクト
         * @param status エラーステータス
         */
        void printImageRequestFinishNotify(@NonNull CNMLPrinter target,
                                           @Nullable SparseArray<Object> info,
                                           @Nullable CNMLImage image,
                                           int status);
    }

    /**
     * プリントステータスの変更通知を受けるレシーバ
     */
    public interface ObservePrintableStatusReceiverInterface {
        /**
         * 監視中のステータス変化を通知する。
         * @param target 通知対象（プリンタオブジェクト)
         * @param status ステータス
         */
        void observePrintableStatusChangeNotify(@NonNull CNMLPrinter target, int status);

        /**
         * 監視処理終了時のステータスを通知する。
         * @param target 通知対象（プリンタオブジェクト)
         * @param status ステータス
         */
        void observePrintableStatusFinishNotify(@NonNull CNMLPrinter target, int status);
    }

    /**
     * 「ユーザー認証のテスト」完了通知を受けるレシーバ
     */
    public interface CheckUserAuthenticationInfoReceiverInterface {
        /**
         * 「ユーザー認証のテスト」完了通知。
         * @param target 結果完了時のCNMLPrinterオブジェクト
         * @param resultCode 結果
         */
        void checkUserAuthenticationInfoFinishNotify(@NonNull CNMLPrinter target,
                                                     int resultCode);
    }

    //region 公開メソッド
    public CNMLPrinter() {
        super();
    }

    public CNMLPrinter(@Nullable HashMap<String, String> map) {
        // The attribute map is passed to the CNMLDevice constructor unchanged.
        super(map);
    }

    //region 通信関連処理
    /**
     * 終了処理。レシーバの解放等を行う。
     */
    public static void terminate() {
        // These two receiver fields are static, so clearing them stops print and image
        // notifications for every CNMLPrinter, not just one. Per-instance receivers and pending
        // Futures are left as they are, and no queued operation is cancelled here.
        printReceiver = null;
        printImageRequestReceiver = null;

        // Clearing the printing device and the image creator's receiver means neither singleton
        // keeps calling back into a printer after termination.
        CNMLPrintNotify.setPrintingDevice(null);
        CNMLPrintImageCreator.getInstance().setReceiver(null);
    }

    /**
     * スプールファイルパスの作成と印刷コマンドの実行を行う。
     *
     * @param printableDocument 印刷する文書(必須)
     * @param setting      設定(必須)
     * @param outputPages  出力ページ数(必須)
     * @param zipPassword  [暗号化設定用]Zipパスワード
     * @param streamFilter [暗号化設定用]Streamフィルター
     * @param logDispFlag [暗号化設定用]CUPSログ表示フラグ
     * @return 成功した場合:0 失敗した場合:1
     */
    @RequiresPermission(Manifest.permission.INTERNET)
    public int print(@Nullable final CNMLPrintableDocumentInterface printableDocument,
                     @Nullable final CNMLSettingInterface setting,
                     final int outputPages,
                     @Nullable final byte[] zipPassword,
                     @Nullable final String streamFilter,
                     final boolean logDispFlag) {
        // The spool path is checked first, then the setting, then the document; the first one that
        // is null is logged and makes the method return 1 without queuing anything.
        final String spoolPath = CNMLPathUtil.getSpoolFilePath();
        CNMLACmnLog.outObjectMethod(3, this, "print");

        if (spoolPath == null) {
            CNMLACmnLog.outObjectInfo(2, this, "print",
                "spoolPath is null");
            return 1;
        }
        if (setting == null) {
            CNMLACmnLog.outObjectInfo(2, this, "print",
                "setting is null");
            return 1;
        }
        if (printableDocument == null) {
            CNMLACmnLog.outObjectInfo(2, this, "print",
                "fileProvider is null");
            return 1;
        }

        // A new SNMP setting snapshot is taken on every call and handed to the operation, so later
        // changes to SNMP settings do not affect a print that is already queued.
        final CNMLSnmpSettingInfo snmpSettingInfo = CNMLManager.createSnmpSettingInfo();
        final CNMLPrintOperation printOperation = new CNMLPrintOperation(this,
                                                                         setting,
                                                                         outputPages,
                                                                         printableDocument,
                                                                         spoolPath,
                                                                         zipPassword,
                                                                         streamFilter,
                                                                         logDispFlag,
                                                                         snmpSettingInfo);
        try {
            // The Future is stored so cancelPrint can interrupt the job. A Future from an earlier
            // print is replaced here without being cancelled, and a null Future from the manager
            // is reported as failure (1).
            mPrintFuture = CNMLOperationManager.addOperation("Print", printOperation);
            if (mPrintFuture != null) {
                return 0;
            } else {
                return 1;
            }
        } catch (RejectedExecutionException e) {
            // On rejection the field is cleared, so cancelPrint has nothing to interrupt and the
            // older Future is no longer tracked.
            mPrintFuture = null;
            CNMLACmnLog.out(e);
            return 1;
        }
    }

    /**
     * CUPSの送信経路をキャンセルする。
     */
    public void cancelPrint() {
        // The native cancel always runs first, even when no Future is held, so the CUPS send path
        // is stopped. The Java operation is then interrupted only if it is still pending or
        // running.
        nativeCnmlPrintCancel();

        if (mPrintFuture != null &&
                    !mPrintFuture.isCancelled() &&
                    !mPrintFuture.isDone()) {
            mPrintFuture.cancel(true);
        }
    }
    //endregion

    //region プリント設定関連処理
    /**
     * ファミリー名を取得する。
     *
     * @return ファミリー名(プリント使用)
     */
    @Nullable
    public String getFamilyName() {
        // The model-specific key is tried first. Only when it has no entry does a generic key
        // apply, in this priority: device type "1" (NCAIJ, with feed direction "1" selecting the
        // plain variant and anything else the A4 variant), then engine "3" (NCA), then platform id
        // 101 (XPT2LITE), otherwise VECTOR. For example, an unmatched device with type "2" and
        // engine "3" gets the NCA entry. The result can still be null if the chosen generic key
        // has no entry.
        String results = null;
        final String matchingKey = getFamilyNameMatchingKey();
        results = CNMLPPDMatchingList.get(matchingKey);
        if (results == null) {
            if ("1".equals(getDeviceType())) {
                if ("1".equals(getPrintFeedDirection())) {
                    results = CNMLPPDMatchingList.get(
                        CNMLPrintDeviceStaticModelKey.VECTOR_NCAIJ.get());
                } else {
                    results = CNMLPPDMatchingList.get(
                        CNMLPrintDeviceStaticModelKey.VECTOR_NCAIJ_A4.get());
                }
            } else if ("3".equals(getEngine())) {
                results = CNMLPPDMatchingList.get(
                    CNMLPrintDeviceStaticModelKey.VECTOR_NCA.get());
            } else if (101 == getPlatformId()) {
                results = CNMLPPDMatchingList.get(
                    CNMLPrintDeviceStaticModelKey.VECTOR_XPT2LITE.get());
            } else {
                results = CNMLPPDMatchingList.get(
                    CNMLPrintDeviceStaticModelKey.VECTOR.get());
            }
        }
        return results;
    }

    /**
     * CUPSキュー名を取得する。
     *
     * @return CUPSキュー名(プリント使用)
     */
    @Nullable
    public String getCupsQueueName() {
        String cupsQueueName = null;
        final String macAddress = getMacAddress();
        // A non-empty MAC address becomes the queue name with its colons removed, so "12:34"
        // becomes "1234". A null or empty MAC falls back to the network address, which may itself
        // be null.
        if (macAddress != null && macAddress.length() > 0) {
            cupsQueueName = macAddress.replaceAll(":", "");
        } else {
            cupsQueueName = getAddress();
        }
        return cupsQueueName;
    }

    /**
     * ファミリー名を取得するためのキーを取得する。
     *
     * @return ファミリー名紐づけ用キー
     */
    @Nullable
    private String getFamilyNameMatchingKey() {
        // The key starts as the model name. Manual registration is checked before BDL JPEG
        // support, so a manually registered BDL device still maps to ANYPLACE_PRINT. BDL JPEG
        // devices with engine "1" or "2" are refined further: models in the UniDi resend list get
        // BDL_JPEG_RESEND, and all others get BDL_JPEG_RESEND_BIDI. Other engines keep the plain
        // BDL_JPEG key.
        String matchingTarget = getModelName();
        if (isManuallyRegister()) {
            // 手動登録機種はANYPLACE_PRINTを使用する。
            matchingTarget = CNMLPrintDeviceStaticModelKey.ANYPLACE_PRINT.get();
        } else if (isBDLJpegSupport()) {
            // BDL JPEG機種
            // BDL対応エンジン判別
            matchingTarget = CNMLPrintDeviceStaticModelKey.BDL_JPEG.get();

            final String engine = getEngine();
            if ("1".equals(engine) || "2".equals(engine)) {
                if (CNMLBDLJpegResendUniDiDeviceList.agreeDevice(getModelName())) {
                    // BDL JPEG UniDI機種(Resend対応)
                    matchingTarget =  CNMLPrintDeviceStaticModelKey.BDL_JPEG_RESEND.get();
                } else {
                    // BDL JPEG機種(BIDI)
                    matchingTarget =  CNMLPrintDeviceStaticModelKey.BDL_JPEG_RESEND_BIDI.get();
                }
            }
        }

        return matchingTarget;
    }

    /**
     * 印刷用機種情報更新の操作が実行可能かを取得する。
     *
     * @return 更新処理が実行可能か
     */
    @Override
    public boolean isAvailableAdditionalUpdateForPrint() {
        // The family name may be null here, and it is handed to the native check as is.
        final String familyName = getFamilyName();
        return nativeCnopAvailablePrinterInfo(familyName);
    }

    /**
     * 印刷用機種情報の更新時間を取得する。
     *
     * @return 機種情報更新時間
     */
    @Override
    public long getAdditionalUpdateTimestampForPrint() {
        // The timestamp read here is written only by updateDeviceOptionOperationFinishNotify, and
        // only after a successful update.
        return CNMLPrintDevicePreferenceAdditionalUpdate.getTimestamp(this);
    }

    /**
     * 印刷用機種情報の更新を行う。
     *
     * @return 処理実行結果Code(0:実施 1:未実施)
     */
    @Override
    @RequiresPermission(Manifest.permission.INTERNET)
    public int additionalUpdateForPrint() {
        // Any unfinished earlier update is cancelled first, so only the newest update's Future is
        // tracked. The parameters are captured when the operation is built, so later property
        // changes do not reach this run.
        cancelAdditionalUpdateForPrint();

        final CNMLPrintUpdateDeviceOptionOperation updateDeviceOptionOperation =
                new CNMLPrintUpdateDeviceOptionOperation(getDeviceOptionParams());
        updateDeviceOptionOperation.setReceiver(this);
        try {
            // Unlike print, this returns 0 even when the manager returns a null Future; only a
            // rejected submission yields 1.
            mUpdateDeviceOptionFuture =
                CNMLOperationManager.addOperation("DeviceAdditionalUpdate",
                                                  updateDeviceOptionOperation);
            return 0;
        } catch (RejectedExecutionException e) {
            mUpdateDeviceOptionFuture = null;
            CNMLACmnLog.out(e);
            return 1;
        }
    }

    /**
     * 印刷用機種情報更新処理のキャンセルを行う。
     */
    @Override
    public void cancelAdditionalUpdateForPrint() {
        // The Future is cancelled only while it is still pending or running. The field is not
        // cleared, so a later call sees an already-cancelled Future and skips it.
        if (mUpdateDeviceOptionFuture != null &&
                    !mUpdateDeviceOptionFuture.isCancelled() &&
                    !mUpdateDeviceOptionFuture.isDone()) {
            mUpdateDeviceOptionFuture.cancel(true);
        }
    }

    /**
     * 機種情報更新結果をプリンタに反映し、
     * 機種のアップデート保存をSharedPreferencesに保存する。
     *
     * @param operation 操作クラス
     * @param noDefaultPaperList 取得した機種情報
     * @param resultCode 取得結果
     */
    @Override
    public void updateDeviceOptionOperationFinishNotify(
        @NonNull final CNMLPrintUpdateDeviceOptionOperation operation,
        @NonNull final HashMap< String, String > noDefaultPaperList,
        final int resultCode) {
        CNMLACmnLog.outObjectInfo(2, this, "updateDeviceOptionOperationFinishNotify",
            "resultCode = " + resultCode);
        // Every returned key is written into the printer through dataUpdate, even when resultCode
        // reports a failure, so partial results still replace stored values.
        for (final String publicKey : noDefaultPaperList.keySet()) {
            //受け取ったデータをプリンタに格納
            dataUpdate(publicKey, noDefaultPaperList.get(publicKey));
        }

        // The timestamp advances only when resultCode is 0, so after a failed update
        // getAdditionalUpdateTimestampForPrint still shows the last successful time.
        if (0 == resultCode) {
            CNMLPrintDevicePreferenceAdditionalUpdate.setTimestamp(this);
        }

        // The additional-update receiver receives the same resultCode whether or not the update
        // succeeded.
        if (mAdditionalUpdateForPrintReceiver != null) {
            mAdditionalUpdateForPrintReceiver.deviceAdditionalUpdateForPrintFinishNotify(
                    this, resultCode);
        }
    }

    /**
     * 機種情報更新処理に必要なパラメータ情報を取得する。
     *
     * @return 機種情報更新処理用パラメータ
     */
    @NonNull
    public HashMap<CNMLPrintDeviceOptionParamsKey, Object> getDeviceOptionParams() {
        // A new map is built on each call from the current properties. The queue name and family
        // name entries can be null when those getters find nothing.
        final HashMap<CNMLPrintDeviceOptionParamsKey, Object> hashMap = new HashMap<>();
        hashMap.put(CNMLPrintDeviceOptionParamsKey.ADDRESS, getAddress());
        hashMap.put(CNMLPrintDeviceOptionParamsKey.CUPS_QUEUE_NAME, getCupsQueueName());
        hashMap.put(CNMLPrintDeviceOptionParamsKey.FAMILY_NAME, getFamilyName());
        hashMap.put(CNMLPrintDeviceOptionParamsKey.LANGUAGE_CODE, CNMLACmnLanguageUtil.getCode());
        hashMap.put(CNMLPrintDeviceOptionParamsKey.ADDRESS_FAMILY, getAddressFamily());
        return hashMap;
    }

    /**
     * PDFダイレクトで使用する機種名を取得する。
     * @return PDFダイレクトで使用する機種名を取得する。
     * (機種がPDFダイレクト未対応の場合はnullが返る。)
     */
    @Nullable
    public String getPdfDirectFamilyName() {
        // This lookup never uses the model-specific key directly. It returns null unless PDF
        // Direct is supported. Otherwise it picks a PDF_DIRECT_* entry: the BDL JPEG bidirectional
        // key comes first, then the same device-type, engine and platform-id fallback order as
        // getFamilyName.
        String results = null;
        final String matchingKey = getFamilyNameMatchingKey();
        if (!isPDFDirectSupport()) {
            return results;
        }
        if (CNMLPrintDeviceStaticModelKey.BDL_JPEG_RESEND_BIDI.get().equals(matchingKey)) {
            results = CNMLPPDMatchingList.get(
                    CNMLPrintDeviceStaticModelKey.PDF_DIRECT_BDL_JPEG_RESEND.get());
        } else if ("1".equals(getDeviceType())) {
            if ("1".equals(getPrintFeedDirection())) {
                results = CNMLPPDMatchingList.get(
                        CNMLPrintDeviceStaticModelKey.PDF_DIRECT_NCAIJ.get());
            } else {
                results = CNMLPPDMatchingList.get(
                        CNMLPrintDeviceStaticModelKey.PDF_DIRECT_NCAIJ_A4.get());
            }
        } else if ("3".equals(getEngine())) {
            results = CNMLPPDMatchingList.get(
                    CNMLPrintDeviceStaticModelKey.PDF_DIRECT_NCA.get());
        } else if (101 == getPlatformId()) {
            results = CNMLPPDMatchingList.get(
                    CNMLPrintDeviceStaticModelKey.PDF_DIRECT_XPT2LITE.get());
        } else {
            results = CNMLPPDMatchingList.get(
                    CNMLPrintDeviceStaticModelKey.PDF_DIRECT.get());
        }
        return results;
    }

    /**
     * プリンタがPDFダイレクトに対応しているかを取得する。
     * @return PDFダイレクトの対応状況 true：対応 false：未対応
     */
    @Override
    public boolean isPDFDirectSupport() {
        // PDF Direct needs the inherited flag plus either BDL support or the BDL JPEG
        // bidirectional matching key. For example, a manually registered device maps to
        // ANYPLACE_PRINT, so it qualifies only through isBDLSupport.
        return super.isPDFDirectSupport()
                && (isBDLSupport()
                    || CNMLPrintDeviceStaticModelKey.BDL_JPEG_RESEND_BIDI.get().equals(
                        getFamilyNameMatchingKey()));
    }
    //endregion

    //region プリントステータス監視
    /**
     * プリントステータスの定期監視を開始する。
     * すでにプリントステータス監視が開始されている場合は1で返る。
     *
     * @param intervalMillis ステータス監視間隔(ミリ秒)
     * @param observeFixing  定着チェック実施が可能な場合に実施するかどうか
     *                       (falseの場合は定着チェックを行わない)
     * @return 取得開始結果(0:開始成功 1:開始失敗)
     */
    @RequiresPermission(allOf = {
        Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_NETWORK_STATE})
    public int startObservePrintableStatus(final long intervalMillis,
                                           final boolean observeFixing) {
        // Only a held Future that has not been cancelled blocks a restart. The finish notify and
        // stopObservePrintableStatus both clear the field, which lets monitoring start again
        // afterwards.
        if (mObservePrintableStatusFuture != null &&
            !mObservePrintableStatusFuture.isCancelled()) {
            return 1;
        }

        //ネットワークステータスの取得
        final CNMLSnmpSettingInfo snmpSettingInfo = CNMLManager.createSnmpSettingInfo();
        // Monitoring does not start when the SNMP settings fail the network check; the method
        // returns 1 and no operation is queued.
        if (!CNMLNetwork.isCheckSnmpSetting(snmpSettingInfo)) {
            return 1;
        }

        final CNMLObservePrintableStatusOperation operation =
                new CNMLObservePrintableStatusOperation(getAddress(),
                                                        getMacAddress(),
                                                        intervalMillis,
                                                        observeFixing,
                                                        getAddressFamily(),
                                                        snmpSettingInfo);
        // The operation reports back to this printer, and this printer keeps the observed status
        // and forwards it to its own receiver.
        operation.setReceiver(this);
        try {
            // The Future is stored so stopObservePrintableStatus can cancel it. A null Future
            // means nothing is running, so it is reported as failure (1).
            mObservePrintableStatusFuture =
                CNMLOperationManager.addOperation("PrintableStatus", operation);
            if (mObservePrintableStatusFuture != null) {
                return 0;
            } else {
                return 1;
            }
        } catch (RejectedExecutionException e) {
            mObservePrintableStatusFuture = null;
            CNMLACmnLog.out(e);
            return 1;
        }
    }

    /**
     * プリントステータスの定期監視を終了する。
     * 監視中ステータス取得のキャンセル処理を行う
     */
    public void stopObservePrintableStatus() {
        // The field is cleared even when the Future was already cancelled, so the next
        // startObservePrintableStatus call is never blocked by a stale Future.
        if (mObservePrintableStatusFuture != null &&
                    !mObservePrintableStatusFuture.isCancelled()) {
            mObservePrintableStatusFuture.cancel(true);
        }
        mObservePrintableStatusFuture = null;
    }

    /**
     * プリントステータス監視結果をプリンタに反映し、各種リスナの呼び出しを行う。
     *
     * @param operation 操作クラス
     * @param status 取得ステータス
     * @param resultCode 取得結果
     */
    @Override
    public void observePrintableStatusFinishNotify(
        @NonNull CNMLObservePrintableStatusOperation operation, int status, int resultCode) {
        // Any non-zero resultCode replaces the received status with 9, which marks the printer as
        // offline. For example, a status of 3 with resultCode 1 is stored as 9.
        int result = status;
        if (0 != resultCode) {
            // 取得失敗時はオフライン扱い
            result = 9;
        }

        // The status is stored before the receiver is called, so getPrintableStatus already
        // returns the new value inside the callback. The receiver is read under the same lock that
        // setObservePrintableStatusReceiver uses.
        mObservedPrintableStatus = result;
        synchronized (this) {
            if (mObservePrintableStatusReceiver != null) {
                mObservePrintableStatusReceiver.observePrintableStatusFinishNotify(
                    this, getPrintableStatus());
            }
        }
        // The Future is cleared only after the receiver returns, so monitoring cannot be restarted
        // from inside the finish callback.
        mObservePrintableStatusFuture = null;
    }

    /**
     * プリントステータス監視中のステータス変化をプリンタに反映し、
     * 各種リスナの呼び出しを行う。
     *
     * @param operation 操作クラス
     * @param status 取得ステータス
     * @param resultCode 取得結果
     */
    @Override
    public void observePrintableStatusNotify(
        @NonNull CNMLObservePrintableStatusOperation operation, int status, int resultCode) {

        // A failed poll is treated as offline (9), just as in the finish notify.
        int result = status;
        if (0 != resultCode) {
            // 取得失敗時はオフライン扱い
            result = 9;
        }

        // The receiver is called only when the status differs from the last stored value. For
        // example, two failed polls in a row store 9 once and notify once.
        if (mObservedPrintableStatus != result) {
            mObservedPrintableStatus = result;
            synchronized (this) {
                if (mObservePrintableStatusReceiver != null) {
                    mObservePrintableStatusReceiver.observePrintableStatusChangeNotify(
                            this, getPrintableStatus());
                }
            }
        }
    }

    /**
     * プリントステータスを取得する。
     *
     * @return プリントステータス
     */
    public int getPrintableStatus() {
        // Returns the last value stored by the observe notifies; nothing in this class sets it
        // before monitoring has reported.
        return mObservedPrintableStatus;
    }
    //endregion

    //region 「ユーザー認証のテスト」関連の実装
    /**
     * ユーザー名指定自動認証に必要なパラメータ情報を取得する。
     *
     * @param userName
     * @param password
     *
     * @return ユーザー名指定自動認証用パラメータ
     */
    @NonNull
    private HashMap<CNMLPrintCheckUserAuthenticationInfoParamsKey, Object> checkUserAuthenticationInfoParams(
        @NonNull final String userName,
        @NonNull final String password) {
        // Unlike getDeviceOptionParams, this map carries the user name and password and has no
        // address-family entry.
        final HashMap<CNMLPrintCheckUserAuthenticationInfoParamsKey, Object> hashMap =
            new HashMap<>();
        hashMap.put(CNMLPrintCheckUserAuthenticationInfoParamsKey.ADDRESS, getAddress());
        hashMap.put(CNMLPrintCheckUserAuthenticationInfoParamsKey.CUPS_QUEUE_NAME,
            getCupsQueueName());
        hashMap.put(CNMLPrintCheckUserAuthenticationInfoParamsKey.FAMILY_NAME, getFamilyName());
        hashMap.put(CNMLPrintCheckUserAuthenticationInfoParamsKey.LANGUAGE_CODE,
            CNMLACmnLanguageUtil.getCode());
        hashMap.put(CNMLPrintCheckUserAuthenticationInfoParamsKey.USER_NAME, userName);
        hashMap.put(CNMLPrintCheckUserAuthenticationInfoParamsKey.PASSWORD, password);
        return hashMap;
    }

    /**
     * ユーザー名指定自動認証が実行可能かを取得する。
     * ユーザー認証のサポートタイプが"2"の場合のみ。
     *
     * @return 実行可能か
     */
    public boolean isAvailableCheckUserAuthenticationInfo() {
        // Only the exact string "2" enables the check; null or any other value gives false.
        return "2".equals(getUserAuthenticationSupportType());
    }

    /**
     * ユーザー名指定自動認証処理のキャンセルを行う。
     */
    private void cancelCheckUserAuthenticationInfo() {
        // Cancels only an unfinished Future and leaves the field set, like
        // cancelAdditionalUpdateForPrint.
        if (mCheckUserAuthenticationInfoFuture != null &&
                !mCheckUserAuthenticationInfoFuture.isCancelled() &&
                !mCheckUserAuthenticationInfoFuture.isDone()) {
            mCheckUserAuthenticationInfoFuture.cancel(true);
        }
    }

    /**
     * ユーザーの認証チェックを行う。
     *
     * @return 処理実行結果 成功：0 失敗：1
     *      ただし失敗案件もあるため、返り値を精査するのではなく、通知を受け取って成否を判定すること。
     */
    public int checkUserAuthenticationInfo(@Nullable String userName, @Nullable String password) {
        // A null user name returns 1 before the earlier check is cancelled, so a check already in
        // flight keeps running.
        if (userName == null) {
            // Usernameが未入力の場合は、処理を実行しない。
            return 1;
        }
        if (password == null) {
            // Passwordが未入力の場合には、空文字でAPIが実行する。
            password = "";
        }
        // The earlier check is cancelled before a new one is queued, so only one authentication
        // check is tracked at a time.
        cancelCheckUserAuthenticationInfo();

        final CNMLPrintCheckUserAuthenticationInfoOperation op =
            new CNMLPrintCheckUserAuthenticationInfoOperation(
                checkUserAuthenticationInfoParams(userName, password));
        op.setReceiver(this);
        try {
            // A null Future from the manager still returns 0. As the method's documentation says,
            // callers should judge success from the finish notification, not from this return
            // value.
            mCheckUserAuthenticationInfoFuture =
                CNMLOperationManager.addOperation("CheckUserAuthenticationInfoOption", op);
            return 0;
        } catch (RejectedExecutionException e) {
            mCheckUserAuthenticationInfoFuture = null;
            CNMLACmnLog.out(e);
            return 1;
        }
    }

    /**
     * ユーザー認証チェック処理の結果を受け取ります。
     *
     * @param operation 操作クラス
     * @param resultCode 実行結果
     */
    @Override
    public void checkUserAuthenticationInfoOperationFinishNotify(
        @NonNull CNMLPrintCheckUserAuthenticationInfoOperation operation,
        int resultCode) {
        // The operation's resultCode reaches the receiver unchanged. Nothing is stored on the
        // printer, and no lock is taken here.
        CNMLACmnLog.outObjectInfo(2, this, "checkUserAuthenticationInfoOperationFinishNotify",
            "resultCode = " + resultCode);
        if (mCheckUserAuthenticationInfoReceiver != null) {
            mCheckUserAuthenticationInfoReceiver.checkUserAuthenticationInfoFinishNotify(
                this, resultCode);
        }
    }

    //endregion

    /**
     * Print通知
     *
     * @param msgType 通知種別
     * @param param パラメータ1
     * @param msg パラメータ2
     */
    public void firePrintNotify(final int msgType, final int param, @Nullable final String msg) {
        // The receiver is static, so a notification through any printer reaches the one receiver
        // most recently set through setPrintReceiver.
        PrintReceiverInterface printRecInterface;
        // 間接参照先が存在しない場合は通知する窓口が無いので返す
        if (printReceiver == null) {
            return;
        }
        // 間接参照先が存在する場合は通知する窓口があるので取得して実行
        printRecInterface = printReceiver.get();
        // The weak reference may already have been cleared; in that case the notification is
        // dropped silently.
        if (printRecInterface != null) {
            // msgType selects the callback: 0 page progress (the only case that passes msg), 1 job
            // progress, 2 resend copies, 3 current copy, 4 status change, 5 error, 6 finish, 7
            // finish interval (no arguments). For example, msgType 6 with param 0 calls
            // printFinishNotify(0). Any other type is ignored.
            switch (msgType) {
                case 0:
                    printRecInterface.printPageProgressNotify(param, msg);
                    break;
                case 1:
                    printRecInterface.printCurrentProgressNotify(param);
                    break;
                case 2:
                    printRecInterface.printResendCopiesNotify(param);
                    break;
                case 3:
                    printRecInterface.printCurrentCopyNotify(param);
                    break;
                case 4:
                    printRecInterface.printStatusChangeNotify(param);
                    break;
                case 5:
                    printRecInterface.printErrorNotify(param);
                    break;
                case 6:
                    printRecInterface.printFinishNotify(param);
                    break;
                case 7:
                    printRecInterface.printFinishIntervalNotify();
                    break;
                default:
                    // 対象通知種別が無い場合は何もしない 対象処理なし
                    break;
            }
        }
    }
    //endregion

    //region 印刷イメージ関連処理
    /**
     * 印刷用イメージの生成要求を行う。
     *
     * @param printImageSchemeInfo 生成対象Scheme情報リスト
     * @param setting 現在の印刷設定
     * @return 実行の場合は、生成したImageクラスを返す。失敗した場合はnullを返す
     */
    @Nullable
    public CNMLImage requestPrintImage(@Nullable final SparseArray<Object> printImageSchemeInfo,
                                       @Nullable final CNMLSettingInterface setting) {
        // A null scheme list returns null before the cache or the creator's receiver is touched.
        if (printImageSchemeInfo == null) {
            return null;
        }
        // The shared image cache is set up once, lazily, with the print-specific cache manager;
        // later calls reuse whatever is already set up.
        if (!CNMLImageCacheManager.isSetUp()) {
            CNMLPrintImageCacheManager printImageCacheManager =
                new CNMLPrintImageCacheManager();
            CNMLImageCacheManager.getInstance(printImageCacheManager);
        }

        // The creator is a singleton, and its receiver is set to this printer. The printer that
        // made the latest request receives every later creator callback.
        final CNMLPrintImageCreator printImageCreator =
            CNMLPrintImageCreator.getInstance();
        // 印刷Notify通知先をセット
        printImageCreator.setReceiver(this);
        // With a null setting, the paper size and orientation stored by an earlier request remain
        // in effect.
        if (setting != null) {
            // 用紙サイズ関連をセット
            String paperSize = setting.getValue("PageSize");
            // Apart from "UserSettingPaperSize", the paper size gets the numeric margin value
            // appended. For example, "A4" with a margin value of 1 becomes "A41".
            if (!"UserSettingPaperSize".equals(paperSize)) {
                StringBuilder paperSizeBuilder = new StringBuilder(paperSize);
                paperSizeBuilder.append(String.valueOf(
                    CNMLPrintSettingMarginType.getValue(setting.getValue("MarginType"))));
                paperSize = paperSizeBuilder.toString();
            }
            CNMLPrintImageCacheManager.setPrintImagePaperSize(paperSize);
            // 用紙向きをセット
            String pageOrientation = setting.getValue("PageOrientation");
            CNMLPrintImageCacheManager.setPrintImagePageOrientation(pageOrientation);
        }
        return printImageCreator.request(printImageSchemeInfo);
    }

    /**
     * 印刷イメージ生成終了通知を受け取る。
     *
     * @param imageCreator CNMLPrintImageCreatorクラス
     * @param creatorEvent 結果通知Event
     */
    @Override
    public void printImageCreatorNotify(@NonNull CNMLPrintImageCreator imageCreator,
                                        @Nullable CNMLImageCreatorEvent creatorEvent) {
        // These defaults apply when the creator sends a null event: no info, no image and status
        // 2.
        SparseArray<Object> reqInfo = null;
        CNMLImage image = null;
        int resultStatus = 2;
        if (creatorEvent != null) {
            reqInfo = creatorEvent.getInfo();
            image = creatorEvent.getImage();
            resultStatus = creatorEvent.getErrorCode();
        }
        // The image receiver is static and weakly held, so it is skipped if it was never set or
        // has been garbage-collected.
        if (printImageRequestReceiver != null) {
            final PrintImageRequestReceiverInterface receiver = printImageRequestReceiver.get();
            if (receiver != null) {
                receiver.printImageRequestFinishNotify(
                        this, reqInfo, image, resultStatus);
            }
        }
    }
    //endregion
    //region プロパティ設定・取得関連処理
    /**
     * 印刷通知用レシーバの設定
     *
     * @param weakRecInterface PrintReceiverInterface
     */
    public void setPrintReceiver(@Nullable PrintReceiverInterface weakRecInterface) {
        // null以外の場合は通知用レシーバを設定する。
        if (weakRecInterface != null) {
            // The reference is weak, so the caller must keep its own strong reference or
            // notifications stop. Because the field is static, this replaces the receiver for
            // every printer and also makes this printer the one CNMLPrintNotify reports through.
            printReceiver = new WeakReference<>(weakRecInterface);
            // Notify処理用にプリンタ情報をセットする。
            CNMLPrintNotify.setPrintingDevice(this);
        }
        // nullの場合はnullを設定する
        else {
            printReceiver = null;
            CNMLPrintNotify.setPrintingDevice(null);
        }
    }

    /**
     * プリントステータス通知用レシーバの設定
     *
     * @param receiver ObservePrintableStatusReceiverInterface
     */
    public void setObservePrintableStatusReceiver(
        @Nullable ObservePrintableStatusReceiverInterface receiver) {
        // Assigned under the instance lock so it cannot change while an observe notify is reading
        // it.
        synchronized (this) {
            mObservePrintableStatusReceiver = receiver;
        }
    }

    /**
     * 印刷イメージ生成通知用レシーバの設定
     *
     * @param receiverInterface PrintImageRequestReceiverInterface
     */
    public void setPrintImageRequestReceiver(
            @Nullable PrintImageRequestReceiverInterface receiverInterface) {
        if (receiverInterface != null) {
            // The receiver is held weakly and is shared by all printers, the same way as the print
            // receiver.
            printImageRequestReceiver = new WeakReference<>(receiverInterface);
        } else {
            printImageRequestReceiver = null;
        }
    }

    /**
     * 「ユーザーの認証チェック」通知用レシーバの設定
     *
     * @param receiver CheckUserAuthenticationInfoReceiverInterface
     */
    public void setCheckUserAuthenticationInfoReceiver(
            @Nullable CheckUserAuthenticationInfoReceiverInterface receiver) {
        // Unlike the print receivers, this one is held strongly and belongs to this instance only.
        mCheckUserAuthenticationInfoReceiver = receiver;
    }

    /**
     * バイトカウントを使用するかどうかを取得する。
     * 未設定の場合は手動登録機種のみ使用する。
     *
     * @return 使用する場合:true
     */
    @Override
    public boolean isUseByteCount() {
        // If "UseByteCountType" is absent, the default is "1" for manually registered printers and
        // "0" otherwise. Only "1" returns true, so a stored "2" gives false.
        String byteCountType = mMap.get("UseByteCountType");
        if (byteCountType == null) {
            byteCountType = isManuallyRegister() ? "1" : "0";
        }
        return "1".equals(byteCountType);
    }
    //endregion
}
