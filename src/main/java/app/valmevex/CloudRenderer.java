/*
 * Renders a document's preview pages through a remote document converter, using a DownloadWorker
 * thread and a chain of short-lived threads and callbacks. start applies settings and starts the
 * worker with this object as its callback. onCamsNotify then receives a token and starts
 * UploadThread on the first run, or DownloadThread once the document has been converted.
 * UploadThread initializes the converter and uploads the file with an XML job ticket. uploadEnd
 * stores the page count in a new PageStore and starts DownloadThread, which requests each page;
 * downloadEnd records each page's state and tells the listener. These threads share converter,
 * pageStore, running, authorized and retryCount with little locking, and the static terminating
 * flag makes each new thread wait up to 30 seconds for an earlier converter's terminate to finish.
 */
package app.valmevex;

import app.blocking.BlockKeyManager;
import app.download.DownloadWorker;
import app.preview.PageStore;
import app.preview.PreviewSource;
import app.print.PrintRenderManager;
import app.version.DocumentTypes;
import device.status.ProxyUtil;
import printsettings.SettingsApplier;
import timeouts.TimeoutUtils;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseProgressFragment;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.ProgressRunnable;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintSetting;
import jp.co.fenrovex.oip.android.cnps.dc.CNPSDocumentConverter;
import jp.co.fenrovex.oip.android.cnps.dc.listener.DownloadInterface;
import jp.co.fenrovex.oip.android.cnps.dc.listener.UploadInterface;
import jp.co.fenrovex.oip.android.opal.mobileatp.ATPProxySetting;

/**
 * [ValmeVex]印刷プレビューデータレンダラー。
 */
public final class CloudRenderer implements PreviewSource, UploadInterface, DownloadInterface {
    /** ページ用紙サイズマッピング。 */
    public static final HashMap<String, String> paperSizes;
    /** CAMS連携時のサーバー名。 */
    public static String serverName = null;
    /** DocumentConverterのterminate実行中フラグ。 */
    public static boolean terminating;
    /** 出力ページ数。 */
    public int pageCount = 1;
    /** ワーカー。 */
    public DownloadWorker downloader = null;
    /** ページ管理。 */
    public PageStore pageStore = null;
    /** 変換完了済フラグ。 */
    public boolean authorized = false;
    /** 変換開始時の設定適用フラグ。 */
    public boolean stopped = false;
    /** 出力ページサイズ。 */
    public String outputSize = null;
    /** 出力リスナ。 */
    public PrintRenderManager listener = null;
    /** Document Converter。 */
    public CNPSDocumentConverter converter = null;
    /** ドキュメント種別。 */
    public final int documentType;
    /** アップロードファイルパス。 */
    public final String filePath;
    /** 出力データ保存パス(テンポラリパス)。 */
    public final String dataPath;
    /** 最終エラーコード。 */
    public int lastResult = 0;
    /** 実行中フラグ。 */
    public boolean running = false;
    /** 出力解像度。 */
    public int resolution = 300;
    /** リトライの試行回数。 */
    public int retryCount = 0;
    /** プロキシ利用フラグ。 */
    public boolean proxyEnabled = false;
    /** プロキシホスト名/アドレス。 */
    public String proxyName = null;
    /** プロキシポート。 */
    public int proxyPort = 0;
    /** プロキシユーザー。 */
    public String proxyUser = null;
    /** プロキシパスワード。 */
    public String proxyPassword = null;

    /**
     * 静的初期化。
     */
    static {
        // ページ用紙サイズマップを生成
        paperSizes = new HashMap<String, String>();
        // Maps the print setting's PageSize value to the media keyword written into the job
        // ticket's OutputMediaSize; updateSettings returns 902 for a size missing from this map.
        paperSizes.put("A4",     "cpk2:iso_a4_210x297mm");
        paperSizes.put("A3",     "cpk2:iso_a3_297x420mm");
        paperSizes.put("A5",     "cpk2:iso_a5_148x210mm");
        paperSizes.put("B5",     "cpk2:jis_b5_182x257mm");
        paperSizes.put("B4",     "cpk2:jis_b4_257x364mm");
        paperSizes.put("Letter", "cpk2:na_letter_8.5x11in");
        paperSizes.put("Ledger", "cpk2:na_ledger_11x17in");
        // "11x17" and "Ledger" map to the same keyword, so switching between them does not count
        // as a paper size change in updateSettings.
        paperSizes.put("11x17",  "cpk2:na_ledger_11x17in");
        paperSizes.put("Legal",  "cpk2:na_legal_8.5x14in");
    }

    /**
     * クラウドレンダリングデータ管理コンストラクタ。
     *
     * @param filePath アップロード対象ファイルパス。
     * @param type ドキュメント種別。
     * @param dataPath 出力データ保存パス(テンポラリパス)。
     */
    public CloudRenderer(String filePath, int type, String dataPath) {
        this.filePath = filePath;
        this.documentType = type;
        this.dataPath = dataPath;

        // pageStore is still null here, so reset only clears authorized and deletes no files.
        reset();
    }

