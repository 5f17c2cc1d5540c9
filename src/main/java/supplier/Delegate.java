package supplier;

/** The value source that a DelegateHolder may hold; ResultSupplier asks it for its result. */
public interface Delegate {
    Object resolve();
}
