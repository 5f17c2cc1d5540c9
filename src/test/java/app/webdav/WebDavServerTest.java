package app.webdav;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebDavServerTest {

    /** The screen side of the receiver: every client is allowed. */
    public static class Screen extends Fragment implements FileReceiver.Callback {
        int started;

        @Override
        public boolean isClientAllowed(String address) {
            return true;
        }

        @Override
        public void onReceiveComplete() {
            started++;
        }

        @Override
        public void onFilesReady(ArrayList<DocumentFile> documents, int result) {
        }
    }

    private final Screen screen = new Screen();
    private int port;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CNMLPathUtil.initialize(context,
                Arrays.asList(CNMLPathUtil.Key.TEMP_SCAN, CNMLPathUtil.Key.TEMP_TEMP));
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        FileReceiver.sFragment = screen;
        ReceiverSettings settings = new ReceiverSettings();
        settings.setValue("Port", String.valueOf(port));
        assertEquals(0, FileReceiver.startServer(settings));
    }

    @After
    public void tearDown() {
        FileReceiver.reset();
        CNMLPathUtil.terminate();
    }

    private int put(String name, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection)
                new URL("http://127.0.0.1:" + port + "/" + name).openConnection();
        connection.setRequestMethod("PUT");
        connection.setRequestProperty("Overwrite", "T");
        connection.setRequestProperty("Translate", "f");
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        int code = connection.getResponseCode();
        connection.disconnect();
        return code;
    }

    @Test
    public void aPageOfAScanSetIsStoredAndWaitsForTheRest() throws Exception {
        byte[] body = "page one".getBytes(StandardCharsets.UTF_8);

        assertEquals(200, put("IMG_20220101125959_0001.jpg", body));

        File stored = new File(WebDavServer.STORAGE_DIR, "IMG_20220101125959_0001.jpg");
        assertArrayEquals(body, Files.readAllBytes(stored.toPath()));
        // The first page starts the receive and stays pending until the set is complete.
        assertEquals(1, screen.started);
        assertEquals(1, FileReceiver.getPendingCount());
    }

    @Test
    public void aPageOutOfSequenceIsRefusedAndNotStored() throws Exception {
        assertEquals(200, put("IMG_20220101125959_0001.jpg", new byte[] {1}));

        assertEquals(403, put("IMG_20220101125959_0003.jpg", new byte[] {3}));

        assertFalse(new File(WebDavServer.STORAGE_DIR, "IMG_20220101125959_0003.jpg").exists());
    }
}
