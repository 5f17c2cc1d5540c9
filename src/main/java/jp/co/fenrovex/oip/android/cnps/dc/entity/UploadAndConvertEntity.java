/*
 * Streams the upload-and-convert request body as a non-repeatable HTTP entity that also dispatches
 * HttpPostListener notifications. The setters fill mContentType and mDocumentType, and each
 * getContent call builds a new UploadAndConvertInputStream over this entity. writeTo builds its
 * own stream and copies it in chunks of up to 131072 bytes, checking the parent UploadOperation
 * for cancellation before each read. On cancellation it sets the break flag and shuts the
 * connection down.
 */
package jp.co.fenrovex.oip.android.cnps.dc.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.fenrovex.oip.android.cnps.dc.UploadDocumentType;
import jp.co.fenrovex.oip.android.cnps.dc.event.HttpPostEvent;
import jp.co.fenrovex.oip.android.cnps.dc.thread.UploadOperation;
import jp.co.fenrovex.oip.android.cnps.dc.thread.listener.HttpPostListener;
import jp.co.fenrovex.oip.android.cnps.dc.utility.event.CbioEventBase;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.listener.CbioListenerBase;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.listener.CbioListenerList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Entity for upload.<br>
 * <br>
 */
public class UploadAndConvertEntity extends CbioListenerList implements
        HttpEntity
{
    // upper thread
    final UploadOperation mParent;

    /** Content-Type header. */
    String mContentType;

    /** transfer bytes count. */
    long mTotalBytes = -1;

    /** document type. */
    String mDocumentType;

    /**
     * constructor.<br>
     * 
     * @param parent
     *            parent
     */
    public UploadAndConvertEntity(final UploadOperation parent)
    {
        mParent = parent;
    }

    @Override
    public boolean isRepeatable()
    {
        return false;
    }

    @Override
    public boolean isChunked()
    {
        return false;
    }

    @Override
    public boolean isStreaming()
    {
        return false;
    }

    @Override
    public long getContentLength()
    {
        // A -1 length triggers a throwaway stream build, and mTotalBytes changes only through that
        // construction. An IOException is printed and leaves -1, the HttpEntity value for an
        // unknown length.
        if(mTotalBytes == -1) {
            try {
                getContent();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mTotalBytes;
    }

    @Override
    public InputStream getContent() throws IOException
    {
        return new UploadAndConvertInputStream(this);
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException
    {
        InputStream instream = getContent();
        byte[] tmp = new byte[131072];

        int length;
        while (mParent.isCanceled() == false) {
            length = instream.read(tmp);
            if (0 < length) {
                outstream.write(tmp, 0, length);
            }

            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                mParent.setBreakFlagTrue();
                mParent.setCanceledTrue();
                // Unlike the loop's normal cancel exit, an interrupt returns at once, so
                // shutdownConncetion is not called on this path.
                return;
            }

            if (length < 0) {
                return;
            }
        }

        // canceled: stop the transfer
        mParent.setBreakFlagTrue();
        mParent.shutdownConncetion();
    }

    @Override
    public Header getContentType()
    {
        // Returns null even though setContentType fills mContentType, so no Content-Type header
        // comes from this method.
        return null;
    }

    @Override
    public Header getContentEncoding()
    {
        return null;
    }

    @Override
    public void consumeContent()
    {
    }

    @Override
    public boolean isFineListener(final CbioListenerBase listener)
    {
        return listener instanceof HttpPostListener;
    }

    @Override
    public void fire(final CbioListenerBase listener, final CbioEventBase event)
    {
        ((HttpPostListener)listener).postNotify((HttpPostEvent)event);
    }

    /**
     * set content type.<br>
     * 
     * @param type
     *            content type
     */
    public void setContentType(final String type)
    {
        mContentType = type;
    }

    public void setDocumentType(final int documentType)
    {
        // Stores the text form from UploadDocumentType rather than the int code, so the field
        // holds a String.
        mDocumentType = UploadDocumentType.getDocumentTypeText(documentType);
    }
}
