/*
 * Dispatcher over its own CoroutineScheduler that reports itself as Dispatchers.Default; DEFAULT
 * is the shared instance built from the library's pool-size, keep-alive and name constants.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package scheduling

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.internal.NamedDispatcher
import kotlinx.coroutines.internal.checkParallelism
import kotlinx.coroutines.scheduling.CORE_POOL_SIZE
import kotlinx.coroutines.scheduling.DEFAULT_SCHEDULER_NAME
import kotlinx.coroutines.scheduling.IDLE_WORKER_KEEP_ALIVE_NS
import kotlinx.coroutines.scheduling.MAX_POOL_SIZE

/**
 * Shared default scheduler; pool sizes, keep-alive and name all come from the scheduling
 * constants.
 */
class DefaultScheduler(
    corePoolSize: Int,
    maxPoolSize: Int,
    idleWorkerKeepAliveNs: Long,
    schedulerName: String
) : SchedulerDispatcher(corePoolSize, maxPoolSize, idleWorkerKeepAliveNs, schedulerName) {

    companion object {
        val DEFAULT = DefaultScheduler(
            CORE_POOL_SIZE,
            MAX_POOL_SIZE,
            IDLE_WORKER_KEEP_ALIVE_NS,
            DEFAULT_SCHEDULER_NAME
        )
    }

    /**
     * Closing always throws, so callers cannot shut down the shared scheduler.
     */
    override fun close() {
        throw UnsupportedOperationException("Dispatchers.Default cannot be closed")
    }

    /**
     * checkParallelism rejects values below 1. A request for at least CORE_POOL_SIZE threads
     * returns this dispatcher, wrapped in a NamedDispatcher only when a name is given, since its
     * core workers already allow that much parallelism. Smaller values get the base class's
     * limited view. With CORE_POOL_SIZE 4, limitedParallelism(8) returns this, while
     * limitedParallelism(2) returns a limited wrapper.
     */
    override fun limitedParallelism(parallelism: Int, name: String?): CoroutineDispatcher {
        parallelism.checkParallelism()
        if (parallelism >= CORE_POOL_SIZE) {
            if (name == null) return this else return NamedDispatcher(this, name)
        }
        return super.limitedParallelism(parallelism, name)
    }

    override fun toString(): String = "Dispatchers.Default"
}
