/*
 * Returns the receiver unchanged when a().c() holds, otherwise wraps it in l0_2.
 */
package app.flow

import app.serialization.b_2
import supplier.l0_2

fun <T> b_2<T>.wrapIfPending(): b_2<T> =
    if (a().c()) this else l0_2(this)
