@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.buffer

import okio.Buffer
import okio.Options
import okio.Segment

/**
 * Reads `limit` bytes as a UTF-8 string and skips the line terminator that follows them.
 * A '\r' right before the terminator is taken as part of a "\r\n" terminator.
 */
fun Buffer.readUtf8Line(limit: Long): String {
    // The limit > 0 check keeps the read at limit - 1 inside the buffer. For "ab\r\n" with limit
    // 3, byte 2 is '\r', so "ab" is read and both terminator bytes are skipped.
    return if (limit > 0L && this[limit - 1L] == '\r'.code.toByte()) {
        // Read everything until '\r\n', then skip the '\r\n'.
        val result = readString(limit - 1L, Charsets.UTF_8)
        skip(2L)
        result
    } else {
        // Read everything until '\n', then skip the '\n'.
        val result = readString(limit, Charsets.UTF_8)
        skip(1L)
        result
    }
}

/**
 * Walks the trie of `options` over the bytes at the start of this buffer and returns the index
 * of the matching option, or -1 if none matches. No bytes are consumed.
 *
 * @param selectTruncated return -2 when the buffer ends while an option could still match.
 */
fun Buffer.select(options: Options, selectTruncated: Boolean): Int {
    // An empty buffer has no head segment, so it can only be truncated or unmatched.
    val head: Segment = this.head ?: return if (selectTruncated) -2 else -1

    var currentSegment: Segment? = head
    var currentSegmentBytes = head.data
    var currentSegmentOffset = head.pos
    var currentSegmentLimit = head.limit

    val trie = options.trie
    var trieIndex = 0
    var scanOrSelect: Int
    var possiblePrefixMatch: Int

    var result = -1

    navigateTrie@
    while (true) {
        // Each trie node begins with two ints: a scan length or choice count, then the option
        // index matched so far, or -1.
        scanOrSelect = trie[trieIndex++]
        possiblePrefixMatch = trie[trieIndex++]
        // Remember the longest option that is a prefix of the bytes seen so far.
        if (possiblePrefixMatch != -1) {
            result = possiblePrefixMatch
        }

        // The input ran out. The prefix match recorded just above is still kept as the result.
        if (currentSegment == null) {
            break
        }

        var nextStepIndex: Int
        if (scanOrSelect < 0) {
            // Scan a run of bytes that must all match the trie.
            val trieLimit = trieIndex - scanOrSelect
            while (true) {
                val nextByte = currentSegmentBytes[currentSegmentOffset++].toInt() and 0xff
                if (nextByte != trie[trieIndex++]) {
                    return result
                }
                val byteMatch = trieIndex == trieLimit

                if (currentSegmentOffset == currentSegmentLimit) {
                    // Segments form a ring, so coming back to head means every byte has been read.
                    currentSegment = currentSegment!!.next!!
                    currentSegmentLimit = currentSegment.limit
                    currentSegmentOffset = currentSegment.pos
                    currentSegmentBytes = currentSegment.data
                    if (currentSegment === head) {
                        // The buffer ended in the middle of the run.
                        if (!byteMatch) {
                            break@navigateTrie
                        }
                        // The run ended exactly at the end of the input. The next pass records
                        // that node's prefix match and then stops.
                        currentSegment = null
                    }
                }

                if (byteMatch) {
                    nextStepIndex = trie[trieIndex]
                    break
                }
            }
        } else {
            // Search a trie row containing every possible next byte.
            val selectChoiceCount = scanOrSelect
            val nextByte = currentSegmentBytes[currentSegmentOffset++].toInt() and 0xff
            val selectLimit = trieIndex + selectChoiceCount
            while (true) {
                if (trieIndex == selectLimit) {
                    return result
                }
                if (nextByte == trie[trieIndex]) {
                    // Steps follow the choice bytes in the same order. With 3 choices at i..i+2,
                    // their steps are at i+3..i+5.
                    nextStepIndex = trie[trieIndex + selectChoiceCount]
                    break
                }
                trieIndex++
            }

            if (currentSegmentOffset == currentSegmentLimit) {
                currentSegment = currentSegment!!.next!!
                currentSegmentLimit = currentSegment.limit
                currentSegmentOffset = currentSegment.pos
                currentSegmentBytes = currentSegment.data
                if (currentSegment === head) {
                    currentSegment = null
                }
            }
        }

        // A non-negative step is a complete match; a negative one is the next trie position.
        if (nextStepIndex >= 0) {
            return nextStepIndex
        }
        // A negative step stores a trie position as its negation.
        trieIndex = -nextStepIndex
    }

    // When truncation is asked for, -2 takes precedence over any prefix match.
    if (selectTruncated) {
        return -2
    }

    // Fall back to the longest option that was a prefix of the input.
    return result
}

/**
 * Indexed by nibble value, so 10 maps to 'a'. Output is lowercase only.
 */
val HEX_DIGITS = "0123456789abcdef".toByteArray(Charsets.UTF_8)
