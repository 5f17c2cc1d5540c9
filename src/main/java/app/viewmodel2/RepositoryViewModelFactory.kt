package app.viewmodel2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import usecase.ManualSettingUseCase

/** Makes the print screen's PrinterMainViewModel on the use case set as repository. */
class RepositoryViewModelFactory : ViewModelProvider.Factory {
    lateinit var repository: ManualSettingUseCase

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        return PrinterMainViewModel(repository) as T
    }
}
