package topscreen;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import analytics.Analytics;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.top.CNDETopFragment;
import d6.UpdaterFactory;
import device.session.RemotePrinter;
import function.FunctionType;
import j8.AppContextHolder;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import l7.ScreenRouter;
import l7.ScreenRouter.ScreenType;
import prefs.AppPrefsStore;

/**
 * The top screen's receiver of the default device's update after tracking: it goes on with the
 * tracking request (2 scan: additional update, 3 print release: certificate check, 4 provide
 * address, 5 remote connection).
 */
public final class DeviceUpdateReceiver implements CNMLDevice.UpdateReceiverInterface {

    public final CNDETopFragment fragment;

    public DeviceUpdateReceiver(CNDETopFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void updateFinishNotify(@NonNull final CNMLDevice updateDevice, final int errorCode) {
        updateDevice.setUpdateReceiver(null);
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                int request;
                synchronized (fragment.lock) {
                    request = fragment.trackingRequest;
                }
                if (request == 0 || ScreenRouter.instance.currentScreen != ScreenType.TOP001_TOP) {
                    fragment.settingViewWait(View.INVISIBLE);
                    fragment.mClickedFlg = false;
                    Analytics.endEvent("deviceCommunicating");
                    return;
                }
                String noConnectionTag = 6 == AppPrefsStore.getInstance().mode
                        ? "TOP_INTENT_NOT_SUPPORT_ALERT_TAG" : "TOP_NO_CONNECTION_ALERT_TAG";
                if (errorCode != 0) {
                    fragment.showOkAlert(noConnectionTag, R.string.ms_DeviceStatus_NoConnection);
                    Analytics.endEvent("deviceCommunicating");
                    return;
                }
                switch (request) {
                    case 2: {
                        // The scan support comes back through onResult.
                        ArrayList filter = new ArrayList(1);
                        fragment.additionalUpdater = UpdaterFactory.createUpdater(
                                filter, FunctionType.SCAN, updateDevice, filter);
                        fragment.additionalUpdater.listener = fragment;
                        if (fragment.additionalUpdater.start() == 0) {
                            return;
                        }
                        fragment.additionalUpdater = null;
                        fragment.showOkAlert(noConnectionTag, R.string.ms_DeviceStatus_NoConnection);
                        break;
                    }
                    case 3:
                        // The certificate result comes back through onRequestFinished.
                        if (updateDevice instanceof RemotePrinter) {
                            RemotePrinter printer = (RemotePrinter) updateDevice;
                            printer.listener = fragment;
                            if (printer.startCertificateCheck() == 0) {
                                return;
                            }
                        }
                        fragment.showPrintReleaseAlert(R.string.ms_DeviceStatus_NoConnection);
                        break;
                    case 4:
                        AppContextHolder.sendProvideReturn = fragment.getFragmentType();
                        fragment.switchFragment(ScreenType.SEND_PROVIDE_ADDRESS);
                        break;
                    case 5:
                        fragment.switchFragment(ScreenType.DEVICE_VNC);
                        break;
                    default:
                        fragment.settingViewWait(View.INVISIBLE);
                        fragment.mClickedFlg = false;
                        break;
                }
                Analytics.endEvent("deviceCommunicating");
            }
        });
    }
}
