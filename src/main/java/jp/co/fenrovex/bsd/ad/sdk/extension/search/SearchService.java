package jp.co.fenrovex.bsd.ad.sdk.extension.search;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import jp.co.fenrovex.bsd.ad.sdk.core.e.b_2;
import jp.co.fenrovex.bsd.ad.sdk.core.e.e;
import jp.co.fenrovex.bsd.ad.sdk.core.search.f;
import jp.co.fenrovex.bsd.ad.sdk.core.search.h;

/**
 * This is a service of a search process
 */
public class SearchService extends Service {

// ---------- Member variables ----------
    /** 検索処理を行うクラス */
    private f searchManager = new f();

// ---------- Other control ----------
    /** True: searching   False: not searching */
    private static boolean searching = false;
    /**
     * The flag is static and shares one static lock, so only one search can run at a time across
     * all instances of this service.
     */
    private final static Object lock = new Object();
    private final IBinder binder = new SearchBinder(this);

    /**
     * Stop search
     */
    public void stopSearch() {
        synchronized (lock) {
            if (!searching) {
                return;
            }
        }
        searchManager.a();
    }

    /**
     * Register listener for issuing the call-back
     *
     * @param listenerId listener id
     * @param listener listener
     */
    public void registerCallback(int listenerId, a.d listener) {
        searchManager.a(listenerId, listener);
    }

    /**
     * Start the search process
     *
     * @param requestBundle request bundle
     */
    public void startSearch(h requestBundle) {

        synchronized (lock) {
            // The check and the set happen together under the lock, so a second concurrent caller
            // returns at once instead of starting another search.
            if (searching) {
                return;
            }
            searching = true;
        }
        b_2 task = new b_2();
        task.a(this, "search");
        searchManager.a(requestBundle);

        // Loops until searchManager.b() returns false; startSearch does not return to its caller
        // before then.
        while(searchManager.b()) {
            e.a(500);
        }

        task.a();
        // Cleared only after the loop ends, so stopSearch and new startSearch calls see the search
        // as running for its whole duration.
        synchronized (lock) {
            searching = false;
        }
    }

    public IBinder onBind(final Intent intent) {
        return binder;
    }
}
