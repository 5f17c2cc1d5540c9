package app.printpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.concurrent.ReaderHelper;
import app.printpreview2.PrintJobState;
import l7.ScreenRouter;
import print.job.PrintJobQueue;
import print.service.CloudAccessHelper;

@RunWith(RobolectricTestRunner.class)
public class ZoomPreviewFragmentTest {

    @After
    public void tearDown() {
        ((List<?>) CloudAccessHelper.getTempDocumentStore().entries).clear();
        ReaderHelper.nextId = 1;
    }

    @Test
    public void theZoomPreviewOpensOnThePageThePrintPreviewShowed() {
        // Three images chosen for printing; the print preview was showing the second.
        PrintJobState.instance.isPdf = false;
        PrintJobState.instance.isOffice = false;
        @SuppressWarnings("unchecked")
        List<PrintJobQueue> entries = (List<PrintJobQueue>) CloudAccessHelper.getTempDocumentStore().entries;
        for (int i = 1; i <= 3; i++) {
            PrintJobQueue queue = new PrintJobQueue();
            queue.addJob("/nonexistent/page" + i + ".jpg");
            entries.add(queue);
        }
        ReaderHelper.nextId = 2;

        // The preview's image tap switches to the zoom screen through the router.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ScreenRouter router = ScreenRouter.instance;
        assertTrue(router.changeScreen(activity, ScreenRouter.ScreenType.ZOOM_PREVIEW_VIEW, null, null));
        shadowOf(Looper.getMainLooper()).idle();

        ZoomPreviewFragment zoom = (ZoomPreviewFragment) router.currentFragment;
        assertEquals(1, zoom.currentIndex);
        assertEquals(1, zoom.pager.getCurrentItem());
        assertEquals(3, zoom.adapter.getCount());
        assertEquals("Page: 2", zoom.pageLabel.getText().toString());
    }
}
