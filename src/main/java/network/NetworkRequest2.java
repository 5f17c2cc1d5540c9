package network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;
import java.net.ProtocolException;

import app.http.HttpRequestOperation;

/**
 * An HTTP request to a printer or job server. A subclass overrides the hooks it needs: the
 * connection set-up (configureConnection, setRequestHeaders or prepareConnection, each calling the
 * next by default), the body (createRequestBody or createRequestData) and the answer
 * (analyzeResponse or analyzeResponseData).
 */
public abstract class NetworkRequest2 extends HttpRequestOperation {

    /** The failure of the last run, the same as error; set when run ends. */
    @Nullable
    public Throwable throwable = null;

    /** 1 once the answer has been read as an error. */
    public int errorState = 0;

    public NetworkRequest2(@NonNull String url) {
        super(url);
    }

    /** Reads the answer: its body (null without one) and the HTTP code. */
    public void analyzeResponseData(@Nullable InputStream inputStream, int statusCode) {
    }

    public void analyzeResponse(@Nullable InputStream inputStream, int statusCode) {
        analyzeResponseData(inputStream, statusCode);
    }

    /** Sets up the open connection and its headers. */
    public void configureConnection() {
        setRequestHeaders();
    }

    public void setRequestHeaders() {
        prepareConnection();
    }

    public void prepareConnection() {
        initConnection();
    }

    /** The request body, or null to send none. */
    @Nullable
    public String createRequestBody() {
        return createRequestData();
    }

    @Nullable
    public String createRequestData() {
        return null;
    }

    /** Common settings of the open connection: GET, reading the answer. */
    public final void initConnection() {
        configure(true);
    }

    public final void openConnection() {
        configure(true);
    }

    public final void openGetConnection(boolean doInput) {
        configure(doInput);
    }

    /** Sets the open connection to DELETE. */
    public final void openDeleteConnection() {
        if (this.connection == null) {
            return;
        }
        try {
            this.connection.setRequestMethod("DELETE");
        } catch (ProtocolException e) {
            this.statusCode = 34615552;
            this.connection = null;
        }
    }

    public final void configure(boolean doInput) {
        if (this.connection == null) {
            return;
        }
        try {
            this.connection.setRequestMethod("GET");
        } catch (ProtocolException e) {
            this.statusCode = 34615552;
            this.connection = null;
            return;
        }
        this.connection.setDoInput(doInput);
    }

    @Override
    public void prepareRequest() {
        configureConnection();
    }

    /** A request with a body goes out as POST. */
    @Nullable
    @Override
    public String getRequestBody() {
        String body = createRequestBody();
        if (body != null && !body.isEmpty()) {
            openPostConnection();
        }
        return body;
    }

    @Override
    public void handleResponse(@Nullable InputStream is, int httpResponse) {
        analyzeResponse(is, httpResponse);
    }

    @Override
    public int resolveStatus(int statusCode) {
        return statusCode;
    }

    @Override
    public void run() {
        super.run();
        this.throwable = this.error;
    }
}
