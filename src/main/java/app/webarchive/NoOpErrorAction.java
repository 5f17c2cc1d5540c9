package app.webarchive;

/**
 * Error handler that ignores the throwable and returns u8.E_2.a like the other actions.
 */
public final class NoOpErrorAction implements I8.l_2 {
    @Override
    public Object invoke(Object arg) {
        Throwable throwable = (Throwable) arg;
        return u8.E_2.a;
    }
}
