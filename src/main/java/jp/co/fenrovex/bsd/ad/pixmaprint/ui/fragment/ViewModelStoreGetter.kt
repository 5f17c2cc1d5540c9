/*
 * Returns the ViewModelStore of the lazily resolved owner, which is read only when this is
 * invoked.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreGetter(
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = owner.value.viewModelStore }
