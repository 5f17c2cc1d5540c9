package print.service;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

import app.net.NetUtils;
import app.print.document.DocumentManager;
import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import print.attachments.AttachmentStore;
import print.attachments.SharedAttachmentStore;
import print.session.PageEntry;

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
}
