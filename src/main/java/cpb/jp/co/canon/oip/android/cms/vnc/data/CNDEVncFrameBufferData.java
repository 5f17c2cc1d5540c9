/*
 * Holds one updated region of the remote screen as returned by the wrapper's dequeueImage: the
 * pixel array plus the rectangle's height, width and position. Values are set once in the
 * constructor and only read afterwards.
 */
package cpb.jp.co.canon.oip.android.cms.vnc.data;

import androidx.annotation.NonNull;

/**
 * Vncの更新された画像データを保持するクラス
 */
public class CNDEVncFrameBufferData {
    @NonNull
    private int[] mImageBuffer;
    private int mImageRectHeight;
    private int mImageRectWidth;
    private int mImageRectX;
    private int mImageRectY;

    public CNDEVncFrameBufferData(@NonNull int[] imageBuffer, int imageRectHeight, int imageRectWidth, int imageRectX, int imageRectY) {
        // The array is stored as passed, not copied, so the caller and this object share it.
        this.mImageBuffer = imageBuffer;
        this.mImageRectHeight = imageRectHeight;
        this.mImageRectWidth = imageRectWidth;
        this.mImageRectX = imageRectX;
        this.mImageRectY = imageRectY;
    }

    @NonNull
    public int[] getImageBuffer() {
        return mImageBuffer;
    }

    public int getImageRectHeight() {
        return mImageRectHeight;
    }

    public int getImageRectWidth() {
        return mImageRectWidth;
    }

    public int getImageRectX() {
        return mImageRectX;
    }

    public int getImageRectY() {
        return mImageRectY;
    }
}
