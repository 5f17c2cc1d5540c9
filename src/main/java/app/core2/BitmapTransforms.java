package app.core2;

/**
 * Queue of non-null items: offer adds one, poll takes the oldest or returns null when empty.
 */
public interface BitmapTransforms<E> {

    boolean offer(E e);

    E poll();

    boolean isEmpty();

    void clear();
}
