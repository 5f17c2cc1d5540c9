package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

@RunWith(RobolectricTestRunner.class)
public class IJCopyActivityTest {

    /**
     * A granted permission resumes the copy of the button that asked for it, once the result has
     * been handled. Offline, the resumed mono copy stops at its network check and says so.
     */
    @Test
    public void aGrantedPermissionResumesTheCopyOnceTheResultIsHandled() {
        IJCopyActivity copy = Robolectric.buildActivity(IJCopyActivity.class).get();
        shadowOf((ConnectivityManager) copy.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();

        copy.onPermissionsGranted(5502, null);
        assertNull(ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();

        assertEquals(copy.getString(R.string.error_please_check_network_status), ShadowToast.getTextOfLatestToast());
    }
}
