/*
 * Turns negative status and result integers into three-digit code strings, and buildCode joins a
 * category, "00" and a sub-code through EulaInspectorHelper.joinThree. The two mappers are offset:
 * toCodeFromStatus maps both -1 and -2 to "001" and -6 to "005", while toCodeFromResult maps -3 to
 * "001" and -6 to "004". Zero, and 1 for results, mean no code and return null; any other value
 * throws IllegalArgumentException.
 */
package app.printer.notify;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.eula.EulaInspectorHelper;

public final class ResultCodeMapper {
    @NonNull
    public static String buildCode(@NonNull String category, @NonNull String sub) {
        return EulaInspectorHelper.joinThree(category, "00", sub);
    }

    @Nullable
    public static String toCodeFromStatus(int status) {
        switch (status) {
            case -6:
                return "005";
            case -5:
                return "004";
            case -4:
                return "003";
            case -3:
                return "002";
            case -1:
            case -2:
                return "001";
            case 0:
                return null;
            default:
                throw new IllegalArgumentException(android.support.v4.media.StringConcat.concat(status, "unknown result was given:"));
        }
    }

    @Nullable
    public static String toCodeFromResult(int result) {
        switch (result) {
            case -6:
                return "004";
            case -5:
                return "003";
            case -4:
                return "002";
            case -3:
                return "001";
            case 0:
            case 1:
                return null;
            default:
                throw new IllegalArgumentException(android.support.v4.media.StringConcat.concat(result, "unknown result was given:"));
        }
    }
}
