package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import app.print.intent.PrintIntentHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

@RunWith(RobolectricTestRunner.class)
public class ViewerActivityTest {

    @Test
    public void aDocumentPageGoesFromItsPreviewToThePrintScreen() throws Exception {
        File page = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.png");
        try (FileOutputStream out = new FileOutputStream(page)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The document screen hands its picked file to the viewer.
        DocumentSelectActivity select = Robolectric.buildActivity(DocumentSelectActivity.class).setup().get();
        select.findViewById(R.id.item_multi_file).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(select).getNextStartedActivityForResult();
        shadowOf(select).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(page)));
        Intent toViewer = shadowOf(select).getNextStartedActivity();

        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, toViewer).setup().visible().get();
        ShadowLooper.idleMainLooper();
        viewer.findViewById(R.id.next_button).performClick();

        Intent next = shadowOf(viewer).getNextStartedActivity();
        assertEquals(PrinterMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Uri.fromFile(page), PrintIntentHelper.getPrintParams(next).items.get(0).uri);
        // A document's preview stays open behind the print screen; a photo's closes.
        assertFalse(viewer.isFinishing());

        // The print screen takes it as a document; with no printer registered it offers the search.
        PrinterMainActivity print = Robolectric.buildActivity(PrinterMainActivity.class, next).setup().get();
        assertEquals(print.getString(R.string.document_num, 1),
                ((TextView) print.findViewById(R.id.imageNumText)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
