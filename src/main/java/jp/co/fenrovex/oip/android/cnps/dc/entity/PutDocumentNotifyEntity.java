/*
 * Serves as the HTTP body for a put-document notification, copying a content stream to the
 * connection in 128 KiB blocks with a short pause after each. The owning UploadOperation's cancel
 * flag is checked before every block; when it is set, the entity flags a break, closes the
 * connection and stops. Listener events are delivered only to HttpPostListener instances.
 */
package jp.co.fenrovex.oip.android.cnps.dc.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.fenrovex.oip.android.cnps.dc.event.HttpPostEvent;
import jp.co.fenrovex.oip.android.cnps.dc.thread.UploadOperation;
import jp.co.fenrovex.oip.android.cnps.dc.thread.listener.HttpPostListener;
import jp.co.fenrovex.oip.android.cnps.dc.utility.event.CbioEventBase;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.listener.CbioListenerBase;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.listener.CbioListenerList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Data body class for the put-document notification
 */
public class PutDocumentNotifyEntity extends CbioListenerList implements HttpEntity {

    private final UploadOperation mParent;

    long mTotalBytes = -1L;

    public PutDocumentNotifyEntity(final UploadOperation parent) {
        mParent = parent;
    }

    public Header getContentEncoding() {
        return null;
    }

    public void consumeContent() { }

    /**
     * While the length is still -1, builds a content stream first and then returns the field,
     * which stays -1 unless that step sets it.
     */
    public long getContentLength() {
        if (mTotalBytes == -1L) {
            getContent();
        }

        return mTotalBytes;
    }

    public Header getContentType() {
        return null;
    }

    /**
     * Obtain the content stream
     */
    public InputStream getContent() {
        return new PutDocumentNotifyContentStream(this);
    }

    public boolean isFineListener(final CbioListenerBase listener) {
        return (listener instanceof HttpPostListener);
    }

    /**
     * Casts unchecked, relying on isFineListener having filtered the listeners and on callers
     * passing an HttpPostEvent.
     */
    public void fire(final CbioListenerBase listener, final CbioEventBase event) {
        HttpPostListener postListener = (HttpPostListener) listener;
        HttpPostEvent postEvent = (HttpPostEvent) event;

        postListener.postNotify(postEvent);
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
        // The loop ends after the pass whose read returns -1; a zero-byte read just repeats.
        do {
            if (!mParent.isCanceled()) {
                readLength = inputStream.read(readBody);
                if (readLength > 0) {
                    outputStream.write(readBody, 0, readLength);
                }
                // Pause briefly between blocks
                try {
                    Thread.sleep(1);
                } catch (InterruptedException ie) {
                    // An interrupt does not throw here; setting break and cancel makes the next
                    // pass take the shutdown branch.
                    mParent.setBreakFlagTrue();
                    mParent.setCanceledTrue();
                }
            } else {
                // 強制的にコネクション閉
                mParent.setBreakFlagTrue();
                // Returns normally after the shutdown, so callers see no exception for a canceled
                // write.
                mParent.shutdownConncetion();
                // 読み込み処理抜け
                return;
            }

        } while (readLength >= 0);
    }
}
