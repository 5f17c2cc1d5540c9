package ac;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Activity-scoped events of the member-services app dialogs.
 */
public class IkkyuViewModel extends ViewModel {
    public final MutableLiveData<Void> failureEvent = new MutableLiveData<>();
    public final MutableLiveData<Void> printerSearchEvent = new MutableLiveData<>();
}
