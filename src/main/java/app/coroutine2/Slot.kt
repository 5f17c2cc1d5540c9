/*
 * Declares the offer-and-result contract that ResumableState implements.
 */
package app.coroutine2

interface Slot<R> {
  fun tryOffer(other: Any?, segment: Any?): Boolean
  fun setResult(result: Any?)
}
