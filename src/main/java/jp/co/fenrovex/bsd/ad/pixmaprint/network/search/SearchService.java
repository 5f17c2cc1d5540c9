/*
 * An Android bound service that runs printer discovery in one of two ways: as a single request
 * that returns a string, or as a multi-worker search whose results reach a listener through a
 * shared handler. A static flag guarded by a static lock lets only one search of either kind run
 * at a time across all instances. startSearch builds the worker list, starts each worker and then
 * polls until all of them finish, after which it clears the list and drops the flag. cancelAll
 * cancels the listed workers, but only while a search is running.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.network.search;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import icp.AltSearchRequest;

import ij.SearchRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.common.CommUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.ContextHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.ConverterSession;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.ScanJobItem;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.SearchFilter;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.ServiceType;

public class SearchService extends Service implements ScanJobItem {

    /**
     * Static, so the busy state is shared by every instance and by both search methods; it is only
     * changed while holding lock.
     */
    private static boolean searching = false;

    private final IBinder binder = new SearchBinder(this);

    private List workers = new ArrayList();

    /**
     * Reset to 0 under the lock before workers start; the polling loop waits until it equals the
     * worker count.
     */
    int finishedCount;

    static Object lock = new Object();

    private Context appContext;

    public String executeRequest(String printerDiscoverData, byte[] extDataBytes, int discoveryType) {
        synchronized (lock) {
            // A second caller does not wait; it gets null right away while another search is
            // running.
            if (searching) {
                return null;
            }
            searching = true;
        }

        ConverterSession session = new ConverterSession();
        session.start(this, ServiceType.SEARCH);

        String result = null;
        // Type 2 requests go through the alternative request implementation
        if (discoveryType == 2) {
            AltSearchRequest request = new AltSearchRequest(printerDiscoverData);
            result = request.send(extDataBytes);
        } else {
            SearchRequest request = new SearchRequest(printerDiscoverData);
            result = request.send(extDataBytes);
        }
        // The session is opened before either request is sent and closed after it returns, so it
        // spans the whole request.
        session.finish();

        synchronized (lock) {
            searching = false;
        }

        return result;
    }

    public void cancelAll() {
        synchronized (lock) {
            if (!searching)
                return;
        }
        // The list is read outside the lock, so it holds only workers added by a startSearch that
        // has already set searching.
        if (workers != null) {
            Iterator client = workers.iterator();
            while (client.hasNext()) {
                SearchWorker worker = (SearchWorker) client.next();
                worker.cancel();
            }
        }
    }

    public void startSearch(Context activity, ResultListener listener, SearchFilter filter,
                            boolean wifiOnly) {
        synchronized (lock) {
            if (searching) {
                return;
            }
            searching = true;
            ResultHandler handler = null;
            appContext = activity.getApplicationContext();
            handler = new ResultHandler(this, listener);
            String ipaddr = null;
            if (activity != null) {
                ipaddr = CommUtil.toInetAddress(ContextHelper.getIpAddress(activity)).getHostAddress();
            }
            // Worker 1 is always added, while 2 and 3 are added only when wifiOnly is false.
            // Example: wifiOnly false, SDK 21 and a null filter give three workers, so the loop
            // waits for finishedCount to reach 3.
            workers.add(new SearchWorker(appContext, handler,
                    1, null, ipaddr));
            if (!wifiOnly) {
                workers.add(new SearchWorker(appContext, handler,
                        2, null, ipaddr));
                if (Build.VERSION.SDK_INT >= 14) {
                    workers
                            .add(new SearchWorker(appContext, handler,
                                    3, null, ipaddr));
                }
                if (null != filter) {
                    workers
                            .add(new SearchWorker(appContext, handler,
                                    4, filter,
                                    ipaddr));
                }
            }
            finishedCount = 0;
        }
        ConverterSession session = new ConverterSession();
        session.start(this, ServiceType.SEARCH);
        // The workers start outside the lock, so cancelAll can take the lock and cancel them
        // meanwhile.
        for (SearchWorker worker : (List<SearchWorker>) workers) {
            worker.start();
        }
        // Poll until every worker has finished and reported its result
        while (true) {
            CommUtil.sleep(100);
            boolean allWorkerFinished = true;
            for (SearchWorker worker : (List<SearchWorker>) workers) {
                allWorkerFinished &= worker.isFinished();
            }
            // Both tests must pass: every worker reports finished and the finished count matches
            // the list size.
            if (allWorkerFinished && finishedCount == workers.size()) {
                // The list is cleared before the flag drops, so the next search starts with no
                // leftover workers.
                workers.clear();
                session.finish();
                synchronized (lock) {
                    searching = false;
                }
                break;
            }
        }

    }

    /**
     * Every bind gets the same binder, created once per service instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
