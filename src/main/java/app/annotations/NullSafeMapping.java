/*
 * Runtime-retained annotation on types or fields that names a class and carries a null-safety
 * flag.
 */
package app.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface NullSafeMapping {
    // True unless set otherwise.
    boolean nullSafe() default true;

    Class<?> value();
}
