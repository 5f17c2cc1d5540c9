/*
 * Runs the wrapped function: kind 0 calls it with no argument, and every other kind passes false.
 */
package app.webarchive

internal class DispatchAction(
    private val target: Function<*>,
    private val kind: Int
) : () -> Unit {
  override fun invoke(): Unit {
    when(kind) {
      0 -> {
        val b = target as () -> Unit
        b()
      }
      else -> {
        (target as (Any?) -> Any?).invoke(false)
      }
    }
  }
}
