package ac;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Activity-scoped event of the store guide dialog; the value is the id of the app to open in the store.
 */
public class StoreGuideViewModel extends ViewModel {
    public final MutableLiveData<Integer> openStoreEvent = new MutableLiveData<>();
}
