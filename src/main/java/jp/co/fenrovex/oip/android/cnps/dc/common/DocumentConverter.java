/*
 * Drives one client session that sends a document to a conversion server, downloads the resulting
 * page images one page at a time, and asks the server to delete the document at the end.
 * initialize() stores and checks the connection settings and sets mInternalResult to 0, which the
 * public entry points test through isEnable(); terminate() sets it to 905, after which
 * initialize() refuses to run again. upload() and download() only queue UploadOperation and
 * DownloadOperation work on the CbioOperationManager queues "Post" and "Get". Results come back on
 * other threads through postNotify and getNotify, which update mPostStatus and the per-page
 * DownloadData held in SparseArrays guarded by mLock, then call the app's UploadInterface or
 * DownloadInterface. A download needs a successful upload first, because the page count and the
 * page URLs arrive with the upload's completion event, and delete requests block the calling
 * thread until the "Delete" operation ends or a TimeoutTimer cancels it.
 */
package jp.co.fenrovex.oip.android.cnps.dc.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.util.SparseArray;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

import jp.co.fenrovex.oip.android.cnps.dc.CbioResultType;
import jp.co.fenrovex.oip.android.cnps.dc.data.DownloadData;
import jp.co.fenrovex.oip.android.cnps.dc.event.HttpDeleteEvent;
import jp.co.fenrovex.oip.android.cnps.dc.event.HttpGetEvent;
import jp.co.fenrovex.oip.android.cnps.dc.event.HttpPostEvent;
import jp.co.fenrovex.oip.android.cnps.dc.listener.DownloadInterface;
import jp.co.fenrovex.oip.android.cnps.dc.listener.UploadInterface;
import jp.co.fenrovex.oip.android.cnps.dc.thread.DeleteOperation;
import jp.co.fenrovex.oip.android.cnps.dc.thread.DownloadOperation;
import jp.co.fenrovex.oip.android.cnps.dc.thread.UploadOperation;
import jp.co.fenrovex.oip.android.cnps.dc.thread.listener.HttpDeleteListener;
import jp.co.fenrovex.oip.android.cnps.dc.thread.listener.HttpGetListener;
import jp.co.fenrovex.oip.android.cnps.dc.thread.listener.HttpPostListener;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.CbioLog;
import jp.co.fenrovex.oip.android.cnps.dc.utility.operation.CbioOperationManager;
import jp.co.fenrovex.oip.android.cnps.dc.utility.operation.CbioOperationManagerListener;

/**
 * mInternalResult starts at 904, so the guarded entry points reject calls until initialize()
 * succeeds; 901 is set by the parameter helpers and 905 by terminate(). In mFutureMap key 0 holds
 * the running upload and keys 1 upward hold page downloads, matching the 1-based page numbers of
 * the page and latch maps.
 */
public class DocumentConverter implements HttpGetListener, HttpPostListener, HttpDeleteListener, CbioOperationManagerListener {

    // 通信のタイムアウトを監視するタイマー
    public final class TimeoutTimer extends Timer {
        /**
         * Chosen at construction: true makes the timeout cancel the pending delete request, false
         * lets mPostStatus decide at fire time whether the upload or the downloads timed out.
         */
        public final boolean deleteFlag;

        /**
         * Each instance is one-shot: schedule() arms a single task 1200000 ms (20 minutes) after
         * construction, and a cancelled java.util.Timer cannot schedule again, which is why
         * callers replace mTimeoutTimer with a new TimeoutTimer instead of reusing it.
         */
        public TimeoutTimer(boolean deleteFlag) {
            CbioLog.outObjectMethod(3, this, "TimeoutTimer", "タイムアウトタイマーの開始");
            this.deleteFlag = deleteFlag;
            schedule(new TimerTask() {
                @Override
                public final void run() {
                    CbioLog.outObjectMethod(3, this, "TimeoutTimer", "タイムアウト！！！");
                    if (TimeoutTimer.this.deleteFlag) {
                        if (mDeleteFuture != null && !mDeleteFuture.isCancelled() && !mDeleteFuture.isDone()) {
                            // Cancelling with interruption ends the pending Delete operation, so
                            // the blocked get() in terminate() or deleteRequest() returns with an
                            // exception those callers ignore; in deleteRequest() the status then
                            // keeps its 1001 reset value unless deleteNotify already ran.
                            mDeleteFuture.cancel(true);
                            mDeleteFuture = null;
                        }
                    } else if (mPostStatus == DURING_UPLOAD) {
                        // Queued and running Post work is cancelled, then the end is reported with
                        // page count 0 and result 204, and uploadEnd applies its usual status
                        // update to that result.
                        CbioOperationManager.cancelOperations("Post", false);
                        uploadEnd(0, 204);
                    } else {
                        CbioOperationManager.cancelOperations("Get", false);
                        // Page number 0 stands for no single page here; downloadEndNotify treats
                        // any converted result other than 0, 100 and 450 as fatal, cancels Get
                        // work and resets pages that are not saved.
                        downloadEndNotify(0, null, 204);
                    }
                    // This runs on the timer's own thread; clearing the field lets later code see
                    // that no timer is running and start a new one.
                    mTimeoutTimer = null;
                }
            }, 1200000);
        }

        @Override
        public final void cancel() {
            // Only adds a log line; Timer.cancel() discards the scheduled task.
            CbioLog.outObjectMethod(3, this, "cancel", "タイムアウトタイマーの停止");
            super.cancel();
        }
    }

    /**
     * mPostStatus goes to DURING_UPLOAD in startUpload(false), to ALREADY_UPLOADED in
     * startUpload(true) or on a successful uploadEnd, back to NOT_UPLOADED on a failed uploadEnd,
     * to DURING_GET_IMAGE_URL on postNotify event 6, and to OTHER_ERROR in cancelUpload.
     */
    private static final int NOT_UPLOADED = 0;

    private static final int DURING_UPLOAD = 1;

    private static final int ALREADY_UPLOADED = 2;

    /**
     * In this state upload() is refused, while download() and onNetworkConnected() restart URL
     * fetching with startUpload(true).
     */
    private static final int DURING_GET_IMAGE_URL = 3;

    /**
     * Set by cancelUpload after it has already reported the end, so uploadEnd and the completion
     * branch of postNotify do not report again; upload() accepts a new request from this state.
     */
    private static final int OTHER_ERROR = 4;

    /*****************************************************************************************
     * 定数定義
     ****************************************************************************************/
    private static final SimpleDateFormat FILE_TIME_FORMAT = new SimpleDateFormat("_HHmmss_");

    // 最大同時接続数
    private int mMaxConnectionCount = 0;

    // ページ数
    private int mPageCount = 0;

    // 接続タイムアウト時間(ミリ秒)
    private int mConnectionTimeout = 0;

    // リトライ回数
    private int mRetryCount = 0;

    // リトライ間隔（最小）
    private int mRetryMinInterval = 0;

    // リトライ間隔（最大）
    private int mRetryMaxInterval = 0;

    // 読み取りタイムアウト時間
    private final int mConstReadTimeout = 0;

    /*****************************************************************************************
     * メンバ変数
     ****************************************************************************************/

    // 読み取りタイムアウト時間
    private int mReadTimeout = 0;

    // プロキシポート
    private int mProxyPort = 0;

    // 文書変換終了時のイベント通知
    private UploadInterface mUploadListener;

    // 画像ダウンロード終了時のイベント通知
    private DownloadInterface mDownloadListener;

    // 画像ダウンロード状態マップ
    private SparseArray<DownloadData> mDownloadStatusMap = new SparseArray<DownloadData>();

    // タイムアウトタイマー
    private TimeoutTimer mTimeoutTimer;

    // ラッチマップ
    private SparseArray<CountDownLatch> mDounloadLatchMap = new SparseArray<CountDownLatch>();

    // サブスレッド管理マップ
    private SparseArray<Future<?>> mFutureMap = new SparseArray<Future<?>>();

    // 変換ステータス
    private int mPostStatus = NOT_UPLOADED;

    // 変換ジョブID
    private String mConvertJobId = "";

    // 文書ID
    private String mDocumentId = "";

    // ダウンロードファイルパス
    private String mDownloadDataPath;

    // 通知済みフラグ
    private boolean mIsNotified;

    // ダウンロードする文書の前方文字列
    private String mFileNamePrefix;

    // ダウンロード進捗のサイズ保持リスト
    private SparseArray<Long> mDownloadLastSizeList = new SparseArray<Long>();

    // 排他制御用ロックオブジェクト
    private final Object mLock = new Object();

    // 暗号化キー
    private String mEncryptionKey;

    // サーバホスト名
    private String mServerName;

    // 認証トークン
    private String mAuthorizationToken;

    // ユーザエージェント認証
    private String mUserAgent;

    // プロキシサーバ
    private String mProxyName;

    // プロキシユーザ名
    private String mProxyUser;

    // プロキシパスワード
    private String mProxyPassword;

    // 処理クラスコード
    private int mClassCode = 0;

    // コメントコード
    private int mCommentCode = 0;

    // 内部結果コード
    private int mInternalResult = 904;

    // ドキュメントID削除の結果
    private int mDeleteDocumentIdStatus = 1001;

    // 削除スレッド
    private Future<?> mDeleteFuture = null;

    // ContentResolver
    private ContentResolver mContentResolver;

    // コンテントタイプ
    private String mContentType;

    // 文書ファイル
    private String mUploadDocumentFilePath;

    // 文書パス
    private Uri mUploadDocumentUri;

    // 文書種別
    private int mUploadDocumentType;

    // プリントチケット情報
    private String mPrintTicket;

    // データ保存先
    private Uri mDownloadDataUri;

    // イネーブル
    private boolean isEnable() {
        // Enabled means mInternalResult is exactly 0, so a 901 left by initialize() blocks upload,
        // download, the cancel methods and the internal end and progress handlers alike.
        return mInternalResult == 0;
    };

    //  SAF使用フラグ
    private Boolean mUseSAFFlag;

    // Context
    private Context mApplicationContext;

    // 現在のアップロード処理
    private UploadOperation currentUploadOperation = null;

    /*****************************************************************************************
     * メソッド定義
     ****************************************************************************************/

