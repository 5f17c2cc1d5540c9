/*
 * Calls the fragment supplier and casts its result to a view-model store owner, so a non-owner
 * throws.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment

import androidx.lifecycle.ViewModelStoreOwner

class FirstOwnerSupplier(private val first: FirstFragmentSupplier) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return first.invoke() as ViewModelStoreOwner
    }
}
