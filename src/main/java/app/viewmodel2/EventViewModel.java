package app.viewmodel2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * One payload-free click event, shared by a message dialog and its activity.
 */
public final class EventViewModel extends ViewModel
{
    public final MutableLiveData<Void> clickEvent = new MutableLiveData<>();
}
