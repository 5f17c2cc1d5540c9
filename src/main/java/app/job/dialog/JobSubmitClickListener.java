/*
 * Click handler that turns the host dialog's current job into a new, unsaved job and opens the
 * job-name input screen with it. It first limits the number of saved jobs: when slot 9 of the
 * host's job array is filled, it shows an error dialog instead. Otherwise it copies the settings
 * of a Copy, Fax or Send job into a fresh job, puts that job, the source job, every saved job of
 * the same kind, the host's service and the job type into a map, closes the alert dialog and
 * navigates with the map. The clicked flag makes the handler act only once.
 */
package app.job.dialog;

import android.app.AlertDialog;
import android.view.View;

import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import java.lang.ref.Reference;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Objects;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import app.dialog.ConfigDialog;
import l7.ScreenRouter;
import app.print.model2.CopyJob;
import app.print.model2.FaxJob;
import app.print.model2.JobType;
import app.print.model2.SendJob;
import app.print2.ColorModeMap;
import app.print2.PrintSettings;
import app.print2.ScanSettings2;
import app.print2.ScanSettings3;
import app.version.AppVersionUtil;

public final class JobSubmitClickListener
    implements View.OnClickListener
{
    /**
     * The controller whose job, saved-job array and service feed the navigation map.
     */
    public final DialogController host;

    /**
     * The alert dialog that is dismissed on both the error path and the navigation path.
     */
    public final AlertDialog dialog;

    /**
     * Set on the first click and never reset, so later clicks on the same listener do nothing.
     */
    public boolean clicked;

    public JobSubmitClickListener(DialogController dialogcontroller, AlertDialog alertdialog)
    {
        host = dialogcontroller;
        dialog = alertdialog;
        clicked = false;
    }

    @Override
    public final void onClick(View view)
    {
        if (clicked)
        {
            return;
        }
        clicked = true;
        // j ends as one more than the highest occupied index among slots 0 to 9, not as the number
        // of jobs; for example, filled slots 0 and 3 give j = 4. The loop reads ten entries, so
        // host.jobs needs at least ten.
        int j = 0;
        for (int i = 0; i < 10; i++)
        {
            if (host.jobs[i] != null)
            {
                j = i + 1;
            }
        }

        // No more than 10 saved jobs are allowed
        if (j >= 10)
        {
            // The activity is held by a reference that may be unset or cleared; then the error
            // dialog is created and stored but not shown.
            Reference ref = ScreenRouter.navigator.activityRef;
            MainActivity mainactivity;
            if (ref != null)
            {
                mainactivity = (MainActivity)ref.get();
            } else
            {
                mainactivity = null;
            }
            // The error dialog has a title and an OK button, and reports its result to an inner
            // ResultHandler of the host.
            ConfigDialog cfgdlg = ConfigDialog.newWithTitles(host.new ResultHandler(), null, MyApplication.getAppContext().getResources().getString(R.string.job_submit_click_listener_title), MyApplication.getAppContext().getResources().getString(R.string.ok), null, 0, false, false);
            // The host keeps the dialog even when no activity is available to show it.
            host.savedDialog = cfgdlg;
            if (null != mainactivity)
            {
                cfgdlg.show(mainactivity.getSupportFragmentManager(), "APPOLON_EXIST_MAX_JOB_BUTTON_ERROR_TAG");
            }
            dialog.dismiss();
            return;
        }
        // Copy is the default type; the Fax and Send branches replace it. If the job is none of
        // the three kinds, the map holds only the service and Copy.
        JobType jobType = JobType.Copy;
        CopyJob defaults = new CopyJob();
        LinkedHashMap colorModes = new ColorModeMap();
        Arrays.asList(new String[]{"SIMPLEX_TO_SIMPLEX", "SIMPLEX_TO_PLEX_LEFTANDRIGHT_OPEN",
                "SIMPLEX_TO_PLEX_UPANDDOWN_OPEN", "PLEX_LEFTANDRIGHT_OPEN_TO_SIMPLEX", "PLEX_UPANDDOWN_OPEN_TO_SIMPLEX",
                "PLEX_LEFTANDRIGHT_OPEN_TO_PLEX_LEFTANDRIGHT_OPEN", "PLEX_LEFTANDRIGHT_OPEN_TO_PLEX_UPANDDOWN_OPEN",
                "PLEX_UPANDDOWN_OPEN_TO_PLEX_LEFTANDRIGHT_OPEN", "PLEX_UPANDDOWN_OPEN_TO_PLEX_UPANDDOWN_OPEN"});
        Arrays.asList(new String[]{"STAPLE_TOP_LEFT", "STAPLE_BOTTOM_LEFT", "STAPLE_NONE"});
        Arrays.asList(new String[]{"MAGNIFICATION_NONE", "MAGNIFICATION_200_AB", "MAGNIFICATION_141_AB",
                "MAGNIFICATION_70_AB", "MAGNIFICATION_50_AB", "MAGNIFICATION_200_INCH", "MAGNIFICATION_129_INCH",
                "MAGNIFICATION_121_INCH", "MAGNIFICATION_78_INCH", "MAGNIFICATION_73_INCH", "MAGNIFICATION_64_INCH",
                "MAGNIFICATION_50_INCH"});
        Arrays.asList(new String[]{"PAPER_SELECT_AUTO", "PAPER_SELECT_BYPASS", "PAPER_SELECT_DRAWER_1",
                "PAPER_SELECT_DRAWER_2", "PAPER_SELECT_DRAWER_3", "PAPER_SELECT_DRAWER_4"});
        new HashMap<>();
        String color = defaults.color;
        if (color != null)
        {
            // If the default color of a new CopyJob has no entry in ColorModeMap, requireNonNull
            // throws NullPointerException, which ends onClick before navigation while clicked
            // stays true.
            Objects.requireNonNull((String) colorModes.get(color));
            Objects.requireNonNull((String) colorModes.get(defaults.color));
        }
        // Each conversion below runs only when all of the default job's fields it reads are
        // non-null.
        String originalSide = defaults.originalSide;
        if (originalSide != null)
        {
            String originalSideType = defaults.originalSideType;
            if (originalSideType != null)
            {
                String printSide = defaults.printSide;
                if (printSide != null)
                {
                    String printSideType = defaults.printSideType;
                    if (printSideType != null)
                    {
                        PrintSettings.toPlex(originalSide, originalSideType, printSide, printSideType);
                        PrintSettings.toPlex(defaults.originalSide, defaults.originalSideType, defaults.printSide, defaults.printSideType);
                    }
                }
            }
        }
        String collate = defaults.collate;
        if (collate != null)
        {
            String stapleCornerType = defaults.stapleCornerType;
            if (stapleCornerType != null)
            {
                String stapleType = defaults.stapleType;
                if (stapleType != null)
                {
                    PrintSettings.toStaple(collate, stapleType, stapleCornerType);
                    PrintSettings.toStaple(defaults.collate, defaults.stapleType, defaults.stapleCornerType);
                }
            }
        }
        String copyRatio = defaults.copyRatio;
        if (copyRatio != null)
        {
            String stereotypedZoom = defaults.stereotypedZoom;
            if (stereotypedZoom != null)
            {
                PrintSettings.zoomToMagnification(copyRatio, stereotypedZoom);
                PrintSettings.zoomToMagnification(defaults.copyRatio, defaults.stereotypedZoom);
            }
        }
        String drawerType = defaults.drawerType;
        if (drawerType != null)
        {
            String selectDrawer = defaults.selectDrawer;
            if (selectDrawer != null)
            {
                PrintSettings.toPaperSelect(drawerType, selectDrawer);
                PrintSettings.toPaperSelect(defaults.drawerType, defaults.selectDrawer);
            }
        }
        HashMap result = new HashMap();
        if (host.job instanceof CopyJob)
        {
            // The job id is the decimal identity hash code of a newly created Date object.
            String jobId = String.valueOf(System.identityHashCode(new Date(System.currentTimeMillis())));
            String version = String.valueOf(AppVersionUtil.getVersionCode());
            CopyJob source = (CopyJob)host.job;
            // The new job takes the source's print settings field by field, but order 0, preset 0,
            // no preset name and an empty name, so it starts as a new unnamed entry.
            CopyJob copyjob = new CopyJob();
            copyjob.jobId = jobId;
            copyjob.order = 0;
            copyjob.version = version;
            copyjob.name = "";
            copyjob.preset = 0;
            copyjob.presetName = null;
            copyjob.copies = source.copies;
            copyjob.color = source.color;
            copyjob.originalSide = source.originalSide;
            copyjob.printSide = source.printSide;
            copyjob.printSideType = source.printSideType;
            copyjob.originalSideType = source.originalSideType;
            copyjob.collate = source.collate;
            copyjob.stapleType = source.stapleType;
            copyjob.stapleCornerType = source.stapleCornerType;
            copyjob.copyRatio = source.copyRatio;
            copyjob.stereotypedZoom = source.stereotypedZoom;
            copyjob.zoomValue = source.zoomValue;
            copyjob.zoomUnit = source.zoomUnit;
            copyjob.drawerType = source.drawerType;
            copyjob.selectDrawer = source.selectDrawer;
            // The new job goes in wrapped as PrintSettings, and the unchanged source job goes in
            // as well.
            result.put("CopyJobSetting", new PrintSettings(copyjob));
            result.put("sourceOfNewButton", source);
            for (int i1 = 0; i1 < host.jobs.length; i1++)
            {
                if (host.jobs[i1] != null)
                {
                    // Each occupied slot is stored under a key built from its index and a prefix;
                    // every non-null slot is cast to CopyJob, so a slot of another kind would
                    // throw ClassCastException.
                    result.put(android.support.v4.media.StringConcat.concat(i1, "CopyJoblistPrefix"), (CopyJob)host.jobs[i1]);
                }
            }
        } else
        if (host.job instanceof FaxJob)
        {
            jobType = JobType.Fax;
            String jobId = String.valueOf(System.identityHashCode(new Date(System.currentTimeMillis())));
            String version = String.valueOf(AppVersionUtil.getVersionCode());
            FaxJob source = (FaxJob)host.job;
            FaxJob faxjob = new FaxJob();
            faxjob.jobId = jobId;
            faxjob.order = 0;
            faxjob.version = version;
            faxjob.name = "";
            faxjob.preset = 0;
            faxjob.presetName = null;
            faxjob.faxNumber = source.faxNumber;
            faxjob.addressName = source.addressName;
            faxjob.twoSideOriginal = source.twoSideOriginal;
            faxjob.twoSideOriginalType = source.twoSideOriginalType;
            faxjob.documentSize = source.documentSize;
            faxjob.autoDocumentSize = source.autoDocumentSize;
            faxjob.manualDocumentSize = source.manualDocumentSize;
            faxjob.resolution = source.resolution;
            // The density type is always set to "MANUAL" instead of being copied; only the density
            // value comes from the source.
            faxjob.scanDensityType = "MANUAL";
            faxjob.densityValue = source.densityValue;
            result.put("FaxJobSetting", new ScanSettings2(faxjob));
            result.put("sourceOfNewButton", source);
            for (int j1 = 0; j1 < host.jobs.length; j1++)
            {
                if (host.jobs[j1] != null)
                {
                    result.put(android.support.v4.media.StringConcat.concat(j1, "FaxJoblistPrefix"), (FaxJob)host.jobs[j1]);
                }
            }
        } else
        if (host.job instanceof SendJob)
        {
            jobType = JobType.Send;
            // Unlike the Copy and Fax branches, no job id or version is set here; the builder
            // receives order 0, preset 0, an empty name and the source's scan fields.
            SendJob.Builder builder = new SendJob.Builder();
            builder.order = 0;
            builder.preset = 0;
            builder.name = "";
            SendJob source = (SendJob)host.job;
            builder.images = source.images;
            builder.autoDocumentSize = source.autoDocumentSize;
            builder.body = source.body;
            builder.color = source.color;
            builder.twoSideOriginalType = source.twoSideOriginalType;
            builder.fileFormat = source.fileFormat;
            builder.filename = source.filename;
            builder.originalImagesDirection = source.originalImagesDirection;
            builder.manualDocumentSize = source.manualDocumentSize;
            builder.resolution = source.resolution;
            builder.subject = source.subject;
            builder.documentSize = source.documentSize;
            builder.twoSideOriginal = source.twoSideOriginal;
            SendJob sndjob = new SendJob(builder);
            result.put("SendJobSetting", new ScanSettings3(sndjob));
            result.put("sourceOfNewButton", source);
            for (int k1 = 0; k1 < host.jobs.length; k1++)
            {
                if (host.jobs[k1] != null)
                {
                    // The same index-plus-prefix keying as in the Copy branch, with each saved
                    // slot cast to SendJob.
                    result.put(android.support.v4.media.StringConcat.concat(k1, "SendJoblistPrefix"), (SendJob)host.jobs[k1]);
                }
            }
        }
        // These two entries are added whatever kind the job is.
        result.put("Contoller", host.service);
        result.put("JobType", jobType);
        // The alert is dismissed before navigation, whether or not an activity is available.
        dialog.dismiss();
        ScreenRouter navigator = ScreenRouter.navigator;
        Reference ref = navigator.activityRef;
        MainActivity mainactivity;
        if (ref != null)
        {
            mainactivity = (MainActivity)ref.get();
        } else
        {
            mainactivity = null;
        }
        // The activity passed to navigate may be null when the reference is unset or cleared.
        navigator.navigate(mainactivity, ScreenRouter.ScreenType.APPOLON005_INPUT_JOBNAME, result);
    }
}
