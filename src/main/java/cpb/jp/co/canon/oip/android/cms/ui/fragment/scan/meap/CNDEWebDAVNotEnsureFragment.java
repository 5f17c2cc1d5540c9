/*
 * Shows a notice that the device screen must be unoccupied before a WebDAV scan continues,
 * choosing the message and icon by the default device's applet type. The continue button takes one
 * of two paths: when AppContextHolder.enabled is set it starts a chain of up to three tagged
 * alerts handled by AlertChainListener, and otherwise it runs an AdditionalUpdater device query
 * whose posted result picks an alert or moves on to SCN025_WEBDAV_MEAP. Back, cancel and the title
 * bar go to TOP001_TOP through navigateTo, which in cooperation mode 6 pops back or shows an alert
 * that clears stored preferences instead. The inherited mClickedFlg works as a click lock set by
 * onClick and onBackKey and cleared by the dialog listeners or early exits, and pendingRequest
 * holds the running query so onDestroy can cancel it.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.scan.meap;

import n7.DialogShower;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import j8.AppContextHolder;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseFragment;

import dialoglistener.BaseDialogListener;

import function.FunctionType;

import prefs.AppPrefsStore;

import l7.ScreenRouter;
import l7.ScreenRouter.ScreenType;

import d6.UpdaterFactory;

import e2.PowerStatus;

import m4.AdditionalUpdater;

import util.ViewUtil;

import java.util.ArrayList;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * WebDAV.<br>
 * This screen displays SCN024_MEAP_NOT_ENSURE screen.<br>
 * It checks the device and its MEAP applet status before continuing.<br>
 */
