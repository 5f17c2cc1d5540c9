/*
 * Saves a job to the local database. onJobUpdated first gives a copy, fax or send job an order
 * taken from the current count of its table. It then inserts or replaces the job through the
 * matching DAO. A send job also stores each of its address entries. The sink gets a
 * SaveJobSettingCommand that carries the job on success and null when the job is none of the three
 * types.
 */
package jobrest;

import app.concurrent.JobEventListener;
import app.concurrent.JobRepository;
import app.job.dialog.CopyDatabaseHelper;
import app.lantedor.LantedorDocument;
import app.print.model2.AddressEntry;
import app.print.model2.CopyJob;
import app.print.model2.FaxJob;
import app.print.model2.JobType;
import app.print.model2.PrintJob;
import app.print.model2.SendJob;
import job.command.SaveJobSettingCommand;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

public final class JobListSaver extends JobEventListener {

    public LantedorDocument sink;

    public JobRepository dao;

    @Override
    public final void onJobUpdated(final PrintJob job) {
        // The type is resolved once, testing copy, then fax, then send. A job of none of them gets
        // null and keeps its existing order.
        boolean isCopy = (job instanceof CopyJob);
        JobType type = isCopy ? JobType.Copy :
                (job instanceof FaxJob) ? JobType.Fax :
                        (job instanceof SendJob) ? JobType.Send : null;
        if (type != null) {
            int order;
            switch (type) {
                case Copy:
                    order = CopyDatabaseHelper.database.copyDao().count2();
                    break;
                case Fax:
                    order = CopyDatabaseHelper.database.faxDao().count();
                    break;
                case Send:
                    order = CopyDatabaseHelper.database.sendDao().count();
                    break;
                default:
                    CNMLACmnLog.outObjectInfo(3, this.dao, "getJobList", "Invalid JobType.");
                    order = 0;
                    break;
            }
            // The count is read before this job is written. For example, a fax table counting 4
            // gives the new fax job order 4.
            job.setOrder(order);
        }
        LantedorDocument output = sink;
        if (isCopy) {
            CopyDatabaseHelper.database.copyDao().insertOrReplace((CopyJob) job);
        } else if (job instanceof FaxJob) {
            CopyDatabaseHelper.database.faxDao().insertReplace((FaxJob) job);
        } else {
            // A job of none of the three types is logged and rejected with a failed command, and
            // nothing is written.
            if (!(job instanceof SendJob)) {
                CNMLACmnLog.outObjectInfo(3, this.dao, "saveJob", "Invalid JobType.");
                output.onSuccess(new SaveJobSettingCommand(false, null));
                return;
            }
            SendJob sendJob = (SendJob) job;
            CopyDatabaseHelper.database.sendDao().insertReplace(sendJob);
            // Address entries come from the images field. A null array writes no addresses;
            // otherwise each entry is inserted or replaced one by one, after the send job itself.
            AddressEntry[] addresses = sendJob.images;
            if (addresses != null) {
                for (AddressEntry address : addresses) {
                    CopyDatabaseHelper.database.addressDao().insertOrReplace(address);
                }
            }
        }
        SaveJobSettingCommand command =
                new SaveJobSettingCommand(true, job);
        output.onSuccess(command);
    }

    public JobListSaver(int i) {
        super(i);
    }

}
