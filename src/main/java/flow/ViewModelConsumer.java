package flow;

import app.viewmodel2.PrinterViewModel2;

/**
 * Takes the contents size: the progress is closed and the size is posted for the download
 * confirmation.
 */
public final class ViewModelConsumer implements io.reactivex.functions.Consumer {
    public final PrinterViewModel2 viewModel;

    public ViewModelConsumer(PrinterViewModel2 viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void accept(Object size) {
        this.viewModel.finishLiveData.postValue(null);
        this.viewModel.scaleLiveData.postValue((Double) size);
    }
}
