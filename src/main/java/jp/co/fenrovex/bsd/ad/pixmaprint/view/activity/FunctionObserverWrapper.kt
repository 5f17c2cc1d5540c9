/*
 * Lets a plain Kotlin function act as a LiveData Observer: onChanged forwards each value to it,
 * and equality and hash code follow the wrapped function, so two wrappers of one function compare
 * equal.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserverWrapper(private val function: Function1<Any?, Unit>) : Observer<Any?>,
    FunctionAdapter {
    override fun equals(other: Any?): Boolean {
        return if (other !is Observer<*> || other !is FunctionAdapter) false else
            this.function == other.getFunctionDelegate()
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun hashCode(): Int {
        return function.hashCode()
    }

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }
}
