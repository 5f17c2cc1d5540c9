package app.lordatro

import alviren.AlviRenSettings

object PrintSettingsStore {
    /**
     * Every read and write holds LOCK, so a value set on one thread is what the next getter sees
     * on any thread.
     */
    private val LOCK = Any()
    private val state by lazy { PrintState() }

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
private class PrintState(var sessionId: String? = null, var printSettings: AlviRenSettings? = null) {
}
