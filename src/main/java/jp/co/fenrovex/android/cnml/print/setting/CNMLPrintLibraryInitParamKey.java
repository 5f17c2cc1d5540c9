package jp.co.fenrovex.android.cnml.print.setting;

import androidx.annotation.NonNull;

/**
 * InitParam key class for init().
 */
public final class CNMLPrintLibraryInitParamKey {
    /** Print preview quality key. */
    @NonNull
    public static final String PRITN_PREVIEW_QUALITY = "print_preview_quality";

    /**
     * private.
     */
    private CNMLPrintLibraryInitParamKey() {
    }
}
