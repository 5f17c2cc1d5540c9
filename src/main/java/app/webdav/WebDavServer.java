/*
 * Shared static state and event handling for the embedded WebDAV upload server. sServer holds the
 * RequestHandler that accepts connections, sInstance is the listener given to each handler, and
 * sReceiver is the FileReceiver that the listener forwards results to. onReceiveStart checks each
 * incoming file name for a date-time and page number, to decide whether it starts, continues or
 * breaks a multi-page group. onFinishNotify passes each outcome to finishReceive. The static
 * checks read sServer once into a local, so a concurrent stopServer cannot null it between tests.
 */
package app.webdav;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * WebDavサーバクラス.
 *
 */
public final class WebDavServer {

    /**
     * 自己インスタンス.
     */
    public static WebDavServer sInstance = null;

    /**
     * サーバ.
     */
    public static RequestHandler sServer = null;

    /**
     * サーバ保存先.
     */
    public static final String STORAGE_DIR = CNMLPathUtil.getPath(7);

    /**
     * サーバ受信ポート.
     */
    public static int sPort = 0;


    /**
     * 受信処理.
     */
    public static FileReceiver sReceiver = null;

    /**
     * コンストラクタ.
     */
    public WebDavServer() {
        // Every construction resets sPort to 8080, so a port written before creating an instance
        // is overwritten.
        sPort = 8080;
        // mkdir creates only the last directory of the path, and is skipped when the storage path
        // is empty.
        if (!CNMLJCmnUtil.isEmpty(STORAGE_DIR)) {
            File dir = new File(STORAGE_DIR);
            if (!dir.exists()) {
                dir.mkdir();
            }
        }
    }

    /**
     * 受信ファイル確認.
     *
     * @return boolean
     */
    public static boolean hasReceivedFiles() {

        // sServer is read once, so a concurrent stop cannot turn it null between the check and its
        // use.
        RequestHandler server = sServer;
        boolean ret = (server != null);
        if (ret) {

            // The count is read while holding the handler's monitor. Any open connection counts as
            // received files, whether or not it has sent data yet.
            synchronized (server) {
                ret = (server.connections.size() > 0);
            }
        }
        return ret;
    }

    /**
     * サーバ動作確認.
     *
     * @return boolean
     */
    public static boolean isServerRunning() {

        boolean ret = false;

        RequestHandler server = sServer;
        if (server != null) {

            ServerSocket socket = server.serverSocket;
            // Running means an open listening socket and a live accept thread. After finish closes
            // only the socket, the server counts as stopped even though connections may remain.
            ret = (socket != null
                    && server.serverThread != null
                    && !socket.isClosed()
                    && server.serverThread.isAlive());
        }

        return ret;
    }

    /**
     * サーバ停止.
     */
    public static void stopServer() {

        // Acts only when an instance exists and either the socket is up or connections remain.
        // Another thread may clear sServer after these checks, so the handler is read once below.
        if (sInstance != null
                && (isServerRunning() || hasReceivedFiles())) {

            // サーバソケットスレッドを停止する
            RequestHandler server = sServer;
            if (server != null) {
                server.stop();
            }

            // sServer is cleared whenever this block runs, even if the local handler was already
            // null.
            sServer = null;

            String classname = WebDavServer.class.getName();
            String methodname = "stop";
            CNMLACmnLog.outStaticMethod(3, classname, methodname,
                    "Serverの停止");
        }
    }

