package app.viewmodel2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The OK events of the reservation dialogs: list changed, and reservation done.
 */
public final class DoubleEventViewModel extends ViewModel
{
    public final MutableLiveData<Void> listChangedOkEvent = new MutableLiveData<>();
    public final MutableLiveData<Void> reservationOkEvent = new MutableLiveData<>();
}
