package b9;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

/**
 * Holder of the I/O dispatcher; a runs blocking work such as network and disk calls.
 */
public final class b_2 {
    public static final CoroutineDispatcher a = Dispatchers.getIO();

    private b_2() {
    }
}
