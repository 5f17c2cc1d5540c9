package jp.co.fenrovex.oip.android.cnps.dc.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * 変換処理用のBodyデータクラス
 */
public class ConvertEntity implements HttpEntity {
    String mDocumentId;
    String mContentType;
    /**
     * -1 means the length is not known.
     */
    long mTotalBytes = -1L;

    public Header getContentEncoding() {
        return null;
    }

    public void consumeContent() { }

    public void setDocumentId(final String documentId) {
        mDocumentId = documentId;
    }

    /**
     * Obtain the content stream
     */
    public InputStream getContent() {
        return new ConvertContentStream(this);
    }

    public void setContentType(final String contentType) {
        mContentType = contentType;
    }

    public long getContentLength() {
        // The stream is only constructed with this entity; it is neither read nor kept. If
        // mTotalBytes is still -1 afterwards, -1 is returned.
        if (mTotalBytes == -1L) {
            getContent();
        }

        return mTotalBytes;
    }

    public Header getContentType() {
        return null;
    }

    public boolean isChunked() {
        return false;
    }

    public boolean isRepeatable() {
        return false;
    }

    public boolean isStreaming() {
        return false;
    }

    /**
     * Write the content
     */
    public void writeTo(final OutputStream outputStream) throws IOException {

        InputStream inputStream = this.getContent();
        byte[] readBody = new byte[131072];
        int readLength = 0;
        // Copies in 128 KiB blocks until read returns -1. A zero-length read just loops again, and
        // an interrupt during the pause keeps the interrupt status and ends the copy with an InterruptedIOException.
        do {
            readLength = inputStream.read(readBody);
            if (readLength > 0) {
                outputStream.write(readBody, 0, readLength);
            }
            // Pause briefly between blocks
            try {
                Thread.sleep(1);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }
        } while (readLength >= 0);
    }
}
