package app.messaging

import android.os.Bundle
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task

/**
 * The reply of a request repeated through the messenger: a reply that again asks for the
 * messenger ("google.messenger") gives no bundle.
 */
class SuccessExecutor private constructor() : Continuation<Bundle, Bundle?> {
    override fun then(task: Task<Bundle>): Bundle? {
        val bundle = task.result
        return if (bundle != null && bundle.containsKey("google.messenger")) null else bundle
    }

    companion object {
        @JvmField
        val INSTANCE = SuccessExecutor()
    }
}
