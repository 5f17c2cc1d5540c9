package app.braverix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.fenlabex.requests.AppletStatusRequest;
import cpb.jp.co.canon.android.cnml.scan.meap.rest.CNMLMeapRestAppletStatusResponse;

@RunWith(RobolectricTestRunner.class)
public class MeapResponseHelperTest {

    private static int resolve(int statusCode, int appletStatus, boolean visible) {
        AppletStatusRequest request = new AppletStatusRequest("http://127.0.0.1:8000");
        request.statusCode = statusCode;
        request.appletStatusResponse = new CNMLMeapRestAppletStatusResponse(appletStatus, visible);
        return MeapResponseHelper.resolveErrorCode(request);
    }

    @Test
    public void aZeroRequestCodeIsRefinedFromTheAppletStatusAndAnErrorIsKept() {
        assertEquals(34484759, resolve(0, 10003, false));
        assertEquals(34484741, resolve(0, 10000, false));
        assertEquals(0, resolve(0, 10000, true));
        assertEquals(34484744, resolve(34484744, 10003, false));
    }
}
