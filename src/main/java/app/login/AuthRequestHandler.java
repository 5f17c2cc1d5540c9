/*
 * Runs a login against serverAddress. requestAuthentication stores the credentials, then either
 * queues a settings request first or starts the login directly. The settings result decides
 * whether to queue a login, succeed at once or fail. Both outcomes reach the listener through
 * onMobileLoginFinished. status holds the latest outcome, and result code 0 means success or that
 * a request was queued.
 */
package app.login;

import app.login2.AuthSettingsRequest;
import app.login2.RlsLoginRequest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.auth.AuthMode;
import auth.AuthStatus;

import device.session.RemotePrinter;

import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

public final class AuthRequestHandler implements AuthSettingsRequest.AuthSettingsListener, RlsLoginRequest.LoginResultListener {
	@Nullable public RemotePrinter listener;
	@NonNull public String serverAddress;
	@NonNull public AuthStatus status;

	@Nullable public String userName, password, secondaryCredential;

	/**
	 * When the mode is USER_AUTH_ON and the login was queued, the listener is not called here;
	 * onLoginResult reports later instead.
	 */
	@Override public final void onAuthSettingsResult(@NonNull final AuthMode authMode, final int errorCode) {
		int resultCode = errorCode;
		if (errorCode == 0) {
			if (authMode == AuthMode.USER_AUTH_ON) {
				resultCode = startLogin();
			} else if (authMode == AuthMode.USER_AUTH_OFF) {
				status = AuthStatus.FINE;
				resultCode = 0;
			} else if (authMode == AuthMode.ADMIN_LOGIN_ON) {
				resultCode = 1;
				this.status = AuthStatus.ERROR_AUTHENTICATE_ADMIN_ONLY;
			} else {
				resultCode = 1;
				this.status = AuthStatus.ERROR_AUTHENTICATE_UNAVAILABLE;
			}
		} else {
			// Error 34484736 becomes ERROR_CONNECT with result 1. Any other error keeps its own
			// code as the result and sets ERROR_OTHER.
			if (errorCode == 34484736) {
				status = AuthStatus.ERROR_CONNECT;
				resultCode = 1;
			} else {
				status = AuthStatus.ERROR_OTHER;
			}
		}
		if (((resultCode != 0) || (authMode != AuthMode.USER_AUTH_ON)) && (listener != null)) {
			listener.onMobileLoginFinished(status, resultCode);
		}
	}

	@Override public final void onLoginResult(@NonNull final AuthStatus status, final int errorCode) {
		if (listener != null) {
			listener.onMobileLoginFinished(status, errorCode);
		}
	}

	/**
	 * Returns 1 and sets ERROR_OTHER when there is no user name or when adding the operation
	 * returns null. Returns 0 when the request was queued, and the answer arrives later through
	 * onLoginResult.
	 */
	public final int startLogin() {
		int result = 1;
		if (userName != null) {
			final RlsLoginRequest request = new RlsLoginRequest(serverAddress, userName, password, secondaryCredential);
			request.listener = this;
			if (CNMLOperationManager.addOperation("MobileLoginService", request) == null) {
				//null が返ると、リクエストが追加されていないため、エラーとする
				status = AuthStatus.ERROR_OTHER;
			} else {
				result = 0;
			}
		} else {
			status = AuthStatus.ERROR_OTHER;
		}

		return result;
	}

	public final int requestAuthentication(@NonNull final String userId, @Nullable final String password, @Nullable final String domain, final boolean needCheck) {
		CNMLACmnLog.outObjectMethod(3, this, "requestAuthentication");
		this.userName = userId;
		this.password = password;
		this.secondaryCredential = domain;

		//	認証情報を取得してからログインを行うか
		if (needCheck) {
			final AuthSettingsRequest request = new AuthSettingsRequest(serverAddress);
			request.listener = this;

			// A return of 0 only means the request was queued. onAuthSettingsResult receives the
			// outcome and may then call startLogin.
			if (CNMLOperationManager.addOperation("MobileLoginService", request) == null) {
				return 1;
			} else {
				return 0;
			}
		}

		//	需要なければすぐにログインを行う
		return startLogin();
	}
}
