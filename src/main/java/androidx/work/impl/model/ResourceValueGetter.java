package androidx.work.impl.model;


import app.webarchive.MhtmlArchiver;
import kotlin.jvm.functions.Function1;

public final class ResourceValueGetter implements Function1<Object, Object> {
    public final int kind;

    public ResourceValueGetter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object input) {
        switch (kind) {
            default:
                // Every kind expects a MhtmlArchiver.Resource and returns its value field
                // unchanged.
                return ((MhtmlArchiver.Resource) input).value;
        }
    }
}
