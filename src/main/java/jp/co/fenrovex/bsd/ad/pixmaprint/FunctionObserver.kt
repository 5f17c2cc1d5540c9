/*
 * Adapts a one-argument Kotlin function into a LiveData Observer, passing each changed value to
 * it.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver(val function: Function1<Any?, Unit>): Observer<Any?>, FunctionAdapter {
    override fun onChanged(p0: Any?) {
        function(p0)
    }

    /**
     * Any Observer adapter wrapping an equal function counts as equal, which matches hashCode
     * below.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter && function == other.functionDelegate
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }
}
