/*
 * Holds LiveData for check-state events, split into a dialog channel and a message channel, plus a
 * signal with no payload that observers react to.
 */
package app.viewmodel2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.meta.CheckStateEvent;

public final class EventViewModel3 extends ViewModel
{
    public final MutableLiveData<CheckStateEvent> dialogLiveData = new MutableLiveData<>();
    public final MutableLiveData<CheckStateEvent> messageLiveData = new MutableLiveData<>();
    public final MutableLiveData<Void> eventLiveData = new MutableLiveData<>();
}
