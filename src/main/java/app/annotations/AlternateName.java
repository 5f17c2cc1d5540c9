/*
 * Runtime-retained annotation giving a field or method one required name plus optional extra
 * names.
 */
package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface AlternateName {
    // Empty by default, so only value must be given.
    String[] alternate() default {};

    String value();
}
