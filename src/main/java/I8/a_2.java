package I8;

import kotlin.jvm.functions.Function0;

/** A callback without arguments; each implementation picks its work from its own fields. */
public interface a_2 extends Function0<Object> {
    @Override
    Object invoke();
}
