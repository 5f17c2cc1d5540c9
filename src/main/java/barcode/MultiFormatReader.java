/*
 * Tries a list of barcode readers in turn and returns the first result any of them produces.
 * setHints builds that list from the hint map: the formats under POSSIBLE_FORMATS choose which
 * readers join, and TRY_HARDER moves the one-dimensional reader from the front of the list to the
 * back. decode rebuilds the list from its own hints before every decode, while decodeInternal
 * reuses the list left by the last setHints call, and reset forwards to each reader in it.
 */
package barcode;

import app.decode.AztecReader;

import datamatrix.DataMatrixReader;

import decode.maxicode.MaxiCodeReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;

import oned.MultiFormatOneDReader;

import pdf417.PDF417Reader;

import qrcode.QRCodeReader;

public final class MultiFormatReader implements Reader {
    public EnumMap hints;
    public Reader[] readers;

    /**
     * Each ReaderException thrown by a reader is swallowed so the next reader gets a chance; a
     * null or empty list, or a failure by every reader, ends in the shared not-found instance.
     */
    public final Result decodeInternal(BinaryBitmap image) throws NotFoundException {
        Reader[] readers = this.readers;
        if (readers != null) {
            for (Reader reader : readers) {
                try {
                    // The same hints map is passed to every reader.
                    return reader.decode(image, this.hints);
                } catch (ReaderException ignored) {
                    // try the next reader
                }
            }
        }
        throw NotFoundException.INSTANCE;
    }

    public final void setHints(EnumMap hints) {
        boolean tryHarder;
        this.hints = hints;
        if (hints != null && hints.containsKey(DecodeHintType.TRY_HARDER)) {
            tryHarder = true;
        } else {
            tryHarder = false;
        }
        Collection formats;
        if (hints == null) {
            formats = null;
        } else {
            formats = (Collection) hints.get(DecodeHintType.POSSIBLE_FORMATS);
        }
        ArrayList arrayList = new ArrayList();
        if (formats != null) {
            // Any one of these eleven linear formats brings in a single combined one-dimensional
            // reader, which receives the hints.
            boolean addOneDReader = formats.contains(BarcodeFormat.UPC_A) || formats.contains(BarcodeFormat.UPC_E)
                    || formats.contains(BarcodeFormat.EAN_13) || formats.contains(BarcodeFormat.EAN_8)
                    || formats.contains(BarcodeFormat.CODABAR) || formats.contains(BarcodeFormat.CODE_39)
                    || formats.contains(BarcodeFormat.CODE_93) || formats.contains(BarcodeFormat.CODE_128)
                    || formats.contains(BarcodeFormat.ITF) || formats.contains(BarcodeFormat.RSS_14)
                    || formats.contains(BarcodeFormat.RSS_EXPANDED);
            // Without TRY_HARDER the one-dimensional reader is tried first; with it, the same
            // reader is added last below, after the slower two-dimensional readers.
            if (addOneDReader && !tryHarder) {
                arrayList.add(new MultiFormatOneDReader(this.hints));
            }
            if (formats.contains(BarcodeFormat.QR_CODE)) {
                arrayList.add(new QRCodeReader());
            }
            if (formats.contains(BarcodeFormat.DATA_MATRIX)) {
                arrayList.add(new DataMatrixReader());
            }
            if (formats.contains(BarcodeFormat.AZTEC)) {
                arrayList.add(new AztecReader());
            }
            if (formats.contains(BarcodeFormat.PDF_417)) {
                arrayList.add(new PDF417Reader());
            }
            if (formats.contains(BarcodeFormat.MAXICODE)) {
                arrayList.add(new MaxiCodeReader());
            }
            if (addOneDReader && tryHarder) {
                arrayList.add(new MultiFormatOneDReader(this.hints));
            }
        }
        // The list is empty when hints are null, when there is no POSSIBLE_FORMATS entry, or when
        // the listed formats match none of the readers; then all six readers are used, e.g. no
        // hints gives the one-dimensional reader, QR, Data Matrix, Aztec, PDF417 and MaxiCode in
        // that order.
        if (arrayList.isEmpty()) {
            if (!tryHarder) {
                arrayList.add(new MultiFormatOneDReader(this.hints));
            }
            arrayList.add(new QRCodeReader());
            arrayList.add(new DataMatrixReader());
            arrayList.add(new AztecReader());
            arrayList.add(new PDF417Reader());
            arrayList.add(new MaxiCodeReader());
            if (tryHarder) {
                arrayList.add(new MultiFormatOneDReader(this.hints));
            }
        }
        this.readers = (Reader[]) arrayList.toArray(new Reader[arrayList.size()]);
    }

    @Override // barcode.Reader
    public final Result decode(BinaryBitmap image, EnumMap hints) throws NotFoundException {
        // Because the readers are rebuilt here, state held by readers from an earlier call is
        // discarded.
        setHints(hints);
        return decodeInternal(image);
    }

    @Override // barcode.Reader
    public final void reset() {
        Reader[] readers = this.readers;
        if (readers != null) {
            for (Reader reader : readers) {
                reader.reset();
            }
        }
    }
}
