/*
 * Serves as the HTTP body for a document put, reading a content stream built once at construction
 * and writing it in 128 KiB blocks. After each block it fires an HttpPostEvent with the running
 * byte count and mTotalBytes to HttpPostListener instances. The owning UploadOperation's cancel
 * flag is checked before every block; when it is set, the entity flags a break, shuts the
 * connection and ends the write.
 */
package jp.co.fenrovex.oip.android.cnps.dc.entity;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.fenrovex.oip.android.cnps.dc.CbioResultType;
import jp.co.fenrovex.oip.android.cnps.dc.event.HttpPostEvent;
import jp.co.fenrovex.oip.android.cnps.dc.thread.UploadOperation;
import jp.co.fenrovex.oip.android.cnps.dc.thread.listener.HttpPostListener;
import jp.co.fenrovex.oip.android.cnps.dc.utility.event.CbioEventBase;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.listener.CbioListenerBase;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.listener.CbioListenerList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Data body class to send the document
 */
public class PutDocumentEntity extends CbioListenerList implements HttpEntity {

    /**
     * Class code passed to CbioResultType to build the result code carried by progress events.
     */
    private int mClassCode = 1;

    FileInputStream mInputStream;

    private final UploadOperation mParent;

    /**
     * Created in the constructor and read by writeTo; a later getContent call returns a separate
     * stream that writeTo does not use.
     */
    private InputStream mGzipInputStream;

    long mTotalBytes = -1L;

    public PutDocumentEntity(final UploadOperation parent, final FileInputStream inputStream) {
        mParent = parent;
        mInputStream = inputStream;
        mGzipInputStream = getContent();
    }

    public Header getContentEncoding() {
        return null;
    }

    public void consumeContent() { }

    /**
     * Get a content stream
     *
     * @return stream
     */
    public InputStream getContent() {
        return new PutDocumentContentStream(this);
    }

    /**
     * This entity does not build a stream here; it returns the field as it stands, which is -1
     * unless something has set it.
     */
    public long getContentLength() {
        return mTotalBytes;
    }

    public Header getContentType() {
        return null;
    }

    public boolean isChunked() {
        return false;
    }

    public boolean isFineListener(final CbioListenerBase listener) {
        return (listener instanceof HttpPostListener);
    }

    public void fire(final CbioListenerBase listener, final CbioEventBase event) {
        HttpPostListener postListener = (HttpPostListener) listener;
        HttpPostEvent postEvent = (HttpPostEvent) event;

        postListener.postNotify(postEvent);
    }

    public boolean isRepeatable() {
        return false;
    }

    public boolean isStreaming() {
        return false;
    }

    public void writeTo(final OutputStream outputStream) throws IOException {
        // Result code for progress events
        int classCodeId = CbioResultType.getResultCode(mClassCode, 0, 0, 0);
        // Running total of bytes written: reads of 131072, 131072 and 5000 bytes report 131072,
        // 262144 and 267144.
        long hasUploadedLength = 0;

        InputStream inputStream = mGzipInputStream;

        byte[] readBody = new byte[131072];
        int readLength = 0;
        do {
            if (!mParent.isCanceled()) {
                readLength = inputStream.read(readBody);
                if (readLength > 0) {
                    outputStream.write(readBody, 0, readLength);
                    // notify listeners of upload progress
                    hasUploadedLength += readLength;
                    // Progress is reported after each non-empty write; the final -1 read sends no
                    // event.
                    fireNotify(new HttpPostEvent(
                            0,
                            classCodeId,
                            0,
                            hasUploadedLength, mTotalBytes, ""));
                }
                // Pause briefly between blocks
                try {
                    Thread.sleep(1);
                } catch (InterruptedException ie) {
                    // An interrupt sets break and cancel on the parent, so the next pass shuts the
                    // connection and returns normally.
                    mParent.setBreakFlagTrue();
                    mParent.setCanceledTrue();
                }
            } else {
                // 強制的にコネクション閉
                mParent.setBreakFlagTrue();
                mParent.shutdownConncetion();
                // 読み込み処理抜け
                return;
            }

        } while (readLength >= 0);
    }
}
