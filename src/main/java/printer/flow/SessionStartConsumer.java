package printer.flow;

import app.viewmodel2.PrinterViewModel2;

/**
 * Tells the view model that the contents download has started.
 */
public final class SessionStartConsumer implements io.reactivex.functions.Consumer {
    public final PrinterViewModel2 viewModel;

    public SessionStartConsumer(PrinterViewModel2 viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void accept(Object disposable) {
        this.viewModel.refreshLiveData.postValue(null);
    }
}
