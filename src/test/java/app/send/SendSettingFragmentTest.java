package app.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.print.model2.JobType;
import app.print.model2.PrintJob;
import app.print.model2.SendJob;
import app.print2.ScanSettings3;
import app.settinglist.SendSettingItem;
import hub.JobListStarter;
import hub.JobListStarterTest;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import app.job.dialog.CopyDatabaseHelper;
import l7.ScreenRouter;

@RunWith(RobolectricTestRunner.class)
public class SendSettingFragmentTest {

    @After
    public void tearDown() {
        if (CopyDatabaseHelper.database != null) {
            CopyDatabaseHelper.database.close();
            CopyDatabaseHelper.database = null;
        }
        ScreenRouter.instance.currentFragment = null;
        ScreenRouter.instance.currentScreen = ScreenRouter.ScreenType.DUMMY_VIEW;
        ScreenRouter.instance.previousScreen = null;
        ScreenRouter.instance.startingScreen = null;
        ScreenRouter.instance.activityRef = null;
    }

    /**
     * Opens type through the router from the job list, with the arguments the list gives for its first stored send
     * job under key (wrapped in scan settings, as its send button gives it).
     */
    private static AppCompatActivity openFromTheJobList(ScreenRouter.ScreenType type, String key, boolean wrapped)
            throws Exception {
        PrintJob[] stored = JobListStarterTest.storedJobs(JobType.Send);
        HashMap<String, Object> params = new HashMap<>();
        params.put("Contoller", JobListStarter.newController());
        params.put(key, wrapped ? new ScanSettings3((SendJob) stored[0]) : stored[0]);
        for (int i = 0; i < stored.length; i++) {
            params.put("SendJoblistPrefix" + i, stored[i]);
        }
        AppCompatActivity activity = JobListStarterTest.startModule();
        ScreenRouter.instance.currentScreen = ScreenRouter.ScreenType.APPOLON001_JOBLIST;
        assertTrue(ScreenRouter.instance.showScreen(activity, type, params));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the send add-job screen from the job list of the started module. */
    private static AppCompatActivity openTheAddJobScreen() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Contoller", JobListStarter.newController());
        AppCompatActivity activity = JobListStarterTest.startModule();
        ScreenRouter.instance.currentScreen = ScreenRouter.ScreenType.APPOLON001_JOBLIST;
        assertTrue(ScreenRouter.instance.showScreen(activity, ScreenRouter.ScreenType.APPOLON011_SEND_SETTING_ADD_JOB, params));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The send setting row of type on the screen, as its list shows it. */
    private static View row(AppCompatActivity activity, SendSettingItem.ItemType type) {
        return row(activity, type, R.id.jobrow);
    }

    /** The same, for a list whose clickable row view has the id rowId. */
    private static View row(AppCompatActivity activity, SendSettingItem.ItemType type, int rowId) {
        ListView rows = activity.findViewById(android.R.id.list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows).findViewById(rowId);
            if (row.getTag() == type) {
                return row;
            }
        }
        return null;
    }

