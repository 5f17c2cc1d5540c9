package app.print.model

/**
 * What the app does next for a printer: whether it needs the setup guide, and how its selection
 * ended.
 */
enum class PrinterStatus {
    UNNECESSARY_SETUP_GUIDE,
    NECESSARY_SETUP_GUIDE,
    NECESSARY_LCD_SETUP_GUIDE,
    SMART_GETTING_START,
    LCD_SMART_GETTING_START,
    SETUP_COMPLETED,
    SETUP_ALREADY_COMPLETED,
    SELECTED,
    ALREADY_SELECTED,
}
