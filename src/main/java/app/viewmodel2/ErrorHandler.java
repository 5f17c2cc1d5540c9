package app.viewmodel2;

import io.reactivex.functions.Consumer;

/** The status reads failed: the screen is told of the communication error. */
public final class ErrorHandler implements Consumer<Throwable> {
    public final PrinterViewModel viewModel;

    public ErrorHandler(PrinterViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void accept(Throwable error) {
        viewModel.communicationErrorLiveData.postValue(null);
    }
}
