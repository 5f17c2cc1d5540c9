package app.tasks

import com.google.android.gms.tasks.Task

/** Looks at a finished task and gives the result to go on with: the task itself or another. */
interface MessageInterceptor {
    fun filterMessage(task: Task<*>): Any
}
