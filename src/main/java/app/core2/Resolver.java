/*
 * RxJava SimpleQueue that also maps an int index through resolve.
 */
package app.core2;

import io.reactivex.internal.fuseable.SimpleQueue;

public interface Resolver<T> extends SimpleQueue<T> {
    int resolve(int index);
}
