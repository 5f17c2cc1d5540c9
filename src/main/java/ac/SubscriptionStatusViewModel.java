package ac;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Activity-scoped event of the subscription dialog: check the printer status.
 */
public class SubscriptionStatusViewModel extends ViewModel {
    public final MutableLiveData<Void> checkPrinterStatusEvent = new MutableLiveData<>();
}
