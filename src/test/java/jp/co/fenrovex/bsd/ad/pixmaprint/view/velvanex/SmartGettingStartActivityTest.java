package jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SmartGettingStartActivityTest {

    @Test
    public void backIsIgnoredAndComingBackToTheGuideClosesIt() {
        ActivityController<SmartGettingStartActivity> controller =
                Robolectric.buildActivity(SmartGettingStartActivity.class, new Intent()).setup();
        SmartGettingStartActivity activity = controller.get();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        controller.pause().resume();
        assertTrue(activity.isFinishing());
    }
}