    /**
     * DocumentConverter
     */
    public DocumentConverter() {
        // Only the log level is set; the instance stays disabled until initialize() because
        // mInternalResult starts at 904.
        CbioLog.setLevel(12);
    }

    /**
     * initialize 初期化処理<br>
     * 各種マップの初期化及び、接続設定の保持を行う<br>
     * 設定パラメータが不正な場合はパラメータ例外をprivate変数に保持する<br>
     * 本メソッドにより画像ファイルの格納されているフォルダの全ファイルを削除する
     * 
     * @param param 接続先サーバ情報を含むパラメータ群
     * @return ResultCode - 関連コードを含む結果コード
     */
    public int initialize(HashMap<String, Object> param) {

        // 限定コメントコードの設定
        mCommentCode = 0;

        // すでにタイムアウト中であればタイマーを止める
        if (mTimeoutTimer != null) {
            // A timer left from an earlier session is stopped first, even when the instance turns
            // out below to be terminated.
            mTimeoutTimer.cancel();
            mTimeoutTimer = null;
        }

        CbioLog.outObjectMethod(3, this, "initialize");

        /**** 前処理 ****/
        // 終了処理実行されている場合はエラーを返す
        if (mInternalResult == 905) {
            // 結果コードは終了状態
            return CbioResultType.getResultCode(mClassCode, 0, mCommentCode, mInternalResult);
        }

        // 実行可能ステータスに変更
        if (mInternalResult != 0) {
            // The int and String parameter helpers return their defaults without reading when the
            // instance is disabled, so resetting to 0 first is what lets them read this call's
            // values; the first failing parameter sets 901 and later int and String parameters
            // then take their defaults.
            mInternalResult = 0;
        }

        // 非同期イベント通知済みフラグの初期化
        mIsNotified = false;

        // ダウンロードステータス、ロック、サブスレッド及び進捗サイズMapの再生成
        mDownloadStatusMap = new SparseArray<DownloadData>();
        // Fresh maps drop the page states, latches, pending Futures and progress sizes of any
        // earlier session; postNotify fills the page and latch maps again when an upload succeeds.
        mDounloadLatchMap = new SparseArray<CountDownLatch>();
        mFutureMap = new SparseArray<Future<?>>();
        // The download file prefix built next is a fixed text plus FILE_TIME_FORMAT, e.g. at
        // 14:05:09 it is CNPSDC_DownloadData_page_140509_, and terminate() later deletes only
        // files that start with it.
        mDownloadLastSizeList = new SparseArray<Long>();

        // ダウンロードファイル名の生成
        mFileNamePrefix = "CNPSDC_DownloadData_page" + FILE_TIME_FORMAT.format(new Date());

        /**** パラメータの保持及び設定内容のチェック ****/
        // SAF使用フラグ取得
        mUseSAFFlag = (Boolean)setParameterObject(param, "UseSAFFlag", Boolean.class, false);
        // The object helper reads even on a disabled instance, and its null defaults make
        // ContentResolver, DownloadBaseFolderURI and Context required in SAF mode; mUseSAFFlag has
        // to be set before deleteDownloadFolder below because it picks the storage branch there.
        if (mUseSAFFlag) {
            mContentResolver = (ContentResolver) setParameterObject(param, "ContentResolver", ContentResolver.class, null);
            mDownloadDataUri = (Uri) setParameterObject(param, "DownloadBaseFolderURI", Uri.class, null);
            mApplicationContext = (Context) setParameterObject(param, "Context", Context.class, null);
        } else {
            // 格納フォルダ情報を設定
            mDownloadDataPath = setParameterObject(param, "DownloadDataPath", true);
        }
        // サーバホスト名取得
        mServerName = setParameterObject(param, "ServerName", true);
        // 暗号化鍵取得
        mEncryptionKey = setParameterObject(param, "EncryptionKey", false);
        // 認証トークン取得
        this.setAuthorizationToken(setParameterObject(param, "AuthorizationToken", false));
        // 最大同時接続数取得
        mMaxConnectionCount = setParameterObject(param, "MaxConnectionCount", 1, 1, 99, false);
        // タイムアウト取得
        mConnectionTimeout = setParameterObject(param, "ConnectionTimeout", 5000, 0,
                10000, false);

        // The read timeout is not a parameter: it is copied from the constant, which is 0.
        mReadTimeout = mConstReadTimeout;
        // リトライ回数取得
        mRetryCount = setParameterObject(param, "RetryCount", 1, Integer.MIN_VALUE, 10, false);
        // リトライ間隔（最小）の取得
        mRetryMinInterval = setParameterObject(param, "RetryMinInterval", 2, Integer.MIN_VALUE, Integer.MAX_VALUE,
                false);

        // リトライ間隔（最大）の取得
        mRetryMaxInterval = setParameterObject(param, "RetryMaxInterval", 30, -1, Integer.MAX_VALUE, false);

        // ユーザエージェントの取得
        mUserAgent = setParameterObject(param, "UserAgent", false);

        // プロキシネームの取得
        mProxyName = setParameterObject(param, "ProxyName", false);

        // プロキシポートの取得
        mProxyPort = setParameterObject(param, "ProxyPort", 8080, 0, 65535, false);

        // プロキシユーザ名の取得
        mProxyUser = setParameterObject(param, "ProxyUser", false);

        // プロキシパスワードの取得
        mProxyPassword = setParameterObject(param, "ProxyPassword", false);

        // コンテントタイプ
        mContentType = setParameterObject(param, "ConvertContentType", false);

        // Example: min 40 and max 30 give 901, while min 40 with max 0 or -1 passes because a
        // non-positive maximum skips the comparison.
        if (mRetryMaxInterval > 0 && mRetryMinInterval > mRetryMaxInterval) {
            // リトライ間隔（最小）とリトライ間隔（最大）が逆転している場合
            mInternalResult = 901;
        }

        /**** 後処理 ****/
        // ファイルの削除
        deleteDownloadFolder(null);

        // OperationManager 初期設定
        CbioOperationManager.setManagerListener(this);
        // Page downloads run on the "Get" queue, so this is where MaxConnectionCount (clamped to 1
        // to 99) takes effect.
        CbioOperationManager.setMaxConcurrentCount("Get", mMaxConnectionCount);

        // 結果を返す
        int ret = CbioResultType.getResultCode(mClassCode, 0, mCommentCode, mInternalResult);
        // The String helper returns "" rather than null, so length() is safe here. A key of 8
        // characters changes only the returned code (comment 20, category 901) and leaves
        // mInternalResult unchanged, so the instance stays usable; lengths 0 and 16 pass.
        if (0 < mEncryptionKey.length() && mEncryptionKey.length() != 16) {
            // メソッドコード
            int methodCode = 0;
            // 限定コメントコード
            int commentCode = 20;
            // エラーカテゴリ
            int errorCategory = 901;

            ret = CbioResultType.getResultCode(mClassCode, methodCode, commentCode, errorCategory);
        }

        return ret;
    }

    /**
     * terminate 終了処理<br>
     * 通信処理中の場合は中断し、Get接続で保持されていた画像ファイル群を破棄する<br>
     * 以後本クラスのメソッドを呼び出した場合、終了状態のエラーを返す<br>
     * 本メソッドにより本インスタンスのプレフィックスを持つ画像ファイルを削除し、文書IDの削除を要求する
     */
    public void terminate() {

        // The timer is stopped even on a disabled instance, before the enabled check.
        CbioLog.outObjectMethod(3, this, "terminate");
        // タイムアウトをまず止める。
        if (mTimeoutTimer != null) {
            mTimeoutTimer.cancel();
            mTimeoutTimer = null;
        }

        // Only an enabled instance is shut down: a second call finds 905 and returns here, and so
        // does an instance whose initialize() left 901.
        if (!isEnable()) {
            // 初期化されていない
            CbioLog.outStaticError(this.getClass().getName(), "terminate", "!isEnable");
            return;
        }

        /**** 通信処理の中断 ****/
        // イベント状態を終了処理実行済みに変更
        mInternalResult = 905;

        // 送信処理中のスレッドを中断
        CbioOperationManager.cancelOperations("Post", false);

        // 取得処理中のスレッドを中断
        CbioOperationManager.cancelOperations("Get", false);

        // CbioOperationManager終了処理
        CbioOperationManager.terminate();

        // 画像ダウンロード用定義マップの破棄
        if (mDownloadStatusMap != null) {
            // The maps are set to null rather than only cleared; the null checks around map access
            // in downloadEnd, downloadEndNotify, startDownload and the other helpers then skip the
            // work for late results.
            mDownloadStatusMap.clear();
            mDownloadStatusMap = null;
        }
        // 画像ダウンロード準備用ロックマップの破棄
        if (mDounloadLatchMap != null) {
            mDounloadLatchMap.clear();
            mDounloadLatchMap = null;
        }
        // サブスレッド管理マップの破棄
        if (mFutureMap != null) {
            mFutureMap.clear();
            mFutureMap = null;
        }
        // ダウンロードイベントリスナの削除
        if (mDownloadListener != null) {
            mDownloadListener = null;
        }
        // 送信イベントリスナの削除
        if (mUploadListener != null) {
            mUploadListener = null;
        }

        // ダウンロードの進捗サイズの削除
        if (mDownloadLastSizeList != null) {
            mDownloadLastSizeList.clear();
            mDownloadLastSizeList = null;
        }
        // 画像の削除
        deleteDownloadFolder(mFileNamePrefix);

        // ドキュメントIDの削除
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Only files with this session's prefix were removed just above; the delete request
        // carries the same timeout, retry, token and proxy settings as deleteRequest() and
        // whatever mDocumentId holds at this point.
        params.put("ConnectionTimeout", mConnectionTimeout);
        params.put("ReadTimeout", mReadTimeout);
        params.put("RetryCount", mRetryCount);
        params.put("RetryMinInterval", mRetryMinInterval);
        params.put("RetryMaxInterval", mRetryMaxInterval);
        params.put("AuthorizationToken", mAuthorizationToken);

        params.put("ServerName", mServerName);
        params.put("DocumentId", mDocumentId);
        /**** ユーザエージェント認証用パラメータの設定 ****/
        params.put("UserAgent", mUserAgent);
        /**** プロキシ接続用パラメータの設定 ****/
        params.put("ProxyName", mProxyName);
        params.put("ProxyPort", mProxyPort);
        params.put("ProxyUser", mProxyUser);
        params.put("ProxyPassword", mProxyPassword);

        // 時間の計測を有効にするため
        if (mTimeoutTimer == null) {
            // A timer with deleteFlag true cancels mDeleteFuture 1200000 ms later, which frees the
            // get() below if the request hangs.
            mTimeoutTimer = new TimeoutTimer(true);
        }

        DeleteOperation deleteOpe = new DeleteOperation(params);
        // リスナの設定
        deleteOpe.setListener(this);

        // 通信Operationを追加
        Future<?> deleteFuture = mDeleteFuture = CbioOperationManager.addOperation("Delete", deleteOpe);

        try {
            // Blocks the calling thread until the Delete operation ends or is cancelled; any
            // exception, including the CancellationException caused by the timer, is ignored and
            // terminate() returns normally.
            deleteFuture.get();
        } catch (Throwable t) {
            // 例外は無視する
        }
        // 時間の計測を終了
        if (mTimeoutTimer != null) {
            mTimeoutTimer.cancel();
            mTimeoutTimer = null;
        }
    }

