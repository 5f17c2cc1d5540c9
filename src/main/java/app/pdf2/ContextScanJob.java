/*
 * Adds nothing to its base class; the constructor only passes the context up.
 */
package app.pdf2;

import android.content.Context;

import app.target.ContextScanJobBase;

public final class ContextScanJob extends ContextScanJobBase {
    public ContextScanJob(Context context) {
        super(context);
    }
}
