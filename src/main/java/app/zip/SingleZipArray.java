/*
 * Combines one value from each of several sources into one result. The zipper gets all values as
 * an array in source order, and its result goes downstream. A ZipCoordinator holds an atomic count
 * of sources still pending and a shared values array, with one ZipSingleObserver per source. Each
 * observer writes its slot and decrements the count, and the observer that brings it to zero
 * applies the zipper. An error or dispose forces the count to zero, which stops the subscribing
 * loop in g and turns later values into no-ops. With exactly one source, g skips the coordinator
 * and maps the lone value through a_2.
 */
package app.zip;

import E1.x_2;

import e5.s_2;
import e5.t_2;
import e5.v_2;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class SingleZipArray<T, R> extends s_2<R> {
    /**
     * Each position here also picks the slot in values that the source's result fills, so the
     * output order follows this array and not arrival order.
     */
    public final v_2<? extends T>[] sources;
    public final l5.a_2.a_3 zipper;
    
    public SingleZipArray(v_2[] sources, l5.a_2.a_3 zipper) {
        this.sources = sources;
        this.zipper = zipper;
    }
    
    // Applies the zipper to the value of a single source.
    public final class a_2 implements io.reactivex.functions.Function<T, R> {
    
        @Override
        public final R apply(T t) {
            // The lone value is wrapped in a one-element array, so the zipper sees the same shape
            // as in the multi-source path.
            Object result = SingleZipArray.this.zipper.apply(new Object[]{t});
            f2.f.e(result, "The zipper returned a null value");
            return (R) result;
        }
    }
    
    @Override
    public final void g(t_2<? super R> observer) {
        v_2<? extends T>[] sources = this.sources;
        int length = sources.length;
        if (length == 1) {
            sources[0].a(new l_2.a_2<>(observer, new a_2()));
            return;
        }
        ZipCoordinator zipCoordinator = new ZipCoordinator(observer, length, this.zipper);
        observer.a(zipCoordinator);
        for (int i = 0; i < length; i++) {
            // Error and dispose both set the count to 0, so this check stops subscribing once the
            // outcome is decided. For example, if source 0 fails while it is being subscribed,
            // source 1 is never subscribed.
            if (zipCoordinator.get() > 0) {
                v_2<? extends T> source = sources[i];
                // A null source ends the zip as an error, which also disposes the observers of the
                // sources already subscribed.
                if (source == null) {
                    zipCoordinator.innerError(i, new NullPointerException("One of the sources is null"));
                    return;
                }
                source.a(zipCoordinator.observers[i]);
            } else {
                return;
            }
        }
    }
    
    
    /**
     * The int value counts sources that have not yet delivered. It starts at the source count and
     * drops to 0 on the last value, an error or dispose.
     */
    public static final class ZipCoordinator<T, R> extends AtomicInteger implements io.reactivex.disposables.Disposable {
        public final t_2<? super R> downstream;
        public final ZipSingleObserver<T>[] observers;
        public final l5.a_2.a_3 zipper;
        public final Object[] values;
    
        public ZipCoordinator(t_2<? super R> downstream, int count, l5.a_2.a_3 zipper) {
            super(count);
            this.downstream = downstream;
            this.zipper = zipper;
            ZipSingleObserver<T>[] observers = new ZipSingleObserver[count];
            for (int j = 0; j < count; j++) {
                observers[j] = new ZipSingleObserver(this, j);
            }
            this.observers = observers;
            this.values = new Object[count];
        }
    
        // Disposes every other source and reports the error once.
        public final void innerError(int index, Throwable error) {
            // A count of 0 or less means the zip has already ended through the last value, an
            // error or dispose, so this error goes to y5.a_2.b and not downstream.
            if (getAndSet(0) <= 0) {
                y5.a_2.b(error);
                return;
            }
            ZipSingleObserver<T>[] observers = this.observers;
            int length = observers.length;
            // Every observer except the failing one is disposed. With 3 sources and index 1, this
            // loop handles 0 and the while loop handles 2 before onError.
            for (int j = 0; j < index; j++) {
                ZipSingleObserver<T> observer = observers[j];
                k5.b_2.e(observer);
            }
            while (true) {
                index++;
                if (index < length) {
                    ZipSingleObserver<T> observer = observers[index];
                    k5.b_2.e(observer);
                } else {
                    this.downstream.onError(error);
                    return;
                }
            }
        }
    
        @Override
        public final void dispose() {
            // Only the first of dispose or innerError sees a positive count, so this path disposes
            // the observers at most once.
            if (getAndSet(0) > 0) {
                for (ZipSingleObserver<T> observer : this.observers) {
                    k5.b_2.e(observer);
                }
            }
        }
    }
    
    public static final class ZipSingleObserver<T> extends AtomicReference<io.reactivex.disposables.Disposable> implements t_2<T> {
        public final int index;
        public final ZipCoordinator<T, ?> parent;
    
        public ZipSingleObserver(ZipCoordinator<T, ?> parent, int index) {
            this.parent = parent;
            this.index = index;
        }
    
        @Override
        public final void a(io.reactivex.disposables.Disposable disposable) {
            k5.b_2.l(this, disposable);
        }
    
        @Override
        public final void b(T value) {
            ZipCoordinator<T, ?> zipCoordinator = this.parent;
            t_2 observer = zipCoordinator.downstream;
            int i = this.index;
            Object[] values = zipCoordinator.values;
            // The slot is written before the atomic decrement, so whichever observer reaches 0
            // sees every earlier write.
            values[i] = value;
            // After an error or dispose the count is already 0, so this decrement yields -1 and
            // the late value is dropped.
            if (zipCoordinator.decrementAndGet() == 0) {
                Object result;
                try {
                    result = zipCoordinator.zipper.apply(values);
                    f2.f.e(result, "The zipper returned a null value");
                } catch (Throwable error) {
                    x_2.c(error);
                    observer.onError(error);
                    return;
                }
                // This runs outside the try, so a throw from downstream is not reported as a
                // zipper error.
                observer.b(result);
            }
        }
    
        @Override
        public final void onError(Throwable error) {
            this.parent.innerError(this.index, error);
        }
    }
}
