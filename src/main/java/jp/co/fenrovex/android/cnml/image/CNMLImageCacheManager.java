/*
 * Keeps decoded image bitmaps in two cache levels, an in-memory LRU and a disk LRU, for two sizes
 * chosen by an int flag: 0 for thumbnails and 1 for previews. One shared instance is created
 * lazily by getInstance and must be prepared with initialize, which builds the caches and records
 * the smaller display side used to size previews. findOrCreateBitmap checks the file type, builds
 * a string key from the info map, and looks in memory and then on disk. On a miss it decodes a
 * subsampled bitmap, applies EXIF orientation and exact scaling in ReduceBitmap, and stores the
 * result in both levels. The evict methods clear caches either on the caller's thread or on a
 * CNMLImageCacheTask thread.
 */
package jp.co.fenrovex.android.cnml.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import java.io.IOException;

import jp.co.fenrovex.android.cnml.CNMLManager;
import jp.co.fenrovex.android.cnml.common.CNMLACmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLDiskLruCache;
import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import jp.co.fenrovex.android.cnml.common.CNMLUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil;
import jp.co.fenrovex.android.cnml.image.type.CNMLImageInfoKey;

/**
 * @brief キャッシュ画像を管理するクラス
 * @class CNMLImageCacheManager
 * 画像のキャッシュを管理するクラスです<br>
 * ディスクとメモリ上に画像をキャッシュします<br>
 */
public class CNMLImageCacheManager {
    // サムネイルフルサイズ
    private static final int CACHE_THUMBNAIL_PIXEL = 96;
    // サムネイルキャッシュメモリサイズ
    private static final int CACHE_THUMBNAIL_DATA_MEM_SIZE = 1024 * 1024 * 4;
    // サムネイルキャッシュディスク数
    private static final int CACHE_THUMBNAIL_DATA_DISK_COUNT = 2048;
    // 印刷用プレビューキャッシュディスク数
    private static final int CACHE_PREVIEW_DATA_DISK_COUNT = 20;
    // プレビュースケール
    private static final float SCALE_PREVIEW_IMAGE = (float) 0.67;

    // インスタンス
    @Nullable
    protected static CNMLImageCacheManager instance;

    // サムネイルCache(Memory)
    @Nullable
    private LruCache<String, Bitmap> mMemoryThumbnailCache;

    // 印刷プレビューCache(Memory)
    @Nullable
    private LruCache<String, Bitmap> mMemoryPreviewCache;

    // サムネイルCache(Disk)
    @Nullable
    private CNMLDiskLruCache mDiskThumbnailCache;

    // 印刷プレビューCache(Disk)
    @Nullable
    private CNMLDiskLruCache mDiskPreviewCache;

    // 表示画面解像度
    private int mDisplayFit;

    /**
     * @fn getInstance
     * @brief インスタンス取得
     *
     * 本メソッドはデフォルトパラメータ無しの設定メソッドを隠ぺいするためのラッピングメソッドです。
     * @return CNMLImageCacheManager : 自クラスのインスタンス
     */
    @NonNull
    public static CNMLImageCacheManager getInstance() {
        // The first caller creates the object that every later caller receives.
        if (instance == null) {
            instance = new CNMLImageCacheManager();
        }
        return instance;
    }

    /**
     * @fn getInstance
     * @brief インスタンス取得
     *
     * 本メソッドは主にユニットテスト時に使用します。<br>
     * 外せない依存関係を注入するためにパラメータ付きの設定メソッドになっています。
     * @param cacheManager キャッシュマネージャ
     * @return CNMLImageCacheManager : 自クラスのインスタンス
     */
    @NonNull
    public static CNMLImageCacheManager getInstance(@Nullable CNMLImageCacheManager cacheManager) {
        // 検証ログ
        CNMLACmnLog.outStaticMethod(
                0, CNMLImageCacheManager.class,
                "getInstance()",
                "instance = " + (instance != null ? instance.getClass().getSimpleName() : "null") + ", "
                        + "defaultInstance = " + (cacheManager != null ? cacheManager.getClass().getSimpleName() : "null")
        );

        // The supplied manager is used only when no instance exists yet. Once one is set, the
        // argument is ignored and the existing instance is returned, so a test double passed after
        // getInstance() has already run has no effect.
        if (instance == null) {
            instance = ((cacheManager != null) ? cacheManager : new CNMLImageCacheManager());
        }
        return instance;
    }

