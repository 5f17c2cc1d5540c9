package app.printer.select3;

import androidx.annotation.NonNull;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import presenter.PresenterBase;
import presenter.TaskContext;
import app.printer3.RestoreNetworkStateUseCase;
import app.view.TaskView;

@SuppressWarnings( "SynchronizeOnNonFinalField" )
public final class PrintJobTask extends PresenterBase {

    public RestoreNetworkStateUseCase job;
    public PrinterDevice printer;
    public boolean enabled;
    public TaskView listener;

    @Override
    public final void bind( @NonNull TaskContext client ) {
        this.listener = (TaskView) client;
        RestoreNetworkStateUseCase job = this.job;
        PrinterDevice printer = this.printer;
        boolean enabled = this.enabled;
        synchronized ( job ) {
            if ( printer == null ) {
                throw new IllegalArgumentException("");
            }
            RestoreNetworkStateUseCase.RestoreNetworkStateTask task = new RestoreNetworkStateUseCase.RestoreNetworkStateTask( printer, this, enabled );
            job.task = task;
            job.start( task );
        }
    }

    @Override
    public final void cancel() {
        this.listener.onTaskCancel();
        RestoreNetworkStateUseCase job = this.job;
        job.cancel();
    }

    public final void run() {
        RestoreNetworkStateUseCase job = this.job;
        job.setResultCode( 1 );
        job.cancel();
    }
}
