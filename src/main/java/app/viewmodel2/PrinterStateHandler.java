package app.viewmodel2;

import app.print.model.DeviceDetails;
import io.reactivex.functions.Consumer;

/**
 * Takes each new state of the setup on the printer's panel: an empty main status means the setup
 * is done, as the printer registration reads it; otherwise the trouble guide shows while the
 * printer reports a support code, which the guide's link then carries.
 */
public final class PrinterStateHandler implements Consumer<DeviceDetails> {
    public final PrinterViewModel viewModel;

    public PrinterStateHandler(PrinterViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void accept(DeviceDetails details) {
        if (details.deviceName.isEmpty()) {
            viewModel.setupCompletedLiveData.postValue(null);
            return;
        }
        boolean failed = !details.modelName.isEmpty();
        if (failed) {
            viewModel.urlParameter = details.modelName;
        }
        viewModel.guideVisibilityLiveData.postValue(failed);
    }
}
