package app.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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
import app.settinglist.SendSettingItem;
import hub.JobListStarter;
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
        ScreenRouter.instance.activityRef = null;
    }

    /**
     * The job list's edit button opens a stored send job's settings, and its recipient row the destination
     * screen. (The job list screen itself seeds the secure settings when it is built, so it is the screen the
     * router shows these from, with the arguments its edit button gives.)
     */
    @Test
    public void theJobListsEditButtonReachesTheSendSettingsAndTheirDestination() throws Exception {
        PrintJob[][] stored = new PrintJob[1][];
        Thread reader = new Thread(() -> stored[0] = new JobRepository().getJobList(JobType.Send));
        reader.start();
        reader.join();
        HashMap<String, Object> params = new HashMap<>();
        params.put("Contoller", JobListStarter.newController());
        params.put("SendJob", stored[0][0]);
        for (int i = 0; i < stored[0].length; i++) {
            params.put("SendJoblistPrefix" + i, stored[0][i]);
        }
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ScreenRouter router = ScreenRouter.instance;
        router.currentScreen = ScreenRouter.ScreenType.APPOLON001_JOBLIST;

        assertTrue(router.showScreen(activity, ScreenRouter.ScreenType.APPOLON008_SEND_SETTING, params));
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = activity.findViewById(android.R.id.list);
        View recipient = null;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows).findViewById(R.id.jobrow);
            if (row.getTag() == SendSettingItem.ItemType.DESTINATION) {
                recipient = row;
            }
        }
        recipient.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(router.currentFragment instanceof SendDestinationFragment);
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
