/*
 * Converts a byte array from one character encoding to another, optionally cutting it at a marker
 * string and trimming it to a byte limit. The bytes are decoded with the source charset, passed
 * through the target charset when the two names differ, cut, then shortened until they fit and
 * encoded again. A null charset name falls back to the platform default.
 */
package jp.co.fenrovex.android.cnml.common;

import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * This class provides character encoding conversion.
 */
public final class CNMLJCmnIconv {

    //---------------------------------------------
    // method definition
    //---------------------------------------------
    /**
     * Constructor.
     */
    private CNMLJCmnIconv() {
    }

    /**
     * Execute string encoding.
     *
     * @param data            string data.
     * @param encodeFrom      encode from.
     * @param encodeTo        encode to.
     * @param max_length      max length.
     * @param truncation_char max truncation char.
     * @return encoded string data.
     */
    @Nullable
    public static byte[] encodeString(@Nullable final byte[] data,
                                      @Nullable final String encodeFrom,
                                      @Nullable final String encodeTo,
                                      final long max_length,
                                      @Nullable final String truncation_char) {

        // Null or empty input is returned unchanged, before any charset lookup.
        if (data == null || data.length == 0) {
            return data;
        }

        String encFrom = encodeFrom;
        String encTo = encodeTo;

        // The same default name fills in whichever side was not given.
        final String defEnc = getDefaultEncode();
        if (encFrom == null) {
            encFrom = defEnc;
        }

        if (encTo == null) {
            encTo = defEnc;
        }

        String work = null;

        try {
            work = new String(data, encFrom);

        } catch (UnsupportedEncodingException e) {
            CNMLACmnLog.out(e);
            return null;
        }

        try {
            if (!CNMLJCmnUtil.stringEqual(encFrom, encTo)) {
                // Encoding and decoding with the target charset here means later trimming measures
                // the text as the target will store it.
                work = new String(work.getBytes(encTo), encTo);
            }
        } catch (UnsupportedEncodingException e) {
            CNMLACmnLog.out(e);
            return null;
        }

        try {
            if (truncation_char != null) {
                // Only the first occurrence of the marker counts; it and everything after it are
                // dropped.
                final int index = work.indexOf(truncation_char);
                if (index >= 0) {
                    work = work.substring(0, index);
                }
            }

            // A limit of zero or less means no byte limit.
            if (max_length > 0) {
                while (true) {
                    final byte[] enc = work.getBytes(encTo);

                    if (enc.length <= max_length) {
                        break;
                    }
                    // Each pass drops one char from the end, so a multi-byte char goes as a whole:
                    // "aé" in UTF-8 is 3 bytes, and with a limit of 2 it becomes "a", 1 byte.
                    work = work.substring(0, work.length() - 1);
                }
            }

        } catch (UnsupportedEncodingException e) {
            CNMLACmnLog.out(e);
        }

        if (work != null) {
            try {
                return work.getBytes(encTo);
            } catch (UnsupportedEncodingException e) {
                CNMLACmnLog.out(e);
                return null;
            }
        }

        return null;
    }

    /**
     * Get default character encoding.
     *
     * @return default character encoding.
     */
    @Nullable
    public static String getDefaultEncode() {

        return Charset.defaultCharset().displayName();
    }
}
