package app.callback;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.Sizes;
import app.model.TextHolder;
import app.printer.select2.ResumeHolder;
import appinfo.AppInfoService;

/**
 * Saves the app information that AppInfoDownloader fetched, then lets the waiting start-up go on.
 */
public final class AppInfoCallbackTask {
    @NonNull
    private final AppInfoService appInfoService;
    @NonNull
    private final ResumeHolder resumeHolder;

    public AppInfoCallbackTask(@NonNull AppInfoService appInfoService, @NonNull ResumeHolder resumeHolder) {
        this.appInfoService = appInfoService;
        this.resumeHolder = resumeHolder;
    }

    /**
     * A missing or unreadable text keeps the values stored before the download.
     */
    public final void onResult(@NonNull TextHolder result) {
        if (result.text != null) {
            try {
                JSONObject json = new JSONObject(result.text);
                appInfoService.cloudSaver.saveAppInfoCloud(new Sizes.Size2(json.optInt("show", 0),
                        json.optInt("min_version_code", Integer.MAX_VALUE)));
            } catch (JSONException e) {
                // keeps the stored values
            }
        }
        resumeHolder.resume();
    }
}
