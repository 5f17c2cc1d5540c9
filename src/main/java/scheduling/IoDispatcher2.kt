package scheduling

import kotlinx.coroutines.CoroutineDispatcher
import kotlin.coroutines.CoroutineContext

internal object IoDispatcher2 : CoroutineDispatcher() {
    /**
     * Both paths reuse DEFAULT's scheduler with the second flag set, so IO work shares the default
     * pool's threads.
     */
    override fun dispatch(context: CoroutineContext, block: Runnable)  = DefaultScheduler.DEFAULT.scheduler.dispatch(block, true, false)
    override fun dispatchYield(context: CoroutineContext, block: Runnable)  = DefaultScheduler.DEFAULT.scheduler.dispatch(block, true, true)

    override fun limitedParallelism(parallelism: Int, name: String?): CoroutineDispatcher {
        S8.e.a(parallelism)
        // Here the no-restriction threshold is MAX_POOL_SIZE rather than CORE_POOL_SIZE.
        if (parallelism >= BitmapTransforms.MAX_POOL_SIZE) {
            if (name == null) return this else return Z8.p_2(this, name)
        }
        return super.limitedParallelism(parallelism, name)
    }

    override fun toString(): String = "Dispatchers.IO"
}
