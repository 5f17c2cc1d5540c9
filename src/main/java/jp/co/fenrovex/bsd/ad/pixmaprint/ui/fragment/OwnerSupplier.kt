/*
 * Casts the supplier's result to ViewModelStoreOwner on each call, and throws if it is another
 * type.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment

import androidx.lifecycle.ViewModelStoreOwner

class OwnerSupplier(
    private val supplier: () -> Any?
) : () -> ViewModelStoreOwner {
    override operator fun invoke(): ViewModelStoreOwner = supplier() as ViewModelStoreOwner
}
