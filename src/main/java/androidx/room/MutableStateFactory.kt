package androidx.room

import androidx.compose.runtime.mutableStateOf

// Runs one of several merged factory bodies, picked by kind.
class MutableStateFactory(val kind: Int) : () -> Any? {
    @Override
    override fun invoke(): Any? {
        when(this.kind) {
            else -> return mutableStateOf(false)
        }
    }
}
