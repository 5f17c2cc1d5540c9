package print.session;

import android.net.Uri;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.CipherInputStream;

/**
 * One page of a print job. A null uri is a blank page; ready turns true once the page file is
 * written. With a key, the page is read through the decryptor.
 */
public final class PageEntry {
    public final Uri uri;
    public final AtomicBoolean ready;
    public String key;
    public Decryptor decryptor;

    public PageEntry(Uri uri, boolean ready) {
        this.uri = uri;
        this.ready = new AtomicBoolean(ready);
    }

    public interface Decryptor {
        /**
         * Returns null when the stream cannot be decrypted with the entry's key.
         */
        CipherInputStream decrypt(InputStream stream, PageEntry entry);
    }
}
