package callback

/**
 * Receives one yes/no result.
 */
fun interface BooleanCallback {
    fun invoke(value: Boolean)
}
