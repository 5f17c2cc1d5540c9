package app.print.model

/**
 * A printer's setup state as read over the connection; the order of the constants is the order the
 * setup guide check maps by.
 */
enum class ConnectionState {
    SETUP_COMPLETED,
    SETUP_NOT_COMPLETED,
    CONNECTION_ERROR,
    SETUP_NOT_SUPPORTED,
    LCD_SETUP_NOT_COMPLETED,
}
