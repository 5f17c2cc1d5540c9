package app.print.model;

import java.io.InputStream;

/**
 * Holds an InputStream instance.
 */
public final class StreamHolder {
    /**
     * Starts null until assigned; nothing here opens or closes the stream.
     */
    public InputStream stream;
}
