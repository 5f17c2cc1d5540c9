package fileserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.document.FileEntry;
import app.document.PrintableFile;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.preview.CNDEPreviewFragment;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.scan.webdav.CNDEWebDAVFragment;
import j8.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class ReceivedFilesPreviewTest {

    @After
    public void tearDown() {
        AppContextHolder.clear();
    }

    @Test
    public void aFileReceivedByTheWebDavScreenIsThePreviewsCurrentPage() throws Exception {
        File received = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scan_0001.pdf");
        try (FileOutputStream out = new FileOutputStream(received)) {
            out.write("%PDF-1.4".getBytes("US-ASCII"));
        }
        ArrayList<DocumentFile> documents = new ArrayList<>();
        documents.add(DocumentFile.fromFile(received));

        // The receiver reports its files to the scan screen, which keeps them for the preview.
        new CNDEWebDAVFragment().onFilesReady(documents, 0);

        FileEntry<?> page = new CNDEPreviewFragment().getCurrentItem();
        assertTrue(page instanceof PrintableFile);
        assertEquals("scan_0001.pdf", page.getFileName());
        assertEquals(received.getCanonicalPath(), page.getCanonicalPath());
    }
}
