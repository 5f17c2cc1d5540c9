package print.service;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

import app.core.ConnectionSettings;
import app.net.NetUtils;
import credential.CredentialResult;
import app.print.document.DocumentManager;
import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import print.attachments.AttachmentStore;
import print.attachments.SharedAttachmentStore;
import print.session.PageEntry;
import request.ServiceProvider;
import session.CredentialSession;
import store.DeviceCredentialStore;

import org.json.JSONObject;

/**
 * The print documents' folders and stores, and the decryptor of password-protected pages (RC4
 * with the page's key).
 */
public final class CloudAccessHelper implements PageEntry.Decryptor {

    /** Made by the refresh of image jobs when missing. */
    public static AttachmentStore store;
    /** Made by the refresh of local and cloud documents when missing. */
    public static AttachmentStore cache;

    private static AttachmentStore tempDocumentStore;

    public final int type;

    public CloudAccessHelper(int type) {
        this.type = type;
    }

    /** The folder of the documents being rendered. */
    public static String getDocumentPath() {
        return CNMLPathUtil.getPath(CNMLPathUtil.Key.TEMP_PRINTSOURCE);
    }

    /** The folder the attachments of a job are copied to. */
    public static String getTempDocumentPath() {
        return CNMLPathUtil.getPath(CNMLPathUtil.Key.TEMP_DOCUMENTS);
    }

    public static DocumentManager getDocumentStore() {
        return DocumentManager.getInstance();
    }

    public static synchronized AttachmentStore getTempDocumentStore() {
        if (tempDocumentStore == null) {
            tempDocumentStore = new SharedAttachmentStore(getTempDocumentPath());
        }
        return tempDocumentStore;
    }

    @Override
    public CipherInputStream decrypt(InputStream stream, PageEntry entry) {
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("ARC4");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(NetUtils.toBytes(entry.key), "RC4"));
        } catch (Throwable e) {
            return null;
        }
        if (!(stream instanceof BufferedInputStream)) {
            stream = new BufferedInputStream(stream);
        }
        return new CipherInputStream(stream, cipher);
    }

    /**
     * Asks the token server of the store's connection settings for an access token of the given
     * scopes with the device's registered client credential.
     */
    public static CredentialResult fetchCredentials(String[] scopes, Context context, String serviceType,
                                                    ServiceProvider provider) {
        CredentialSession.getInstance().init(context);
        DeviceCredentialStore store = DeviceCredentialStore.getInstance();
        ConnectionSettings settings = store.connectionSettings;
        CredentialResult result = new CredentialResult(settings.tokenServer, serviceType);
        String[] credential = store.loadCredential();
        if (credential == null) {
            return result.fail(3, "device is not registered.");
        }
        HttpURLConnection connection = null;
        try {
            String body = "grant_type=client_credentials"
                    + "&client_id=" + URLEncoder.encode(credential[0], "UTF-8")
                    + "&client_secret=" + URLEncoder.encode(credential[1], "UTF-8")
                    + "&scope=" + URLEncoder.encode(String.join(" ", scopes), "UTF-8");
            connection = (HttpURLConnection) new URL(settings.tokenServer).openConnection();
            connection.setConnectTimeout(settings.conTimeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("User-Agent", settings.USER_AGENT);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            result.statusCode = connection.getResponseCode();
            if (result.statusCode / 100 != 2) {
                result.errorDetail = read(connection.getErrorStream());
                return result.fail(2, String.valueOf(connection.getResponseMessage()));
            }
            result.accessToken = new JSONObject(read(connection.getInputStream())).getString("access_token");
            return result;
        } catch (Exception e) {
            return result.fail(1, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
