package scheduling

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Shared default scheduler; pool sizes, keep-alive and name all come from BitmapTransforms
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
            BitmapTransforms.CORE_POOL_SIZE,
            BitmapTransforms.MAX_POOL_SIZE,
            BitmapTransforms.IDLE_KEEP_ALIVE_NS,
            BitmapTransforms.SCHEDULER_NAME
        )
    }

    /**
     * Always throws, so the shared DEFAULT instance can never be shut down by a caller.
     */
    override fun close() {
        throw UnsupportedOperationException("Dispatchers.Default cannot be closed")
    }

    override fun limitedParallelism(parallelism: Int, name: String?): CoroutineDispatcher {
        S8.e.a(parallelism)
        // A limit at or above the core pool size restricts nothing, so this dispatcher itself, or
        // a named wrapper of it, is returned.
        if (parallelism >= BitmapTransforms.CORE_POOL_SIZE) {
            if (name == null) return this else return Z8.p_2(this, name)
        }
        return super.limitedParallelism(parallelism, name)
    }

    override fun toString(): String = "Dispatchers.Default"
}
