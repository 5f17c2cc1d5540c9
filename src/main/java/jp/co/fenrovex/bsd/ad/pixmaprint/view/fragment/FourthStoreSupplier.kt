/*
 * Yields the view-model store of the lazily resolved owner, resolving the owner on first use.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment

import androidx.lifecycle.ViewModelStoreOwner

class FourthStoreSupplier(private val ownerLazy: Lazy<ViewModelStoreOwner>) : () -> Any {
    override fun invoke(): Any {
        return ownerLazy.value.viewModelStore
    }
}