    /**
     * 破棄処理の完了を待つ(最大30秒)。<br>
     */
    public static void waitForTerminate() {
        // Polls the shared flag every 100 ms, so it sleeps at most about 300 times; after 30
        // seconds it returns even if the flag is still set, and the caller carries on.
        final long timeout = 30000;

        boolean waiting = false;
        long start = System.currentTimeMillis();
        while (terminating) {
            long elapsed = System.currentTimeMillis() - start;
            if (elapsed >= timeout) {
                break;
            }
            // Logs only on the first pass that actually has to wait, so an idle call writes
            // nothing.
            if (!waiting) {
                waiting = true;
                String msg = "破棄処理完了待機中...";
                CNMLACmnLog.outStaticMethod(3, CloudRenderer.class.getName(),
                        "waitForTerminate", msg);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt does not end the wait; the loop keeps polling until the flag clears
                // or the timeout passes.
                ;
            }
        }
        // The elapsed time is logged only when the caller really waited, e.g. "…1200ミリ秒" after
        // twelve polls.
        if (waiting) {
            long elapsed = System.currentTimeMillis() - start;
            String msg = "破棄処理完了待機時間：" + elapsed + "ミリ秒";
            CNMLACmnLog.outStaticMethod(3, CloudRenderer.class.getName(),
                    "waitForTerminate", msg);
        }
    }

    /**
     * NULL値を考慮した文字列比較。
     *
     * @param a 比較する文字列。
     * @param b 比較する文字列。
     * @return 2つの文字列が等しい場合、またはどちらもnullの場合、true。<br>
     *         文字列に違いがある場合、またはどちらか一方がnullの場合、false。
     */
    public static synchronized boolean equalsNullSafe(String a, String b) {
        // Two nulls count as equal, so (null, null) gives true while (null, "A4") gives false;
        // updateSettings relies on this to compare unset proxy and size values.
        if (a == null && b == null) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.equals(b);
    }

    /**
     * 処理中一時停止。
     */
    @Override
    public final void pause() {
        // Only the running flag changes; the worker, converter and stored pages are kept, so
        // isSuspended then reports true while pages exist and resume can continue the downloads.
        running = false;
    }

    /**
     * 処理キャンセル。<br>
     */
    @Override
    public final void cancel() {
        CNMLACmnLog.outObjectMethod(3, this, "cancel");

        // The worker is stopped first, which nulls its callback so it no longer calls back into
        // this object.
        running = false;
        stopConverter();

        // 後片付け(他スレッド)
        if (converter != null) {
            // The thread's target field is captured in its constructor, so it terminates the
            // converter that was current at cancel time even if the field changes afterwards.
            final TerminateThread thread = new TerminateThread();
            thread.start();
        }

        // Clears authorized and deletes page files, so the next start goes through a fresh upload
        // instead of downloading old results.
        reset();
    }

    /**
     * 初期化。
     */
    @Override
    public final void reset() {
        authorized = false;

        deleteStoredPages();
    }

    /**
     * 指定のページが状態2にあるかどうかを判定する。
     *
     * @param page ページ番号(1～)。
     * @return 該当する場合、true。<br>
     *         該当しない場合、false。
     */
    @Override
    public final boolean canDownloadPage(int page) {
        // State 2 is what downloadEnd records for a page whose download failed; the result is
        // false before uploadEnd has created the page store and after reset.
        if (pageStore != null) {
            return pageStore.canProcess(page, 2, false);
        }
        return false;
    }

    /**
     * 指定のページが状態1(取得済)にあるかどうかを判定する。
     *
     * @param page ページ番号(1～)。
     * @return 該当する場合、true。<br>
     *         該当しない場合、false。
     */
    @Override
    public final boolean canConvertPage(int page) {
        // State 1 is what downloadEnd records for a page downloaded successfully.
        if (pageStore != null) {
            return pageStore.canProcess(page, 1, false);
        }
        return false;
    }

    /**
     * DocumentConverterの破棄用スレッド。
     */
    public final class TerminateThread extends Thread {
        /** 破棄対象のDocument Converter(生成時点のもの)。 */
        private final CNPSDocumentConverter target = converter;

        /**
         * Waits first for any terminate already under way, then sets the shared flag itself so
         * that Upload and Download threads started meanwhile wait in waitForTerminate.
         */
        @Override
        public final void run() {
            // 変換完了を待って、DocumentConverterをterminate...
            waitForTerminate();

            if (target != null) {
                String methodStr = "run";

                CNMLACmnLog.outObjectMethod(3, this,
                        methodStr, "DocumentConverterのterminate開始");

                terminating = true;
                target.terminate();
                // The field is cleared only if it still holds this thread's target; a converter
                // installed by a later UploadThread is left in place.
                if (converter == target) {
                    converter = null;
                }
                terminating = false;

                CNMLACmnLog.outObjectMethod(3, this,
                        methodStr, "DocumentConverterのterminate完了");
            }
        }
    }

    /**
     * レンダリング出力データのファイルパス一覧を取得する。
     *
     * @return レンダリング出力データのファイルパス一覧。
     */
    @Override
    public final List<String> getPagePaths() {
        // The result is an empty immutable list when there is no page store, i.e. before a
        // successful upload or after reset.
        List<String> paths = Collections.emptyList();
        if (pageStore != null) {
            paths = pageStore.getPaths(true);
        }
        return paths;
    }

