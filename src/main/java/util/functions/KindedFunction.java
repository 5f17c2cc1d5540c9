package util.functions;

import app.kotlin.functions.Function1;

import kotlin.coroutines.CoroutineContext;

import kotlin.Unit;

import kotlinx.coroutines.ThreadContextElement;

/**
 * One Function1 serving three behaviours chosen by kind. Kind 0 tests for null, 1 narrows an
 * element to ThreadContextElement or null, and any other kind returns Unit.
 */
public final class KindedFunction implements Function1 {
    public final int kind;

    public KindedFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        switch (kind) {
            case 0:
                return Boolean.valueOf(obj == null);
            case 1:
                CoroutineContext.Element element = (CoroutineContext.Element) obj;
                if (element instanceof ThreadContextElement) {
                    return (ThreadContextElement) element;
                }
                return null;
            default:
                Void ignored = (Void) obj;
                return Unit.INSTANCE;
        }
    }
}
