package pli;

import android.util.Base64;

import java.security.SecureRandom;

import app.printer.notify.PrinterSettings;

/**
 * Names and keys of the printer log information (PLI) transfer.
 */
public final class PliUtils {
    private PliUtils() {
    }

    /** The model name reduced to dots, digits and ASCII letters; null when nothing is left. */
    public static String toModelCode(String modelName) {
        if (modelName == null) {
            return null;
        }
        String code = PrinterSettings.sanitizeModel(modelName);
        return code.isEmpty() ? null : code;
    }

    /** A new random 16-byte key, Base64-encoded, for one transfer. */
    public static String createSeed() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }
}
