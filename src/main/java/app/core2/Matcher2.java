/*
 * RxJava Flowable subscriber that also answers whether a given buffer matches.
 */
package app.core2;

import io.reactivex.FlowableSubscriber;

public interface Matcher2<T> extends FlowableSubscriber<T> {
    boolean matches(T buffer);
}
