package app.viewmodel2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The printer-select screen's dialog events; wifiSwitchState carries the SSID to switch to.
 */
public final class SevenTextViewModel extends ViewModel
{
    public final MutableLiveData<Void> askDialogEvent = new MutableLiveData<>();
    public final MutableLiveData<Void> askSearchDialog = new MutableLiveData<>();
    public final MutableLiveData<Void> connectCancelEvent = new MutableLiveData<>();
    public final MutableLiveData<Void> dismissEvent = new MutableLiveData<>();
    public final MutableLiveData<Void> searchCancelEvent = new MutableLiveData<>();
    public final MutableLiveData<String> wifiSwitchState = new MutableLiveData<>();
}
