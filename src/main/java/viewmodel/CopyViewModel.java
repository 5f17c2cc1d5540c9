package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.webarchive.ForceDialogEvent;
import usecase.ManualSettingUseCase;

/**
 * Holds the paper setting use case of the copy screen and the paper setting dialog request posted
 * after the copy settings changed.
 */
public final class CopyViewModel extends ViewModel {
    public ManualSettingUseCase repository;
    public final MutableLiveData<ForceDialogEvent> settingsData = new MutableLiveData<>();
    public final LiveData<ForceDialogEvent> printerData = settingsData;
}
