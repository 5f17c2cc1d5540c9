/*
 * Serializable singleton that NavHostBuilderAction uses as the chatbot main navigation route; any
 * two ChatbotMain values compare equal, and the hash code and name are fixed.
 */
package app.ui.handlers

import kotlinx.serialization.Serializable

@Serializable
object ChatbotMain {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ChatbotMain) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        return -1630156340
    }

    override fun toString(): String {
        return "ChatbotMain"
    }
}
