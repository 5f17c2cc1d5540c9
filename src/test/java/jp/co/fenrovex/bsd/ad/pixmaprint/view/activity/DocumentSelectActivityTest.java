package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.print.intent.PrintIntentHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

@RunWith(RobolectricTestRunner.class)
public class DocumentSelectActivityTest {

    @Test
    public void aPdfPickedInTheFilePickerGoesToTheConverter() {
        DocumentSelectActivity activity = Robolectric.buildActivity(DocumentSelectActivity.class).setup().get();

        activity.findViewById(R.id.item_single_file).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());

        Uri pdf = Uri.parse("file:///sdcard/Download/report.pdf");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(pdf));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalFileConverterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(pdf, PrintIntentHelper.getPrintParams(next).imageUri);
    }
}
