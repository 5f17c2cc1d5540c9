/*
 * Runs one print job: run() checks the setting, reads the N-up count and page range, initializes
 * the native print library through printInit, then dispatches by mode type to image, PDF direct or
 * raw printing. After a successful init it always calls nativeCnmlPrintTerm in a finally block.
 * Each printing path builds spool data in Java, writes it to the spool path and hands it to
 * nativeCnmlPrintFile through printFile, which pads fast jobs to a two-second minimum. Image and
 * raw modes split the page range into bundles of N pages, then spool and print each bundle in
 * turn, checking for cancellation between steps. The outcome is reported once through
 * CNMLPrintNotify with code 6. A static flag shared by all instances decides whether the first
 * single-page image bundle skips the progress preview.
 */
package jp.co.fenrovex.android.cnml.print.device.operation;

import android.os.Build;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import jp.co.fenrovex.android.cnml.CNMLManager;
import jp.co.fenrovex.android.cnml.common.CNMLACmnLanguageUtil;
import jp.co.fenrovex.android.cnml.common.CNMLACmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import jp.co.fenrovex.android.cnml.common.CNMLUtil;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;
import jp.co.fenrovex.android.cnml.common.plist.CNMLUnSupportUTF8DeviceList;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSettingInterface;
import jp.co.fenrovex.android.cnml.device.CNMLSnmpSettingInfo;
import jp.co.fenrovex.android.cnml.device.type.CNMLDevicePrintPortType;
import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintSetting;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintableDocumentInterface;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrinter;
import jp.co.fenrovex.android.cnml.print.device.key.CNMLPrintDeviceStaticModelKey;
import jp.co.fenrovex.android.cnml.print.device.notify.CNMLPrintNotify;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingNumberUpType;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingResolutionType;
import jp.co.fenrovex.android.cnml.print.image.layouter.CNMLPrintLayouter;
import jp.co.fenrovex.android.cnml.print.spool.CNMLPrintLayoutRawSpooler;
import jp.co.fenrovex.android.cnml.print.spool.CNMLPrintPDFDirectSpooler;
import jp.co.fenrovex.android.cnml.print.util.CNMLPrintLayoutInfo;
import jp.co.fenrovex.android.cnml.print.util.CNMLPrintUtils;

/**
 * クラスです。<br>
 * 印刷処理を実行します。
 */
public class CNMLPrintOperation extends CNMLOperation {
    static {
        // 印刷ライブラリ のロード
        System.loadLibrary("mprint");
    }

    /**
     * インターバル時間.<br>
     * 印刷インターバルの最小値.<br>
     */
    private static final long MINIMUM_PROCESS_TIME = 2 * 1000; // 2秒間

    /**
     * Polling step used by printInit while CNMLUtil.getNativeExecMode() is nonzero; initialization
     * waits in 100 ms sleeps until it returns 0.
     */
    private static final long NATIVE_MODE_WAIT_INTERVAL = 100; // 100ミリ秒

    /**
     * ユーザー定義サイズの最小短辺(pt)<br>
     */
    private static final long USER_SETTING_MIN_SHORT_EDGE_PT = 181;

    /**
     * ユーザー定義サイズの最大短辺(pt)<br>
     */
    private static final long USER_SETTING_MAX_SHORT_EDGE_PT = 596;

    /**
     * ユーザー定義サイズの最小長辺(pt)<br>
     */
    private static final long USER_SETTING_MIN_LONG_EDGE_PT = 340;

    /**
     * ユーザー定義サイズの最大長辺(pt)<br>
     */
    private static final long USER_SETTING_MAX_LONG_EDGE_PT = 842;

    /**
     * LPRキュー名から除去する文字(正規表現)<br>
     */
    @NonNull
    private static final String[] LPRQUEUE_NAME_IGNORE_CHARACTERS = new String[] {
            "!", "\"", "#", "\\$", "%", "\\&", "\\(", "\\)", "=", "~",
            "\\^", "\\|", "\\\\", "@", "\\[", "\\]", "\\+", ";", "\\*", ":",
            "<", ",", ">", "\\?", "\\/", " "
    };

    /**
     * 初期値のモデル名
     */
    @NonNull
    private static final String MODEL_DEFAULT = "UNKNOWN";

    /**
     * 印刷用文字コード名<br>
     */
    @NonNull
    private static final String CHAR_SET_NAME = "UTF-8";

    /**
     * 印刷進捗プレビューを表示しないアプリを識別するフラグ
     */
    private static boolean isUseSkipusePrintProgressPreview = false;

    /**
     * 印刷用機能でのプレビュー解像度の倍率<br>
     */
    public static final float PREVIEW_SCALE = 0.33f;

    /**
     * 印刷用機能でのプレビュー解像度の最大倍率<br>
     */
    public static final float PREVIEW_SCALE_MAX = 1.0f;

    /**
     * 印刷を行うデバイスインスタンス.
     */
    @NonNull
    private final CNMLPrinter    mDevice;

    /**
     * 印刷設定環境オブジェクト.
     */
    @Nullable
    private final CNMLPrintSetting mSetting;

    /**
     * 印刷モードタイプ.
     */
    private final int mPrintModeType;

    /**
     * 印刷可能ドキュメントインスタンス.
     */
    @NonNull
    private final CNMLPrintableDocumentInterface mPrintableDocument;

    /**
     * 一時スプールパス.
     */
    @NonNull
    private final String mSpoolPath;

    /**
     * Client Job ID.
     */
    @Nullable
    private final byte[] mClientJobID;

    /**
     * Panel Message.
     */
    @Nullable
    private final String mPanelMessage;

    /**
     * 印刷インターバルスキップフラグ .<br>
     */
    private final boolean mIsSkipPrintInterval;

    /**
     * SNMP設定状況保持用.<br>
     */
    private final CNMLSnmpSettingInfo mSnmpSettingInfo;

