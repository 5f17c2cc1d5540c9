package I8;

import kotlin.jvm.functions.Function1;

/** A one-argument callback; each implementation picks its work from its own fields. */
public interface l_2 extends Function1<Object, Object> {
    @Override
    Object invoke(Object obj);
}
