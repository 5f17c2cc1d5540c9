/*
 * Keeps the copy, fax and send presets in the Room database held in the static
 * CopyDatabaseHelper.database, alongside a separate cloud sign-in handler. getJobList opens that
 * database if needed, tops up the built-in presets, then reads the presets of one JobType.
 * updateJob writes an edited preset back and, for send presets, rewrites its address rows, which
 * are linked to the job through its jobId. updateJob never opens the database itself, so
 * CopyDatabaseHelper.database must already be set, as getJobList does. onSignInResult maps a
 * sign-in result code either to a runnable posted on the presenter's handler or to a new authorize
 * request.
 */
package app.concurrent;

import com.google.gson.JsonIOException;
import com.google.gson.internal.ObjectConstructor;

import androidx.room.Room;

import app.analytics.AnalyticsLogger;
import app.cloud.AuthorizeCallbackImpl;
import app.cloud.CloudParser;
import app.cloud.CloudSession;
import app.print.model2.AddressEntry;
import app.print.model2.CopyJob;
import app.print.model2.FaxJob;
import app.print.model2.JobType;
import app.print.model2.PrintJob;
import app.print.model2.SendJob;
import app.job.dialog.CopyDatabaseHelper;
import app.printer.select3.ActionRunnable;
import app.printer.select3.BaseLoader;
import app.printer.select3.ParentHolder;
import app.printer.select3.ErrorHandler;
import app.printer.select3.LoadRunnable;
import app.version.AppVersionUtil;

import cpb.jp.co.canon.oip.android.cms.appolon.infrastructure.sql.CNDEAppolonSQLDatabase;

import java.util.ArrayList;
import java.util.Date;

import jp.co.fenrovex.android.cnml.CNMLManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

/**
 * Loads, seeds and saves the stored copy, fax and send presets, and handles cloud sign-in results.
 * What target must hold depends on the method: a String for construct(), a CloudSession for
 * onSignInResult.
 */
public final class JobRepository implements ObjectConstructor
{
    /**
     * Untyped so the object can serve both roles; each method casts it, so holding the other kind
     * ends in ClassCastException.
     */
    public Object target;
    public JobRepository(Object target)
    {
        this.target = target;
    }

    public JobRepository()
    {
    }

    @Override
    public Object construct()
    {
        // A null target gives a JsonIOException with a null message.
        String text = (String)this.target;
        throw new JsonIOException(text);
    }

