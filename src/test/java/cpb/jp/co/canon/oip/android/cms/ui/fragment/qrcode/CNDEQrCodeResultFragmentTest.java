package cpb.jp.co.canon.oip.android.cms.ui.fragment.qrcode;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import qrresult.QrInfo;

@RunWith(RobolectricTestRunner.class)
public class CNDEQrCodeResultFragmentTest {

    @Test
    public void aDirectModeCodeWithoutNetworkTellsThatDirectConnectionDidNotStart() {
        CNDEQrCodeResultFragment fragment = new CNDEQrCodeResultFragment();
        fragment.qrInfo = new QrInfo();
        fragment.qrInfo.directMode = "1";

        assertEquals(R.string.ms_DirectConnectionNotStartedError, fragment.getErrorMessageId());

        // A code that names a network fails as a plain connection error.
        fragment.qrInfo.ssid = "PrinterNet";
        assertEquals(R.string.ms_DeviceStatus_NoConnection, fragment.getErrorMessageId());
    }
}
