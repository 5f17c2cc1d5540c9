package u8

/**
 * Marks a function that compiled code of other modules calls.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class PublishedApi
