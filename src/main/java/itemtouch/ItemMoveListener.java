package itemtouch;

import androidx.annotation.NonNull;

import java.util.List;

import fragmenthelper.SplashSettingsStore;
import otherfunctions.OtherFunctionsAdapter;

/**
 * Told when the rows of the other-functions list have been dragged into a new order; by default
 * the new order is saved.
 */
public interface ItemMoveListener {

    default void onItemsMoved(@NonNull List<OtherFunctionsAdapter.Item> items) {
        SplashSettingsStore store = new SplashSettingsStore();
        store.saveOrder(items);
        store.commit();
    }
}