    /**
     * CAMS接続完了通知受信時の処理。
     *
     * @param resultCode 結果コード。
     * @param token      認証トークン。
     */
    public final synchronized void onCamsNotify(int resultCode, String token) {
        // Only whether a token is present is logged, as "***", never its value.
        CNMLACmnLog.outObjectMethod(3, this,
                "camsNotify", "resultCode = " + resultCode + ", token = " + (token != null ? "***" : null));

        // Stage 1 reports the token result to the screen; UploadThread and uploadEnd later report
        // stage 2.
        final int stage1 = 1;

        // stopped is set only by startConversion(true); in that case the notification changes
        // nothing except that the worker is still stopped at the end. The worker is stopped after
        // every notification, success or not, so each later startConversion builds a new one.
        if (!stopped) {
            // 画面更新
            if (listener != null) {
                listener.createRenderingDocument(this, stage1, null, resultCode);
            }

            if (resultCode == 0 && token != null) {
                // authorized becomes true only in uploadEnd after a successful conversion, so the
                // first token starts an upload and later tokens only refresh the converter's token
                // and download again.
                if (!authorized) {
                    // 未変換の場合
                    UploadThread thread = new UploadThread(token);
                    thread.start();
                } else {
                    // 変換済の場合
                    converter.setAuthorizationToken(token);

                    DownloadThread thread = new DownloadThread();
                    thread.start();
                }
            } else {
                // A nonzero result or a missing token only logs here; running stays as it was.
                CNMLACmnLog.outObjectInfo(2, this,
                        "camsNotify", "トークン取得エラー");
            }
        }

        // ワーカー終了
        stopConverter();
    }

    /**
     * アップロード処理(CBIO初期化)する。
     */
    public final class UploadThread extends Thread {
        /** 認証トークン。 */
        public final String authToken;

        /**
         * アップロード処理スレッド。
         * @param token 認証トークン。
         */
        public UploadThread(String token) {
            // The token is kept in the thread so the upload uses the value that arrived with this
            // notification.
            authToken = token;
        }

        /**
         * Waits for any pending terminate, builds the converter inside a do-while(false) block
         * whose breaks skip to the reporting code, and then uploads. Each path ends with exactly
         * one listener call.
         */
        @Override
        public final void run() {
            boolean rendering = false;
            int resultCode;

            // 破棄処理の完了を待つ
            waitForTerminate();

            // CBIO初期化
            do {
                CNMLACmnLog.outObjectMethod(3,
                        CloudRenderer.this, "initializeCBIO");

                // lastResult holds what start or resume got from updateSettings; a nonzero value
                // such as 902 stops the run before any converter is created and is reported
                // through notifyError.
                resultCode = lastResult;
                if (resultCode != 0) {
                    break;
                }

                if (CNMLJCmnUtil.isEmpty(serverName)) {
                    resultCode = 202;
                    // 202 is also stored in lastResult, so later upload runs fail the same way
                    // until start or resume calls updateSettings again.
                    lastResult = 202;
                    break;
                }

                HashMap<String, Object> initParams = new HashMap<String, Object>();
                {
                    // アップロード用サーバー情報(CBIOパラメータ)
                    initParams.put("ServerName",  CloudRenderer.serverName);
                    initParams.put("DownloadDataPath", dataPath);
                    initParams.put("AuthorizationToken",   authToken);
                    initParams.put("UserAgent", DocumentTypes.getUserAgent());
                }
                {
                    // 変換用パラメータ
                    final int connectionCount = 2;
                    // Fixed transfer settings: two connections, a connection timeout of 30000, and
                    // up to five retries with intervals between 2 and 30.
                    initParams.put("MaxConnectionCount", connectionCount);
                    final int connectionTimeout = 30000;
                    initParams.put("ConnectionTimeout", connectionTimeout);

                    final int retryCount = 5;
                    initParams.put("RetryCount", retryCount);
                    final int retryMin = 2;
                    initParams.put("RetryMinInterval",  retryMin);
                    final int retryMax = 30;
                    initParams.put("RetryMaxInterval",  retryMax);
                }
                // プロキシ
                if (proxyEnabled) {
                    // These values were stored by updateSettings, which already turns empty user
                    // or password strings into null, so an absent key means no credentials.
                    initParams.put("ProxyName", proxyName);
                    initParams.put("ProxyPort", proxyPort);
                    if (proxyUser != null) {
                        initParams.put("ProxyUser", proxyUser);
                    }
                    if (proxyPassword != null) {
                        initParams.put("ProxyPassword", proxyPassword);
                    }
                }
                // 暗号化キー
                if (documentType != 1) {
                    // The EncryptionKey parameter is sent only for document types other than 1.
                    initParams.put("EncryptionKey", "ENCRYPTION_KEY_PLACEHOLDER");
                }
                if (resolution == 150) {
                    // A resolution of 150 marks a thumbnail conversion; getPrintTicket uses the
                    // same check to choose the device name and to leave out the page order and
                    // quality options.
                    initParams.put("ConvertContentType", "thumbnail");
                }

                // 初期化
                converter = new CNPSDocumentConverter();
                // The new converter is stored in the field before initialize, so TerminateThread's
                // identity check and onCamsNotify see this instance.
                resultCode = converter.initialize(initParams);
                if (resultCode != 0) {
                    CNMLACmnLog.outObjectInfo(2, CloudRenderer.this,
                            "initializeCBIO", "initialize failed.(resultCode=" + resultCode + ")");
                    break;
                }

                // Reached only when lastResult, the server name and initialize all succeeded.
                rendering = true;
            } while (false);

            // アップロード開始
            if (rendering) {
                CNMLACmnLog.outObjectMethod(3, CloudRenderer.this, "startUpload");

                // If another thread has cleared the field meanwhile, nothing is uploaded and
                // resultCode is set to 0.
                if (converter != null) {
                    // コールバック設定
                    converter.setUploadListener(CloudRenderer.this);

                    HashMap<String, Object> upParams = new HashMap<String, Object>();
                    {
                        // ファイルパス
                        upParams.put("UploadDocumentFilePath", filePath);

                        // ドキュメント種別
                        int type = documentType;
                        // The same document type that decided the EncryptionKey parameter is
                        // passed with the upload.
                        upParams.put("UploadDocumentType", type);
                    }
                    {
                        // ジョブチケット
                        String printTicket = getPrintTicket();
                        // The ticket is built from resolution and outputSize as they are at upload
                        // time.
                        upParams.put("PrintTicket", printTicket);
                    }

                    // アップロード
                    resultCode = converter.upload(upParams);

                    String msg = "resultCode=" + resultCode;
                    CNMLACmnLog.outObjectInfo(2, CloudRenderer.this, "startUpload", msg);
                } else {
                    resultCode = 0;
                }

                if (resultCode != 0) {
                    CNMLACmnLog.outObjectInfo(2, this, "run", "アップロード開始エラー");
                }
            } else {
                CNMLACmnLog.outObjectInfo(2, this, "run", "CBIO初期化エラー");
            }

            // 画面更新
            if (listener != null) {
                // A failure goes to notifyError; success reports stage 2 with no page count yet,
                // and uploadEnd sends stage 2 again with the real count once conversion ends.
                if (resultCode != 0) {
                    listener.notifyError(CloudRenderer.this, resultCode);
                } else {
                    listener.createRenderingDocument(CloudRenderer.this, 2, null, resultCode);
                }
            }
        }
    }

