/*
 * Presents an ordered list of in-memory byte streams as one InputStream, built either from a
 * source stream compressed with gzip or from a boundary string that is optionally gzipped. The
 * constructors fill the list and set mTotalBytes, so getContentLength is known before any byte is
 * read. Reads, skip and available share the mPosition index and move it to the next stream once
 * the current one is exhausted. mark and reset save and restore that index together with the
 * current stream's own mark. If the gzip conversion in the stream constructor throws, the
 * exception is kept and rethrown by the read methods.
 */
package jp.co.fenrovex.oip.android.cnps.dc.utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

import jp.co.fenrovex.oip.android.cnps.dc.type.ConstValueType;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.CbioLog;

/**
 * インプットストリームリスト.
 */
public class CustomUploadStream extends InputStream {

    /** 現在のストリームポジション. */
    private int mPosition = 0;
    /** マークポジション. */
    private int mMarkPosition = 0;
    /** 合計サイズ. */
    private long mTotalBytes = -1;
    /** ストリームリスト. */
    ArrayList<InputStream> mInputStreamList = new ArrayList<InputStream>();
    /** 変換時に発生した例外. */
    private IOException mSourceError = null;

    /**
     * コンストラクタ.
     * <p>
     * gzip変換用
     * @param sourceStream ストリーム
     */
    public CustomUploadStream(final InputStream sourceStream) {
        // ストリームサイズ
        mTotalBytes = 0;
        // The whole compressed result is held in memory, so memory use grows with the compressed
        // size of the source.
        final ByteArrayOutputStream temployboutputStream = new ByteArrayOutputStream();
        // ストリームを利用して、メモリ内に圧縮データを生成
        int length = 0;
        long temptime = System.currentTimeMillis();
        CbioLog.outObjectInfo(3, this,
                "CustomInputStream",
                "gzip変換開始");
        try {
            final byte[] buffer = new byte[ConstValueType.READ_BUFFER_SIZE];
            final GZIPOutputStream gzipOutputStream = new GZIPOutputStream(
                    temployboutputStream);
            // The loop runs until read returns -1; a read of 0 bytes writes nothing but does not
            // end the loop.
            do {
                length = sourceStream.read(buffer);
                if (length > 0) {
                    gzipOutputStream.write(buffer, 0, length);
                }
            } while (length >= 0);
            // Closing the gzip stream writes the remaining deflated data and the gzip trailer, so
            // the byte array taken afterwards holds a complete gzip stream.
            gzipOutputStream.flush();
            gzipOutputStream.close();

            // mTotalBytes starts at 0, so it becomes the compressed length; for example, a source
            // that compresses to 3,000 bytes reports a content length of 3000.
            mTotalBytes += temployboutputStream.toByteArray().length;

            ByteArrayInputStream inputStream = new ByteArrayInputStream(
                    temployboutputStream.toByteArray());
            // On failure nothing is added, so the list stays empty and the content length stays 0.
            mInputStreamList.add(inputStream);
        } catch (IOException e) {
            // 変換に失敗した場合はストリームを追加しない
            mSourceError = e;
        }
        CbioLog.outObjectInfo(3, this, "CustomInputStream",
                "gzip変換完了" + " - " + (System.currentTimeMillis() - temptime) + " ms");
    }

    /**
     * コンストラクタ.
     * <p>
     * 文字列バイト配列変換
     * @param boundary バウンダリ文字列
     * @param gzip gzipモード
     */
    public CustomUploadStream(final String boundary, final boolean gzip) {
        mTotalBytes = 0;
        final ByteArrayOutputStream temployboutputStream = new ByteArrayOutputStream();
        long temptime = System.currentTimeMillis();
        CbioLog.outObjectInfo(3, this, "CustomInputStream",
                "gzip変換開始");
        try {
            if (gzip) {
                // メモリ内に圧縮データを生成
                int length = 0;
                final byte[] buffer = new byte[ConstValueType.READ_BUFFER_SIZE];
                // バウンダリをバイト化するためのインプットストリーム生成
                InputStream inputStream = null;
                // getBytes uses the platform default charset, and the same bytes are counted and
                // streamed.
                inputStream = new ByteArrayInputStream(boundary.getBytes());
                // 圧縮
                final GZIPOutputStream gzipOutputStream = new GZIPOutputStream(
                        temployboutputStream);
                do {
                    length = inputStream.read(buffer);
                    if (length > 0) {
                        gzipOutputStream.write(buffer, 0, length);
                    }
                } while (length >= 0);

                gzipOutputStream.flush();
                gzipOutputStream.close();
                // ストリームサイズ
                mTotalBytes += temployboutputStream.toByteArray().length;

                inputStream = new ByteArrayInputStream(
                        temployboutputStream.toByteArray());
                mInputStreamList.add(inputStream);
            } else {
                // Without gzip the length is the raw byte count; for example, a boundary of
                // "--abc" plus CRLF gives 7.
                final byte[] buf = boundary.getBytes();
                mTotalBytes = buf.length;
                mInputStreamList.add(new ByteArrayInputStream(buf));
            }

        } catch (IOException e) {
            // 変換に失敗した場合はストリームを追加しない
        }
        CbioLog.outObjectInfo(3, this, "CustomInputStream",
                "gzip変換完了" + " - "
                        + (System.currentTimeMillis() - temptime) + " ms");
    }

