package app.viewmodel2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

/**
 * The view model of the LCD getting-start screen: the printer it shows and the support URL that a
 * click on the binding posts for the screen to open.
 */
public class PrinterViewModel extends ViewModel {
    public PrinterDevice printer;
    public String urlParameter;
    public final MutableLiveData<String> urlEvent = new MutableLiveData<>();
}