    /**
     * コンストラクタです。<br>
     *
     * @param device 印刷対象デバイス<br>
     * @param setting 設定環境<br>
     * @param printModeType 印刷モードタイプ<br>
     * @param printableDocument 印刷可能ドキュメント<br>
     * @param spoolPath 一時スプールパス<br>
     * @param clientJobID Client Job ID<br>
     * @param panelMessage Panel Message<br>
     * @param isSkipPrintInterval 印刷インターバルスキップフラグ<br>
     * @param infoSnmp SNMP設定状況<br>
     */
    public CNMLPrintOperation(
            @NonNull final CNMLPrinter device, @NonNull final CNMLSettingInterface setting,
            final int printModeType, @NonNull final CNMLPrintableDocumentInterface printableDocument, @NonNull final String spoolPath,
            @Nullable final byte[] clientJobID, @Nullable final String panelMessage, boolean isSkipPrintInterval, @Nullable CNMLSnmpSettingInfo infoSnmp) {
        super();
        mDevice = device;
        // Only a CNMLPrintSetting is kept. Any other CNMLSettingInterface leaves mSetting null,
        // and run() then reports error 2 through notify code 6 and returns without printing.
        if (setting instanceof CNMLPrintSetting) {
            mSetting = (CNMLPrintSetting)setting;
        } else {
            mSetting = null;
        }
        mPrintModeType = printModeType;
        mPrintableDocument = printableDocument;
        mSpoolPath = spoolPath;
        mClientJobID = clientJobID;
        mPanelMessage = panelMessage;
        mIsSkipPrintInterval = isSkipPrintInterval;
        // May be null; run() treats a null SNMP info as error 2 and never calls printInit.
        mSnmpSettingInfo = infoSnmp;
    }

    /**
     * 印刷時にファイルを作成します。<br>
     *
     * @param layouter        レイアウター<br>
     * @param printableInfo   印刷するページの情報<br>
     * @param spoolPath       スプールファイルパス<br>
     * @param sheetCount      何枚目か(1始まり)<br>
     * @param sheets          1枚あたりのページ数<br>
     * @param startPage       開始ページ数<br>
     *
     * @return result[err:0以外 errはcreateSpoolFileのリザルトに順ずる]<br>
     */
    private static int createSpoolFileToImage(
            @NonNull final CNMLPrintLayouter layouter,
            @NonNull final ArrayList<SparseArray<Object>> printableInfo, @NonNull final String spoolPath, final int sheetCount,
            final int sheets, final int startPage) {
        CNMLACmnLog.outStaticMethod(3, CNMLPrintOperation.class,
                "createSpoolFileToImage");
        // Starts as error 2 and becomes 0 only when there is at least one page and sheetCount is 1
        // or more, so an empty bundle never reaches the layouter.
        int result = 2;

        if (printableInfo.size() > 0 && sheetCount > 0) {
            result = 0;
        }

        if (result == 0) {
            boolean isDirect = true;

            // isDirect is true only when the shared static flag is set and this is the first
            // bundle of a 1-up job that starts at page 1; every other bundle is spooled with the
            // preview step.
            if (CNMLPrintOperation.isUseSkipusePrintProgressPreview && sheetCount == 1 &&
                    sheets == 1 && startPage == 1) {
                // 印刷進捗プレビュー非表示指定で、1ページのみの1枚目の場合
                isDirect = true;
            } else {
                isDirect = false;
            }

            // The last argument requests a preview. It is false whenever CNMLManager says all
            // previews are skipped, and otherwise the opposite of isDirect. Example: with the flag
            // set, sheetCount 1, sheets 1 and startPage 1 give false, while the second bundle of
            // the same job gives true.
            result = layouter.layoutToPrint(printableInfo, sheetCount,
                        spoolPath, CNMLManager.isSkipAllPrintProgressPreview() ? false : !isDirect);
        }
        CNMLACmnLog.outStaticMethod(2, CNMLPrintOperation.class,
                "createSpoolFileToImage", "result = " + result);
        return result;
    }

    /**
     * 印刷時にファイルを作成します。<br>
     *
     * @param spoolPath       スプールパス<br>
     * @param printableInfo   印刷可能ドキュメント<br>
     *
     * @return result[err:0以外 errはcreateSpoolFileのリザルトに順ずる]<br>
     */
    private static int createSpoolFileToPDFDirect(
            @NonNull final String spoolPath, @NonNull final ArrayList<SparseArray<Object>> printableInfo) {
        CNMLACmnLog.outStaticMethod(3, CNMLPrintOperation.class,
                "createSpoolFileToPDFDirect");
        int result;

        // An empty list returns 1 directly and skips the exit log, whereas createSpoolFileToImage
        // uses 2 for its empty case.
        if (printableInfo.size() <= 0) {
            return 1;
        }
        // Writes the given document info to spoolPath as a PDF direct spool; its result is
        // returned unchanged, nonzero meaning failure.
        result = CNMLPrintPDFDirectSpooler.writeSpoolFileToPDFDirect(
                printableInfo, spoolPath);
        CNMLACmnLog.outStaticMethod(2, CNMLPrintOperation.class,
                "createSpoolFileToPDFDirect", "result = " + result);

        return result;
    }

