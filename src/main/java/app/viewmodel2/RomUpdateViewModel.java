package app.viewmodel2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.webarchive.PrinterConnectWorker;

/**
 * The ROM update dialog's choice: the number of the item button pressed (2 or 3).
 */
public final class RomUpdateViewModel extends ViewModel
{
    public final MutableLiveData<Integer> result = new MutableLiveData<>();

    /** The worker that reads the printer's configuration for the automatic update, while it runs. */
    public PrinterConnectWorker configSender;
}
