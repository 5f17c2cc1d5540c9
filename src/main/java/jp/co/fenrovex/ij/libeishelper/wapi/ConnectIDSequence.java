/*
 * Fetches a ConnectID from the cloud server by running one HTTP POST on a single-thread executor
 * and blocking until it finishes. getConnectIDFromServer cancels any task left from an earlier
 * call, submits a new ConnectIDSequenceTask, and waits on its Future. The task builds the request
 * with ConnectIDRequest, sends it through its own HTTPTask, checks the HTTP result and parses the
 * body into a ConnectIDResponse. Failures inside the task come back as an ExecutionException and
 * are mapped to the two EIS exception types.
 */
package jp.co.fenrovex.ij.libeishelper.wapi;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.co.fenrovex.ij.libeishelper.tools.CommonUtil;
import jp.co.fenrovex.ij.libeishelper.tools.EISConnectionErrorException;
import jp.co.fenrovex.ij.libeishelper.tools.EISServerErrorException;
import jp.co.fenrovex.ij.libeishelper.tools.HTTPTask;

/**
 * クラウドサーバからのConnectID取得シーケンス定義クラス
 */
public class ConnectIDSequence {
    /**
     * タスク
     */
    private ConnectIDSequenceTask connectIDSequenceTask = null;

    /**
     * タスク完了待ち
     */
    private Future<ConnectIDResponse> future = null;

    /**
     * コンストラクタ
     */
    public ConnectIDSequence() {
    }

    /**
     * @brief タスク中止処理
     * @n
     */
    private void cancel() {
        if (future != null) {
            // Interrupts the worker if the task is still running; on a Future that has already
            // completed this has no effect.
            future.cancel(true);
            future = null;
        }

        if (connectIDSequenceTask != null) {
            connectIDSequenceTask.cancel();
            connectIDSequenceTask = null;
        }
    }

    /**
     * @brief クラウドサーバからのConnectID取得処理
     * @param p　クラウドサーバからのConnectID取得要求時のパラメータ
     * @n
     * @return クラウドサーバからのConnectID取得レスポンス結果
     * @exception EISServerErrorException IDサーバとの接続(HTTP:4xx5xx 接続エラー:0)に失敗した場合
     * @exception EISConnectionErrorException IDサーバとの接続以外に失敗した場合
     */
    public ConnectIDResponse getConnectIDFromServer(ConnectIDRequestParam p)
            throws EISConnectionErrorException, EISServerErrorException {
        // Because future.get() below blocks until the task ends, a call made after the previous
        // one returned finds a finished Future here, and cancel() only clears the fields.
        cancel();

        // 新しい実行環境を作成し、タスクを実行する
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            connectIDSequenceTask = new ConnectIDSequenceTask(p);
            // A new executor is made per call. Shutting it down right after submit still lets the
            // submitted task run, and lets the executor's thread end once the task completes.
            future = executor.submit(connectIDSequenceTask);
            // 終了してから破棄
            executor.shutdown();
            return future.get();
        } catch (ExecutionException e) {
            // Only a cause whose class is exactly EISServerErrorException becomes a server error,
            // and its message is not carried over. Any other cause, such as the
            // IllegalArgumentException thrown for unparsable JSON or a bad key, becomes
            // EISConnectionErrorException with the ExecutionException's message.
            if (e.getCause().getClass()==EISServerErrorException.class) {
                throw new EISServerErrorException("getConnectIDFromServer fail");
            }
            throw new EISConnectionErrorException(e.getMessage());
        } catch (InterruptedException e) {
            // An interrupt while waiting in future.get() is also reported as a connection error.
            throw new EISConnectionErrorException(e.getMessage());
        }
    }

    /**
     * クラウドサーバからのConnectID取得サービスタスク定義クラス
     */
    public class ConnectIDSequenceTask implements Callable<ConnectIDResponse> {
        /**
         * クラウドサーバからのConnectID取得要求時のパラメータ
         */
        private final ConnectIDRequestParam requestParam;

        /**
         * HTTPタスク
         */
        private final HTTPTask httpTask;

        /**
         * コンストラクタ
         * @param p クラウドサーバからのConnectID取得要求時のパラメータ
         */
        public ConnectIDSequenceTask(ConnectIDRequestParam p) {
            requestParam = p;
            httpTask = new HTTPTask();
        }

        /**
         * @brief クラウドサーバからのConnectID取得レスポンス結果正常性チェック処理
         * @param m ConnectID取得レスポンス結果メッセージ
         * @n
         * @exception EISServerErrorException
         * HTTP:4xx5xx or 通信レスポンスデータ無し or 通信リターンコードが0(通信異常) の場合
         */
        private void checkResultAndThrowException(HTTPTask.HTTPResponse m) throws EISServerErrorException {
            // Only a non-null response with a non-zero code below 400 and a non-empty body passes.
            // For example, code 204 with an empty body fails, while code 302 with a body passes.
            if (m == null || m.code >= 400 ||
                    m.code == 0 || CommonUtil.isNullOrEmpty(m.data)) {
                throw new EISServerErrorException("");
            }
        }

        /**
         * @brief クラウドサーバからのConnectID取得処理
         * @param p クラウドサーバからのConnectID取得要求時のパラメータ
         * @param r クラウドサーバからのConnectID取得レスポンス結果
         * @exception EISServerErrorException IDサーバとの接続(HTTP:4xx5xx 接続エラー:0)に失敗した場合
         */
        private void executeRequest(ConnectIDRequestParam p, ConnectIDResponse r)
                throws InterruptedException, ExecutionException, EISServerErrorException {
            //リクエスト作成
            ConnectIDRequest idRequest = new ConnectIDRequest(p);

            // 通信タスクの開始
            String urlString = p.getRequestUrl();
            HTTPTask.HTTPResponse httpResponse = httpTask.sendRequest(urlString, "POST", idRequest.createHeader(), idRequest.createBody());

            // リクエスト結果のチェック
            checkResultAndThrowException(httpResponse);

            // レスポンス受信確認とデータのセット
            r.putResponseRawData(httpResponse.data);
            // A body that parses but has no non-empty connectId is also a server error, so a call
            // that returns normally always yields a non-empty getConnectId.
            if (CommonUtil.isNullOrEmpty(r.getConnectId())) {
                throw new EISServerErrorException("executeRequest fail");
            }
        }

        /**
         * @brief タスク中止処理
         * @n
         */
        public void cancel() {
            httpTask.cancel();
        }

        /**
         *  Wrapping requesting.
         */
        @Override
        public ConnectIDResponse call() throws InterruptedException, ExecutionException, EISServerErrorException {
            ConnectIDResponse resp = new ConnectIDResponse();
            executeRequest(requestParam, resp);
            return resp;
        }
    }
}
