/*
 * Marker type joining Resolver's queue and index lookup with RxJava disposal.
 */
package app.core2;

import io.reactivex.disposables.Disposable;

public interface Chooser<T> extends Resolver<T>, Disposable {}
