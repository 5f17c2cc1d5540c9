/*
 * Subclass of AnalyticsLoggerBase fixed to the "selfSignedCertificateAgreement" name, passing the
 * caller's context through.
 */
package app.printer.notify;

import android.content.Context;

import app.prefs.AnalyticsLoggerBase;

public final class CertAgreementPrefs extends AnalyticsLoggerBase {
    public CertAgreementPrefs(Context context) {
        super(context, "selfSignedCertificateAgreement");
    }
}
