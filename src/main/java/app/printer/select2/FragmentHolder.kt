package app.printer.select2

import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * Holder for the SelectFragment instance being wrapped.
 */
class FragmentHolder(val fragment: SelectFragment)
