/*
 * Stores a size value's width under the show key and its height under the minimum version code key
 * of the app-info cloud preferences.
 */
package app.presenter;

import app.consent.DefaultPrefs;
import app.model.Sizes;

import appinfo.DownloadManager;

public final class AppInfoCloudSaver {
    public DownloadManager cloudApi;
    public DefaultPrefs preferenceStore;

    public final void saveAppInfoCloud(Sizes.Size2 appInfo) {
        preferenceStore.put(appInfo.width, "app_info_cloud.show");
        preferenceStore.put(appInfo.height, "app_info_cloud.min_version_code");
    }
}