    /**
     * アップロード用のジョブチケットを作成する。
     *
     * @return ジョブチケット(XML)。
     */
    public final String getPrintTicket() {
        // Builds the ticket by string concatenation: device name, media size, X and Y resolution,
        // and for non-thumbnail runs the page order and rendering quality.
        CNMLACmnLog.outStaticMethod(3, CloudRenderer.class.getName(), "getPrintTicket");

        // デバイス情報
        // OutputDeviceName
        String deviceName;
        // A resolution of 150 gives "MobilePreview". Otherwise the default device's model name is
        // used, with "Manual" when there is no default device or it has no model name.
        if (resolution == 150) {
            deviceName = "MobilePreview";
        } else {
            CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
            if (defaultDevice != null) {
                deviceName = defaultDevice.getModelName();
                if (deviceName == null) {
                    deviceName = "Manual";
                }
            } else {
                deviceName = "Manual";
            }
        }
        // Resolution
        int dpi = resolution;
        // OutputMediaSize
        String paperSize = outputSize;

        // ジョブチケットXMLを生成
        StringBuilder sb = new StringBuilder();
        // XMLヘッダー
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
        // Every line ends with CRLF, and nesting is shown with tabs.
        sb.append("<cpf2:JobTicket version=\"210000\"\r\n");
        sb.append("\t\txmlns:cpf2=\"http://www.vendor.example/ns/dp/cpc/v200/common/cptfw\"\r\n");
        sb.append("\t\txmlns:cpk2=\"http://www.vendor.example/ns/dp/cpc/v200/common/cptkw\">\r\n");
        sb.append("\t<cpf2:Job>\r\n");
        // デバイス情報
        sb.append("\t\t<cpf2:Property name=\"cpk2:OutputDeviceName\">\r\n");
        sb.append("\t\t\t<cpf2:Value>" + deviceName + "</cpf2:Value>\r\n");
        sb.append("\t\t</cpf2:Property>\r\n");
        sb.append("\t\t<cpf2:PrintTicket version=\"210000\">\r\n");
        {
            sb.append("\t\t\t<cpf2:SelectiveParam name=\"cpk2:OutputMediaSize\">\r\n");
            // paperSize is the mapped keyword, e.g. setting "A4" gives "cpk2:iso_a4_210x297mm".
            sb.append("\t\t\t\t<cpf2:Option>" + paperSize + "</cpf2:Option>\r\n");
            sb.append("\t\t\t</cpf2:SelectiveParam>\r\n");
        }
        {
            // Both resolution axes get the same value, e.g. 300 by default.
            sb.append("\t\t\t<cpf2:ValueParam name=\"cpk2:ResolutionX\">\r\n");
            sb.append("\t\t\t\t<cpf2:Value>" + dpi + "</cpf2:Value>\r\n");
            sb.append("\t\t\t</cpf2:ValueParam>\r\n");
        }
        {
            sb.append("\t\t\t<cpf2:ValueParam name=\"cpk2:ResolutionY\">\r\n");
            sb.append("\t\t\t\t<cpf2:Value>" + dpi + "</cpf2:Value>\r\n");
            sb.append("\t\t\t</cpf2:ValueParam>\r\n");
        }
        // PageOrder and RenderingQuality are sent only for full-resolution runs, not for 150 dpi
        // thumbnails.
        if (resolution != 150) {
            sb.append("\t\t\t<cpf2:SelectiveParam name=\"cpk2:PageOrder\">\r\n");
            sb.append("\t\t\t\t<cpf2:Option>cpk2:Normal</cpf2:Option>\r\n");
            sb.append("\t\t\t</cpf2:SelectiveParam>\r\n");
            sb.append("\t\t\t<cpf2:SelectiveParam name=\"cpk2:RenderingQuality\">\r\n");
            sb.append("\t\t\t\t<cpf2:Option>cpk2:Middle</cpf2:Option>\r\n");
            sb.append("\t\t\t</cpf2:SelectiveParam>\r\n");
        }
        sb.append("\t\t</cpf2:PrintTicket>\r\n");
        sb.append("\t</cpf2:Job>\r\n");
        sb.append("</cpf2:JobTicket>");

        final String result = sb.toString();

        return result;
    }

