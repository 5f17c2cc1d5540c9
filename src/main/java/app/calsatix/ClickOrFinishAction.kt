package app.calsatix

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity

private class ClickOrFinishAction(
    private val target: Any?,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        // Kind 0 runs the click handler; any other kind finishes the activity.
        if (kind == 0) {
            // Kind 0 requires target to be a non-null () -> Unit; any other value makes this cast
            // throw.
            val onClick = target as () -> Unit
            onClick()
        } else {
            val activity = target as PrinterConnectActivity?
            activity?.finish()
        }
    }
}
