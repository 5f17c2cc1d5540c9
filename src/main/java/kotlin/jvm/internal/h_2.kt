package kotlin.jvm.internal

interface h_2 : P8.d_2 {
    /**
     * Implemented by y_2 to return the Class it was built with.
     */
    fun d(): Class<*>
}
