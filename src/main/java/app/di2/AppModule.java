/*
 * Wires the app-info use case. create wraps the process-wide DownloadManager and a preference
 * store named "app_info_cloud" in a cloud saver, and builds a session holder whose log dispatcher
 * logs to the Application. buildUseCase then hands both to a new AppInfoService, so create must
 * run first: a module made with plain new leaves both fields null.
 */
package app.di2;

import android.app.Application;

import androidx.annotation.NonNull;

import app.consent.DefaultPrefs;
import appinfo.AppInfoService;
import app.presenter.AppInfoCloudSaver;
import app.presenter.SessionHolder;
import app.scan.control.LogDispatcher;
import appinfo.DownloadManager;

/** Builds the AppInfoService together with its repositories. */
public final class AppModule {

    public AppInfoCloudSaver cloudSaver;
    public SessionHolder sessionHolder;

    public static AppModule create(Application application) {
        AppModule module = new AppModule();
        // Lazily create the shared DownloadManager instance
        if (DownloadManager.instance == null) {
            DownloadManager downloadManager = new DownloadManager();
            downloadManager.listener = null;
            // The singleton is published only after its listener is cleared. A later create call
            // finds it set and reuses the same instance instead of replacing it.
            DownloadManager.instance = downloadManager;
        }
        DownloadManager cloudApi = DownloadManager.instance;
        DefaultPrefs preferenceStore = new DefaultPrefs(application, "app_info_cloud");
        AppInfoCloudSaver cloudSaver = new AppInfoCloudSaver();
        cloudSaver.cloudApi = cloudApi;
        cloudSaver.preferenceStore = preferenceStore;
        module.cloudSaver = cloudSaver;
        LogDispatcher logDispatcher = new LogDispatcher();
        logDispatcher.logger = application;
        SessionHolder sessionHolder = new SessionHolder();
        sessionHolder.logDispatcher = logDispatcher;
        module.sessionHolder = sessionHolder;
        return module;
    }

    /**
     * Each call returns a new AppInfoService, but all of them share this module's cloudSaver and
     * sessionHolder.
     */
    @NonNull
    public final AppInfoService buildUseCase() {
        AppInfoService interactor = new AppInfoService();
        interactor.cloudSaver = cloudSaver;
        interactor.sessionHolder = sessionHolder;
        return interactor;
    }
}
