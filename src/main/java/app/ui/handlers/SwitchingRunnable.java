package app.ui.handlers;

import app.measurement.AppContext;
import app.measurement.EventManager;
import app.measurement.Logger2;
import measurement.RegisterTriggerRunnable;
import measurement.TriggerRegistration;
import app.printpreview2.PrintController;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ViewerActivity;

public final class SwitchingRunnable implements Runnable {
    public Object target;
    public final int mode;

    public SwitchingRunnable(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    // Selects mode 1; the target is assigned afterwards
    public SwitchingRunnable() {
        this.mode = 1;
    }

    @Override
    public void run() {
        Object targetObj = this.target;
        switch (mode) {
            case 0:
                int tag = ViewerActivity.DEFAULT_TAG;
                ((ViewerActivity) targetObj).postInitialUi();
                break;
            case 1:
                AppContext appContext = (AppContext) targetObj;
                EventManager eventManager = appContext.eventManager;
                AppContext.verifyEventManager(eventManager);
                eventManager.ensureReady();
                long state = eventManager.getTriggerEligibility();
                if (state == 1L) {
                    TriggerRegistration trigger = appContext.triggerRegistration;
                    AppContext.verifyTriggerRegistration(trigger);
                    RegisterTriggerRunnable runnable = new RegisterTriggerRunnable();
                    runnable.registration = trigger;
                    Thread thread = new Thread(runnable);
                    thread.start();
                } else {
                    Logger2 logger = appContext.logger;
                    AppContext.verifyLogger(logger);
                    logger.warning.log("registerTrigger called but app not eligible");
                }
                break;
            default:
                PrintController controller = (PrintController) targetObj;
                controller.startPrinting();
                break;
        }
    }
}
