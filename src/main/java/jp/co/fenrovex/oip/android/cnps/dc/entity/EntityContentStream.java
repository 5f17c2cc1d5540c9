package jp.co.fenrovex.oip.android.cnps.dc.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.fenrovex.oip.android.cnps.dc.utility.CustomUploadStream;

/**
 * 送信ボディのコンテントストリーム基底.
 * <p>
 * The body is read from its pieces in order; the sum of their lengths is the content length
 * that each entity keeps in its mTotalBytes.
 */
abstract class EntityContentStream extends InputStream {

    /** 部品ストリーム. */
    private final Vector<InputStream> mParts = new Vector<InputStream>();

    /** 合計サイズ. */
    private long mTotalBytes = 0;

    /** 連結ストリーム. */
    private InputStream mStream;

    /**
     * 部品の追加.
     * @param part 部品 (CustomUploadStreamは長さを持つ)
     */
    final void add(final CustomUploadStream part) {
        mParts.add(part);
        mTotalBytes += part.getContentLength();
    }

    /**
     * 長さが既知の部品の追加.
     * @param data データ
     */
    final void add(final byte[] data) {
        mParts.add(new java.io.ByteArrayInputStream(data));
        mTotalBytes += data.length;
    }

    /**
     * JSONの部品の追加.
     * @param keyValues キーと文字列値の組 (key1, value1, key2, value2, ...)
     */
    final void addJson(final String... keyValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                json.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // 文字列の値では発生しない
        }
        add(new CustomUploadStream(json.toString(), false));
    }

    /**
     * コンテント長さ取得.
     * @return 合計サイズ
     */
    final long getContentLength() {
        return mTotalBytes;
    }

    private InputStream stream() {
        if (mStream == null) {
            mStream = new SequenceInputStream(mParts.elements());
        }
        return mStream;
    }

    @Override
    public int read() throws IOException {
        return stream().read();
    }

    @Override
    public int read(final byte[] buffer, final int offset, final int length) throws IOException {
        return stream().read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        stream().close();
    }
}
