package app.coroutine2

import Z8.v_2

/**
 * Sentinel states shared by every ResumableState, matched by identity or equality.
 */
object StateMarkers {

  @JvmField
  val REGISTERED: v_2 =
    v_2("STATE_REG")

  @JvmField
  val COMPLETED: v_2 =
    v_2("STATE_COMPLETED")

  @JvmField
  val CANCELLED: v_2 =
    v_2("STATE_CANCELLED")
}
