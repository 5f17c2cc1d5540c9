/*
 * ActionRequest with a caller-given request code and a nullable PrintJob result, null until
 * assigned.
 */
package app.job2;

import arc.network.ActionRequest;

import androidx.annotation.Nullable;

import app.print.model2.PrintJob;

public final class JobResultHolderV extends ActionRequest {
    public @Nullable
    PrintJob result;

    public JobResultHolderV(int requestCode) {
        super(requestCode);
    }
}
