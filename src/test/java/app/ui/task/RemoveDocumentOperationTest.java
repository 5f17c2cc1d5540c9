package app.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.concurrent.ReaderHelper;
import app.printpreview2.PrintJobState;
import print.job.PrintJobQueue;
import print.service.CloudAccessHelper;

@RunWith(RobolectricTestRunner.class)
public class RemoveDocumentOperationTest {

    @After
    public void tearDown() {
        ((List<?>) CloudAccessHelper.getTempDocumentStore().entries).clear();
        ReaderHelper.buffers = null;
    }

    @Test
    public void removingAnImageDropsItsFileAndEntryFromTheStoreThePreviewReads() throws Exception {
        // Two images chosen for printing (neither a PDF nor an office file).
        PrintJobState.instance.isPdf = false;
        PrintJobState.instance.isOffice = false;
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File first = File.createTempFile("page1", ".jpg", dir);
        File second = File.createTempFile("page2", ".jpg", dir);
        @SuppressWarnings("unchecked")
        List<PrintJobQueue> entries = (List<PrintJobQueue>) CloudAccessHelper.getTempDocumentStore().entries;
        PrintJobQueue one = new PrintJobQueue();
        one.addJob(first.getPath());
        PrintJobQueue two = new PrintJobQueue();
        two.addJob(second.getPath());
        entries.add(one);
        entries.add(two);
        ReaderHelper.buffers = new ArrayList<>(List.of("buffer1", "buffer2"));

        // The zoom preview's confirmed remove on its first page.
        new RemoveDocumentOperation(0).run();

        assertFalse(first.exists());
        assertTrue(second.exists());
        assertEquals(1, PrintJobState.getPageList().size());
        assertSame(two, PrintJobState.getPageList().get(0));
        assertEquals(List.of("buffer2"), ReaderHelper.buffers);
    }
}
