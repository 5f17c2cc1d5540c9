package app.printpreview2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.concurrent.ReaderHelper;
import app.print.log.PrintEventLogger;
import app.print.task.RefreshOperation;
import app.version.DocumentTypes;
import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil;
import print.job.PrintJobQueue;
import print.service.CloudAccessHelper;
import printsettings.GeniePrintSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrintJobStateTest {

    /** Puts the files in the preview's buffers as the preview screen does, then refreshes the temp store. */
    private static void refresh(boolean pdf, String... names) throws Exception {
        new File(CloudAccessHelper.getTempDocumentStore().getDirectory()).mkdirs();
        ArrayList<Object> files = new ArrayList<>();
        for (String name : names) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(pdf ? "%PDF-1.4".getBytes() : new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0});
            }
            PrintJobQueue job = new PrintJobQueue(101, CNMLFileUtil.pathToFileType(file.getPath()), "x");
            job.addJob(file.getPath());
            files.add(job);
        }
        ReaderHelper.buffers = files;
        PrintJobState.instance.isPdf = pdf;
        PrintJobState.instance.isLocal = true;
        assertTrue(new RefreshOperation(null).refreshDocuments());
    }

    @Test
    public void twoImagesInTheTempStoreGiveTwoPreviewPages() throws Exception {
        refresh(false, "a.jpg", "b.jpg");

        assertEquals(2, PrintJobState.getPageList().size());
        assertEquals(2, PrintJobState.instance.getPageCount());
        assertTrue(PrintJobState.isMultiImage());
    }

    @Test
    public void aPdfInTheTempStoreIsTheDocumentToRender() throws Exception {
        refresh(true, "c.pdf");

        assertTrue(DocumentTypes.getCurrent().endsWith("c.pdf"));
        assertTrue(DocumentTypes.isSupported(DocumentTypes.getCurrent()));
        assertEquals(8, DocumentTypes.getTotalSize());
    }

    /** A finished print whose settings hold no copies is still logged, as the print controller logs it. */
    @Test
    public void aSuccessfulPrintWithoutACopiesSettingIsLogged() {
        GeniePrintSetting setting = new GeniePrintSetting(0);
        assertEquals(null, setting.getValue("Copies"));

        PrintEventLogger.logPrintEvent(null, setting, false, 0, null);
    }
}