    /**
     * ダウンロード処理を実行する。
     */
    public final class DownloadThread extends Thread {
        /**
         * Runs on its own thread so the wait for a pending terminate does not block the caller,
         * such as the upload callback or resume.
         */
        @Override
        public final void run() {
            // 破棄処理の完了を待つ
            waitForTerminate();
            // ページをダウンロードする。
            startDownload();
        }
    }

    /**
     * ダウンロード処理。
     */
    private void startDownload() {
        String methodStr = "startDownload";
        CNMLACmnLog.outObjectMethod(3, this, methodStr);

        // Stays 0 when there is no converter, so the listener is not called at all in that case.
        int lastResultCode = 0;

        // ダウンロード処理
        if (converter != null) {
            // コールバック設定
            converter.setDownloadListener(this);

            // ダウンロード開始
            for (int page = 1; page <= this.pageCount; page++) {
                // Requests pages 1 to pageCount in order. The return value only says whether the
                // request failed at once; the page's outcome arrives later in downloadEnd.
                lastResultCode = converter.download(page);

                if (lastResultCode != 0) {
                    String msg = "download failed.(page=" + page + ")";
                    CNMLACmnLog.outObjectError(this, methodStr, msg);
                }
            }
        }

        // 最後のページのダウンロード開始に失敗した場合
        if (lastResultCode != 0) {
            // Only the last page's code is reported; e.g. with pageCount 3, a failure on page 2
            // followed by a good page 3 only logs the error. The report uses page 1 and a null
            // path.
            if (listener != null) {
                listener.updateRenderingDocument(
                        CloudRenderer.this, 1, null, lastResultCode);
            }
        }
    }

    /**
     * ダウンロード完了通知受信時の処理。
     *
     * @param page ページ番号(1～)。
     * @param path ダウンロードデータファイルパス。
     * @param resultCode 結果コード。
     */
    @Override
    public final void downloadEnd(int page, String path, int resultCode) {
        // Success resets the retry counter and stores the page's file path as state 1.
        if (resultCode == 0) {
            CNMLACmnLog.outObjectMethod(3, this, "downloadEnd",
                    "ダウンロード完了（" + page + "ページ目） - " + path);
            retryCount = 0;
            // pageStore is null when reset or cancel ran while the download was in flight. The
            // arriving file is then deleted, everything is cancelled, and 202 is reported instead
            // of success.
            if (pageStore != null) {
                // 取得済みファイルパスを保存
                pageStore.setPageState(page, 1, path, true);
            } else {
                // ファイル破棄
                if (path != null) {
                    File file = new File(path);
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                    // Cleared so the listener is not given a path to a deleted file.
                    path = null;
                }
                cancel();
                resultCode = 202;
            }
        } else if (resultCode == 100) {
            // Result 100 is retried once: on the first 100 the listener is detached, the progress
            // mark cleared and the worker restarted, and the method returns without telling the
            // screen. A second consecutive 100 makes retryCount 2 and falls through, which clears
            // running and reports 100.
            retryCount++;
            if (retryCount == 1) {
                converter.setDownloadListener(null);
                DownloadWorker.progressMark = 0;
                startConversion(false);
                return;
            }
        } else if (resultCode == 450) {
            // A cancel result (450) is only logged, then falls through to clear running and report
            // the code like other failures.
            CNMLACmnLog.outObjectError(this, "downloadEnd",
                    "ダウンロードキャンセル（resultCode：" + resultCode + "）");
        } else {
            CNMLACmnLog.outObjectError(this, "downloadEnd",
                    "ダウンロード失敗（resultCode：" + resultCode + "）");

            // Any other failure marks the page as state 2, the state canDownloadPage and
            // hasDownloadedPages look for.
            retryCount = 0;
            if (pageStore != null) {
                // 失敗したページの状態を保存
                pageStore.setPageState(page, 2, null, true);
            }
        }

        // 実行中フラグの更新
        if (resultCode != 0) {
            // Any nonzero result, including a replaced 202 or a repeated 100, ends the running
            // state.
            running = false;
        } else if (pageStore != null) {
            CNMLACmnLog.outObjectInfo(2, this, "downloadEnd",
                    "レンダリングページ数（" + (pageStore
                            .countByState(1)) + "ページ）");
            // All pages are done once the state-1 count reaches pageCount, e.g. after the third
            // success for a 3-page document; only then is the "cloudRendering" block key removed.
            if (pageStore.countByState(1) >= pageCount) {
                // 全ページ完了時
                CNMLACmnLog.outObjectInfo(2, this, "downloadEnd", "全ページ完了（" + pageCount + "ページ）");
                running = false;
                BlockKeyManager.removeBlockKey("cloudRendering");
            }
        }

        // 画面通知
        int resolvedPage = page;
        // The page number is mapped through the page store before it reaches the screen; without a
        // store the converter's number is passed unchanged.
        if (pageStore != null) {
            resolvedPage = pageStore.resolvePage(page);
        }
        if (listener != null) {
            listener.updateRenderingDocument(this, resolvedPage, path, resultCode);
        }
    }