    /**
     * @fn isSetUp
     * @brief インスタンス作成済チェック
     *
     * インスタンスが既に作成されているか確認します。
     * @return boolean : インスタンスが作成済かどうか
     */
    public static boolean isSetUp() {
        // This becomes true after the first getInstance call. terminate does not reset the
        // instance, so it stays true afterwards.
        return (instance != null);
    }

    /**
     * @fn initialize
     * @brief 初期化処理
     *
     * 当クラスを使用する前に必ずこのメソッドを呼び出して下さい<br>
     */
    public void initialize() {
        if (mMemoryThumbnailCache == null) {
            // Capacity is counted in bytes, not entries, because sizeOf is overridden. The limit
            // is 4,194,304 bytes; a 96x96 ARGB_8888 thumbnail has 384 row bytes and costs 36,864,
            // so about 113 fit before the least recently used one is dropped.
            mMemoryThumbnailCache = new LruCache<String, Bitmap>(CACHE_THUMBNAIL_DATA_MEM_SIZE) {
                @Override
                public int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
        }

        // Disk caches are created only when the external storage check passes. Otherwise the field
        // stays null and every lookup and store for that level is skipped.
        if (mDiskThumbnailCache == null && CNMLACmnUtil.checkExternalStorage(false)) {
            String cachePath = CNMLPathUtil.getPath(5);
            try {
                // On IOException the failure is logged and the field stays null, so a later
                // initialize call tries again.
                mDiskThumbnailCache = new CNMLDiskLruCache(cachePath, CACHE_THUMBNAIL_DATA_DISK_COUNT);
            } catch (IOException e) {
                CNMLACmnLog.out(e);
            }
        }

        if (mDiskPreviewCache == null && CNMLACmnUtil.checkExternalStorage(false)) {
            String cachePath = CNMLPathUtil.getPath(5);
            try {
                mDiskPreviewCache = new CNMLDiskLruCache(cachePath, CACHE_PREVIEW_DATA_DISK_COUNT);
            } catch (IOException e) {
                CNMLACmnLog.out(e);
            }
        }

        // This is 0 until initialize runs. getImageRect multiplies it by 0.67 for previews, so a
        // 1080x1920 display gives a 723-pixel preview square, and before initialize previews get a
        // zero size and decode nothing.
        mDisplayFit = Math.min(
                CNMLACmnUtil.getDisplayWidthPixels(CNMLManager.getContext()),
                CNMLACmnUtil.getDisplayHeightPixels(CNMLManager.getContext())
        );
    }

    /**
     * @brief キャッシュクリア
     * @fn terminate
     *
     * インスタンスがある場合、別スレッドでメモリ、ディスク上のキャッシュを削除し、キャッシュメンバをクリアします<br>
     */
    public static void terminate() {
        // With no instance this does nothing. Otherwise the background task evicts every cache and
        // then nulls the cache fields, so initialize must be called again before caching works.
        if (instance != null) {
            new CNMLImageCacheTask(CNMLImageCacheTask.TERMINATE).start();
        }
    }

    // trueなら呼び出し元で、falseなら別スレッドで全キャッシュを削除する
    public void evictAll(boolean fullTask) {
        // With true the eviction has finished when this returns. With false it runs on a new
        // thread and this returns at once.
        if (fullTask) {
            evictAllCache();
        } else {
            new CNMLImageCacheTask(CNMLImageCacheTask.EVICT_ALL).start();
        }
    }

    // trueなら呼び出し元で、falseなら別スレッドでメモリキャッシュを削除する
    public void evictMemory(boolean fullTask) {
        if (fullTask) {
            evictMemoryCache();
        } else {
            new CNMLImageCacheTask(CNMLImageCacheTask.EVICT_MEMORY).start();
        }
    }

    // trueなら呼び出し元で、falseなら別スレッドでサムネイル・プレビューキャッシュを削除する
    public void evictThumbnailAndPreview(boolean fullTask) {
        if (fullTask) {
            evictThumbnailAndPreviewCache();
        } else {
            new CNMLImageCacheTask(CNMLImageCacheTask.EVICT_THUMBNAIL_PREVIEW).start();
        }
    }

    // trueなら呼び出し元で、falseなら別スレッドで印刷用キャッシュを削除する
    public void evictPrint(boolean fullTask) {
        if (fullTask) {
            evictPrintCache();
        } else {
            new CNMLImageCacheTask(CNMLImageCacheTask.EVICT_PRINT).start();
        }
    }

    /**
     * @fn evictAllCache
     * @brief 全種類のキャッシュのクリア
     *
     * 作成した画像キャッシュを全種類分削除します<br>
     */
    public void evictAllCache() {

        //メモリー上のキャッシュを削除
        if (mMemoryThumbnailCache != null) {
            // Every cache is null-checked, so caches never built by initialize, or already cleared
            // by clearCacheMembers, are skipped.
            mMemoryThumbnailCache.evictAll();
        }

        if (mMemoryPreviewCache != null) {
            mMemoryPreviewCache.evictAll();
        }

        //キャッシュフォルダを削除
        if (mDiskThumbnailCache != null) {
            mDiskThumbnailCache.evictAll();
        }

        if (mDiskPreviewCache != null) {
            mDiskPreviewCache.evictAll();
        }
    }

    /**
     * @fn evictMemoryCache
     * @brief メモリ上のキャッシュを全て削除<br>
     *
     *
     */
    public void evictMemoryCache() {
        if (mMemoryThumbnailCache != null) {
            mMemoryThumbnailCache.evictAll();
        }
        if (mMemoryPreviewCache != null) {
            mMemoryPreviewCache.evictAll();
        }
    }

    /**
     * @fn evictPrintCache
     * @brief 印刷用にデバイスに転送された画像と印刷用プレビュー画像をキャッシュから削除します。
     *
     * 印刷用にデバイスに転送された画像と印刷用プレビュー画像をキャッシュから削除します。<br>
     * 印刷処理で一時的に作成された画像を削除します。<br>
     * 印刷に未対応のため未使用です。<br>
     */
    public void evictPrintCache() {
        // 未対応
    }

    /**
     * @fn evictThumbnailAndPreviewCache
     * @brief サムネイル・プレビュー画像をキャッシュ上から削除します。<br>
     *
     * サムネイル・プレビュー画像をキャッシュ上から削除します。<br>
     * @return void
     */
    public void evictThumbnailAndPreviewCache() {
        // Clears the same four caches as evictAllCache.
        if (mMemoryThumbnailCache != null) {
            mMemoryThumbnailCache.evictAll();
        }
        if (mMemoryPreviewCache != null) {
            mMemoryPreviewCache.evictAll();
        }
        if (mDiskThumbnailCache != null) {
            mDiskThumbnailCache.evictAll();
        }
        if (mDiskPreviewCache != null) {
            mDiskPreviewCache.evictAll();
        }
    }
    /**
     * @brief 画像キャッシュ処理
     * @param imageInfo CNMLImageInfo<br>
     * @param pixels サイズ<br>
     * @fn findOrCreateBitmap
     *
     * 画像のキャッシュを作成します<br>
     * @return CNMLImage キャッシュ画像情報<br>
     */
    @Nullable
    public CNMLImage findOrCreateBitmap(@Nullable SparseArray<Object> imageInfo, int pixels) {
        // 画像が生成可能か判断
        if (!canCreateBitmap(imageInfo, pixels)) {
            // Non-image file types at key 7 give null without touching any cache.
            return null;
        }
        //キャッシュ作成
        Bitmap cacheBitmap = null;
        String key = createKeyName(imageInfo, pixels);
        if (key != null) {
            // Memory is searched before disk. A null key, from a missing id or a negative key-9
            // value, skips the lookup and the creation and yields null.
            cacheBitmap = getCacheData(key, pixels);

            // キャッシュなければ作成
            if (cacheBitmap == null) {
                // A miss decodes, orients, scales and stores the bitmap. It can still return null,
                // for example when decoding fails or the flag is neither 0 nor 1.
                cacheBitmap = createBitmap(imageInfo, key, pixels);
            }
        }

        CNMLImage returnImage = null;
        // A missing bitmap gives null rather than a CNMLImage with empty data.
        if (cacheBitmap != null) {
            returnImage = new CNMLImage();
            returnImage.setKey(key);
            returnImage.setData(cacheBitmap);
        }

        return returnImage;
    }

    /**
     * @fn createBitmap
     * @param imageInfo キャッシュ画像作成元情報
     * @param key キャッシュKey
     * @param flag キャッシュサイズ
     * @return キャッシュ画像
     * @brief キャッシュ画像作成<br>
     *
     * キャッシュ画像を作成します<br>
     *
     */
    @Nullable
    public Bitmap createBitmap(@Nullable SparseArray<Object> imageInfo, String key, int flag) {
        // This is the target box for the flag: 96x96 for 0, a square based on the display for 1,
        // and an empty rect otherwise. The empty rect leaves w and h at 0, so decodeImageBitmap
        // returns null.
        Rect imageRect = getImageRect(imageInfo, flag);

        int w, h;
        if (imageRect != null) {
            w = imageRect.width();
            h = imageRect.height();
        } else {
            w = 0;
            h = 0;
        }

        // The decode skips EXIF rotation so that orientation is applied only once, in
        // scaleAndRotateBitmap.
        Bitmap bmp = decodeImageBitmap(imageInfo, w, h, flag);

        int orientation;
        // The EXIF orientation is read from the image at the path in key 8. Without an info map, 1
        // (no rotation or flip) is used.
        if (imageInfo != null) {
            // キー8: 画像パス
            orientation = CNMLACmnUtil.getExifOrientation(CNMLImageInfoKey.getStringValue(imageInfo, 8));

        } else {
            // EXIFの標準の向き
            orientation = 1;
        }

        // A failed decode stays null here, and putCacheData ignores null. Failures are therefore
        // never cached, and a later call tries again.
        bmp = scaleAndRotateBitmap(bmp, orientation, w, h, flag);

        // キャッシュへの登録
        putCacheData(key, bmp, flag);

        return bmp;
    }

    /**
     * @fn canCreateBitmap
     * @param info イメージ情報
     * @param flag キャッシュイメージフラグ
     * @return true/false
     * @brief キャッシュ画像作成可能チェック<br>
     *
     * キャッシュ画像の作成が可能かチェックします<br>
     * 条件を満たさない場合作成しません<br>
     *
     */
    public boolean canCreateBitmap(@Nullable SparseArray<Object> info, int flag) {
        // キー7: ファイルタイプ
        if (CNMLFileUtil.isImage(CNMLImageInfoKey.getIntValue(info, 7, 0))) {
            // The flag plays no part; only the file type at key 7, defaulting to 0, decides.
            return true;
        } else {
            return false;
        }
    }

    /**
     * @fn getAdditionalKeyName
     * @param info イメージ情報
     * @param flag キャッシュイメージサイズ
     * @return 付加KEY情報
     * @brief 付加キー情報取得<br>
     * アプリ線で個別に付加するキー情報を作成します<br>
     */
    @Nullable
    public String getAdditionalKeyName(@Nullable SparseArray<Object> info, int flag) {
        // A non-null return, for example from a subclass, is appended after "_" to the cache key.
        // This separates entries that share the same flag, id and key-9 value.
        return null;
    }

    /**
     * @fn createKeyName
     * @brief キャッシュKEY取得<br>
     *
     * キャッシュKEYを取得します<br>
     * キー生成ルールは{キャッシュイメージ種別}_{UniqueCacheID}_{画像情報キー9の値}_{付加キー情報}です<br>
     * @return キャッシュKEY
     */
    @Nullable
    private String createKeyName(@Nullable SparseArray<Object> info, int flag) {

        if (info == null) {
            return null;
        }

        // A missing id defaults to -1 and is rejected below.
        int imageId = CNMLImageInfoKey.getIntValue(info, 1, -1);
        int imageType = CNMLImageInfoKey.getIntValue(info, 9);

        String additional = getAdditionalKeyName(info, flag);
        // For example, flag 0, id 12 and key-9 value 0 give "0_12_0", and additional text "A"
        // makes it "0_12_0_A". A negative id or key-9 value gives no key, so the image is neither
        // looked up nor cached.
        if (imageId < 0 || imageType < 0) {
            return null;
        }

        StringBuilder key = new StringBuilder();
        key.append(flag);
        key.append("_");
        key.append(imageId);
        key.append("_");
        key.append(imageType);

        if (additional != null) {
            key.append("_");
            key.append(additional);
        }

        return key.toString();
    }

    /**
     * @brief 表示画面解像度取得
     * @fn getDisplayFit
     * @return 表示画面の幅と高さの小さい方
     */
    public int getDisplayFit() {
        return mDisplayFit;
    }

    /**
     * @brief キャッシュ画像取得
     * @param imageInfo CNMLImageInfo<br>
     * @param pixels サイズ<br>
     * @fn getImage
     *
     * 既に作られた画像のキャッシュを返します<br>
     * なかった場合生成しません<br>
     *
     */
    @Nullable
    public CNMLImage getImage(@Nullable SparseArray<Object> imageInfo, int pixels) {
        // 画像が生成可能か判断
        if (!canCreateBitmap(imageInfo, pixels)) {
            return null;
        }
        //キャッシュ作成
        Bitmap cacheBitmap = null;
        // This is the same lookup as findOrCreateBitmap, but a miss returns null instead of
        // decoding.
        String key = createKeyName(imageInfo, pixels);
        if (key != null) {
            cacheBitmap = getCacheData(key, pixels);
        }
        CNMLImage returnImage = null;
        if (key != null && cacheBitmap != null) {
            returnImage = new CNMLImage();
            returnImage.setKey(key);
            returnImage.setData(cacheBitmap);
        }

        return returnImage;
    }

    /**
     * @brief キャッシュ数チェック
     * @param imageInfo CNMLImageInfo<br>
     * @param pixels サイズ<br>
     * @fn hasImage
     *
     * キャッシュがあるかチェックします<br>
     * アプリ側で作成する場合用に用意しています<br>
     *
     */
    public boolean hasImage(@Nullable SparseArray<Object> imageInfo, int pixels) {
        // 画像が生成可能か判断
        if (!canCreateBitmap(imageInfo, pixels)) {
            return false;
        }

        // A null key makes containsKey return false.
        String key = createKeyName(imageInfo, pixels);

        // キャッシュの存在チェック

        return containsKey(key, pixels);
    }

    // EXIF Oriented処理を行っていないデータをデコードする
    @Nullable
    public Bitmap decodeImageBitmap(@Nullable SparseArray<Object> imageInfo, int requestWidth, int requestHeight, int flag) {
        // Zero or negative sizes, which flags other than 0 and 1 produce, return null before
        // anything is read.
        if (imageInfo == null || requestWidth <= 0 || requestHeight <= 0) {
            return null;
        }
        return ReduceBitmap.createImprecise(imageInfo, requestWidth, requestHeight, flag);
    }

    /**
     * @fn scaleAndRotateBitmap
     * @brief 縮小処理
     * @param orgBitmap 縮小元ビットマップ
     * @param exifOrientation 縮小元ビットマップのOriantationフラグ
     * @param requestWidth 出力画像幅
     * @param requestHeight 出力画像高さ
     * @param flag モード
     * @return ビットンマップ縮小画像
     * EXIFオリエンテーション適用しつつ、出力サイズにあわせたビットマップを返します。
     *
     */
    @Nullable
    public Bitmap scaleAndRotateBitmap(@Nullable Bitmap orgBitmap, int exifOrientation, int requestWidth,
            int requestHeight,
            int flag) {
        // This guard passes a failed decode through as null.
        if (orgBitmap == null || requestWidth <= 0 || requestHeight <= 0) {
            return null;
        }

        return ReduceBitmap.reducePrecise(orgBitmap, exifOrientation, requestWidth, requestHeight, flag);
    }

    /**
     * @brief キャッシュ画像取得
     * @param key キャッシュKEY
     * @param flag キャッシュイメージサイズ
     * @return ビットンマップ縮小画像
     * @fn getCacheData
     *
     * キャッシュ画像を取得します<br>
     *
     */
    @Nullable
    public Bitmap getCacheData(@Nullable String key, int flag) {
        if (key == null) {
            return null;
        }
        Bitmap bitmap = null;
        switch (flag) {
            // サムネイル系
            case 0: {
                if (mMemoryThumbnailCache != null) {
                    bitmap = mMemoryThumbnailCache.get(key);
                }
                // メモリーで取れなかった時のみDISKを検索
                if (bitmap == null && mDiskThumbnailCache != null) {
                    // A disk hit is returned without being copied into the memory cache, so the
                    // next lookup for the same key goes to disk again.
                    bitmap = mDiskThumbnailCache.get(key);
                }
            }
            break;
            // プレビュー系
            case 1: {
                if (mMemoryPreviewCache != null) {
                    bitmap = mMemoryPreviewCache.get(key);
                }
                if (bitmap == null && mDiskPreviewCache != null) {
                    bitmap = mDiskPreviewCache.get(key);
                }
            }
            break;
            // その他
            default:
                // Flags other than 0 and 1 have no cache and always miss.
                break;
        }
        return bitmap;
    }

    /**
     * @brief キャッシュKEY存在チェック<br>
     * @param key    キャッシュKEY
     * @param pixels 表示サイズ
     * @return 存在しているかどうか
     * @fn containsKey
     */
    public boolean containsKey(@Nullable String key, int pixels) {
        if (key == null) {
            return false;
        }

        boolean contains = false;
        Bitmap cache = null;
        switch (pixels) {
            // サムネイル系
            case 0: {
                if (mMemoryThumbnailCache != null) {
                    cache = mMemoryThumbnailCache.get(key);
                    // A memory hit counts as present, and the get also marks the entry as recently
                    // used. A memory miss, or a missing memory cache, falls through to the disk
                    // check, whose answer is returned.
                    contains = (Boolean) (cache != null);
                }
                // メモリーで取れなかった場合のみDISKを検索
                if (cache == null && mDiskThumbnailCache != null) {
                    contains = mDiskThumbnailCache.containsKey(key);
                }
            }
            break;
            // プレビュー系
            case 1: {
                if (mMemoryPreviewCache != null) {
                    cache = mMemoryPreviewCache.get(key);
                    contains = (Boolean) (cache != null);
                }
                // メモリーで取れなかった場合のみDISKを検索
                if (cache == null && mDiskPreviewCache != null) {
                    contains = mDiskPreviewCache.containsKey(key);
                }
            }
            break;
            // Other flag values report false.
            default:
        }
        return contains;
    }

    /**
     * @brief キャッシュ画像登録
     * @param key    キャッシュKEY
     * @param pixels 表示サイズ
     * @param bitmap バイナリ画像
     * @fn putCacheData
     *
     * 画像キャッシュをDISK/メモリーに登録します
     *
     */

    public void putCacheData(@Nullable String key, @Nullable Bitmap bitmap, int pixels) {
        if (bitmap == null || key == null) {
            return;
        }

        // Each level is written only when it lacks the key, so an existing entry is kept, not
        // replaced. Flags other than 0 and 1 store nothing.
        switch (pixels) {
            //サムネイル系
            case 0: {
                //Memory
                if (mMemoryThumbnailCache != null && mMemoryThumbnailCache.get(key) == null) {
                    mMemoryThumbnailCache.put(key, bitmap);
                }
                //Disk
                if (mDiskThumbnailCache != null && !mDiskThumbnailCache.containsKey(key)) {
                    mDiskThumbnailCache.put(key, bitmap);
                }
            }
            break;
            //プレビュー系
            case 1: {
                //Memory
                if (mMemoryPreviewCache != null && mMemoryPreviewCache.get(key) == null) {
                    mMemoryPreviewCache.put(key, bitmap);
                }

                //Disk
                if (mDiskPreviewCache != null && !mDiskPreviewCache.containsKey(key)) {
                    mDiskPreviewCache.put(key, bitmap);
                }
            }
        }
    }

    //キャッシュメンバのクリア
    public void clearCacheMembers() {
        // Afterwards every cache operation skips all levels until initialize rebuilds them. Disk
        // contents are not evicted here, which is why TERMINATE evicts first.
        mMemoryThumbnailCache = null;
        mMemoryPreviewCache = null;
        mDiskThumbnailCache = null;
        mDiskPreviewCache = null;
    }

    /**
     * @fn getImageRect
     * @brief キャッシュイメージのRECT取得<br>
     *
     * キャッシュイメージのRECTを取得します<br>
     * アプリ側でキャッシュイメージRECTを拡張する場合に使用します<br>
     *
     */
    @Nullable
    public Rect getImageRect(@Nullable SparseArray<Object> info, int flag) {
        // Any flag other than 0 or 1 returns this empty 0x0 rect.
        Rect rect = new Rect();

        if (flag == 0 || flag == 1) {
            int pixels;
            if (flag != 0) {
                // The preview side is mDisplayFit times 0.67, truncated, so 1080 gives 723.
                // Thumbnails use a fixed 96.
                pixels = (int) ((float) mDisplayFit * SCALE_PREVIEW_IMAGE);
            } else {
                pixels = CACHE_THUMBNAIL_PIXEL;
            }
            rect.set(0, 0, pixels, pixels);
        }

        return rect;
    }

    /**
     * Static helpers for the two image steps: a coarse subsampled decode from the path, then an
     * exact crop, scale and orientation transform.
     */
    public static class ReduceBitmap {

        private ReduceBitmap() {
        }

        public static Bitmap createImprecise(SparseArray info, int requestWidth, int requestHeight, int flag) {
            return createImprecisely(info, requestWidth, requestHeight, flag);
        }

        public static Bitmap reducePrecise(Bitmap orgBitmap, int exifOrientation, int requestWidth,
                int requestHeight,
                int mode) {
            return reducePrecisely(orgBitmap, exifOrientation, requestWidth, requestHeight, mode);
        }

        // 縮小デコードメソッド
        @Nullable
        private static Bitmap createImprecisely(@Nullable SparseArray<Object> info, int requestWidth, int requestHeight, int flag) {
            if (info == null) {
                return null;
            }
            Bitmap bmp = null;
            BitmapFactory.Options bmpFactoryOptions;

            String path = CNMLImageInfoKey.getStringValue(info, 8);
            int originalWidth = CNMLImageInfoKey.getIntValue(info, 5);
            int originalHeight = CNMLImageInfoKey.getIntValue(info, 6);
            int type = CNMLImageInfoKey.getIntValue(info, 7, 0);

            // Nothing is decoded without a path at key 8 and positive stored dimensions at keys 5
            // and 6.
            if (path == null || originalWidth <= 0 || originalHeight <= 0) {
                return bmp;
            }
            bmpFactoryOptions = new BitmapFactory.Options();
            bmpFactoryOptions.inJustDecodeBounds = false;
            // The subsample factor comes from the stored and requested sizes, so the decode lands
            // near the target size instead of loading the full image.
            bmpFactoryOptions.inSampleSize = CNMLUtil.calcInSampleSize(originalWidth, originalHeight,
                    requestWidth, requestHeight);
            //EXIFオリエンテーションの処理はOFF
            try {
                String content = null;
                // Type 100 passes the value at key 3 and type 201 the value at key 2 to
                // decodeImage. Any other type passes null.
                if (type == 100) {
                    content = CNMLImageInfoKey.getStringValue(info, 3);
                } else if (type == 201) {
                    content = CNMLImageInfoKey.getStringValue(info, 2);
                }
                bmp = CNMLUtil.decodeImage(path, bmpFactoryOptions, true, content);
            } catch (OutOfMemoryError e) {
                // Running out of memory during decode is logged and null is returned, which
                // callers treat as a miss.
                CNMLACmnLog.out(e);
            }
            return bmp;
        }

        // 縮小画像作成メソッド
        @Nullable
        private static Bitmap reducePrecisely(@Nullable Bitmap orgBitmap, int exifOrientation, int requestWidth,
                int requestHeight,
                int flag) {
            // Bitmaps with no width or height are returned unchanged.
            if (orgBitmap == null || orgBitmap.getWidth() <= 0 || orgBitmap.getHeight() <= 0) {
                return orgBitmap;
            }

            // 変換しない場合や変換に失敗した場合は元画像を返す
            Bitmap bmp = orgBitmap;
            float scale, scaleWidth, scaleHeight;
            int offsetX = 0, offsetY = 0;
            int selectWidth, selectHeight;
            final float reqW, reqH;
            selectWidth = orgBitmap.getWidth();
            selectHeight = orgBitmap.getHeight();

            // The transform starts from the orientation matrix. Scaling is appended with
            // postScale, so it applies after the orientation.
            Matrix transform = CNMLACmnUtil.exifOrientationToMatrix(exifOrientation);

            // EXIFの向き2〜8は反転・回転を伴う
            if (((requestWidth > 0) && orgBitmap.getWidth() != requestWidth) ||
                    ((requestHeight > 0) && orgBitmap.getHeight() != requestHeight) ||
                    (exifOrientation >= 2 &&
                            exifOrientation <= 8)) {
                // This branch runs when the size differs from the request or the orientation needs
                // a flip or rotation.
                reqW = (float) requestWidth;
                scaleWidth = reqW / (float) orgBitmap.getWidth();
                reqH = (float) requestHeight;
                scaleHeight = reqH / (float) orgBitmap.getHeight();
                switch (flag) {
                    case 0: {
                        //CENTERCROPだった場合の処理
                        scale = Math.max(scaleWidth, scaleHeight);
                        // Center crop uses the larger ratio so that the box is filled. For 400x300
                        // into 96x96 the ratios are 0.24 and 0.32, so scale is 0.32; the source
                        // window is round(96/0.32) = 300 square at offset (50, 0), scaled to
                        // 96x96. A scale of 1 or more leaves the window and size alone, so small
                        // images are not enlarged.
                        if (0f < scale && scale < 1f) {
                            selectWidth = Math.round(reqW / scale);
                            selectHeight = Math.round(reqH / scale);
                            offsetX = (orgBitmap.getWidth() - selectWidth) / 2;
                            offsetY = (orgBitmap.getHeight() - selectHeight) / 2;
                            transform.postScale(scale, scale);
                        }
                        break;
                    }
                    case 1: {
                        // Fit-inside uses the smaller ratio, keeps the whole image without
                        // cropping, and can enlarge. For 4000x3000 into 723x723 the ratios are
                        // 0.18075 and 0.241, so the result is about 723x542.
                        scale = Math.min(scaleWidth, scaleHeight);
                        transform.postScale(scale, scale);
                        break;
                    }
                }
            }

            // An identity matrix means no orientation change and no scaling, so the original
            // bitmap itself is returned.
            if (!transform.isIdentity()) {

                try {
                    bmp = CNMLUtil.createAffineBitmap(
                            orgBitmap,
                            offsetX, offsetY,
                            selectWidth, selectHeight,
                            transform,
                            true, true
                    );

                } catch (OutOfMemoryError e) {
                    // On out of memory the untransformed original is returned, and createBitmap
                    // caches it.
                    CNMLACmnLog.out(e);
                }
            }
            return bmp;
        }
    }
}
