package io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wrapper class for other input streams which also define the limit of the stream. Use this class
 * to simplify jobs of all aspects of reading limited amount of data from backing stream.
 */
public final class LimitedInputStream extends InputStream {
	// Inner source stream.
	public InputStream source;

	// Amount of read bytes.
	public int position;

	// Maximum amount of read bytes.
	public int limit;

	/**
	 * Reads the next byte until limit is reached.
	 * @return Read data or -1 if EOF is reached or limit is reached.
	 * @throws IOException
	 */
	@Override
	public int read() throws IOException {
		if ( position < limit ) {
			position++;
			return source.read();
		}
		else {
			return -1;
		}
	}
	
	/**
	 * Reads bytes into the given array while the limit is not reached.
	 * @return Result of the backing read or -1 if limit is reached.
	 * @throws IOException
	 */
	@Override
	public int read( byte[] b ) throws IOException {
		if ( position < limit ) {
			int read = source.read( b, 0, Math.min( b.length, limit - position ) );
			if ( read > 0 ) position += read;
			return read;
		}
		else {
			return -1;
		}
	}
	
	/**
	 * Reads bytes into the given range of the array while the limit is not reached.
	 * @return Result of the backing read or -1 if limit is reached.
	 * @throws IOException
	 */
	@Override
	public int read( byte[] b, int off, int len ) throws IOException {
		if ( position < limit ) {
			int read = source.read( b, off, Math.min( len, limit - position ) );
			if ( read > 0 ) position += read;
			return read;
		}
		else {
			return -1;
		}
	}
}