    /**
     * レイアウトに必要なクラスを取得します。<br>
     *
     * @param setting         印刷設定情報<br>
     * @param document        印刷可能ドキュメント<br>
     * @param sheets          1枚あたりのページ数<br>
     * @param startPage       開始ページ<br>
     * @param endPage         終了ページ<br>
     *
     * @return result           レイアウター<br>
     */
    @Nullable
    private static CNMLPrintLayouter getLayouter(
            @NonNull final CNMLPrintSetting setting,
            @NonNull final CNMLPrintableDocumentInterface document, final int sheets,
            final int startPage, final int endPage) {

        CNMLACmnLog.outStaticMethod(3, CNMLPrintOperation.class, "getLayouter");

        int result = 0;
        String spoolPath = null;
        CNMLPrintLayouter layouter = null;
        SparseArray<Object> printableInfo = null;

        // These early exits return null without logging a result: a non-positive N-up count, a
        // document with no files, setting type 1, or no layout info for the setting.
        if (sheets <= 0) {
            // 印刷枚数エラー
            return null;
        }

        if (document.getFileCount() <= 0) {
            // ドキュメントファイルがない
            return null;
        }

        // printInit allows setting type 1 only with mode 1 (PDF direct), so no image layouter is
        // built for it.
        if (setting.getSettingType() == 1) {
            return null;
        }

        // デバイスの画面解像度
        int windowCurrentShortEdge = Math.min(CNMLACmnUtil.getDisplayWidthPixels(CNMLManager.getContext()),
                                              CNMLACmnUtil.getDisplayHeightPixels(CNMLManager.getContext()));

        // Rendering size, margin, rotation and feed direction all come from this layout item,
        // which is derived from the setting; a null item yields no layouter.
        CNMLPrintLayoutInfo.Item mLayoutInfo = CNMLPrintUtils.getPrintLayoutInfoItem(setting);

        if (mLayoutInfo == null) {
            return null;
        }

        // 紙サイズに合った印刷解像度
        int renderingWidth  = mLayoutInfo.getRenderingSizeWidth();
        int renderingHeight = mLayoutInfo.getRenderingSizeHeight();

        // 余白
        int margin = mLayoutInfo.getMargin();

        // 長辺とじの回転補正のフラグ (※短辺とじは補正計算対象外)
        String mDuplex = setting.getValue("Duplex");
        // Reverse rotation from the layout item applies only to long-edge duplex; short-edge
        // duplex and simplex always pass false.
        boolean isReverseRotation = "DuplexLongEdge".equals(mDuplex)
                ? mLayoutInfo.isReversRotation()
                : false;

        // 縦向きの補正
        int feedDir = mLayoutInfo.getFeedDir();

        // プレビュー表示倍率
        float previewScale = CNMLPrintOperation.PREVIEW_SCALE_MAX;

        // スプール情報
        if (result == 0) {
            // previewScale is 0.33 times the screen's short edge divided by the rendering width,
            // capped at 1.0. Example: a short edge of 1080 and a width of 4960 give 356.4 / 4960,
            // about 0.072, while a width of 300 gives about 1.19, which is capped to 1.0. A
            // non-positive rendering size sets error 2.
            if (renderingWidth > 0 && renderingHeight > 0) {
                //画面の解像度短辺からプレビュー表示倍率を算出
                float mScale = (PREVIEW_SCALE * windowCurrentShortEdge) / renderingWidth;
                //画面の倍率は1:1
                previewScale = mScale > PREVIEW_SCALE_MAX ? PREVIEW_SCALE_MAX : mScale;
            } else {
                result = 2;
            }
        }

        // スプール情報
        if (result == 0) {
            // スプール先(一時フォルダ)
            if (CNMLACmnUtil.checkExternalStorage(false)) {
                // The layouter's working folder comes from CNMLPathUtil and needs external storage
                // to be available; without it result becomes 2 and no layouter is made. This
                // folder is separate from the spool file path that printImage passes to
                // createSpoolFileToImage.
                spoolPath = CNMLPathUtil.getPath(6);
            } else {
                result = 2;
            }
        }

        // 印刷対象情報
        if (result == 0){
            // ページ数チェック
            if (startPage >= 1 && startPage <= document.getFileCount()) {
                // The layouter is seeded with the info of startPage (1-based), which must lie in 1
                // to the file count; later bundles still reuse this one layouter.
                printableInfo = document.getFileInfo(startPage);
            } else {
                result = 2;
            }
        }

        // 用紙の向き
        int pageOrientation = -1;
        final String mPageOrientation = setting.getValue("PageOrientation");
        // pageOrientation stays -1 when the setting is neither Portrait nor Landscape, including
        // when the value is null.
        if ("Portrait".equals(mPageOrientation)) {
            pageOrientation = 0;
        } else if ("Landscape".equals(mPageOrientation)) {
            pageOrientation = 1;
        }

        // The result codes here are only logged; any nonzero result leaves layouter null, and that
        // null is all callers see.
        if (result == 0) {
            if (printableInfo != null) {
                //レイアウター生成
                layouter = new CNMLPrintLayouter(
                    renderingWidth, renderingHeight, margin, isReverseRotation,
                    feedDir, sheets, pageOrientation,
                    printableInfo, previewScale, spoolPath,
                    "True".equals(setting.getValue("Date")), setting.getValue("Resolution"));
            } else {
                result = 2;
            }
        }

        CNMLACmnLog.outStaticInfo(2, CNMLPrintOperation.class, "getLayouter",
                "result = " + result);

        return layouter;
    }

    /**
     * 印刷時のメッセージのロケール情報を取得します。
     *
     * @param family ファミリ名
     * @param modelName モデル名
     *
     * @return ロケールコード
     */
    private static int getPrintLocaleForPrint(@Nullable final String family, @Nullable final String modelName) {

        // Locale 99 is chosen only when a family is given, the device language code is 12, the
        // family is generic and CNMLUnSupportUTF8DeviceList.agreeDevice returns false for the
        // model. In every other case the device language code is returned.
        int locale = 0;

        if (family != null) {
            if (CNMLACmnLanguageUtil.getCode() == 12) {
                if (CNMLPrintDeviceStaticModelKey.isGenericFamily(family)) {
                    // UTF-8非対応デバイスか調べる
                    if (!CNMLUnSupportUTF8DeviceList.agreeDevice(modelName)) {
                        // 非対応言語指定
                        locale = 99;
                    }
                }
            }
        }

        if (locale == 0) {
            // 端末の言語コードを取得
            locale = CNMLACmnLanguageUtil.getCode();
        }

        return locale;
    }

