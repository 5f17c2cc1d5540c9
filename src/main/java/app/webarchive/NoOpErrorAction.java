package app.webarchive;

import kotlin.jvm.functions.Function1;

/**
 * Error handler that ignores the throwable and returns kotlin.Unit.INSTANCE like the other actions.
 */
public final class NoOpErrorAction implements Function1<Object, Object> {
    @Override
    public Object invoke(Object arg) {
        Throwable throwable = (Throwable) arg;
        return kotlin.Unit.INSTANCE;
    }
}
