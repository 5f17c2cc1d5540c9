/*
 * Coordinates receiving files that a client pushes to the embedded WebDAV server, and hands the
 * results to a fragment that implements Callback. startServer creates or resets the shared
 * singleton, reads the port and format from ReceiverSettings, registers the singleton as
 * WebDavServer.sReceiver and starts a RequestHandler. As each upload ends, WebDavServer calls
 * finishReceive, which queues successful paths. A file that belongs to a dated group restarts a
 * ten-second ReceiveTimerTask; any other outcome resolves the destination folder, selects
 * documents and calls onFilesReady at once. finish, the timer task and finishReceive all check and
 * set mIsFinished under LOCK, so after a successful delivery they return without calling back
 * until resetState clears the flag.
 */
package app.webdav;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import app.files.FileSelector;
import app.media.AppStorage;

/**
 * ファイル受信クラス.
 *
 */
public final class FileReceiver {

    /**
     * 本クラスのインスタンス.
     */
    public static FileReceiver sInstance = null;
    /**
     * 同期用ロックオブジェクト.
     */
    public static final Object LOCK = new Object();
    /**
     * グループIDなし（データ無し：0）.
     */
    static final int GROUP_ID_NONE = 0;

    /**
     * ページIDなし（データ無し：0）.
     */
    static final int PAGE_ID_NONE = 0;

    /**
     * ファイル名に使用できる文字の範囲.
     */
    static final String FILENAME_ENGLISHNUMERIC = "\\u0020-\\u007E";
    /**
     * 使用するフラグメント.
     */
    @Nullable
    public static Fragment sFragment = null;


    /**
     * 直前のグループID.
     */
    public long mLastGroupId = GROUP_ID_NONE;
    /**
     * 直前のページID.
     */
    public int mLastPageNumber = PAGE_ID_NONE;
    /**
     * ファイル保存先フォーマット.
     */
    @Nullable
    public static String sFormat;
    /**
     * 受信待機中ファイルのパスリスト.
     */
    public final ArrayList<String> mPendingFiles = new ArrayList<>();
    /**
     * コールバック操作時に返却するファイル一覧.
     */
    public ArrayList<DocumentFile> mDocuments = null;
    /**
     * タイマーオブジェクト.
     */
    public Timer mTimerObject = null;

    /**
     * 最終結果送信完了フラグ.
     */
    public boolean mIsFinished = false;

    /**
     * コンストラクタ.
     */
    public FileReceiver() {
        super();

        // Puts a new object in the same state that startServer gives a reused instance: no group,
        // no queue, no documents, no timer and not finished.
        resetState();
    }

    /**
     * ファイルソースの総数を返す.
     *
     * @return int 総数
     */
    public static int getCount() {

        // 初期化されていない
        if (sInstance == null) {
            return 0;
        }

        // Queued paths take priority. While any received path is waiting, the count is the queue
        // size. Only an empty queue falls back to the documents from the last selection, e.g. 0
        // pending and 3 documents gives 3, and 0 pending with no documents gives 0.
        int ret = getPendingCount();
        if (ret == 0 && sInstance.mDocuments != null) {

            ret = sInstance.mDocuments.size();
        }

        return ret;
    }

    /**
     * 未処理のファイルソースの総数を返す.
     *
     * @return int 総数
     */
    public static int getPendingCount() {

        if (sInstance == null) {
            return 0;
        }

        // Returns 0 before the first startServer, because no singleton exists yet.
        return sInstance.mPendingFiles.size();
    }

    /**
     * サーバ受信動作待機中か否かの判定.
     *
     * @return boolean サーバ受信動作待機中ならtrue
     */
    public static boolean isActive() {

        // 受信ポートが動作待機中
        return WebDavServer.isServerRunning()
                || WebDavServer.hasReceivedFiles();
    }

