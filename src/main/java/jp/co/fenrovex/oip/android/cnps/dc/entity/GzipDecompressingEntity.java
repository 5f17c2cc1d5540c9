/*
 * Exposes a wrapped entity's body through gzip decompression while counting the compressed bytes
 * read, so progress can be compared with the compressed length given at construction.
 */
package jp.co.fenrovex.oip.android.cnps.dc.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import jp.co.fenrovex.oip.android.cnps.dc.utility.CountingInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Gzipファイルの解凍エンティティ
 */
public class GzipDecompressingEntity extends HttpEntityWrapper {

	long gzipedLength = -1;
	CountingInputStream cis = null;
    /**
     * コンストラクタ：エンティティ
     *
     * @param wrapped
     *            エンティティ
     * @param rawBodyLenght
     *            圧縮データの長さ
     */
	public GzipDecompressingEntity(final HttpEntity wrapped, long rawBodyLenght) {
		super(wrapped);
		gzipedLength = rawBodyLenght;
	}

	/**
	 * 入力Inpstreamからコンテント取得
	 *
	 */
	@Override
	public InputStream getContent() throws IOException {
		InputStream originStream = this.wrappedEntity.getContent();
		// The counter sits beneath the gzip stream, so it counts compressed bytes; each call
		// replaces it, so only the latest stream is measured.
		cis = new CountingInputStream(originStream);
		return new GZIPInputStream(cis);
	}

	public long getGZipedLength() {
		return gzipedLength;
	}
	
	/**
	 * Returns -1 until getContent has been called.
	 */
	public long getReadedLength() {
		if ( cis != null ) {
			return cis.getByteCount();
		}
		return -1;
	}

}
