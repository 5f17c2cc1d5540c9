package hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.oip.android.cms.service.CNDEService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;
import app.concurrent.JobRepository;
import app.print.model2.JobType;
import app.print.model2.PrintJob;
import app.print.model2.SendJob;
import event.FunctionEvent;
import function.FunctionType;
import joblist.DeviceListAdapter;
import joblist.JobListItem;
import app.job.dialog.CopyDatabaseHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import l7.ScreenRouter;

@RunWith(RobolectricTestRunner.class)
public class JobListStarterTest {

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

    /** The module's stored jobs of type, read off the main thread as the job list reads them. */
    public static PrintJob[] storedJobs(JobType type) throws InterruptedException {
        PrintJob[][] stored = new PrintJob[1][];
        Thread reader = new Thread(() -> stored[0] = new JobRepository().getJobList(type));
        reader.start();
        reader.join();
        return stored[0];
    }

    /** The module's activity as far as its start goes: it stops where it seeds the secure settings (README). */
    public static MainActivity startModule() {
        return startTheModule().get();
    }

    /** The same start, with the controller that ends the activity. */
    public static ActivityController<MainActivity> startTheModule() {
        // The host's part: binding reaches the service that the manifest declares.
        Application app = RuntimeEnvironment.getApplication();
        CNDEService service = Robolectric.buildService(CNDEService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CNDEService.class), service.onBind(null));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        try {
            controller.create();
        } catch (RuntimeException e) {
            // The hidden cipher name: the screen switch after it is not reached.
        }
        return controller.start().resume();
    }

    /** The screens the router creates in the activity, in order. */
    private static List<String> recordTheCreatedScreens(MainActivity activity) {
        List<String> created = new ArrayList<>();
        activity.getSupportFragmentManager().setFragmentFactory(new FragmentFactory() {
            @NonNull
            @Override
            public Fragment instantiate(@NonNull ClassLoader loader, @NonNull String name) {
                created.add(name);
                return super.instantiate(loader, name);
            }
        });
        return created;
    }

    /** Waits for the controller's thread to have the router create a screen. */
    private static void waitForAScreen(List<String> created) throws InterruptedException {
        for (int i = 0; i < 200 && created.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theSeededSendToMyselfPresetCarriesItsAddressEntry() throws Exception {
        for (PrintJob job : storedJobs(JobType.Send)) {
            SendJob send = (SendJob) job;
            if ("SEND_TO_MYSELF".equals(send.presetName)) {
                assertEquals(1, send.images.length);
                return;
            }
        }
        fail("no send-to-myself preset");
    }

    @Test
    public void theSendFunctionAsksTheRouterForTheJobListScreen() throws Exception {
        MainActivity activity = startModule();
        // The job list screen itself seeds the secure settings when it is built, so it stops there as the
        // start does.
        List<String> created = recordTheCreatedScreens(activity);

        // MainActivity's send branch (APPOLON_SEND_BASE); the job list is read on the controller's thread.
        FunctionEventHub.getInstance().dispatcher.dispatch(new FunctionEvent(FunctionType.Send));
        waitForAScreen(created);

        assertEquals("app.devices.JobButtonFragment", created.get(0));
    }

    /**
     * Back on a copy job's settings saves them, and the controller's answers ask the router for the job list
     * again. The list itself stops at the secure settings here, as above, before it binds its views.
     */
    @Test
    public void backOnACopyJobsSettingsAsksTheRouterForTheJobListAgain() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Contoller", JobListStarter.newController());
        params.put("CopyJob", storedJobs(JobType.Copy)[0]);
        MainActivity activity = startModule();
        ScreenRouter.instance.currentScreen = ScreenRouter.ScreenType.APPOLON001_JOBLIST;
        ScreenRouter.instance.showScreen(activity, ScreenRouter.ScreenType.APPOLON014_COPY_SETTING, params);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> created = recordTheCreatedScreens(activity);

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitForAScreen(created);

        assertEquals("app.devices.JobButtonFragment", created.get(0));
    }

    /**
     * The list stops at the secure settings before its views exist (above), so its layout is read as its
     * onCreateView inflates it: the title reads as outside edit mode, and the add button has a word.
     */
    @Test
    public void theJobListsTitleAndAddButtonShowTheirWords() {
        MainActivity activity = startModule();
        View list = activity.getLayoutInflater().inflate(R.layout.fragment_joblist_main, null, false);
        assertEquals(activity.getString(R.string.APPOLON004_JOBLIST_TOOLBAR_TITLE_JOBBUTTONLIST),
                ((TextView) list.findViewById(R.id.jobbtn_title)).getText().toString());
        ViewGroup add = list.findViewById(R.id.add_job_button);
        assertFalse(add.getChildCount() == 0 || ((TextView) add.getChildAt(0)).getText().toString().isEmpty());
    }

    /**
     * A row with a stored job, as the list's adapter lays it out: its settings button has a size and a picture,
     * and a tap hands the row to the list (which opens the job's settings).
     */
    @Test
    public void aJobRowsSettingsButtonShowsAPictureToTap() throws Exception {
        MainActivity activity = startModule();
        ArrayList<JobListItem> items = new ArrayList<>();
        items.add(new JobListItem(storedJobs(JobType.Copy)[0]));
        List<Object> tapped = new ArrayList<>();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new DeviceListAdapter(null, items, v -> tapped.add(v.getTag())));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        ImageView settings = list.getChildAt(0).findViewById(R.id.jobbtn_jobedit_button);
        assertTrue(settings.getWidth() > 0 && settings.getHeight() > 0 && settings.getDrawable() != null);
        settings.performClick();
        assertEquals(list.getChildViewHolder(list.getChildAt(0)), tapped.get(0));
    }
}
