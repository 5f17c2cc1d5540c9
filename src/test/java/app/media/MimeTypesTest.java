package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MimeTypesTest {

    @Test
    public void ensureDirectoriesLaysOutTheWorkingFoldersUnderTheExternalFilesFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        assertTrue(MimeTypes.ensureDirectories(context));

        String base = context.getExternalFilesDir(null).getPath();
        assertEquals(base + "/ij/temp", AppStorage.tempDir);
        assertEquals(base + "/contents_thumb", AppStorage.contentsThumbDir);
        for (String dir : new String[] {AppStorage.thumbDir, AppStorage.workDir, AppStorage.tempDir,
                AppStorage.contentsThumbDir, AppStorage.workShareDir}) {
            assertTrue(dir, new File(dir).isDirectory());
        }
        assertTrue(new File(base, ".nomedia").isFile());
    }
}
