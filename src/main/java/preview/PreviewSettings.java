package preview;

import android.os.Build;

/**
 * Whether received documents can be shown on the preview screen.
 */
public final class PreviewSettings {

    private PreviewSettings() {
    }

    /**
     * プレビュー可否: previews render PDF pages with PdfRenderer (API 21).
     *
     * @return boolean
     */
    public static boolean isPreviewEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
