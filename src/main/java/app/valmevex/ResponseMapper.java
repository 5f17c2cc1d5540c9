/*
 * Function that turns an HTTP connection into a Single. Status 200 yields a holder wrapping the
 * response input stream; any other status yields a Single error carrying the status as text. kind
 * is stored, but the switch has only a default branch, so every instance maps the same way.
 * Exceptions from reading the connection, checked ones included, are rethrown unchanged through
 * sneakyThrow.
 */
package app.valmevex;

import app.print.model.StreamHolder;

import app.printer.notify.NoResponseException;

import functional.Function2;

import java.io.InputStream;
import java.util.HashMap;

import java.net.HttpURLConnection;

import io.reactivex.Single;

/**
 * Maps an HttpURLConnection to an Observable2.
 */
public final class ResponseMapper implements Function2 {
    public final int kind;

    public ResponseMapper(int i) {
        this.kind = i;
    }

    /**
     * Stores two int values under their keys, each boxed to Integer; if both keys are equal, the
     * second value overwrites the first.
     */
    public static void putPair(int first, HashMap map, String firstKey, int second, String secondKey) {
        map.put(firstKey, first);
        map.put(secondKey, second);
    }

    @Override // functional.Function2
    public Object apply(Object obj) {
        try {
            switch (this.kind) {
                default:
                    HttpURLConnection connection = (HttpURLConnection) obj;
                    int responseCode = connection.getResponseCode();
                    Single result;
                    // Every status other than 200, other 2xx codes included, becomes an error result
                    // carrying the code as text rather than a thrown error.
                    if (responseCode != 200) {
                        NoResponseException error = new NoResponseException(String.valueOf(responseCode));
                        result = Single.error(error);
                    } else {
                        // The stream is handed over open inside the holder, so whoever consumes
                        // the Single owns reading and closing it.
                        InputStream inputStream = connection.getInputStream();
                        StreamHolder streamHolder = new StreamHolder();
                        streamHolder.stream = inputStream;
                        result = Single.just(streamHolder);
                    }
                    return result;
            }
        } catch (Throwable thrown) {
            // Catching Throwable here lets apply, which declares no checked exceptions, pass on an
            // IOException from getResponseCode or getInputStream as is.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any Throwable passes through; the
        // RuntimeException return type exists only so the caller can write throw.
        throw (T) thrown;
    }
}
