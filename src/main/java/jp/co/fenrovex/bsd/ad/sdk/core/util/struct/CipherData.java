package jp.co.fenrovex.bsd.ad.sdk.core.util.struct;

/**
 * 暗号化したデータと、その復号に使うパラメータの組.
 */
public class CipherData {
    /** 暗号化したデータ. */
    private final byte[] mData;
    /** 復号のパラメータ. */
    private final byte[] mParams;

    public CipherData(byte[] data, byte[] params) {
        mData = data;
        mParams = params;
    }

    public byte[] getData() {
        return mData;
    }

    public byte[] getParams() {
        return mParams;
    }
}
