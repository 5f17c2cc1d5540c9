package jp.co.fenrovex.android.cnml.print.setting.type;

import jp.co.fenrovex.android.cnml.print.image.CNMLPrintImageCacheManager;

/**
 * 印刷プレビュー品質.
 */
public enum CNMLPrintPreviewQualityType {
    HIGH(CNMLPrintImageCacheManager.PRINT_PREVIEW_QUALITY_HIGH),
    STANDARD(CNMLPrintImageCacheManager.PRINT_PREVIEW_QUALITY_STANDARD),
    LOW(CNMLPrintImageCacheManager.PRINT_PREVIEW_QUALITY_LOW);

    private final float mScale;

    CNMLPrintPreviewQualityType(final float scale) {
        this.mScale = scale;
    }

    /**
     * @return 印刷用紙に対するプレビューの比率
     */
    public float toFloat() {
        return this.mScale;
    }
}