    /**
     * The job list's edit button opens a stored send job's settings, and its recipient row the destination
     * screen. (The job list screen itself seeds the secure settings when it is built, so it is the screen the
     * router shows these from, with the arguments its edit button gives.)
     */
    @Test
    public void theJobListsEditButtonReachesTheSendSettingsAndTheirDestination() throws Exception {
        AppCompatActivity activity = openFromTheJobList(ScreenRouter.ScreenType.APPOLON008_SEND_SETTING, "SendJob", false);
        row(activity, SendSettingItem.ItemType.DESTINATION).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ScreenRouter.instance.currentFragment instanceof SendDestinationFragment);
    }

    /** The job list's send button (its executeJob) opens the perform screen: the job's rows under its own title. */
    @Test
    public void theJobListsSendButtonOpensThePerformScreenWithTheJobsRows() throws Exception {
        AppCompatActivity activity =
                openFromTheJobList(ScreenRouter.ScreenType.APPOLON007_SEND_PERFORM_JOB, "SendJobSetting", true);

        assertTrue(row(activity, SendSettingItem.ItemType.COLOR_MODE) != null);
        assertNull(row(activity, SendSettingItem.ItemType.JOB_BUTTON_NAME));
        assertEquals(activity.getString(R.string.APPOLON_SCREEN_ID007_NAME), activity.getSupportActionBar().getTitle());
    }

    /** Back on the destination and on the mail contents, opened from a job's send settings, returns to those settings. */
    @Test
    public void backOnTheDestinationAndTheMailContentsReturnsToTheSendSettings() throws Exception {
        AppCompatActivity activity = openFromTheJobList(ScreenRouter.ScreenType.APPOLON008_SEND_SETTING, "SendJob", false);
        ScreenRouter router = ScreenRouter.instance;
        row(activity, SendSettingItem.ItemType.DESTINATION).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ScreenRouter.ScreenType.APPOLON008_SEND_SETTING, router.currentScreen);
        row(activity, SendSettingItem.ItemType.MAIL_SETTING).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(router.currentFragment instanceof SendSettingFragment2);

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ScreenRouter.ScreenType.APPOLON008_SEND_SETTING, router.currentScreen);
        assertTrue(router.currentFragment instanceof SendSettingFragment);
    }

    /** The job list's add button opens the send add-job screen, which sets its toolbar as the action bar. */
    @Test
    public void theJobListsAddButtonOpensTheAddJobScreenWithItsToolbar() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Contoller", JobListStarter.newController());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ScreenRouter router = ScreenRouter.instance;
        router.currentScreen = ScreenRouter.ScreenType.APPOLON001_JOBLIST;

        assertTrue(router.showScreen(activity, ScreenRouter.ScreenType.APPOLON011_SEND_SETTING_ADD_JOB, params));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(router.currentFragment instanceof SendSettingsFragment);
        assertEquals(activity.getString(R.string.sSettingSend_APPO), activity.getSupportActionBar().getTitle());
    }

    /** Send settings with a recipient, kept in a parcel as a saved screen keeps its arguments, still send to it. */
    @Test
    public void aRecipientKeptThroughAParcelIsWrittenToTheJob() throws Exception {
        ScanSettings3 settings = new ScanSettings3((SendJob) JobListStarterTest.storedJobs(JobType.Send)[0]);
        settings.setToAddresses(new String[]{"user@example.com"});
        Parcel parcel = Parcel.obtain();
        settings.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ScanSettings3 kept = ScanSettings3.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        kept.applyToJob();

        assertEquals("user@example.com", kept.scanJob.images[0].address);
    }

    /** Taps the second choice of the list dialog that dialogFragment shows. */
    private static void tapSecondChoice(DialogFragment dialogFragment) {
        ListView list = ((AlertDialog) dialogFragment.getDialog()).getListView();
        list.getOnItemClickListener().onItemClick(list, null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the choice at position in picker's list, then OK on the file format conversion that it raises. */
    private static void chooseAndAcceptTheFormatConversion(AppCompatActivity activity, DialogFragment picker, int position) {
        ListView list = ((AlertDialog) picker.getDialog()).getListView();
        list.getOnItemClickListener().onItemClick(list, null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment conflict = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("APPOLON_SEND_CONFLICT_FILE_FORMAT_TAG");
        ((AlertDialog) conflict.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** On a job with a compact PDF format at 600 dpi, a color mode choice closes the list and is applied. */
    @Test
    public void aColorModeChoiceOnACompactPdfJobClosesTheListAndIsApplied() throws Exception {
        AppCompatActivity activity = openFromTheJobList(ScreenRouter.ScreenType.APPOLON008_SEND_SETTING, "SendJob", false);
        SendSettingFragment fragment = (SendSettingFragment) ScreenRouter.instance.currentFragment;
        fragment.sendJob.fileFormat = "PDF_COMPACT";
        fragment.sendJob.resolution = "600";
        row(activity, SendSettingItem.ItemType.COLOR_MODE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        tapSecondChoice(fragment.pendingChoiceDialog);

        assertNull(fragment.pendingChoiceDialog);
        assertFalse(fragment.busy);
        assertEquals("Color", fragment.sendJob.getSettingValue("ColorMode"));
    }

    /** The same choice on the add-job screen closes its list too. */
    @Test
    public void aColorModeChoiceOnTheAddJobScreenWithACompactPdfAt600DpiClosesTheList() {
        AppCompatActivity activity = openTheAddJobScreen();
        SendSettingsFragment fragment = (SendSettingsFragment) ScreenRouter.instance.currentFragment;
        fragment.jobSetting.resolution = "600";
        row(activity, SendSettingItem.ItemType.COLOR_MODE, R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        tapSecondChoice(fragment.pickerDialog);

        assertNull(fragment.pickerDialog);
        assertFalse(fragment.busy);
        assertEquals("Color", fragment.jobSetting.getSettingValue("ColorMode"));
    }

    /** On the add-job screen (compact PDF at 300 dpi), 600 dpi with the conversion accepted: 600 dpi, plain PDF. */
    @Test
    public void aResolutionOf600OnTheAddJobScreenConvertsTheCompactPdfOnOk() {
        AppCompatActivity activity = openTheAddJobScreen();
        SendSettingsFragment fragment = (SendSettingsFragment) ScreenRouter.instance.currentFragment;
        row(activity, SendSettingItem.ItemType.RESOLUTION, R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        chooseAndAcceptTheFormatConversion(activity, fragment.pickerDialog, 7);

        assertEquals("600", fragment.jobSetting.getSettingValue("Resolution"));
        assertEquals("PDF", fragment.jobSetting.getSettingValue("FileFormat"));
    }

    /** On a job with the compact OCR PDF format at 300 dpi, 600 dpi with the conversion accepted: 600 dpi, OCR PDF. */
    @Test
    public void aResolutionOf600OnACompactOcrPdfJobConvertsItsFormatOnOk() throws Exception {
        AppCompatActivity activity = openFromTheJobList(ScreenRouter.ScreenType.APPOLON008_SEND_SETTING, "SendJob", false);
        SendSettingFragment fragment = (SendSettingFragment) ScreenRouter.instance.currentFragment;
        fragment.sendJob.fileFormat = "PDF_COMPACT_OCR";
        fragment.sendJob.resolution = "300";
        row(activity, SendSettingItem.ItemType.RESOLUTION).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        chooseAndAcceptTheFormatConversion(activity, fragment.pendingChoiceDialog, 7);

        assertEquals("600", fragment.sendJob.getSettingValue("Resolution"));
        assertEquals("PDF_OCR", fragment.sendJob.getSettingValue("FileFormat"));
    }
}
