/*
 * Starts a login against the default device through a client it creates, and keeps the credentials
 * so that retries can reuse them. onLoginFinished takes a result code and either schedules a
 * LoginRetryTask one second later or resets the retry count and passes the result to the listener.
 * login has to run first, because logout and the retry task use the connection it sets up.
 */
package app.mobilelogin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.lantedor.CanonDevice;
import app.login.MobileLoginClient;
import app.login2.ConnectionCloseRequest;
import app.print.model2.PrintJob;
import auth.AuthStatus;
import device.session.OneShotTimer;
import jobrest.ReinsLoginHandler;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;

public final class MobileLoginService {
    /**
     * Counts the retries scheduled since the last result was passed on, and stays at or below 7.
     */
    public int retryCount = 0;

    @Nullable
    public MobileLoginClient connection = null;

    @Nullable
    public String account = null;

    @Nullable
    public String password = null;

    @Nullable
    public String sessionKey = null;
    public ReinsLoginHandler listener = null;

    public final void login(String account, String password, String sessionKey, PrintJob request) {
        String address;
        // Unlinks the previous client from this service before a new one replaces it.
        if (this.connection != null) {
            this.connection.loginService = null;
        }
        if (CNMLDeviceManager.getDefaultDevice() == null) {
            address = null;
        } else {
            address = CNMLDeviceManager.getDefaultDevice().getAddress();
        }
        // With no default device or address, nothing is stored and no client is created, so the
        // old connection and credentials stay in place.
        if (address == null) {
            return;
        }
        this.account = account;
        this.password = password;
        this.sessionKey = sessionKey;
        // Devices on the NCAP platform are reached on port 443, and all other devices on 8443.
        if (((CanonDevice) CNMLDeviceManager.getDefaultDevice()).isNcapPlatform()) {
            this.connection = new MobileLoginClient(address, 443);
        } else {
            this.connection = new MobileLoginClient(address, 8443);
        }
        this.connection.loginService = this;
        this.connection.login(this.account, this.password, this.sessionKey, request);
    }

    public final void logout(PrintJob request) {
        if (this.connection == null) {
            return;
        }
        String baseUrl = this.connection.baseUrl;
        // If the client has no base URL, a null operation is queued.
        CNMLOperationManager.addOperation("MobileLoginService", baseUrl != null ? new ConnectionCloseRequest(baseUrl.concat("/logout")) : null);
    }

    public final void onLoginFinished(int resultCode, @NonNull AuthStatus result, PrintJob request) {
        CNMLACmnLog.outObjectInfo(2, this, "mobileLoginServiceAppolonLoginFinishNotify", "リトライ回数:" + this.retryCount + " resultCode:" + resultCode);
        // Any result other than 0 or 1 is retried after one second, up to 7 times
        if (resultCode != 0 && resultCode != 1 && this.retryCount < 7) {
            this.retryCount++;
            OneShotTimer.schedule(new LoginRetryTask(this, request, result), 1000L);
            return;
        }
        // Codes 0 and 1, or any code once 7 retries are used up, reset the count so the next login
        // starts fresh.
        this.retryCount = 0;
        if (this.listener != null) {
            this.listener.onAuthResult(resultCode, result, request);
        }
    }
}