    /**
     * setAuthorizationToken 認証トークンの設定で呼び出されるメソッドです<br>
     * 新しくセットされたトークンを保持します<br>
     * Base64エンコードを行います<br>
     * 
     * @param token 認証に使用する文字列
     */
    public void setAuthorizationToken(final String token) {
        // Only masked markers are logged in place of token values. A non-null token is stored
        // Base64-encoded with NO_WRAP over String.getBytes() in the platform default charset, e.g.
        // "abc" becomes "YWJj"; initialize() passes "" when no token is given, which encodes to
        // "".
        CbioLog.outStaticInfo(2, this.getClass().getName(), "setToken" , "old Token:" + (mAuthorizationToken != null ? "***" : null)
                + " new Token:" + (token != null ? "***" : null));

        // 認証トークンがnullの場合処理しない
        if (token == null) {
            // ログ出力
            CbioLog.outStaticError(this.getClass().getName(), "setToken", "parameter => null (token)");
            // null is stored as is, clearing any earlier token, so later request maps carry a null
            // AuthorizationToken.
            mAuthorizationToken = token;
            return;
        }

        // 認証トークンをbase64エンコード
        mAuthorizationToken = Base64.encodeToString(token.getBytes(), Base64.NO_WRAP);

        // ログ
        CbioLog.outStaticInfo(2, this.getClass().getName(), "setToken", "token *** mToken:***");
    }

    /**
     * setDownloadListener 画像ダウンロード終了通知リスナを設定する
     * 
     * @param listener ダウンロード終了時に呼び出されるリスナオブジェクト
     */
    public void setDownloadListener(DownloadInterface listener) {
        CbioLog.outObjectMethod(3, this, "setDownloadListener");
        // The listener is called from operation callback threads through downloadEnd and
        // downloadProgress, and on the caller's thread when download() reports an already saved
        // page; terminate() clears it.
        mDownloadListener = listener;
        return;
    }

    /**
     * setUploadListener 文書変換終了通知リスナを設定する
     * 
     * @param listener 変換終了時に呼び出されるリスナオブジェクト
     */
    public void setUploadListener(UploadInterface listener) {
        CbioLog.outObjectMethod(3, this, "setUploadListener");
        // The listener is called from uploadEnd and uploadProgress, which run on callback threads,
        // on the timeout thread, and on the caller's thread inside cancelUpload; terminate()
        // clears it.
        mUploadListener = listener;
        return;
    }

    /**
     * upload 文書変換リクエストを作成し、サーバに文書ファイルの送信を指示する
     * 
     * @param param 送信する文書ファイルパス、変換指定情報を含むパラメータ群
     * @return ResultCode - 関連コードを含む結果コード
     */
    public int upload(HashMap<String, Object> param) {
        // Every parameter check runs before the status check below, so a malformed request gets a
        // parameter code even while an upload is running. A 0 result only means the Post operation
        // was queued; the outcome arrives later through the upload listener.
        CbioLog.outObjectMethod(3, this, "upload");
        /**** 事前チェック ****/
        // 初期化がされていない場合
        if (!isEnable()) {
            // The current mInternalResult is returned as category, so callers can tell the initial
            // 904, a 901 from initialize() and the 905 of terminate() apart.
            CbioLog.outStaticError(this.getClass().getName(), "upload", "!isEnable");
            return CbioResultType.getResultCode(mClassCode, 2, 4,
                    mInternalResult);
        }

        // SAF使用フラグ
        mUseSAFFlag = false;
        // mUseSAFFlag is overwritten by each upload and set to false when the key is absent;
        // deleteDownloadFolder and daleteImage read the same field later, so an upload changes
        // which storage branch they use.
        if (param.containsKey("UseSAFFlag")) {
            mUseSAFFlag = (Boolean) param.get("UseSAFFlag");
        }

        // SAF使用
        String uploadDocumentFilePathUnused = "";
        // In SAF mode the resolver and document URI come from this call, but the existence check
        // uses the Context stored by initialize().
        if (mUseSAFFlag) {
            if (!param.containsKey("ContentResolver")) {
                // パラメータ設定エラー
                CbioLog.outStaticError(this.getClass().getName(), "upload", "parameter error (ContentResolver)");
                return CbioResultType.getResultCode(mClassCode, 2,
                        11, 902);
            }
            Object contentResolver = param.get("ContentResolver");
            if (contentResolver == null || !(contentResolver instanceof ContentResolver)) {
                // パラメータ設定エラー
                CbioLog.outStaticError(this.getClass().getName(), "upload", "parameter error (ContentResolver)");
                return CbioResultType.getResultCode(mClassCode, 2,
                        11, 902);
            }

            mContentResolver = (ContentResolver) contentResolver;

            if (!param.containsKey("UploadDocumentURI")) {
                // パラメータ設定エラー
                CbioLog.outStaticError(this.getClass().getName(), "upload", "parameter error (UploadDocumentURI)");
                return CbioResultType.getResultCode(mClassCode, 2,
                        11, 902);
            }

            Object uploadFilePath = param.get("UploadDocumentURI");
            if (uploadFilePath == null || !(uploadFilePath instanceof Uri)) {
                // パラメータ設定エラー
                CbioLog.outStaticError(this.getClass().getName(), "upload", "parameter error (UploadDocumentURI)");
                return CbioResultType.getResultCode(mClassCode, 2,
                        11, 902);
            }
            mUploadDocumentUri = (Uri) uploadFilePath;
            // 送信ファイルの存在チェック
            DocumentFile fromSingle = DocumentFile.fromSingleUri(mApplicationContext, mUploadDocumentUri);
            // A null DocumentFile is handled the same as a missing document.
            if (fromSingle == null || !fromSingle.exists()) {
                // ファイルが存在しない：0x502
                CbioLog.outObjectError(this.getClass().getName(), "upload", "file not exists (" + mUploadDocumentUri + ")");
                return CbioResultType.getResultCode(mClassCode, 2,
                        12, 502);
            }
        } else {
            // 送信ファイル情報の存在チェック
            if (!param.containsKey("UploadDocumentFilePath")) {
                // パラメータ設定エラー
                CbioLog.outStaticError(this.getClass().getName(), "upload", "parameter error (UploadDocumentFilePath)");
                return CbioResultType.getResultCode(mClassCode, 2,
                        11, 902);
            }

            Object uploadFilePath = param.get("UploadDocumentFilePath");
            if (uploadFilePath == null || !(uploadFilePath instanceof String)) {
                // パラメータ設定エラー
                CbioLog.outStaticError(this.getClass().getName(), "upload", "parameter error (UploadDocumentFilePath)");
                return CbioResultType.getResultCode(mClassCode, 2,
                        11, 902);
            }
            // The plain path is kept only in this branch; for SAF uploads it stays "", and
            // mUploadDocumentFilePath receives "" while the URI carries the document.
            uploadDocumentFilePathUnused = (String) uploadFilePath;
            // 送信ファイルの存在チェック
            File uploadFile = new File(uploadDocumentFilePathUnused);
            if (!uploadFile.exists()) {
                // ファイルが存在しない：0x502
                CbioLog.outObjectError(this.getClass().getName(), "upload", "file not exists (" + uploadDocumentFilePathUnused + ")");
                return CbioResultType.getResultCode(mClassCode, 2,
                        12, 502);
            }
        }

        // 送信ファイルの種別チェック
        if (!param.containsKey("UploadDocumentType")) {
            // パラメータ設定エラー
            CbioLog.outStaticError(this.getClass().getName(), "upload", "parameter error (!containsKey:UploadDocumentType)");
            return CbioResultType.getResultCode(mClassCode, 2,
                    3, 902);
        }

        Object uploadDocumentType = param.get("UploadDocumentType");
        if (uploadDocumentType == null || !(uploadDocumentType instanceof Integer)) {
            // パラメータ設定エラー
            CbioLog.outStaticError(this.getClass().getName(), "upload", "parameter error (!instanceof:UploadDocumentType)");
            return CbioResultType.getResultCode(mClassCode, 2,
                    2, 902);
        }

        int convertTypeTemp = (Integer) uploadDocumentType;

        // Types outside 1 to 7 are rejected, e.g. 0 and 8 both return comment 13 with category
        // 902; types 2 to 7 additionally need a non-empty encryption key from initialize().
        if (convertTypeTemp < 1 || convertTypeTemp > 7) {
            // 送信ファイル種別の範囲エラー
            CbioLog.outObjectError(this.getClass().getName(), "upload", "parameter error (UploadDocumentType):" + convertTypeTemp);
            return CbioResultType.getResultCode(mClassCode, 2,
                    13, 902);
        }

        // 送信ファイル種別が1以外の場合で暗号化キーが指定されていない場合はエラー
        if (convertTypeTemp != 1
                && (mEncryptionKey == null || mEncryptionKey.length() <= 0)) {
            // 暗号化キーの指定不正
            CbioLog.outObjectError(this.getClass().getName(), "upload", "parameter error (UploadDocumentType):" + convertTypeTemp);
            return CbioResultType.getResultCode(mClassCode, 2,
                    19, 902);
        }

        // 送信ファイル種別が1で暗号化キーが null or "" の場合
        String encriptKey = mEncryptionKey;
        // For type 1 without a key the key is set to "" and the prefix replaced, e.g. at 09:30:00
        // it becomes IMAGE_093000_; later downloads and terminate()'s cleanup use this prefix.
        if (convertTypeTemp == 1 && (encriptKey == null || encriptKey.length() <= 0)) {
            // ファイル名の接頭語の更新
            mEncryptionKey = "";
            mFileNamePrefix = "IMAGE" + FILE_TIME_FORMAT.format(new Date());
        }

        // プリントチケット情報の存在チェック
        if (!param.containsKey("PrintTicket")) {
            // パラメータ設定エラー
            CbioLog.outStaticError(this.getClass().getName(), "upload", "parameter error (!containsKey:PrintTicket)");
            return CbioResultType.getResultCode(mClassCode, 2,
                    3, 902);
        }

        Object printTicketParams = param.get("PrintTicket");
        if (printTicketParams == null || !(printTicketParams instanceof String)) {
            // パラメータ設定エラー
            CbioLog.outStaticError(this.getClass().getName(), "upload", "parameter error (!instanceof:PrintTicket)");
            return CbioResultType.getResultCode(mClassCode, 2,
                    2, 902);
        }

        // プリントチケット情報の取得
        String printTicketUrl = (String) printTicketParams;

        // NOT_UPLOADED and OTHER_ERROR accept the request; DURING_UPLOAD, DURING_GET_IMAGE_URL and
        // any other value, which here is ALREADY_UPLOADED, refuse it with their own codes.
        switch (mPostStatus) {
        case DURING_UPLOAD:
            // 処理中
            CbioLog.outStaticError(this.getClass().getName(), "upload", "during upload");
            return CbioResultType.getResultCode(mClassCode, 2, 8,
                    301);
        case DURING_GET_IMAGE_URL:
            // 画像URL取得中はエラー
            CbioLog.outStaticError(this.getClass().getName(), "upload", "during get index URLs");
            return CbioResultType.getResultCode(mClassCode, 2, 300,
                    300);
        case NOT_UPLOADED:
            break;
        case OTHER_ERROR:
            break;
        default:
            // 送信回数オーバーエラー
            CbioLog.outStaticError(this.getClass().getName(), "upload", "post count over");
            return CbioResultType.getResultCode(mClassCode, 2, 15,
                    302);
        }

        // The request fields are stored only after every check passed, so a refused call leaves
        // the previous upload's settings in place for a later URL re-fetch.
        mUploadDocumentFilePath = uploadDocumentFilePathUnused;
        mUploadDocumentType = convertTypeTemp;
        mPrintTicket = printTicketUrl;

        // Operationの設定、追加
        startUpload();

        // 結果を返す
        return CbioResultType.getResultCode(mClassCode, 2, 0,
                0);
    }

