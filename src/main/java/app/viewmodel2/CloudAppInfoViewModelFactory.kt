/*
 * Creates CloudAppInfoViewModel for ViewModelProvider. It builds the AppInfoService from the
 * Application in the creation extras and passes in the registrar stored at construction.
 */
package app.viewmodel2

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewmodel.CreationExtras
import app.di2.AppModule
import printer.registration.PrinterRegistrar

class CloudAppInfoViewModelFactory(private val printerRegistrar: PrinterRegistrar) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras,
    ): T {
        // Throws IllegalStateException when the extras carry no Application.
        val application = checkNotNull(extras[APPLICATION_KEY]) as Application

        // The returned object is always a CloudAppInfoViewModel, whatever modelClass asks for.
        @Suppress("UNCHECKED_CAST")
        return CloudAppInfoViewModel(AppModule.create(application).buildUseCase(), printerRegistrar) as T
    }
}
