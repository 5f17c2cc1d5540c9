package app.cpc2

/**
 * The screen an account login is started from; screenId names it in the login request.
 */
enum class AccessTokenHolder(val screenId: String) {
    SETUP("setup"),
    CEL_SERVICE_NAVIGATION("cel_service_navigation"),
    CLOUD("cloud"),
    PRINTER_DETAIL("printer_detail"),
    AFTER_PERIOD("after_period"),
    CHAT_UI("chat_ui"),
    ENHANCED_SCAN("enhanced_scan"),
    CV_TOOL_ON_VIEWER("cv_tool_on_viewer"),
    CV_TOOL_PRINT_START("cv_tool_print_start"),
    LOGIN("login"),
    UNREGISTER("unregister");

    companion object {
        /** The screen whose screenId is value, or null when none has it. */
        fun fromValue(value: String): AccessTokenHolder? = entries.firstOrNull { it.screenId == value }
    }
}
