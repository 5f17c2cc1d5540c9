package r9;

/**
 * Makes the intent that starts another app; the caller builds it and logs the step under this
 * class with the kind of intent.
 */
public class AppIntentHelper {

    public final int kind;

    public AppIntentHelper(int kind) {
        this.kind = kind;
    }
}
