package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

@RunWith(RobolectricTestRunner.class)
public class CloudServiceListActivityTest {

    /** The device sign-in that the service list needs first has no server here: the list ends in its error. */
    @Test
    public void withoutTheCloudSignInTheListSaysSoAndOkClosesIt() throws Exception {
        // As DocumentSelectActivity's cloud entry builds it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudServiceListActivity.class)
                .putExtra("target", 1);
        CloudServiceListActivity activity =
                Robolectric.buildActivity(CloudServiceListActivity.class, intent).setup().get();

        AlertDialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertEquals(activity.getString(R.string.n90_4_failed_connect_cloud_service),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    /** The document screen's photo cloud entry asks the contents list for the document path (print mode 1). */
    @Test
    public void theChosenServiceOpensInThePrintModeTheEntryAskedFor() {
        DocumentSelectActivity documents = Robolectric.buildActivity(DocumentSelectActivity.class).setup().get();
        documents.findViewById(R.id.item_cloud_service_photo).performClick();
        Intent list = shadowOf(documents).getNextStartedActivity();
        CloudServiceListActivity activity = Robolectric.buildActivity(CloudServiceListActivity.class, list).create().get();

        // What the list's presenter calls when a service is chosen.
        activity.showNamedDialog("Cloud", "service-1");
        Intent contents = shadowOf(activity).getNextStartedActivity();
        CloudContentListActivity contentList =
                Robolectric.buildActivity(CloudContentListActivity.class, contents).create().get();
        assertEquals(1, contentList.cloudPrintMode);
    }
}