    /**
     * 印刷処理を実施します。
     *
     * @param spoolPath スプールパス
     * @param isSkipPrintInterval 印刷インターバルスキップ
     * @return 実行結果
     */
    private static int printFile(@NonNull final String spoolPath, final boolean isSkipPrintInterval) {
        CNMLACmnLog.outStaticMethod(3, CNMLPrintOperation.class,
                "printFile");

        // 処理時間取得関係
        long procStartTime = System.currentTimeMillis();

        // Runs the native print on the spool file; the timestamp taken just before it lets a fast
        // job be padded afterwards.
        int result = nativeCnmlPrintFile(spoolPath);

        // インターバル対応
        if ((result == 0) && (!isSkipPrintInterval)) {
            long procTime = System.currentTimeMillis() - procStartTime;
            // Pads a successful, non-skipped job to MINIMUM_PROCESS_TIME. Example: a 500 ms native
            // call leaves 1500 ms, so notify code 7 fires and the thread sleeps 1500 ms; a 2500 ms
            // call gives -500 and no wait. An interrupt during the sleep is only logged and leaves
            // result unchanged.
            long waitTime = CNMLPrintOperation.MINIMUM_PROCESS_TIME - procTime;
            if (waitTime > 0) {
                // インターバル通知
                CNMLPrintNotify.firePrintNotify(7, -1, null);

                try {
                    Thread.sleep(waitTime);
                } catch (InterruptedException ex) {
                    CNMLACmnLog.out(ex);
                }
            }
        }
        CNMLACmnLog.outStaticMethod(2, CNMLPrintOperation.class,
                "printFile", "result = " + result);
        return result;
    }

    /**
     * 画像印刷です<br>
     *
     * @param setting         印刷設定情報<br>
     * @param document        印刷可能ドキュメント<br>
     * @param spoolPath       スプールパス<br>
     * @param sheets          1枚あたりのページ数<br>
     * @param startPage       開始ページ数<br>
     * @param endPage         終了ページ数<br>
     *
     * @return result[err:0以外 errは内部エラーに順ずる]<br>
     */
    private int printImage(
            @NonNull final CNMLPrintSetting setting,
            @NonNull final CNMLPrintableDocumentInterface document, @NonNull final String spoolPath,
            final int sheets, final int startPage, final int endPage) {

        CNMLACmnLog.outObjectMethod(3, this, "printImage");

        int result = 0;
        // sozaiCount mirrors docNum and bounds the page index in the bundling loop below.
        int docNum = document.getFileCount();
        int sozaiCount = 0;

        // ドキュメントのファイルの枚数を取得
        sozaiCount = docNum;

        // パラメータのチェック
        if (sheets <= 0
                || startPage < 1 || endPage > docNum
                || startPage > endPage) {
            // Rejects a non-positive N-up count, and any page range that is reversed or falls
            // outside 1 to the file count, before any layout work.
            CNMLACmnLog.outObjectMethod(2, this, "printImage", "param error");
            return 2;
        }

        //描画レイアウトのチェック
        CNMLPrintLayouter layouter = getLayouter(setting, document, sheets, startPage, endPage);
        // One layouter, built from the start page's info, is shared by every bundle below; its
        // null case covers all of getLayouter's failures.
        if (layouter == null) {
            CNMLACmnLog.outObjectMethod(2, this, "printImage",
                    "layouter == null");
            return 2;
        }

        // 印刷キャンセルチェック
        if (super.isCanceled()) {
            return 1;
        }

        // 画像スプール処理
        // 印刷可能ドキュメントを、印刷枚数分の束に束ねる
        int pdCount = 0;

        // 一時格納先
        ArrayList<SparseArray<Object>> pdArr = new ArrayList<>();

        // 処理枚数チェック
        int printSheetCount = endPage - startPage + 1;

        // 印刷枚数分の束に束ねる
        int totalSheet = (int)Math.ceil((double)printSheetCount / (double)sheets);

        // 印刷枚数分の束にまとめる
        for (int cnt = 0; cnt < totalSheet; cnt++) {
            // Each pass builds a fresh bundle. Pages startPage to endPage are cut into groups of
            // sheets, with totalSheet equal to ceil(count / sheets). Example: pages 3 to 9 at 2-up
            // give 7 pages and 4 bundles. Bundle index 3 starts at zero-based index 8, takes file
            // 9, and stops at index 9 because it is not below endPage, so the last bundle holds
            // one page.
            pdArr.clear();
            pdCount = 0;

            // 印刷枚数分
            while (pdCount < sheets) {
                // 印刷ページ
                int pidx = (cnt * sheets) + pdCount + startPage - 1;

                // 印刷可能な範囲内
                if (pidx < endPage && sozaiCount >= pidx) {
                    // pidx is zero-based while getFileInfo is called 1-based, hence pidx + 1.
                    pdArr.add(document.getFileInfo(pidx + 1));
                    pdCount++;
                } else {
                    // 印刷可能な範囲外
                    break;
                }
            }

            // 印刷キャンセルチェック
            if (result == 0) {
                if (super.isCanceled()) {
                    result = 1;
                }
            }

            // スプール作成
            if (result == 0) {
                // cnt + 1 is the 1-based bundle number that createSpoolFileToImage uses to
                // recognize the first bundle. Each bundle is written to the same spoolPath and
                // printed before the next one is built.
                result = createSpoolFileToImage(layouter, pdArr, spoolPath, cnt + 1, sheets, startPage);
            }

            // 印刷キャンセルチェック
            if (result == 0) {
                if (super.isCanceled()) {
                    result = 1;
                }
            }

            // 印刷
            if (result == 0) {
                // Each bundle is a separate native print call, so each may incur the
                // minimum-interval wait unless mIsSkipPrintInterval is set.
                result = printFile(spoolPath, mIsSkipPrintInterval);
            }

            //温存ファイルを削除
            layouter.deleteTemporaryFiles();

            // 印刷キャンセルチェック
            if (result == 0) {
                if (super.isCanceled()) {
                    result = 1;
                }
            }

            // エラー発生時
            if (result != 0) {
                // The first nonzero result, whether an error or a cancel (1), stops the remaining
                // bundles and is returned.
                break;
            }
        }
        CNMLACmnLog.outObjectMethod(2, this, "printImage", "result = " + result);
        return result;
    }

