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

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import alviren.AlviRenResult;
import app.lordatro.PrintDataRepository;
import app.print.intent.PrintIntentHelper;
import app.webarchive.UriListParcelable;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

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

    @Test
    public void aSharedJobWithoutAModeClosesTheViewerWithNoPrinterSelected() {
        // As EulaActivity.onSharedFilesCollected hands a shared job on; the job has no mode.
        UriListParcelable viewerParams = new UriListParcelable();
        viewerParams.data.uris = new ArrayList<>();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ViewerActivity.class)
                .putExtra("params.VIEWER", viewerParams)
                .putExtra("extra_cv_tool_operation", "start_cv_process")
                .putExtra("midaNixJobId", "job-1");

        // An exception of a launched coroutine goes to the uncaught-exception handler, which ends the app.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        ViewerActivity viewer;
        try {
            viewer = Robolectric.buildActivity(ViewerActivity.class, start).setup().get();
            ShadowLooper.idleMainLooper();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }

        assertEquals("[]", crashes.toString());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aPrintDataDownloadThatTheServerKeepsFailingEndsAsAFailure() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
            FutureTask<Object> download = new FutureTask<>(() -> BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, done) -> new PrintDataRepository().download(Collections.singletonList(url), done)));
            Thread thread = new Thread(download);
            thread.setDaemon(true);
            thread.start();
            assertEquals(AlviRenResult.AlviRenFailure.INSTANCE, download.get(30, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }
}
