package printer.connection;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

@RunWith(RobolectricTestRunner.class)
public class PrinterConnectorTest {

    @Test
    public void aPrinterThatDoesNotAnswerEndsTheStatusReadWithAnError() {
        PrinterDevice printer = new PrinterDevice();
        printer.setIpAddress("127.0.0.1");
        printer.setProtocolGettingStatus(0);
        TestObserver<Object> reads = new TestObserver<>();
        PrinterConnector.getInstance().createObservable(printer).subscribeOn(Schedulers.io()).subscribe(reads);
        reads.awaitDone(20, TimeUnit.SECONDS);
        reads.assertError(IllegalStateException.class);
    }
}
