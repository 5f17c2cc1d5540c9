package jp.co.fenrovex.oip.android.cnps.dc.utility;

import java.io.IOException;
import java.io.InputStream;

/**
 * 読み込んだ件数を取得可能なインプットストリーム.
 */
public class CountingInputStream extends java.io.InputStream {
    /** デリゲートされたインプットストリーム. */
    final InputStream inputStream;
    /** 読み込まれたバイト数. */
    long byteCount = 0;

    /**
     * インスタンス生成.
     * @param stream インプットストリーム
     */
    public CountingInputStream(final InputStream stream) {
        inputStream = stream;
    }

    /**
     * 読み込んだ件数取得メソッド.
     * @return byteCount 読み込んだ件数
     */
    public long getByteCount() {
        return byteCount;
    }

    /**
     * 1byteを読み込むメソッド.
     * @return 読み込んだデータ(終端の場合は-1)
     * @throws IOException 例外
     */
    public int read() throws IOException {
        int data = inputStream.read();
        // -1 marks end of stream and is not counted, so byteCount matches the bytes actually
        // handed to the caller.
        if (data >= 0) {
            byteCount++;
        }
        return data;
    }

    /**
     * 配列サイズ数を読み込むメソッド.
     * @param values 読み込み先バッファ
     * @param offset オフセット
     * @param bufSize バッファサイズ
     * @return 読み込んだバイト数(終端の場合は-1)
     * @throws IOException 例外
     */
    public int read(final byte[] values, final int offset, final int bufSize)
            throws IOException {
        final int size = inputStream.read(values, offset, bufSize);
        // An end-of-stream result of -1 adds nothing, so the count never goes down at the end.
        byteCount += (size >= 0) ? size : 0;
        return size;
    }

    /**
     * デリゲートされたインプットストリームを閉じるメソッド.
     * @throws IOException 例外
     */
    @Override
    public void close() throws IOException {
        inputStream.close();
    }

}
