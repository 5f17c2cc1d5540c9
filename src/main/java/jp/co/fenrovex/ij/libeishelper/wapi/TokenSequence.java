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

/**
 * Runs the token acquisition sequence against the WAPI server.
 **/

public class TokenSequence {

	// Variable allocation

	/** TokenSequenceTask task instance.*/
	private TokenSequenceTask tokenSequenceTask = null;

	/** Future object.*/
	private Future<TokenResponse> future = null;


	// method group

	/**
	 * This method cancel.
	 */
	private void cancel() {
		if (future != null) {
			future.cancel(true);
			future = null;
		}
		if (tokenSequenceTask != null) {
			tokenSequenceTask.cancel();
			tokenSequenceTask = null;
		}
	}

	/**
	 * Sends a request for acquiring a valid Token to the WAPI server and
	 * acquires it.
	 *
	 * @param param The TokenRequestParam object
	 * @return TokenResponse The TokenResponse object
	 * @throws EISServerErrorException Token acquisition failure.
	 */
	public TokenResponse getTokenFromServer(final TokenRequestParam param) throws EISServerErrorException {
		// Stops any task and future left from an earlier call before new ones are stored, so
		// cancel() only ever reaches the latest request.
		cancel();
		TokenResponse tokenResponse = null;
		// Each call gets its own executor. Shutting it down right after submit still lets the
		// queued task run, and lets the thread end once the task returns.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			tokenSequenceTask = new TokenSequenceTask(param);
			future = executor.submit(tokenSequenceTask);
			executor.shutdown();
			tokenResponse = future.get();
		} catch (final ExecutionException e) {
			// Server errors raised by the task are passed on unchanged.
			if (e.getCause().getClass() == EISServerErrorException.class) {
				throw (EISServerErrorException) e.getCause();
			} else {
				// The class check is exact, so subclasses of EISServerErrorException and runtime
				// exceptions from the task are all reported as a connection error.
				throw new EISServerErrorException(EisHelper.DetailedCode.DC_GET_TOKEN_CONNECTION_ERROR);
				}
		} catch (final InterruptedException e) {
			// An interrupted wait is reported as a connection error; the submitted task is not
			// cancelled here.
			throw new EISServerErrorException(EisHelper.DetailedCode.DC_GET_TOKEN_CONNECTION_ERROR);
		}
		// Never null on this path, because call() always returns the response it created.
		return tokenResponse;
	}


	// Inner class

	/**
	 * This is a class for executing Token acquisition processing in a additional thread.
	 */
	public class TokenSequenceTask implements Callable<TokenResponse> {

		// Variable allocation

		/** Request parameters for token acquisition.*/
		private final TokenRequestParam requestParam;

		/** Classes that perform HTTP communication.*/
		private final HTTPTask httpTask;


		// constructor group

		/**
		 * Constructor.
		 * @param param the TokenRequestParam
		 */
		public TokenSequenceTask(final TokenRequestParam param) {
			requestParam = param;
			// Each task owns its own HTTPTask, so cancel() stops only this task's request.
			httpTask = new HTTPTask();
		}


		// method group

		/**
		 * This method execute request.
		 *
		 * @param requestParam the TokenRequestParam
		 * @param tokenResponse the TokenResponse
		 * @throws InterruptedException Token acquisition stopped.
		 * @throws ExecutionException Token acquisition failed.
		 * @throws EISServerErrorException Token acquisition failed.
		 */
		private void executeRequest(final TokenRequestParam requestParam,
				final TokenResponse tokenResponse) throws InterruptedException, ExecutionException,
				EISServerErrorException {

			TokenRequest tokenRequest = new TokenRequest(requestParam);
			HTTPTask.HTTPResponse response = httpTask.sendRequest(requestParam.getRequestUrl(),
					"POST", tokenRequest.createHeader(), tokenRequest.createBody());

			// Transport and status checks run before the body is parsed, so a missing or error
			// body never reaches putResponseRawData.
			checkResultAndThrowException(response);
			
			tokenResponse.putResponseRawData(response.data);
			
			// A good HTTP status is still rejected unless the parsed result code is exactly
			// "success". A null result code raises NullPointerException, which the caller reports
			// as a connection error.
			if(!tokenResponse.getResultCode().equals("success")) {
				throw new EISServerErrorException(EisHelper.DetailedCode.DC_GET_TOKEN_OTHER_ERROR);
			}
		}

		/**
		 * This method check result and throw exception.
		 *
		 * @param result the HTTPResponse
		 * @throws EISServerErrorException Token acquisition failed.
		 */
		private void checkResultAndThrowException(final HTTPTask.HTTPResponse result) throws EISServerErrorException {
			// A null response, code 0 or empty data counts as a connection failure. This is
			// checked first, so a 4xx or 5xx with an empty body also ends up here.
			if (result == null || result.code == 0 || CommonUtil.isNullOrEmpty(result.data)) {
				throw new EISServerErrorException(EisHelper.DetailedCode.DC_GET_TOKEN_CONNECTION_ERROR);
			} else if (result.code >= 400) {
				// Any status of 400 or above, 5xx included; codes from 1 to 399 pass.
				throw new EISServerErrorException(EisHelper.DetailedCode.DC_GET_TOKEN_4XX5XX_ERROR);
			}
		}

		/**
		 * This method cancel.
		 */
		public void cancel() {
			// May be called from another thread while call() is still running.
			httpTask.cancel();
		}

		@Override
		public TokenResponse call() throws InterruptedException, ExecutionException, EISServerErrorException {
			// A fresh response per run, so a failed run leaves no partial data behind.
			TokenResponse tokenResponse = new TokenResponse();
			executeRequest(requestParam, tokenResponse);
			return tokenResponse;
		}
	}
}
