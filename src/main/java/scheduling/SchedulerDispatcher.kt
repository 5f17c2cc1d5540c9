/*
 * Base dispatcher that owns one CoroutineScheduler built from the constructor's pool settings. It
 * routes normal dispatch, yielding dispatch and Executor use to that scheduler.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PROPERTY_TYPE")

package scheduling

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.scheduling.CoroutineScheduler
import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext

abstract class SchedulerDispatcher(
    corePoolSize: Int,
    maxPoolSize: Int,
    idleWorkerKeepAliveNs: Long,
    schedulerName: String
) : ExecutorCoroutineDispatcher() {

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        scheduler.dispatch(block)
    }

    @OptIn(InternalCoroutinesApi::class)
    override fun dispatchYield(context: CoroutineContext, block: Runnable) {
        // Passing fair = true keeps a yielding coroutine from running ahead of tasks already
        // queued.
        scheduler.dispatch(block, fair = true)
    }


    /**
     * Returns the scheduler itself as the Executor, so executor submissions run on the same
     * workers.
     */
    override val executor: Executor get() = scheduler


    val scheduler = CoroutineScheduler(corePoolSize, maxPoolSize, idleWorkerKeepAliveNs, schedulerName)

}
