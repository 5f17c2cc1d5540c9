package app.viewmodel2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The ROM update dialog's choice: the number of the item button pressed (2 or 3).
 */
public final class RomUpdateViewModel extends ViewModel
{
    public final MutableLiveData<Integer> result = new MutableLiveData<>();
}
