/*
 * Static helpers: hex-and-XOR decoding of stored strings, mapping an applet status request to an
 * error code, and a main-thread assertion. An instance only carries a type that picks which
 * supplier zza reads for SettingSource.
 */
package app.braverix;

import android.os.Looper;

import app.fenlabex.requests.AppletStatusRequest;

import com.google.android.gms.internal.measurement.a6_2;
import com.google.android.gms.internal.measurement.d6_2;
import com.google.android.gms.internal.measurement.g6_2;
import com.google.android.gms.internal.measurement.j6_2;

import cpb.jp.co.canon.android.cnml.scan.meap.rest.CNMLMeapRestAppletStatusResponse;

import java.io.UnsupportedEncodingException;

import app.measurement.SettingSource;

public final class MeapResponseHelper implements SettingSource {
    public final int type;

    public MeapResponseHelper(final int type) {
        this.type = type;
    }

    public static String xorWithKey(String inputString, String xorkey) {
        try {
            // Two hex digits make each byte, and a trailing odd digit is ignored. Example: "2020"
            // with key "ab" gives 0x20^0x61=0x41 and 0x20^0x62=0x42, i.e. "AB".
            int len = inputString.length() / 2;
            byte[] src = new byte[len];
            for (int i = 0; i < len; i++) {
                src[i] = (byte) Integer.parseInt(inputString.substring(i * 2, (i + 1) * 2), 16);
            }

            byte[] key = new byte[0];
            // The key text is repeated until its UTF-8 bytes cover the input, e.g. key "ab" for 5
            // bytes becomes "ababab"; extra key bytes go unused.
            while (key.length < len) {
                key = (new String(key, "UTF-8") + xorkey).getBytes("UTF-8");
            }

            byte[] dest = new byte[len];
            for (int i = 0; i < len; i++) {
                dest[i] = (byte) (src[i] ^ key[i]);
            }

            return new String(dest, "UTF-8");
        } catch (NumberFormatException | UnsupportedEncodingException e) {
            // A non-hex digit pair makes the whole result null.
            return null;
        }
    }

    /**
     * Resolve error code including MEAP applet status codes.
     */
    public static int resolveErrorCode(AppletStatusRequest request) {
        // A nonzero request status is passed through unchanged; only a zero status consults the
        // applet reply, where 10003 is tested before visibility.
        int errorCode = request.statusCode;
        if (errorCode == 0) {
            CNMLMeapRestAppletStatusResponse statusResponse = request.appletStatusResponse;
            if (statusResponse.getStatusCode() == 10003) {
                errorCode = 34484759;
            } else if (!statusResponse.isVisible()) {
                errorCode = 34484741;
            } else {
                errorCode = 0;
            }
        }
        return errorCode;
    }

    public static void checkMainThread() {
        // Looper.myLooper() is null on threads without a looper, so those threads throw as well.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("Must be called from the main thread.");
        }
    }

    @Override
    public Object zza() {
        // Type 3 reads one supplier; any other type reads another and boxes its result after an
        // int cast.
        switch (this.type) {
            case 3:
                return ((j6_2) g6_2.supplier.get()).b();
            default:
                return Integer.valueOf((int) ((d6_2) a6_2.supplier.get()).a());
        }
    }
}
