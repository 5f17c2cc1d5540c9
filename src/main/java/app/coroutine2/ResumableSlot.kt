@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_INTERFACE")

package app.coroutine2

import kotlinx.coroutines.Waiter

/**
 * Combines Slot with Waiter and adds no members of its own.
 */
interface ResumableSlot<R> : Slot<R>, Waiter {}
