/*
 * Declares the public face of the library: one process-wide instance from getInstance, operations
 * that report back through callbacks, and the value types they take and report. Each operation
 * callback combines progress, error and a success method, so one object receives the whole
 * outcome. ConnectSettings and ServerConfig are handed to initialize, and DownloadTask later reads
 * the connect settings and user agent back through the LibCCSImpl instance. ErrorInfo carries a
 * numeric code and text to error callbacks.
 */
package jp.co.fenrovex.libccs;

import android.content.Context;

import java.util.Map;

public abstract class LibCCS {

	/**
	 * Holds the single instance; only getInstance assigns it.
	 */
	private static LibCCS libccs;

	public enum LogLevel {
		LogLevelError,
		LogLevelInfo,
		LogLevelDebug,
		LogLevelNone;
	}

	public interface ProgressCallback {
		void progress(int progress);
	}

	public interface ErrorCallback {
		void error(LibCCS.ErrorInfo errorInfo);
	}

	/**
	 * The operation callbacks extend both ProgressCallback and ErrorCallback, so an implementation
	 * must also handle progress and error, not just success.
	 */
	public interface InitializeCallback extends ProgressCallback, ErrorCallback {
		void success();
	}

	public interface AuthorizeCallback extends ProgressCallback, ErrorCallback {
		void success(String userCcsAccountId);
	}

	public interface PostContentCallback extends ProgressCallback, ErrorCallback {
		void success();
	}

	public interface GetContentCallback extends ProgressCallback, ErrorCallback {
		void success();
	}

	public interface GetUserIdCallback extends ProgressCallback, ErrorCallback {
		void success(Map result);
	}

	public interface LogoutCallback extends ProgressCallback, ErrorCallback {
		void success(Map result);
	}

	public interface GetServiceListCallback extends ProgressCallback, ErrorCallback {
		void success(Map result);
	}

	public interface GetContentsListCallback extends ProgressCallback, ErrorCallback {
		void success(Map result);
	}

	public interface MakFolderCallback extends ProgressCallback, ErrorCallback {
		void success();
	}

	/**
	 * Creates a LibCCSImpl on the first call and returns that same object on every later call, so
	 * state stored in it is shared by all callers.
	 */
	public static LibCCS getInstance() {
		if (libccs == null) {
			libccs = new LibCCSImpl();
		}
		return libccs;
	}

	/**
	 * Takes the settings objects whole; the outcome goes to the callback's success or error
	 * method.
	 */
	public abstract void initialize(

			final Context context,
			final String clientId,
			final String clientSecret,
			final String userAgent,
			final ServerConfig serverConfig,
			final ConnectSettings connectSettings,
			final InitializeCallback callback);

	public abstract void authorize(String redirectionUri, String styleName, AuthorizeCallback callback);

	public abstract void postContent(
			String ccsAccountId,
			String srcFilePath,
			String contentName,
			String mimeType,
			PostContentCallback callback);

	public abstract void getContent(
			String ccsAccountId,
			String contentId,
			String dstFilePath,
			GetContentCallback callback);

	public abstract void getUserId(
			String authCode,
			GetUserIdCallback callback);

	public abstract void logout(
			String ccsAccountId,
			LogoutCallback callback);

	public abstract void getServiceList(
			GetServiceListCallback callback);

	public abstract void getContentsList(
			String ccsAccountId,
			String srcDirPath,
			int entriesMax,
			int startEntryIndex,
			GetContentsListCallback callback);

	public abstract void makeFolder(
			String ccsAccountId,
			String physicalPath,
			String folderName,
			MakFolderCallback callback);

	public abstract void cancel();


	/**
	 * Connection tuning with defaults of 3 retries 1000 ms apart, a 5000 ms connect timeout, Info
	 * logging, no log path and 5000 ms polling. DownloadTask applies the connect timeout to its
	 * shared client only when it first builds it.
	 */
	public static class ConnectSettings {
		private int retryCount = 3;
		private int retryInterval = 1000;   //mSec
		private int connectionTimeout = 5000;  //mSec
		private LogLevel logLevel = LogLevel.LogLevelInfo;
		private String logPath = null;
		private int pollingInterval = 5000; //mSec

