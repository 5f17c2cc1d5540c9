/*
 * Extends the generic image cache manager so that cache type 2 holds print-preview bitmaps, while
 * every other type is passed to the superclass. The app sets a paper size, orientation and preview
 * scale as static state. These feed both the type-2 cache key (getAdditionalKeyName) and the
 * layouter that decodeImageBitmap uses to render a preview page. Type-2 lookups check a one-entry
 * in-memory LruCache first, then a disk cache created with the unlimited count. initialize must
 * run before either cache exists, and clearCacheMembers drops both again. getInstance lazily
 * creates the shared instance kept in the superclass field.
 */
package jp.co.fenrovex.android.cnml.print.image;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.LruCache;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import jp.co.fenrovex.android.cnml.common.CNMLACmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLDiskLruCache;
import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.image.CNMLImage;
import jp.co.fenrovex.android.cnml.image.CNMLImageCacheManager;
import jp.co.fenrovex.android.cnml.image.type.CNMLImageInfoKey;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingPageOrientationType;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingPageSizeType;
import jp.co.fenrovex.android.cnml.print.image.layouter.CNMLPrintLayouter;
import jp.co.fenrovex.android.cnml.print.util.CNMLPrintLayoutInfo;

/*
 * キャッシュ利用する。
 * 印刷プレビューの描画は面付け後にキャッシュする。
 */

/**
 * キャッシュ管理クラス(印刷専用)<br>
 * キャッシュ種別 2 を印刷用として扱う。
 */
public class CNMLPrintImageCacheManager extends CNMLImageCacheManager {
    /**
     * 印刷画像用(メモリ上)のキャッシュ数
     *
     */
    private static final int CAHCE_PRINT_DATA_MEM_COUNT = 1;

    /**
     * 印刷画像用(ディスク上)のキャッシュ数(無制限)
     *
     */
    private static final int CAHCE_PRINT_DATA_DISK_COUNT = -1;

    /**
     * 印刷プレビューの品質を設定<br>
     * プレビュー作成時の用紙との比率を指定する。<br>
     * プレビュー表示で用紙の大きさを基準にするのが標準。<br>
     * プレビュー表示されるサイズ　＝　標準の用紙サイズ　＊　プレビュー倍率設定値 <br/>
     * 　　　<br/>
     *     1.0<br/>
     *     0.5<br/>
     *     0.32<br/>
     */
    @SuppressWarnings("unused")
    public static final float PRINT_PREVIEW_QUALITY_HIGH = 1.0f;
    /**
     * 印刷プレビューの品質を設定<br>
     * プレビュー作成時の用紙との比率を指定する。<br>
     * プレビュー表示で用紙の大きさを基準にするのが標準。<br>
     * プレビュー表示されるサイズ　＝　標準の用紙サイズ　＊　プレビュー倍率設定値<br>
     *
     */
    public static final float PRINT_PREVIEW_QUALITY_STANDARD = 0.5f;
    /**
     * 印刷プレビューの品質を設定<br>
     * プレビュー作成時の用紙との比率を指定する。<br>
     * プレビュー表示で用紙の大きさを基準にするのが標準。<br>
     * プレビュー表示されるサイズ　＝　標準の用紙サイズ　＊　プレビュー倍率設定値<br>
     */
    @SuppressWarnings("unused")
    public static final float PRINT_PREVIEW_QUALITY_LOW = 0.32f;

    /** 印刷用紙サイズ. */
    @Nullable
    private static String printImagePaperSize = CNMLPrintSettingPageSizeType.getDefault(); //NOPMD
    /** 印刷ページ向き. */
    @Nullable
    private static String printImagePageOrientation = CNMLPrintSettingPageOrientationType.getDefault(); //NOPMD
    /** 印刷プレビュー品質. */
    private static float scalPrintPreview = PRINT_PREVIEW_QUALITY_STANDARD;//NOPMD


    /** 印刷プレビュー用キャッシュ(メモリ)の保持Mapオブジェクト. */
    @Nullable
    private LruCache<String, Bitmap> mMemoryPrintCache;
    /** 印刷プレビュー用キャッシュ(ディスク)の保持Mapオブジェクト. */
    @Nullable
    private CNMLDiskLruCache mDiskPrintCache;

    /**
     * プレビュー表示のサイズ指定
     *     印刷用紙との比率で指定
     * @param preview プレビュー表示品質(印刷用紙からの比率)
     */
    public static void setPrintPreviewQuality(final float preview) {
        // Only values in the range (0, 1] are stored. 0, negatives, values above 1 and NaN (which
        // fails both comparisons) leave the current scale unchanged. Because the scale is part of
        // the type-2 key, a new scale makes earlier previews miss instead of being reused.
        if (scalPrintPreview != preview) {
            if ((0.0 < preview)&&(1.0 >= preview)) {
                scalPrintPreview = preview;
            }
        }
    }