    /**
     * サーバを開始させる.
     *
     * @param settings サーバの設定情報
     * @return 0：成功 / 1：失敗
     */
    public static int startServer(final ReceiverSettings settings) {

        // The singleton is created on the first start and reused afterwards, and resetState drops
        // the queue, documents, timer and finished flag left from an earlier run.
        if (sInstance == null) {

            sInstance = new FileReceiver();

        } else {

            sInstance.resetState();
        }

        // 通知先未登録
        if (sFragment == null) {
            // Without a registered fragment there is nothing to call back, so start fails before
            // the server is touched.
            return 1;
        }

        // サーバを停止しておく
        WebDavServer.stopServer();

        // サーバ起動（設定）
        int port;
        // A missing Port value or a non-numeric one makes parseInt throw NumberFormatException,
        // which this method reports as failure 1.
        try {
            // 利用ポートの設定
            String portValue = settings.getValue("Port");
            port = Integer.parseInt(portValue);
            if (WebDavServer.sInstance == null) {

                // The WebDavServer constructor resets sPort to 8080 and creates the storage
                // directory, so it must run before the configured port is written below.
                WebDavServer.sInstance = new WebDavServer();
            }

            // 受信ファイル格納領域のクリア
            CNMLPathUtil.clearFiles(7, true);

            // 未起動時のみポートを設定
            if (!WebDavServer.isServerRunning()) {

                // The port is only replaced while nothing is listening, because a running handler
                // is already bound to its own port.
                WebDavServer.sPort = port;
            }
        } catch (NumberFormatException nfe) {


            return 1;
        }

        // ファイルフォーマットの設定
        sFormat = settings.getValue("FileFormat");

        // 通知先設定
        WebDavServer.sReceiver = sInstance;

        // 受信ファイル格納領域のクリア
        CNMLPathUtil.clearFiles(8, true);

        // サーバが起動していなければサーバを起動する
        if (WebDavServer.sInstance == null) {
            WebDavServer.sInstance = new WebDavServer();
        }

        // 受信ファイル格納領域のクリア
        CNMLPathUtil.clearFiles(7, true);

        // サーバ未起動ならば
        boolean isServerStarted = false;

        // A handler is built only when nothing is listening and a positive port is known.
        // Otherwise isServerStarted stays false and the method returns 1.
        if (!WebDavServer.isServerRunning()
                && WebDavServer.sPort > 0) {

            // サーバ生成
            WebDavServer.RequestHandler handler
                    = new WebDavServer.RequestHandler(WebDavServer.sPort);
            // The handler is published before start so that isServerRunning, hasReceivedFiles and
            // stopServer can reach it. Upload events go to the shared WebDavServer instance
            // through listener.
            WebDavServer.sServer = handler;

            handler.listener = WebDavServer.sInstance;

            // サーバ開始
            try {

                // If start throws IOException, the half-built handler is stopped and sServer is
                // cleared, so later checks see no server and the result is 1.
                handler.start();

                // サーバスレッドを開始する
                String classname = WebDavServer.class.getName();
                String methodname = "start";

                CNMLACmnLog.outStaticMethod(3, classname,
                        methodname, "Serverの開始");
                isServerStarted = true;

            } catch (IOException ioe) {

                // サーバ停止
                WebDavServer.sServer.stop();
                WebDavServer.sServer = null;
            }
        }

        // 結果
        return ((isServerStarted) ? 0 : 1);
    }

