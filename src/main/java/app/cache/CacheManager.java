package app.cache;

import android.content.Context;

import app.media.PrinterNameUtil;
import app.printer.resource.PrinterPaths;
import io.reactivex.Completable;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

/**
 * The application-wide cache of downloaded model contents.
 */
public final class CacheManager {
    public final Context appContext = MyApplication.getAppContext();

    /** Deletes the selected printer's model directory with its unpacked contents. */
    public Completable clearCache() {
        return Completable.fromAction(() -> PrinterNameUtil.deleteTempDir(PrinterPaths.getModelDirectory(appContext)));
    }
}
