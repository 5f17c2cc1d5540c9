package app.pdf;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