    /**
     * ダウンロード進捗通知受信時の処理。
     *
     * @param page      ページ番号(1～)。
     * @param progress  現在の進捗(byte)。
     * @param totalSize 総容量(byte)。
     */
    @Override
    public final void downloadProgress(int page, long progress, long totalSize) {
        // Stays 0 unless both sizes are positive; e.g. 512 of 2048 bytes gives 25.
        int percentage = 0;
        if (progress > 0 && totalSize > 0) {
            percentage = (int) ((((double) progress / (double) totalSize) * 100));
        }

        CNMLACmnLog.outObjectMethod(3, this,
                "downloadProgress", "ダウンロード中（" + page + "ページ目） " + percentage + "%"
                        + " （" + progress + "byte / " + totalSize + "byte）");

        // Only page 1's progress drives the on-screen indicator; progress for other pages is just
        // logged.
        if (page == 1 && listener != null) {
            // 現在処理中のPreviewSourceを参照
            PreviewSource source = listener.previewSource;
            // 非同期の影響から現在のインスタンスと一致しない場合、
            // プログレス表示は不要
            if (source == null || source != this) {
                // A callback from an instance the manager no longer shows is dropped, so a
                // cancelled or replaced source cannot move the indicator.
                return;
            }

            BaseProgressFragment fragment = listener.listener;
            if (fragment != null)  {
                // プログレス表示
                int kind = TimeoutUtils.sourceKind(this);
                // Posted to the fragment's mainHandler rather than run here, with kind 1 for
                // download where upload uses 0.
                fragment.mainHandler.post(new ProgressRunnable(fragment, kind, 1, totalSize, progress));
            }
        }
    }

    /**
     * リスナーの設定を行う。
     *
     * @param listener 画面へのデータ通知を行うリスナー。
     */
    @Override
    public final synchronized void setListener(PrintRenderManager listener) {
        // Synchronized on the same monitor as onCamsNotify, so a listener swap cannot happen
        // halfway through that method.
        this.listener = listener;
    }

    @Override
    public final boolean isRunning() {
        return running;
    }

    @Override
    public final boolean isAuthorized() {
        return authorized;
    }

    @Override
    public final boolean isSuspended() {
        // True when not running but pages exist, e.g. after pause or after a failed download ended
        // the run.
        return !running && pageStore != null;
    }

    @Override
    public final boolean isCompleted() {
        // False while there is no page store, even if pageCount has been reset to 1.
        return pageStore != null && pageStore.countByState(1) >= pageCount;
    }

    @Override
    public final int getPendingCount() {
        int remainCount = 0;
        if (pageStore != null) {
            // Counts all pages except those discarded (state 3), e.g. 5 pages with 2 discarded
            // give 3.
            remainCount = pageStore.pages.size()
                    - pageStore.countByState(3);
        }
        return remainCount;
    }

    @Override
    public final void discardPage(int page) {
        if (pageStore != null) {
            // Marks the page as state 3, which getPendingCount subtracts.
            pageStore.setPageState(page, 3, null, false);
        }
    }

    @Override
    public final boolean hasDownloadedPages() {
        boolean remain = false;
        // True when at least one page is in state 2, the state downloadEnd records for a failed
        // page.
        if (pageStore != null && pageStore.countByState(2) > 0) {
            remain = true;
        }
        return remain;
    }

    /**
     * アップロード完了通知受信時の処理。
     *
     * @param count ページ数。
     * @param resultCode 結果コード。
     */
    @Override
    public final void uploadEnd(int count, int resultCode) {
        // A zero result with no pages is treated as a failure, so at least one page is needed to
        // go on.
        boolean complete = resultCode == 0 && count > 0;

        String methodStr = "uploadEnd";
        if (complete) {
            // 変換完了
            String msg = "変換完了（全" + count + "ページ）";
            CNMLACmnLog.outObjectMethod(3, this, methodStr, msg);
            // ページ数を格納
            pageCount = count;
            authorized = true;
            deleteStoredPages();
            pageStore = new PageStore(count);
        } else {
            if (resultCode == 100) {
                // As in downloadEnd, a first 100 restarts the worker and returns quietly, and a
                // second consecutive 100 is reported as a failure.
                retryCount++;
                if (retryCount == 1) {
                    DownloadWorker.progressMark = 0;
                    startConversion(false);
                    return;
                }
            } else {
                // アップロード失敗 or 変換失敗
                String msg = "アップロード失敗 or 変換失敗（resultCode：" + resultCode + "）";
                CNMLACmnLog.outObjectError(this, methodStr, msg);
            }
        }
        // Reached on success, on a second 100 and on any other failure, so the next 100 is again
        // retried once.
        retryCount = 0;

        // 画面更新
        if (listener != null) {
            // Unlike the stage-2 call in UploadThread, this one passes the real page count.
            listener.createRenderingDocument(this, 2, count, resultCode);
        }

        // 次の処理を実行
        if (complete) {
            // 次の処理を開始
            DownloadThread thread = new DownloadThread();
            thread.start();
        } else {
            // On failure the run ends here, since no DownloadThread follows.
            running = false;
        }
    }

