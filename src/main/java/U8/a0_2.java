package U8;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

/**
 * Holder of the shared coroutine dispatchers; a is the default (CPU-bound) dispatcher.
 */
public final class a0_2 {
    public static final CoroutineDispatcher a = Dispatchers.getDefault();

    private a0_2() {
    }
}
