package ac;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Activity-scoped events of the web getting-started dialog: go to the guide, or close.
 */
public class WebGettingStartViewModel extends ViewModel {
    public final MutableLiveData<Void> navigateEvent = new MutableLiveData<>();
    public final MutableLiveData<Void> closeEvent = new MutableLiveData<>();
}
