/*
 * Defines integer keys for an image's info stored in a SparseArray, and typed readers that return
 * a default when the map is null, the key is absent or the value has the wrong type. Reading
 * ORIENTATION, WIDTH or HEIGHT can fill the value in lazily. It looks up the file path under URL,
 * computes the value from that file, writes it back into the caller's map and reads it again. A
 * read can therefore change the map it is given, and later reads return the stored result without
 * touching the file.
 */
package jp.co.fenrovex.android.cnml.image.type;

import android.graphics.BitmapFactory;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.fenrovex.android.cnml.common.CNMLACmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLUtil;
import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil;

public final class CNMLImageInfoKey {

    public static final int FILE_CURSOR = 0;

    public static final int ID = 1;

    public static final int PASSWORD = 2;

    public static final int DECRYPTION_KEY = 3;

    public static final int ORIENTATION = 4;

    public static final int WIDTH = 5;

    public static final int HEIGHT = 6;

    public static final int TYPE = 7;

    public static final int URL = 8;

    public static final int PAGE_NUMBER = 9;

    public static final int OPTINO = 99;

    public static final int VALUE_ORIENTATION_UNACQUIRED = -1;


    private CNMLImageInfoKey() {
    }

    /**
     * Uses 0 as the default, which matters for the lazy paths below. With that default, an absent
     * WIDTH or HEIGHT reads as 0 and triggers a size lookup, while an absent ORIENTATION reads as
     * 0 and does not.
     */
    public static int getIntValue(@Nullable final SparseArray<Object> infoMap,
            final int key) {
        return getIntValue(infoMap, key, 0);
    }

    public static int getIntValue(@Nullable final SparseArray<Object> infoMap,
            final int key, final int defaultValue) {
        int value = defaultValue;
        if (infoMap != null) {
            value = getIntValueOnce(infoMap, key, defaultValue);
            // The orientation lookup only runs when the value read is -1 and TYPE equals 100. If
            // the path is empty, nothing is written, so the value stays -1 and the next read tries
            // again.
            if (key == ORIENTATION && value == VALUE_ORIENTATION_UNACQUIRED) {
                if (getIntValueOnce(infoMap, CNMLImageInfoKey.TYPE, 0) == 100) {
                    updateOrientation(infoMap);
                    value = getIntValueOnce(infoMap, key, defaultValue);
                }
            } else if ((key == WIDTH || key == HEIGHT) && value == 0) {
                if (CNMLFileUtil.isImage(getIntValueOnce(infoMap, CNMLImageInfoKey.TYPE, 0))
                        || getStringValue(infoMap, CNMLImageInfoKey.DECRYPTION_KEY) != null) {
                    updateSize(infoMap);
                    value = getIntValueOnce(infoMap, key, defaultValue);
                }
            }
        }
        return value;
    }

    /**
     * Reads the raw entry once, with no lazy filling. Any entry that is not an Integer, such as
     * the String "5", returns the default.
     */
    private static int getIntValueOnce(@NonNull final SparseArray<Object> infoMap,
            final int key, final int defaultValue) {
        int value = defaultValue;
        try {
            Object valueObj = infoMap.get(key);
            if (valueObj instanceof Integer) {
                value = (Integer) valueObj;
            }
        } catch (NumberFormatException ignored) {
        }

        return value;
    }

    @Nullable
    public static Object getObjectValue(@Nullable final SparseArray<Object> infoMap,
            final int key) {
        return getObjectValue(infoMap, key, null);
    }

    /**
     * A null stored under the key is treated the same as an absent key, and the default is
     * returned.
     */
    @Nullable
    public static Object getObjectValue(@Nullable final SparseArray<Object> infoMap,
            final int key, @Nullable final Object dflt) {
        Object value = dflt;
        if (infoMap != null) {
            Object temp = infoMap.get(key);
            if (temp != null) {
                value = temp;
            }
        }
        return value;
    }

    @Nullable
    public static String getStringValue(@Nullable final SparseArray<Object> infoMap,
            final int key) {
        return getStringValue(infoMap, key, null);
    }

    /**
     * Returns the default for a missing key or a non-String value. It is also used by getIntValue
     * to check whether a decryption key exists.
     */
    @Nullable
    public static String getStringValue(@Nullable final SparseArray<Object> infoMap,
            final int key, @Nullable final String dflt) {
        String value = dflt;
        if (infoMap != null) {
            try {
                Object valueObj = infoMap.get(key);
                if (valueObj instanceof String) {
                    value = (String) valueObj;
                }
            } catch (Exception ignored) {
            }
        }
        return value;
    }

    /**
     * Reads the EXIF orientation of the file at URL, converts it to a rotation and stores that
     * rotation under ORIENTATION.
     */
    private static void updateOrientation(@NonNull final SparseArray<Object> infoMap) {
        String filePath = getStringValue(infoMap, CNMLImageInfoKey.URL, null);
        if (CNMLJCmnUtil.isEmpty(filePath)) {
            return;
        }
        int exifOrientation = CNMLACmnUtil.getExifOrientation(filePath);
        int rotation = CNMLACmnUtil.parseOrientation(exifOrientation);
        infoMap.put(CNMLImageInfoKey.ORIENTATION, rotation);
    }

    private static void updateSize(@NonNull final SparseArray<Object> infoMap) {
        String filePath = getStringValue(infoMap, CNMLImageInfoKey.URL, null);
        if (CNMLJCmnUtil.isEmpty(filePath)) {
            return;
        }
        // inJustDecodeBounds asks BitmapFactory to report dimensions only. outWidth and outHeight
        // are copied into the map after the decode call, whatever it left in them.
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        CNMLUtil.decodeImage(filePath, option, false, getStringValue(infoMap, DECRYPTION_KEY, null));
        infoMap.put(CNMLImageInfoKey.WIDTH, option.outWidth);
        infoMap.put(CNMLImageInfoKey.HEIGHT, option.outHeight);
    }
}
