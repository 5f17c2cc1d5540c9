package app.viewmodel2;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import printer.flow.ConfigSender;

/** Makes the LCD getting-start view model on the sender of its status reads and its printer. */
public final class PrinterViewModelFactory implements ViewModelProvider.Factory {
    public ConfigSender printerSource;
    public PrinterDevice printerDevice;

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        PrinterViewModel viewModel = new PrinterViewModel();
        viewModel.configSender = printerSource;
        viewModel.printer = printerDevice;
        return modelClass.cast(viewModel);
    }
}
