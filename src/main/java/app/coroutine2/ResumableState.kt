/*
 * Tracks a waiter's registration state in one volatile field that changes only through
 * compare-and-set. The field starts as REGISTERED, tryRegister turns it into a growing list of
 * recorded segments, and invoke (the cancel handler) overwrites anything but COMPLETED with
 * CANCELLED. tryOffer succeeds exactly when tryRegister records the segment, and setResult stores
 * into a separate plain field.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_INTERFACE", "EXPOSED_PARAMETER_TYPE")

package app.coroutine2

import kotlinx.coroutines.CancelHandler
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.internal.Segment
import app.coroutine2.StateMarkers.CANCELLED
import app.coroutine2.StateMarkers.COMPLETED
import app.coroutine2.StateMarkers.REGISTERED
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

class ResumableState<R> : CancelHandler, ResumableSlot<R> {

  var value: Any? = null

  override fun tryOffer(other: Any?, segment: Any?): Boolean {
    return tryRegister(other) == 1
  }

  override fun invokeOnCancellation(segment: Segment<*>, index: Int) {}

  override fun invoke(cause: Throwable?) {
    var current = `state$volatile`
    if (current === COMPLETED) return
    // Retries until the CAS lands. A failed CAS with an unchanged read simply retries, while a
    // changed read is rechecked so a COMPLETED state is never overwritten; a recorded segment list
    // is replaced by CANCELLED.
    while (!stateUpdater.compareAndSet(this, current, CANCELLED)) {
      val updated = `state$volatile`
      if (updated === current) continue
      current = updated
      if (current === COMPLETED) return
    }
  }

  override fun setResult(result: Any?) {
    value = result
  }

  /**
   * Returns 1 when the segment is recorded, 2 if cancelled, 3 if completed or CancelledState. Any
   * other state reaches error().
   */
  fun tryRegister(segment: Any?): Int {
    while (true) { // CAS loop
      val cur = stateUpdater[this]
      when {
        // Spins without backoff while the state is a CancellableContinuation.
        cur is CancellableContinuation<*> -> continue

        cur == COMPLETED || cur is ResumableState<*>.CancelledState -> return 3

        cur == CANCELLED -> return 2

        cur == REGISTERED -> {
          // The first segment replaces the marker with a one-element list; a lost race rereads and
          // lands in the list branch.
          if (stateUpdater.compareAndSet(this, cur, listOf(segment))) {
            return 1
          }
          continue
        }

        cur is List<*> -> {
          @Suppress("UNCHECKED_CAST") val segments = cur as List<Any?>
          // Each append builds a new list, so the CAS compares against the exact instance read and
          // a concurrent append forces a retry instead of being lost.
          if (stateUpdater.compareAndSet(this, cur, segments + segment)) {
            return 1
          }
          continue
        }

        else -> error("Unexpected state: $cur")
      }
    }
  }

  inner class CancelledState

  companion object {
    /**
     * newUpdater finds the field by this exact name at class initialization and requires it to be
     * volatile, so renaming or un-annotating the backing field breaks the class.
     */
    @JvmField
    val stateUpdater = AtomicReferenceFieldUpdater.newUpdater(
      ResumableState::class.java,
      Any::class.java,
      "state\$volatile",
    )
  }

  @Volatile
  private var `state$volatile`: Any? = REGISTERED
}
