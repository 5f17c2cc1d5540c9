package app.coroutine2

import U8.V0_2

/**
 * Combines Slot with V0_2 and adds no members of its own.
 */
interface ResumableSlot<R> : Slot<R>, V0_2 {}