    /**
     * 印刷初期化をします。<br>
     *
     * @param setting 設定環境<br>
     * @param printer プリンターオブジェクト<br>
     * @param document 印刷可能ドキュメント<br>
     * @param panelMessage Panel Message<br>
     * @param clientJobID Client Job ID<br>
     * @param mode 印刷モードタイプ<br>
     * @param sheets 1枚あたりのページ数<br>
     * @param startPage 開始ページ<br>
     * @param endPage 終了ページ<br>
     * @param snmpSettingInfo SNMP設定状況<br>
     * @return 実行結果<br>
     */
    private static int printInit(
            @NonNull final CNMLPrintSetting setting, @NonNull final CNMLPrinter printer, @NonNull final CNMLPrintableDocumentInterface document,
            @Nullable final String panelMessage, @Nullable final byte[] clientJobID, final int mode, final int sheets, final int startPage,
            final int endPage, @NonNull final CNMLSnmpSettingInfo snmpSettingInfo) {
        CNMLACmnLog.outStaticMethod(3, CNMLPrintOperation.class,
                "printInit");
        // Starts at 2, so only the native init call can yield 0. lprServerResult collects
        // Java-side failures and, when nonzero, becomes the result without any native call.
        int result = 2;

        int lprServerResult = 0;
        int sCode = setting.getSettingType();
        // Setting type and mode must agree: type 0 cannot be used with mode 1, and type 1 is
        // allowed only with mode 1. A mismatch returns 2 before anything else is read.
        if ((sCode == 0
                && mode == 1)
            || (sCode == 1
                    && mode != 1)) {

            CNMLACmnLog.outStaticMethod(0, CNMLPrintOperation.class,
                    "printInit", "settingType or printType error : printType = " + mode + ", settingType = " + sCode);

            return 2;
        }

        String deviceIp = printer.getAddress();
        String deviceCups = printer.getCupsQueueName();
        String deviceLpr = printer.getLPRQueueName();

        // For printers not registered manually, every pattern in LPRQUEUE_NAME_IGNORE_CHARACTERS
        // is stripped from the LPR queue name and the result is URL-encoded as UTF-8; manually
        // registered printers pass the name as stored. Example: "Queue 1#A" becomes "Queue1A".
        if (!printer.isManuallyRegister()) {

            // LPR文字チェック・エンコード処理
            if (deviceLpr != null && deviceLpr.length() > 0) {
                for (String chara : LPRQUEUE_NAME_IGNORE_CHARACTERS) {
                    deviceLpr = deviceLpr.replaceAll(chara, "");
                }
            }
            if (deviceLpr != null && deviceLpr.length() > 0) {
                try {
                    // If stripping leaves an empty name, encoding is skipped. An encoding failure
                    // sets error 2, which later blocks the native call.
                    deviceLpr = URLEncoder.encode(deviceLpr, CHAR_SET_NAME);
                } catch (UnsupportedEncodingException ex) {
                    // エンコードエラー
                    CNMLACmnLog.out(ex);
                    lprServerResult = 2;
                }
            }
        }

        String familyName = setting.getFamilyName();

        String userName = setting.getValue("UserName");
        String domainName = setting.getValue("DomainName");
        String myName = Build.MODEL;
        // The terminal's model name is sent only if CNMLJCmnUtil.isMatch accepts it against the
        // printable ASCII range from space to tilde; otherwise, or when it is null, MODEL_DEFAULT
        // is used.
        if (myName == null || !CNMLJCmnUtil.isMatch(myName, "\\u0020-\\u007E")) {
            myName = MODEL_DEFAULT;
        }
        String docName = document.getDocumentName();
        String panel = panelMessage;
        String password = document.getPassword();

        // panel
        if (!CNMLJCmnUtil.isMatch(panel, "\\u0020-\\u007E")) {
            // The panel message gets the same printable ASCII check and is dropped to null when it
            // fails.
            panel = null;
        }

        // コミュニティ名
        String str = CNMLManager.getSnmpCommunityName();
        // A missing SNMP community name is passed to the native side as an empty string.
        if (str == null) {
            str = "";
        }
        // SNMP設定状態を保持
        long snmpVersion   = snmpSettingInfo.getSnmpVersion().getNativeValue();
        // SNMP version and v3 credentials are read from the snapshot given to the constructor,
        // with enum values turned into their native numbers.
        String userNameV3  = snmpSettingInfo.getSnmpV3UserName();
        long securityLevel = snmpSettingInfo.getSnmpV3SecurityLevel().getNativeValue();
        long hashKind      = snmpSettingInfo.getSnmpV3AuthAlgorithm().getNativeValue();
        String hashPass    = snmpSettingInfo.getSnmpV3AuthPassword();
        long secretKind    = snmpSettingInfo.getSnmpV3PrivAlgorithm().getNativeValue();
        String secretPass  = snmpSettingInfo.getSnmpV3PrivPassword();

        // 印刷用文字列のテーブル(ロケールコード)を指定

        int printLocale = CNMLPrintOperation.getPrintLocaleForPrint(familyName, printer.getModelName());

        // PDF DIRECT の場合のみ指定のページ範囲を渡す
        int printStartPage = 1;
        int printEndPage = 1;
        // Only mode 1 (PDF direct) passes the requested range to the library. Image and raw modes
        // split pages into bundles in Java, so they pass 1 to 1.
        if (mode == 1) {
            printStartPage = startPage;
            printEndPage = endPage;
        }

        boolean unusedPageRange = false;
        // PDF DIRECT
        if (mode == 1) {
            // UnusedPageRange is parsed only for mode 1; Boolean.parseBoolean gives false for null
            // and for any text other than "true", ignoring case.
            unusedPageRange = Boolean.parseBoolean(setting.getValue("UnusedPageRange"));
        }

        // 印刷ポートの種類を指定
        int printPort = CNMLDevicePrintPortType.toNative(printer.getPrintPort());

        // 印刷範囲から総ページ数を算出
        int sumPage = (endPage - startPage) + 1;

        // ユーザ定義のByteCmode送信を使用する
        boolean canUseByteCountMode = printer.isManuallyRegister() && "0".equals(printer.getPrintPort()) && printer.isUseByteCount();

        // 設定環境オブジェクト
        Object printSettingObject = setting.getNativeObject();
        // A null native setting object blocks initialization with error 2.
        if (printSettingObject == null) {
            lprServerResult = 2;
        }

        // ステイプル位置切替フラグ
        boolean changeStapleLocationFor2up = setting.imageConvertedFromLandscape();

        // 最小余白かの判定
        boolean isMinMargin = "Min".equals(setting.getValue("MarginType"));

        // 印刷解像度
        int resolution = CNMLPrintSettingResolutionType.getValue(setting.getValue("Resolution"));

        // PDLデバックレベル
        int pdlDebugMode = setting.getPdlDebugMode().getValue();
        // PDF先頭ページの幅
        double pdfWidth = 0;
        // PDF先頭ページの高さ
        double pdfHeight = 0;
        // Without a first-page size, width and height stay 0, which fails the user-size check
        // below whenever that check applies, because a short edge of 0 is below 181.
        if (setting.getPdfFirstPageSize() != null) {
            pdfWidth = setting.getPdfFirstPageSize().first;
            pdfHeight = setting.getPdfFirstPageSize().second;
        }

        // ユーザー定義サイズのチェック
        if ("UserSettingPaperSize".equals(setting.getValue("PageSize"))
                && mode == 0) {
            // サイズ範囲外の場合
            if (Math.min(pdfWidth, pdfHeight) < USER_SETTING_MIN_SHORT_EDGE_PT
                    || Math.min(pdfWidth, pdfHeight) > USER_SETTING_MAX_SHORT_EDGE_PT
                    || Math.max(pdfWidth, pdfHeight) < USER_SETTING_MIN_LONG_EDGE_PT
                    || Math.max(pdfWidth, pdfHeight) > USER_SETTING_MAX_LONG_EDGE_PT) {
                // A user-defined page size in mode 0 must have its short edge within 181 to 596 pt
                // and its long edge within 340 to 842 pt, whatever the orientation; otherwise the
                // error is 6. Example: 200 by 500 passes (short 200, long 500), while 150 by 500
                // fails on the short edge.
                lprServerResult = 6;
            }
        }

        if (lprServerResult == 0) {
            // Range checks run only when nothing has failed yet. Mode 0 also bounds each value by
            // the file count; other modes check only that values are at least 1 and correctly
            // ordered.
            int pageCount = document.getFileCount();

            if (startPage < 1
                    || (mode == 0 && startPage > pageCount)) {
                lprServerResult = 2;
            }

            if (endPage < 1
                    || (mode == 0 && endPage > pageCount)) {
                lprServerResult = 2;
            }

            if (endPage < startPage) {
                lprServerResult = 2;
            }

            if (printStartPage < 1
                    || (mode == 0 && printStartPage > pageCount)) {
                lprServerResult = 2;
            }

            if (printEndPage < 1
                    || (mode == 0 && printEndPage > pageCount)) {
                lprServerResult = 2;
            }

            if (printEndPage < printStartPage) {
                lprServerResult = 2;
            }

            if (sumPage < 1
                    || (mode == 0 && sumPage > pageCount)) {
                lprServerResult = 2;
            }
        }

        if (lprServerResult == 0) {
            // Native initialization waits in 100 ms steps until CNMLUtil reports exec mode 0. An
            // interrupt records result 1, which then skips the native call.
            while (CNMLUtil.getNativeExecMode() != 0) {
                try {
                    Thread.sleep(NATIVE_MODE_WAIT_INTERVAL);
                } catch (InterruptedException e) {
                    lprServerResult = 1;
                }
            }
        }
        // When this returns 0, run() later calls nativeCnmlPrintTerm in its finally block; no term
        // call follows a nonzero result.
        if (lprServerResult == 0) {
            // 印刷用ライブラリの初期化
            result = nativeCnmlPrintInit(printSettingObject, pdlDebugMode, deviceIp,
                    deviceCups, deviceLpr, familyName, userName, domainName, myName, docName,
                    panel, password, str, printLocale,
                    printStartPage, printEndPage, sheets, printPort, sumPage,
                    changeStapleLocationFor2up, canUseByteCountMode, clientJobID, isMinMargin,
                    resolution, unusedPageRange, snmpVersion, userNameV3, securityLevel, hashKind,
                    hashPass, secretKind, secretPass, pdfWidth, pdfHeight);
        } else {
            result = lprServerResult;
        }
        CNMLACmnLog.outStaticMethod(2, CNMLPrintOperation.class,
                "printInit", "result = " + result);
        return result;
    }