		public int getRetryCount() {
			return retryCount;
		}

		public void setRetryCount(final int retryCount) {
			this.retryCount = retryCount;
		}

		public int getRetryInterval() {
			return retryInterval;
		}

		public void setRetryInterval(final int retryInterval) {
			this.retryInterval = retryInterval;
		}

		public int getConnectionTimeout() {
			return connectionTimeout;
		}

		public void setConnectionTimeout(final int connectionTimeout) {
			this.connectionTimeout = connectionTimeout;
		}

		public LogLevel getLogLevel() {
			return logLevel;
		}

		public void setLogLevel(final LogLevel logLevel) {
			this.logLevel = logLevel;
		}

		public String getLogPath() {
			return logPath;
		}

		public void setLogPath(final String logPath) {
			this.logPath = logPath;
		}

		/**
		 * No setter exists, so the polling interval stays at its 5000 ms default.
		 */
		public int getPollingInterval() {
			return pollingInterval;
		}
	}

	/**
	 * Server endpoints; ccsServerUrl has no initializer, so like the other two it is null until
	 * set.
	 */
	public static class ServerConfig {
		private String ccsServerUrl;
		private String ccbAuthRegistrationServerUrl = null;
		private String ccbAuthTokenServerUrl = null;

		public String getCcbAuthRegistrationServerUrl() {
			return ccbAuthRegistrationServerUrl;
		}

		public String getCcbAuthTokenServerUrl() {
			return ccbAuthTokenServerUrl;
		}

		public String getCcsServerUrl() {
			return ccsServerUrl;
		}

		public void setCcbAuthRegistrationServerUrl(final String ccbAuthRegistrationServerUrl) {
			this.ccbAuthRegistrationServerUrl = ccbAuthRegistrationServerUrl;
		}

		public void setCcbAuthTokenServerUrl(final String ccbAuthTokenServerUrl) {
			this.ccbAuthTokenServerUrl = ccbAuthTokenServerUrl;
		}

		public void setCcsServerUrl(final String ccsServerUrl) {
			this.ccsServerUrl = ccsServerUrl;
		}
	}

	/**
	 * Code and description delivered to ErrorCallback.error.
	 */
	public static class ErrorInfo {

		/**
		 * Same value as the HTTP status; DownloadTask hands a non-200 status to TaskFailed as its
		 * code, so a 404 download carries this constant's value.
		 */
		public static final int LIBCCS_ERROR_NOT_FOUND = 404;

		/**
		 * Library codes start at 1000, above the three-digit HTTP status range.
		 */
		public static final int LIBCCS_ERROR_INVALID_PARAM = 1000;
		public static final int LIBCCS_ERROR_NOT_INITIALIZED = 1001;
		public static final int LIBCCS_ERROR_RUNNING = 1002;
		public static final int LIBCCS_ERROR_CANCELED = 1003;
		public static final int LIBCCS_ERROR_CONNECT_TIMEOUT = 1004;
		public static final int LIBCCS_ERROR_ALREADY_AUTHORIZED = 1005;
		public static final int LIBCCS_ERROR_FAILED_UPLOAD_CONTENT = 1010;
		public static final int LIBCCS_ERROR_NETWORK_ERROR = 1099;
		public static final int LIBCCS_ERROR_AUTHORIZE_REQUIRED = 1401;

		/**
		 * Package-private, so other classes in this package can read or set them without the
		 * getters.
		 */
		int errorCode;
		String errorDescription;

		public ErrorInfo(final int errorCode,
						 final String description) {
			this.errorCode = errorCode;
			this.errorDescription = description;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public String getErrorDescription() {
			return errorDescription;
		}

		@Override
		public String toString() {
			// For example code 1003 with "Canceled" gives ErrorInfo{errorCode=1003,
			// errorDescription='Canceled'}.
			return "ErrorInfo{" + "errorCode=" + errorCode + ", errorDescription='" + errorDescription + '\'' + '}';
		}
	}
}
