package appinfo;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import app.model.ModeSelector;
import app.presenter.AppInfoCloudSaver;
import app.presenter.SessionHolder;

/**
 * The app information from the cloud ("app_info_cloud" preferences) and the finished print jobs
 * that the rating prompt counts.
 */
public final class AppInfoService {
    public AppInfoCloudSaver cloudSaver;
    public SessionHolder sessionHolder;

    /**
     * Counts a print job that ended without an error report or dialog (mode 0).
     */
    public final void notifyFinish(@NonNull ModeSelector mode) {
        if (mode.mode == 0) {
            SharedPreferences preferences = cloudSaver.preferenceStore.preferences;
            cloudSaver.preferenceStore.put(preferences.getInt("app_info_cloud.print_count", 0) + 1, "app_info_cloud.print_count");
        }
    }
}
