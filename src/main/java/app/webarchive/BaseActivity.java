package app.webarchive;

/** The function modes that SelectionStore.mode holds. */
public final class BaseActivity {
    public static final int COPY = 2;
}
