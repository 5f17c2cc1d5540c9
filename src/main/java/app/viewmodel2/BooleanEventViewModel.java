package app.viewmodel2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Clicks on the image and on the text of an image-and-text item.
 */
public final class BooleanEventViewModel extends ViewModel
{
    public final MutableLiveData<Boolean> imageClickLiveData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> textClickLiveData = new MutableLiveData<>();
}
