package base;

/**
 * Base of the presenters that drive a view of type V.
 */
public abstract class PresenterBase<V extends TaskContext> {
}
