/*
 * Scans a Bitmap's pixels for debugging and reports whether any pixel passes a test supplied by
 * the caller. getBitmapPixel copies the pixels into a row-major int array. checkBitmapPixels
 * splits each pixel into alpha, red, blue and green, and stops at the first pixel that the
 * CheckPixelMethodInterface accepts. isColorBitmap and isWhiteBitmap pass fixed tests to that
 * scan. On bad input each method logs through CNMLACmnLog at level 2 and returns false or null
 * instead of throwing.
 */
package jp.co.fenrovex.android.cnml.debug;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.Nullable;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * デバッグ用のBitmap確認クラス。
 */
public final class CNMLACmnDebugBitmap
{
    //==============================================================================================
    /**
     * コンストラクタ。
     */
    private CNMLACmnDebugBitmap()
    {
    }

    /**
     * Bitmapのピクセルを確認する。
     * 判定がtrueを返したピクセルで確認を終える。
     *
     * @param img Bitmap画像
     * @param checker 対象ピクセル判定
     * @return 判定結果
     */
    public static boolean checkBitmapPixels(
        @Nullable final Bitmap img,
        @Nullable final CheckPixelMethodInterface checker)
    {
        // A null bitmap or checker returns false, which is the same value as "no pixel matched",
        // so the result alone does not tell the two cases apart.
        if ((null == img) || (null == checker)) {
            CNMLACmnLog.outStaticInfo(
                2, CNMLACmnDebugBitmap.class, "checkBitmapPixel", "param error!");
            return false;
        }

        int width = img.getWidth();
        int height = img.getHeight();
        // getBitmapPixel returns null for a bitmap with no pixels, and the check below turns that
        // null into false.
        int[] pixels = getBitmapPixel(img);

        if ((0 >= width) || (0 >= height) || (null == pixels)) {
            CNMLACmnLog.outStaticInfo(
                2, CNMLACmnDebugBitmap.class, "checkBitmapPixel", "Bitmap is Error!");
            return false;
        }

        boolean ret = false;

        // Both loop conditions test ret, so the scan ends right after the first pixel for which
        // the checker returns true. The bitmap is read in full only when no pixel matches.
        for (int row = 0; (row < height) && (ret == false); row++) {
            for (int col = 0; (col < width) && (ret == false); col++) {
                // Pixels are stored row by row with a stride of width, so pixel (col, row) is at
                // row * width + col. For a bitmap 4 pixels wide, (1, 2) is index 9.
                int color = pixels[row * width + col];
                int a = Color.alpha(color);
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                // Arguments are passed in the interface's order a, r, b, g, with blue before
                // green, so implementations must declare their parameters in that order.
                ret = checker.checkPixel(a, r, b, g);
            }
        }

        return ret;
    }

    /**
     * Bitmapのピクセルを取得する。
     *
     * @param img Bitmap画像
     * @return 画像のピクセル情報
     */
    @Nullable
    public static int[] getBitmapPixel(@Nullable final Bitmap img)
    {
        if (null == img) {
            CNMLACmnLog.outStaticInfo(
                2, CNMLACmnDebugBitmap.class, "getBitmapPixel", "Bitmap is Null!");
            return null;
        }

        int width = img.getWidth();
        int height = img.getHeight();

        // Only a bitmap with positive width and height is copied. The array holds width * height
        // ARGB ints in row-major order, filled by getPixels with offset 0 and stride width.
        if ((0 < width) && (0 < height)) {
            CNMLACmnLog.outStaticInfo(
                2, CNMLACmnDebugBitmap.class,
                "getBitmapPixel", "width = " + width + ", height = " + height
            );
            int[] pixels = new int[width * height];
            img.getPixels(pixels, 0, width, 0, 0, width, height);
            return pixels;
        }

        CNMLACmnLog.outStaticInfo(
            2, CNMLACmnDebugBitmap.class,
            "getBitmapPixel", "Bitmap is broken : width = " + width + ", height = " + height
        );

        return null;
    }

    /**
     * Color Bitmapを判定する。
     *
     * @param src Bitmap画像
     * @return 判定結果
     */
    public static boolean isColorBitmap(@Nullable final Bitmap src)
    {
        if (null == src) {
            CNMLACmnLog.outStaticInfo(
                2, CNMLACmnDebugBitmap.class, "isColorBitmap", "Bitmap is Null!");
            return false;
        }

        // A pixel counts as color when its red differs from green or from blue, and alpha is
        // ignored. 0xFF808080 has equal channels and counts as gray, while 0xFFFF0000 has r=255
        // and g=0, which makes the result true.
        boolean ret = checkBitmapPixels(src, new CheckPixelMethodInterface() {
            @Override
            public boolean checkPixel(int a, int r, int b, int g) {
                return ((r != g) || (r != b));
            }
        });

        if (ret) {
            CNMLACmnLog.outStaticInfo(
                2, CNMLACmnDebugBitmap.class, "isColorBitmap", "Bitmap is Color!");
        } else {
            CNMLACmnLog.outStaticInfo(
                2, CNMLACmnDebugBitmap.class, "isColorBitmap", "Bitmap is Monochrome.");
        }

        return ret;
    }

    /**
     * 真っ白Bitmapを判定する。
     *
     * @param src Bitmap画像
     * @return 判定結果
     */
    public static boolean isWhiteBitmap(@Nullable final Bitmap src)
    {
        if (null == src) {
            CNMLACmnLog.outStaticInfo(
                2, CNMLACmnDebugBitmap.class, "isWhiteBitmap", "Bitmap is Null!");
            return false;
        }

        // The checker flags any pixel whose red, green or blue is not 0xFF, and the result is the
        // negation of the scan, so true means no such pixel was found. Alpha is ignored. Any false
        // from checkBitmapPixels, including its false for a bitmap with no pixels, becomes true
        // here.
        boolean ret = !checkBitmapPixels(src, new CheckPixelMethodInterface() {
            @Override
            public boolean checkPixel(int a, int r, int b, int g) {
                return ((r != 0xFF) || (b != 0xFF) || (g != 0xFF));
            }
        });

        if (ret) {
            CNMLACmnLog.outStaticInfo(
                2, CNMLACmnDebugBitmap.class, "isWhiteBitmap", "Bitmap is White!");
        } else {
            CNMLACmnLog.outStaticInfo(
                2, CNMLACmnDebugBitmap.class, "isWhiteBitmap", "Bitmap is not White.");
        }

        return ret;
    }

    /**
     * ピクセル判定。引数はアルファ、赤、青、緑の順。
     */
    public interface CheckPixelMethodInterface {
        /**
         * Called once per pixel, with each channel in 0..255. Returning true stops the scan in
         * checkBitmapPixels.
         */
        boolean checkPixel(int a, int r, int b, int g);
    }
    //==============================================================================================
}