    /**
     * 受信開始通知（ファイル名チェック）
     *
     * @param name WebDAV受信ファイル名
     * @return boolean 結果
     */
    public boolean onReceiveStart(final String name) {

        CNMLACmnLog.outObjectMethod(3, this,
                "isWebDAVReceiveFile",
                "受信開始通知（ファイル名チェック） - " + name);

        // sReceiver is read once. Null means no receive is prepared, and every name is rejected
        // without further checks.
        FileReceiver receiver = sReceiver;
        boolean isMatched = false;

        // WebDAV受信準備状態
        if (receiver != null) {

            // 受信タイムアウトタイマーを停止する
            if (receiver.mTimerObject != null) {
                // Any incoming file cancels the batch timeout; finishReceive schedules it again
                // when this upload succeeds as part of a group.
                receiver.mTimerObject.cancel();
                receiver.mTimerObject = null;
            }

            // ファイル名チェック
            // 例1：IMG_20220101125959_0001.jpg の場合
            // 例2：document_name_20220101125959.pdf の場合
            // "."までのファイルを対象（拡張子を除く）
            do {

                // ファイル名を抜き出す
                String filename = name;
                // A null or empty name is rejected, and group tracking is cleared.
                if (filename == null || filename.length() == 0) {

                    // ファイル名なしの場合は受信対象外
                    receiver.mLastGroupId = FileReceiver.GROUP_ID_NONE;
                    receiver.mLastPageNumber = FileReceiver.PAGE_ID_NONE;
                    break;
                }

                // The directory part and the extension are stripped, e.g.
                // dir/IMG_20220101125959_0001.jpg becomes IMG_20220101125959_0001.
                int index = filename.lastIndexOf(File.separator);
                if (index >= 0) {
                    filename = filename.substring(index + 1);
                }
                index = filename.lastIndexOf(".");
                if (index >= 0) {
                    filename = filename.substring(0, index);
                }

                // 使用できる文字以外を含む場合は受信対象外
                boolean isAlphaNumber = CNMLJCmnUtil.isMatch(filename,
                        FileReceiver.FILENAME_ENGLISHNUMERIC);
                // A name containing characters outside the FILENAME_ENGLISHNUMERIC range is
                // rejected and ends any group.
                if (!isAlphaNumber) {

                    receiver.mLastGroupId = FileReceiver.GROUP_ID_NONE;
                    receiver.mLastPageNumber = FileReceiver.PAGE_ID_NONE;
                    break;
                }

                // "_"区切りでリストを作成する
                List<String> list = new ArrayList<>();
                // Splitting on '_' keeps empty pieces between underscores but drops a trailing
                // empty piece. For example, IMG_20220101125959_0001 gives [IMG, 20220101125959,
                // 0001], and a_ gives [a].
                StringBuffer buff = new StringBuffer();
                int limit = filename.length();
                for (int i = 0; i < limit; i++) {

                    char value = filename.charAt(i);

                    // "_"区切りのリストに加える
                    if (value == '_') {

                        list.add(buff.toString());
                        buff = new StringBuffer();

                    } else {

                        buff.append(value);
                    }
                }
                String element = buff.toString();
                int len = element.length();
                if (len > 0) {
                    list.add(element);
                }

                // 文字列の区切り文字ごとの数、日時、ページ番号を取得
                String strDate = null;
                String strPage = null;
                // With two or more pieces, the last two are taken as the date and the page. A
                // single piece is tried as a date alone.
                int count = list.size();

                // 区切られていない場合
                if (count == 1) {
                    strDate = list.get(0);
                } else if (count >= 2) {
                    strDate = list.get(count - 2);
                    strPage = list.get(count - 1);
                }

                // 日時、ページ番号のチェック
                // 日時やページ番号が無効な場合は、1ファイル受信扱い
                long dateTime = FileReceiver.parseDateTime(strDate);
                // If the second-to-last piece is not a date, the last piece is tried instead. This
                // covers document_name_20220101125959, where the date comes last and there is no
                // page.
                if (dateTime == FileReceiver.GROUP_ID_NONE) {

                    // 1つ前が日付時刻文字列でない場合は、最後尾をチェックする
                    dateTime = FileReceiver.parseDateTime(strPage);

                    // 日時の部分がない場合は1ファイル受信扱い
                    if (dateTime == FileReceiver.GROUP_ID_NONE) {

                        // No date in either position: the file is accepted as a single file
                        // outside any group.
                        receiver.mLastGroupId = FileReceiver.GROUP_ID_NONE;
                        receiver.mLastPageNumber = FileReceiver.PAGE_ID_NONE;
                        isMatched = true;
                        break;
                    }

                    // 有効な日時と判明したので、ページ番号の部分なし
                    // （日時のみでアップロードする場合）
                    strPage = null;
                }

                // ページ番号の部分なし（日時のみでアップロードする場合）
                if (strPage == null) {

                    // A date without a page is also a single file, so finishReceive reports it
                    // without waiting for more pages.
                    receiver.mLastGroupId = FileReceiver.GROUP_ID_NONE;
                    receiver.mLastPageNumber = FileReceiver.PAGE_ID_NONE;
                    isMatched = true;
                    break;
                }

                int pageNumber;
                try {

                    // Leading zeros are allowed, so "0001" gives page 1. A non-numeric page such
                    // as "scan" makes the file a single file.
                    pageNumber = Integer.parseInt(strPage);

                } catch (NumberFormatException e) {

                    // 数値でない場合は1ファイル受信扱い
                    receiver.mLastGroupId = FileReceiver.GROUP_ID_NONE;
                    receiver.mLastPageNumber = FileReceiver.PAGE_ID_NONE;
                    isMatched = true;
                    break;
                }

                // 受信ページ番号の連続性をチェックする
                if (receiver.mLastGroupId > FileReceiver.GROUP_ID_NONE
                        && receiver.mLastPageNumber > FileReceiver.PAGE_ID_NONE
                        && (receiver.mLastGroupId != dateTime
                        || receiver.mLastPageNumber + 1 != pageNumber)) {

                    // 不当な受信ページ番号の場合は受信対象外
                    receiver.mLastGroupId = FileReceiver.GROUP_ID_NONE;
                    receiver.mLastPageNumber = FileReceiver.PAGE_ID_NONE;
                    break;
                }

                // 日時・ページ番号の保存
                receiver.mLastGroupId = dateTime;
                receiver.mLastPageNumber = pageNumber;
                isMatched = true;

            } while (false);

            // 読み込み終了チェック
            if (isMatched) {

                // onReceiveComplete fires for an accepted file only while nothing is queued yet,
                // which is the first successful file of a run.
                if (FileReceiver.getPendingCount() == 0) {

                    // Callback.onReceiveCompleteの呼び出し
                    Fragment fragment = FileReceiver.sFragment;
                    if (fragment != null) {
                        ((FileReceiver.Callback) fragment).onReceiveComplete();
                    }
                }

            } else {

                // A rejected name while files are queued ends the run with failure code 1 and no
                // new path. finishReceive then reports the queued documents at once, with result
                // 1.
                if (FileReceiver.getPendingCount() > 0) {

                    // 受信待機中のファイルで受信を終了する
                    receiver.finishReceive(1, null);
                }
            }
        }

        return isMatched;
    }

