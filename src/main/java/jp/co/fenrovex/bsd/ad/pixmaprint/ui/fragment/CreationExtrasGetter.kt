/*
 * Returns the owner's default ViewModel creation extras when the owner provides a default factory,
 * and empty extras otherwise. The lazy owner is read only when this is invoked.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasGetter(
    supplier: () -> Any?,
    private val owner: Lazy<ViewModelStoreOwner>,
) : () -> CreationExtras {
    override fun invoke(): CreationExtras =
        (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty
}
