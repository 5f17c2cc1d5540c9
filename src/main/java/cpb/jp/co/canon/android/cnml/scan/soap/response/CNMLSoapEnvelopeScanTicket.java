package cpb.jp.co.canon.android.cnml.scan.soap.response;

/**
 * スキャンチケット（CreateScanJob要求の設定値、GetScannerElements応答の既定値）
 */
public class CNMLSoapEnvelopeScanTicket {
    private String mImageSource;
    private String mDocumentType;
    private String mColorMode;
    private int mRotation;
    private int mResolutionWidth;
    private int mResolutionHeight;
    private int mMediaSizeWidth;
    private int mMediaSizeHeight;
    private boolean mInputSizeEnabled;
    private int mInputSizeOffsetX;
    private int mInputSizeOffsetY;
    private int mInputSizeWidth;
    private int mInputSizeHeight;

    public String getImageSource() { return mImageSource; }
    public void setImageSource(String imageSource) { mImageSource = imageSource; }
    public String getDocumentType() { return mDocumentType; }
    public void setDocumentType(String documentType) { mDocumentType = documentType; }
    public String getColorMode() { return mColorMode; }
    public void setColorMode(String colorMode) { mColorMode = colorMode; }
    public int getRotation() { return mRotation; }
    public void setRotation(int rotation) { mRotation = rotation; }
    public int getResolutionWidth() { return mResolutionWidth; }
    public void setResolutionWidth(int resolutionWidth) { mResolutionWidth = resolutionWidth; }
    public int getResolutionHeight() { return mResolutionHeight; }
    public void setResolutionHeight(int resolutionHeight) { mResolutionHeight = resolutionHeight; }
    public int getMediaSizeWidth() { return mMediaSizeWidth; }
    public void setMediaSizeWidth(int mediaSizeWidth) { mMediaSizeWidth = mediaSizeWidth; }
    public int getMediaSizeHeight() { return mMediaSizeHeight; }
    public void setMediaSizeHeight(int mediaSizeHeight) { mMediaSizeHeight = mediaSizeHeight; }
    public boolean isInputSizeEnabled() { return mInputSizeEnabled; }
    public void setInputSizeEnabled(boolean inputSizeEnabled) { mInputSizeEnabled = inputSizeEnabled; }
    public int getInputSizeOffsetX() { return mInputSizeOffsetX; }
    public void setInputSizeOffsetX(int inputSizeOffsetX) { mInputSizeOffsetX = inputSizeOffsetX; }
    public int getInputSizeOffsetY() { return mInputSizeOffsetY; }
    public void setInputSizeOffsetY(int inputSizeOffsetY) { mInputSizeOffsetY = inputSizeOffsetY; }
    public int getInputSizeWidth() { return mInputSizeWidth; }
    public void setInputSizeWidth(int inputSizeWidth) { mInputSizeWidth = inputSizeWidth; }
    public int getInputSizeHeight() { return mInputSizeHeight; }
    public void setInputSizeHeight(int inputSizeHeight) { mInputSizeHeight = inputSizeHeight; }
}
