package app.viewmodel2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Raised when the user confirms finishing every print; payload-free.
 */
public final class FinishViewModel extends ViewModel
{
    public final MutableLiveData<Void> finished = new MutableLiveData<>();
}
