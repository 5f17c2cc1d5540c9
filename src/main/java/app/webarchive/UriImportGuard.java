/*
 * Holds the process-wide counter used for launch execution ids, and a uri check that returns early
 * unless analysis agreement is AGREE and the uri has a display name. After those checks it takes
 * the lowercased extension of the display name.
 */
package app.webarchive;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.concurrent.atomic.AtomicInteger;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import app.agreement.AgreementManager;
import app.agreement.AgreementState;
import app.printer.notify.PrinterSettings;
import app.media.MediaFiles;

public final class UriImportGuard {

    /**
     * getAndIncrement is atomic, so concurrent launches get distinct ids starting at 0; the
     * counter is never reset.
     */
    public static final AtomicInteger executionCounter = new AtomicInteger(0);

    @VisibleForTesting
    public static void validateUri(@NonNull Uri uri) {
        String mimeType;

        PrinterSettings.getInstance();

        int policyVersion = AgreementManager.INSTANCE.getPolicyVersion();
        // Any state other than AGREE ends the check here.
        if (AgreementManager.INSTANCE.getAnalysisAgreement() != AgreementState.AGREE) {
            return;
        }

        String displayName = MediaFiles.getDisplayName(MyApplication.getAppContext().getContentResolver(), uri);
        if (displayName == null) {
            return;
        }

        // The extension comes from the display name, not from a MIME type lookup.
        mimeType = MediaFiles.getFileExtension(displayName);
        String lowerMime = mimeType.toLowerCase();
        // The result of the extension check is not used
        if (!".jpg".contains(lowerMime) && !".jpeg".contains(lowerMime) && !".jpe".contains(lowerMime) && !"mov".contains(lowerMime)) {
            "mp4".contains(lowerMime);
        }
    }
}
