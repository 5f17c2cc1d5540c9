/*
 * Holds the base HTTPS URL and the credentials for a mobile login. It starts the login by queuing
 * a settings request, whose result goes to an AuthStatusHandler tied to this client and to the
 * given print job.
 */
package app.login;

import app.auth.relay.AuthStatusHandler;
import app.login2.AuthSettingsRequest;
import app.mobilelogin.MobileLoginService;
import app.print.model2.PrintJob;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import auth.AuthStatus;

import java.util.Locale;

import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;

public final class MobileLoginClient {
	@NonNull
	public final String baseUrl;
	@Nullable
	public MobileLoginService loginService;
	@NonNull
	public AuthStatus status;
	@Nullable
	public String username;
	@Nullable
	public String password;
	@Nullable
	public String extraParam;

	public MobileLoginClient(@NonNull final String address, final int port) {
		super();
		status = AuthStatus.ERROR_OTHER;
		String url = "";
		try {
			url = String.format(Locale.ENGLISH, "https://%s:%s", address, port);
		} catch (NullPointerException e) {
		}
		baseUrl = url;
	}

	public final int login(@NonNull final String username, @Nullable final String password, @Nullable final String pin, final PrintJob requestInfo) {
		this.username = username;
		this.password = password;
		extraParam = pin;

		final AuthStatusHandler h = new AuthStatusHandler();
		final String url = baseUrl;
		h.requestInfo = requestInfo;
		h.session = this;
		AuthSettingsRequest request;
		if (url != null) {
			request = new AuthSettingsRequest(url);
			request.listener = h;
		} else {
			request = null;
		}
		// Returns 0 when the request was queued and 1 when adding the operation returned null. The
		// actual login outcome arrives later through the handler.
		return CNMLOperationManager.addOperation("MobileLoginService", request) != null ? 0 : 1;
	}

}
