package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * 画像サイズに対応する用紙サイズ.
 */
public class CLSSCorrespondPaperSize {
    /** 用紙サイズID. */
    public int id;
    /** 用紙の幅. */
    public int width;
    /** 用紙の高さ. */
    public int height;
    /** 縦向きか. */
    public boolean isPortrait;

    public CLSSCorrespondPaperSize() {
        id = 65535;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CLSSCorrespondPaperSize)) {
            return false;
        }
        CLSSCorrespondPaperSize other = (CLSSCorrespondPaperSize) obj;
        return id == other.id && width == other.width && height == other.height
                && isPortrait == other.isPortrait;
    }

    @Override
    public int hashCode() {
        return ((id * 31 + width) * 31 + height) * 31 + (isPortrait ? 1 : 0);
    }
}
