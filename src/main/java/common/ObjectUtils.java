package common;

import androidx.annotation.Nullable;

public final class ObjectUtils {
    private ObjectUtils() {
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean equal(@Nullable Object a, @Nullable Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
