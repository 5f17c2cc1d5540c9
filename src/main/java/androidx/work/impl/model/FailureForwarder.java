package androidx.work.impl.model;


import app.serialization.PolymorphicDescriptorInit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FailureForwarder implements Function1<Object, Object> {
    public final Object target;
    public final int kind;

    public FailureForwarder(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object input) {
        // target is a PolymorphicDescriptorInit handler.
        switch (kind) {
            default: {
                Throwable it = (Throwable) input;

                PolymorphicDescriptorInit logFunction = (PolymorphicDescriptorInit) target;

                // The throwable is passed to the handler unchanged. The handler's result is
                // dropped, and Unit.INSTANCE is returned instead.
                logFunction.invoke(it);

                return Unit.INSTANCE;
            }
        }
    }
}
