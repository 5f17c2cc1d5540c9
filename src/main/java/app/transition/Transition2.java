package app.transition;

/**
 * The transition that comes with a loaded resource of type R.
 */
public interface Transition2<R> {
}
