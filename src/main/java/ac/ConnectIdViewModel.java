package ac;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Activity-scoped event of the connect-id dialog; the value is the id to copy.
 */
public class ConnectIdViewModel extends ViewModel {
    public final MutableLiveData<String> copyConnectIdEvent = new MutableLiveData<>();
}
