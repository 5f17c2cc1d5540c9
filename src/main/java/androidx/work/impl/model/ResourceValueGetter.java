package androidx.work.impl.model;

import I8.l_2;

import app.webarchive.MhtmlArchiver;

public final class ResourceValueGetter implements l_2 {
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
