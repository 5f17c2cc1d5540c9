/*
 * Plain, non-data class, so equality is by reference; dimensions are strings.
 */
package alviren

class PaperSize(
    val name: String,
    val id: String,
    val widthMm: String,
    val heightMm: String,
)
