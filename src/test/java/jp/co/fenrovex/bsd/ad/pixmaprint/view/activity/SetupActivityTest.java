package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

    @Test
    public void startingTheAutoSetupGoesOnToTheWirelessGuidePage() {
        // As PrinterConnectActivity.startSetupActivity builds it.
        Intent intent = new Intent()
                .putExtra("SetupActivity.PARAMETER_IS_AUTO_SETUP", true)
                .putExtra("SetupActivity.PARAMETER_SHOULD_CALL_SEARCH_PRINTER_ACTIVITY", false);
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());

        activity.findViewById(R.id.confirmbutton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
    }
}
