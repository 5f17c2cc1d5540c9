package com.google.firebase.inappmessaging.internal;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

/**
 * Looks up the view model of a screen.
 */
public final class ViewModelLookup {
    private ViewModelLookup() {
    }

    /**
     * The owner's view model of the given class, created on first use. The owner is an activity or
     * a fragment (a ViewModelStoreOwner).
     */
    @NonNull
    public static ViewModel get(@NonNull Class<? extends ViewModel> modelClass, @NonNull Object owner) {
        return new ViewModelProvider((ViewModelStoreOwner) owner).get(modelClass);
    }
}
