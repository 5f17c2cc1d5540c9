package app.core2;

import stream.Receiver;

/**
 * A receiver that can also say whether a given buffer matches.
 */
public interface Matcher2<T> extends Receiver<T> {
    boolean matches(T buffer);
}
