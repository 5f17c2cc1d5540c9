/*
 * Returns the same held select fragment, typed as Any, on every call.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment

class FourthFragmentSupplier(private val fragment: SelectFragment) : () -> Any {
    override fun invoke(): Any {
        return fragment
    }
}
