/*
 * Wraps a fragment as a no-argument function that returns that fragment.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment

import androidx.fragment.app.Fragment

class FragmentSupplier(private val fragment: Fragment) : () -> Any? {
    override fun invoke(): Any? = fragment }
