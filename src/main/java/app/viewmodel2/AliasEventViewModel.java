package app.viewmodel2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The confirm button of a confirm dialog; payload-free.
 */
public final class AliasEventViewModel extends ViewModel
{
    public final MutableLiveData<Void> confirmEvent = new MutableLiveData<>();
}
