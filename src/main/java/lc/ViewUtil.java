package lc;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Activity-scoped event of the connection error dialog: guide the user to the web getting-started
 * page.
 */
public class ViewUtil extends ViewModel {
    public final MutableLiveData<Void> guideToWebGsEvent = new MutableLiveData<>();
}
