package app.text;

/**
 * 表示位置計算のユーティリティ
 */
public final class ResourceMapUtil {

    public ResourceMapUtil() {
    }

    /**
     * 拡大した内容を表示領域の中央に置くためのオフセット
     * @param size 内容の大きさ
     * @param scale 倍率
     * @param viewSize 表示領域の大きさ
     * @param divisor 余白の分割数（2で中央）
     */
    public static float centerOffset(float size, float scale, int viewSize, float divisor) {
        return (viewSize - size * scale) / divisor;
    }
}
