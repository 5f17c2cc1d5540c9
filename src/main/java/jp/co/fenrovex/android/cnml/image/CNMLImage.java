package jp.co.fenrovex.android.cnml.image;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

/**
 * @brief キャッシュ画像クラス
 * @class CNMLImage
 * 
 * キャッシュ画像クラスです。
 */
public class CNMLImage {
    /**
     * @brief キャッシュ画像データ
     * @var mData
     * 
     *キャッシュ画像データです。
     */
    @Nullable
    private Bitmap mData;

    /**
     * @brief キャッシュ画像KEY
     * @var mKey
     * 
     *キャッシュ画像KEYです。
     */
    @Nullable
    private String mKey;

    /**
     * @brief キャッシュ画像データ取得
     * @return キャッシュ画像データ
     * @fn getData
     * 
     *キャッシュ画像データを取得します。
     */
    @Nullable
    public Bitmap getData() {
        // The setters accept null, but the cache manager hands out an instance only when both the
        // bitmap and the key are non-null.
        return mData;
    }

    /**
     * @brief キャッシュ画像KEY取得
     * @return キャッシュ画像KEY
     * @fn getKey
     * 
     *キャッシュ画像KEYを取得します。
     */
    @Nullable
    public String getKey() {
        return mKey;
    }

    /**
     * @brief キャッシュ画像データ設定
     * @param data  キャッシュ画像データ
     * @fn setData
     * 
     *キャッシュ画像データを設定します。
     */
    public void setData(@Nullable Bitmap data) {
        mData = data;
    }

    /**
     * @brief キャッシュ画像KEY設定
     * @param key  キャッシュ画像KEY
     * @fn setKey
     * 
     *キャッシュ画像KEYを設定します。
     */
    public void setKey(@Nullable String key) {
        // The key is the string the bitmap is stored under in the cache manager, e.g. "0_12_0".
        mKey = key;
    }
}
