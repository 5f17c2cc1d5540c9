/*
 * Decides from a finished string task whether the returned id is sampled, by hashing it with MD5,
 * and records that decision on the tracker. Only sampled ids also log a screen_view event carrying
 * the tracker's screen name. A failed task or a null or empty id records nothing.
 */
package app.analytics

import android.os.Bundle
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.security.MessageDigest

class ScreenViewSamplingListener(val tracker: ScreenViewTracker) :
    OnCompleteListener<String> {
    override fun onComplete(task: Task<String>) {
        if (task.isSuccessful) {
            val starId = task.result
            if (!starId.isNullOrEmpty()) {
                var isSampled = false
                try {
                    if (starId.isNotEmpty()) {
                        val md = MessageDigest.getInstance("MD5")
                        val digest = md.digest(starId.toByteArray())
                        if (digest.isNotEmpty()) {
                            val last = digest.last()
                            // About one id in ten is sampled, decided by the last digest byte
                            val modulo = (last.toInt() and 0xff) % 10
                            // Example: a last byte of -106 masks to 150, and 150 % 10 is 0, so the
                            // id is sampled.
                            isSampled = modulo == 0
                        }
                    }
                } catch (e: Exception) {
                }
                // Any exception while hashing leaves isSampled false, and that false decision is
                // still stored.
                tracker.sampling.put(isSampled, "is_sampled")
                if (isSampled) {
                    val bundle = Bundle()
                    bundle.putString("screen_name", tracker.screenName)
                    tracker.analytics.logEvent("screen_view", bundle)
                }
            }
        }
    }
}
