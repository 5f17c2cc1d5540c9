package kotlin.jvm.internal

class y_2(jClass: Class<*>) : h_2 {

    @JvmField
    val a: Class<*> = jClass

    override fun d(): Class<*> = a

    /**
     * Two instances are equal exactly when they wrap the same Class.
     */
    override fun equals(other: Any?): Boolean = other is y_2 && a == other.a

    override fun hashCode(): Int = a.hashCode()

    override fun toString(): String = "$a (Kotlin reflection is not available)"
}