    /**
     * download 画像ダウンロードリクエストを作成し、画像URLからのダウンロード実行を指示する<br>
     * 画像取得状態が不正な場合はエラーを返す <br>
     * ダウンロード済みのページを要求された場合は前回の結果を通知する<br>
     * 
     * @param pageNumber 画像ダウンロードを指定するページ番号(1origin)
     * @return ResultCode - 関連コードを含む結果コード
     */
    public int download(int pageNumber) {
        CbioLog.outObjectMethod(3, this, "download");

        // The category is captured before any check and passed through by the returns below, so an
        // accepted request returns category 0.
        int errorCategory = mInternalResult;

        /**** イベントステータスチェック ****/
        // 初期化されたかチェック
        if (!isEnable()) {
            CbioLog.outStaticError(this.getClass().getName(), "download", "!isEnable");
            // A 901 from initialize() is reported with category 904 and comment 5; other disabled
            // states pass through unchanged with comment 4.
            if (errorCategory == 901) {
                // パラメータエラー
                return CbioResultType.getResultCode(mClassCode, 1,
                        5, 904);
            } else {
                return CbioResultType.getResultCode(mClassCode, 1, 4,
                        errorCategory);
            }
        }

        // mPageCount stays 0 until an upload succeeds, so the status chooses the error: 903 before
        // any upload, 301 while uploading, and 300 for any other status such as a cancelled upload
        // or a pending URL re-fetch.
        if (mPageCount == 0 && mPostStatus == NOT_UPLOADED) {
            // アップロードが行われていない場合NOT_UPLOADED
            CbioLog.outStaticError(this.getClass().getName(), "download", "mPageCount = 0 NOT_UPLOADED");
            return CbioResultType.getResultCode(mClassCode, 1,
                    7, 903);

        } else if (mPageCount == 0 && mPostStatus == DURING_UPLOAD) {
            // アップロード中の場合DURING_UPLOAD_ERROR
            CbioLog.outStaticError(this.getClass().getName(), "download", "mPageCount = 0 DURING_UPLOAD_ERROR");
            return CbioResultType.getResultCode(mClassCode, 1,
                    8, 301);
        } else if (mPageCount == 0) {
            // ページ数が0の場合
            CbioLog.outStaticError(this.getClass().getName(), "download", "mPageCount = 0 ALREADY_UPLOADED_ERROR");
            return CbioResultType.getResultCode(mClassCode, 1,
                    9, 300);
        }

        // ダウンロード状態を取得
        DownloadData targetDownloadData = null;
        // The page state is read under mLock because callback threads put and update entries in
        // mDownloadStatusMap.
        synchronized (mLock) {
            if (mDownloadStatusMap != null) {
                targetDownloadData = mDownloadStatusMap.get(pageNumber);
            }
        }

        // A saved page (status 2) is reported again at once on this thread with its earlier file
        // path and no network request; this runs before the range check, and out-of-range pages
        // have no entry here.
        if (targetDownloadData != null && targetDownloadData.getDownloadStatus() == 2) {
            int resultCode = CbioResultType.getResultCode(mClassCode, 3, 18,
                    0);

            downloadEndNotify(pageNumber, targetDownloadData.getFilePath(), resultCode);
            return errorCategory;
        }

        // If postNotify event 6 interrupted URL fetching, requesting any page restarts it;
        // startUpload(true) moves the status to ALREADY_UPLOADED, so the next download() does not
        // restart it again.
        if (mPostStatus == DURING_GET_IMAGE_URL) {
            // 画像URLが取得されていない場合
            startUpload(true);

        }
        // Page numbers are 1-based: with mPageCount 5, pages 1 to 5 pass, and 0 or 6 return
        // comment 10 with category 902.
        if (pageNumber < 1 || mPageCount < pageNumber) {
            // ページ数の範囲外のチェック
            // 0ページが指定された場合にもエラー
            CbioLog.outObjectError(this.getClass().getName(), "download", "pageNumber:" + pageNumber);
            return CbioResultType.getResultCode(mClassCode, 1, 10,
                    902);
        }

        // ダウンロード開始
        startDownload(pageNumber);

        // 結果コードを返す
        return CbioResultType.getResultCode(mClassCode, 1, 0, errorCategory);
    }

    /**
     * cancelUpload 送信中の処理をキャンセルする<br>
     */
    public void cancelUpload() {
        CbioLog.outObjectMethod(3, this, "cancelUpload");
        if (!isEnable()) {
            // 初期化されていない
            CbioLog.outStaticError(this.getClass().getName(), "cancelUpload", "!isEnable");
            return;
        }
        // 内部ステータスの確認
        synchronized (mLock) {
            // Only a running upload whose end postNotify has not reported yet is cancelled;
            // otherwise the call does nothing.
            if (mPostStatus != DURING_UPLOAD || mIsNotified) {
                return;
            }
            if (mFutureMap != null && mFutureMap.get(0) != null) {
                // Detaching the listener first keeps a late postNotify from this operation out of
                // the state updates below; the Future under key 0 is the one startUpload stored
                // for it.
                currentUploadOperation.setListener(null);
                // 送信中の場合のみ送信キャンセルを行う
                Future<?> futureObj = mFutureMap.get(0);

                futureObj.cancel(true);

                // uploadEnd still sees DURING_UPLOAD, so it reports the end with result 350 to the
                // upload listener, sets NOT_UPLOADED and removes key 0 from mFutureMap.
                uploadEnd(0, 350);

                // Overriding NOT_UPLOADED with OTHER_ERROR makes later uploadEnd calls return
                // early while upload() still accepts a new request.
                mPostStatus = OTHER_ERROR;
            }
        }
    }

    /**
     * onNetworkConnected ネットワーク復帰時の処理<br>
     * 画像URL一覧の取得が中断されている場合は、download()と同じく再取得を開始する
     */
    public void onNetworkConnected() {
        CbioLog.outObjectMethod(3, this, "onNetworkConnected");
        if (!isEnable()) {
            return;
        }
        // Only an interrupted URL fetch is resumed; running uploads and downloads are left to
        // their own operations.
        if (mPostStatus == DURING_GET_IMAGE_URL) {
            startUpload(true);
        }
    }

    /**
     * onNetworkDisconnected ネットワーク切断時の処理<br>
     * 実行中のオペレーションは自身の接続エラーとリトライで結果を通知する
     */
    public void onNetworkDisconnected() {
        // Only logs; nothing is cancelled or changed here.
        CbioLog.outObjectMethod(3, this, "onNetworkDisconnected");
    }

