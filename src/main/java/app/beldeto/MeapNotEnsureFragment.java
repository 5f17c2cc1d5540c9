/*
 * Screen whose message and icon depend on the default device's applet type, with two tappable
 * actions. One switches to the placeholder screen. The other asks a DeviceUpdateObserver to
 * refresh the default device's scan capability; back on the main thread, the outcome is a failure
 * alert, a status-specific alert, or a move to the WebDAV screen. mClickedFlg blocks repeated taps
 * and back presses while an action is pending, and is cleared when an alert closes or the attempt
 * ends without one. The observer is kept in task so onDestroyView can cancel it.
 */
package app.beldeto;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;

import app.dialogbase.BaseDialogFragment;
import alerts.InputDialogTag;
import app.dialog.ConfirmDialog;
import app.network.NetworkRouter;
import capabilities.DeviceCapability;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment;
import device.status.DeviceUpdateObserver;
import print.ui.DialogUtils;
import l7.ScreenRouter;
import util.ViewUtil;

public class MeapNotEnsureFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onActivityCreated; cleared in onDestroyView after its image is released.
     */
    public ImageView icon;
    @NonNull
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Observer for the refresh in progress, or null when none is running. It is cleared by the
     * result callback, by a failed start and by onDestroyView.
     */
    public DeviceUpdateObserver task = null;

    /**
     * Listener for every alert this screen shows; closing any of them clears mClickedFlg so taps
     * work again.
     */
    public final class AlertListener extends BaseDialogFragment implements ConfirmDialog.ResultListener {
        @Override
        public final void onShown(String str, AlertDialog alertDialog) {
        }

        @Override
        public final void onDismissed(int which, String str) {
            MeapNotEnsureFragment.this.mClickedFlg = false;
        }
    }

    /**
     * Shows a confirm dialog tagged with the enum name; the tag lookup stops a second copy opening
     * while one is showing. With a null fragment manager nothing shows and mClickedFlg stays set.
     */
    public final void showAlert(InputDialogTag tag, int resId) {
        FragmentManager fragmentManager = getActivityFragmentManager();
        if (fragmentManager != null && fragmentManager.findFragmentByTag(tag.name()) == null) {
            ConfirmDialog.newWithMessageIds(new AlertListener(), resId, 2131886612, 0, true).showDialog(fragmentManager, tag.name());
        }
    }

    @Override
    public final ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.SCN024_MEAP_NOT_ENSURE;
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (getActivity() != null) {
            Toolbar toolbar = (Toolbar) getActivity().findViewById(2131297613).findViewById(2131297968);
            if (toolbar != null) {
                toolbar.setTitle(2131886577);
                ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            }
            this.icon = (ImageView) getActivity().findViewById(2131297611);
            TextView textView = (TextView) getActivity().findViewById(2131297614);
            TextView textView2 = (TextView) getActivity().findViewById(2131297615);
            TextView textView3 = (TextView) getActivity().findViewById(2131297612);
            String format = getString(2131886920);
            CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
            // Applet type "2" picks one label and icon; any other type, or no default device,
            // picks the other pair. The chosen label fills the single placeholder in the format
            // string.
            if (defaultDevice == null || !"2".equals(defaultDevice.getMeapAppletType())) {
                format = String.format(format, new Object[]{getString(2131886504)});
                ViewUtil.setImageResource(this.icon, 2131231224);
            } else {
                format = String.format(format, new Object[]{getString(2131886673)});
                ViewUtil.setImageResource(this.icon, 2131231229);
            }
            textView3.setText(format);
            textView.setOnClickListener(this);
            textView2.setOnClickListener(this);
        }
    }

    @Override
    public final boolean onBackKey() {
        if (this.mClickedFlg) {
            return true;
        }
        this.mClickedFlg = true;
        if (switchFragment(ScreenRouter.ScreenType.DUMMY_VIEW)) {
            return true;
        }
        return false;
    }

    @Override
    public final void onClick(View view) {
        // Only the first tap counts until mClickedFlg is cleared; a tap on any other view clears
        // it again at once.
        if (!this.mClickedFlg) {
            this.mClickedFlg = true;
            if (view.getId() == 2131297615) {
                DeviceUpdateObserver.ResultCallback resultCallback = new DeviceUpdateObserver.ResultCallback() {
                    @Override
                    public final void onResult(CNMLDevice cNMLDevice, final int result, int detail) {
                        // A null device ends the attempt quietly and re-enables taps.
                        MeapNotEnsureFragment.this.task.listener = null;
                        MeapNotEnsureFragment.this.task = null;
                        if (cNMLDevice == null) {
                            MeapNotEnsureFragment.this.mClickedFlg = false;
                            MeapNotEnsureFragment.this.task = null;
                            return;
                        }
                        final String meapAppletStatusType = cNMLDevice.getMeapAppletStatusType();
                        MeapNotEnsureFragment.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Statuses "0" and "1" get alerts worded by applet type, like the
                                // screen text. Any other status with result 0 opens the WebDAV
                                // screen, and a nonzero result shows the failure alert. With no
                                // activity listener, the flag is simply cleared.
                                if (result != 0) {
                                    MeapNotEnsureFragment.this.showAlert(InputDialogTag.SCN024_ALERT_001_TAG, 2131886923);
                                } else if (MeapNotEnsureFragment.this.mActivityListener != null) {
                                    if ("0".equals(meapAppletStatusType)) {
                                        CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
                                        InputDialogTag inputDialogTag = InputDialogTag.SCN024_ALERT_002_TAG;
                                        if (defaultDevice == null || !"2".equals(defaultDevice.getMeapAppletType())) {
                                            MeapNotEnsureFragment.this.showAlert(inputDialogTag, 2131887016);
                                        } else {
                                            MeapNotEnsureFragment.this.showAlert(inputDialogTag, 2131886929);
                                        }
                                    } else if ("1".equals(meapAppletStatusType)) {
                                        String string = MeapNotEnsureFragment.this.getString(2131887066);
                                        CNMLDevice defaultDevice2 = CNMLDeviceManager.getDefaultDevice();
                                        if (defaultDevice2 == null || !"2".equals(defaultDevice2.getMeapAppletType())) {
                                            // This message has two placeholders, and both are
                                            // filled with the same label.
                                            string = String.format(string, new Object[]{MeapNotEnsureFragment.this.getString(2131886503), MeapNotEnsureFragment.this.getString(2131886503)});
                                        } else {
                                            string = String.format(string, new Object[]{MeapNotEnsureFragment.this.getString(2131886673), MeapNotEnsureFragment.this.getString(2131886673)});
                                        }
                                        FragmentManager fragmentManager = MeapNotEnsureFragment.this.getActivityFragmentManager();
                                        if (fragmentManager != null && fragmentManager.findFragmentByTag("SCN024_ALERT_003_TAG") == null) {
                                            ConfirmDialog.newWithMessages(new AlertListener(), string, MeapNotEnsureFragment.this.getString(2131886612), null).showDialog(fragmentManager, "SCN024_ALERT_003_TAG");
                                        }
                                    } else {
                                        MeapNotEnsureFragment.this.switchFragment(ScreenRouter.ScreenType.SCN025_WEBDAV_MEAP);
                                    }
                                } else {
                                    MeapNotEnsureFragment.this.mClickedFlg = false;
                                }
                            }
                        });
                        MeapNotEnsureFragment.this.task = null;
                    }
                };
                NetworkRouter.INSTANCE.setFindInterfaceModeForDevice();
                CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
                ArrayList arrayList = new ArrayList(1);
                arrayList.add(DeviceCapability.SCAN);
                DeviceUpdateObserver deviceUpdateObserver = new DeviceUpdateObserver(defaultDevice, arrayList);
                // task is assigned before startObserving, so a callback fired during the start
                // finds a non-null task to clear.
                this.task = deviceUpdateObserver;
                deviceUpdateObserver.listener = resultCallback;
                getActivity();
                // A nonzero start result shows the failure alert and drops the observer;
                // mClickedFlg stays set until that alert is closed.
                if (deviceUpdateObserver.startObserving() != 0) {
                    showAlert(InputDialogTag.SCN024_ALERT_001_TAG, 2131886923);
                    this.task = null;
                }
            } else if (view.getId() == 2131297614) {
                switchFragment(ScreenRouter.ScreenType.DUMMY_VIEW);
            } else {
                this.mClickedFlg = false;
            }
        }
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(2131493305, viewGroup, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // A refresh still running is cancelled and forgotten, and the icon's image is released
        // before the reference is dropped.
        DeviceUpdateObserver deviceUpdateObserver = this.task;
        if (deviceUpdateObserver != null) {
            deviceUpdateObserver.cancel();
            this.task = null;
        }
        DialogUtils.clearImage(this.icon);
        this.icon = null;
    }
}
