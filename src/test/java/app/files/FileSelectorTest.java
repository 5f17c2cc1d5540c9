package app.files;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;

public class FileSelectorTest {

    @Test
    public void missingFilesGiveNullAndTheListIsEmptied() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(new File("no-such-dir", "received.pdf").getPath());
        paths.add("");

        assertNull(FileSelector.selectFiles(paths, null, null));
        assertTrue(paths.isEmpty());
    }
}
