/*
 * Represents an outcome as either a success holding a list of byte arrays or a failure singleton
 * that carries no details.
 */
package alviren

sealed interface AlviRenResult {
    data class AlviRenSuccess(
        val alviRenData: List<ByteArray>
    ) : AlviRenResult {
        override fun toString() = "Success(alviRenData=$alviRenData)"
    }

    object AlviRenFailure : AlviRenResult {
        override fun equals(other: Any?): Boolean = other is AlviRenFailure

        override fun hashCode(): Int = 96548095

        override fun toString() = "Failure"
    }
}
