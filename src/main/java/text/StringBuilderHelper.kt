package text

/** Starts a StringBuilder that already holds the given text. */
object StringBuilderHelper {
    @JvmStatic
    fun create(text: String?): StringBuilder = StringBuilder().append(text)
}
