package cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import l7.ScreenRouter;

@RunWith(RobolectricTestRunner.class)
public class SearchResultTaskTest {

    /** A manual search that finds nothing shows its message, help and manual registration with their words. */
    @Test
    public void theManualSearchScreenShowsItsResultMessageAndButtonTexts() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ScreenRouter router = ScreenRouter.instance;
        try {
            assertTrue(router.changeScreen(activity, ScreenRouter.ScreenType.DTC015_MANUAL_SEARCH, null, null));
            shadowOf(Looper.getMainLooper()).idle();
            CNDEManualSearchFragment fragment = (CNDEManualSearchFragment) router.currentFragment;

            new SearchResultTask(fragment, 1).run();

            assertEquals(View.VISIBLE, fragment.dtc003TextSearchMessage.getVisibility());
            assertEquals(activity.getString(R.string.gl_DeviceNotFound), fragment.dtc003TextSearchMessage.getText().toString());
            assertEquals(View.VISIBLE, fragment.printer06TextShowhelp.getVisibility());
            assertFalse(fragment.printer06TextShowhelp.getText().toString().isEmpty());
            assertFalse(fragment.printer06TextIpregist.getText().toString().isEmpty());
            assertFalse(fragment.dtc003TextResearch.getText().toString().isEmpty());
        } finally {
            router.currentFragment = null;
            router.currentScreen = ScreenRouter.ScreenType.DUMMY_VIEW;
            router.activityRef = null;
        }
    }

    /** A manual search that has started shows its progress until a result arrives. */
    @Test
    public void aStartedManualSearchShowsItsProgress() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ScreenRouter router = ScreenRouter.instance;
        try {
            assertTrue(router.changeScreen(activity, ScreenRouter.ScreenType.DTC015_MANUAL_SEARCH, null, null));
            shadowOf(Looper.getMainLooper()).idle();
            CNDEManualSearchFragment fragment = (CNDEManualSearchFragment) router.currentFragment;

            new SearchResultTask(fragment, -99).run();

            assertEquals(View.VISIBLE, fragment.mSearchProgress.getVisibility());
            assertEquals(View.GONE, fragment.mDeviceListView.getVisibility());
            assertFalse(fragment.dtc003ImgResearch.isEnabled());
        } finally {
            router.currentFragment = null;
            router.currentScreen = ScreenRouter.ScreenType.DUMMY_VIEW;
            router.activityRef = null;
        }
    }

    @Test
    public void anInvalidAddressShowsTheAddressAndMessageButNoHelpOrManualRegistration() {
        Context context = RuntimeEnvironment.getApplication();
        CNDEManualSearchFragment fragment = new CNDEManualSearchFragment();
        fragment.mSearchProgress = new ProgressBar(context);
        fragment.dtc003ImgResearch = new ImageView(context);
        fragment.dtc003TextResearch = new TextView(context);
        fragment.dtc003TextInputAddress = new TextView(context);
        fragment.dtc003TextSearchMessage = new TextView(context);
        fragment.printer06ImgShowhelp = new ImageView(context);
        fragment.printer06TextShowhelp = new TextView(context);
        fragment.printer06ImgIpregist = new ImageView(context);
        fragment.printer06TextIpregist = new TextView(context);
        fragment.mDeviceListView = new ListView(context);
        fragment.mSearchEdit = new EditText(context);
        fragment.mSearchEdit.setText("192.168.0.255");
        fragment.setClickedFlg(true);

        new SearchResultTask(fragment, -98).run();

        assertEquals("192.168.0.255", fragment.dtc003TextInputAddress.getText().toString());
        assertEquals(View.VISIBLE, fragment.dtc003TextInputAddress.getVisibility());
        assertEquals(View.VISIBLE, fragment.dtc003TextSearchMessage.getVisibility());
        assertEquals(View.GONE, fragment.mDeviceListView.getVisibility());
        assertEquals(View.GONE, fragment.printer06ImgShowhelp.getVisibility());
        assertEquals(View.GONE, fragment.printer06ImgIpregist.getVisibility());
        assertTrue(fragment.dtc003ImgResearch.isEnabled());
        assertEquals(false, fragment.getClickedFlg());
    }
}
