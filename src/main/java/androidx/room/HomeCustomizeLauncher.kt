package androidx.room

import android.content.Intent
import androidx.lifecycle.viewModelScope
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.HomeCustomizeActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.viewmodel2.ChatbotViewModel
import app.viewmodel2.onCloseRequest

// Runs one of several merged callback bodies, picked by kind.
class HomeCustomizeLauncher(val target: Any?, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        // Kind 1 casts target to ChatbotViewModel, and any other value to SelectFragment; a mismatch throws ClassCastException.
        when(this.kind) {
            1 -> {
                val viewModel = this.target as ChatbotViewModel
                // This is cancelled when the view model is cleared.
                viewModel.viewModelScope.launch { viewModel.onCloseRequest() }
                return Unit
            }
            else -> {
                val fragment = this.target as SelectFragment
                // requireActivity throws if the fragment is not attached.
                fragment.startActivity(Intent(fragment.requireActivity(), HomeCustomizeActivity::class.java))
                return Unit
            }
        }
    }
}
