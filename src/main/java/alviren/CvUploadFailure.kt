/*
 * Stateless singleton; equals matches by type and the hash is constant.
 */
package alviren

object CvUploadFailure {
    override fun equals(other: Any?): Boolean = other is CvUploadFailure

    override fun hashCode(): Int = 790125766

    override fun toString() = "Failure"
}
