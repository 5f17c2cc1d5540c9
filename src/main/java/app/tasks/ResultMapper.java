package app.tasks;

import io.reactivex.Single;

import functional.Function2;

import java.net.HttpURLConnection;

import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartGettingStartContentsUtil;
import jp.co.fenrovex.oip.android.cnps.dc.common.DocumentConverter;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.CbioLog;

import app.printer.notify.NoResponseException;

/**
 * Mapping function whose behaviour is chosen by {@link #kind}.
 */
public final class ResultMapper implements Function2 {
    /**
     * Picks the branch of apply; any value other than 1 takes the HTTPS branch.
     */
    public final int kind;

    public ResultMapper(int kind) {
        this.kind = kind;
    }

    /**
     * Returns the whole builder, not just s and c, e.g. builder "a", s "b" and ',' give "ab,".
     */
    public static String appendThenChar(char c, String s, StringBuilder builder) {
        builder.append(s);
        builder.append(c);
        return builder.toString();
    }

    public static void logObjectError(DocumentConverter converter, String method, String message) {
        CbioLog.outObjectError(converter.getClass().getName(), method, message);
    }

    @Override
    public Object apply(Object obj) {
        try {
            Object result = null;
            switch (kind) {
                case 1:
                    result = Single.just(CLSSSmartGettingStartContentsUtil.getVelvaNexContentsXmlVersion((String) obj));
                    break;
                default:
                    // Content size in MB rounded to one decimal, or an error for any status other than 200
                    HttpURLConnection httpsURLConnection = (HttpURLConnection) obj;
                    try {
                    int httpStatusCode = httpsURLConnection.getResponseCode();
                    if (httpStatusCode != 200) {
                        // A status other than 200 is returned as an error value carrying the code,
                        // not thrown.
                        result = Single.error(new NoResponseException(String.valueOf(httpStatusCode)));
                    } else {
                        // Bytes to MB with one decimal, e.g. 1572864 gives 1.5 and 1000000 gives
                        // 1.0.
                        result = Single.just(Math.round(Long.parseLong(httpsURLConnection.getHeaderField("Content-Length")) / 1024.0d / 1024.0d * 10.0d) / 10.0d);
                    }
                    } finally {
                        httpsURLConnection.disconnect();
                    }

            }
            return result;
        } catch (Throwable thrown) {
            // Every throwable, checked ones included, leaves apply unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows any throwable, checked ones included, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable is thrown; the return type only lets
        // callers write "throw".
        throw (T) thrown;
    }
}
