package app.cpc2

/**
 * The screen an account login is started from; screenId names it in the login request.
 */
enum class AccessTokenHolder(val screenId: String) {
    SETUP("setup"),
    CEL_SERVICE_NAVIGATION("celServiceNavigation"),
    CLOUD("cloud"),
    PRINTER_DETAIL("printerDetail"),
    AFTER_PERIOD("afterPeriod"),
    CHAT_UI("chatUi"),
    ENHANCED_SCAN("enhanced_scan"),
    CV_TOOL_ON_VIEWER("cv_tool_on_viewer"),
    CV_TOOL_PRINT_START("cv_tool_print_start"),
    DOC_PRINT_START("doc_print_start"),
    LOGIN("login"),
    UNREGISTER("unregister");

    companion object {
        /** The screen whose screenId is value, or null when none has it. */
        fun fromValue(value: String): AccessTokenHolder? = entries.firstOrNull { it.screenId == value }
    }
}