    /**
     * cancelDownload 指定ページの画像ファイルダウンロードをキャンセルする<br>
     * ダウンロード済みの場合は画像ファイルを削除する
     * 
     * @param pageNumber キャンセルを指定するページ番号(1origin)
     */
    public void cancelDownload(int pageNumber) {
        CbioLog.outObjectMethod(3, this, "cancelDownload");
        // インスタンスの識別
        if (!isEnable()) {
            CbioLog.outStaticError(this.getClass().getName(), "cancelDownload", "!isEnable");
            return;
        }
        // pageNumberチェック
        if (pageNumber < 1 || mPageCount < pageNumber) {
            // 範囲外
            CbioLog.outObjectError(this.getClass().getName(), "cancelDownload", "pageNumber:" + pageNumber);
            // Out-of-range pages are ignored apart from the log entry.
            return;
        }

        // ダウンロード状態
        DownloadData targetDownloadData = null;
        synchronized (mLock) {
            if (mDownloadStatusMap != null) {
                targetDownloadData = mDownloadStatusMap.get(pageNumber);
            }
        }
        if (targetDownloadData != null) {
            int downStatus = targetDownloadData.getDownloadStatus();
            // Status 1 is a running download, 2 a saved page and 0 a page not yet fetched; a page
            // in status 0 is left unchanged.
            switch (downStatus) {
            // The end is reported with 450 only when a Future was found and cancelled;
            // downloadEndNotify lists 450 among the results that do not stop other downloads. The
            // file is then deleted and the page reset whether or not a Future existed.
            case 1:
                boolean canceled = false;
                synchronized (mLock) {
                    if (mFutureMap != null && mFutureMap.get(pageNumber) != null) {
                        mFutureMap.get(pageNumber).cancel(true);
                        canceled = true;
                    }
                }
                if (canceled) {
                    downloadEnd(pageNumber, targetDownloadData.getFilePath(), 450);
                }
                daleteImage(pageNumber);
                targetDownloadData.setDefaultSetting();
                break;
            // A saved page loses its file and its DownloadData returns to its default settings; no
            // end notice is sent for it.
            case 2:
                daleteImage(pageNumber);
                targetDownloadData.setDefaultSetting();
            default:
                break;
            }
        }
    }

    /**
     * deleteDocument サーバ上の文書の削除を要求する
     * 
     * @return 削除結果 文書IDがない場合は1001
     */
    public int deleteDocument() {
        // No request is made and 1001 is returned while no document ID has arrived through
        // postNotify event 4; otherwise deleteRequest blocks until the Delete operation ends.
        int result = 1001;
        if (mDocumentId.length() != 0) {
            result = deleteRequest(5, mDocumentId);
            // The stored ID is cleared unless the result is 1001 or 1002: a 204 reply gives 0 and
            // clears it, while 1001 from a request that got no deleteNotify keeps it for another
            // try.
            if (result != 1001 && result != 1002) {
                mDocumentId = "";
            }
        }
        return result;
    }

    /**
     * getConnectionTimeout 接続タイムアウト時間(ミリ秒)を取得します
     * 
     * @return 設定された接続タイムアウト時間(ミリ秒)
     */
    public int getConnectionTimeout() {
        return mConnectionTimeout;
    }

    /**
     * getReadTimeout 読込タイムアウト時間(ミリ秒)を取得します
     * 
     * @return 設定された読込タイムアウト時間(ミリ秒)
     */
    public int getReadTimeout() {
        // Always the read-timeout constant, 0, since initialize() copies it instead of reading a
        // parameter.
        return mReadTimeout;
    }

    /**
     * getRetryCount リトライ回数を取得します
     * 
     * @return リトライ回数
     */
    public int getRetryCount() {
        return mRetryCount;
    }

    /**
     * getMaxConnectionCount 最大同時接続数を取得します
     * 
     * @return 最大同時接続数
     */
    public int getMaxConnectionCount() {
        return mMaxConnectionCount;
    }

    /**
     * getDownloadDataPath ダウンロードデータパスを取得します
     * 
     * @return ダウンロードデータパス
     */
    public String getDownloadDataPath() {
        return mDownloadDataPath;
    }

    /**
     * getRetryMinInterval リトライ間隔（最小）を取得します
     * 
     * @return リトライ間隔（最小）
     */
    public int getRetryMinInterval() {
        return mRetryMinInterval;
    }

    /**
     * getRetryMaxInterval リトライ間隔（最大）を取得します
     * 
     * @return リトライ間隔（最大）
     */
    public int getRetryMaxInterval() {
        return mRetryMaxInterval;
    }

    /**
     * getEncryptionKey 暗号鍵を取得します
     * 
     * @return 暗号鍵
     */
    public String getEncryptionKey() {
        return mEncryptionKey;
    }

