/*
 * Draws bounded ints from a subclass-supplied java.util.Random; the bound must be positive.
 */
package random

import java.util.Random

internal abstract class JavaRandomSource : RandomSource() {

    abstract val random: Random

    final override fun nextBounded(bound: Int): Int = random.nextInt(bound)
}
