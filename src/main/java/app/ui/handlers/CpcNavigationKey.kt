/*
 * Serializable singleton key for CPC navigation; equals matches any CpcNavigationKey, and hash and
 * string form are fixed values.
 */
package app.ui.handlers

import kotlinx.serialization.Serializable

/** CPCナビゲーション用のキー  */
@Serializable
object CpcNavigationKey {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return other is CpcNavigationKey
    }

    override fun hashCode(): Int = -308338510

    override fun toString(): String = "CpcNavigation"
}
