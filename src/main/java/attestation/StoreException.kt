/*
 * Lets a StoreError be thrown as an IOException, using the data class toString of the error as the
 * message.
 */
package attestation

import java.io.IOException

class StoreException(
    val error: StoreError,
) : IOException(error.toString())
