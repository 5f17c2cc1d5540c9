package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.webarchive.ImportItem;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.libccs.LibCCSImplTest;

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

    /** Terms of use opened from the confirmation, the screen recreated: the terms' OK closes them. */
    @Test
    public void theTermsOkAfterARecreationClosesTheTerms() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudServiceListActivity.class)
                .putExtra("target", 1);
        ActivityController<CloudServiceListActivity> controller =
                Robolectric.buildActivity(CloudServiceListActivity.class, intent).setup();
        controller.get().showPairDialog("<p>terms</p>", "<p>policy</p>");
        ShadowLooper.idleMainLooper();
        controller.get().confirmationDialog.getDialog().findViewById(R.id.cloud_transfer_use_dialog).performClick();
        ShadowLooper.idleMainLooper();

        controller.recreate();
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        DialogFragment terms = (DialogFragment) fragments.findFragmentByTag("CLOUD_USE_DIALOG");
        ((AlertDialog) terms.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(fragments.findFragmentByTag("CLOUD_USE_DIALOG"));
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

    /** The document cloud entry's contents list: each kind of row shows its icon; the footer names select-all. */
    @Test
    public void theContentsListShowsEachRowsIconAndTheSelectAllWord() throws Exception {
        String[][] rows = {{"text/directory", "Folder"}, {"application/pdf", "a.pdf"},
                {"application/msword", "b.doc"}, {"application/vnd.ms-excel", "c.xls"},
                {"application/vnd.ms-powerpoint", "d.ppt"}};
        StringBuilder children = new StringBuilder();
        for (String[] row : rows) {
            children.append(children.length() == 0 ? "" : ",").append("{\"entryId\":\"").append(row[1])
                    .append("\",\"hasChildren\":false,\"mimeType\":\"").append(row[0]).append("\",\"name\":\"")
                    .append(row[1]).append("\",\"thumbnail\":[]}");
        }
        byte[] listing = ("{\"hasChildren\":true,\"children\":[" + children + "],\"paging\":{}}")
                .getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, listing.length);
            exchange.getResponseBody().write(listing);
            exchange.close();
        });
        server.start();
        try {
            DocumentSelectActivity documents = Robolectric.buildActivity(DocumentSelectActivity.class).setup().get();
            documents.findViewById(R.id.item_cloud_service).performClick();
            CloudServiceListActivity services = Robolectric.buildActivity(CloudServiceListActivity.class,
                    shadowOf(documents).getNextStartedActivity()).create().get();
            // The list started the library for the cloud server; it answers from this machine here.
            LibCCSImplTest.startTheLibraryAt(server);
            services.showNamedDialog("Cloud", "service-1");
            CloudContentListActivity contents = Robolectric.buildActivity(CloudContentListActivity.class,
                    shadowOf(services).getNextStartedActivity()).setup().get();
            ListView list = contents.listView;
            for (int i = 0; i < 100 && list.getChildCount() < rows.length; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }

            int[] icons = {R.drawable.ic_folder, R.drawable.ic_pdf, R.drawable.ic_doc, R.drawable.ic_xls, R.drawable.ic_ppt};
            assertEquals(rows.length, list.getChildCount());
            for (int i = 0; i < rows.length; i++) {
                ImageView icon = list.getChildAt(i).findViewById(R.id.thumbnail);
                assertEquals(View.VISIBLE, icon.getVisibility());
                assertTrue(rows[i][1], ((BitmapDrawable) icon.getDrawable()).getBitmap().sameAs(
                        BitmapFactory.decodeResource(contents.getResources(), icons[i])));
            }
            assertEquals(contents.getString(R.string.APPOLON035_JOBLIST_CONTENT_DESC_SELECT_ALL_BTN),
                    ((Button) contents.selectAllButton).getText().toString());
        } finally {
            server.stop(0);
        }
    }

    /** A photo accepted in the viewer is selected: the screen's saved state holds it for the restored list. */
    @Test
    public void theSavedStateOfTheContentsListHoldsTheSelectedPhoto() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudContentListActivity.class)
                .putExtra("selected.service.id", "service-1").putExtra("selected.name", "Cloud");
        ActivityController<CloudContentListActivity> controller =
                Robolectric.buildActivity(CloudContentListActivity.class, intent).create();
        CloudContentListActivity contents = controller.get();
        ImportItem photo = new ImportItem();
        photo.uri = Uri.parse("file:///cache/photo.jpg");
        contents.adapter.items.add(photo);
        contents.presenter.onProgress(Activity.RESULT_OK, 0);

        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);

        assertEquals(Collections.singletonList(photo.uri),
                saved.getParcelableArrayList("CloudContentListActivity.KEY_SELECTED_URI_LIST"));
    }
}
