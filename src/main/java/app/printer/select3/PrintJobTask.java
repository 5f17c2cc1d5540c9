/*
 * Presenter that, when bound, builds a RestoreNetworkStatePhoneUseCase task for the configured
 * printer and starts it on the job. cancel notifies the task view and cancels the job. run records
 * result code 1 on the job before cancelling it.
 */
package app.printer.select3;

import androidx.annotation.NonNull;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import base.PresenterBase;
import base.TaskContext;
import app.printer3.RestoreNetworkStatePhoneUseCase;
import app.view.TaskView;

@SuppressWarnings( "SynchronizeOnNonFinalField" )
public final class PrintJobTask extends PresenterBase {

    public RestoreNetworkStatePhoneUseCase job;
    public PrinterDevice printer;
    public boolean enabled;
    public TaskView listener;

    public final void bind( @NonNull TaskContext client ) {
        this.listener = (TaskView) client;
        RestoreNetworkStatePhoneUseCase job = this.job;
        PrinterDevice printer = this.printer;
        boolean enabled = this.enabled;
        // A null printer is rejected inside the lock, before any task is assigned to the job.
        synchronized ( job ) {
            if ( printer == null ) {
                throw new IllegalArgumentException("");
            }
            RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task = new RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask( printer, this, enabled );
            job.task = task;
            job.start2( task );
        }
    }

    /**
     * Needs a prior bind, which sets listener.
     */
    public final void cancel() {
        this.listener.onTaskCancel();
        RestoreNetworkStatePhoneUseCase job = this.job;
        job.cancel();
    }

    public final void run() {
        RestoreNetworkStatePhoneUseCase job = this.job;
        job.setResultCode( 1 );
        job.cancel();
    }
}
