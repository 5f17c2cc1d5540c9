/*
 * Presenter that starts a network-restore job for a printer and lets the user stop it. Callers set
 * the public fields first, then call bind. bind records the client as the dialog listener and
 * hands a newly built RestoreWorker to the job. cancel and run later stop that same job.
 */
package app.printer.select3;

import androidx.annotation.NonNull;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import base.PresenterBase;
import base.TaskContext;
import printer.registration.PrinterRegistrar;
import app.printer3.NetworkRestoreUseCase;
import app.view.DialogView;

@SuppressWarnings( "SynchronizeOnNonFinalField" )
public final class PrintDataTask extends PresenterBase {

    public String jobData;
    public NetworkRestoreUseCase job;
    public PrinterDevice printer;
    public boolean enabled;
    public PrinterRegistrar registrar;
    public DialogView listener;

    /**
     * The worker constructor depends on jobData: when it is null the worker gets the enabled flag,
     * otherwise it gets jobData; both kinds get the printer, this presenter and the registrar.
     */
    public final void bind( @NonNull TaskContext client ) {
        this.listener = (DialogView) client;
        String jobData = this.jobData;
        NetworkRestoreUseCase job;
        if ( jobData == null ) {
            job = this.job;
            PrinterDevice printer = this.printer;
            boolean enabled = this.enabled;
            PrinterRegistrar registrar = this.registrar;
            // Storing the worker on the job and starting it both happen under the job's monitor,
            // so job must be non-null or this line throws.
            synchronized ( job ) {
                if ( printer == null ) {
                    throw new IllegalArgumentException("");
                }
                NetworkRestoreUseCase.RestoreWorker worker = new NetworkRestoreUseCase.RestoreWorker( printer, enabled, this, registrar);
                job.worker = worker;
                job.start2( worker );
            }
        }
        else {
            job = this.job;
            PrinterDevice printer = this.printer;
            PrinterRegistrar registrar = this.registrar;
            synchronized ( job ) {
                NetworkRestoreUseCase.RestoreWorker worker = new NetworkRestoreUseCase.RestoreWorker( printer, jobData, this, registrar );
                job.worker = worker;
                job.start2( worker );
            }
        }
    }

    /**
     * Relies on a prior bind, which is where listener is set.
     */
    public final void cancel() {
        this.listener.onDialogCancel();
        NetworkRestoreUseCase job = this.job;
        job.cancel();
    }

    public final void run() {
        NetworkRestoreUseCase job = this.job;
        job.setState( 1 );
        job.cancel();
    }
}