    /**
     * PDF DIRECT 印刷をします。<br>
     *
     * @param setting         設定環境<br>
     * @param document        印刷可能ドキュメント<br>
     * @param spoolPath       一時スプールパス<br>
     * @param sheets          1枚あたりのページ数<br>
     * @param startPage       開始ページ数<br>
     * @param endPage         終了ページ数<br>
     *
     * @return result[NO_ERROR(0) or ERROR(0以外)]<br>
     */
    private int printPdfDirect(
            @NonNull final CNMLPrintSetting setting,
            @NonNull final CNMLPrintableDocumentInterface document, @NonNull final String spoolPath,
            final int sheets, final int startPage, final int endPage) {

        CNMLACmnLog.outObjectMethod(3, this, "printPdfDirect");

        int result;

        // パラメータのチェック
        if (sheets <= 0 || startPage < 1 || startPage > endPage) {
            return 2;
        }

        // PDF DIRECT スプール処理

        // 一時格納先
        ArrayList<SparseArray<Object>> pdArr = new ArrayList<>();
        // Only the first file is spooled, whole; the page range was given to the native library in
        // printInit.
        pdArr.add(document.getFileInfo(1));

        //スプールファイルを生成する
        result = createSpoolFileToPDFDirect(spoolPath, pdArr);

        // 印刷キャンセルチェック
        if (result == 0) {
            if (super.isCanceled()) {
                result = 1;
            }
        }

        // 印刷
        if (result == 0) {
            result = printFile(spoolPath, mIsSkipPrintInterval);
        }

        // 印刷スプール完了
        File file = new File(spoolPath);
        // The spool file is deleted after both success and failure, if it exists as a regular
        // file.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        CNMLACmnLog.outObjectMethod(2, this, "printPdfDirect", "result = " + result);

        return result;
    }

