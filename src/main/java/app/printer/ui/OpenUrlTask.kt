/*
 * Opens url through the screen's navigationHelper with "Ppcl" and the same in-app query suffix
 * that DispatchRunnable kind 0 uses.
 */
package app.printer.ui

/**
 * URL起動タスク
 */
class OpenUrlTask(
    private val screen: FunctionItemClickHandler,
    private val url: String
) : Runnable {

    override fun run() {
        screen.navigationHelper.openUrlWithQuery(this.url, "Ppcl", "&CNM_SEP=0&target=inapp")
    }
}
