package clss.ncc;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrinterAPParcelTest {

    @Test
    public void printerAccessPointSurvivesAParcelWithThePasswordInItsOwnField() {
        PrinterAP sent = new PrinterAP("infra", "ap-id", "printer-ssid", "wfd-ssid", PrinterAP.WPA2_PSK, "secret");

        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PrinterAP received = (PrinterAP) PrinterAP.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("infra", received.infraModeID);
        assertEquals("ap-id", received.apModeID);
        assertEquals("printer-ssid", received.apModeSSID);
        assertEquals("wfd-ssid", received.wfdModeSSID);
        assertEquals("secret", received.getAPModePassword());
        assertEquals(PrinterAP.WPA2_PSK, received.wpa2on);
    }
}
