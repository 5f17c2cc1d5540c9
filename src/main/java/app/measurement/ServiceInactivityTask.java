package app.measurement;

/**
 * A task which disconnects from the service when it has been inactive.
 */
public final class ServiceInactivityTask extends BaseTask {

    public final MeasurementService service;

    public ServiceInactivityTask(MeasurementService service, AppContext context) {
        super(context);
        this.service = service;
    }

    @Override
    public final void onInactivity() {
        this.service.checkOnWorkerThread();
        // Only disconnects while connected, so repeated inactivity callbacks after a disconnect do
        // nothing.
        if (this.service.isConnected()) {
            this.service.getLog().verbose.log("Inactivity, disconnecting from the service");
            this.service.disconnect();
        }
    }
}
