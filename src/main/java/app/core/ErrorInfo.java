/*
 * Converts an AppException into flat error fields: a code, a detail code, a non-null message and a
 * detail string.
 */
package app.core;

import com.google.android.gms.internal.measurement.StringChecks;

import errors.AppException;

public class ErrorInfo {

    public final int code;
    public final int detailCode;
    public final String message;
    public String detail;

    /**
     * Default instance with zero codes and an empty message; detail is left null.
     */
    public ErrorInfo() { this.code = 0; this.detailCode = 0; this.message = ""; }

    public ErrorInfo(AppException exception) {

        String detail = "";
        int code = exception.errorType;
        String message;
        int detailCode;

        // Types 1 and 2 carry their own message, code and detail fields; every other type falls
        // back to getMessage, with detail code 0 and an empty detail.
        if (code == 1 || code == 2) {
            String cc = exception.errorMessage;
            // A null or empty message becomes "", so after this constructor message is never null.
            if (!StringChecks.isNullOrEmpty(cc)) {
                message = cc;
            } else {
                message = "";
            }
            detailCode = exception.errorCode;
            detail = exception.errorDetail;
        } else {
            String eMessage = exception.getMessage();
            if (!StringChecks.isNullOrEmpty(eMessage)) {
                message = eMessage;
            } else {
                message = "";
            }
            detailCode = 0;
        }
        this.code = code;
        this.detailCode = detailCode;
        this.message = message;
        this.detail = detail;
    }
}
