/*
 * Builds the SparseArray info maps that CNMLImageCacheManager reads, keyed by small ints: 1 holds
 * the cache id, 4 the EXIF orientation (-1 when not known), 5 and 6 the width and height, 7 the
 * file type, 8 the path, and 9 the orientation argument. The manager builds its cache key from
 * keys 1 and 9 and chooses whether to cache from key 7. The cursor variant also stores the cursor
 * at key 0, and createImageInfo stores the extra object at key 99.
 */
package jp.co.fenrovex.android.cnml.image;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.fenrovex.android.cnml.CNMLManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil;

/**
 * @class CNMLImageInfoCreator
 * @brief キャッシュ画像情報取得クラス
 *
 * 画像キャッシュ要求時に利用する画像情報を作成します<br>
 * 利用する際はSparseArrayで作成します<br>
 * SparseArrayを自作するのでなければ必ず使用して下さい<br>
 */
public final class CNMLImageInfoCreator {

    // Default constructor protection.
    private CNMLImageInfoCreator() {
    }

    /**
     * @brief 画像情報作成
     * @param path 画像パス
     * @param orientation オリエンテーション
     * @param width 画像幅
     * @param height 画像高さ
     * @param type 画像タイプ
     * @param original 画像その他情報
     * @fn createImageInfo
     *
     * 画像情報を作成します<br> type, path, original情報は多様な画像形式に対応するため<br>
     * 自由に拡張可能です<br>
     *
     */

    @NonNull
    public static SparseArray<Object> createImageInfo(
            @Nullable String path, int orientation, int width, int height,
            int type, @Nullable Object original) {

        // 要素格納宣言
        SparseArray<Object> info = new SparseArray<>();
        // A fresh id from CNMLUniqueCacheIdManager goes under key 1 and becomes the middle part of
        // the cache key.
        int imageId = CNMLUniqueCacheIdManager.getUniqueCacheId();
        info.put(1, imageId);
        info.put(4, -1);
        info.put(5, width);
        info.put(6, height);
        info.put(9, orientation);
        info.put(8, path);
        info.put(7, type);
        info.put(99, original);
        return info;
    }

    /**
     * @brief カーソルから画像情報作成
     * @param cr Cursor
     * @fn cursorToImageInfo
     *
     * カーソルから画像情報を作成します<br>
     *
     */
    @NonNull
    public static SparseArray<Object> cursorToImageInfo(@Nullable Cursor cr, int orientation) {
        // These defaults remain if the cursor is null or a read throws. Because the catch covers
        // any Throwable, values read before the failure are kept: a missing ORIENTATION column
        // leaves path, type and id set but exifOrientation at -1.
        Integer imageId = 0;
        Integer width = 0;
        String path = null;
        Integer height = 0;
        int type = 0;
        int exifOrientation = -1; //Exifから未取得
        try {
            if (cr != null) {
                path = cr.getString(cr.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                type = CNMLFileUtil.pathToFileType(path);
                imageId = cr.getInt(cr.getColumnIndexOrThrow(BaseColumns._ID));
                int columnOrientation = cr.getInt(cr.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION));

                // ファイルタイプ100の場合はカーソルのorientationを使わない
                if (type != 100) {
                    exifOrientation = columnOrientation;
                }
            }
        } catch (Throwable t) {
            CNMLACmnLog.out(t);
        }
        SparseArray<Object> info = new SparseArray<>();
        // The cursor itself is stored at key 0, and the width and height keys are always 0 on this
        // path.
        info.put(0, cr);
        info.put(1, imageId);
        info.put(4, exifOrientation);
        info.put(5, width);
        info.put(6, height);
        info.put(9, orientation);
        info.put(8, path);
        info.put(7, type);
        return info;
    }

    /**
     * @brief 画像パスから画像情報作成
     * @param path 画像パス
     * @fn pathToImageInfo
     *
     * 画像パスから画像情報を作成します<br>
     *
     */
    @NonNull
    public static SparseArray<Object> pathToImageInfo(@Nullable String path, int orientation) {
        SparseArray<Object> info = new SparseArray<>();
        int imageId = CNMLUniqueCacheIdManager.getUniqueCacheId();
        info.put(1, imageId);
        info.put(4, -1);
        info.put(5, 0);
        info.put(6, 0);
        info.put(9, orientation);
        info.put(8, path);
        int type = CNMLFileUtil.pathToFileType(path);
        // When detecting the type from the path alone gives 0, detection is retried with the
        // application context.
        if (type == 0) {
            type = CNMLFileUtil.pathToFileType(CNMLManager.getContext(), path);
        }
        info.put(7, type);
        return info;
    }
}
