/*
 * Holds a single shared map from string keys to SessionEntry values, and uses a ConcurrentHashMap
 * so that several threads can read and update it at once without external locking.
 */
package app.lordatro

import app.ixronex.SessionEntry
import java.util.concurrent.ConcurrentHashMap

object SessionCache {
    val sessions = ConcurrentHashMap<String, SessionEntry>()
}
