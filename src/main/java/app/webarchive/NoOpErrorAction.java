package app.webarchive;

/**
 * Error handler that ignores the throwable and returns kotlin.Unit.INSTANCE like the other actions.
 */
public final class NoOpErrorAction implements I8.l_2 {
    @Override
    public Object invoke(Object arg) {
        Throwable throwable = (Throwable) arg;
        return kotlin.Unit.INSTANCE;
    }
}
