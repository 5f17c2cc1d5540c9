/*
 * Shows a checkbox and a button; tapping the button may store a preference, then starts a
 * DeviceUpdateObserver on the default device for the SCAN capability. On the observer's result, a
 * MeapStatusRunnable is posted to the main thread to pick the next screen. The inherited
 * mClickedFlg blocks repeat taps and back presses until one of three paths clears it: no device,
 * an unrecognised status, or dismissal of the no-connection alert. pendingRequest holds the
 * running observer so onDestroyView can cancel it; the result callback and a failed start both
 * clear it.
 */
package app.beldeto;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import app.dialogbase.BaseDialogFragment;
import capability.DeviceCapability;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment;
import device.status.DeviceUpdateObserver;
import app.dialog.ConfirmDialog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import app.network.NetworkRouter;
import settings.PrefStore;
import l7.ScreenRouter;
import util.ViewUtil;

public class MeapNotInstallFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Mirrors the checkbox; read when the button is tapped to decide whether "webdavnoninst" is
     * saved as "1".
     */
    public boolean webdavChecked = false;
    public ImageView logoView;
    @NonNull
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The observer in flight, or null when none is running.
     */
    public DeviceUpdateObserver pendingRequest = null;

    @Override
    public final ScreenRouter.ScreenType getFragmentType()
    {
        return ScreenRouter.ScreenType.SCN023_MEAP_NOT_INSTALL;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Every lookup below goes through the activity, so a detached fragment sets nothing up.
        if (getActivity() == null)
        {
            return;
        }

        View header = getActivity().findViewById(R.id.header_54a);
        Toolbar toolbar = header.findViewById(R.id.toolbar_6b0);
        // The title and support action bar are set only when the header holds the toolbar.
        if (toolbar != null)
        {
            toolbar.setTitle(R.string.meap_not_install_fragment_title);
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.setSupportActionBar(toolbar);
        }

        logoView = getActivity().findViewById(R.id.logo_view);
        CheckBox checkBox = getActivity().findViewById(R.id.check_box_547);
        TextView useEmailBtn = getActivity().findViewById(R.id.use_email_btn);

        ViewUtil.setImageResource(logoView, R.drawable.ic_meap_not_ensure_fragment_on_activity_created);
        useEmailBtn.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                webdavChecked = isChecked;
            }
        });
    }

    @Override
    public final boolean onBackKey()
    {
        // While a tap is being handled, back is consumed without navigating; otherwise it takes
        // the flag and returns the result of switching to DUMMY_VIEW.
        if (mClickedFlg)
        {
            return true;
        }
        mClickedFlg = true;
        return switchFragment(ScreenRouter.ScreenType.DUMMY_VIEW);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_meap_not_install, container, false);
    }

    @Override
    public final void onClick(View v)
    {
        // Any other view that reaches this method drops the flag again at the else branch, so only
        // the button keeps it set.
        if (mClickedFlg)
        {
            return;
        }
        mClickedFlg = true;
        int id = v.getId();
        if (id == R.id.use_email_btn)
        {
            if (webdavChecked)
            {
                // Only a checked box writes the value; an unchecked box leaves any earlier stored
                // value in place.
                PrefStore.saveString("webdavnoninst", "1");
            }
            DeviceUpdateObserver.ResultCallback callback = new DeviceUpdateObserver.ResultCallback()
            {
                @Override
                public void onResult(CNMLDevice device, int resultCode, int subCode)
                {
                    // Detaching first means onDestroyView finds no request to cancel once a result
                    // has arrived.
                    pendingRequest.listener = null;
                    pendingRequest = null;
                    // Without a device the screen stays put and the flag is released so the button
                    // works again.
                    if (device == null)
                    {
                        resetClickedFlagOnNoDevice(MeapNotInstallFragment.this);
                        return;
                    }
                    String meapStatus = device.getMeapAppletStatusType();
                    mainHandler.post(new MeapStatusRunnable(MeapNotInstallFragment.this, resultCode, meapStatus));
                }
            };
            // Sets the network mode, then builds a one-entry capability list holding only SCAN for
            // the default device.
            NetworkRouter.INSTANCE.setFindInterfaceModeForDevice();
            CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
            ArrayList<DeviceCapability> arrayList = new ArrayList<>(1);
            arrayList.add(DeviceCapability.SCAN);
            DeviceUpdateObserver deviceUpdateObserver = new DeviceUpdateObserver(defaultDevice, arrayList);
            // Stored before the start call so onDestroyView can cancel it and the callback can
            // clear it.
            this.pendingRequest = deviceUpdateObserver;
            deviceUpdateObserver.listener = callback;
            getActivity();
            // A non-zero return means observing did not start; the alert is shown and mClickedFlg
            // stays set until the alert is dismissed.
            if (deviceUpdateObserver.startObserving() != 0)
            {
                showAlertDialog();
                this.pendingRequest = null;
            }
            return;
        }
        else
        {
            this.mClickedFlg = false;
        }
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
        // Cancelling here stops a late result from posting navigation for a fragment whose view is
        // gone.
        DeviceUpdateObserver deviceUpdateObserver = this.pendingRequest;
        if (deviceUpdateObserver != null)
        {
            deviceUpdateObserver.cancel();
            this.pendingRequest = null;
        }
        ViewUtil.releaseImage(this.logoView);
        this.logoView = null;
    }

    public final void showAlertDialog()
    {
        // Returns without showing anything when no fragment manager is available.
        FragmentManager fragmentManager = getActivityFragmentManager();
        if (fragmentManager == null)
        {
            return;
        }
        // The tag check keeps a second alert from opening while one with this tag is already
        // shown.
        if (fragmentManager.findFragmentByTag("SCN023_ALERT_001_TAG") != null)
        {
            return;
        }
        MeapNotInstallFragment.AlertCallback alertCallback = new MeapNotInstallFragment.AlertCallback();
        ConfirmDialog confirmDialog = ConfirmDialog.newWithMessageIds((ConfirmDialog.ResultListener)alertCallback, R.string.device_status_no_connection, R.string.ok, 0, true);
        confirmDialog.showDialog(fragmentManager, "SCN023_ALERT_001_TAG");
    }

    /**
     * These three resetters have identical bodies; each is called from a different path: unknown
     * status, missing device, or alert dismissal.
     */
    public static void resetClickedFlagOnUnknownStatus(MeapNotInstallFragment fragment)
    {
        fragment.mClickedFlg = false;
    }

    public static void resetClickedFlagOnNoDevice(MeapNotInstallFragment fragment)
    {
        fragment.mClickedFlg = false;
    }

    public static void resetClickedFlagAfterAlert(MeapNotInstallFragment fragment)
    {
        fragment.mClickedFlg = false;
    }

    /**
     * Whatever the dismissal result, it switches to DUMMY_VIEW and then releases the click guard.
     */
    public final class AlertCallback extends BaseDialogFragment implements ConfirmDialog.ResultListener
    {
        @Override
        public final void onShown(String tag, AlertDialog dialog) { }

        @Override
        public final void onDismissed(int result, String tag)
        {
            ScreenRouter.ScreenType screenId = ScreenRouter.ScreenType.DUMMY_VIEW;
            MeapNotInstallFragment.this.switchFragment(screenId);
            MeapNotInstallFragment.resetClickedFlagAfterAlert(MeapNotInstallFragment.this);
        }
    }
}
