package app.cpc.navigation

/**
 * An action run with no arguments: a menu click, or the step run once a page archive is saved.
 */
fun interface ClickAction {
    operator fun invoke()
}
