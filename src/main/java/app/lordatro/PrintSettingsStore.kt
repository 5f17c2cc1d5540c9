package app.lordatro

import alviren.AlviRenSettings
import android.net.Uri

object PrintSettingsStore {
    /**
     * Every read and write holds LOCK, so a value set on one thread is what the next getter sees
     * on any thread.
     */
    val LOCK = Any()
    val state by lazy { PrintState() }

    fun getSessionId(): String? {
        return synchronized(LOCK) {
            state.sessionId
        }
    }

    fun getPrintSettings(): AlviRenSettings? {
        return synchronized(LOCK) {
            state.printSettings
        }
    }

    fun setSessionId(sessionId: String?) {
        synchronized(LOCK) {
            state.sessionId = sessionId
        }
    }

    fun setPrintSettings(printSettings: AlviRenSettings) {
        synchronized(LOCK) {
            state.printSettings = printSettings
        }
    }
}

/**
 * Both fields stay null until set.
 */
class PrintState(var sessionId: String? = null, var printSettings: AlviRenSettings? = null) {
    /** The images of each CV tool job, by its session id. */
    val previewCache = HashMap<String, List<Uri>>()

    /** Where the current CV tool job writes its output; null until the job gives one. */
    var outputUri: Uri? = null
}