    public PrintJob[] getJobList(JobType jobType)
    {
        PrintJob[] printJobs;
        // Open the database on first use, then seed the default presets that are missing
        if (CopyDatabaseHelper.database == null && CNMLManager.getContext() != null)
        {
            // The database is built only when a context is available, with copyTableMigration
            // registered for upgrading an older copy table.
            CopyDatabaseHelper.database = Room.databaseBuilder(CNMLManager.getContext().getApplicationContext(),
                    CNDEAppolonSQLDatabase.class, "reins_database")
                    .addMigrations(CopyDatabaseHelper.copyTableMigration).build();
        }
        // Seeding runs only once a database exists; with no context it is skipped.
        if (CopyDatabaseHelper.database != null)
        {
            // When count2() reports fewer than 2, both default copy presets are inserted, even if
            // one of them is already stored.
            if (CopyDatabaseHelper.database.copyDao().count2() < 2)
            {
                CopyJob defaultCopyJob = new CopyJob();
                // jobId is the identity hash of a fresh Date object, not the time value, written
                // as a decimal string.
                defaultCopyJob.jobId = String.valueOf(System.identityHashCode(new Date(System.currentTimeMillis())));
                // Records the app version code at the time the preset is created.
                defaultCopyJob.version = String.valueOf(AppVersionUtil.getVersionCode());
                // order is read from count2() just before this insert, so with an empty table the
                // default gets order 0.
                defaultCopyJob.order = CopyDatabaseHelper.database.copyDao().count2();
                // name is the localized label from resources, while presetName below is a fixed
                // key that does not change with language.
                defaultCopyJob.name =  MyApplication.getAppContext().getString(R.string.appli_print_no_mix_col_psc_pre_predefine_copy_default);
                defaultCopyJob.preset = 1;
                defaultCopyJob.presetName = "DEFAULT_COPY";
                defaultCopyJob.copies = "1";
                defaultCopyJob.color = "ACS_GRAY_SCALE";
                defaultCopyJob.originalSide = "FALSE";
                defaultCopyJob.printSide = "FALSE";
                defaultCopyJob.printSideType = "NONE";
                defaultCopyJob.originalSideType = "NONE";
                defaultCopyJob.collate = "DO_NOT_COLLATE";
                defaultCopyJob.stapleType = "NONE";
                defaultCopyJob.stapleCornerType = "NONE";
                defaultCopyJob.copyRatio = "NONE";
                defaultCopyJob.stereotypedZoom = "NONE";
                defaultCopyJob.zoomValue = "1000";
                defaultCopyJob.zoomUnit = "1000";
                defaultCopyJob.drawerType = "AUTO";
                defaultCopyJob.selectDrawer = "NONE";

                // Inserting before the second job is built lets its order read the updated count,
                // so on an empty table it gets 1.
                CopyDatabaseHelper.database.copyDao().insertOrReplace(defaultCopyJob);
                CopyJob bothSideCopyJob = new CopyJob();
                bothSideCopyJob.jobId = String.valueOf(System.identityHashCode(new Date(System.currentTimeMillis())));
                bothSideCopyJob.version = String.valueOf(AppVersionUtil.getVersionCode());
                bothSideCopyJob.order = CopyDatabaseHelper.database.copyDao().count2();
                bothSideCopyJob.name =  MyApplication.getAppContext().getString(R.string.appli_print_series_pre_two_sided_copy);
                bothSideCopyJob.preset = 1;
                bothSideCopyJob.presetName = "BOTH_SIDE_COPY";
                bothSideCopyJob.copies = "1";
                bothSideCopyJob.color = "ACS_GRAY_SCALE";
                bothSideCopyJob.originalSide = "TRUE";
                bothSideCopyJob.printSide = "TRUE";
                bothSideCopyJob.printSideType = "PRINT_BOOK_TYPE";
                bothSideCopyJob.originalSideType = "ORIGINAL_BOOK_TYPE";
                bothSideCopyJob.collate = "DO_NOT_COLLATE";
                bothSideCopyJob.stapleType = "NONE";
                bothSideCopyJob.stapleCornerType = "NONE";
                bothSideCopyJob.copyRatio = "NONE";
                bothSideCopyJob.stereotypedZoom = "NONE";
                bothSideCopyJob.zoomValue = "1000";
                bothSideCopyJob.zoomUnit = "1000";
                bothSideCopyJob.drawerType = "AUTO";
                bothSideCopyJob.selectDrawer = "NONE";

                CopyDatabaseHelper.database.copyDao().insertOrReplace(bothSideCopyJob);
            }
            // Only one default fax preset exists, so it is added only when no fax rows are stored.
            if (CopyDatabaseHelper.database.faxDao().count() < 1)
            {
                FaxJob defaultFaxJob = new FaxJob();
                defaultFaxJob.jobId = String.valueOf(System.identityHashCode(new Date(System.currentTimeMillis())));
                defaultFaxJob.version = String.valueOf(AppVersionUtil.getVersionCode());
                defaultFaxJob.order = CopyDatabaseHelper.database.faxDao().count();
                defaultFaxJob.name =  MyApplication.getAppContext().getString(R.string.appli_print_series_pre_fax_default);
                defaultFaxJob.preset = 1;
                defaultFaxJob.presetName = "DEFAULT_FAX";
                defaultFaxJob.faxNumber = "";
                defaultFaxJob.addressName = "";
                defaultFaxJob.twoSideOriginal = "FALSE";
                defaultFaxJob.twoSideOriginalType = "NONE";
                defaultFaxJob.documentSize = "AUTO";
                defaultFaxJob.autoDocumentSize = "NONE";
                defaultFaxJob.manualDocumentSize = "NONE";
                defaultFaxJob.resolution = "DPI_200X200";
                defaultFaxJob.scanDensityType = "MANUAL";
                defaultFaxJob.densityValue = "8";

                CopyDatabaseHelper.database.faxDao().insertReplace(defaultFaxJob);
            }
            // Fewer than 2 send rows triggers both send defaults; the second one also gets an
            // address row.
            if (CopyDatabaseHelper.database.sendDao().count() < 2)
            {
                SendJob.Builder builder = new SendJob.Builder();
                // No jobId is set on the builder; the one needed for the address link is read from
                // the constructed SendJob below.
                builder.order = CopyDatabaseHelper.database.sendDao().count();
                builder.version = String.valueOf(AppVersionUtil.getVersionCode());
                builder.name = MyApplication.getAppContext().getString(R.string.appli_print_series_pre_scan_and_send_default);
                builder.preset = 1;
                builder.presetName = "DEFAULT_SEND";
                builder.subject = "";
                builder.body = "";
                builder.filename = "";
                SendJob defaultSendJob = new SendJob(builder);

                CopyDatabaseHelper.database.sendDao().insertReplace(defaultSendJob);
                builder = new SendJob.Builder();
                builder.order = CopyDatabaseHelper.database.sendDao().count();
                builder.version = String.valueOf(AppVersionUtil.getVersionCode());
                builder.name = MyApplication.getAppContext().getString(R.string.appli_print_series_pre_scan_and_send_me);
                builder.preset = 1;
                builder.presetName = "SEND_TO_MYSELF";
                builder.subject = "";
                builder.body = "";
                builder.filename = "";
                SendJob myselfSendJob = new SendJob(builder);

                // The address row points at the send-to-myself job through hash, which is how
                // findByHash finds it when the presets are read back.
                AddressEntry defaultAddressEntry = new AddressEntry();
                defaultAddressEntry.rowId = 0;
                defaultAddressEntry.hash = myselfSendJob.jobId;
                defaultAddressEntry.addressSetting = "ADDRESS_TYPE_TO";
                defaultAddressEntry.address = "";
                defaultAddressEntry.addressName = "";

                // The send job is stored first and its address row second.
                CopyDatabaseHelper.database.sendDao().insertReplace(myselfSendJob);
                CopyDatabaseHelper.database.addressDao().insertOrReplace(defaultAddressEntry);
            }
        }

        // The branch is chosen by declaration position in JobType: 0 is copy, 1 fax, 2 send, so
        // reordering the JobType constants changes which table is read.
        int n = jobType.ordinal();
        if (n == 0)
        {
            printJobs = CopyDatabaseHelper.database.copyDao().findFirst10();
        } else if (n == 1)
        {
            printJobs = CopyDatabaseHelper.database.faxDao().getFaxes();
        } else if (n == 2)
        {
            // Each send job gets its address rows attached to images, found by its jobId, before
            // it is returned.
            ArrayList list = new ArrayList();
            for (SendJob sendJob : CopyDatabaseHelper.database.sendDao().getSends())
            {
                String string = sendJob.jobId;
                sendJob.images = CopyDatabaseHelper.database.addressDao().findByHash(string);
                list.add(sendJob);
            }
            // The array is created as SendJob[] and returned directly, bypassing printJobs.
            return (PrintJob[]) list.toArray(new SendJob[0]);
        } else
        {
            // Any other type is logged, and the method returns null, which callers must handle.
            printJobs = null;
            CNMLACmnLog.outObjectInfo(3, this, "getJobList", "Invalid JobType.");
        }
        return printJobs;
    }

