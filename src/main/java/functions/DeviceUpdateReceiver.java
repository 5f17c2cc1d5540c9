package functions;

import android.view.View;

import androidx.annotation.NonNull;

import analytics.Analytics;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.top.CNDEOtherFunctionsFragment;
import device.session.RemotePrinter;
import j8.AppContextHolder;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import l7.ScreenRouter;
import l7.ScreenRouter.ScreenType;

/**
 * The other-functions screen's receiver of the default device's update after tracking: it goes on
 * with the pending request (3 print release: certificate check, 4 provide address, 5 remote
 * connection).
 */
public final class DeviceUpdateReceiver implements CNMLDevice.UpdateReceiverInterface {

    public final CNDEOtherFunctionsFragment fragment;

    public DeviceUpdateReceiver(CNDEOtherFunctionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void updateFinishNotify(@NonNull final CNMLDevice updateDevice, final int errorCode) {
        updateDevice.setUpdateReceiver(null);
        // Screens are switched and dialogs shown on the UI thread.
        fragment.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int type;
                synchronized (fragment.stateLock) {
                    type = fragment.pendingType;
                }
                if (type == 0 || ScreenRouter.appState.currentScreen != ScreenType.OTHER_FUNCTIONS) {
                    fragment.settingViewWait(View.INVISIBLE);
                    Analytics.endEvent("deviceCommunicating");
                    fragment.resetTrackingState();
                    fragment.mClickedFlg = false;
                    return;
                }
                if (errorCode != 0) {
                    fragment.showAlert("TOP_NO_CONNECTION_ALERT_TAG", R.string.ms_DeviceStatus_NoConnection);
                    Analytics.endEvent("deviceCommunicating");
                    return;
                }
                switch (type) {
                    case 3:
                        // The certificate result comes back through onRequestFinished.
                        if (updateDevice instanceof RemotePrinter) {
                            RemotePrinter printer = (RemotePrinter) updateDevice;
                            printer.listener = fragment;
                            if (printer.startCertificateCheck() == 0) {
                                return;
                            }
                        }
                        fragment.showReleaseAlert(R.string.ms_DeviceStatus_NoConnection);
                        break;
                    case 4:
                        AppContextHolder.sendAddressType = fragment.getFragmentType();
                        ScreenRouter.appState.navigate(ScreenType.SEND_PROVIDE_ADDRESS, null, null);
                        break;
                    case 5:
                        ScreenRouter.appState.navigate(ScreenType.DEVICE_VNC, null, null);
                        break;
                    default:
                        fragment.settingViewWait(View.INVISIBLE);
                        fragment.resetTrackingState();
                        fragment.mClickedFlg = false;
                        break;
                }
                Analytics.endEvent("deviceCommunicating");
            }
        });
    }
}
