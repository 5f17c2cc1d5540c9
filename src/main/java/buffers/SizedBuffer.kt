package buffers

import okio.Buffer

/**
 * A buffer together with the size it is allowed to hold.
 */
class SizedBuffer(@JvmField val buffer: Buffer, @JvmField val size: Int)
