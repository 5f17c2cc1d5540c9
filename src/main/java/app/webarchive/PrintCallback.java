/*
 * Send-result callback called on worker threads; every method defaults to doing nothing.
 */
package app.webarchive;

import androidx.annotation.WorkerThread;

/**
 * 送信結果コールバック
 */
public interface PrintCallback {
    @WorkerThread
    default void onCancel() {}

    @WorkerThread
    default void onFailure() {}

    @WorkerThread
    default void onRefused() {}

    @WorkerThread
    default void onSuccess() {}
}
