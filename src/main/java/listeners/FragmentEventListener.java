package listeners;

/** Marks a class that takes part in fragment event handling. */
public interface FragmentEventListener {
}
