/*
 * Stateless singleton compared by type, with a constant hash.
 */
package alviren

object CvUploadSuccess {
    override fun equals(other: Any?): Boolean = other is CvUploadSuccess

    override fun hashCode(): Int = 9530175

    override fun toString() = "Success"
}
