/*
 * Holds two LiveData signals with no payload, one for start and one for stop, that observers treat
 * as events.
 */
package app.viewmodel2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class SignalViewModel extends ViewModel
{
    public final MutableLiveData<Void> startLiveData = new MutableLiveData<>();
    public final MutableLiveData<Void> stopLiveData = new MutableLiveData<>();
}
