/*
 * Keeps one binding state per process and lets worker threads share a network binding by named
 * usages. Callers get the state from getState, then acquire a scope (unbound, or any Wi-Fi) with a
 * usage string and release it later. All fields are guarded by one ReentrantLock, and two
 * conditions wake waiters. A thread wanting a different scope waits until every usage of the
 * current scope is gone and the state returns to STATE_IGNORE. For Wi-Fi, a network request is
 * registered, and its callback binds the process when a network appears and wakes the acquiring
 * thread.
 */
package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.tasks3.NetworkHelper;
import app.tasks3.ShowToastTask;
import app.tasks3.ShowToastTaskCopy;

import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Binds the current process to a network, keeping one binding state per process.
 */
public final class NetworkBinder {

    public static final int STATE_IGNORE = 0;
    public static final int STATE_UNBIND = 1;
    public static final int STATE_BIND_ANY_WIFI = 2;
    public static final int STATE_BIND_AND_SEARCH_SSID = 3;
    public static final int STATE_BIND_ETHERNET = 4;

    /**
     * Keyed by Process.myPid, so in practice it holds one entry for the running process.
     */
    public static final SparseArray<BindState> statesByPid = new SparseArray<>();
    private static final String WEAK_USAGE_SUFFIX = "Weak_Bind_usage_Suffix";

    public interface BinderOwner {
    }

    /**
     * The first caller creates the state with its owner and context. Later calls return the same
     * object and ignore their arguments. The method is synchronized, so two first calls cannot
     * both create one.
     */
    @NonNull
    public static synchronized BindState getState(@Nullable BinderOwner owner, @NonNull Context context) {
        int pid = android.os.Process.myPid();
        BindState bindState = statesByPid.get(pid);
        if (bindState == null) {
            bindState = new BindState(owner, context);
            statesByPid.put(pid, bindState);
        }
        return bindState;
    }

    /**
     * Every method here takes the reentrant lock itself, so they may call one another while
     * already holding it, as onAvailable does with bindProcess.
     */
    public static final class BindState {

        public final ReentrantLock lock = new ReentrantLock();
        public final Condition stateChanged = lock.newCondition();
        public final Condition networkAvailable = lock.newCondition();
        /**
         * Holds usage strings; a weak usage is stored with WEAK_USAGE_SUFFIX appended. Duplicates
         * collapse, so adding the same usage twice needs only one removal.
         */
        public final HashSet usages = new HashSet();

        public final ConnectivityManager.NetworkCallback networkCallback;
        /**
         * One of the STATE_ constants; STATE_IGNORE means no scope is held and any acquirer may
         * take over.
         */
        public int state = STATE_IGNORE;
        @Nullable
        public final BinderOwner owner;

