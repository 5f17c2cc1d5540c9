package io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A ChunkedInputStream handles Transfer-Encoding chunked responses and it returns decoded resource.
 */
public final class ChunkedInputStream extends InputStream {
	// Backing stream which should start from first chunk size line.
	public final InputStream source;
	
	// Inner buffer to store decoded response.
	public ByteArrayInputStream decoded = null;
	
	// Indicates whether the end of chunk is reached or not.
	public boolean ended = false;

	/**
	 * Instantiates ChunkedInputStream.
	 * @param source Input stream which this class wraps.
	 */
	public ChunkedInputStream( InputStream source ) {
		this.source = source;
	}

	/**
	 * Decodes chunked byte stream and stores decoded in the inner buffer.
	 * @param source Input stream which shall be decoded.
	 */
	public final void decodeChunks( InputStream source ) throws IOException {
		ByteArrayOutputStream temp = new ByteArrayOutputStream();
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		
		byte[] read_buff = new byte[1];
		byte[] chunk_buff;
		
		int short_read = 0;
		int read;
		int read_s;
		int read_r;
		int chunk_size;
		int total_read;
		int total_read_s;
		
		Integer decoded_size;
		String line_str;
		
		read = 1;
		read_r = 13;
		total_read = 0;
		
		while ( read != -1 ) {
			//chunk-size [ chunk-extension ] CRLF
			//chunk-data CRLF
			
			if ( short_read == 1 ) {
				// read chunks
				line_str = line.toString();
				if ( line_str.contains( ";" ) ) {
					line_str = line_str.substring( 0, line_str.indexOf( ';' ) );
				}
				else {
					line_str = line_str.trim();
				}
				
				try {
					decoded_size = Integer.decode( "0x" + line_str );
				}
				catch( NumberFormatException e ) {
					throw new NumberFormatException( "Malformed chunked-body." );
				}
				
				chunk_size = decoded_size;
				if ( chunk_size < 0 ) {
					throw new NumberFormatException( "Malformed chunked-body." );
				}
				chunk_buff = new byte[ Math.min( chunk_size, 8192 ) ];
				total_read_s = 0;
				
				while ( ( read_s = source.read( chunk_buff, 0, Math.min( chunk_buff.length, chunk_size - total_read_s ) ) ) != -1 ) {
					total_read_s += read_s;
					temp.write( chunk_buff, 0, read_s );
					
					if ( total_read_s >= chunk_size ) {
						break;
					}
				}
				
				if ( total_read_s != chunk_size ) {
					throw new IOException( "Malformed chunked-body." );
				}
				else {
					read_s = source.read();
					read_r = source.read();
					
					//CRLF
					if ( read_s != 13 || read_r != 10 ) {
						throw new IOException( "Malformed chunked-body." );
					}
				}
				
				break;
			}
			else {
				// read line
				read = source.read( read_buff, 0, 1 );
				
				if ( read != -1 ) {
					if ( read_buff[ 0 ] == (byte) read_r ) {
						total_read++;
						
						if ( total_read > 1 ) {
							short_read = 1;
						}
						else {
							if ( total_read % 2 == 0 ) {
								read_r = 13;
							}
							else {
								read_r = 10;
							}
						}
					}
					else {
						read_r = 13;
						total_read = 0;
					}
					
					line.write( read_buff[ 0 ] );
					
					if ( line.size() == 1 ) {
						if ( line.toByteArray()[ 0 ] == 48 ) { // 0 in decimal means end of chunks...
							ended = true;
							break;
						}
					}
				}
			}
		}
		
		if ( ended ) {
			read_r = 13;
			total_read = 0;
			
			while ( read != -1 ) {
				read = source.read( read_buff, 0, 1 );
				
				if ( read != -1 ) {
					if ( read_buff[ 0 ] == (byte) read_r ) {
						total_read++;
						
						if ( total_read <= 3 ) {
							if ( total_read % 2 == 0 ) {
								read_r = 13;
							}
							else {
								read_r = 10;
							}
						}
						else {
							buffer.write( read_buff[ 0 ] );
							break;
						}
					}
					else {
						read_r = 13;
						total_read = 0;
					}
					
					buffer.write( read_buff, 0, read );
				}
			}
		}
		
		decoded = new ByteArrayInputStream( temp.toByteArray() );
	}

	/**
	 * Reads the decoded next byte.
	 * @return Read data or -1 if EOF is reached.
	 * @throws IOException
	 */
	@Override
	public int read() throws IOException {
		if ( ended ) {
			return -1;
		}
		
		if ( decoded == null || decoded.available() <= 0 ) {
			decodeChunks( source );
		}
		return decoded.read();
	}
	
	/**
	 * Reads decoded bytes into the given array.
	 * @return Number of bytes read or -1 if EOF is reached.
	 * @throws IOException
	 */
	@Override
	public int read( byte[] b ) throws IOException {
		if ( ended ) {
			return -1;
		}
		
		if ( decoded == null || decoded.available() <= 0 ) {
			decodeChunks( source );
		}
		return decoded.read( b );
	}
	
	/**
	 * Reads decoded bytes into the given range of the array.
	 * @return Number of bytes read or -1 if EOF is reached.
	 * @throws IOException
	 */
	@Override
	public int read( byte[] b, int off, int len ) throws IOException {
		if ( ended ) {
			return -1;
		}
		
		if ( decoded == null || decoded.available() <= 0 ) {
			decodeChunks( source );
		}
		return decoded.read( b, off, len );
	}
}
