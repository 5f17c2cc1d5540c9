/*
 * Converts a device's user-authentication support state between three string codes and two integer
 * scales. toInt turns the strings into 0 to 2, while toValue reads a four-value scale from 0 to 3
 * and folds it back into the strings. Both static lists are filled once in the static block and
 * are only handed out as copies.
 */
package jp.co.fenrovex.android.cnml.device.type;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class CNMLDeviceUserAuthenticationSupportType {

    @NonNull
    public static final String UNKNOWN = "0";

    @NonNull
    public static final String NOT_SUPPORTED = "1";

    @NonNull
    public static final String SUPPORTED = "2";

    private static final int INT_UNKNOWN = 0;

    private static final int INT_NOT_SUPPORTED = 1;

    private static final int INT_SUPPORTED = 2;

    private static final int INT_C_UNKNOWN = 0;

    private static final int INT_C_NOT_SUPPORTED = 1;

    private static final int INT_C_FALSE = 2;

    private static final int INT_C_TRUE = 3;

    @NonNull
    private static final ArrayList<String> CONTENTS = new ArrayList<>();

    /**
     * Holds 0 to 3, the range toValue reads; fineIntValue checks against this list, not against
     * the 0 to 2 that toInt returns.
     */
    @NonNull
    private static final ArrayList<Integer> C_HIGH_CONTENTS = new ArrayList<>();

    static {
        CONTENTS.add(UNKNOWN);
        CONTENTS.add(NOT_SUPPORTED);
        CONTENTS.add(SUPPORTED);

        C_HIGH_CONTENTS.add(INT_C_UNKNOWN);
        C_HIGH_CONTENTS.add(INT_C_NOT_SUPPORTED);
        C_HIGH_CONTENTS.add(INT_C_FALSE);
        C_HIGH_CONTENTS.add(INT_C_TRUE);
    }

    private CNMLDeviceUserAuthenticationSupportType() {
    }

    /**
     * True for 0 through 3, so 3 passes even though toInt never produces it.
     */
    public static boolean fineIntValue(final int value) {
        return C_HIGH_CONTENTS.contains(value);
    }

    public static boolean fineValue(@Nullable final String value) {
        return CONTENTS.contains(value);
    }

    @NonNull
    public static List<String> getContents() {
        // A fresh copy, so a caller's edits never reach the shared list.
        return new ArrayList<>(CONTENTS);
    }

    @NonNull
    public static String getDefault() {
        return UNKNOWN;
    }

    @NonNull
    public static List<Integer> getIntContents() {
        return new ArrayList<>(C_HIGH_CONTENTS);
    }

    public static int toInt(@Nullable final String value) {

        // Any string other than "1" or "2", including null and "0", leaves this at 0.
        int result = INT_UNKNOWN;

        if (NOT_SUPPORTED.equals(value)) {
            result = INT_NOT_SUPPORTED;
        } else if (SUPPORTED.equals(value)) {
            result = INT_SUPPORTED;
        }
        return result;
    }

    /**
     * Worked case: toValue(3) skips the first test, matches the second and gives "2", and
     * toInt("2") gives 2, so a round trip turns 3 into 2.
     */
    public static String toValue(final int value) {

        // Any int outside 1 to 3, such as 0 or 7, keeps this "0".
        String result = UNKNOWN;

        // Both FALSE and TRUE of the C-side values mean the feature is supported
        if (INT_NOT_SUPPORTED == value) {
            result = NOT_SUPPORTED;
        } else if ((INT_C_FALSE == value) || (INT_C_TRUE == value)) {
            result = SUPPORTED;
        }
        return result;
    }
}