    /**
     * 用紙サイズ設定<br>
     * アプリで設定された印刷用紙をサイズをプレビューに適用する
     * @param sizeName 用紙サイズ設定値
     * @see jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingPageSizeType
     */
    @SuppressWarnings("unused")
    public static void setPrintImagePaperSize(@Nullable final String sizeName) {
        // A null name is ignored and the previous size stays. Any non-null string is stored as is,
        // without checking it against the page size type.
        if (sizeName != null) {
            if (!sizeName.equals(printImagePaperSize)) {
                printImagePaperSize = sizeName;
            }
        }
    }

    /**
     * ページ設定<br>
     * アプリで設定された用紙の縦向き横向きをプレビューに適用する
     * @param orientation 用紙の縦向き横向き設定
     * @see jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingPageOrientationType
     */
    @SuppressWarnings("unused")
    public static void setPrintImagePageOrientation(@Nullable final String orientation) {
        // Null is ignored, and the string is not validated. Only "Portrait" and "Landscape" are
        // recognised later in getLayouter; anything else is laid out as portrait.
        if (orientation != null) {
            if (!orientation.equals(printImagePageOrientation)) {
                printImagePageOrientation = orientation;
            }
        }
    }

    /**
     * ページ向き設定を取得<br>
     * @return ページ向きを表す文字列。<br>
     */
    @NonNull
    private static String getPageOrientation() {
        // Falls back to the orientation type's default when the field holds null, so callers
        // always get a non-null string.
        String ret = printImagePageOrientation;
        if (null == ret) {
            ret = CNMLPrintSettingPageOrientationType.getDefault();
        }
        return ret;
    }

