/*
 * Callback for measurement events, annotated to be invoked on a worker thread.
 */
package app.measurement;

import android.os.Bundle;

import androidx.annotation.WorkerThread;

public interface EventListener2 {
    @WorkerThread
    void onEvent(String origin, String name, Bundle params, long timestamp);
}
