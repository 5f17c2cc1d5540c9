package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void theVersionRowOpensTheVersionScreenWhichTogglesToTheBuild() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, new Intent()).setup().get();
        about.findViewById(R.id.about_row_app_ver).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(AppVersionActivity.class.getName(), next.getComponent().getClassName());

        AppVersionActivity version = Robolectric.buildActivity(AppVersionActivity.class, next).setup().get();
        TextView text = version.findViewById(R.id.about_text_version);
        assertEquals(version.getString(R.string.about_rowtitle_version) + " 3.3.0", text.getText().toString());
        text.performClick();
        assertTrue(text.getText().toString().startsWith("Build 330000"));
    }
}
