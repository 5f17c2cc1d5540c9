package app.viewmodel2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The scanner screen's save-folder events: directoryDialog asks for the confirm dialog,
 * documentTree carries its answer (true opens the folder picker under request code 4, false 5).
 */
public final class CounterViewModel extends ViewModel
{
    public final MutableLiveData<Boolean> documentTree = new MutableLiveData<>();
    public final MutableLiveData<Void> directoryDialog = new MutableLiveData<>();
}
