package app.viewmodel2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import io.reactivex.disposables.Disposable;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import printer.flow.ConfigSender;

/**
 * The view model of the LCD getting-start screen: the printer it shows and the support URL that a
 * click on the binding posts for the screen to open.
 */
public class PrinterViewModel extends ViewModel {
    public PrinterDevice printer;
    public String urlParameter;
    public final MutableLiveData<String> urlEvent = new MutableLiveData<>();
    /** Reads the printer's status for the polling that the screen subscribes once to. */
    public ConfigSender configSender;
    /** The polling subscription; the screen disposes it when it leaves the foreground. */
    public Disposable disposable;
    public final MutableLiveData<Boolean> guideVisibilityLiveData = new MutableLiveData<>();
    public final MutableLiveData<Void> setupCompletedLiveData = new MutableLiveData<>();
    public final MutableLiveData<Void> communicationErrorLiveData = new MutableLiveData<>();
}
