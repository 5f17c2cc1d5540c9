/*
 * ActionRequest with a caller-given request code and a nullable PrintJob result, null until
 * assigned.
 */
package app.job2;

import arc.network.ActionRequest;

import androidx.annotation.Nullable;

import app.print.model2.PrintJob;

public final class JobResultHolderC extends ActionRequest {
    public @Nullable
    PrintJob result;

    public JobResultHolderC(int requestCode) {
        super(requestCode);
    }
}
