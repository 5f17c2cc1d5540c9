/*
 * Draws prePermissionContent on fragment as the receiver, passing owner as its fragment argument.
 */
package app.dialog3

import androidx.compose.runtime.Composable

@Composable
fun PrePermissionContentUpdater(fragment: PreNotificationPermissionDialogFragment, owner: PreNotificationPermissionDialogFragment, onNext: () -> Unit) = fragment.prePermissionContent(owner, onNext)
