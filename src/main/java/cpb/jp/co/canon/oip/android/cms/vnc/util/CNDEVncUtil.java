package cpb.jp.co.canon.oip.android.cms.vnc.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import cpb.jp.co.canon.oip.android.cms.vnc.data.CNDEVncPixelFormatInfo;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * VNC画面表示用のユーティリティ
 */
public final class CNDEVncUtil {

    private CNDEVncUtil() {
    }

    /**
     * VNC認証のチャレンジをパスワードで暗号化する（RFB VNC認証：DES、鍵は各バイトのビット順を反転）
     * @param password パスワード（先頭8バイトを使用）
     * @param challenge サーバーから受信したチャレンジ（16バイト）
     * @return 暗号化したチャレンジ、失敗時はnull
     */
    @Nullable
    public static byte[] encryptChallenge(@Nullable String password, @Nullable byte[] challenge) {
        if (password == null || challenge == null || challenge.length != 16) {
            return null;
        }
        byte[] key = new byte[8];
        byte[] pass = password.getBytes(StandardCharsets.ISO_8859_1);
        for (int i = 0; i < key.length && i < pass.length; i++) {
            key[i] = (byte) (Integer.reverse(pass[i] & 0xFF) >>> 24);
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
            return cipher.doFinal(challenge);
        } catch (Exception e) {
            CNMLACmnLog.out(e);
            return null;
        }
    }

    /**
     * 表示できるピクセルフォーマット（32bit TrueColor、各色8bit）か
     */
    public static boolean isValidPixelFormat(@NonNull CNDEVncPixelFormatInfo info) {
        return info.getTrueColorFrag() != 0 && info.getBitsPerPixel() == 32 && info.getDepth() >= 24
                && info.getRedMax() == 255 && info.getGreenMax() == 255 && info.getBlueMax() == 255;
    }

    /**
     * 画面サイズ（ピクセル）の取得
     */
    @NonNull
    public static Point getDisplaySizePixels(@NonNull Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * ドラッグ量に合わせて表示領域の左上位置を移動する（画像外には出さない）
     * @param ratioX 拡大した画像幅と表示幅の比（画像が収まる場合は1）
     */
    @NonNull
    public static Point calcUpdatedDisplayRegion(int dx, int dy, @NonNull Point region,
                                                 int imageWidth, int imageHeight, float ratioX, float ratioY) {
        int x = clamp(region.x + (int) (dx / ratioX), (int) (imageWidth - imageWidth / ratioX));
        int y = clamp(region.y + (int) (dy / ratioY), (int) (imageHeight - imageHeight / ratioY));
        return new Point(x, y);
    }

    /**
     * 拡大縮小の中心点が同じ画像位置に留まるよう表示領域の左上位置を求める
     * @param zoomLevel 変更前の倍率
     * @param scale 今回の拡大率
     */
    @NonNull
    public static Point calcDisplayRegion(int centerX, int centerY, @NonNull Point region,
                                          int displayWidth, int displayHeight, float zoomLevel, float scale) {
        float newZoom = zoomLevel * scale;
        float imageX = region.x + centerX / zoomLevel;
        float imageY = region.y + centerY / zoomLevel;
        int maxX = (int) (displayWidth - displayWidth / newZoom);
        int maxY = (int) (displayHeight - displayHeight / newZoom);
        return new Point(clamp((int) (imageX - centerX / newZoom), maxX), clamp((int) (imageY - centerY / newZoom), maxY));
    }

    /**
     * タップ位置を表示領域と倍率から画像上の位置に変換する
     */
    @NonNull
    public static Point adjustTappedPoint(int x, int y, @Nullable Point region, float zoomLevel) {
        int left = region != null ? region.x : 0;
        int top = region != null ? region.y : 0;
        return new Point(left + (int) (x / zoomLevel), top + (int) (y / zoomLevel));
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, Math.max(0, max)));
    }
}
