package app.rx.operator;

// Base for operators that read from a single upstream source.
public abstract class UpstreamOperator<T, R> extends e5.g<R> {

    /**
     * Upstream stage this operator reads from, fixed at construction.
     */
    public final e5.g<T> source;

    public UpstreamOperator(e5.g<T> source) {
        f2.f.e(source, "source is null");
        this.source = source;
    }
}