    /**
     * postNotify 送信が行われた時にサブスレッドから呼び出されるCallBack関数です
     * 
     * @param result サブスレッドにて行われた処理の結果です
     */
    @Override
    public void postNotify(final HttpPostEvent result) {

        // Event types: 0 upload progress, 1 completion with page count and URLs, 2 the convert job
        // ID, 4 the document ID that deleteDocument() and terminate() send back, 6 an intermediate
        // response; any other type is ignored.
        if (result == null) {
            // パラメータがnullの場合
            CbioLog.outStaticError(this.getClass().getName(), "postNotify", "HttpPostEvent null");
            return;
        }

        // 送信プログレスの場合
        if (result.getHttpEventType() == 0) {
            // プログレス処理の呼び出し
            uploadProgress(result.getBytes(), result.getTotalBytes());
        } else if (result.getHttpEventType() == 1) {

            // On success, the latch and status maps are built only while they are empty, which is
            // once per initialize(). A URL re-fetch after event type 6 therefore keeps each page's
            // existing DownloadData and status. After this block, completion reaches uploadEnd
            // only while mIsNotified is false, and mIsNotified is reset only by initialize() and a
            // new upload.
            // Repeated completions and a re-fetch completion are not reported again. OTHER_ERROR
            // is skipped because cancelUpload has already reported the end.
            if (CbioResultType.getCbioResultCode(result.getResultCode()) == 0) {
                synchronized (mLock) {
                    if (mDounloadLatchMap.size() <= 0) {
                        for (int i = 1; i <= result.getPageCount(); i++) {
                            mDounloadLatchMap.put(i, new CountDownLatch(1));
                        }
                    }

                    if (mDownloadStatusMap.size() <= 0) {
                        for (int i = 1; i <= result.getPageCount(); i++) {
                            DownloadData dd = new DownloadData();
                            dd.setDownloadStatus(0);
                            mDownloadStatusMap.put(i, dd);
                        }
                    }
                }

                ArrayList<String> urlList = result.getURLs();
                if (urlList != null) {
                    // URLs are matched to pages by position: with three URLs, pages 1, 2 and 3 get
                    // list entries 0, 1 and 2; a URL for a page with no DownloadData is dropped.
                    for (int i = 1; i <= urlList.size(); i++) {
                        synchronized (mLock) {
                            DownloadData dd = mDownloadStatusMap.get(i);
                            if (dd != null) {
                                dd.setUrl(urlList.get(i - 1));
                                // ダウンロードステータスに更新
                                if (mDownloadStatusMap != null) {
                                    mDownloadStatusMap.put(i, dd);
                                }
                                // ロックの解除
                                CountDownLatch latch = null;
                                if (mDounloadLatchMap != null) {
                                    latch = mDounloadLatchMap.get(i);
                                    // Each page latch has count 1 and is handed to that page's
                                    // DownloadOperation as "Latch"; it is released when the page's
                                    // first URL arrives, and a later re-fetch finds count 0 and
                                    // leaves it alone.
                                    if (latch != null && latch.getCount() > 0) {
                                        mDounloadLatchMap.get(i).countDown();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // 終了イベントが呼び出されたかチェック
            if (!mIsNotified && mPostStatus != OTHER_ERROR) {

                // すでにキャンセルで終了している場合は終了処理をしない
                // 送信処理終了の呼び出し &&
                // キャンセルの場合はcancel側で処理を行っているので処理しない
                // 終了通知が複数回呼ばれる可能性があるのでそのためのフラグ処理
                // Set before the listener runs, so an upload() it starts keeps its reset flag.
                mIsNotified = true;
                // The page count becomes mPageCount only if uploadEnd finds the converted result
                // to be 0 and the count below 100.
                uploadEnd(result.getPageCount(), result.getResultCode());
            }

        } else if (result.getHttpEventType() == 2) {
            // 変換ジョブIDの場合
            mConvertJobId = result.getConvertJobId();
            // 変換ジョブIDの出力
            CbioLog.outStaticInfo(2, this.getClass().getName(), "postNotify",
                    "■ConvertJobId:" + mConvertJobId);

        } else if (result.getHttpEventType() == 4) {
            // 文書IDの場合
            mDocumentId = result.getDocumentId();
            // 文書IDの出力
            CbioLog.outStaticInfo(2, this.getClass().getName(), "postNotify",
                    "■DocumentId:" + mDocumentId);

            // 中間応答コード
        } else if (result.getHttpEventType() == 6) {

            // Each page that is neither saved nor already reported gets an end notice with result
            // 400 through downloadEnd, so the app hears about every page the interruption affects
            // exactly once.
            for (int i = 1; i <= result.getPageCount(); i++) {
                if (!checkPageDownloadStatus(i)) {
                    // ステータス更新
                    downloadEnd(i, "", 400);
                }

            }
            // The status is set under mLock; download() and onNetworkConnected() react to it by
            // restarting URL fetching.
            synchronized (mLock) {
                mPostStatus = DURING_GET_IMAGE_URL;
            }
            // Queued and running page downloads are cancelled as well.
            CbioOperationManager.cancelOperations("Get", false);
        }
    }

    /**
     * getNotify 画像取得が行われた時にサブスレッドから呼び出されるCallBack関数です
     * 
     * @param result サブスレッドにて行われた処理の結果
     */
    @Override
    public void getNotify(final HttpGetEvent result) {
        // Type 0 carries byte progress for one page and type 1 its end with the saved path; other
        // event types are ignored.
        if (result == null) {
            // パラメータがnullの場合
            CbioLog.outStaticError(this.getClass().getName(), "getNotify", "HttpGetEvent null");
            return;
        }

        // 受信プログレスの場合
        if (result.getHttpEventType() == 0) {
            // プログレス処理の呼び出し
            downloadProgress(result.getPageNumber(), result.getBytes(), result.getTotalBytes());
        } else if (result.getHttpEventType() == 1) {
            // 受信処理終了の呼び出し
            downloadEnd(result.getPageNumber(), result.getFilePath(), result.getResultCode());
        }
    }

    /**
     * deleteNotify 文書削除要求の結果時、サブスレッドから呼び出されるCallBack関数です
     * 
     * @param result サブスレッドにて行われた処理の結果です
     */
    @Override
    public void deleteNotify(final HttpDeleteEvent result) {

        if (result == null) {
            // パラメータがnullの場合
            CbioLog.outStaticError(this.getClass().getName(), "deleteNotify", "HttpDeleteEvent null");
            return;
        }

        // Only event type 5 stores the HTTP status, which deleteRequest() reads after its get()
        // returns; every event is logged with its result code.
        if (result.getEventType() == 5) {

            // 文書ID削除の結果
            mDeleteDocumentIdStatus = result.getHttpStatusCode();

            // 結果コードのログ
            int retCode = CbioResultType.getCbioResultCode(result.getResultCode());

            CbioLog.outStaticInfo(2, this.getClass().getName(), "deleteNotify", "DeleteDocument:ResultCode:" + retCode);
        }

        // 削除処理結果
        CbioResultType.resultLog("deleteNotify", result.getResultCode());
    }

    /**
     * Nothing is done when the manager reports a cancellation.
     */
    @Override
    public void operationCanceledNotify() {

    }

    /**
     * Get通信の終了を呼び出すメソッド<br>
     * 画像取得完了イベントリスナ呼び出し<br>
     * Future登録・リセット<br>
     * 必要があればタイムアウトタイマーを停止<br>
     * 
     * @param pageNumber ページ番号
     * @param filePath ファイルパス
     * @param resultCode 結果コード
     */
    private void downloadEnd(int pageNumber, String filePath, int resultCode) {

        // Once the instance is disabled, for example after terminate(), late results are dropped
        // without notifying the listener.
        if (isEnable()) {

            // 結果コードを設定
            int downResultCode = resultCode;

            DownloadData downloadData = null;
            synchronized (mLock) {
                if (mDownloadStatusMap != null) {
                    downloadData = mDownloadStatusMap.get(pageNumber);
                }
            }
            if (downloadData != null) {
                // パスを変更
                downloadData.setFilePath(filePath);
                // On success the page is marked saved (2); on failure any partial file is deleted
                // and the page returns to 0 so it can be requested again; either way it is marked
                // as notified, which checkPageDownloadStatus reads.
                if (CbioResultType.getCbioResultCode(resultCode) == 0) {
                    // ダウンロード成功：保存完了
                    downloadData.setDownloadStatus(2);
                } else {
                    // ダウンロードエラー
                    daleteImage(pageNumber);
                    downloadData.setDownloadStatus(0);
                }
                downloadData.setNotificationStatus(true);
            }

            // The listener gets the code as converted by downloadEndNotify, which also stops the
            // other downloads for a fatal code.
            downloadEndNotify(pageNumber, filePath, downResultCode);

            synchronized (mLock) {

                if (mFutureMap != null) {
                    mFutureMap.remove(pageNumber);
                    // 送信スレッド分を除いた接続数
                    int futureMap = mFutureMap.size();
                    // Key 0 belongs to the upload and is not counted: with Futures under keys 0
                    // and 3, ending page 3 leaves one entry, minus the upload gives 0, and the
                    // shared timeout timer is stopped.
                    if (0 <= mFutureMap.indexOfKey(0)) {
                        futureMap -= 1;
                    }
                    if (futureMap <= 0) {
                        // 終了タイムアウトのキャンセル
                        if (mTimeoutTimer != null) {
                            mTimeoutTimer.cancel();
                            mTimeoutTimer = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * downloadEndNotify ダウンロード完了処理<br>
     * 異常終了の場合は取得処理を中断し、未完了ページの状態を初期化する
     * 
     * @param pageNumber ページ番号
     * @param filePath ファイルパス
     * @param resultCode コード
     */
    private synchronized void downloadEndNotify(int pageNumber, String filePath, int resultCode) {
        // synchronized on this instance, so end notices from several Get threads and the timeout
        // thread are handled one at a time.
        int result = CbioResultType.getCbioResultCode(resultCode);
        switch (result) {
        // Converted results 0, 100 and 450 go straight to the listener; any other value cancels
        // all Get work and resets the pages first.
        case 0:
        case 100:
        case 450:
            break;

        default:
            synchronized (mLock) {
                // 取得処理の中断
                CbioOperationManager.cancelOperations("Get", false);
                if (mDownloadStatusMap != null) {
                    for (int i = 1; i <= mPageCount; i++) {
                        DownloadData dData = mDownloadStatusMap.get(i);
                        if (dData != null) {
                            switch (dData.getDownloadStatus()) {
                            // A page still downloading loses its partial file and then falls
                            // through to the reset below; saved pages (status 2) keep their file.
                            case 1:
                                // ファイル削除
                                daleteImage(i);
                            case 0:
                                // 未ダウンロード状態に変更
                                dData.setDefaultSetting();
                                break;

                            default:
                                break;
                            }
                        }
                    }
                }
            }
            break;
        }
        // リスナの呼び出し
        if (mDownloadListener != null) {
            // The listener receives the converted code, not the raw resultCode, and pageNumber 0
            // when the timeout fired.
            mDownloadListener.downloadEnd(pageNumber, filePath, result);
        }
    }

    /**
     * uploadEnd 送信の終了を呼び出すメソッド<br>
     * 文書変換完了イベントリスナ呼び出し<br>
     * Future登録・リセット<br>
     * 必要があればタイムアウトタイマーを停止<br>
     * 
     * @param pageCount ページ数
     * @param resultCode 結果コード
     */
    private synchronized void uploadEnd(int pageCount, int resultCode) {

        // A disabled instance skips straight to the Future cleanup. Otherwise a success with 100
        // or more pages becomes 303: 120 pages give 303, status NOT_UPLOADED and an unchanged
        // mPageCount, while 12 pages give ALREADY_UPLOADED and mPageCount 12.
        if (isEnable()) {

            // すでにキャンセルがかけられていた場合は処理をせず抜ける
            if (mPostStatus != OTHER_ERROR && mPostStatus != NOT_UPLOADED) {
                // 変換結果コードの設定
                int errorCode = CbioResultType.getCbioResultCode(resultCode);

                // エラーコードがなく、ページ数が上限以上の時
                if (errorCode == 0 && pageCount >= 100) {
                    // ページ数範囲外
                    errorCode = 303;
                }
                if (errorCode == 0) {
                    // ページ数保持
                    mPostStatus = ALREADY_UPLOADED;
                    mPageCount = pageCount;
                } else {
                    // アップロードエラー
                    mPostStatus = NOT_UPLOADED;
                }
                // 結果コードのログ
                CbioResultType.resultLog("documentUploadEnd (page count:" + pageCount + ")", resultCode);

                // リスナの呼び出し
                if (mUploadListener != null) {
                    // リスナの呼び出し
                    mUploadListener.uploadEnd(pageCount, errorCode);
                }
            } else {
                // With OTHER_ERROR or NOT_UPLOADED the end was already reported, by cancelUpload
                // or an earlier call, and cancelUpload's own uploadEnd call already removed key 0,
                // so the cleanup below is skipped.
                return;
            }

        }

        synchronized (mLock) {

            // 登録Futureの解除
            if (mFutureMap != null && mFutureMap.get(0) != null) {
                // マップからの削除
                mFutureMap.remove(0);
                int futureMap = mFutureMap.size();
                // Unlike downloadEnd, every remaining entry counts here, so the timer keeps
                // running while any page download is pending.
                if (futureMap == 0) {
                    // 終了タイムアウトのキャンセル
                    if (mTimeoutTimer != null) {
                        mTimeoutTimer.cancel();
                        mTimeoutTimer = null;
                    }
                }
            }
        }

    }

    /**
     * downloadProgress 画像ダウンロード進捗イベント通知 設定されたリスナにイベントを通知する
     */
    private void downloadProgress(int pageNumber, long now, long max) {

        // 進捗情報の保持
        setDownloadLastSizeList(pageNumber, max - now);

        // The remaining byte count is stored even on a disabled instance, e.g. now 2000 of max
        // 5000 stores 3000 for the page; SparseArray.append replaces the value of an existing key.
        if (isEnable()) {
            // リスナの呼び出し
            if (mDownloadListener != null) {
                mDownloadListener.downloadProgress(pageNumber, now, max);
            }
        }
    }

    /**
     * uploadProgress 文書変換進捗イベント通知 設定されたリスナにイベントを通知する
     */
    private void uploadProgress(long now, long max) {

        // Progress reaches the listener only while the instance is enabled.
        if (isEnable()) {
            // リスナの呼び出し
            if (mUploadListener != null) {

                mUploadListener.uploadProgress(now, max);

            }
        }
    }

    /**
     * deleteDownloadFolder ダウンロードフォルダ内のファイルを削除し、フォルダを削除します。<br>
     * 
     * @param prefix 削除対象のファイル名のプレフィックス(nullの場合は全ファイル)
     */
    private void deleteDownloadFolder(String prefix) {
        CbioLog.outObjectMethod(3, this, "deleteDownloadFolder");
        // Which storage is cleaned depends on mUseSAFFlag at call time; in both branches only
        // plain files directly inside the Download folder are removed, subfolders are skipped.
        if (mUseSAFFlag) {
            // SAF使用した場合
            DocumentFile treeDocumentFile = DocumentFile.fromTreeUri(mApplicationContext, mDownloadDataUri);
            // The folder is looked up by the name "Download" under the tree URI; if it is absent
            // or not a directory there is nothing to delete.
            DocumentFile downloadTree = treeDocumentFile.findFile("Download");
            if (downloadTree == null || !downloadTree.isDirectory()) {
                return;
            }

            // Read, write and prefix URI permissions are granted on the Download folder's URI
            // before its files are listed and deleted.
            mApplicationContext.grantUriPermission(mApplicationContext.getPackageCodePath(),
                    downloadTree.getUri(), Intent.FLAG_GRANT_PREFIX_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            DocumentFile[] treeFileList = downloadTree.listFiles();
            if (treeFileList != null) {
                for (DocumentFile filename : treeFileList) {
                    if (!filename.isFile()) {
                        continue;
                    }
                    // A null prefix removes every file; terminate() passes the session prefix, so
                    // with prefix CNPSDC_DownloadData_page_140509_ a file starting IMAGE_ is kept.
                    if (prefix != null) {
                        // プレフィックスが指定されていれば一致しないファイルは削除しない
                        if (!filename.getName().startsWith(prefix)) {
                            continue;
                        }
                    }

                    filename.delete();
                }
            }
            // Deletion of the folder itself is requested after the loop, even when files were kept
            // because they did not match the prefix.
            downloadTree.delete();
        } else {
            // The non-SAF folder is DownloadDataPath plus "/Download"; listFiles() returns null
            // when it does not exist, which skips the loop.
            final File dirFile = new File(mDownloadDataPath + "/Download");
            final File[] fileList = dirFile.listFiles();
            if (fileList != null) {
                for (final File fileName : fileList) {
                    if (!fileName.isFile()) {
                        continue;
                    }

                    if (prefix != null) {
                        // プレフィックスが指定されていれば一致しないファイルは削除しない
                        if (!fileName.getName().startsWith(prefix)) {
                            continue;
                        }
                    }

                    fileName.delete();
                }
            }
            // ファイル名の重複防止
            File deleteDirFile = new File(dirFile.getAbsolutePath() + System.currentTimeMillis());
            // The folder is renamed to its own path plus the current milliseconds before deletion,
            // so the name Download is free again at once; File.delete() removes the renamed folder
            // only if it is empty.
            dirFile.renameTo(deleteDirFile);
            deleteDirFile.delete();
        }
    }

    /**
     * startUpload Upload時処理
     */
    private void startUpload() {
        // A new upload, as opposed to resuming the URL list of the current one.
        startUpload(false);
    }

    /**
     * startUpload Upload時処理
     * 
     * @param boolRegetURLFlg 画像URLの再取得の場合true
     */
    private void startUpload(boolean boolRegetURLFlg) {
        // 文書変換状態の更新
        mPostStatus = boolRegetURLFlg ? ALREADY_UPLOADED : DURING_UPLOAD;

        // The operation receives every session setting; for a SAF upload UploadDocumentFilePath is
        // "" and UploadDocumentURI carries the document.
        HashMap<String, Object> paramas = new HashMap<String, Object>();
        paramas.put("ServerName", mServerName);
        paramas.put("ConnectionTimeout", mConnectionTimeout);
        paramas.put("ReadTimeout", mReadTimeout);
        paramas.put("RetryCount", mRetryCount);
        paramas.put("RetryMinInterval", mRetryMinInterval);
        paramas.put("RetryMaxInterval", mRetryMaxInterval);
        paramas.put("UploadDocumentFilePath", mUploadDocumentFilePath);
        paramas.put("AuthorizationToken", mAuthorizationToken);
        paramas.put("UploadDocumentType", mUploadDocumentType);
        paramas.put("DownloadDataPath", mDownloadDataPath);
        paramas.put("PrintTicket", mPrintTicket);
        // ユーザエージェント
        paramas.put("UserAgent", mUserAgent);
        // プロキシネーム
        paramas.put("ProxyName", mProxyName);
        // プロキシポート
        paramas.put("ProxyPort", mProxyPort);
        // プロキシユーザ
        paramas.put("ProxyUser", mProxyUser);
        // プロキシパスワード
        paramas.put("ProxyPassword", mProxyPassword);

        // コンテントタイプ
        paramas.put("ConvertContentType", mContentType);

        // ResumeGetURLList is true only on the re-fetch path from download() or
        // onNetworkConnected().
        paramas.put("ResumeGetURLList", boolRegetURLFlg);
        paramas.put("ContentResolver", mContentResolver);
        paramas.put("UseSAFFlag", mUseSAFFlag);
        // SAF
        paramas.put("UploadDocumentURI", mUploadDocumentUri);
        paramas.put("Context", mApplicationContext);

        // A new timeout timer starts only when no upload or download Future is registered;
        // otherwise the running timer keeps going and also covers this request.
        if (mFutureMap != null && mFutureMap.size() == 0) {
            // 通信開始とともにタイムアウトタイマースタート
            if (mTimeoutTimer != null) {
                mTimeoutTimer.cancel();
            }
            mTimeoutTimer = new TimeoutTimer(false);
        }

        if (!boolRegetURLFlg) {
            // A new upload detaches the previous operation's listener so its late callbacks cannot
            // change this session's state, and resets mIsNotified so this upload's completion gets
            // reported.
            if (currentUploadOperation != null) {
                currentUploadOperation.setListener(null);
            }
            mIsNotified = false;
            currentUploadOperation = new UploadOperation(paramas);
            currentUploadOperation.setListener(this);
        } else {
            // The re-fetch reuses the operation with new parameters; it is reached only from
            // DURING_GET_IMAGE_URL, which postNotify sets from an operation created in the branch
            // above, so currentUploadOperation is set.
            currentUploadOperation.setParams(paramas);
        }

        synchronized (mLock) {
            if (mFutureMap != null) {
                // Key 0 is reserved for the upload; queuing again replaces any earlier Future
                // under that key.
                mFutureMap.put(0,
                        CbioOperationManager.addOperation("Post", currentUploadOperation));
            }
        }
    }

    /**
     * startDownload Download時処理
     * 
     */
    private void startDownload(int pageNumber) {

        DownloadData dData = null;
        synchronized (mLock) {
            if (mDownloadStatusMap != null) {
                dData = mDownloadStatusMap.get(pageNumber);
            }
        }
        // Pages without an entry do nothing, and status 1 means the page is already downloading,
        // so a repeated request is ignored.
        if (dData != null) {
            // 設定されたページのダウンロード状態の取得
            switch (dData.getDownloadStatus()) {

            // ダウンロード済み
            case 2:
                // A saved page is reported again with its stored path and a code built from method
                // code 3 and comment 18, without a request.
                int resultCode = CbioResultType.getResultCode(mClassCode, 3, 18,
                        0);

                downloadEndNotify(pageNumber, dData.getFilePath(), resultCode);

                break;

            // 未取得
            case 0:
                // The DownloadData itself is passed as PageInfo, so the operation and the status
                // map hold the same page object.
                HashMap<String, Object> params = new HashMap<String, Object>();
                /**** Download設定 ****/
                params.put("FileNamePrefix", mFileNamePrefix);
                // ページ番号
                params.put("PageNumber", pageNumber);
                // ダウンロード状態
                params.put("PageInfo", dData);
                // コネクションタイムアウト
                params.put("ConnectionTimeout", mConnectionTimeout);
                // 読み取りタイムアウト
                params.put("ReadTimeout", mReadTimeout);
                // リトライカウント
                params.put("RetryCount", mRetryCount);
                // リトライインターバル最小
                params.put("RetryMinInterval", mRetryMinInterval);
                // リトライインターバル最大
                params.put("RetryMaxInterval", mRetryMaxInterval);
                // 暗号化キー
                params.put("EncryptionKey", mEncryptionKey);
                // 認証トークン
                params.put("AuthorizationToken", mAuthorizationToken);

                /**** ユーザエージェント認証用パラメータの設定 ****/
                params.put("UserAgent", mUserAgent);

                /**** プロキシ接続用パラメータの設定 ****/
                params.put("ProxyName", mProxyName);
                params.put("ProxyPort", mProxyPort);
                params.put("ProxyUser", mProxyUser);
                params.put("ProxyPassword", mProxyPassword);

                // ロック設定
                params.put("Latch", mDounloadLatchMap.get(pageNumber));

                /**** SAF ****/
                params.put("UseSAFFlag", mUseSAFFlag);
                // SAF使用の場合
                if (mUseSAFFlag) {
                    // SAF mode passes the resolver, the context and the base folder URI instead of
                    // the plain download path.
                    params.put("ContentResolver", mContentResolver);
                    params.put("Context", mApplicationContext);
                    params.put("DownloadBaseFolderURI", mDownloadDataUri);
                } else {
                    // ダウンロードパス設定
                    params.put("DownloadDataPath", mDownloadDataPath);
                }

                // ダウンロード待機中
                synchronized (mLock) {
                    if (mFutureMap != null) {

                        // The timer starts only if no Future is registered: the first of several
                        // page requests starts it and later ones leave it running.
                        if (mFutureMap.size() == 0) {
                            // 通信開始とともにタイムアウトタイマースタート
                            if (mTimeoutTimer != null) {
                                mTimeoutTimer.cancel();
                            }
                            mTimeoutTimer = new TimeoutTimer(false);
                        }

                        // なにもない場合はダウンロードリクエストを送信
                        dData.setNotificationStatus(false);
                        // The notified flag is cleared before the operation is queued, and the
                        // Future is stored under the page number so cancelDownload and downloadEnd
                        // can find it.
                        mFutureMap.put(pageNumber, startHeadGetThread(params));
                    }
                }
                // The page is marked as downloading (1) only after queuing; from then on
                // download() and startDownload ignore further requests for it.
                dData.setDownloadStatus(1);
                break;
            default:
                break;

            }

        }

    }

    /**
     * startGetThread Get通信処理用のOperationを作成し、非同期で通信処理を行う
     * 
     * @param params Get通信に必要なパラメータ配列
     * @return Future　予約されたFutureオブジェクト
     */
    private Future<?> startHeadGetThread(HashMap<String, Object> params) {
        CbioLog.outObjectMethod(3, this, "startGetThread");

        // Each page gets its own DownloadOperation that reports to getNotify, on the "Get" queue
        // whose concurrency initialize() set to MaxConnectionCount.
        DownloadOperation getOp = new DownloadOperation(params);
        getOp.setListener(this);

        return CbioOperationManager.addOperation("Get", getOp);
    }

    /**
     * daleteImage 指定のページのダウンロードデータを削除する
     * 
     * @param pageNumber ページ番号(1Origin)
     */
    private void daleteImage(int pageNumber) {

        CbioLog.outObjectMethod(3, this, "daleteImage");

        // Nothing is deleted once the instance is disabled.
        if (isEnable()) {
            DownloadData dData = null;
            synchronized (mLock) {
                if (mDownloadStatusMap != null) {
                    dData = mDownloadStatusMap.get(pageNumber);
                }
            }
            if (dData != null) {
                // 設定されたパスの画像データを削除
                if (mUseSAFFlag) {
                    // In SAF mode the stored path is a URI string, and a null or empty path means
                    // no file was saved; this branch deletes the file but leaves the page settings
                    // as they are.
                    if (dData.getFilePath() == null || dData.getFilePath().isEmpty()) {
                        return;
                    }
                    DocumentFile fromSingle = DocumentFile.fromSingleUri(mApplicationContext, Uri.parse(dData.getFilePath()));
                    if (fromSingle != null && fromSingle.isFile()) {
                        fromSingle.delete();
                    }
                } else {
                    // The plain-file branch resets the page settings after capturing the path and
                    // before deleting the file.
                    File deleteData = new File(dData.getFilePath());
                    // 設定されたパスの画像データの設定を削除
                    dData.setDefaultSetting();
                    deleteData.delete();
                }
            }
        }
    }

    /**
     * checkPageDownloadStatus 画像ダウンロード状態をチェックする
     * 
     * @param pageNumber ページ番号(1Origin)
     * @return 処理結果 true：ダウンロード済みまたは通知済み false：未ダウンロード
     */
    private boolean checkPageDownloadStatus(int pageNumber) {
        DownloadData dData = null;
        synchronized (mLock) {
            if (mDownloadStatusMap != null) {
                dData = mDownloadStatusMap.get(pageNumber);
            }
        }
        // A page counts as settled when saved or already reported by downloadEnd; postNotify event
        // 6 uses this so each page is reported only once.
        if (dData != null && (dData.getDownloadStatus() == 2 || dData.getNotificationStatus())) {
            return true;
        }
        return false;
    }

    /**
     * setParameterObject 整数パラメータ取得用 各種パラメータを取得し、パラメータエラーの場合はprivate変数に例外を保持する
     * 
     * @param param パラメータ配列
     * @param keyStr パラメータキー
     * @param initialValue 指定がない場合の値
     * @param minValue 最小値
     * @param maxValue 最大値 範囲外の値は最小値、最大値に丸める
     * @param isNeedMember 必須項目の場合はtrueを指定
     * @return 取得した値
     */
    private Integer setParameterObject(final HashMap<String, Object> param, final String keyStr, final int initialValue,
            final int minValue, final int maxValue, final boolean isNeedMember) {

        // Example with default 1, minValue 1 and maxValue 99: an absent key gives 1, 0 gives 1,
        // 150 gives 99, and a String value records comment 2 with 901 and returns the default.
        Integer retValue = initialValue;

        // イベント状態が不正な場合は値を処理しない
        if (!isEnable()) {
            // The int and String helpers stop reading after the first error, so a later int or
            // String parameter cannot overwrite that error's comment code.
            return retValue;
        }

        if (param.containsKey(keyStr)) {
            // 指定されたキーが含まれている場合
            Object obj = param.get(keyStr);
            // 指定されたオブジェクトの確認、指定型の場合代入
            if (obj != null && obj instanceof Integer) {
                retValue = (Integer) obj;
                // 範囲チェック
                if (retValue < minValue) {
                    retValue = minValue;

                } else if (retValue > maxValue) {
                    retValue = maxValue;
                }
            } else {
                // 指定された型と異なるもの
                mCommentCode = 2;
                // A wrong type records comment 2 and a missing required key comment 3; both
                // disable the instance.
                mInternalResult = 901;
            }
        } else {
            // パラメータに含まれていない場合
            if (isNeedMember) {
                // 必須の場合
                mCommentCode = 3;
                mInternalResult = 901;
            }
        }

        // 取得した値を返す
        return retValue;

    }

    /**
     * setParameterObject オブジェクトパラメータ取得用 各種パラメータを取得し、パラメータエラーの場合はprivate変数に例外を保持する
     * 
     * @param param パラメータ配列
     * @param keyStr パラメータキー
     * @param classType チェックを行うクラスのタイプ
     * @param defaultObject デフォルトのオブジェクト 指定がない場合のオブジェクトを指定する<br>
     *            デフォルトの指定がない場合はnullを指定し、キーがない場合はエラーとなる
     * @return オブジェクト
     */
    private Object setParameterObject(final HashMap<String, Object> param, final String keyStr, final Class<?> classType,
            final Object defaultObject) {

        // Unlike the int and String helpers this one reads even after an earlier error; a null
        // default makes the key required, and a missing key and a wrong type both record comment 2
        // with 901.
        Object retObject = defaultObject;

        if (param.containsKey(keyStr)) {
            // 指定されたキーが含まれている場合
            Object obj = param.get(keyStr);
            // 指定されたオブジェクトの確認、指定型の場合代入
            if (obj != null && classType.isInstance(obj)) {
                // 指定された型の場合
                retObject = obj;
            } else {
                // 指定された型と異なるもの
                mCommentCode = 2;
                mInternalResult = 901;
            }
        } else {
            // パラメータに含まれていない場合
            if (defaultObject == null) {
                // デフォルト値が指定されていない
                mCommentCode = 2;
                mInternalResult = 901;
            }
        }

        // 取得したオブジェクトを返す
        return retObject;

    }

    /**
     * setParameterObject 文字列パラメータ取得用 各種パラメータを取得し、パラメータエラーの場合はprivate変数に例外を保持する
     * 
     * @param param パラメータ配列
     * @param keyStr パラメータキー
     * @param isNeedMember 必須項目の場合はtrueを指定
     * @return 取得した文字列（指定がない場合は空文字列）
     */
    private String setParameterObject(final HashMap<String, Object> param, final String keyStr, final boolean isNeedMember) {

        // An absent optional key gives "", except ConvertContentType, which defaults to "jpeg"; a
        // present value that is null or not a String records comment 2 with 901.
        String retObject = "";

        // イベント状態が不正な場合は値を処理しない
        if (!isEnable()) {
            return retObject;
        }

        if (param.containsKey(keyStr)) {
            // 指定されたキーが含まれている場合
            Object obj = param.get(keyStr);

            // 指定されたオブジェクトの確認、指定型の場合代入
            if (obj != null && obj instanceof String) {
                // 指定された型の場合
                retObject = (String)obj;

                // ContentTypeが入っている場合のチェック
                if ("ConvertContentType".equals(keyStr)) {
                    // An empty content type also means jpeg; only jpeg, pdl and thumbnail are
                    // accepted, so "png" records comment 2 with 901 and is still returned.
                    if (retObject.length() == 0) {
                        //指定がない場合を設定
                        retObject = "jpeg";
                    }
                    if (!retObject.equals("jpeg") && !retObject.equals("pdl")
                            && !retObject.equals("thumbnail")) {
                        // jpeg,pdl,thumbnail以外はエラー
                        mCommentCode = 2;
                        mInternalResult = 901;
                    }
                } else if ("UserAgent".equals(keyStr)) {
                    // ユーザエージェントのチェック
                    if (retObject.isEmpty()) {
                        // A UserAgent may be left out, but if it is given it must not be empty.
                        mCommentCode = 2;
                        mInternalResult = 901;
                    }
                }
            } else {
                // 指定された型と異なるもの
                mCommentCode = 2;
                mInternalResult = 901;
            }
        } else {
            // パラメータに含まれていない場合
            if (isNeedMember) {
                // 必須の場合
                mCommentCode = 3;
                mInternalResult = 901;
            } else if ("ConvertContentType".equals(keyStr)) {
                // 初期値設定
                retObject = "jpeg";
            }
        }

        // 取得した文字列を返す
        return retObject;

    }

    /**
     * Download進捗最終サイズをセット
     */
    private synchronized void setDownloadLastSizeList(int pageNum, long downloadSize) {
        // synchronized on this instance; after terminate() the list is null and progress is no
        // longer stored.
        if (mDownloadLastSizeList != null) {
            mDownloadLastSizeList.append(pageNum, downloadSize);
        }
    }

    /**
     * Sends one Delete request for documentId and blocks the caller until it ends or the 1200000
     * ms timer cancels it; only type 5 turns the reply into a result.
     */
    private int deleteRequest(int timeoutTimerDeleteType, String documentId) {

        HashMap<String, Object> paramas = new HashMap<String, Object>();
        paramas.put("ConnectionTimeout", mConnectionTimeout);
        paramas.put("ReadTimeout", mReadTimeout);
        paramas.put("RetryCount", mRetryCount);
        paramas.put("RetryMinInterval", mRetryMinInterval);
        paramas.put("RetryMaxInterval", mRetryMaxInterval);
        // 認証トークン
        paramas.put("AuthorizationToken", mAuthorizationToken);
        paramas.put("ServerName", mServerName);
        paramas.put("DocumentId", documentId);
        // The stored status is reset before the request so the result of an earlier delete cannot
        // be read as this one's; deleteNotify overwrites it with the HTTP status.
        mDeleteDocumentIdStatus = 1001;
        // ユーザエージェント
        paramas.put("UserAgent", mUserAgent);
        // プロキシネーム
        paramas.put("ProxyName", mProxyName);
        // プロキシポート
        paramas.put("ProxyPort", mProxyPort);
        // プロキシユーザ
        paramas.put("ProxyUser", mProxyUser);
        // プロキシパスワード
        paramas.put("ProxyPassword", mProxyPassword);

        // Any running upload or download timer is replaced by a delete timer, and after the
        // request the field is cleared, not restarted.
        if (mTimeoutTimer != null) {
            mTimeoutTimer.cancel();
        }
        // 時間の計測スタート
        mTimeoutTimer = new TimeoutTimer(true);
        // ドキュメントIDの削除
        DeleteOperation deleteOpe = new DeleteOperation(paramas);
        // リスナの設定
        deleteOpe.setListener(this);

        // 通信Operationを追加
        Future<?> deleteFuture = mDeleteFuture = CbioOperationManager.addOperation("Delete", deleteOpe);

        try {
            // Exceptions from get(), including cancellation by the timer, are ignored; the outcome
            // is judged only from mDeleteDocumentIdStatus.
            deleteFuture.get();
        } catch (Throwable t) {
            // 例外は無視する
        }
        if (mTimeoutTimer != null) {
            mTimeoutTimer.cancel();
            mTimeoutTimer = null;
        }

        int deleteStatus;
        // Any type other than 5 yields 1001. A 2xx status maps to 0 and anything else is returned
        // as is: 200 or 204 give 0, 404 gives 404, and 1001 with no reply stays 1001 since 1001 /
        // 100 is 10.
        if (timeoutTimerDeleteType != 5) {
            deleteStatus = 1001;
        } else {
            deleteStatus = mDeleteDocumentIdStatus;
        }

        // HTTPステータスが2xxの場合は成功
        return deleteStatus / 100 != 2 ? deleteStatus : 0;
    }
}
