/*
 * Bundles an index and PaperSize with color and orientation strings, defaulting to "color" and
 * "portrait".
 */
package alviren

data class AlviRenSettings(
    val selectedIndex: Int,
    val paperSize: PaperSize,
    val color: String = "color",
    val orientation: String = "portrait",
)
