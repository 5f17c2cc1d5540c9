package app.core2;

import selection.Selectable;

/**
 * A resolver that also takes part in selection.
 */
public interface Selector<T> extends Resolver<T>, Selectable {}
