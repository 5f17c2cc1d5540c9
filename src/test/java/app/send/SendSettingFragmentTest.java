package app.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.concurrent.JobRepository;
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

    /** The stored send jobs, and the arguments with which the job list opens a send screen for the first one. */
    private static HashMap<String, Object> jobListParams(String key, boolean wrapped) throws Exception {
        PrintJob[][] stored = new PrintJob[1][];
        Thread reader = new Thread(() -> stored[0] = new JobRepository().getJobList(JobType.Send));
        reader.start();
        reader.join();
        HashMap<String, Object> params = new HashMap<>();
        params.put("Contoller", JobListStarter.newController());
        params.put(key, wrapped ? new ScanSettings3((SendJob) stored[0][0]) : stored[0][0]);
        for (int i = 0; i < stored[0].length; i++) {
            params.put("SendJoblistPrefix" + i, stored[0][i]);
        }
        return params;
    }

    /** The send setting row of type on the screen, as its list shows it. */
    private static View row(AppCompatActivity activity, SendSettingItem.ItemType type) {
        ListView rows = activity.findViewById(android.R.id.list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows).findViewById(R.id.jobrow);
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
        HashMap<String, Object> params = jobListParams("SendJob", false);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ScreenRouter router = ScreenRouter.instance;
        router.currentScreen = ScreenRouter.ScreenType.APPOLON001_JOBLIST;

        assertTrue(router.showScreen(activity, ScreenRouter.ScreenType.APPOLON008_SEND_SETTING, params));
        shadowOf(Looper.getMainLooper()).idle();
        row(activity, SendSettingItem.ItemType.DESTINATION).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(router.currentFragment instanceof SendDestinationFragment);
    }

    /** The job list's send button (its executeJob) opens the perform screen: the job's rows under its own title. */
    @Test
    public void theJobListsSendButtonOpensThePerformScreenWithTheJobsRows() throws Exception {
        HashMap<String, Object> params = jobListParams("SendJobSetting", true);
        AppCompatActivity activity = JobListStarterTest.startModule();
        ScreenRouter router = ScreenRouter.instance;
        router.currentScreen = ScreenRouter.ScreenType.APPOLON001_JOBLIST;

        assertTrue(router.showScreen(activity, ScreenRouter.ScreenType.APPOLON007_SEND_PERFORM_JOB, params));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(row(activity, SendSettingItem.ItemType.COLOR_MODE) != null);
        assertNull(row(activity, SendSettingItem.ItemType.JOB_BUTTON_NAME));
        assertEquals(activity.getString(R.string.APPOLON_SCREEN_ID007_NAME), activity.getSupportActionBar().getTitle());
    }

    /** Back on the destination and on the mail contents, opened from a job's send settings, returns to those settings. */
    @Test
    public void backOnTheDestinationAndTheMailContentsReturnsToTheSendSettings() throws Exception {
        HashMap<String, Object> params = jobListParams("SendJob", false);
        AppCompatActivity activity = JobListStarterTest.startModule();
        ScreenRouter router = ScreenRouter.instance;
        router.currentScreen = ScreenRouter.ScreenType.APPOLON001_JOBLIST;
        router.showScreen(activity, ScreenRouter.ScreenType.APPOLON008_SEND_SETTING, params);
        shadowOf(Looper.getMainLooper()).idle();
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
}
