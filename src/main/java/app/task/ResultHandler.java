/*
 * Abstract Flowable whose subclasses must also implement handle, which takes a consumer of
 * Disposable.
 */
package app.task;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public abstract class ResultHandler<T> extends Flowable<T> {
    public abstract void handle(Consumer<? super Disposable> callback);
}
