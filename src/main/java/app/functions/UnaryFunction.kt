package app.functions

/** A function of one argument, such as the factory that makes a class's serializer. */
fun interface UnaryFunction {
    operator fun invoke(arg: Any?): Any?
}