    /**
     * アップロード進捗通知受信時の処理。
     *
     * @param progress  現在の進捗(byte)。
     * @param totalSize 総容量(byte)。
     */
    @Override
    public final void uploadProgress(long progress, long totalSize) {
        // E.g. 3 of 4 bytes gives 75; exactly 100 means the upload is done and the converter is
        // working.
        int percentage = (int) (((double) progress / (double) totalSize) * 100);

        String methodStr = "uploadProgress";
        if (percentage != 100) {
            String msg = "アップロード中 （" + percentage + "%）"
                    + " - " + progress + "byte / " + totalSize + "byte";
            CNMLACmnLog.outObjectMethod(3, this, methodStr, msg);
        } else {
            String msg = "アップロード完了  - 変換中...";
            CNMLACmnLog.outObjectMethod(3, this, methodStr, msg);
        }
        if (listener != null) {
            PreviewSource source = listener.previewSource;
            // 非同期の影響から現在のインスタンスと一致しない場合、
            // プログレス表示は不要
            if (source == null || source != this) {
                // As with download progress, callbacks from an instance that is no longer current
                // are dropped.
                return;
            }
            BaseProgressFragment fragment = listener.listener;
            if (fragment != null) {
                // プログレス表示
                int kind = TimeoutUtils.sourceKind(this);
                // Kind 0 marks upload progress for the indicator.
                fragment.mainHandler.post(new ProgressRunnable(fragment, kind, 0, totalSize, progress));
            }
        }
    }

    /**
     * 処理開始。<br>
     * リトライ回数をリセットして処理を実行する。
     */
    @Override
    public final void start() {
        CNMLACmnLog.outObjectMethod(3, this, "start");

        // A second start while running is ignored and leaves the retry counter and settings alone.
        if (running) {
            // 処理中
            return;
        }

        retryCount = 0;
        // The result is kept for UploadThread, which aborts with it when it is not 0.
        lastResult = updateSettings();
        running = true;
        // A placeholder until uploadEnd stores the real count.
        pageCount = 1;
        // Passing false clears stopped, so the next token notification goes on with the upload or
        // download.
        startConversion(false);
    }

    /**
     * 処理を再開する。
     */
    @Override
    public final boolean resume() {
        CNMLACmnLog.outObjectMethod(3, this, "resume");

        // Returns false without starting anything when no conversion has completed yet.
        if (!authorized) {
            // 変換前
            return false;
        }

        if (running) {
            // 処理中
            return true;
        }

        retryCount = 0;
        lastResult = updateSettings();
        running = true;
        // Downloads again with the existing converter directly, with no new worker and no new
        // token.
        DownloadThread thread = new DownloadThread();
        thread.start();
        return true;
    }

    /**
     * ワーカーを開始する。<br>
     * 必要に応じて設定を適用する。
     *
     * @param apply 設定を適用する場合、true。
     */
    public final void startConversion(boolean apply) {
        // With apply true, settings are applied and stopped is set, so the next token notification
        // only stops the worker.
        stopped = apply;
        if (apply) {
            updateSettings();
        }

        // An existing worker is kept as it is, so a retry from a callback does not start a second
        // worker thread.
        if (downloader == null) {
            // ワーカーの生成
            DownloadWorker worker = new DownloadWorker();
            worker.thread = null;
            worker.callback = null;
            worker.startTime = 0L;
            worker.proxySetting = null;
            // プロキシ設定
            if (ProxyUtil.proxyEnabled) {
                // The worker's proxy is chosen for DownloadWorker.serverUrl, while updateSettings
                // chooses the converter's proxy for serverName.
                String host = ProxyUtil.proxyHost(DownloadWorker.serverUrl);
                String port = ProxyUtil.proxyPortNumber(DownloadWorker.serverUrl);
                String user = ProxyUtil.proxyUser;
                String password = ProxyUtil.proxyPassword;
                // Host and port must both be non-empty; a non-numeric port is logged and the
                // worker runs without a proxy.
                if (host != null && !"".equals(host) && port != null && !"".equals(port)) {
                    try {
                        int portNumber = Integer.parseInt(port);
                        worker.proxySetting = new ATPProxySetting(host, portNumber, user, password);
                    } catch (NumberFormatException ex) {
                        CNMLACmnLog.out(ex);
                    }
                }
            }
            // Stored before the synchronized block, so stopConverter, which locks the same worker,
            // can find it at once.
            downloader = worker;
            synchronized (worker) {
                DownloadWorker current = downloader;
                current.callback = this;
                Thread thread = current.thread;
                // A new thread is started only when none is alive, so entering this block twice
                // never runs two tasks.
                if (thread == null || !thread.isAlive()) {
                    current.startTime = 0L;
                    // The task is an inner instance of this worker, so it shares the worker's
                    // callback and proxySetting fields.
                    current.thread = new Thread(current.new WorkerTask());
                    current.thread.start();
                }
            }
        }
    }