    /**
     * target must be a CloudSession; its holder supplies the presenter (loader) whose handler and
     * view drive the response.
     */
    public void onSignInResult(int n)
    {
        ParentHolder signInListener = ((CloudSession)this.target).holder;
        BaseLoader p = signInListener.loader;
        // Codes 1004 and 1099 post an ActionRunnable only while the presenter has a view;
        // otherwise nothing happens.
        if (n == 1004 || n == 1099)
        {
            BaseLoader cloudSignInPresenter = p;
            if (cloudSignInPresenter.view != null)
            {
                cloudSignInPresenter.handler.post(new ActionRunnable(signInListener));
            }
        } else if (n == 1401) {
            CloudParser p2;
            String string;
            ErrorHandler errorHandler;
            AuthorizeCallbackImpl bus;
            // Code 1401 logs the sign-in screen view, then starts a new authorize request with the
            // presenter's token.
            AnalyticsLogger.logScreenView("CloudSignIn");
            p2 = p.parser;
            string = p.token;

            // Errors from the authorize request are routed back to the same holder through this
            // ErrorHandler.
            errorHandler = new ErrorHandler(signInListener);
            // The parser is marked not ready before the request starts; AuthorizeCallbackImpl
            // receives the parser, the error handler and the token.
            p2.ready = false;
            bus = new AuthorizeCallbackImpl(p2, errorHandler, string);
            // The result arrives later through the callback, not as a return value.
            CloudParser.CCS_LIBRARY.authorize(string, "exampleccs://authcompleted", bus);
        }
        else if (p.view != null)
        {
            // All other codes post a LoadRunnable when a view exists and are dropped when it does
            // not.
            BaseLoader cloudSignInPresenter = p;
            cloudSignInPresenter.handler.post(new LoadRunnable(signInListener));
        }
    }

    /**
     * Chooses the table by the preset's runtime class and returns false only for a class it does
     * not know.
     */
    public boolean updateJob(PrintJob printJob)
    {
        SendJob sendJob;
        if (printJob instanceof CopyJob)
        {
            CopyDatabaseHelper.database.copyDao().insertOrReplace((CopyJob)printJob);
        } else if (printJob instanceof FaxJob)
        {
            CopyDatabaseHelper.database.faxDao().insertReplace((FaxJob)printJob);
        } else if (printJob instanceof SendJob)
        {
            sendJob = (SendJob)printJob;
            CopyDatabaseHelper.database.sendDao().insertReplace(sendJob);
            // Replace the stored addresses of the job with its current ones
            AddressEntry[] addressEntries = CopyDatabaseHelper.database.addressDao().findByHash(sendJob.jobId);
            // Every old address row for this jobId is deleted by rowId before the current ones are
            // inserted, so removed addresses do not linger.
            for (AddressEntry addressEntry : addressEntries) {
                CopyDatabaseHelper.database.addressDao().deleteById(addressEntry.rowId);
            }
            AddressEntry[] targetImages = sendJob.images;
            // With images null, the job ends with no stored addresses.
            if (targetImages != null) {
                for (AddressEntry targetImage : targetImages) {
                    CopyDatabaseHelper.database.addressDao().insertOrReplace(targetImage);
                }
            }
        } else {
            CNMLACmnLog.outObjectInfo(3, this, "updateJob", "Invalid JobType.");
            return false;
        }

        // true means the writes were issued; the DAO calls return nothing that is checked here.
        return true;
    }
}
