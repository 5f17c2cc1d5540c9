package jp.co.fenrovex.bsd.ad.pixmaprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EulaActivityTest {

    @Test
    public void firstRunShowsTheAgreement() {
        EulaActivity activity = Robolectric.buildActivity(EulaActivity.class).setup().get();

        assertNotNull(activity.findViewById(R.id.web_view));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void acceptedAgreementGoesOnToTheHomeTabs() {
        RuntimeEnvironment.getApplication().getSharedPreferences("eula", 0).edit()
                .putBoolean("eula.accepted.2026.10", true).commit();

        EulaActivity activity = Robolectric.buildActivity(EulaActivity.class).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.BaseTabActivity",
                next.getComponent().getClassName());
    }
}
