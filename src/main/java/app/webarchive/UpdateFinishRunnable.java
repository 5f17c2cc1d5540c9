/*
 * Finishes a network-printer registration on the main thread after the additional update. ARC
 * identifiers from the task are copied when the feature is present. The printer is then registered
 * and printWirelessDirect is called. Finally the wait dialog is dismissed and the pending update
 * runs.
 */
package app.webarchive;

import app.printer4.PrintHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import arc.network.ArcSystemUtils;

public final class UpdateFinishRunnable implements Runnable {

    public final AdditionalUpdateListener target;

    public UpdateFinishRunnable(AdditionalUpdateListener aTarget){
        this.target = aTarget;
    }

    @Override
    public final void run() {
        final boolean isArc = ArcSystemUtils.hasArcFeature(MyApplication.getAppContext());

        if (isArc) {
            target.printer.setNsdUuid(target.registerTask.nsdUuid);
            target.printer.setNsdMdl(target.registerTask.nsdModel);
        }

        target.registerTask.printerRegistrar.register(target.printer);

        PrintHelper.printWirelessDirect();

        final PrinterRegister regTask = target.registerTask;
        regTask.selectPresenter.dismissDialog();
        regTask.selectPresenter.runPendingUpdate();
    }
}
