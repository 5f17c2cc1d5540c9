/*
 * Supplies view-model creation extras on demand, reading them from whatever owner the lazy value
 * yields at the moment of the call.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class ThirdExtrasSupplier(private val ownerLazy: Lazy<ViewModelStoreOwner>) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        val owner = ownerLazy.value
        return if (owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelCreationExtras
        } else {
            // Owners that lack a default factory get the empty extras.
            CreationExtras.Empty
        }
    }
}