    /**
     * Raw data 印刷をします。<br>
     *
     * @param setting 設定環境<br>
     * @param document 印刷可能ドキュメント<br>
     * @param spoolPath 一時スプールパス<br>
     * @param sheets 1枚あたりのページ数<br>
     * @param startPage 開始ページ数<br>
     * @param endPage 終了ページ数<br>
     *
     * @return result[NO_ERROR(0) or ERROR(0以外)]<br>
     */
    private int printRawData(
            @NonNull final CNMLPrintSetting setting,
            @NonNull final CNMLPrintableDocumentInterface document, @NonNull final String spoolPath,
            final int sheets, final int startPage, final int endPage) {

        CNMLACmnLog.outObjectMethod(3, this, "printRawData");

        int result = 0;
        int docNum = document.getFileCount();
        int sozaiCount = 0;

        // ドキュメントのファイルの枚数を取得
        sozaiCount = docNum;

        // パラメータのチェック
        if (sheets <= 0
                || startPage < 1 || endPage > docNum
                || startPage > endPage) {
            return 2;
        }

        String cacheDirectroy = null;
        // Raw spooling needs a cache folder from CNMLPathUtil on external storage; without it the
        // job fails with 2 before any spooling.
        if (CNMLACmnUtil.checkExternalStorage(false)) {
            cacheDirectroy = CNMLPathUtil.getPath(6);
        }

        // スプールフォルダのチェック
        if (cacheDirectroy == null ) {
            return 2;
        }

        // 印刷キャンセルチェック
        if (super.isCanceled()) {
            return 1;
        }

        // RAW Data スプール処理

        // 一時格納先
        ArrayList<String> tmpPdfFiles = new ArrayList<String>();
        ArrayList<SparseArray<Object>> pdArr = new ArrayList<SparseArray<Object>>();

        // 処理枚数チェック
        int printSheetCount = endPage - startPage + 1;

        // 印刷枚数分の束に束ねる
        int totalSheet = (int)Math.ceil((double)printSheetCount / (double)sheets);

        // 印刷枚数分の束にまとめる
        for (int cnt = 0; cnt < totalSheet; cnt++) {
            // Bundles are cut exactly as in printImage, with the bundle count equal to the ceiling
            // of the page count over sheets.
            pdArr.clear();
            int pdCount = 0;

            // 印刷枚数分
            while (pdCount < sheets) {
                // 印刷ページ
                int pidx = (cnt * sheets) + pdCount + startPage - 1;

                // 印刷可能な範囲内
                if (pidx < endPage && sozaiCount >= pidx) {
                    pdArr.add(document.getFileInfo(pidx + 1));
                    pdCount++;
                } else {
                    // 印刷可能な範囲外
                    break;
                }
            }

            // 印刷キャンセルチェック
            if (result == 0) {
                if (super.isCanceled()) {
                    result = 1;
                }
            }

            // スプール作成
            if (result == 0) {
                // Each bundle goes to the same spoolPath. tmpPdfFiles collects intermediate files
                // for this bundle, which are removed below after printing whether it succeeded or
                // not.
                result = CNMLPrintLayoutRawSpooler.createSpoolFileToRawData(
                        spoolPath, cacheDirectroy, pdArr, tmpPdfFiles);
            }

            // 印刷キャンセルチェック
            if (result == 0) {
                if (super.isCanceled()) {
                    result = 1;
                }
            }

            // 印刷
            if (result == 0) {
                result = printFile(spoolPath, mIsSkipPrintInterval);
            }

            for(String file : tmpPdfFiles) {
                CNMLFileUtil.removeFile(file);
            }

            // Clearing the list keeps the next bundle from removing the same paths again.
            tmpPdfFiles.clear();

            // 印刷キャンセルチェック
            if (result == 0) {
                if (super.isCanceled()) {
                    result = 1;
                }
            }

            // エラー発生時
            if (result != 0) {
                // The first nonzero result ends the loop; a cancellation shows as 1.
                break;
            }
        }
        CNMLACmnLog.outObjectMethod(2, this, "printRawData", "result = " + result);
        return result;
    }

    /**
     * 印刷進捗を表示しないアプリを識別するフラグの設定をします。<br>
     *
     *
     * @param isSkipusePrintingProgressPreview 印刷進捗プレビューを表示しない指定用フラグ<br>
     *                                         true : 表示しない
     *                                         false : 表示する
     */
    public static void setUseSkipusePrintProgressPreview(
            final boolean isSkipusePrintingProgressPreview) {
        // The flag is static, so it applies to every later job in the process, not only to one
        // instance.
        isUseSkipusePrintProgressPreview = isSkipusePrintingProgressPreview;
    }

