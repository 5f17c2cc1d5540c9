package barcode;

public enum DecodeHintType {
    PURE_BARCODE,
    POSSIBLE_FORMATS,
    TRY_HARDER
}
