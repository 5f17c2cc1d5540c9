package app.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.login2.SslTolerantRequest;
import app.login2.SslTolerantSecureRequest;
import app.login2.SslTolerantSimpleRequest;
import app.request.ResultHandler;

import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;

/**
 * Certificate service: checks the printer's certificate with one request and reports the code.
 */
public final class Authenticator implements ResultHandler.Callback {
    @Nullable
    public CertificateCheckListener listener;

    @NonNull
    public final String serverAddress;

    public final int serverPort;

    public Authenticator(@NonNull final String serverAddress, final int serverPort) {
        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
    }

    /**
     * @return 0 once the request is queued (the code comes through the listener), else 1.
     */
    public final int checkCertificate(final boolean isNcap) {
        String url = "https://" + serverAddress + ":" + serverPort;
        SslTolerantRequest request;
        if (isNcap) {
            request = new SslTolerantSecureRequest(url);
        } else {
            request = new SslTolerantSimpleRequest(url);
        }
        ResultHandler handler = new ResultHandler();
        handler.callback = this;
        request.resultHandler = handler;
        if (CNMLOperationManager.addOperation("CertificateService", request) == null) {
            return 1;
        }
        return 0;
    }

    @Override
    public final void onResult(@NonNull final ResultHandler handler, final int statusCode) {
        if (listener != null) {
            listener.onCertificateCheckFinished(this, statusCode);
        }
    }

    public interface CertificateCheckListener {
        void onCertificateCheckFinished(@NonNull Authenticator certificateService, int resultCode);
    }
}
