package app.messaging

import java.util.concurrent.Executor

/** Runs a task's continuation at once on the thread that completes the task. */
class FailureExecutor private constructor() : Executor {
    override fun execute(command: Runnable) {
        command.run()
    }

    companion object {
        @JvmField
        val INSTANCE = FailureExecutor()
    }
}
