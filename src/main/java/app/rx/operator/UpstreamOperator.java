package app.rx.operator;

// Base for operators that read from a single upstream source.
public abstract class UpstreamOperator<T, R> extends io.reactivex.Flowable<R> {

    /**
     * Upstream stage this operator reads from, fixed at construction.
     */
    public final io.reactivex.Flowable<T> source;

    public UpstreamOperator(io.reactivex.Flowable<T> source) {
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(source, "source is null");
        this.source = source;
    }
}
