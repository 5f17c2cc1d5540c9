package prefs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Pairs a field with a preference key and its defaults; read by reflection when the field is
 * loaded from or saved to preferences.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrefKey2 {
    String key();

    boolean defBoolean() default false;

    float defFloat() default 0.0f;

    int defInt() default 0;
}
