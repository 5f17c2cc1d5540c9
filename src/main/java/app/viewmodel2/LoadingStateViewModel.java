package app.viewmodel2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Whether the home tab is loading or refreshing its printer's status; a confirmed dialog clears
 * both.
 */
public final class LoadingStateViewModel extends ViewModel
{
    public final MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    public final MutableLiveData<Boolean> isRefreshing = new MutableLiveData<>();
}
