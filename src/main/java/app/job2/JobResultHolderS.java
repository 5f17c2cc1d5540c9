/*
 * ActionRequest with a caller-given request code, a nullable PrintJob result and a mutable text
 * field.
 */
package app.job2;

import arc.network.ActionRequest;

import androidx.annotation.Nullable;

import app.print.model2.PrintJob;

public final class JobResultHolderS extends ActionRequest {
    public @Nullable
    PrintJob result;
    public String text;

    public JobResultHolderS(int requestCode) {
        super(requestCode);
    }
}
