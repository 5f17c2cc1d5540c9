/*
 * Streams a print ticket upload body as a non-repeatable HTTP entity that also dispatches
 * HttpPostListener notifications. The constructor builds one PutTicketInputStream over this entity
 * and keeps it. writeTo drains that same stream in reads of up to 131072 bytes, checking the
 * parent UploadOperation for cancellation before each read. On cancellation writeTo sets the
 * parent's break flag and shuts the connection down instead of completing the body.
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
 * Entity for print ticket upload.<br>
 * <br>
 */
public class PutTicketEntity extends CbioListenerList implements HttpEntity
{
    // upper thread
    private final UploadOperation mParent;

    /** printTicket. */
    String mPrintTicket;

    /** transfer bytes count. */
    long mTotalBytes = -1;

    /**
     * Built once in the constructor and read by writeTo, so a repeat writeTo call reads this same
     * object rather than a fresh stream.
     */
    private InputStream mGzipInputStream;

    /**
     * constructor.<br>
     * 
     * @param parent
     *            parent
     * @param print_ticket
     *            print_ticket
     */
    public PutTicketEntity(final UploadOperation parent,
            final String print_ticket) {
        mParent = parent;
        mPrintTicket = print_ticket;

        mGzipInputStream = getContent();
    }

    @Override
    public boolean isRepeatable() {
        return false;
    }

    @Override
    public boolean isChunked() {
        return false;
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public long getContentLength() {
        // No stream is built here, so the initial -1, which HttpEntity treats as an unknown
        // length, is returned unless mTotalBytes is changed elsewhere.
        return mTotalBytes;
    }

    @Override
    public InputStream getContent() {
        return new PutTicketInputStream(this);
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        InputStream instream = mGzipInputStream;
        byte[] tmp = new byte[131072];

        int length;
        while (mParent.isCanceled() == false) {
            length = instream.read(tmp);
            if (0 < length) {
                outstream.write(tmp, 0, length);
            }

            try {
                // Pauses 1 ms after each chunk; an interrupt sets both parent flags and still
                // falls through to the end-of-stream check.
                Thread.sleep(1);
            } catch (InterruptedException e) {
                mParent.setBreakFlagTrue();
                mParent.setCanceledTrue();
            }

            // read returns -1 at end of stream, which ends the upload normally; a 0-byte read just
            // loops again.
            if (length < 0) {
                return;
            }
        }

        // canceled: stop the transfer
        mParent.setBreakFlagTrue();
        mParent.shutdownConncetion();
    }

    @Override
    public Header getContentType() {
        return null;
    }

    @Override
    public Header getContentEncoding() {
        return null;
    }

    @Override
    public void consumeContent() {

    }

    @Override
    public boolean isFineListener(final CbioListenerBase listener) {
        return listener instanceof HttpPostListener;
    }

    @Override
    public void fire(final CbioListenerBase listener, final CbioEventBase event) {
        ((HttpPostListener) listener).postNotify((HttpPostEvent) event);
    }
}
