/*
 * Registers a printer with a server by running a chain of up to three HTTP requests on a worker
 * thread and waiting for the outcome. CAPISequenceTask fetches API0000 and then API0001, each by
 * GET, and ends with a POST to API0122. It passes one StringBuffer through the steps, overwriting
 * it with the next URL read from each response, and feeds every response body into one
 * CAPIResponse, which is returned. A new call first cancels any run still in flight, both its
 * Future and its HTTP connection. Every failure reaches the caller as an EISServerErrorException.
 */
package jp.co.fenrovex.ij.libeishelper.capi;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.co.fenrovex.ij.libeishelper.EisHelper;
import jp.co.fenrovex.ij.libeishelper.tools.CommonUtil;
import jp.co.fenrovex.ij.libeishelper.tools.EISLog;
import jp.co.fenrovex.ij.libeishelper.tools.EISServerErrorException;
import jp.co.fenrovex.ij.libeishelper.tools.HTTPTask;

/**
 * Runs the CAP-I registration sequence.
 */
public class CAPISequence {

    /**
     * Task of the latest run, kept so a later call can abort its HTTP connection; read and
     * replaced only inside the synchronized block in registerPrinterToServer.
     */
    private CAPISequenceTask capiSequenceTask = null;
    /**
     * Future of the latest run, paired with capiSequenceTask and guarded the same way.
     */
    private Future<CAPIResponse> future = null;

    /**
     * Cancel HTTP connection
     *
     */
    private void cancel() {
        // cancel(true) interrupts the worker thread if it is running; a waiting caller then gets
        // CancellationException from get().
        if (this.future != null) {
            this.future.cancel(true);
            this.future = null;
        }
        // Cancelling the Future alone may not stop a blocking request, so the task's HTTP
        // connection is also cancelled; nulling both fields makes a repeated cancel do nothing.
        if (this.capiSequenceTask != null) {
            this.capiSequenceTask.cancel();
            this.capiSequenceTask = null;
        }
    }

    /**
     * Request Registration to Server
     *
     * @param param Parameters
     * @param isCpcRequest CPC request flag
     * @param cpcRegistrationStatus CPC registration status
     * @return capiResponse
     * @throws EISServerErrorException exception
     */
    public CAPIResponse registerPrinterToServer(final CAPIRequestParam param,
                                                final boolean isCpcRequest,
                                                final EisHelper.CpcRegistrationStatus cpcRegistrationStatus)
            throws EISServerErrorException {
        // Execute registration request
        CAPIResponse capiResponse;
        // A fresh single-thread executor per call, so runs from different calls never queue behind
        // one another.
        final ExecutorService service = Executors.newSingleThreadExecutor();
        try {
            final Future<CAPIResponse> currentFuture;
            // Locking makes cancelling the old run and storing the new one a single step, so two
            // concurrent callers cannot both keep running or leave a task uncancelled.
            synchronized (this) {
                // Cancel
                cancel();
                this.capiSequenceTask = new CAPISequenceTask(param, isCpcRequest, cpcRegistrationStatus);
                // The local copy lets this call wait on its own Future even after a later call has
                // replaced the field.
                currentFuture = service.submit(this.capiSequenceTask);
                future = currentFuture;
            }
            //Complete accepting new tasks
            service.shutdown();
            // Blocks until the task finishes, fails or is cancelled by another call.
            capiResponse = currentFuture.get();
        } catch (final CancellationException e) {
            // A run cancelled by a later call is reported as a connection error.
            throw new EISServerErrorException(EisHelper.DetailedCode.DC_CAPI_CONNECTION_ERROR);
        } catch (final ExecutionException e) {
            // Only a cause whose class is exactly EISServerErrorException is rethrown as is,
            // keeping its detailed code; any other cause, subclasses included, becomes a
            // connection error.
            if (e.getCause().getClass() == (EISServerErrorException.class)) {
                throw (EISServerErrorException) e.getCause();
            }
            throw new EISServerErrorException(EisHelper.DetailedCode.DC_CAPI_CONNECTION_ERROR);
        } catch (final InterruptedException e) {
            // An interrupted wait is also reported as a connection error.
            throw new EISServerErrorException(EisHelper.DetailedCode.DC_CAPI_CONNECTION_ERROR);
        }

        return capiResponse;
    }

    /**
     * Execute CAPI sequence
     *
     */
    public class CAPISequenceTask implements Callable<CAPIResponse> {