    /**
     * 受信完了通知.
     *
     * @param result   結果
     * @param response 受信ファイルのパス
     */
    public void onFinishNotify(final int result, final String response) {

        CNMLACmnLog.outObjectMethod(3, this,
                "webDAVFinishNotify", "受信完了 - " + result);

        // WebDAV受信準備状態
        FileReceiver receiver = sReceiver;
        if (receiver != null) {
            // A result that arrives after finish cleared sReceiver is only logged.
            receiver.finishReceive(result, response);
        }
    }

    /**
     * 受信進捗通知.
     *
     * @param progress 進捗率
     * @param filepath ファイルパス
     */
    public void onProgressNotify(final int progress, final String filepath) {

        // Progress is only logged, and has no effect on receiving.
        CNMLACmnLog.outObjectMethod(3, this,
                "webDAVProgressNotify", "受信進捗 - " + progress);
    }

    /**
     * サーバ待受リクエスト処理クラス.
     *
     */
    public static final class RequestHandler extends HttpServerBase {

        /**
         * コンストラクタ.
         *
         * @param port 待受ポート番号
         */
        public RequestHandler(final int port) {

            super(port);
        }

        /**
         * ヘッダーの内容確認.
         *
         * @param key   キー
         * @param value 値
         * @param param パラメータ
         *
         * @return boolean
         */
        public static boolean hasHeader(
                final String key, final String value,
                final HashMap<String, String> param) {

            // Both the key lookup and the value comparison are exact and case-sensitive, and value
            // must not be null.
            return param.containsKey(key) && value.equals(param.get(key));
        }

