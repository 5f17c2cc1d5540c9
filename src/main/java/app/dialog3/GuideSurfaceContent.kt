/*
 * Wraps a dialog's privacy agreement content in a Material Surface.
 */
package app.dialog3

import androidx.compose.material.Surface
import androidx.compose.runtime.Composable

@Composable
fun GuideSurfaceContent(fragment: MidaNixAgreementDialog) = Surface {
    PrivacyAgreementContent(fragment = fragment)
}
