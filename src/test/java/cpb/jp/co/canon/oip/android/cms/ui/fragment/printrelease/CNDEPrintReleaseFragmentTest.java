package cpb.jp.co.canon.oip.android.cms.ui.fragment.printrelease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import app.dialog.SslErrorDialogFragment;
import app.lantedor.CanonDevice;
import cpb.jp.co.canon.oip.android.cms.R;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CNDEPrintReleaseFragmentTest {

    static final class RecordingHandler extends SslErrorHandler {
        boolean proceeded;

        @Override
        public void proceed() {
            proceeded = true;
        }
    }

    private AppCompatActivity activity;
    private CNDEPrintReleaseFragment fragment;

    private WebView openFor(boolean allowsSelfSignedCertificate) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Address", "192.0.2.10");
        CanonDevice device = new CanonDevice(map);
        device.setAllowsSelfSignedCertificate(allowsSelfSignedCertificate);
        CNMLDeviceManager.setDefaultDevice(device);

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar);
        activity = controller.setup().get();
        fragment = new CNDEPrintReleaseFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return activity.findViewById(R.id.webView);
    }

    /** What the page's certificate error does: the SSL dialog gets the flag the load read. */
    private boolean certificateError() {
        RecordingHandler handler = new RecordingHandler();
        SslErrorDialogFragment.newInstance(handler).showOrProceed(CNDEPrintReleaseFragment.isSslFlag(fragment),
                activity.getSupportFragmentManager(), "PRINT_RELEASE_SSL_ALERT_TAG");
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return handler.proceeded;
    }

    @After
    public void tearDown() {
        CNMLDeviceManager.setDefaultDevice(null);
    }

    @Test
    public void aDeviceThatAllowsSelfSignedCertificatesGoesOnToItsHeldJobsPage() {
        WebView webView = openFor(true);

        assertEquals("https://192.0.2.10:8443/PPAWeb/index.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(certificateError());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PRINT_RELEASE_SSL_ALERT_TAG"));
    }

    @Test
    public void anyOtherDeviceAsksBeforeAcceptingTheCertificate() {
        openFor(false);

        assertFalse(certificateError());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PRINT_RELEASE_SSL_ALERT_TAG"));
    }
}