        public BindState(@Nullable BinderOwner owner, @NonNull Context appContext) {
            new Handler(Looper.getMainLooper());
            this.owner = owner;
            this.networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    lock.lock();
                    switch (state) {
                        case STATE_BIND_ANY_WIFI:
                            // On Android S and later, with more than one network and support for
                            // concurrent local-only station connections, the reported network is
                            // replaced by selectNetwork's pick before binding.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                                WifiManager mWifiManager = (WifiManager) (appContext.getApplicationContext()
                                        .getSystemService(Context.WIFI_SERVICE));
                                Network[] networks = cm.getAllNetworks();
                                // With several concurrent Wifi connections, pick the most suitable one
                                if (networks.length > 1 && mWifiManager.isStaConcurrencyForLocalOnlyConnectionsSupported()) {
                                    network = selectNetwork(networks,cm);
                                }
                                bindProcess(network,appContext);
                            } else {
                                bindProcess(network, appContext);
                            }
                            break;
                        case STATE_BIND_AND_SEARCH_SSID:
                            bindProcess(network, appContext);
                            break;
                        default:
                            // noop
                    }
                    // Signals in every state, including the no-op default, so a waiting acquirer
                    // wakes whenever any requested network appears.
                    networkAvailable.signalAll();
                    lock.unlock();
                }
            };
        }

    /**
     * Two passes. The first returns the first network whose capabilities lack
     * NET_CAPABILITY_INTERNET and whose route list, as text, contains one of the two prefixes. The
     * second returns the first network with Wi-Fi transport. Networks with null capabilities are
     * skipped in both passes. Falls back to networks[0], which exists because the only caller
     * requires more than one network.
     */
    public Network selectNetwork(Network[] networks, ConnectivityManager cm) {
        final String DIRECT_PRINTER_ROUTE_1 = "192.168.114.";
        final String DIRECT_PRINTER_ROUTE_2 = "192.168.115.";
        for (Network nw : networks) {
            // 判断是不是 有可上网的能力的wifi
            NetworkCapabilities caps = cm.getNetworkCapabilities(nw);
            if (caps != null && !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                // 不可上网 ,那就判断route 是不是对应打印机的
                LinkProperties lp = cm.getLinkProperties(nw);
                for (String route : new String[] { DIRECT_PRINTER_ROUTE_1, DIRECT_PRINTER_ROUTE_2 }) {
                    if (lp != null && lp.getRoutes().toString().contains(route)) {
                        return nw;
                    }
                }
            }
        }
        // 都没有满足的 在所有network 找一个有wifi 能力的 network
        for (Network nw : networks) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(nw);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return nw;
            }
        }
        return networks[0];
    }

    /**
     * Acts only when an owner exists, the state is STATE_BIND_ANY_WIFI and the active network
     * reports as mobile. It is reached when binding or requesting a network throws.
     */
    public static void showToastIfNeeded(int state, @Nullable BinderOwner owner, @NonNull Context appContext) {
        if (owner == null) {
            return;
        }
        int connectionType = NetworkUtils.getActiveNetworkType(appContext);
        if (state == STATE_BIND_ANY_WIFI && connectionType == ConnectivityManager.TYPE_MOBILE) {
            // Post the notice now and once more after 3 seconds
            Handler mainHandler = NetworkHelper.mainHandler;
            mainHandler.post(new ShowToastTask());
            mainHandler.postDelayed(new ShowToastTaskCopy(), 3000);
        }
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Used as a sanity check wherever the state is found busy: accepts exactly the five STATE_
     * constants and throws IllegalArgumentException for any other value.
     */
    public static void checkState(int state) {
        switch (state) {
            case STATE_IGNORE:
            case STATE_UNBIND:
            case STATE_BIND_ANY_WIFI:
            case STATE_BIND_AND_SEARCH_SSID:
            case STATE_BIND_ETHERNET:
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * A null network clears the process binding. A failure from the system call leaves state
     * unchanged and may only show the notice.
     */
    public final void bindProcess(@Nullable Network network, @NonNull Context context) {
        lock.lock();
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.bindProcessToNetwork(network);
        } catch (Exception e) {
            showToastIfNeeded(state, owner, context);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Only acts when scope equals the current state; a different busy state returns without change
     * after validation. It removes weak usages only. If strong usages remain, the binding and
     * state stay as they are.
     */
    public final void release(int scope, @NonNull Context context) {
        lock.lock();
        try {
            if (this.state == STATE_IGNORE) {
                stateChanged.signalAll();
                return;
            }
            if (this.state != scope) {
                checkState(state);
                return;
            }
            // Weak usages are dropped; unbind only when no usage remains.
            Iterator iterator = usages.iterator();
            while (iterator.hasNext()) {
                if (((String) iterator.next()).endsWith(WEAK_USAGE_SUFFIX)) {
                    iterator.remove();
                }
            }
            if (usages.isEmpty()) {
                // STATE_UNBIND never touches ConnectivityManager here, and the ethernet scope
                // skips unregistering the callback but still clears any process binding.
                if (scope == STATE_BIND_AND_SEARCH_SSID || scope == STATE_BIND_ANY_WIFI ||
                        scope == STATE_BIND_ETHERNET) {
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    try {
                        if (scope != STATE_BIND_ETHERNET)
                            cm.unregisterNetworkCallback(networkCallback);
                        if (cm.getBoundNetworkForProcess() != null) {
                            cm.bindProcessToNetwork(null);
                        }
                    } catch (Exception e) {
                        // ignored
                    }
                }
                // Resetting to STATE_IGNORE and signalling stateChanged is what lets threads
                // blocked in awaitState for another scope proceed.
                state = STATE_IGNORE;
                stateChanged.signalAll();
            } else {
                usages.size();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Takes the unbound scope: waits for the state to be free or already unbound, records the
     * usage, and on first entry clears any process binding. The lock is taken interruptibly, so a
     * waiting thread can be cancelled.
     */
    public final void acquireDefault(@NonNull String usage, boolean isWeak) throws InterruptedException {

        int scope = STATE_UNBIND;
        Context appContext = NetworkHelper.appContext;

        if (isMainThread()) {
            throw new IllegalStateException("Don't call this method on the UI thread");
        }
        lock.lockInterruptibly();
        try {
            awaitState(scope);

            // Weak usages are stored with the suffix, so releaseUsage must be given the suffixed
            // string to remove one, while release removes them all.
            usage = isWeak ? usage + WEAK_USAGE_SUFFIX : usage;
            usages.add(usage);

            // The usage is recorded before this check, so a joining caller counts toward keeping
            // the scope held even though it does no binding itself.
            if (state == scope) {
                return;
            }

                state = scope;
                bindProcess(null, appContext);


        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns true at once if Wi-Fi is already the held scope. Otherwise it claims the scope,
     * registers networkCallback for any Wi-Fi network, and returns whether networkAvailable was
     * signalled within 10 seconds. On timeout it returns false, but the state stays
     * STATE_BIND_ANY_WIFI and the usage stays recorded.
     */
    public final boolean acquireWifi(@NonNull String usage, boolean isWeak) throws InterruptedException {

        int scope = STATE_BIND_ANY_WIFI;
        Context appContext = NetworkHelper.appContext;


        if (isMainThread()) {
            throw new IllegalStateException("Don't call this method on the UI thread");
        }
        lock.lockInterruptibly();
        try {
            awaitState(scope);

            usage = isWeak ? usage + WEAK_USAGE_SUFFIX : usage;
            usages.add(usage);

            if (state == scope) {
                return true;
            }

                state = scope;
                NetworkRequest.Builder builder = new NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

            ConnectivityManager cm = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                cm.requestNetwork(builder.build(), networkCallback);
            } catch (Exception e) {
                showToastIfNeeded(state, owner, appContext);
            }

            // Wait up to 10 seconds for the network to become available
            return networkAvailable.await(10, TimeUnit.SECONDS);

        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns true if all usages are weak and the process is bound in another state than {@code scope}.
     */
    public final boolean hasOtherUsage(int scope) {
        // An empty set gives false. Any strong usage gives false at once.
        if (usages != null && !usages.isEmpty()) {
            Iterator iterator = usages.iterator();
            while (iterator.hasNext()) {
                if (!((String) iterator.next()).endsWith(WEAK_USAGE_SUFFIX)) {
                    return false;
                }
            }
            return state != scope && state != STATE_IGNORE;
        }
        return false;
    }

    /**
     * Removes exactly the given string, so a weak usage needs its suffix. It returns true when
     * state is STATE_IGNORE, false when another scope is held, and otherwise whether the string
     * was present. When the set becomes empty, it unbinds and resets as release does.
     */
    public final boolean releaseUsage(@NonNull Context context, @NonNull String usage, int scope) {
        boolean result = false;
        lock.lock();
        try {
            if (this.state == STATE_IGNORE) {
                stateChanged.signalAll();
                return true;
            }
            if (this.state != scope) {
                checkState(state);
                return false;
            }
            result = usages.remove(usage);

            if (usages.size() == 0) {
                if (scope == STATE_BIND_AND_SEARCH_SSID || scope == STATE_BIND_ANY_WIFI ||
                        scope == STATE_BIND_ETHERNET) {

                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    try {
                        if (scope != STATE_BIND_ETHERNET)
                            cm.unregisterNetworkCallback(networkCallback);
                        if (cm.getBoundNetworkForProcess() != null) {
                            cm.bindProcessToNetwork(null);
                        }
                    } catch (Exception e) {
                        // ignored
                    }
                }


                state = STATE_IGNORE;
                stateChanged.signalAll();
            }

        } finally {
            lock.unlock();
        }
        return result;
    }

    /**
     * Example: with state STATE_BIND_ANY_WIFI and target STATE_UNBIND, the loop waits until a
     * release empties the usages and sets STATE_IGNORE. Condition.await fully releases the
     * reentrant lock even when the caller already holds it, so other threads can release
     * meanwhile.
     */
    public final void awaitState(int target) throws InterruptedException {
        lock.lock();
        try {
            while (state != STATE_IGNORE && state != target) {
                checkState(state);
                stateChanged.await();
            }
        } finally {
            lock.unlock();
        }
    }

}
}