        /**
         * リクエスト処理.
         *
         * @param session セッション
         * @return HttpResponse
         */
        @Override
        public HttpResponse serve(final HttpRequest session) {

            String methodname = "serve";

            CNMLACmnLog.outObjectMethod(
                    3, this, methodname,
                    "データ受信 ***************************");

            // パラメータ
            final HashMap<String, String> headers = session.headers;

            // ヘッダー内容チェック
            Set<Map.Entry<String, String>> set = headers.entrySet();
            for (Map.Entry<String, String> entry : set) {

                CNMLACmnLog.outObjectInfo(
                        2, this, methodname,
                        entry.getKey() + ":" + entry.getValue());
            }

            // remote-addr is taken from the header map and stays null when absent; isClientAllowed
            // receives it as is.
            String remoteAddr = null;
            if (headers.containsKey("remote-addr")) {
                remoteAddr = headers.get("remote-addr");
            }

            // 受信準備されていること
            // サーバに接続してきたクライアントが操作許可されていること
            Fragment fragment = FileReceiver.sFragment;
            // Requests are refused while no receive is prepared, no fragment is registered, or the
            // fragment denies this address. The cast requires the registered fragment to implement
            // Callback.
            if (sReceiver == null
                    || fragment == null
                    || !((FileReceiver.Callback) fragment)
                    .isClientAllowed(remoteAddr)) {

                String forbidden = "Forbidden";
                return new HttpResponse(10, "text/html", forbidden);
            }

            String error;
            boolean enableProcess = false;

            // An empty body without overwrite and translate headers is a zero-length probe and is
            // answered below without parsing. An empty body with overwrite T and translate f is
            // only logged. Because enableProcess stays false, it ends in the stopped-server check.
            if (hasHeader("content-length", "0", headers)) {

                if (!headers.containsKey("overwrite")
                        && !headers.containsKey("translate")) {

                    // ゼロバイナリアップロードの場合
                    error = "アクセス：1";
                    CNMLACmnLog.outObjectInfo(
                            2, this, methodname, error);

                } else if (hasHeader("overwrite", "T", headers)
                        && hasHeader("translate", "f", headers)) {

                    error = "アクセス：2";
                    CNMLACmnLog.outObjectInfo(
                            2, this, methodname, error);
                }

            } else if (hasHeader("overwrite", "T", headers)
                    && hasHeader("translate", "f", headers)) {

                // データ通信の場合
                // 断片化チェック
                if (hasHeader("transfer-encoding", "chunked", headers)) {

                    // 断片転送された場合
                    error = "アクセス：データの分割送信（chunked）";

                } else {

                    // 一括転送された場合
                    error = "アクセス：データの一括送信（non chunked）";
                }
                CNMLACmnLog.outObjectInfo(
                        2, this, methodname, error);

                error = "解析処理";
                CNMLACmnLog.outObjectInfo(
                        2, this, methodname, error);

                // ファイル解析処理
                try {

                    // The body is parsed only for uploads that send overwrite T and translate f.
                    // Success sets enableProcess, which lets the request skip the stopped-server
                    // check.
                    session.parseBody();
                    enableProcess = true;

                } catch (IOException ioe) {

                    // sReceiver is read again here because finish may have cleared it while the
                    // body was being parsed.
                    FileReceiver receiver = sReceiver;
                    if (receiver == null) {

                        // 通知先未登録
                        error = "code-001 : 通知先未登録";

                        CNMLACmnLog.outObjectInfo(
                                2, this, methodname, error);

                        return new HttpResponse(
                                10,
                                "text/html",
                                "Forbidden: code-001");
                    }

                    // 例外発生時
                    receiver.finishReceive(1, session.uri);

                    // The failure is reported with the request URI as the path. Because
                    // finishReceive queues only results of 0, this path is never queued.
                    error = "SERVER INTERNAL ERROR: IOException: "
                            + ioe.getMessage();

                    return new HttpResponse(
                            14,
                            "text/plain", error);

                } catch (ResponseException re) {

                    // The status and message carried by the exception are returned unchanged.
                    return new HttpResponse(
                            re.status,
                            "text/plain", re.getMessage());
                }
            }

            // ゼロバイナリアップロードの場合は終了
            if (hasHeader("content-length", "0", headers)
                    && !headers.containsKey("overwrite")
                    && !headers.containsKey("translate")) {

                return new HttpResponse(2, "text/html", "");
            }

            // A request that was not parsed is refused if this handler has stopped, and the
            // receiver is told with a non-zero code so its queue is delivered. Otherwise the
            // request gets the generic reply below.
            if (!enableProcess) {

                // サーバが停止している場合は受信側に中断を通知
                ServerSocket socket = serverSocket;
                // This is the same test as isServerRunning, applied to this handler rather than to
                // sServer, which may already point elsewhere or be null.
                boolean isServerRuning = socket != null
                        && serverThread != null
                        && !socket.isClosed()
                        && serverThread.isAlive();
                if (!isServerRuning) {

                    // 中断されたことを通知
                    FileReceiver receiver = sReceiver;
                    if (receiver != null) {
                        receiver.finishReceive(2, null);
                    }

                    // サーバソケット停止済み
                    error = "code-007 : ServerSocketが停止済み";

                    CNMLACmnLog.outObjectInfo(
                            2, this, "parseBody", error);
                    return new HttpResponse(
                            10,
                            "text/html",
                            "Forbidden: code-007");
                }
            }

            // Parsed uploads, and unparsed requests while the server is still running, all receive
            // this empty reply.
            return new HttpResponse(1, "text/html", "");
        }
    }
}
