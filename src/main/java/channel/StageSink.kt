package channel

import kotlinx.coroutines.channels.SendChannel

/**
 * The sending side that a page archive's stage listener hands its items to; an item that the
 * channel cannot take at once is dropped.
 */
class StageSink(private val channel: SendChannel<Any?>) {
    fun send(item: Any?) {
        channel.trySend(item)
    }
}