    /**
     * 現在の設定値を適用する。<br>
     *
     * @return 処理の成否を返す。<br>
     *         未対応の設定値が含まれていた場合は不正エラー(902)で返す。
     */
    public final int updateSettings() {
        // プロキシ設定
        boolean proxy = ProxyUtil.proxyEnabled;
        String proxyName = null;
        String proxyPort = null;
        String proxyUser = null;
        String proxyPassword = null;
        int proxyPortValue = 0;
        // Proxy details are looked up for serverName, the host the converter uploads to.
        if (proxy) {
            proxyName = ProxyUtil.proxyHost(serverName);
            proxyPort = ProxyUtil.proxyPortNumber(serverName);
            proxyUser = ProxyUtil.proxyUser;
            proxyPassword = ProxyUtil.proxyPassword;
            try {
                // A null, empty or non-numeric port throws here, so 902 is returned and none of
                // the proxy fields change; the emptiness check below then acts only on the host or
                // a port of 0.
                proxyPortValue = Integer.parseInt(proxyPort);
            } catch (NumberFormatException ex) {
                CNMLACmnLog.out(ex);
                return 902;
            }
            boolean notProxyName = (proxyName == null || proxyName.length() == 0);
            boolean notProxyPort = (proxyPort == null || proxyPort.length() == 0);
            boolean invalidProxyPort = (proxyPortValue == 0);
            // A missing host or a port of 0 turns the proxy off entirely rather than failing.
            if (notProxyName || notProxyPort || invalidProxyPort) {
                proxy = false;
                proxyName = null;
                proxyPort = null;
                proxyUser = null;
                proxyPassword = null;
                proxyPortValue = 0;
            }
            if (proxy) {
                // Empty credentials become null so that UploadThread leaves them out of the
                // parameters.
                if (proxyUser == null || proxyUser.length() == 0) {
                    proxyUser = null;
                }
                if (proxyPassword == null || proxyPassword.length() == 0) {
                    proxyPassword = null;
                }
            }
        }

        boolean reset = false;
        // Turning the proxy on or off, or changing its host, port, user or password, counts as a
        // change.
        if (this.proxyEnabled != proxy) {
            reset = true;
        } else {
            if (proxy) {
                boolean proxyChanged = false;

                if (!equalsNullSafe(this.proxyName, proxyName)) {
                    proxyChanged = true;
                } else if (this.proxyPort != proxyPortValue) {
                    proxyChanged = true;
                } else if (!equalsNullSafe(this.proxyUser, proxyUser)) {
                    proxyChanged = true;
                } else if (!equalsNullSafe(this.proxyPassword, proxyPassword)) {
                    proxyChanged = true;
                }

                if (proxyChanged) {
                    reset = true;
                }
            }
        }

        if (reset) {
            // A proxy change discards stored pages and the converted state and stops the worker,
            // so the next run uploads again through the new proxy.
            reset();
            stopConverter();
        }

        // Proxy fields are stored before the page size is checked, so they stay updated even if
        // that check returns 902.
        this.proxyEnabled = proxy;
        this.proxyName = proxyName;
        this.proxyPort = proxyPortValue;
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;

        // PageSize
        do {
            // Each missing step (no setting, no PageSize value, or an unmapped size) returns 902
            // and leaves outputSize unchanged.
            CNMLPrintSetting cachedPrintSetting = SettingsApplier.currentSetting;
            if (cachedPrintSetting == null) {
                return 902;
            }
            String size = cachedPrintSetting.getValue("PageSize");

            if (size == null) {
                return 902;
            }

            size = paperSizes.get(size);
            if (size == null) {
                return 902;
            }
            // A new paper size, e.g. A4 to B5, discards the stored pages, since they were rendered
            // for the old size.
            if (!equalsNullSafe(outputSize, size)) {
                reset();
            }
            outputSize = size;
        } while (false);

        // Reached only when the proxy values were usable or turned off and the page size mapped.
        return 0;
    }

    /**
     * ワーカーを終了する。
     */
    public final void stopConverter() {
        // Takes the field once, locks that worker, and re-reads the field inside the lock on the
        // same monitor startConversion uses.
        DownloadWorker worker = this.downloader;
        if (worker != null) {
            synchronized (worker) {
                DownloadWorker current = this.downloader;
                // コールバックはnullにする。
                current.callback = null;
                Thread thread = current.thread;
                // The thread is interrupted only if it is still alive.
                if (thread != null && thread.isAlive()) {
                    current.thread.interrupt();
                    current.thread = null;
                }
                current.proxySetting = null;
            }
            // Cleared so the next startConversion builds a new worker.
            this.downloader = null;
        }
    }

    /**
     * ファイルストア中の画像ファイルを削除する。
     */
    public final void deleteStoredPages() {
        // Deletes each stored path that names an existing regular file and skips null entries.
        if (pageStore != null) {
            for (String path : pageStore.getPaths(false)) {
                if (path != null) {
                    File file = new File(path);
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                }
            }
            // Afterwards the page queries return their empty defaults, and downloadEnd deletes any
            // file that still arrives.
            pageStore = null;
        }
    }
}
