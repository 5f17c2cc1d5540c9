/*
 * Resource that hands out one byte array as is and reports the array's length as its size.
 */
package data;

import util.Preconditions;

import androidx.annotation.NonNull;

import engine.Resource;

/**
 * A {@link Resource} wrapping a byte array.
 */
public final class ByteArrayResource implements Resource<byte[]> {

    public final byte[] bytes;

    public ByteArrayResource( byte[] bytes ) {
        // Rejecting null here lets get and getSize use bytes without further checks.
        Preconditions.checkNotNull( bytes, "Argument must not be null" );
        this.bytes = bytes;
    }

    @NonNull
    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @NonNull
    @Override
    public byte[] get() {
        return bytes;
    }

    @Override
    public int getSize() {
        return bytes.length;
    }

    /**
     * There is nothing to release; the array stays referenced by this resource.
     */
    @Override
    public void recycle() {
        // Do nothing.
    }

}
