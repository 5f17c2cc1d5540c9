/*
 * Holds the three Symbol markers that ResumableState stores in its state field to tell
 * registration, completion and cancellation apart.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PROPERTY_TYPE")

package app.coroutine2

import kotlinx.coroutines.internal.Symbol

object StateMarkers {

  @JvmField
  val REGISTERED: Symbol =
    Symbol("STATE_REG")

  @JvmField
  val COMPLETED: Symbol =
    Symbol("STATE_COMPLETED")

  @JvmField
  val CANCELLED: Symbol =
    Symbol("STATE_CANCELLED")
}
