package engine;

import androidx.annotation.NonNull;

/**
 * A loaded value with its size, released through recycle.
 */
public interface Resource<Z> {
    @NonNull
    Class<Z> getResourceClass();

    @NonNull
    Z get();

    int getSize();

    void recycle();
}
