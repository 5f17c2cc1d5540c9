package app.cpc2

/**
 * The printer's ask-me-later choice (catalog feature AskMeLaterOption) as the CPC catalog reports it;
 * stored by value.
 */
enum class ConnectionType(val value: String) {
    NONE("none"),
    OPTIONAL("optional"),
    REQUIRED("required");

    companion object {
        fun fromValue(value: String): ConnectionType? = entries.firstOrNull { it.value == value }
    }
}
