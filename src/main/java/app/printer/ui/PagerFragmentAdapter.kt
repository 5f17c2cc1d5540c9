/*
 * Serves ViewPager2 pages from a prebuilt fragment list: each position returns the same instance
 * from the list, and the count is the list's size.
 */
package app.printer.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class PagerFragmentAdapter(
    activity: FragmentActivity,
    val fragments: ArrayList<Fragment>
) : FragmentStateAdapter(activity) {

    override fun createFragment(position: Int): Fragment = fragments[position]

    override fun getItemCount(): Int = fragments.size
}
