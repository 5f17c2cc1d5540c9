/*
 * On each invoke, builds a query through Queries.createWith from name, Mode.DEFAULT, an empty
 * Request array and a T_2 wrapping request with 1, and returns it as Object.
 */
package supplier;

import androidx.work.impl.model.T_2;
import app.kotlin.functions.Function0;
import query.Queries;
import query.Request;
import query.mode.Mode;

public final class EnqueueSupplier implements Function0 {
    public final String name;
    public final PrinterViewModel request;

    public EnqueueSupplier(String name, PrinterViewModel request) {
        this.name = name;
        this.request = request;
    }

    public final Object invoke() {
        return Queries.createWith(this.name, Mode.DEFAULT, new Request[0], new T_2(this.request, 1));
    }
}
