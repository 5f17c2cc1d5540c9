/*
 * Supplies PrinterFunctionMenuViewModel built from the held use case and registrar.
 */
package app.viewmodel2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import usecase.ManualSettingUseCase
import printer.registration.PrinterRegistrar

class ViewModelFactory(
    private val repository: ManualSettingUseCase,
    private val service: PrinterRegistrar,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        return PrinterFunctionMenuViewModel(repository, service) as T
    }
}
