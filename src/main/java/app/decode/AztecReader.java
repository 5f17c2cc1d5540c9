/*
 * Reads an Aztec symbol from an image: a detection pass yields a DecodeOutcome whose points and
 * matrix feed the Q1.a_2 decoder, and a failed first pass is tried once more with the detector's
 * flag set to true. The decoded text, the points and any byte segments or error correction level
 * go into the returned m_2, after any result point callback found in the map has been given each
 * point.
 */
package app.decode;

import O1.b_2;
import O1.d_2;
import O1.i_2;
import O1.k_2;
import O1.m_2;
import O1.n_2;
import O1.o_2;
import O1.p_2;

import java.util.ArrayList;
import java.util.EnumMap;

/**
 * Decodes Aztec codes.
 */
public final class AztecReader implements k_2 {

    /**
     * Locates and decodes an Aztec code in an image.
     * @return the decoded result
     */
    @Override
    public final m_2 a(b_2 image, EnumMap map) throws i_2, O1.e {
        R1.a_2 detector = new R1.a_2(image.c());
        i_2 nfe = null;
        V1.e decoderResult = null;
        o_2[] points = null;
        O1.e ce = null;
        try {
            // Exceptions from the first pass are kept, not thrown, so a second pass can still be
            // tried.
            DecodeOutcome outcome = detector.a(false);
            points = outcome.points;
            decoderResult = new Q1.a_2().a(outcome);
        } catch (i_2 ex) {
            nfe = ex;
        } catch (O1.e ex) {
            ce = ex;
        }
        // if the first attempt failed, detect again with the flag set
        if (decoderResult == null) {
            try {
                DecodeOutcome outcome = detector.a(true);
                points = outcome.points;
                decoderResult = new Q1.a_2().a(outcome);
            } catch (i_2 | O1.e ex) {
                // When both passes fail, the first pass's exception is thrown instead of the
                // second's, with an i_2 checked before an O1.e.
                if (nfe != null) {
                    throw nfe;
                }
                if (ce != null) {
                    throw ce;
                }
                throw ex;
            }
        }
        if (map != null) {
            p_2 rpcb = (p_2) map.get(d_2.NEED_RESULT_POINT_CALLBACK);
            if (rpcb != null) {
                // points holds the points from the latest detector call, which is the pass that
                // succeeded.
                for (o_2 pt : points) {
                    rpcb.a(pt);
                }
            }
        }

        System.currentTimeMillis();
        String text = decoderResult.b;

        m_2 result = new m_2(text, decoderResult.a, points, O1.a_2.AZTEC, 0);
        ArrayList byteSegments = decoderResult.c;
        // Byte segments and the error correction level are attached only when the decoder produced
        // them.
        if (byteSegments != null) {
            result.a(n_2.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.d;
        if (ecLevel != null) {
            result.a(n_2.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    @Override
    public final void reset() {
        // no-op
    }

}
