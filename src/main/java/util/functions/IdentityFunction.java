/*
 * Function1 that returns its argument unchanged, null included.
 */
package util.functions;

import app.kotlin.functions.Function1;

public final class IdentityFunction implements Function1 {

    @Override
    public final Object invoke(Object obj) {
        return obj;
    }
}
