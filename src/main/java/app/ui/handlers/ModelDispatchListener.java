package app.ui.handlers;

import app.print.model.DeviceStatus;
import app.state.StatusStore;
import app.viewmodel2.PrinterViewModel2;

/**
 * Takes each printer status of the VelvaNex stream: the printer answers, so polling for it stops,
 * and the details the status carries become the store's.
 */
public final class ModelDispatchListener implements io.reactivex.functions.Consumer<Object> {
    public final PrinterViewModel2 viewModel;

    public ModelDispatchListener(PrinterViewModel2 viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void accept(Object obj) {
        DeviceStatus status = (DeviceStatus) obj;
        this.viewModel.disposePolling();
        if (status.details != null) {
            StatusStore.details = status.details;
        }
    }
}
