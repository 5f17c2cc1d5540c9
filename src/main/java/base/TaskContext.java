package base;

/**
 * A view that a presenter drives; the app/view contracts extend it.
 */
public interface TaskContext {
}
