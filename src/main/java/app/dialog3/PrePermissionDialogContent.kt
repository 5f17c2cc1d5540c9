/*
 * Shows the explanation content, with the fragment's current onCloseAction as the OK button's
 * action.
 */
package app.dialog3

import androidx.compose.runtime.Composable

@Composable
fun PrePermissionDialogContent(fragment: PreNotificationPermissionDialogFragment) {
    fragment.showPrePermissionContent(onNext = fragment.onCloseAction)
}
