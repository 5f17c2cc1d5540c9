package fs

/**
 * The order in which a directory and its entries are visited.
 */
enum class WalkDirection {
    /** The directory before its entries. */
    TOP_DOWN,

    /** The entries before their directory. */
    BOTTOM_UP
}
