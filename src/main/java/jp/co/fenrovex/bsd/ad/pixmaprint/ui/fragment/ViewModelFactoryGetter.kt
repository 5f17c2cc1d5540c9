/*
 * Returns the lazy owner's default ViewModel factory when the owner offers one. Otherwise it falls
 * back to the fragment's own default factory, for example when the owner only implements
 * ViewModelStoreOwner.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelFactoryGetter(
    private val fragment: Fragment,
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: fragment.defaultViewModelProviderFactory
}
