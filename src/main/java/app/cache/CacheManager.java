package app.cache;

import android.content.Context;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

/**
 * The application-wide cache of downloaded model contents.
 */
public final class CacheManager {
    public final Context appContext = MyApplication.getAppContext();
}
