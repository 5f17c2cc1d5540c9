package androidx.room

import channel.StageSink
import app.webarchive.MhtmlArchiver
import viewmodel.ColumnTextKt
import app.viewmodel2.CpcNavigationViewModel

// Runs one of several merged callback bodies, picked by kind.
class ViewModelCollector(val target: Any?, val kind: Int) : (Any?) -> Any? {
    @Override
    override fun invoke(value: Any?): Any? {
        when(this.kind) {
            // This returns true only when the string is not yet in the set, and it never adds to
            // the set.
            2 -> return !(this.target as LinkedHashSet<String>).contains(value as String)
            3 -> {
                val b = value as Boolean
                val viewModel = this.target as CpcNavigationViewModel
                // This does the same as kind 3 in SetupViewModelCallback.
                viewModel.startRenneRiaLogin(b)
                return Unit
            }
            else -> {
                val scanStage = value as MhtmlArchiver.Stage
                val item = ColumnTextKt.Section.Item(scanStage)
                (this.target as StageSink).send(item)
                return Unit
            }
        }
    }
}
