package androidx.constraintlayout.compose;

import app.viewmodel2.PrinterViewModel2;

/**
 * Error end of the contents download: the failure detail goes to resultLiveData, then the result
 * is posted as failed.
 */
public final class DownloadErrorConsumer implements io.reactivex.functions.Consumer<Throwable> {
    public final PrinterViewModel2 viewModel;

    public DownloadErrorConsumer(PrinterViewModel2 viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void accept(Throwable error) {
        this.viewModel.resultLiveData.postValue(error.getMessage());
        this.viewModel.enabledLiveData.postValue(Boolean.FALSE);
    }
}
