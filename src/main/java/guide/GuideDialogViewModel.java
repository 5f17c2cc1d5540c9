package guide;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Activity-scoped event of the getting-started attention dialog: OK was tapped.
 */
public class GuideDialogViewModel extends ViewModel {
    public final MutableLiveData<Void> okEvent = new MutableLiveData<>();
}
