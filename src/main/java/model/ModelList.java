package model;

import androidx.annotation.Nullable;

import jp.co.fenrovex.android.cnml.common.plist.CNMLPListLoader;

/**
 * The models that keep their own Wi-Fi connection after an address book is sent to them, read
 * once from the asset driver/plist/ControllerVersionUnSupportNcaDeviceList.plist.
 */
public final class ModelList {

    /** The loaded list; null until the asset loads as an array. */
    @Nullable
    public static CNMLPListLoader.ArrayItem models = null;

    private ModelList() {
    }

    /** Whether the model is listed; false for a null model or when the list cannot be loaded. */
    public static boolean contains(@Nullable String model) {
        if (models == null) {
            CNMLPListLoader.Item item = CNMLPListLoader.loadFromAssets(
                    "driver/plist/ControllerVersionUnSupportNcaDeviceList.plist");
            // Kept only when it loads as an array; otherwise the load is tried again next time.
            if (item instanceof CNMLPListLoader.ArrayItem) {
                models = (CNMLPListLoader.ArrayItem) item;
            }
        }
        CNMLPListLoader.ArrayItem list = models;
        return list != null && model != null && list.indexOf(model) >= 0;
    }
}
