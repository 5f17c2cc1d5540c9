/*
 * Calls the fragment supplier and casts its result to a view-model store owner, so a non-owner
 * throws.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment

import androidx.lifecycle.ViewModelStoreOwner

class SecondOwnerSupplier(private val second: SecondFragmentSupplier) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return second.invoke() as ViewModelStoreOwner
    }
}
