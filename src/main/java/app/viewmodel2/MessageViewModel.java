package app.viewmodel2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Carries the text entered in a dialog (the connect ID) to the activity.
 */
public final class MessageViewModel extends ViewModel
{
    public final MutableLiveData<String> messageText = new MutableLiveData<>();
}
