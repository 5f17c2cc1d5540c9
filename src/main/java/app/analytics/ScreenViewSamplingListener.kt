package app.analytics

import android.os.Bundle
import x0.d_2
import x0.i_2
import java.security.MessageDigest

class ScreenViewSamplingListener(val tracker: ScreenViewTracker) :
    d_2<String> {
    override fun onComplete(task: i_2<String>) {
        if (task.n()) {
            val starId = task.j()
            if (!starId.isNullOrEmpty()) {
                var isSampled = false
                // Any exception while hashing leaves the id unsampled.
                try {
                    if (starId.isNotEmpty()) {
                        val md = MessageDigest.getInstance("MD5")
                        val digest = md.digest(starId.toByteArray())
                        if (digest.isNotEmpty()) {
                            val last = digest.last()
                            // About one id in ten is sampled, decided by the last digest byte
                            val modulo = (last.toInt() and 0xff) % 10
                            isSampled = modulo == 0
                        }
                    }
                } catch (e: Exception) {
                }
                // Recorded for every non-empty id, so unsampled ids are reported too.
                tracker.sampling.d(isSampled, "is_sampled")
                if (isSampled) {
                    val bundle = Bundle()
                    bundle.putString("screen_name", tracker.screenName)
                    tracker.analytics.logEvent("screen_view", bundle)
                }
            }
        }
    }
}
