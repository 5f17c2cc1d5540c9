package barcode;

public enum ResultMetadataType {
    ERROR_CORRECTION_LEVEL
}
