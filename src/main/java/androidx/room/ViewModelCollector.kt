package androidx.room

import app.webarchive.MhtmlArchiver
import viewmodel.ColumnTextKt
import app.viewmodel2.CpcNavigationViewModel
import kotlinx.coroutines.channels.ProducerScope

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
                // trySend never suspends; an item the channel cannot take is dropped.
                (this.target as ProducerScope<Any?>).trySend(item)
                return Unit
            }
        }
    }
}
