package app.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;

import app.http.HttpRequestOperation;

/**
 * HTTP request whose subclasses prepare the connection and read the reply; the transport codes of
 * HttpRequestOperation are mapped to this request family's codes.
 */
public abstract class NetworkRequest2 extends HttpRequestOperation {

    /** Set by subclasses through setFinished once the request has ended. */
    public boolean finished = false;

    public NetworkRequest2(@NonNull String url) {
        super(url);
    }

    /**
     * Reads the reply; statusCode already holds the mapped transport result.
     */
    public abstract void analyzeResponseData(@Nullable InputStream inputStream, int statusCode);

    /**
     * Sets request headers on the open connection before it is sent.
     */
    public void prepareConnection() {
    }

    /**
     * Called once run has ended, whatever the result.
     */
    public void finish() {
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public final void setKeepAlive(boolean keepAlive) {
        if (connection != null) {
            connection.setRequestProperty("Connection", keepAlive ? "Keep-Alive" : "close");
        }
    }

    /** False only when the reply says its body is empty. */
    public final boolean hasResponseBody() {
        return connection != null && connection.getContentLength() != 0;
    }

    /**
     * Maps HttpRequestOperation's codes: 0 stays 0, then cancel, no connection and network
     * failure; anything else is the generic error.
     */
    public int mapErrorCode(int status) {
        switch (status) {
            case 0:
                return 0;
            case 34603776:
                return 34472704;
            case 34607360:
                return 34476288;
            case 34615808:
                return 34484736;
            default:
                return 34484480;
        }
    }

    @Override
    public final void prepareRequest() {
        prepareConnection();
    }

    @Override
    public final void handleResponse(@Nullable InputStream is, int httpResponse) {
        analyzeResponseData(is, httpResponse);
    }

    @Override
    public final int resolveStatus(int statusCode) {
        return mapErrorCode(statusCode);
    }

    @Override
    public void run() {
        super.run();
        finish();
    }
}
