/*
 * Keeps a use case and a contents holder passed to its constructor, and exposes ForceDialogEvent
 * values through one LiveData reachable under two field names.
 */
package app.viewmodel2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.cpc.CpcContentsHolder;
import usecase.ManualSettingUseCase;
import app.webarchive.ForceDialogEvent;

public final class SettingsViewModel extends ViewModel
{
    public final MutableLiveData<ForceDialogEvent> settingsLiveData = new MutableLiveData<>();
    /**
     * Raw-typed alias of the same instance as settingsLiveData, so a value set through either one
     * reaches observers of both.
     */
    public final MutableLiveData settingsStateLiveData = settingsLiveData;
    public final ManualSettingUseCase settingsRepository;
    public final CpcContentsHolder configLoader;

    public SettingsViewModel(ManualSettingUseCase settingsRepository, CpcContentsHolder configLoader)
    {
        this.settingsRepository = settingsRepository;
        this.configLoader = configLoader;
    }
}
