package app.webarchive

/**
 * Receives a MhtmlArchiver.PrefetchStats and runs the supplied action.
 *
 * ----------------------------------------------------------------------
 *  CONTEXT
 * ----------------------------------------------------------------------
 *   action: ScriptUrlCollector – invoked without arguments.
 *
 * Summary:
 *  - invoke(Any?) -> executes action.invoke and returns Unit.
 */
class ActionInvoker(
    @JvmField val action: ScriptUrlCollector
) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        // The argument must be a PrefetchStats or the cast throws. The action runs whatever the
        // stats contain.
        val stats = o as MhtmlArchiver.PrefetchStats
        action.invoke()
        return Unit
    }
}
