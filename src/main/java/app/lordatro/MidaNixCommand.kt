package app.lordatro

/**
 * The token scopes of a conversion job; a value, when given, follows the scope after a colon.
 * Callers join several with spaces into one scope string.
 */
enum class MidaNixCommand(private val scope: String) {
    MIDANIX_WRITE("midanix.write"),
    MIDANIX("midanix");

    fun build(value: String?): String = if (value == null) scope else "$scope:$value"

    fun withValue(value: String?): String = build(value)

    companion object {
        fun toArgument(command: MidaNixCommand): String = command.build(null)
    }
}
