/*
 * Runs one retry step for a request on a NetworkRetryController. It first runs a
 * PrinterSettingsAction for the controller's connectivity checker on the worker runner. It then
 * retries at once if an active connected network exists, or else queues a RetryAction on the
 * worker. onComplete runs on every exit path.
 */
package R;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.connectivity.ConnectivityChecker;
import app.text.TransportContextImpl;
import app.threading.WorkerException;
import app.threading.WorkerThreadRunner;

import java.util.Objects;

public final class ConnectivityRetryTask implements Runnable {
    public final NetworkRetryController dispatcher;
    public final Runnable onComplete;
    public final TransportContextImpl request;
    public final int retryCount;

    public ConnectivityRetryTask(NetworkRetryController networkRetryController, TransportContextImpl transportContextImpl, int retryCount, Runnable runnable) {
        this.dispatcher = networkRetryController;
        this.request = transportContextImpl;
        this.retryCount = retryCount;
        this.onComplete = runnable;
    }

    @Override
    public final void run() {
        NetworkRetryController networkRetryController = this.dispatcher;
        TransportContextImpl transportContextImpl = this.request;
        int retryCount = this.retryCount;
        Runnable runnable = this.onComplete;
        WorkerThreadRunner workerThreadRunner = networkRetryController.workerRunner;
        try {
            ConnectivityChecker connectivityChecker = networkRetryController.connectivityChecker;
            // A null checker throws NullPointerException, which the WorkerException handler does
            // not catch; the finally block still runs onComplete.
            Objects.requireNonNull(connectivityChecker);
            workerThreadRunner.runOnWorker(new PrinterSettingsAction(connectivityChecker));
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) networkRetryController.context.getSystemService("connectivity")).getActiveNetworkInfo();
            // A null NetworkInfo means there is no active network and is handled like a
            // disconnected one.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                networkRetryController.retry(transportContextImpl, retryCount);
            } else {
                workerThreadRunner.runOnWorker(new RetryAction(networkRetryController, transportContextImpl, retryCount));
            }
        } catch (WorkerException e) {
            // A worker failure hands the request to the dialogs with the next retry number, e.g.
            // count 2 becomes 3.
            networkRetryController.dialogs.show(transportContextImpl, retryCount + 1);
        } finally {
            // Runs after a direct retry, a queued retry, a shown dialog or an uncaught exception
            // alike.
            runnable.run();
        }
    }
}
