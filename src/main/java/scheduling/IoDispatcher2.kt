/*
 * IO-style dispatcher that sends every task to DefaultScheduler.DEFAULT's scheduler marked as
 * blocking, so both dispatchers share one worker pool. It limits parallelism against MAX_POOL_SIZE
 * rather than the core size.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package scheduling

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.NamedDispatcher
import kotlinx.coroutines.internal.checkParallelism
import kotlinx.coroutines.scheduling.MAX_POOL_SIZE
import kotlin.coroutines.CoroutineContext

internal object IoDispatcher2 : CoroutineDispatcher() {
    /**
     * The second argument marks the task as blocking and the third leaves it unfair; dispatchYield
     * passes fair as true so a yielding coroutine queues behind other work.
     */
    override fun dispatch(context: CoroutineContext, block: Runnable)  = DefaultScheduler.DEFAULT.scheduler.dispatch(block, true, false)
    @OptIn(InternalCoroutinesApi::class)
    override fun dispatchYield(context: CoroutineContext, block: Runnable)  = DefaultScheduler.DEFAULT.scheduler.dispatch(block, true, true)

    /**
     * Requests of at least MAX_POOL_SIZE return this dispatcher, named when a name is given;
     * smaller ones get the base class's limited view.
     */
    override fun limitedParallelism(parallelism: Int, name: String?): CoroutineDispatcher {
        parallelism.checkParallelism()
        if (parallelism >= MAX_POOL_SIZE) {
            if (name == null) return this else return NamedDispatcher(this, name)
        }
        return super.limitedParallelism(parallelism, name)
    }

    override fun toString(): String = "Dispatchers.IO"
}