    /**
     * ページ用紙種類を表す文字列を取得<br>
     *
     * ページ用紙を取得<br/>
     * @return ページ用紙を表す文字列<br/>
     * @see jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingPageSizeType
     */
    @NonNull
    private static String getPaperSize() {
        // Falls back to the literal "A4" rather than the page size type's getDefault.
        String ret = printImagePaperSize;
        if (null == ret) {
            ret = "A4";
        }
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public String getAdditionalKeyName(@Nullable final SparseArray<Object> data, final int cacheType) {

        // For print previews, the key suffix joins paper size, orientation and scale. For example,
        // A4, Portrait and the standard 0.5 give "A4Portrait0.5", so changing any of these
        // settings gives a different key. The data argument is not used for type 2.
        if (cacheType == 2) {
            StringBuilder createKeyName = new StringBuilder();
            createKeyName.append(getPaperSize());
            createKeyName.append(getPageOrientation());
            createKeyName.append(scalPrintPreview);
            return createKeyName.toString();
        }
        return super.getAdditionalKeyName(data, cacheType);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public Bitmap getCacheData(@Nullable final String key, final int type) {

        // Memory is checked first, then disk. A disk hit is returned but not copied into memory.
        // Before initialize runs, both caches are null and the result is null.
        Bitmap ret = null;
        if (type == 2) {
            if (mMemoryPrintCache != null) {
                ret = mMemoryPrintCache.get(key);
            }
            if (ret == null) {
                if (mDiskPrintCache != null) {
                    ret = mDiskPrintCache.get(key);
                }
            }
        } else {
            ret = super.getCacheData(key, type);
        }
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putCacheData(@Nullable final String key, @Nullable final Bitmap bm, final int type) {

        // Null bitmaps and null keys are dropped before any cache is touched.
        if (bm == null) {
            return;
        }
        if (key == null) {
            return;
        }
        if (type == 2) {
            // Existing entries are not replaced. With a memory capacity of one entry, adding a new
            // key evicts the previous bitmap from memory, while the disk cache still keeps it.
            if (mMemoryPrintCache != null) {
                if (mMemoryPrintCache.get(key) == null) {
                    mMemoryPrintCache.put(key, bm);
                }
            }
            if (mDiskPrintCache != null) {
                if (!mDiskPrintCache.containsKey(key)) {
                    mDiskPrintCache.put(key, bm);
                }
            }
        } else {
            super.putCacheData(key, bm, type);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public Rect getImageRect(@Nullable final SparseArray<Object> data, final int type) {
        Rect ret;
        // Print previews get an empty Rect instead of the superclass's calculation from the image
        // data.
        if (type == 2) {
            ret = new Rect();
        } else {
            ret = super.getImageRect(data, type);
        }
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public Bitmap scaleAndRotateBitmap(@Nullable final Bitmap bm,
                                       final int destWidth,
                                       final int destHeight,
                                       final int degree,
                                       final int cacheType) {
        Bitmap ret;
        // Type-2 bitmaps come out of the layouter already at preview scale, so the bitmap is
        // returned as is and the size and degree arguments are ignored.
        if (cacheType == 2) {
            ret = bm;
        } else {
            ret = super.scaleAndRotateBitmap(bm, destWidth, destHeight, degree, cacheType);
        }

        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean containsKey(@Nullable final String key, final int type) {
        if (key == null) {
            return false;
        }
        boolean ret = false;
        if (type == 2) {
            Bitmap bm = null;
            if (mMemoryPrintCache != null) {
                bm = mMemoryPrintCache.get(key);
                if (bm != null) {
                    ret = true;
                }
            }
            // Disk is consulted only on a memory miss. If no disk cache exists, the result stays
            // false.
            if (bm == null) {
                if (mDiskPrintCache != null) {
                    ret = mDiskPrintCache.containsKey(key);
                }
            }
        } else {
            ret = super.containsKey(key, type);
        }
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize() {
        // The superclass is initialised first. Each print cache is created only if missing, so
        // repeated calls keep their contents.
        super.initialize();
        if (mMemoryPrintCache == null) {
            mMemoryPrintCache = new LruCache<>(CAHCE_PRINT_DATA_MEM_COUNT);
        }
        if (mDiskPrintCache == null) {
            // The disk cache is created only when the external storage check passes. If the check
            // fails, or the constructor throws IOException (which is logged), the field stays null
            // and type 2 uses memory alone. A later initialize call tries again.
            if (CNMLACmnUtil.checkExternalStorage(false)) {
                String directory = CNMLPathUtil.getPath(5);
                try {
                    mDiskPrintCache = new CNMLDiskLruCache(directory, CAHCE_PRINT_DATA_DISK_COUNT);
                } catch (IOException e) {
                    CNMLACmnLog.out(e);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearCacheMembers() {

        super.clearCacheMembers();

        // The references are dropped without evicting entries, so initialize must run again before
        // type-2 caching works.
        mMemoryPrintCache = null;
        mDiskPrintCache = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canCreateBitmap(@Nullable final SparseArray<Object> data, final int cacheType) {
        // If the superclass rejects the data, type 2 still accepts it when the string stored under
        // key 8 ends with ".dat" in any letter case.
        boolean ret = super.canCreateBitmap(data, cacheType);

        if (!ret) {
            if (cacheType == 2) {
                String fileName = CNMLImageInfoKey.getStringValue(data, 8);
                // 拡張子チェックを行う
                if (fileName != null) {
                    // Lowercasing with the English locale keeps locale-specific rules, such as
                    // Turkish dotted and dotless i, from affecting the suffix test.
                    final String targetName = fileName.toLowerCase(Locale.ENGLISH);
                    if (targetName != null) {
                        ret = targetName.endsWith(".dat");
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 用紙サイズに応じたプレビュー設定を生成
     *
     * @param data 対象画像情報
     * @return プレビューレイアウト
     */
    @Nullable
    private static CNMLPrintLayouter getLayouter(@Nullable final SparseArray<Object> data) {
        if (data == null) {
            return null;
        }
        CNMLPrintLayouter layouter;
        // The source size is the default page size in its native form, and the target is the
        // current paper size. Both must resolve, with positive rendering sizes, or no layouter is
        // built and the preview cannot be decoded.
        CNMLPrintLayoutInfo.Item originalSizeInfo =
                CNMLPrintLayoutInfo.createPaperInfo(CNMLPrintSettingPageSizeType.valueToNative(CNMLPrintSettingPageSizeType.getDefault()));
        CNMLPrintLayoutInfo.Item paperSizeInfo = CNMLPrintLayoutInfo.createPaperInfo(getPaperSize());
        // 0:縦向き 1:横向き -1:不明
        int pageDirection = -1;
        final String direction = getPageOrientation();
        if ("Portrait".equals(direction)) {
            pageDirection = 0;
        } else if ("Landscape".equals(direction)) {
            pageDirection = 1;
        }

        if ((null == originalSizeInfo)||(null == paperSizeInfo)) {
            return null;
        }
        int orgWidth = originalSizeInfo.getRenderingSizeWidth();
        int orgHeight = originalSizeInfo.getRenderingSizeHeight();
        int paperWidth = paperSizeInfo.getRenderingSizeWidth();
        int paperHeight = paperSizeInfo.getRenderingSizeHeight();
        if (orgWidth <= 0 || orgHeight <=0 || paperWidth <= 0 || paperHeight <= 0) {
            return null;
        }

        int orgMargin = paperSizeInfo.getMargin();
        float scaleSz = scalPrintPreview;
        // The same scale multiplies both sides, so this only tests whether the paper is wider or
        // taller than the default size. If so, the scale shrinks to fit the default size at
        // preview scale. For example, default 1000x1400, paper 1400x2000 and scale 0.5 give
        // min(500/1400, 700/2000) = 0.35.
        if (((paperWidth * scaleSz) > (orgWidth * scaleSz))
                ||((paperHeight * scaleSz) > (orgHeight * scaleSz))) {
            scaleSz = Math.min((orgWidth * scaleSz) / paperWidth, (orgHeight * scaleSz) / paperHeight);
        }
        // For landscape, width and height are swapped and the argument after the margin becomes 1.
        // Unknown orientation (-1) keeps portrait dimensions and 0.
        layouter = new CNMLPrintLayouter((pageDirection == 1)?paperHeight:paperWidth,
                (pageDirection == 1)?paperWidth:paperHeight,
                orgMargin, false, (pageDirection == 1)?1:0,
                1,
                pageDirection, data, scaleSz, null, false, null);

        return layouter;
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public Bitmap decodeImageBitmap(@Nullable final SparseArray<Object> data,
                                    final int jbigRes,
                                    final int jbigSlice,
                                    final int cacheType) {
        Bitmap ret = null;
        // For print previews, the data is laid out as a one-image group onto a single page, and
        // the rendered bitmap is returned. jbigRes and jbigSlice are ignored. Null data or a
        // layouter that could not be built yields null.
        if (cacheType == 2) {
            if (data == null) {
                return null;
            }
            final CNMLPrintLayouter mLayouter = getLayouter(data);
            if (mLayouter != null) {
                CNMLImage resImage = new CNMLImage();
                ArrayList<SparseArray<Object>> imageGroup = new ArrayList<SparseArray<Object>>();
                imageGroup.add(data);
                mLayouter.layoutToThumbnail(imageGroup, resImage);
                ret = resImage.getData();
            }
        } else {
            ret = super.decodeImageBitmap(data, jbigRes, jbigSlice, cacheType);
        }
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void evictAllCache() {
        CNMLACmnLog.outObjectMethod(3, this, "evictAllCache");
        // Clears the superclass caches, then both print caches. Unlike clearCacheMembers, the
        // cache objects stay in place and usable.
        super.evictAllCache();

        if (mMemoryPrintCache != null) {
            mMemoryPrintCache.evictAll();
        }
        if (mDiskPrintCache != null) {
            mDiskPrintCache.evictAll();
        }
        CNMLACmnLog.outObjectMethod(3, this, "evictAllCache", "end");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void evictMemoryCache() {
        CNMLACmnLog.outObjectMethod(3, this, "evictMemoryCache");
        // Only the memory side of the print cache is cleared; previews on disk remain.
        super.evictMemoryCache();

        if (mMemoryPrintCache != null) {
            mMemoryPrintCache.evictAll();
        }
        CNMLACmnLog.outObjectMethod(3, this, "evictMemoryCache", "end");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void evictThumbnailAndPreviewCache() {
        CNMLACmnLog.outObjectMethod(3, this, "evictThumbnailAndPreviewCache");
        // The print caches are left untouched here; only the superclass clears its own caches.
        super.evictThumbnailAndPreviewCache();
        CNMLACmnLog.outObjectMethod(3, this, "evictThumbnailAndPreviewCache", "end");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void evictPrintCache() {
        CNMLACmnLog.outObjectMethod(3, this, "evictPrintCache");
        // Clears both memory and disk print caches after the superclass's own print eviction.
        super.evictPrintCache();

        if (mMemoryPrintCache != null) {
            mMemoryPrintCache.evictAll();
        }
        if (mDiskPrintCache != null) {
            mDiskPrintCache.evictAll();
        }
        CNMLACmnLog.outObjectMethod(3, this, "evictPrintCache", "end");
    }

    /**
     * インスタンスを返す<br>
     *
     * @return 自分のインスタンス
     */
    @NonNull
    public static CNMLImageCacheManager getInstance() {
        // Creates the instance on first call and stores it in the superclass's shared field. If
        // some other manager was stored there first, that object is returned instead of a print
        // manager.
        CNMLImageCacheManager ret = CNMLImageCacheManager.instance;
        if (ret == null) {
            ret = new CNMLPrintImageCacheManager();
            CNMLImageCacheManager.instance = ret;
        }
        return ret;
    }
}
