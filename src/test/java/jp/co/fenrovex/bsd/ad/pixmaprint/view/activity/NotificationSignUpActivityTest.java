package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationSignUpActivityTest {

    @Test
    public void theScanRequestOpensTheCodeScannerThatTheManifestDeclares() {
        NotificationSignUpActivity signUp = Robolectric.buildActivity(NotificationSignUpActivity.class, new Intent())
                .setup().get();
        signUp.presenter.onScanRequested();

        Intent scan = shadowOf(signUp).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertNotNull(signUp.getPackageManager().resolveActivity(scan, 0));
    }
}
