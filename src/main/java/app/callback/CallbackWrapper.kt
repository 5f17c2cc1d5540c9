package app.callback

import app.cpc.navigation.ClickAction
import app.viewmodel2.EulaActivityViewModel
import app.webarchive.MhtmlArchiver

/**
 * Hands a page archive's events to fn as the states the screen shows. Kind 1 turns a stage into
 * its progress, from 75 (where the page check leaves the bar) towards 100; run as a ClickAction it
 * reports the archive done.
 */
class CallbackWrapper(private val fn: (Any) -> Unit, private val kind: Int) : (Any?) -> Unit, ClickAction {
    override fun invoke(value: Any?) {
        if (kind == 1) {
            val stage = value as MhtmlArchiver.Stage
            val percent = 75 + (stage.ordinal + 1) * 25 / (MhtmlArchiver.Stage.entries.size + 1)
            fn(EulaActivityViewModel.State.Progress(EulaActivityViewModel.Percent(percent)))
        }
    }

    override fun invoke() {
        fn(EulaActivityViewModel.State.Done)
    }
}
