package app.viewmodel2;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import printer.flow.PrinterSession;

/**
 * Makes the smart getting-start screen's PrinterViewModel2 on the session set as printerSource.
 */
public final class MultiEventViewModelFactory implements ViewModelProvider.Factory {
    public PrinterSession printerSource;

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        PrinterViewModel2 viewModel = new PrinterViewModel2();
        viewModel.printerSession = printerSource;
        return (T) viewModel;
    }
}
