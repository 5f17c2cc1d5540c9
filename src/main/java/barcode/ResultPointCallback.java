package barcode;

public interface ResultPointCallback {
    void onPointFound(ResultPoint point);
}