    @Override
    public void run() {
        CNMLACmnLog.outObjectMethod(3, this, "run", "start");

        CNMLPrintSetting setting = mSetting;

        int result = 2;
        int termResult = 0;

        // A setting that was not a CNMLPrintSetting ends the job here with notify code 6 and
        // result 2; printInit and nativeCnmlPrintTerm are never called.
        if (setting == null) {
            // プリントコントロールへの戻り値にエラーを設定
            CNMLPrintNotify.firePrintNotify(6,
                    2, null);

            CNMLACmnLog.outObjectMethod(2, this, "run",
                    "param error : mSetting = " + setting);
            return;
        }

        // Nアップ数取得
        int sheets = CNMLPrintSettingNumberUpType.toInt(
                setting.getValue("NumberUpInDocument"));

        // 開始ページ取得
        int startPage = 1;
        try {
            // A missing or non-numeric PrintRangeFrom falls back to 1, since Integer.parseInt
            // throws NumberFormatException for null as well as for bad text.
            startPage = Integer.parseInt(setting.getValue("PrintRangeFrom"));
        } catch(NumberFormatException e) {
            startPage = 1;
        }

        // 終了ページ取得
        int endPage = 1;
        try {
            // PrintRangeTo uses the same fallback, so with both values absent the range is page 1
            // to 1.
            endPage = Integer.parseInt(setting.getValue("PrintRangeTo"));
        } catch(NumberFormatException e) {
            endPage = 1;
        }

        // 印刷キャンセルチェック
        if (mSnmpSettingInfo == null) {
            // Order matters: without SNMP info the job fails with 2, a cancel before start gives
            // 1, and only otherwise is the native library initialized.
            result = 2;
        } else if (!super.isCanceled()) {
            // 印刷初期化
            result = printInit(
                    setting, mDevice, mPrintableDocument, mPanelMessage, mClientJobID, mPrintModeType,
                    sheets, startPage, endPage, mSnmpSettingInfo);
        } else {
            result = 1;
        }

        // 印刷実行
        if (result == 0) {
            try {
                // Mode 0 is image, 1 PDF direct and 2 raw, matching the mode checks in printInit;
                // any other value fails with 2 but still reaches the terminate call.
                if (mPrintModeType == 0) {

                    // 画像印刷
                    result = printImage(
                            setting, mPrintableDocument, mSpoolPath, sheets, startPage, endPage);

                } else if (mPrintModeType == 1) {

                    // PDF DIRECT モード
                    result = printPdfDirect(
                            setting, mPrintableDocument, mSpoolPath, sheets, startPage, endPage);

                } else if (mPrintModeType == 2) {

                    // RAW モード
                    result = printRawData(setting, mPrintableDocument, mSpoolPath, sheets, startPage, endPage);

                } else {
                    result = 2;
                    CNMLACmnLog.outObjectMethod(2, this,
                            "run", "param error : mPrintType = " + mPrintModeType);
                }
            } catch (Throwable e) {
                // Any exception or error from the printing paths is turned into 2, so the finally
                // block and the final notify still run.
                CNMLACmnLog.out(e);
                result = 2;
            } finally {
                // Runs once after every successful init, even after an exception. A termination
                // error replaces the result only if printing itself succeeded, so the first
                // failure is the one reported.
                termResult = nativeCnmlPrintTerm();
                if (termResult != 0) {
                    if (result == 0) {
                        result = termResult;
                    }
                    CNMLACmnLog.outObjectMethod(2, this,
                            "run", "print Term err : " + termResult);
                }
            }
        }

        // A cancel seen at the very end overrides any other result, whether success or error.
        if (super.isCanceled()) {
            result = 1;
        }

        // プリントコントロールへの戻り値
        CNMLPrintNotify.firePrintNotify(6, result, null);
        CNMLACmnLog.outObjectMethod(2, this, "run", "result:" + result);
    }

    /**
     * 印刷処理を実施します。
     *
     * @param spoolPath
     *            印刷パス
     * @return 実行結果
     */
    private native static int nativeCnmlPrintFile(@NonNull final String spoolPath);

    /**
     * 印刷用ライブラリの初期化を実施します。
     *
     * @param printConfigPointer
     *            印刷設定環境
     * @param pdlDebugMode
     *            PDL デバックレベル
     * @param deviceIp
     *            デバイスIP
     * @param deviceCups
     *            デバイスCUPS
     * @param deviceLpr
     *            デバイスLPR
     * @param familyName
     *            ファミリ名
     * @param userName
     *            ユーザ名
     * @param domainName
     *            ドメイン名
     * @param myName
     *            自端末のモデル名
     * @param docName
     *            ドキュメント名
     * @param panel
     *            パネルメッセージ
     * @param docPass
     *            ドキュメントパスワード
     * @param str
     *            コミュニティ名
     * @param printLocale
     *            印刷用文字列のテーブル(ロケールコード)
     * @param startPage
     *            開始ページ
     * @param endPage
     *            最終ページ
     * @param sheets
     *            1枚あたりのページ数
     * @param printPort
     *            印刷ポート種類
     * @param printConfigSumPage
     *            ページ数
     * @param changeStapleLocationFor2up
     *            ステイプル位置切替フラグ
     * @param isUseByteCountMode ByteCountMode を使用する場合true
     * @param clientJobID Client Job ID
     * @param isMinMargin 最小余白かの判定
     * @param resolution 解像度
     * @param unusedPageRange 印刷する/しないページ範囲の相反
     * @param snmpVersion SNMPのバージョン
     * @param userNameV3 SNMPv3ユーザー名
     * @param securityLevel セキュリティーレベル
     * @param hashKind authkey用アルゴリズム
     * @param hashPass authパスワード
     * @param secretKind privkey用アルゴリズム
     * @param secretPass privkey用パスワード
     * @param pdfWidth PDF先頭ページの幅
     * @param pdfHeight PDF先頭ページの高さ
     * @return 実行結果
     */
    private native static int nativeCnmlPrintInit(@NonNull final Object printConfigPointer,
        final int pdlDebugMode, @NonNull final String deviceIp, @NonNull final String deviceCups,
        @Nullable final String deviceLpr, @NonNull final String familyName,
        @NonNull final String userName, @NonNull final String domainName,
        @NonNull final String myName, @NonNull final String docName, @Nullable final String panel,
        @NonNull final String docPass, @NonNull final String str, final int printLocale,
        final int startPage, final int endPage, final int sheets, final int printPort,
        final int printConfigSumPage, final boolean changeStapleLocationFor2up,
        final boolean isUseByteCountMode, @Nullable final byte[] clientJobID,
        final boolean isMinMargin, final int resolution, final boolean unusedPageRange,
        final long snmpVersion, @NonNull final String userNameV3, final long securityLevel,
        final long hashKind, @NonNull final String hashPass, final long secretKind,
        @NonNull final String secretPass, final double pdfWidth, final double pdfHeight);

    /**
     * 印刷後に終了処理を実施します。<br>
     */
    private native static int nativeCnmlPrintTerm();
}
