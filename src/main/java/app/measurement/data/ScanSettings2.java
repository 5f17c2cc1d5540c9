package app.measurement.data;

/**
 * The settings of one WSD scan job: the scan ticket values sent with CreateScanJob and the folder
 * that the retrieved images are saved to.
 */
public final class ScanSettings2 {
    public String imageSource;
    public String documentType;
    public String colorMode;
    public int resolutionWidth;
    public int resolutionHeight;
    public int mediaSizeWidth;
    public int mediaSizeHeight;
    public boolean inputSizeEnabled;
    public int inputSizeOffsetX;
    public int inputSizeOffsetY;
    public int inputSizeWidth;
    public int inputSizeHeight;
    public String saveDirectory;
}