    /**
     * Returns only the current stream's remaining count, not the total across all streams, and it
     * moves mPosition past any streams that report 0.
     */
    @Override
    public int available() throws IOException {
        // 現在のストリームポジションから残り容量を取得する
        while (mPosition < mInputStreamList.size()) {
            int available = mInputStreamList.get(mPosition).available();
            if (available > 0) {
                return available;
            }
            // ストリームポジションを進める
            mPosition++;
        }
        return 0;
    }

    /**
     * Streams are closed in list order; if one close throws, the later ones are not closed.
     */
    @Override
    public void close() throws IOException {
        // すべてのストリームのクローズ.
        for (int position = 0; position < mInputStreamList.size(); position++) {
            mInputStreamList.get(position).close();
        }
    }

    /**
     * コンテント長さ取得.
     * @return mTotalBytes コンテント長さ
     */
    public long getContentLength() {
        return mTotalBytes;
    }

    /**
     * If every stream has already been read, only the index is saved.
     */
    @Override
    public void mark(final int readLimit) {
        mMarkPosition = mPosition;
        if (mPosition < mInputStreamList.size()) {
            mInputStreamList.get(mPosition).mark(readLimit);
        }
    }

    /**
     * An empty list reports true.
     */
    @Override
    public boolean markSupported() {
        for (int i = 0; i < mInputStreamList.size(); i++) {
            // 一つでもマーク未対応の場合はマーク未対応として返す.
            if (!mInputStreamList.get(i).markSupported()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int read() throws IOException {
        // A stored conversion error is thrown before any data is returned.
        if (mSourceError != null) {
            throw mSourceError;
        }
        // ストリームの中から1Byte読み込む
        while (mPosition < mInputStreamList.size()) {
            int read = mInputStreamList.get(mPosition).read();
            if (read >= 0) {
                return read;
            }
            // ストリームポジションを進める
            mPosition++;
        }
        return -1;
    }

    @Override
    public int read(final byte[] byteData) throws IOException {
        return read(byteData, 0, byteData.length);
    }

    /**
     * Fills the buffer from successive streams until length bytes are copied; with streams of 5
     * and 10 bytes and a request for 8, the first gives 5 (length left is 3), its next read
     * returns -1 so the position moves on, and the second gives 3, so 8 is returned.
     */
    @Override
    public int read(final byte[] byteData, final int offset, int length)
            throws IOException {
        if (mSourceError != null) {
            throw mSourceError;
        }
        int availableSize = 0;

        // ストリームの中からデータ読み込みを行う
        int readedSize = -1;
        while (mPosition < mInputStreamList.size()) {
            while (true) {
                readedSize = mInputStreamList.get(mPosition).read(byteData,
                        offset + availableSize, length);
                if (readedSize > 0) {
                    availableSize += readedSize;
                    length -= readedSize;
                    if (length == 0) {
                        return availableSize;
                    }
                } else if (readedSize == 0) {
                    return availableSize;
                } else {
                    // A result of -1 ends this stream's turn and moves to the next stream.
                    break;
                }
            }

            // ストリームポジションを進める
            mPosition++;
        }
        // -1 is returned only when the streams are used up and this call copied nothing.
        if (readedSize < 0) {
            if (availableSize == 0) {
                return -1;
            } else {
                return availableSize;
            }
        } else {
            return availableSize;
        }
    }

    /**
     * Only the stream at the restored index is reset to its own mark.
     */
    @Override
    public synchronized void reset() throws IOException {
        // ストリームポジションをマーク時のポジションに戻す
        mPosition = mMarkPosition;
        // ストリームのリセットを行う
        if (mPosition < mInputStreamList.size()) {
            mInputStreamList.get(mPosition).reset();
        }
    }

    /**
     * Skips across streams; with streams of 4 and 10 bytes, skipping 6 takes 4 from the first,
     * moves on with n at 2, then takes 2 from the second and returns 6.
     */
    @Override
    public long skip(long n) throws IOException {
        long skiped = 0;
        while (mPosition < mInputStreamList.size()) {
            //スキップしたサイズを取得する
            long s = mInputStreamList.get(mPosition).skip(n);
            skiped += s;
            n -= s;
            if (n == 0) {
                break;
            }
            // ストリームポジションを進める
            mPosition++;
        }
        return skiped;
    }

}
