package app.pdf;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashSet;

import app.media.AppStorage;

@RunWith(RobolectricTestRunner.class)
public class PdfPageRendererTest {

    private static final class Host extends ContextWrapper implements PdfPageRenderer.Listener {
        Host(Context base) {
            super(base);
        }

        @Override
        public void onPageReady(int page, int total) {
        }

        @Override
        public void onRenderFinished() {
        }

        @Override
        public void onRenderProgress(int page, int total) {
        }
    }

    private final String savedTempDir = AppStorage.tempDir;

    @After
    public void tearDown() {
        AppStorage.tempDir = savedTempDir;
    }

    @Test
    public void pagesAreRenderedOnlyIntoTheTempFolderWithFourMargins() {
        Context context = RuntimeEnvironment.getApplication();
        AppStorage.tempDir = context.getCacheDir().getPath() + "/temp";
        PdfPageRenderer renderer = new PdfPageRenderer(new Host(context));

        assertEquals(100663296, renderer.renderWhole(context, context.getFilesDir().getPath() + "/out"));
        assertEquals(100663296, renderer.renderPages(context, context.getFilesDir().getPath() + "/out", new int[4]));
        assertEquals(100663296, renderer.renderPages(context, AppStorage.tempDir + "/1", new int[3]));
    }

    @Test
    public void everyReceivedPageImageKeepsItsOwnFile() {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getCacheDir(), "pages");
        dir.mkdirs();
        PdfPageRenderer renderer = new PdfPageRenderer(new Host(context));
        renderer.outputDir = dir.getPath();

        // Small pages arrive back to back, many within the same millisecond.
        for (int page = 0; page < 20; page++) {
            renderer.renderNotifyCallback(48, page + 1, 20, ByteBuffer.wrap(new byte[] {(byte) page}), null);
        }

        assertEquals(20, renderer.outputUris.size());
        assertEquals(20, new HashSet<Uri>(renderer.outputUris).size());
        assertEquals(20, dir.list().length);
    }
}
