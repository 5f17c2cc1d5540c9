package prefs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that PrefsBinder reads from and writes to SharedPreferences under key, with the
 * given defaults for a missing entry.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrefKey {
    String key();

    boolean defBoolean() default false;

    float defFloat() default 0f;

    int defInt() default 0;
}
