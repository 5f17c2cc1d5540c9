package app.viewmodel2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Three payload-free events of the rating prompt shown after printing: open the store page,
 * close the screen, and remember that the app-info prompt was answered.
 */
public final class TripleEventViewModel extends ViewModel
{
    public final MutableLiveData<Void> reviewLaunchEvent = new MutableLiveData<>();
    public final MutableLiveData<Void> activityEvent = new MutableLiveData<>();
    public final MutableLiveData<Void> cloudInfoEvent = new MutableLiveData<>();
}
