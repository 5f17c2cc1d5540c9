package wifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import com.fenrovex.oip.android.cms.service.CNDEService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.consent.ScanDirectoryPrefs;
import app.lantedor.ScanSupportFactory;
import app.webdav.FileReceiver;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.preview.CNDEPreviewFragment;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.scan.webdav.CNDEWebDAVFragment;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;
import j8.AppContextHolder;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import l7.ScreenRouter;
import v6.PrefValueStore;
import wifisetup.WifiUtil;

@RunWith(RobolectricTestRunner.class)
public class WifiStateReceiverTest {

    @After
    public void tearDown() {
        CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
        CNMLDeviceManager.setDefaultDevice(null);
        CNMLDeviceManager.deregisterDevice(device);
        FileReceiver.reset();
        AppContextHolder.clear();
        AppContextHolder.sourceDevice = null;
        WifiUtil.current = null;
        ScreenRouter.instance.currentFragment = null;
        ScreenRouter.instance.currentScreen = ScreenRouter.ScreenType.DUMMY_VIEW;
        ScreenRouter.instance.activityRef = null;
    }

    /** A scanner's WebDAV upload of one page, a small JPEG. */
    private static int put(int port, String name) throws Exception {
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, page);
        HttpURLConnection connection = (HttpURLConnection)
                new URL("http://127.0.0.1:" + port + "/" + name).openConnection();
        connection.setRequestMethod("PUT");
        connection.setRequestProperty("Overwrite", "T");
        connection.setRequestProperty("Translate", "f");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(page.toByteArray());
        }
        int code = connection.getResponseCode();
        connection.disconnect();
        return code;
    }

    /** The WebDAV scan screen starts its server when the phone joins a Wi-Fi network, takes a scan's pages from
     * the default device into the picked folder, and its preview lists them. */
    @Test
    public void joiningWifiStartsTheWebDavScanServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CNDEService service = Robolectric.buildService(CNDEService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CNDEService.class), service.onBind(null));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        try {
            controller.create();
        } catch (RuntimeException e) {
            // The module's start stops at its secure settings (README); its Wi-Fi receiver is registered before.
        }
        controller.start().resume();
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        PrefValueStore.setValue("webdav", String.valueOf(port));
        // The scanner that sends the pages: the default device, here on this machine.
        HashMap<String, String> address = new HashMap<>();
        address.put("Address", "127.0.0.1");
        AppContextHolder.registerDevice(new ScanSupportFactory().createDevice(address));
        // The folder the user picked for scans, in the host's document storage.
        File picked = new File(app.getCacheDir(), "Scans");
        picked.mkdirs();
        Robolectric.buildContentProvider(Storage.class).create("com.android.externalstorage.documents");
        new ScanDirectoryPrefs(app, "directory_for_scan").save(
                "content://com.android.externalstorage.documents/tree/primary%3AScans", "directory_for_scan.uri");
        ScreenRouter.instance.showScreen(ScreenRouter.ScreenType.SCN004_WEBDAV, null, null);
        shadowOf(Looper.getMainLooper()).idle();

        // The phone joins a Wi-Fi network.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ScreenRouter.instance.currentFragment instanceof CNDEWebDAVFragment);
        assertEquals(200, put(port, "IMG_20220101125959_0001.jpg"));
        assertEquals(200, put(port, "IMG_20220101125959_0002.jpg"));

        // The receive of the set ends ten seconds after its last page, with the finish message.
        String finishedMessage = app.getString(R.string.ms_FinishDataReceive);
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog
                && finishedMessage.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String[] inFolder = picked.list();
        Arrays.sort(inFolder);
        assertArrayEquals(new String[] {"IMG_20220101125959_0001.jpg", "IMG_20220101125959_0002.jpg"}, inFolder);
        AlertDialog finished = (AlertDialog) ShadowDialog.getLatestDialog();
        finished.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CNDEPreviewFragment preview = (CNDEPreviewFragment) ScreenRouter.instance.currentFragment;
        assertEquals(2, preview.adapter.getCount());
        assertEquals("IMG_20220101125959_0001.jpg", preview.adapter.getItemAt(0).getFileName());
        assertEquals("IMG_20220101125959_0002.jpg", preview.adapter.getItemAt(1).getFileName());
    }

    /** The host's document storage, where the system folder picker's tree URIs point: document primary:PATH is
     * the file PATH under the cache folder. Robolectric hands a provider its queries in the form that
     * DocumentsProvider refuses, so this answers the documents contract as a plain provider. */
    public static class Storage extends ContentProvider {
        private File file(Uri uri) {
            String id = DocumentsContract.getDocumentId(uri);
            return new File(getContext().getCacheDir(), id.substring(id.indexOf(':') + 1));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            File document = file(uri);
            File[] files = uri.getPathSegments().contains("children") ? document.listFiles() : new File[] {document};
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File f : files) {
                if (f.exists()) {
                    cursor.newRow()
                            .add(Document.COLUMN_DOCUMENT_ID, "primary:"
                                    + f.getPath().substring(getContext().getCacheDir().getPath().length() + 1))
                            .add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "image/jpeg")
                            .add(Document.COLUMN_DISPLAY_NAME, f.getName())
                            .add(Document.COLUMN_FLAGS, f.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE
                                    : Document.FLAG_SUPPORTS_WRITE);
                }
            }
            return cursor;
        }

        /** Creates a document: a JPEG of the given name under the parent. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Uri parent = extras.getParcelable(DocumentsContract.EXTRA_URI);
            Bundle out = new Bundle();
            out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent,
                    DocumentsContract.getDocumentId(parent) + "/" + extras.getString(Document.COLUMN_DISPLAY_NAME) + ".jpg"));
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
