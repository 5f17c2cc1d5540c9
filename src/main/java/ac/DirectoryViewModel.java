package ac;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Activity-scoped events of the save-location dialogs: the location was deleted, or a new one is
 * to be chosen (the value says whether the screen finishes afterwards).
 */
public class DirectoryViewModel extends ViewModel {
    public final MutableLiveData<Void> directoryDeletedEvent = new MutableLiveData<>();
    public final MutableLiveData<Boolean> selectDirectoryEvent = new MutableLiveData<>();
}
