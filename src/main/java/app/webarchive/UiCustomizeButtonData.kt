/*
 * Pairs a button title with its click listener in a data class, which gives it generated equality
 * and copy.
 */
package app.webarchive

data class UiCustomizeButtonData(
    val title: String,
    val clickListener: androidx.navigation.HomeCustomizeClickListener
)
