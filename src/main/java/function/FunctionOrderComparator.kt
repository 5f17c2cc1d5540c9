/*
 * Compares two items by their index in order; an item not in order gets index -1 from indexOf.
 */
package function

import coroutines.ComparableUtils

class FunctionOrderComparator(val order: List<FunctionItem>) : Comparator<FunctionItem> {
    override fun compare(o: FunctionItem, o1: FunctionItem): Int {
        return ComparableUtils.compareValues(order.indexOf(o), order.indexOf(o1))
    }
}
