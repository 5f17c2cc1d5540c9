/*
 * Calls the fragment supplier and casts its result to a view-model store owner, so a non-owner
 * throws.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment

import androidx.lifecycle.ViewModelStoreOwner

class FourthOwnerSupplier(private val fragment: FourthFragmentSupplier) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return fragment.invoke() as ViewModelStoreOwner
    }
}
