package download;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Activity-scoped events of the contents download confirmation: OK or cancel was tapped.
 */
public class DownloadConfirmViewModel extends ViewModel {
    public final MutableLiveData<Void> okEvent = new MutableLiveData<>();
    public final MutableLiveData<Void> cancelEvent = new MutableLiveData<>();
}
