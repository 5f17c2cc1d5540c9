/*
 * Gets a PrinterID from the cloud server by running one POST on a fresh single-thread executor and
 * blocking on its Future. getPrinterIDFromServer first cancels any earlier future and task held in
 * the shared fields. It then submits a PrinterIDSequenceTask, which builds the request with
 * PrinterIDRequest, sends it through its own HTTPTask, validates the HTTP result and parses it
 * into a PrinterIDResponse. Failures in the task or while waiting reach the caller as
 * EISServerErrorException, whose EisHelper.DetailedCode separates connection, 4xx/5xx and other
 * errors.
 */
package jp.co.fenrovex.ij.libeishelper.wapi;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.co.fenrovex.ij.libeishelper.EisHelper;
import jp.co.fenrovex.ij.libeishelper.tools.CommonUtil;
import jp.co.fenrovex.ij.libeishelper.tools.EISServerErrorException;
import jp.co.fenrovex.ij.libeishelper.tools.HTTPTask;

public class PrinterIDSequence {
    /**
     * タスク
     */
    private PrinterIDSequenceTask printerIDSequenceTask = null;

    /**
     * タスク完了待ち
     */
    private Future<PrinterIDResponse> future = null;

    /**
     * コンストラクタ
     */
    public PrinterIDSequence() {
    }

    /**
     * Clears up after an earlier call: cancel(true) interrupts a task that is still running,
     * HTTPTask.cancel is called on the old task, and both fields are set to null.
     */
    private void cancel() {
        if (future != null) {
            future.cancel(true);
            future = null;
        }

        if (printerIDSequenceTask != null) {
            printerIDSequenceTask.cancel();
            printerIDSequenceTask = null;
        }
    }

    /**
     * @brief クラウドサーバからのPrinterID取得処理
     * @param p　クラウドサーバからのPrinterID取得要求時のパラメータ
     * @n
     * @return クラウドサーバからのPrinterID取得レスポンス結果
     * @exception EISServerErrorException 取得に失敗した場合（詳細コード：通信エラー／4xx5xxエラー／その他エラー）
     */
    public PrinterIDResponse getPrinterIDFromServer(PrinterIDRequestParam p) throws EISServerErrorException {
        cancel();
        // 新しい実行環境を作成し、タスクを実行する
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            printerIDSequenceTask = new PrinterIDSequenceTask(p);
            future = executor.submit(printerIDSequenceTask);
            // 終了してから破棄.
            executor.shutdown();
            return future.get();
        } catch (ExecutionException e) {
            // An EISServerErrorException whose class is exactly that type is rethrown unchanged,
            // which keeps the detailed code chosen in checkResultAndThrowException or
            // executeRequest. Any other cause, such as an IllegalArgumentException from bad JSON
            // or a bad key, is reported as a connection error.
            if (e.getCause().getClass() == EISServerErrorException.class) {
                throw (EISServerErrorException) e.getCause();
            }
            throw new EISServerErrorException(EisHelper.DetailedCode.DC_GET_PRINTER_ID_FROM_SERVER_CONNECTION_ERROR);
        } catch (InterruptedException e) {
            throw new EISServerErrorException(EisHelper.DetailedCode.DC_GET_PRINTER_ID_FROM_SERVER_CONNECTION_ERROR);
        }
    }

    public class PrinterIDSequenceTask implements Callable<PrinterIDResponse> {
        private final PrinterIDRequestParam requestParam;
        private final HTTPTask httpTask;

        public PrinterIDSequenceTask(PrinterIDRequestParam p) {
            requestParam = p;
            httpTask = new HTTPTask();
        }

        /**
         * @brief クラウドサーバからのPrinterID取得レスポンス結果正常性チェック処理
         * @param m PrinterID取得レスポンス結果メッセージ
         * @n
         * @exception EISServerErrorException
         * IDサーバとの通信ができなかった場合、または通信はできたがステータスコードが400以上だった場合
         */
        private void checkResultAndThrowException(HTTPTask.HTTPResponse m) throws EISServerErrorException {
            // The order of these checks decides the code. A missing response, code 0, or an empty
            // body is a connection error even with a 4xx or 5xx status. So a 500 with an empty
            // body reports CONNECTION_ERROR, while a 500 with a body reports 4XX5XX_ERROR.
            if (m == null || m.code == 0 || CommonUtil.isNullOrEmpty(m.data)) {
                throw new EISServerErrorException(EisHelper.DetailedCode.DC_GET_PRINTER_ID_FROM_SERVER_CONNECTION_ERROR);
            }
            if (m.code >= 400) {
                throw new EISServerErrorException(EisHelper.DetailedCode.DC_GET_PRINTER_ID_FROM_SERVER_4XX5XX_ERROR);
            }
        }

        /**
         * @brief クラウドサーバからのPrinterID取得処理
         * @param p クラウドサーバからのPrinterID取得要求時のパラメータ
         * @param r クラウドサーバからのPrinterID取得レスポンス結果
         * @exception EISServerErrorException
         * IDサーバとの通信に失敗した場合、または仮PrinterIDが取得できなかった場合
         */
        private void executeRequest(PrinterIDRequestParam p, PrinterIDResponse r)
                throws InterruptedException, ExecutionException, EISServerErrorException {
            //リクエスト作成
            PrinterIDRequest idRequest = new PrinterIDRequest(p);
            // 通信タスクの開始
            HTTPTask.HTTPResponse httpResponse = httpTask.sendRequest(p.getRequestUrl(), "POST",
                    idRequest.createHeader(), idRequest.createBody());

            // リクエスト結果のチェック
            checkResultAndThrowException(httpResponse);

            // レスポンス受信確認とデータのセット
            r.putResponseRawData(httpResponse.data);
            // Success requires a non-empty tempPrinterId, and printerId is not checked, so a body
            // carrying only printerId fails with OTHER_ERROR.
            if (CommonUtil.isNullOrEmpty(r.getTempPrinterId())) {
                throw new EISServerErrorException(EisHelper.DetailedCode.DC_GET_PRINTER_ID_FROM_SERVER_OTHER_ERROR);
            }
        }

        /**
         * @brief 通信実行中処理中止処理
         * @n
         */
        public void cancel() {
            httpTask.cancel();
        }

        /**
         *  PrinterID取得処理実行ラッパー
         */
        @Override
        public PrinterIDResponse call() throws InterruptedException, ExecutionException, EISServerErrorException {
            PrinterIDResponse resp = new PrinterIDResponse();
            executeRequest(requestParam, resp);
            return resp;
        }
    }
}
