package supplier;

/** Holds an optional Delegate; null when none is set. */
public class DelegateHolder {
    public Delegate delegate;
}
