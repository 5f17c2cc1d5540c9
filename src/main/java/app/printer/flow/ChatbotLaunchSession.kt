/*
 * Holds the step name and trigger of the latest chatbot launch, and compares, hashes and prints by
 * those two fields only.
 */
package app.printer.flow

class ChatbotLaunchSession {
    var lastChatbotLaunchStepName: String? = null
    /**
     * Must be set before equals, hashCode or toString runs, because reading an unset lateinit
     * throws.
     */
    lateinit var lastChatbotLaunchTrigger: HomeTrigger

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChatbotLaunchSession) return false
        if (lastChatbotLaunchStepName != other.lastChatbotLaunchStepName) return false
        if (lastChatbotLaunchTrigger != other.lastChatbotLaunchTrigger) return false
        return true
    }

    override fun hashCode(): Int {
        // A null step name counts as 0, so only the trigger's hash remains.
        val result = (lastChatbotLaunchStepName?.hashCode() ?: 0) * 31
        return lastChatbotLaunchTrigger.hashCode() + result
    }

    override fun toString(): String =
        "ChatbotLaunchSession(lastChatbotLaunchStepName=" + lastChatbotLaunchStepName +
            ", lastChatbotLaunchTrigger=" + lastChatbotLaunchTrigger + ")"
}
