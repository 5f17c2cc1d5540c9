/*
 * Obtains key material from the native "mscan" library and wraps it as a SecretKeySpec, using the
 * algorithm name decoded as UTF-8 from CNMLKeyData.algorithm; a null native result or any failure
 * returns null.
 */
package cpb.jp.co.canon.android.cnml.util.param;

import app.crypto2.CNMLKeyData;

import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CNMLNativeParam {

    static {
        System.loadLibrary("mscan");
    }

    /**
     *
     * SecretKeySpec パラメータの生成
     *
     * @return SecretKeySpec パラメータ (生成失敗した場合: null)
     */
    @Nullable
    public static SecretKey generateParam() {

        /* NDK によるパラメータ生成 */
        String paramStr = nativeGetParam();

        /* 生成結果判定 */
        if (paramStr != null) {

            try {

                /* アルゴリズム名の取得 */
                String algorithm = new String(CNMLKeyData.algorithm, "UTF-8");

                // Key bytes come from the native string in the platform default charset; if
                // SecretKeySpec rejects the arguments, the exception is caught and the method
                // falls through to null.
                return new SecretKeySpec(paramStr.getBytes(), algorithm);

            } catch (IllegalArgumentException | UnsupportedEncodingException e) {

                /* 例外発生時 */
                /* SecretKeySpec は、生成しない */
            }
        }

        return null;
    }

    /**
     * NDK による SecretKeySpec パラメータの生成
     *
     * @return パラメータ文字列
     */
    private static native String nativeGetParam();

}
