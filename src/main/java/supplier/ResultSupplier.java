package supplier;

import androidx.work.impl.FragmentActivityInitializer;
import kotlin.Unit;
import app.kotlin.functions.Function0;

public final class ResultSupplier implements Function0 {
    public final int kind;
    public final Object source;

    public ResultSupplier(Object source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    public final Object invoke() {
        // kind selects how source is cast: 0 treats it as a DelegateHolder, and any other value as
        // FragmentActivityInitializer. A mismatched source throws ClassCastException.
        switch (this.kind) {
            case 0:
                Delegate r = ((DelegateHolder)this.source).delegate;
                // A null delegate yields EmptyResult.INSTANCE, never null.
                return r != null ? r.resolve() : EmptyResult.INSTANCE;
            default:
                ((FragmentActivityInitializer)this.source).invoke();
                return Unit.INSTANCE;
        }
    }
}
