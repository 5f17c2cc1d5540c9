package app.viewmodel2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.print.model.InkSetInfo;

/**
 * The ink set of the guide page now shown, read by the notes dialog.
 */
public final class ContentViewModel extends ViewModel
{
    public final MutableLiveData<InkSetInfo> inkSetLiveData = new MutableLiveData<>();
}
