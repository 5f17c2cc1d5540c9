package kotlin.jvm.internal

interface n_2<out R> : Function<R> {
    /**
     * Number of parameters the implementing function accepts.
     */
    val arity: Int
}
