package app.viewmodel2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The two answers of the download-size dialog: confirm the download, or deny it.
 */
public final class PairEventViewModel extends ViewModel
{
    public final MutableLiveData<Void> confirmDownloadLiveData = new MutableLiveData<>();
    public final MutableLiveData<Void> denyLiveData = new MutableLiveData<>();
}
