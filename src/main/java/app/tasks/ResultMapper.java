package app.tasks;

import I.g;

import S.p_2;

import android.database.Cursor;
import android.util.Base64;

import com.google.firebase.inappmessaging.internal.injection.modules.TransportClientModule;

import io.reactivex.Single;

import functional.Function2;

import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartGettingStartContentsUtil;
import jp.co.fenrovex.oip.android.cnps.dc.common.DocumentConverter;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.CbioLog;

import app.printer.notify.NoResponseException;

/**
 * Mapping function whose behaviour is chosen by {@link #kind}.
 */
public final class ResultMapper implements g, Function2, p_2.a_2 {
    /**
     * Picks the branch of apply; any value other than 0, 1, 2 or 4 takes the HTTPS branch.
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
                case 0:
                    result = TransportClientModule.b((byte[]) obj);
                    break;
                case 1:
                    result = Single.just(CLSSSmartGettingStartContentsUtil.getVelvaNexContentsXmlVersion((String) obj));
                    break;
                case 2:
                    Cursor cursor = (Cursor) obj;
                    // Columns 1, 2 and 3 are read as name, priority and Base64 bytes. A null name
                    // ends the mapping with an exception; a null column 3 gives null bytes.
                    ArrayList arrayList = new ArrayList();
                    while (cursor.moveToNext()) {
                        String string = cursor.getString(1);
                        if (string != null) {
                            I.e priority = V.a_2.b(cursor.getInt(2));
                            String string2 = cursor.getString(3);
                            arrayList.add(new L.e(string, string2 == null ? null : Base64.decode(string2, 0), priority));
                        } else {
                            throw new NullPointerException("Null backendName");
                        }
                    }
                    result = arrayList;
                    break;
                case 4:
                    result = ((M1.b_2) obj).c();
                    break;
                default:
                    // Content size in MB rounded to one decimal, or an error for any status other than 200
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) obj;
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
