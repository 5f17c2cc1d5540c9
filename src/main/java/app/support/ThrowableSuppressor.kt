package app.support

import java.lang.reflect.Method

open class ThrowableSuppressor {

    /**
     * The lookup runs once, on first access to this object. addSuppressed stays null where
     * Throwable has no such method.
     */
    object SuppressedMethod {
        val addSuppressed: Method?

        init {
            val methods = Throwable::class.java.methods
            var candidate: Method? = null

            // Find Throwable.addSuppressed(Throwable) if the platform has it.
            for (method in methods) {
                if (method.name == "addSuppressed" &&
                    method.parameterTypes.size == 1 &&
                    method.parameterTypes[0] == Throwable::class.java
                ) {
                    candidate = method
                    break
                }
            }

            addSuppressed = candidate

            // getSuppressed is looked up as well, but the result is not kept.
            for (method in methods) {
                if (method.name == "getSuppressed") {
                    break
                }
            }
        }
    }

    /**
     * Adds [exception] to the suppressed exceptions of [cause] when the platform offers addSuppressed.
     */
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // When the method is missing, nothing happens and exception is dropped. Anything
        // addSuppressed itself throws arrives wrapped in InvocationTargetException.
        SuppressedMethod.addSuppressed?.invoke(cause, exception)
    }
}
