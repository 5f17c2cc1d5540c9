/*
 * Wraps a single byte array as a data class value.
 */
package alviren

data class CvUploadData(
    val data: ByteArray
)
