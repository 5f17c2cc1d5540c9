/*
 * Composable body that renders AppCompatToolbarLikeTopBar with i_2 and j_2 values built from the
 * view model with argument 2, passing null third.
 */
package chat.screen

import androidx.compose.runtime.Composable
import androidx.work.impl.i_2
import androidx.work.impl.j_2
import app.viewmodel2.ChatbotViewModel

class `ChatbotContentLambda`(
    val `$viewModel`: ChatbotViewModel
) {
    @Composable
    fun invoke() {
        AppCompatToolbarLikeTopBar(
            i_2(`$viewModel`, 2),
            j_2(`$viewModel`, 2),
            null
        )
    }
}