public class CNDEWebDAVNotEnsureFragment extends CNDEBaseFragment implements
        View.OnClickListener {

    /*
     * <1> Data members
     */
    /** ID:Need to check the applet setting. */
    private static final int CHECK_MEAP_SETTING = 57;

    /** ID:Connection failure. */
    private static final int CONNECTION_FAILED = 56;

    /** Title label frame. */
    public LinearLayout titleLayout;

    /** Icon of title image view. */
    public ImageView titleImage;

    /** Information image view. */
    public ImageView infoImage;

    /** Cancel image view. */
    public ImageView cancelImage;

    /** Continue image view. */
    public ImageView continueImage;

    /** Unoccupied screen message. */
    public TextView unoccupiedText;

    /** Handler of the main thread. */
    @NonNull
    public final Handler handler = new Handler(Looper.getMainLooper());

    /** Updater. */
    public AdditionalUpdater pendingRequest = null;

    /**
     * Releases the click lock after the alert dialog is closed.
     */
    public class DismissAlertListener extends BaseDialogListener implements
            CNDEAlertDialog.DialogListener {
        /** Allows to process after the alert dialog is consumed. */
        @Override
        public void onDialogDismissed(final String tag, final int result) {
            // Clearing the lock lets the next click or back key through; showAlert and the status
            // "1" branch attach this listener, so the user can press continue again once the alert
            // is closed.
            mClickedFlg = false;
        }

        /** Allows to process when the dialog is shown. */
        @Override
        public void onDialogShown(final String tag, final AlertDialog dialog) {
            // No process here
        }
    }

    /**
     * Callback class that return to alert and chain them next.
     */
    public class AlertChainListener extends BaseDialogListener implements
            CNDEAlertDialog.DialogListener {

        /**
         * Allows to process when the dialog is shown.
         */
        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {

        }

        /**
         * This method will show additional alert according to it's tag.
         */
        @Override
        public void onDialogDismissed(String tag, int result) {

            // AlertChainListener never clears mClickedFlg itself; its chain ends by switching
            // screens, and if enabled is false here the chain simply stops.
            FragmentManager manager =
                    ScreenRouter.appStateHolder.currentFragmentManager();

            if (!AppContextHolder.enabled) {
                return;
            }

            // Dismissal order is 001 (no connection) then 002 (applet not installed) then 003
            // (unoccupied screen) then SCN025; each new dialog gets a fresh AlertChainListener so
            // its own dismissal advances the chain one step.
            if (tag.equals("SCN024_ALERT_001_TAG")) {
                if (manager != null) {
                    // The findFragmentByTag guard stops a second copy of the next dialog from
                    // being added if this dismissal callback runs more than once.
                    if (manager.findFragmentByTag("SCN024_ALERT_002_TAG") == null) {
                        CNDEAlertDialog dialog =
                                CNDEAlertDialog.newInstanceById(new
                                                AlertChainListener(),
                                        R.string.ms_NotInstallMEAPApp,
                                        R.string.gl_Ok, 0,
                                        true);
                        FragmentTransaction ft =
                                manager.beginTransaction();
                        ft.add(dialog,
                                "SCN024_ALERT_002_TAG");
                        // commitAllowingStateLoss lets the dialog be added even after the activity
                        // has saved its state, where a plain commit would throw
                        // IllegalStateException.
                        ft.commitAllowingStateLoss();
                    }
                }
            } else if (tag.equals("SCN024_ALERT_002_TAG")) {
                if (manager != null) {
                    if (manager.findFragmentByTag("SCN024_ALERT_003_TAG") == null) {
                        String tmpString = getString(R.string.ms_UnoccupiedScreen);
                        CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
                        String message = null;

                        // Calling equals on the literal avoids a NullPointerException when the
                        // applet type is null; a null device or any type other than "2" picks the
                        // CMS name.
                        if (device != null && "2".equals(device.getMeapAppletType())) {
                            // ms_UnoccupiedScreen is formatted with the same app name passed as
                            // both arguments; the same message is built in onClick's status "1"
                            // branch.
                            message = String.format(tmpString,
                                    getString(R.string.gl_SFMAppName),
                                    getString(R.string.gl_SFMAppName));
                        } else {
                            message = String.format(tmpString,
                                    getString(R.string.gl_CMSAppName),
                                    getString(R.string.gl_CMSAppName));
                        }

                        CNDEAlertDialog dialog =
                                CNDEAlertDialog.newInstance(new
                                                AlertChainListener(),
                                        message,
                                        getString(R.string.gl_Ok),
                                        null);
                        FragmentTransaction ft =
                                manager.beginTransaction();
                        ft.add(dialog,
                                "SCN024_ALERT_003_TAG");
                        ft.commitAllowingStateLoss();
                    }
                }
            } else if (tag.equals("SCN024_ALERT_003_TAG")) {
                // The third dismissal ends the chain with step 1; navigateTo switches straight to
                // SCN025_WEBDAV_MEAP for this target without checking the cooperation mode.
                navigateTo(ScreenType.SCN025_WEBDAV_MEAP, 1);
            }
        }
    }

    /**
     * Class to show an alert and return to the top screen.<br>
     */
    public class CooperationAppAlertListener extends BaseDialogListener
            implements CNDEAlertDialog.DialogListener {

        @Override
        public void onDialogShown(final String tag, final AlertDialog dialog) {
            // No process here
        }

        @Override
        public void onDialogDismissed(final String tag, final int result) {
            // Without a tag only the click lock is released
            if (tag == null) {
                // The null check must come before tag.equals, otherwise a dismissal without a tag
                // would throw.
                mClickedFlg = false;
                return;
            }

            // Only this tag resets AppPrefsStore and returns to the top screen; any other non-null
            // tag just releases the click lock below.
            if (tag.equals("ALERT_CAN_NOT_OPEN_COOPERATION_APP_TAG")) {
                // Reset the stored data
                AppPrefsStore.getInstance().clear();

                // Return to the top screen
                switchFragment(ScreenType.TOP001_TOP);
            }

            mClickedFlg = false;
        }
    }

    /**
     * FragmentType.
     *
     * @return FragmentType
     */
    @Override
    public ScreenType getFragmentType() {
        return ScreenType.SCN024_MEAP_NOT_ENSURE;
    }

    /*
     * <2> Implementation of view class
     */
    /**
     * Initialization of this fragment done right after fragment is added to its
     * parent activity.
     *
     * @param savedState saved instance state
     */
    @Override
    public void onActivityCreated(final Bundle savedState) {
        super.onActivityCreated(savedState);

        // Acquire each of viewings
        titleLayout = (LinearLayout) getActivity().findViewById(
                R.id.scn024_linear_title);

        titleImage = (ImageView) getActivity().findViewById(
                R.id.scn024_img_title);

        infoImage = (ImageView) getActivity().findViewById(
                R.id.scn024_img_info);

        cancelImage = (ImageView) getActivity().findViewById(
                R.id.scn024_img_cancelButton);

        continueImage = (ImageView) getActivity().findViewById(
                R.id.scn024_img_continueButton);

        unoccupiedText = (TextView) getActivity().findViewById(
                R.id.scn024_text_unoccupied);

        FrameLayout cancelLayout = (FrameLayout) getActivity().findViewById(
                R.id.scn024_frame_cancelButton);

        FrameLayout continueLayout = (FrameLayout) getActivity().findViewById(
                R.id.scn024_frame_continueButton);

        // Choose selector
        ViewUtil.setImageResource(titleImage, R.drawable.ic_common_navibtn_back);
        // Both footer buttons share the same selector drawable as background.
        ViewUtil.setBackgroundResource(cancelImage, R.drawable.d_common_selector_footer_btn);
        ViewUtil.setBackgroundResource(continueImage, R.drawable.d_common_selector_footer_btn);

        // Set text
        String baseMessage = getString(R.string.ms_DeviceScreenUnoccupied);
        String message = null;
        CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
        // Same applet type test as in the alert chain, but here the short CMS name is used and the
        // string takes one argument.
        if (device != null && "2".equals(device.getMeapAppletType())) {
            message = String.format(
                            baseMessage,
                            getString(R.string.gl_SFMAppName));
            ViewUtil.setImageResource(infoImage, R.drawable.img_sfm_application);
        } else {
            message = String.format(
                            baseMessage,
                            getString(R.string.gl_CMSAppName_short));
            ViewUtil.setImageResource(infoImage, R.drawable.img_meap_appicon);
        }
        unoccupiedText.setText(message);
        // All three click targets route to this fragment's onClick, which branches on the view id.
        titleLayout.setOnClickListener(this);
        continueLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
    }

    /**
     * Override of the method of creating View.
     *
     * @param inflater  LayoutInflater
     * @param container ViewGroup
     * @param bundle    Bundle
     * @return          View
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(
                R.layout.scn024_meap_not_ensure,
                container,
                false);
    }

    /**
     * onDestroy.<br>
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a device query still running from onClick and drops the reference so no later
        // code reuses it.
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }

        // Images are released first and the fields nulled afterwards, so releaseImage still
        // receives the views.
        ViewUtil.releaseImage(titleImage);
        ViewUtil.releaseImage(infoImage);
        ViewUtil.releaseImage(cancelImage);
        ViewUtil.releaseImage(continueImage);

        titleImage = null;
        infoImage = null;
        cancelImage = null;
        continueImage = null;
        unoccupiedText = null;
    }

    /*
     * <2> OnClickListener method
     */
    /**
     * When the button is clicked.
     *
     * State of the device->check the applet status->start the searching.
     *
     * @param view View
     */
    @Override
    public void onClick(final View view) {
        // Title and cancel both navigate to TOP001_TOP with step 2, which navigateTo hands to
        // ViewUtil.isBackTransition when cooperation mode is 6.
        ScreenType nextScreen = ScreenType.TOP001_TOP;

        // A second tap while a dialog or query is pending is ignored; the flag is released by a
        // listener or an early exit.
        if (mClickedFlg) {
            return;
        }
        mClickedFlg = true;
        if (view.getId()
                == R.id.scn024_linear_title) {
            // Return
            navigateTo(nextScreen, 2);
        } else if (view.getId()
                == R.id.scn024_frame_continueButton) {
            // In this branch no device query runs: the no-connection alert opens the 001 to 003
            // chain, so continue leads through the alerts and then to SCN025.
            if (AppContextHolder.enabled) {

                if (!AppContextHolder.enabled) {
                    return;
                }

                // The chain opens with the no-connection message, dismissed via
                // AlertChainListener.
                int errorId = R.string.ms_DeviceStatus_NoConnection;

                FragmentManager manager =
                        ScreenRouter.appStateHolder.currentFragmentManager();

                if (manager != null) {
                    final String tagAlert1 =
                            "SCN024_ALERT_001_TAG";
                    if (manager.findFragmentByTag(tagAlert1) == null) {
                        CNDEAlertDialog alert = CNDEAlertDialog
                                .newInstanceById(
                                        new AlertChainListener(),
                                        errorId,
                                        R.string.gl_Ok,
                                        0,
                                        true);
                        // This first alert goes through DialogShower, while the later alerts in
                        // the chain are added by direct fragment transactions.
                        DialogShower.show(manager, alert,
                                tagAlert1);
                    }
                }
            } else {
                // Otherwise the default device is queried and this listener decides what to show
                // from the returned device and status.
                AdditionalUpdater.UpdateListener updateListener =
                        new AdditionalUpdater.UpdateListener() {
                            @Override
                            public void onResult(final AdditionalUpdater updater,
                                                 final CNMLDevice device,
                                                 final int status,
                                                 final int count) {

                                // The request reference is dropped once a result arrives, so
                                // onDestroy will not try to cancel a finished query.
                                pendingRequest.listener = null;
                                pendingRequest = null;

                                // Without a device nothing is shown; only the click lock is
                                // released so the user can try again.
                                if (null == device) {
                                    mClickedFlg = false;
                                    pendingRequest = null;
                                    return;
                                }

                                // The status string is read in the callback, and the dialog and
                                // screen work is posted to the main-looper handler so it runs on
                                // the main thread.
                                final String meapAppletStatus = device.getMeapAppletStatusType();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Decision: non-zero status shows the connection-failed
                                        // alert; applet status "0" shows a settings alert whose
                                        // message depends on applet type; "1" shows the
                                        // unoccupied-screen alert; any other value, null included,
                                        // goes to SCN025.
                                        if (status != 0) {
                                            showAlert(
                                                    CONNECTION_FAILED,
                                                    R.string.ms_DeviceStatus_NoConnection);
                                        } else {
                                            // With no inherited mActivityListener the result is
                                            // dropped and only the lock is released.
                                            if (mActivityListener == null) {
                                                mClickedFlg = false;
                                                return;
                                            }

                                            if ("0".equals(meapAppletStatus)) {
                                                CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
                                                if (defaultDevice != null && "2".equals(defaultDevice.getMeapAppletType())) {
                                                    showAlert(
                                                            CHECK_MEAP_SETTING,
                                                            R.string.ms_DisabledMainMenuSFMApp);
                                                } else {
                                                    showAlert(
                                                            CHECK_MEAP_SETTING,
                                                            R.string.ms_NotInstallMEAPApp);
                                                }
                                            } else if ("1".equals(meapAppletStatus)) {
                                                // Builds the same double-argument unoccupied-screen
                                                // message as AlertChainListener does for tag 002.
                                                String tmpString = getString(R.string.ms_UnoccupiedScreen);
                                                String message = null;
                                                CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();

                                                if (defaultDevice != null && "2".equals(defaultDevice.getMeapAppletType())) {
                                                    message = String.format(tmpString,
                                                            getString(R.string.gl_SFMAppName),
                                                            getString(R.string.gl_SFMAppName));
                                                } else {
                                                    message = String.format(tmpString,
                                                            getString(R.string.gl_CMSAppName),
                                                            getString(R.string.gl_CMSAppName));
                                                }

                                                FragmentManager manager =
                                                        ScreenRouter.appStateHolder.currentFragmentManager();
                                                if (manager != null) {
                                                    final String tagAlert3 =
                                                            "SCN024_ALERT_003_TAG";
                                                    if (manager.findFragmentByTag(tagAlert3)
                                                            == null) {
                                                        // Unlike the chain, this alert uses
                                                        // DismissAlertListener, so closing it only releases
                                                        // the lock and stays on this screen.
                                                        CNDEAlertDialog alert =
                                                                CNDEAlertDialog.
                                                                        newInstance(new
                                                                                        DismissAlertListener(),
                                                                                message,
                                                                                getString(R.string.gl_Ok),
                                                                                null);
                                                        FragmentTransaction ft = manager.beginTransaction();
                                                        ft.add(alert,
                                                                "SCN024_ALERT_003_TAG");
                                                        ft.commitAllowingStateLoss();
                                                    }
                                                }
                                            } else {
                                                navigateTo(
                                                        ScreenType.SCN025_WEBDAV_MEAP, 1);
                                            }
                                        }
                                    }
                                });
                                pendingRequest = null;
                            }
                        };

                // An empty list of capacity one is passed as both the first and last arguments to
                // the factory.
                CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
                ArrayList filter = new ArrayList(1);
                // The listener is attached right after creation and before start(), so onResult
                // has a target when the result arrives.
                pendingRequest = UpdaterFactory.createUpdater(
                        filter, FunctionType.SCAN, device, filter);
                pendingRequest.listener = updateListener;

                getActivity();

                // A non-zero start() result is treated as a failure: the connection alert is shown
                // and the request dropped, and the lock is released when that alert closes.
                if (pendingRequest.start() != 0) {
                    showAlert(
                            CONNECTION_FAILED,
                            R.string.ms_DeviceStatus_NoConnection);
                    pendingRequest = null;
                }
            }
        } else if (view.getId()
                == R.id.scn024_frame_cancelButton) {
            // Return to the top screen
            navigateTo(nextScreen, 2);
        } else {
            // Clicks on any other view release the lock at once, since no action follows.
            mClickedFlg = false;
        }
    }

    /**
     * Show the specified alert.
     *
     * @param requestCode the alert code
     * @param id the message ID
     */
    public final void showAlert(int requestCode, int id) {
        // A request code of 0 shows nothing and leaves the click lock as it is.
        if (requestCode == 0) {
            return;
        }

        FragmentManager manager =
                ScreenRouter.appStateHolder.currentFragmentManager();

        if (manager != null) {
            // The dialog tag comes from the request code, so CONNECTION_FAILED and
            // CHECK_MEAP_SETTING alerts each get their own tag and a repeat of the same code adds
            // no second dialog.
            final String tagAlert = PowerStatus.getDialogTag(requestCode);
            if (manager.findFragmentByTag(tagAlert) == null) {
                CNDEAlertDialog alert = CNDEAlertDialog
                        .newInstanceById(
                                new DismissAlertListener(),
                                id,
                                R.string.gl_Ok,
                                0,
                                true);
                alert.addFragmentAllowingStateLoss(
                        manager,
                        PowerStatus.getDialogTag(requestCode));
            }
        }
    }

    /**
     * <p>
     * Move to the target screen.
     * Except for SCN025_WEBDAV_MEAP, this method checks the
     * cooperation mode and either goes back or shows an alert
     * instead of switching the screen.
     * </p>
     *
     * @param target next display screen
     * @param step   screen step of transition
     * @return whether fragment switching has been executed
     */
    public final boolean navigateTo(ScreenType target, int step) {
        boolean isNavigated = false;

        // SCN025_WEBDAV_MEAP bypasses the cooperation-mode check, so the chain and the device
        // query can always reach it.
        if (ScreenType.SCN025_WEBDAV_MEAP.equals(target)) {
            // Switch to the screen intended.
            isNavigated = switchFragment(target);

        } else {
            int cooperationMode = AppPrefsStore.getInstance().cooperationMode;
            // In cooperation mode 6 the target is never switched to: a back transition pops the
            // back stack, anything else shows the cannot-open alert.
            if (6 == cooperationMode) {
                if (ViewUtil.isBackTransition(step)) {
                    ScreenRouter.appStateHolder.popBack();
                } else {
                    // Displays an alert and returns to the top
                    FragmentManager manager =
                            ScreenRouter.appStateHolder.currentFragmentManager();
                    if (manager != null) {
                        final String tag =
                                "ALERT_CAN_NOT_OPEN_COOPERATION_APP_TAG";
                        if (manager.findFragmentByTag(tag) == null) {
                            // Dismissing this alert runs CooperationAppAlertListener, which clears
                            // AppPrefsStore and switches to TOP001_TOP.
                            CNDEAlertDialog.newInstance(
                                    new CooperationAppAlertListener(),
                                    getString(R.string.
                                            ms_CanNotOpenCooperationApp),
                                    AppContextHolder.context.getString(R.
                                            string.
                                            gl_Ok), null).addFragmentAllowingStateLoss(
                                    manager,
                                    "ALERT_CAN_NOT_OPEN_COOPERATION_APP_TAG");
                        }
                    }
                }

                // Reported as navigated in mode 6 even when no manager was available and nothing
                // was shown.
                isNavigated = true;
            } else {
                // Switch to the screen intended.
                isNavigated = switchFragment(target);
            }
        }

        return isNavigated;
    }

    /**
     * <p>
     * Called when the user presses the Back key
     * and the device is set to accept input.
     * </p>
     * <p>
     * Returns to the top screen unless processing
     * is already underway.
     * </p>
     *
     * @return true if processing is underway, else the result of the transition
     */
    @Override
    public boolean onBackKey() {

        // Returning true consumes the back key while a click is being handled.
        if (mClickedFlg) {
            // If processing is already underway
            return true;
        }
        // The lock is set before navigating so repeated back presses during the transition are
        // consumed above.
        mClickedFlg = true;
        // Return to top screen
        return navigateTo(ScreenType.TOP001_TOP, 2);
    }
}
