package alviren

/** What the CV tool hands back to the viewer, by the "mode" value of its return intent. */
enum class CvMode(val value: String) {
    ORIGINAL("original"),
    CONVERTED("converted"),
    ERROR("error");

    companion object {
        /** Null for a value no mode has. */
        fun fromValue(value: String): CvMode? = entries.firstOrNull { it.value == value }
    }
}