        /**
         * Parameters used both to build the first URL and, in the last step, the API0122 header
         * and body.
         */
        private final CAPIRequestParam requestParam;
        /**
         * One HTTP client for the whole chain; it is what cancel() aborts, possibly from another
         * thread.
         */
        private final HTTPTask httpTask;
        /**
         * Chooses the first URL and is passed on into the API0122 body.
         */
        private final boolean isCpcRequest;
        private final EisHelper.CpcRegistrationStatus cpcRegistrationStatus;

        /**
         * Constructor
         *
         * @param requestParam registration parameter
         * @param isCpcRequest CPC request flag
         * @param cpcRegistrationStatus CPC registration status
         */
        public CAPISequenceTask(final CAPIRequestParam requestParam,
                                final boolean isCpcRequest,
                                final EisHelper.CpcRegistrationStatus cpcRegistrationStatus) {
            this.requestParam = requestParam;
            this.httpTask = new HTTPTask();
            this.isCpcRequest = isCpcRequest;
            this.cpcRegistrationStatus = cpcRegistrationStatus;
        }

        /**
         * Check data
         *
         * @param response response
         * @throws EISServerErrorException exception
         */
        private void checkResultAndThrowException(final HTTPTask.HTTPResponse response) throws EISServerErrorException {
            // Checks run in order, so a 500 reply with an empty body counts as a connection error,
            // not a 4XX/5XX error. A 404 with a body gives DC_CAPI_4XX5XX_ERROR, and codes from 1
            // to 399 with a body pass.
            if (response == null) {
                throw new EISServerErrorException(EisHelper.DetailedCode.DC_CAPI_CONNECTION_ERROR);
            } else if (response.code == 0 || CommonUtil.isNullOrEmpty(response.data)) {
                throw new EISServerErrorException(EisHelper.DetailedCode.DC_CAPI_CONNECTION_ERROR);
            } else if (response.code >= 400) {
                throw new EISServerErrorException(EisHelper.DetailedCode.DC_CAPI_4XX5XX_ERROR);
            }
        }

        /**
         * Request CAP-I API0000
         *
         * @param url url
         * @param capiResponse response
         * @return isContinue
         * @throws InterruptedException exception
         * @throws ExecutionException exception
         * @throws EISServerErrorException exception
         */
        private boolean executeRequestAPI0000(final StringBuffer url,
                                              final CAPIResponse capiResponse)
                throws InterruptedException, ExecutionException, EISServerErrorException {
            // True only on CAPI_SUCCESS, telling call() to go on to API0001.
            boolean isContinue = false;
            EISLog.d("CAP-I API0000 URL:" + url.toString());

            HTTPTask.HTTPResponse response;
            // Request API0000
            try {
                final String method = "GET";
                response = this.httpTask.sendRequest(url.toString(), method, null, null);
                checkResultAndThrowException(response);
                EISLog.d("CAP-I API0000 Response:" + response);

                // Response API0000
                capiResponse.putResponseRawData(response.data);

                // Get next URL
                switch (capiResponse.getResultCode()) {
                    case "CAPI_SUCCESS":
                        // The buffer belongs to call(), so clearing and refilling it hands the NBE
                        // URL to the next step.
                        url.delete(0, url.length());
                        url.append(capiResponse.getApiURL(CAPIResponse.CAPApiKey.NBE));
                        isContinue = true;
                        break;
                    // Out of service ends the chain normally, so the caller gets a response and no
                    // exception.
                    case "CAPI_OUT_SERVICE":
                        // Nothing to do
                        break;
                    default:
                        throw new EISServerErrorException(EisHelper.DetailedCode.DC_CAPI_OTHER_ERROR);
                }
            } catch (Exception e) {
                EISLog.e("CAP-I API0000 Exception:" + e);
                throw e;
            }
            return isContinue;
        }

