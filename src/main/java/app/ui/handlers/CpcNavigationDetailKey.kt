/*
 * Serializable singleton key for CPC navigation detail; equals matches any CpcNavigationDetailKey,
 * and hash and string form are fixed.
 */
package app.ui.handlers

import kotlinx.serialization.Serializable

/** CPCナビゲーション用のキー  */
@Serializable
object CpcNavigationDetailKey {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return other is CpcNavigationDetailKey
    }

    override fun hashCode(): Int = 61560739

    override fun toString(): String = "CpcNavigationDetail"
}
