/*
 * Joins Resolver's queue and index mapping with a Reactive Streams Subscription.
 */
package app.core2;

import org.reactivestreams.Subscription;

public interface Selector<T> extends Resolver<T>, Subscription {}
