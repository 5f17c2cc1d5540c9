package supplier;

/** The result given when a DelegateHolder has no delegate. */
public final class EmptyResult {
    public static final EmptyResult INSTANCE = new EmptyResult();

    private EmptyResult() {
    }
}