        /**
         * Request CAP-I API0001
         *
         * @param url url
         * @param capiResponse response
         * @return isContinue
         * @throws InterruptedException exception
         * @throws ExecutionException exception
         * @throws EISServerErrorException exception
         */
        private boolean executeRequestAPI0001(final StringBuffer url,
                                              final CAPIResponse capiResponse)
                throws InterruptedException, ExecutionException, EISServerErrorException {
            // True only on CAPI_SUCCESS, telling call() to go on to API0122.
            boolean isContinue = false;
            EISLog.d("CAP-I API0001 URL:" + url.toString());

            HTTPTask.HTTPResponse response;
            // Request API0001
            try {
                final String method = "GET";
                response = this.httpTask.sendRequest(url.toString(), method, null, null);
                checkResultAndThrowException(response);
                EISLog.d("CAP-I API0001 Response:" + response);

                // Response API0001
                capiResponse.putResponseRawData(response.data);

                // Get next URL
                switch (capiResponse.getResultCode()) {
                    case "CAPI_SUCCESS":
                        // Rewrites the shared buffer with the API0122 URL taken from this
                        // response.
                        url.delete(0, url.length());
                        url.append(capiResponse.getApiURL(CAPIResponse.CAPApiKey.CAP_API0122));
                        isContinue = true;
                        break;
                    // As with API0000, out of service stops the chain without an error.
                    case "CAPI_OUT_SERVICE":
                        // Nothing to do
                        break;
                    default:
                        throw new EISServerErrorException(EisHelper.DetailedCode.DC_CAPI_OTHER_ERROR);
                }
            } catch (Exception e) {
                EISLog.e("CAP-I API0001 Exception:" + e);
                throw e;
            }
            return isContinue;
        }

        /**
         * Request CAP-I API0122
         *
         * @param url url
         * @param capiResponse response
         * @param requestParam request parameter
         * @throws InterruptedException exception
         * @throws ExecutionException exception
         * @throws EISServerErrorException exception
         */
        private void executeRequestAPI0122(final StringBuffer url,
                                           final CAPIResponse capiResponse,
                                           final CAPIRequestParam requestParam)
                throws InterruptedException, ExecutionException, EISServerErrorException {

            // Header and body are built only here, since API0122 is the only POST in the chain.
            final CAPIRequest capiRequest = new CAPIRequest(requestParam);
            Map header = capiRequest.createHeader();
            String data = capiRequest.createBody(this.isCpcRequest, this.cpcRegistrationStatus);
            EISLog.d("CAP-I API0122 URL:" + url.toString());
            EISLog.d("CAP-I API0122 Header:" + header.toString());
            EISLog.d("CAP-I API0122 Body:" + data);

            HTTPTask.HTTPResponse response;
            // Request API0122
            try {
                final String method = "POST";
                response = this.httpTask.sendRequest(url.toString(), method, header, data);
                EISLog.d("CAP-I API0122 Response:" + response.toString());
                checkResultAndThrowException(response);
            } catch (Exception e) {
                EISLog.e("CAP-I API0122 Exception:" + e);
                throw e;
            }

            // Response API0122
            capiResponse.putResponseRawData(response.data);

            // Last step, so no URL is read; success and out of service are both accepted, and any
            // other code becomes DC_CAPI_OTHER_ERROR.
            switch (capiResponse.getResultCode()) {
                case "CAPI_SUCCESS":
                case "CAPI_OUT_SERVICE":
                    break;
                default:
                    throw new EISServerErrorException(EisHelper.DetailedCode.DC_CAPI_OTHER_ERROR);
            }
        }

        /**
         * Cancel HTTP connection
         */
        public void cancel() {
            // Called through the outer cancel() from the thread of a later registration, while
            // call() may still be blocked in a request.
            this.httpTask.cancel();
        }

        /**
         * Execute CAP-I
         *
         * @return capiResponse
         * @throws InterruptedException exception
         * @throws ExecutionException exception
         * @throws EISServerErrorException exception
         */
        @Override
        public CAPIResponse call() throws InterruptedException, ExecutionException, EISServerErrorException {

            // Execute sequence
            final CAPIResponse capiResponse = new CAPIResponse();
            // The first URL depends on the CPC flag; later URLs come from the server's responses.
            final StringBuffer url;
            if (this.isCpcRequest) {
                url = new StringBuffer(CAPIRequestURL.createForCpc(this.requestParam));
            } else {
                url = new StringBuffer(CAPIRequestURL.create(this.requestParam));
            }

            // Each step runs only if the one before returned true. If API0000 answers
            // CAPI_OUT_SERVICE, both later requests are skipped and the returned response holds
            // only the API0000 data.
            boolean execNext = executeRequestAPI0000(url, capiResponse);
            if (execNext) {
                execNext = executeRequestAPI0001(url, capiResponse);
            }
            if (execNext) {
                executeRequestAPI0122(url, capiResponse, this.requestParam);
            }
            return capiResponse;
        }
    }
}
