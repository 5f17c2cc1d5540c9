package jp.co.fenrovex.android.cnml.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CNMLPathUtilTest {

    @After
    public void tearDown() {
        CNMLPathUtil.terminate();
    }

    @Test
    public void initializeLaysOutTheWorkingFoldersUnderTheAppsFolders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        assertTrue(CNMLPathUtil.initialize(context,
                Arrays.asList(CNMLPathUtil.Key.RESOURCE_SPOOL, CNMLPathUtil.Key.TEMP_SCAN)));

        // MyApplication started the print library with an empty folder prefix.
        String filesRoot = context.getFilesDir().getCanonicalPath();
        assertEquals(filesRoot, CNMLPathUtil.getPath(CNMLPathUtil.Key.RESOURCE_SPOOL));
        assertTrue(new File(filesRoot).isDirectory());
        String scan = CNMLPathUtil.getPath(CNMLPathUtil.Key.TEMP_SCAN);
        assertTrue(scan.startsWith(context.getExternalFilesDir(null).getCanonicalPath()));
        assertTrue(new File(scan).isDirectory());
    }
}
