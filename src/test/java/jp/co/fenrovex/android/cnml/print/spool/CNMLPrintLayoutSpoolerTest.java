package jp.co.fenrovex.android.cnml.print.spool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import jp.co.fenrovex.android.cnml.print.image.layouter.CNMLPrintLogicalPaperInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CNMLPrintLayoutSpoolerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static CNMLPrintLogicalPaperInterface paper(final int width, final int height, final String path) {
        return new CNMLPrintLogicalPaperInterface() {
            @Override
            public String getSpoolFilePath() {
                return path;
            }

            @Override
            public int getPaperWidth() {
                return width;
            }

            @Override
            public int getPaperHeight() {
                return height;
            }
        };
    }

    @Test
    public void thePrintSpoolFileListsTheLayoutThenOneLinePerLogicalPaper() throws Exception {
        File spool = new File(folder.getRoot(), "spool.txt");

        int ret = CNMLPrintLayoutSpooler.writePrintSpoolFile(
                Arrays.asList(paper(4960, 7016, "/s/logical_1"), paper(4960, 7016, "/s/logical_2")),
                "/s/thumbnail", 4960, 7016, 1, 2, spool.getPath());

        assertEquals(0, ret);
        List<String> lines = Files.readAllLines(spool.toPath(), StandardCharsets.UTF_8);
        assertEquals(Arrays.asList("3.00", "4960|7016|1|2", "/s/thumbnail",
                "4960|7016|/s/logical_1", "4960|7016|/s/logical_2"), lines);
    }

    @Test
    public void aMissingLogicalPaperFailsTheJobAndWritesNoSpoolFile() {
        File spool = new File(folder.getRoot(), "spool.txt");

        int ret = CNMLPrintLayoutSpooler.writePrintSpoolFile(
                Arrays.asList(paper(4960, 7016, "/s/logical_1"), null),
                "/s/thumbnail", 4960, 7016, 1, 1, spool.getPath());

        assertEquals(2, ret);
        assertFalse(spool.exists());
    }
}
