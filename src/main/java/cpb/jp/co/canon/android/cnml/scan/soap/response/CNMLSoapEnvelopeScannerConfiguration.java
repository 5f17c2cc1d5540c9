package cpb.jp.co.canon.android.cnml.scan.soap.response;

import java.util.ArrayList;

/**
 * GetScannerElements応答のスキャナー構成（ネイティブ層で生成される）
 */
public class CNMLSoapEnvelopeScannerConfiguration {
    private ArrayList<String> mImageSourceSupported;
    private ArrayList<String> mDocumentTypeSupported;
    private ArrayList<String> mPlatenColorSupported;
    private ArrayList<Integer> mPlatenResolutionWidths;
    private ArrayList<Integer> mPlatenResolutionHeights;
    private int mPlatenMinimumWidth;
    private int mPlatenMinimumHeight;
    private int mPlatenMaximumWidth;
    private int mPlatenMaximumHeight;
    private ArrayList<String> mAdfColorSupported;
    private ArrayList<Integer> mAdfResolutionWidths;
    private ArrayList<Integer> mAdfResolutionHeights;
    private int mAdfMinimumWidth;
    private int mAdfMinimumHeight;
    private int mAdfMaximumWidth;
    private int mAdfMaximumHeight;

    public ArrayList<String> getImageSourceSupported() { return mImageSourceSupported; }
    public void setImageSourceSupported(ArrayList<String> value) { mImageSourceSupported = value; }
    public ArrayList<String> getDocumentTypeSupported() { return mDocumentTypeSupported; }
    public void setDocumentTypeSupported(ArrayList<String> value) { mDocumentTypeSupported = value; }
    public ArrayList<String> getPlatenColorSupported() { return mPlatenColorSupported; }
    public void setPlatenColorSupported(ArrayList<String> value) { mPlatenColorSupported = value; }
    public ArrayList<Integer> getPlatenResolutionWidths() { return mPlatenResolutionWidths; }
    public void setPlatenResolutionWidths(ArrayList<Integer> value) { mPlatenResolutionWidths = value; }
    public ArrayList<Integer> getPlatenResolutionHeights() { return mPlatenResolutionHeights; }
    public void setPlatenResolutionHeights(ArrayList<Integer> value) { mPlatenResolutionHeights = value; }
    public int getPlatenMinimumWidth() { return mPlatenMinimumWidth; }
    public void setPlatenMinimumWidth(int value) { mPlatenMinimumWidth = value; }
    public int getPlatenMinimumHeight() { return mPlatenMinimumHeight; }
    public void setPlatenMinimumHeight(int value) { mPlatenMinimumHeight = value; }
    public int getPlatenMaximumWidth() { return mPlatenMaximumWidth; }
    public void setPlatenMaximumWidth(int value) { mPlatenMaximumWidth = value; }
    public int getPlatenMaximumHeight() { return mPlatenMaximumHeight; }
    public void setPlatenMaximumHeight(int value) { mPlatenMaximumHeight = value; }
    public ArrayList<String> getAdfColorSupported() { return mAdfColorSupported; }
    public void setAdfColorSupported(ArrayList<String> value) { mAdfColorSupported = value; }
    public ArrayList<Integer> getAdfResolutionWidths() { return mAdfResolutionWidths; }
    public void setAdfResolutionWidths(ArrayList<Integer> value) { mAdfResolutionWidths = value; }
    public ArrayList<Integer> getAdfResolutionHeights() { return mAdfResolutionHeights; }
    public void setAdfResolutionHeights(ArrayList<Integer> value) { mAdfResolutionHeights = value; }
    public int getAdfMinimumWidth() { return mAdfMinimumWidth; }
    public void setAdfMinimumWidth(int value) { mAdfMinimumWidth = value; }
    public int getAdfMinimumHeight() { return mAdfMinimumHeight; }
    public void setAdfMinimumHeight(int value) { mAdfMinimumHeight = value; }
    public int getAdfMaximumWidth() { return mAdfMaximumWidth; }
    public void setAdfMaximumWidth(int value) { mAdfMaximumWidth = value; }
    public int getAdfMaximumHeight() { return mAdfMaximumHeight; }
    public void setAdfMaximumHeight(int value) { mAdfMaximumHeight = value; }
}
