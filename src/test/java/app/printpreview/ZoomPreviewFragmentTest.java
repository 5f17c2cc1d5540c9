package app.printpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.concurrent.ReaderHelper;
import app.printpreview2.PrintJobState;
import cpb.jp.co.canon.oip.android.cms.ui.widget.CNDEWidgetScaleImageView;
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

    @Test
    public void aPanThatThePagerTookOverLeavesTheNextPanStartingAtTheFinger() {
        // A zoomed page: the image is larger than its view, so one finger pans it.
        CNDEWidgetScaleImageView image = new CNDEWidgetScaleImageView(RuntimeEnvironment.getApplication(), null);
        image.setImageBitmap(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        image.layout(0, 0, 100, 100);
        Matrix zoomed = new Matrix();
        zoomed.setTranslate(-150f, -150f);
        image.setImageMatrix(zoomed);

        image.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        image.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 50, 0));
        // The pager takes the swipe over and cancels the image's gesture.
        image.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_CANCEL, 60, 50, 0));
        image.onTouchEvent(MotionEvent.obtain(1000, 1000, MotionEvent.ACTION_DOWN, 20, 20, 0));
        image.onTouchEvent(MotionEvent.obtain(1000, 1010, MotionEvent.ACTION_MOVE, 25, 20, 0));

        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        assertEquals(-135f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(-150f, values[Matrix.MTRANS_Y], 0.01f);
    }
}
