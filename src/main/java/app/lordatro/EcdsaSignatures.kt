/*
 * Converts a DER-encoded ECDSA signature, a SEQUENCE of two INTEGERs r and s, into the 64-byte raw
 * form r followed by s, with each value left-padded to 32 bytes. A private DerReader moves a
 * cursor over the bytes to read tags, lengths and contents, and throws IllegalArgumentException on
 * malformed input. The outer sequence must use up the whole input, and the two integers must use
 * up the sequence exactly.
 */
package app.lordatro

object EcdsaSignatures {
    fun ecdsaDerToRaw(der: ByteArray): ByteArray {
        val reader = DerReader(der)
        reader.expectTag(0x30)
        val seqLen = reader.readLength()
        val seq = reader.readBytes(seqLen)
        // The outer reader must have used up every byte of der.
        if (reader.pos < der.size) throw IllegalArgumentException("Invalid DER ECDSA signature: trailing data")

        val seqReader = DerReader(seq)
        seqReader.expectTag(0x02)
        val rLen = seqReader.readLength()
        if (rLen <= 0) throw IllegalArgumentException("Invalid DER ECDSA signature: empty INTEGER")
        val r = seqReader.readBytes(rLen)
        seqReader.expectTag(0x02)
        val sLen = seqReader.readLength()
        if (sLen <= 0) throw IllegalArgumentException("Invalid DER ECDSA signature: empty INTEGER")
        val s = seqReader.readBytes(sLen)
        if (seqReader.pos < seq.size) throw IllegalArgumentException("Invalid DER ECDSA signature: trailing data")

        // For example, a 33-byte r with a leading 0x00 sign byte shrinks to 32 bytes, and a
        // 31-byte r gets one zero byte of padding at the front.
        val rFixed = toFixed32(r)
        val sFixed = toFixed32(s)
        return ByteArray(64).also {
            System.arraycopy(rFixed, 0, it, 0, 32)
            System.arraycopy(sFixed, 0, it, 32, 32)
        }
    }

    private fun toFixed32(value: ByteArray): ByteArray {
        var idx = 0
        // A first byte with its top bit set means a negative number in DER two's complement, so it
        // is rejected.
        if (value[0].toInt() and 0x80 != 0 && value[0].toInt() != 0) {
            throw IllegalArgumentException("Invalid DER ECDSA signature: negative INTEGER")
        }
        // Leading zero bytes are skipped, but at least one byte is kept, so an all-zero value
        // becomes a single zero.
        while (idx < value.size - 1 && value[idx].toInt() == 0) idx++
        val len = value.size - idx
        if (len > 32) throw IllegalArgumentException("Invalid DER ECDSA signature: value too large")
        val out = ByteArray(32)
        // The value is right-aligned, so with len 31 it is copied starting at offset 1.
        System.arraycopy(value, idx, out, 32 - len, len)
        return out
    }

    private class DerReader(private val data: ByteArray) {
        var pos = 0
            private set

        fun readByte(): Byte {
            if (pos >= data.size) throw IllegalArgumentException("Invalid DER ECDSA signature: unexpected end")
            return data[pos++]
        }

        fun readLength(): Int {
            val b = readByte().toInt() and 0xFF
            // In the short form the top bit is clear and the byte itself is the length, from 0 to
            // 127. In the long form the low seven bits give the count of big-endian length bytes
            // that follow, from 1 to 4. For example, 0x81 0x90 gives a length of 144.
            if (b and 0x80 == 0) return b
            val n = b and 0x7F
            if (n == 0 || n >= 5) throw IllegalArgumentException("Invalid DER ECDSA signature: invalid length")
            var len = 0
            repeat(n) {
                len = (len shl 8) or (readByte().toInt() and 0xFF)
            }
            return len
        }

        fun readBytes(len: Int): ByteArray {
            // The length must fit within the bytes that remain, and the cursor moves past the
            // bytes it returns.
            if (len < 0 || pos + len > data.size) throw IllegalArgumentException("Invalid DER ECDSA signature: unexpected end")
            return data.copyOfRange(pos, pos + len).also { pos += len }
        }

        fun expectTag(tag: Int) {
            // The tag is masked to an unsigned value so that tags of 0x80 and above compare
            // correctly with the int argument.
            val actual = readByte().toInt() and 0xFF
            if (actual != tag) {
                throw IllegalArgumentException(
                    "Invalid DER ECDSA signature: expected tag=0x${tag.toString(16)} but was=0x${actual.toString(16)}"
                )
            }
        }
    }
}