    /**
     * サーバを終了させる.
     *
     * @param forceStop 受信済みファイルがあってもサーバを停止するか
     */
    public static void finish(final boolean forceStop) {

        // Does nothing before the first startServer.
        if (sInstance == null) {
            return;
        }

        // 受信タイムアウトタイマーを停止する
        if (sInstance.mTimerObject != null) {
            // Cancelling the batch timer first keeps ReceiveTimerTask from delivering a second
            // result while this method reports.
            sInstance.mTimerObject.cancel();
            sInstance.mTimerObject = null;
        }

        // 受信済みファイルのチェック
        boolean hasReceived = WebDavServer.hasReceivedFiles();

        // サーバを終了させる（HTTPセッション・ソケット解放）
        if (forceStop || !hasReceived) {

            // サーバを停止する
            WebDavServer.sReceiver = null;
            // sReceiver is cleared before stopping, so uploads still in flight no longer reach
            // finishReceive through onFinishNotify.
            WebDavServer.stopServer();

            // 受信待機中のファイルで受信結果を通知する
            synchronized (LOCK) {
                // A successful result was already delivered in this run, so nothing more is
                // reported.
                if (sInstance.mIsFinished) {
                    return;
                }

                // With an empty queue no callback is made at all, and the fragment hears nothing
                // from this call.
                int pendingCount = getPendingCount();
                if (pendingCount > 0) {

                    // イメージ選択
                    DocumentFile showDir = null;
                    // Up to Android 9 the folder follows sFormat: PDF goes to the PDF directory,
                    // JPEG or TIFF to the image directory, and any other or null format to the
                    // other-files directory.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {

                        if ("PDF".equals(sFormat)) {

                            File targetPDF = new File(AppStorage.pdfDir);
                            showDir = DocumentFile.fromFile(targetPDF);

                        } else if ("JPEG".equals(sFormat)
                                || "TIFF".equals(sFormat)) {

                            File targetImage = new File(AppStorage.imageDir);
                            showDir = DocumentFile.fromFile(targetImage);

                        } else {

                            File targetOther = new File(AppStorage.otherDir);
                            showDir = DocumentFile.fromFile(targetOther);
                        }

                    } else {

                        // スキャン結果フォルダの取得
                        SharedPreferences preferences
                                = MyApplication.getAppContext().getSharedPreferences(
                                "directory_for_scan", Context.MODE_PRIVATE);
                        // From Android 10 on, the folder is the tree URI saved under
                        // directory_for_scan. When none is stored, showDir stays null, no
                        // selection is made, and mDocuments keeps whatever it held.
                        String uri_string = preferences.getString(
                                "directory_for_scan.uri", null);

                        // 未設定では無い
                        if (!CNMLJCmnUtil.isEmpty(uri_string)) {

                            showDir = DocumentFile.fromTreeUri(
                                    MyApplication.getAppContext(), Uri.parse(uri_string));
                        }
                    }

                    // URIパーミッションのチェック
                    if (showDir != null
                            && showDir.exists()
                            && showDir.canRead()
                            && showDir.canWrite()) {

                        // 選択したURIのフィルター一覧を取得
                        sInstance.mDocuments = FileSelector.selectFilesSynchronized(
                                sInstance.mPendingFiles, showDir, null);
                    }

                    // ファイルが一つも取得できない場合は失敗扱い
                    boolean isEmpty = CNMLJCmnUtil.isEmpty(sInstance.mDocuments);
                    // A null or empty document list gives result 1; any document gives 0.
                    int result = isEmpty ? 1 : 0;

                    // Callback.onFilesReadyの呼び出し
                    Fragment fragment = sFragment;
                    if (fragment != null) {

                        // The flag is raised only on success, so an empty result leaves the other
                        // paths free to report later. The non-short-circuit | keeps an earlier
                        // true.
                        sInstance.mIsFinished
                                = !(isEmpty)
                                | sInstance.mIsFinished;

                        ((Callback) fragment).onFilesReady(
                                sInstance.mDocuments, result);
                    }
                }
            }

        } else {

            // サーバソケットだけを停止する（HTTPセッション維持）
            if (WebDavServer.sInstance != null
                    && WebDavServer.isServerRunning()) {

                // サーバソケットを停止する
                ServerSocket ss = WebDavServer.sServer.serverSocket;
                // Only the listening socket is closed. sServer, its open connections and sReceiver
                // stay in place, so sessions already carrying data can still complete and notify
                // finishReceive.
                if (ss != null) {
                    try {
                        ss.close();
                    } catch (IOException ioe) {
                        // 停止時の例外は無視する
                    }
                }

                String classname = WebDavServer.class.getName();
                String methodname = "stopServerSocket";
                CNMLACmnLog.outStaticMethod(3, classname,
                        methodname, "ServerSocketの停止");
            }
        }
    }

    /**
     * 日時文字列を解析する.
     *
     * @param strDate 日時文字列
     *
     * @return UNIX時間（エポック時間からのミリ秒）
     * 　　　　　　　　無効な場合はGROUP_ID_NONEが返る
     *
     */
    public static long parseDateTime(@Nullable final String strDate) {

        // 日付時刻の文字列は14桁
        if (strDate == null || strDate.length() != 14) {
            // Only strings of exactly 14 characters are parsed, e.g. 20220101125959. Null or any
            // other length returns GROUP_ID_NONE.
            return GROUP_ID_NONE;
        }

        long dateTime = GROUP_ID_NONE;

        // XXXX：年
        // XX　：月
        // XX　：日
        // XX　：時
        // XX　：分
        // XX　：秒
        try {
            // Each field is cut at a fixed offset. Any piece that is not a number makes parseInt
            // throw, and GROUP_ID_NONE is returned.
            int year = Integer.parseInt(strDate.substring(0, 4));
            // 月は0始まり
            int month = Integer.parseInt(strDate.substring(4, 6)) - 1;
            int date = Integer.parseInt(strDate.substring(6, 8));
            int hour = Integer.parseInt(strDate.substring(8, 10));
            int minute = Integer.parseInt(strDate.substring(10, 12));
            int second = Integer.parseInt(strDate.substring(12, 14));

            // clear removes the current time, including milliseconds, so equal strings give equal
            // values. Calendar is lenient by default, so out-of-range fields such as month 13 roll
            // over instead of failing. The value uses the device's default time zone, e.g.
            // 20220101125959 means 2022-01-01 12:59:59 local time.
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(year, month, date, hour, minute, second);

            // UNIX時間を得る
            dateTime = calendar.getTimeInMillis();
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException err) {
            // 解析できない場合はGROUP_ID_NONEを返す
        }

        return dateTime;
    }

    /**
     * 初期化.
     */
    public static void reset() {
        // The callback target and the server's link to this receiver are dropped before stopping,
        // then the WebDavServer instance is discarded. The FileReceiver singleton is kept and only
        // reset.
        sFragment = null;
        WebDavServer.sReceiver = null;
        WebDavServer.stopServer();
        // While WebDavServer.sInstance is null, stopServer does nothing until startServer creates
        // a new instance.
        WebDavServer.sInstance = null;

        if (sInstance != null) {
            sInstance.resetState();
        }
    }

    /**
     * 状態初期化.
     */
    public void resetState() {

        // The finished flag is changed under LOCK because finish, finishReceive and
        // ReceiveTimerTask read and set it under the same lock. The other fields are reset without
        // it.
        synchronized (LOCK) {

            mIsFinished = false;
        }

        mLastGroupId = GROUP_ID_NONE;
        mLastPageNumber = PAGE_ID_NONE;

        mPendingFiles.clear();
        mDocuments = null;

        // A timeout still scheduled from an earlier run is cancelled, so it cannot deliver that
        // run's files.
        if (mTimerObject != null) {
            mTimerObject.cancel();
            mTimerObject = null;
        }
    }

    /**
     * 受信完了.
     *
     * @param result 結果
     * @param url    作成ファイル
     */
    public void finishReceive(int result, @Nullable final String url) {

        // 受信開始されたファイルが存在し、成功した場合は
        // 受信ファイル格納リストにファイルを追加する
        if (url != null && result == 0) {
            // Only successful uploads with a path are queued. Failures still reach the branches
            // below and can trigger delivery of what is queued.
            mPendingFiles.add(url);
        }

        // 複数ファイルの受信が発行されているかどうか
        if (mLastGroupId != GROUP_ID_NONE
                && result == 0) {

            // A successful file in a dated group, whose mLastGroupId was set by onReceiveStart,
            // restarts a 10-second timeout. Each further page therefore pushes delivery back, and
            // ReceiveTimerTask delivers the whole queue once no page arrives in time.
            if (mTimerObject != null) {
                mTimerObject.cancel();
                mTimerObject = null;
            }

            // 複数ファイルの一括受信
            // 受信タイムアウトタイマーを起動する
            mTimerObject = new Timer();
            mTimerObject.schedule(new ReceiveTimerTask(this),
                    10000L);

        } else {
            // A single ungrouped file, or any failure, is reported at once with the whole queue.
            synchronized (LOCK) {

                // ファイル受信済み
                if (sInstance.mIsFinished) {
                    return;
                }

                // イメージ選択
                DocumentFile showDir = null;
                // The folder is chosen in the same way as in finish: by sFormat up to Android 9,
                // and by the saved tree URI afterwards.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {

                    if ("PDF".equals(sFormat)) {

                        File targetPDF = new File(AppStorage.pdfDir);
                        showDir = DocumentFile.fromFile(targetPDF);

                    } else if ("JPEG".equals(sFormat)
                            || "TIFF".equals(sFormat)) {

                        File targetImage = new File(AppStorage.imageDir);
                        showDir = DocumentFile.fromFile(targetImage);

                    } else {

                        File targetOther = new File(AppStorage.otherDir);
                        showDir = DocumentFile.fromFile(targetOther);
                    }

                } else {

                    // スキャン結果フォルダの取得
                    SharedPreferences preferences
                            = MyApplication.getAppContext().getSharedPreferences(
                            "directory_for_scan", Context.MODE_PRIVATE);
                    String uri_string = preferences.getString(
                            "directory_for_scan.uri", null);

                    // 未設定では無い
                    if (!CNMLJCmnUtil.isEmpty(uri_string)) {

                        showDir = DocumentFile.fromTreeUri(
                                MyApplication.getAppContext(), Uri.parse(uri_string));
                    }
                }

                // URIパーミッションのチェック
                if (showDir != null
                        && showDir.exists()
                        && showDir.canRead()
                        && showDir.canWrite()) {

                    // 選択したURIのフィルター一覧を取得
                    mDocuments = FileSelector.selectFilesSynchronized(
                            sInstance.mPendingFiles, showDir, null);
                }

                // 成功だったが空の場合はエラーとみなす
                if (result == 0 && CNMLJCmnUtil.isEmpty(mDocuments)) {
                    // A success that yields no documents becomes failure 1. Non-zero codes from
                    // the server, such as 1 or 2, pass through unchanged even when documents were
                    // found.
                    result = 1;
                }

                // Callback.onFilesReadyの呼び出し
                Fragment fragment = sFragment;
                if (fragment != null) {

                    // Only a delivered success marks the run as finished; the existing flag is
                    // kept with a non-short-circuit |.
                    sInstance.mIsFinished
                            = (result == 0)
                            | sInstance.mIsFinished;

                    ((Callback) fragment).onFilesReady(
                            mDocuments, result);
                }
            }
        }
    }

    /**
     * コールバック定義.
     */
    public interface Callback {

        /**
         * リクエストヘッダから、サーバに接続してきたクライアントが許可されているかチェックする.
         *
         * @param address 接続してきたクライアントのアドレス
         *
         * @return boolean true: 許可されている / false: 許可されていない
         */
        boolean isClientAllowed(@Nullable String address);

        /**
         * 受信開始通知.
         */
        void onReceiveComplete();

        /**
         * 受信完了.
         * <p>送信された（または選択された）ファイルを自アプリケーションで読み込み可能な状態で返却します.</p>
         *
         * @param documents ファイルドキュメントクラスのリスト
         *                  - 取得できない場合はnull
         * @param result    受信結果
         *   0 : 成功
         *   0以外 : 失敗・キャンセル
         */
        void onFilesReady(
                @Nullable ArrayList<DocumentFile> documents, final int result);
    }
}
