/*
 * Function object whose invocation only forwards to the captured onCancel callback.
 */
package chat.screen

class `CancelLambda`(
    val `$onCancel`: Function0<Unit>
) : Function0<Unit> {
    override fun invoke() {
        `$onCancel`.invoke()
    }
}
