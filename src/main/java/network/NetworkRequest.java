package network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;

import app.http.HttpRequestOperation;

/**
 * HTTP POST request whose subclasses build the body, close the connection and read the reply;
 * the transport codes of HttpRequestOperation are moved to this request family's range.
 */
public abstract class NetworkRequest extends HttpRequestOperation {

    /** Set once the subclass has ended the communication. */
    public boolean finished = false;

    public NetworkRequest(@NonNull String url) {
        super(url);
    }

    /**
     * Reads the reply; statusCode already holds the mapped transport result.
     */
    public abstract void analyzeResponseData(@Nullable InputStream input, int httpRet);

    /**
     * Sets the headers that end the connection after this request.
     */
    public abstract void closeConnection();

    /**
     * @return the request body, or null for none
     */
    @Nullable
    public abstract String buildRequestBody();

    public final void finishCommunication() {
        finished = true;
    }

    @Override
    public final void prepareRequest() {
        if (openPostConnection()) {
            closeConnection();
        }
    }

    @Nullable
    @Override
    public final String getRequestBody() {
        return buildRequestBody();
    }

    @Override
    public final void handleResponse(@Nullable InputStream is, int httpResponse) {
        analyzeResponseData(is, httpResponse);
    }

    /**
     * Moves a nonzero code of HttpRequestOperation (0x211xxxx) to this family's (0x210xxxx).
     */
    @Override
    public final int resolveStatus(int statusCode) {
        return statusCode == 0 ? 0 : statusCode - 0x20000;
    }
}
