package app.viewmodel2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Two payload-free events, one per button of a two-button message dialog.
 */
public final class DualEventViewModel extends ViewModel
{
    public final MutableLiveData<Void> firstEvent = new MutableLiveData<>();
    public final MutableLiveData<Void> secondEvent = new MutableLiveData<>();
}
