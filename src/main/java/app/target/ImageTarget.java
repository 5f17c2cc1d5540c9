/*
 * Contract for a target of a load producing R. It reports its size through a SizeCallback and
 * receives lifecycle events. It keeps its current Request, and it is told when loading starts,
 * fails or is cleared, or when the resource arrives with an optional transition.
 */
package app.target;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.lifecycle.LifecycleListener;
import app.request.Request;
import app.transition.Transition2;

public interface ImageTarget<R> extends LifecycleListener {
    @Nullable
    Request getRequest();

    void getSize(@NonNull SizeCallback sizeCallback);

    void onLoadCleared(@Nullable Drawable drawable);

    void onLoadFailed(@Nullable Drawable drawable);

    void onLoadStarted(@Nullable Drawable drawable);

    void onResourceReady(@NonNull R r, @Nullable Transition2<? super R> transition2);

    void removeCallback(@NonNull SizeCallback sizeCallback);

    void setRequest(@Nullable Request request);
}
