/*
 * Runs a remote-screen session. The fragment connects to the default device's IP address through a
 * connection worker and answers password challenges. It then streams framebuffer rectangles from
 * an image worker into one bitmap shown by the panel view, and sends key and pointer events back.
 * Worker callbacks and timers can run on any thread, so every view or bitmap change is posted to
 * mainHandler. The inherited mClickedFlg guards buttons and dialogs, and priorityFlag decides
 * whether a broken image stream reconnects or ends the session. Each way out goes through
 * closeVnc, usually via closeVncWithAlert or closeVncWithMessage, which then shows an error dialog
 * whose callback leaves for another screen.
 */
package ui.remote;

import arc.network.ArcSystemUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import app.dialog.ConfigDialog;
import app.dialog.ConfirmDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.vnc.view.CNDEVncPanelView;
import cpb.jp.co.canon.oip.android.cms.vnc.CNDEVncClientWrapper;
import cpb.jp.co.canon.oip.android.cms.vnc.CNDEVncConnectionWorker;
import cpb.jp.co.canon.oip.android.cms.vnc.CNDEVncShowImageWorker;
import cpb.jp.co.canon.oip.android.cms.vnc.data.CNDEVncFrameBufferData;
import cpb.jp.co.canon.oip.android.cms.vnc.data.CNDEVncHardKeyStatus;
import cpb.jp.co.canon.oip.android.cms.vnc.data.CNDEVncPixelFormatInfo;
import cpb.jp.co.canon.oip.android.cms.vnc.util.CNDEVncUtil;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import java.util.Timer;

import jp.co.fenrovex.android.cnml.common.CNMLACmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import app.dialogbase.BaseDialogFragment;
import common.InputDialogTag;
import l7.ScreenRouter;
import settings.SecurePrefs;

public class VncViewerFragment extends BaseFragment implements View.OnClickListener, CNDEVncPanelView.PanelReceiver, CNDEVncConnectionWorker.ReceiverInterface, CNDEVncShowImageWorker.ReceiverInterface {
    /**
     * Bound to the main looper, so runnables posted here touch views and the frame bitmap on the
     * UI thread whichever thread posts them.
     */
    @NonNull
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Handles the connect and authentication phase. It is created in startConnection and dropped
     * once the connection completes or in closeVnc. Whether it is still set also picks the dialog
     * in closeVncWithAlert.
     */
    @Nullable
    public CNDEVncConnectionWorker connectionWorker = null;
    /**
     * Delivers framebuffer updates after connecting. It is created on the UI thread inside
     * onConnectionCompleted and cancelled by closeVnc or before a reconnect.
     */
    @Nullable
    public CNDEVncShowImageWorker imageWorker = null;

    /**
     * Registers this fragment as its PanelReceiver in onActivityCreated and unregisters it in
     * onDestroyView.
     */
    @Nullable
    public CNDEVncPanelView panelView = null;

    @Nullable
    public ImageButton key0Button = null;
    @Nullable
    public ImageButton key1Button = null;
    @Nullable
    public ImageButton key2Button = null;
    @Nullable
    public ImageButton key3Button = null;
    @Nullable
    public ImageButton key4Button = null;
    @Nullable
    public ImageButton key5Button = null;
    @Nullable
    public ImageButton key6Button = null;
    @Nullable
    public ImageButton key7Button = null;
    @Nullable
    public ImageButton key8Button = null;
    @Nullable
    public ImageButton key9Button = null;

    @Nullable
    public ImageButton keyAsteriskButton = null;

    @Nullable
    public ImageButton keyHashButton = null;
    @Nullable
    public ImageButton keyYButton = null;
    @Nullable
    public ImageButton keyCButton = null;
    @Nullable
    public ImageButton keyUButton = null;
    @Nullable
    public ImageButton keyIButton = null;
    @Nullable
    public ImageButton keyDeleteButton = null;
    @Nullable
    public ImageButton keyRButton = null;
    @Nullable
    public ImageButton keySButton = null;
    @Nullable
    public ImageButton keyTButton = null;
    @Nullable
    public ImageButton keyMButton = null;

    @Nullable
    public ImageButton menuButton = null;
    @Nullable
    public ImageButton closeButton = null;
    @Nullable
    public ImageButton disconnectButton = null;

    /**
     * Sized in onActivityCreated so its width follows the aspect ratio of the ic_mfp_screen
     * drawable.
     */
    @Nullable
    public ConstraintLayout screenLayout = null;
    @Nullable
    public ViewGroup keyPanelContainer;

    /**
     * Guarded by scheduleLock. After a successful connection it runs a PriorityTask 15000 ms (15
     * s) later.
     */
    @Nullable
    public Timer timeoutTimer = null;

    /**
     * Guarded by timerLock. It is armed in onPause to run BackgroundTimeoutTask after 570000 ms
     * (9.5 minutes) and cancelled on resume or destroy.
     */
    @Nullable
    public Timer idleTimer = null;

    /**
     * Holds the last password that encrypted a challenge, so onNeedAuthentication can answer a
     * reconnect without prompting again. Each new session clears it in onActivityCreated.
     */
    @Nullable
    public String password = null;

    /**
     * Cleared at session start and in onPause. While it is set, an image stream that ends on a
     * live network reconnects instead of showing the disconnect dialog.
     */
    public volatile boolean priorityFlag = false;

    /**
     * While this is set, onImageUpdated still patches the bitmap but stops pushing it to the view.
     * onResume clears it and redraws once.
     */
    public volatile boolean paused = false;
    /**
     * When both this and paused are set, closeVncWithAlert shows the timeout dialog instead of the
     * logout check, and onResume skips the redraw.
     */
    public volatile boolean timedOut = false;

    /**
     * Read from the default device each time the fragment starts. If it is empty, no worker is
     * started and the network-not-ready dialog appears.
     */
    @Nullable
    public String ipAddress = null;

    /**
     * Comes from CNDEVncClientWrapper.getInstance(). An error code of 0 gates every key and
     * pointer send, and closeVnc closes the client and drops the reference.
     */
    @Nullable
    public CNDEVncClientWrapper vncClient = null;
    /**
     * Read from the client after connecting. sendHardKey refuses any key code this does not
     * enable, and refuses every key while it is null.
     */
    @Nullable
    public CNDEVncHardKeyStatus hardKeyStatus = null;
    /**
     * Created at the first update's rectangle size and then patched rectangle by rectangle. It
     * survives a pause so onResume can show it again.
     */
    @Nullable
    public Bitmap frameBitmap = null;

    /**
     * Marks a disconnect the user asked for, through back or the disconnect button. A later
     * exception-free end of the image stream then neither reconnects nor opens a second dialog.
     */
    public volatile boolean backPressed = false;

    /**
     * Latest server challenge, kept so the password dialog can encrypt it after the user types.
     */
    @Nullable
    public byte[] challenge = null;

    /**
     * timerLock guards idleTimer, while scheduleLock guards timeoutTimer.
     */
    @NonNull
    public final Object timerLock = new Object();
    @NonNull
    public final Object scheduleLock = new Object();
    @NonNull
    public final Object frameLock = new Object();

    /**
     * Handles the OK button of each dialog opened by showErrorDialog. Every session-ending tag
     * leaves for the dummy view. The unsupported-hardkey tag only releases the click guard so the
     * keypad responds again.
     */
    public final class ErrorDialogCallback extends BaseDialogFragment implements ConfirmDialog.ResultListener {
        ErrorDialogCallback() {
        }

        @Override
        public void onDialogCreated(@NonNull String dialogData, @NonNull AlertDialog dialog) {
        }

        @Override
        public void onDialogResult(int nButtonId, @NonNull String dialogData) {
            if (dialogData.equals("VNC_VIEWER_CONNECTION_ERROR_TAG")) {
                VncViewerFragment.this.switchFragment(ScreenRouter.ScreenType.DUMMY_VIEW);
            } else if (dialogData.equals("VNC_VIEWER_DISCONNECTED_ERROR_TAG")) {
                VncViewerFragment.this.switchFragment(ScreenRouter.ScreenType.DUMMY_VIEW);
            } else if (dialogData.equals("VNC_VIEWER_AUTH_ERROR_TAG")) {
                VncViewerFragment.this.switchFragment(ScreenRouter.ScreenType.DUMMY_VIEW);
            } else if (dialogData.equals("VNC_VIEWER_OTHER_CLIENT_CONNECTING_TAG")) {
                VncViewerFragment.this.switchFragment(ScreenRouter.ScreenType.DUMMY_VIEW);
            } else if (dialogData.equals("VNC_VIEWER_TIMEOUT_ERROR_TAG")) {
                VncViewerFragment.this.switchFragment(ScreenRouter.ScreenType.DUMMY_VIEW);
            } else if (dialogData.equals("VNC_VIEWER_CHECK_LOGOUT_TAG")) {
                VncViewerFragment.this.switchFragment(ScreenRouter.ScreenType.DUMMY_VIEW);
            } else if (dialogData.equals("VNC_VIEWER_NOT_SUPPORT_HARDKEY_TAG")) {
                VncViewerFragment.this.mClickedFlg = false;
            }
        }
    }

    /**
     * Connects the password dialog to the connection worker. The typed text encrypts the stored
     * challenge, and the result is handed to the worker to go on with authentication.
     */
    public final class PasswordDialogCallback extends BaseDialogFragment implements ConfigDialog.ResultListener {
        @Nullable
        public EditText mPasswordField;

        PasswordDialogCallback() {
            this.mPasswordField = null;
        }

        @Override
        public void onDialogCreated(@NonNull String dialogData, @NonNull AlertDialog dialog) {
            // The field is looked up here because it exists only inside the dialog's own layout.
            this.mPasswordField = dialog.findViewById(R.id.vnc_password_input);
        }

        @Override
        public void onDialogResult(int nButtonId, @NonNull String dialogData) {
            // Button id 1 is taken as the login button. Any other result closes the session and
            // leaves the screen.
            if (nButtonId == 1) {
                if (this.mPasswordField != null &&
                        VncViewerFragment.this.challenge != null && this.mPasswordField.getText() != null) {
                    // Releases the guard that onNeedAuthentication set when it showed this dialog.
                    VncViewerFragment.this.mClickedFlg = false;

                    String pass = this.mPasswordField.getText().toString();
                    byte[] msg = CNDEVncUtil.encryptChallenge(pass, VncViewerFragment.this.challenge);
                    if (msg != null) {
                        // The password is kept only after encryption succeeds, so a reconnect
                        // challenge can reuse it without a prompt.
                        VncViewerFragment.this.password = pass;
                        if (VncViewerFragment.this.connectionWorker != null) {
                            VncViewerFragment.this.connectionWorker.notifyEncryptedChallenge(msg);
                        }
                    } else {
                        // When encryption returns null, the session ends with the authentication
                        // error dialog.
                        VncViewerFragment.this.closeVncWithMessage(InputDialogTag.VNC_VIEWER_AUTH_ERROR_TAG, R.string.ids_lb_mfp_write_error);
                    }
                }
            } else {
                VncViewerFragment.this.closeVnc();
                VncViewerFragment.this.switchFragment(ScreenRouter.ScreenType.DUMMY_VIEW);
            }

        }
    }

    /**
     * Binds the views, sizes the screen area, wires the listeners and restores the hardkey panel
     * state. It then starts a fresh session every time: it clears the stored password and
     * priority, closes any leftover client, and either connects or shows the network error when
     * there is no IP address.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        View tmpView;

        super.onActivityCreated(savedInstanceState);

        tmpView = getView();
        if (tmpView != null) {
            screenLayout = tmpView.findViewById(R.id.vnc_image_constraintlayout);
            Activity activity = getActivity();
            if (activity != null) {
                // Fullscreen is applied only where isImmersiveSupported allows it. onPause clears
                // the flag again and onResume restores it.
                if(VncViewerFragment.isImmersiveSupported()) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

                panelView = activity.findViewById(R.id.vnc_image_view);

                key0Button = activity.findViewById(R.id.vnc_keyboard_button0);
                key1Button = activity.findViewById(R.id.vnc_keyboard_button1);
                key2Button = activity.findViewById(R.id.vnc_keyboard_button2);
                key3Button = activity.findViewById(R.id.vnc_keyboard_button3);
                key4Button = activity.findViewById(R.id.vnc_keyboard_button4);
                key5Button = activity.findViewById(R.id.vnc_keyboard_button5);
                key6Button = activity.findViewById(R.id.vnc_keyboard_button6);
                key7Button = activity.findViewById(R.id.vnc_keyboard_button7);
                key8Button = activity.findViewById(R.id.vnc_keyboard_button8);
                key9Button = activity.findViewById(R.id.vnc_keyboard_button9);

                keyAsteriskButton = activity.findViewById(R.id.vnc_keyboard_asterisk_button);

                keyDeleteButton = activity.findViewById(R.id.vnc_keyboard_delete_button);
                keyCButton = activity.findViewById(R.id.vnc_keyboard_c_button);
                keyYButton = activity.findViewById(R.id.vnc_keyboard_y_button);
                disconnectButton = activity.findViewById(R.id.vnc_menu_disconnect_button);
                keyIButton = activity.findViewById(R.id.vnc_keyboard_i_button);
                keyRButton = activity.findViewById(R.id.vnc_keyboard_r_button);
                keyHashButton = activity.findViewById(R.id.vnc_keyboard_hash_button);
                keySButton = activity.findViewById(R.id.vnc_keyboard_s_button);
                keyTButton = activity.findViewById(R.id.vnc_keyboard_t_button);
                keyUButton = activity.findViewById(R.id.vnc_keyboard_u_button);
                keyMButton = activity.findViewById(R.id.vnc_keyboard_m_button);

                menuButton = activity.findViewById(R.id.vnc_keyboard_menu_button);
                closeButton = activity.findViewById(R.id.vnc_etc_hide_button);
                keyPanelContainer = activity.findViewById(R.id.remote_operating_linearLayout);

                // Worked example: a drawable 800 px wide and 480 px high gives a ratio of 1.667.
                // In portrait with a display width of 1080 the layout becomes 1800 px wide.
                // Landscape multiplies by the display height instead, and other orientations keep
                // the layout's width.
                if (this.screenLayout != null) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mfp_screen);
                    float height = bitmap.getHeight();
                    float width = bitmap.getWidth();
                    float ratio = width / height;

                    ViewGroup.LayoutParams layoutParams = this.screenLayout.getLayoutParams();
                    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        layoutParams.width = (int) (ratio * CNMLACmnUtil.getDisplayWidthPixels(MyApplication.getAppContext()));
                    } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        layoutParams.width = (int) (ratio * CNMLACmnUtil.getDisplayHeightPixels(MyApplication.getAppContext()));
                    }
                    this.screenLayout.setLayoutParams(layoutParams);
                }

                if (this.panelView != null) {
                    this.panelView.setReceiver(this);
                }

                // Each button found in the layout sends its clicks to onClick. Buttons the current
                // layout lacks are skipped.
                if (this.key0Button != null) {
                    this.key0Button.setOnClickListener(this);
                }
                if (this.key1Button != null) {
                    this.key1Button.setOnClickListener(this);
                }
                if (this.key2Button != null) {
                    this.key2Button.setOnClickListener(this);
                }
                if (this.key3Button != null) {
                    this.key3Button.setOnClickListener(this);
                }
                if (this.key4Button != null) {
                    this.key4Button.setOnClickListener(this);
                }
                if (this.key5Button != null) {
                    this.key5Button.setOnClickListener(this);
                }
                if (this.key6Button != null) {
                    this.key6Button.setOnClickListener(this);
                }
                if (this.key7Button != null) {
                    this.key7Button.setOnClickListener(this);
                }
                if (this.key8Button != null) {
                    this.key8Button.setOnClickListener(this);
                }
                if (this.key9Button != null) {
                    this.key9Button.setOnClickListener(this);
                }

                if (this.keyAsteriskButton != null) {
                    this.keyAsteriskButton.setOnClickListener(this);
                }

                if (this.keyDeleteButton != null) {
                    this.keyDeleteButton.setOnClickListener(this);
                }
                if (this.keyCButton != null) {
                    this.keyCButton.setOnClickListener(this);
                }
                if (this.keyYButton != null) {
                    this.keyYButton.setOnClickListener(this);
                }
                if (this.disconnectButton != null) {
                    this.disconnectButton.setOnClickListener(this);
                }
                if (this.keyIButton != null) {
                    this.keyIButton.setOnClickListener(this);
                }
                if (this.keyRButton != null) {
                    this.keyRButton.setOnClickListener(this);
                }
                if (this.keyHashButton != null) {
                    this.keyHashButton.setOnClickListener(this);
                }
                if (this.keySButton != null) {
                    this.keySButton.setOnClickListener(this);
                }
                if (this.keyTButton != null) {
                    this.keyTButton.setOnClickListener(this);
                }
                if (this.keyUButton != null) {
                    this.keyUButton.setOnClickListener(this);
                }
                if (this.keyMButton != null) {
                    this.keyMButton.setOnClickListener(this);
                }

                if (this.menuButton != null) {
                    this.menuButton.setOnClickListener(this);
                }
                if (this.closeButton != null) {
                    this.closeButton.setOnClickListener(this);
                }

                Context context = MyApplication.getAppContext();
                if (context != null) {
                    int layout = context.getResources().getConfiguration().screenLayout;
                    // On screens whose masked size class is large or larger, the i and r labels
                    // get the 40dp dimension and the y and t labels the 20dp one. Sizes are set in
                    // pixels because getDimension already converts them.
                    if ((layout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
                    {
                        TextView keyBoardTextI = (TextView) getActivity().findViewById(R.id.key_text_i);
                        TextView keyBoardTextY = (TextView) getActivity().findViewById(R.id.key_text_y);
                        TextView keyBoardTextR = (TextView) getActivity().findViewById(R.id.key_text_r);
                        TextView keyBoardTextT = (TextView) getActivity().findViewById(R.id.key_text_t);
                        float textSize = getResources().getDimension(R.dimen.size_40dp);
                        float smallTextSize = getResources().getDimension(R.dimen.size_20dp);

                        keyBoardTextI.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        keyBoardTextY.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
                        keyBoardTextR.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        keyBoardTextT.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
                    }
                }
                SecurePrefs secureStor = new SecurePrefs();
                String hardKeyStateKey = "VncHardKeyState";
                String hardKeyState = secureStor.getString(hardKeyStateKey);

                // A stored state of "0" hides the hardkey panel. The hide is posted to the main
                // handler, so it runs after this method returns.
                if("0".equals(hardKeyState)){
                    //hide hardkey
                    HideLayoutRunnable runnable = new HideLayoutRunnable(this);
                    this.mainHandler.post(runnable);
                }
            }
        }
        // Locks landscape for the session under the same condition that onDestroyView uses to
        // switch back to portrait. This runs even when getView() returned null.
        Activity activity = this.getActivity();
        if (activity != null) {
            if(VncViewerFragment.isImmersiveSupported()) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        this.password = null;
        this.priorityFlag = false;

        // A client left over from an earlier session is closed before a new instance is fetched.
        if (this.vncClient != null) {
            this.vncClient.close();
            this.vncClient = null;
        }
        // Posted before connecting. onConnectionCompleted later posts the same runnable with 4
        // once the connection succeeds.
        this.mainHandler.post(new VisibilityRunnable(this, 0));

        if (CNMLDeviceManager.getDefaultDevice() != null) {
            this.ipAddress = CNMLDeviceManager.getDefaultDevice().getIpAddress();
        }

        // Without an address the dialog's OK leads to the dummy view, and vncClient stays null.
        if (CNMLJCmnUtil.isEmpty(this.ipAddress)) {
            this.showErrorDialog(R.string.ids_err_msg_network_is_not_ready, "VNC_VIEWER_CONNECTION_ERROR_TAG");
        } else {
            this.vncClient = CNDEVncClientWrapper.getInstance();
            this.startConnection();
        }
    }

    /**
     * Whether the fullscreen flag and a fixed orientation are applied.
     *
     * @return true if immersive mode supported
     */
    public static boolean isImmersiveSupported() {
        // Returns false only for a tablet that lacks the Arc feature and runs API 36 or later. For
        // example, a phone on 36 and a tablet on 35 both return true.
        boolean supported = true;

        if (MainActivity.isTablet()) {
            if (!ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
                if (Build.VERSION.SDK_INT >= 36) {
                    supported = false;
                }
            }
        }
        return supported;
    }

    @Override
    public boolean onBackKey() {
        // While another action holds the guard, the back key is consumed and ignored. Both paths
        // return true, so back never reaches the default handling.
        if (this.mClickedFlg) {
            return true;
        }
        this.mClickedFlg = true;

        // Set before closing, so an image-stream end racing this close neither reconnects nor
        // opens another dialog. The guard stays held until the dialog routes away.
        this.backPressed = true;
        this.closeVncWithAlert(false);
        return true;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_remote_screen, container, false);
    }

    /**
     * Releases every view reference, stops both timers, closes the session and returns to portrait
     * when immersive mode applies. The panel's receiver is unhooked first so the view stops
     * calling back into this fragment.
     */
    @Override
    public void onDestroyView() {

        super.onDestroyView();

        if (this.panelView != null) {
            this.panelView.setReceiver(null);
        }
        this.panelView = null;
        this.screenLayout = null;

        this.key0Button = null;
        this.key1Button = null;
        this.key2Button = null;
        this.key3Button = null;
        this.key4Button = null;
        this.key5Button = null;
        this.key6Button = null;
        this.key7Button = null;
        this.key8Button = null;
        this.key9Button = null;
        this.keyAsteriskButton = null;

        this.keyYButton = null;
        this.keyCButton = null;
        this.keyIButton = null;
        this.keyDeleteButton = null;

        this.keyRButton = null;
        this.keySButton = null;
        this.keyTButton = null;
        this.keyMButton = null;

        this.menuButton = null;
        this.closeButton = null;
        this.disconnectButton = null;

        this.keyHashButton = null;
        this.keyUButton = null;

        this.keyPanelContainer = null;

        // Cancels under the same lock that onConnectionCompleted uses when it schedules, so a
        // concurrent schedule cannot leave a live timer behind.
        synchronized (this.scheduleLock) {
            if (this.timeoutTimer != null) {
                this.timeoutTimer.cancel();
                this.timeoutTimer = null;
            }
        }

        this.cancelIdleTimer();
        this.closeVnc();
        Activity activity = this.getActivity();
        if (activity != null) {
            if(VncViewerFragment.isImmersiveSupported()) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    public void onClick(@Nullable View v) {
        // Each click takes the guard. Show and hide release it at once, and key sends release it
        // inside sendHardKey. Disconnect keeps it held while the error dialog is up.
        if (v != null && !mClickedFlg) {
            mClickedFlg = true;
            if (v.getId() == R.id.vnc_etc_hide_button) {
                //to hide hardkey
                HideLayoutRunnable runnable = new HideLayoutRunnable(this);
                this.mainHandler.post(runnable);
                mClickedFlg = false;
                
            } else if (v.getId() == R.id.vnc_keyboard_menu_button) {
                //to show hardkey
                ShowLayoutRunnable runnable = new ShowLayoutRunnable(this);
                this.mainHandler.post(runnable);
                mClickedFlg = false;
                
            } else if (v.getId() == R.id.vnc_menu_disconnect_button) {
                this.backPressed = true;
                this.closeVncWithAlert(false);

            } else if (v.getId() == R.id.vnc_keyboard_button0) {
                this.sendHardKey(0x30L);  // '0'
            } else if (v.getId() == R.id.vnc_keyboard_button1) {
                this.sendHardKey(0x31L);  // '1'
            } else if (v.getId() == R.id.vnc_keyboard_button2) {
                this.sendHardKey(0x32L);  // '2'
            } else if (v.getId() == R.id.vnc_keyboard_button3) {
                this.sendHardKey(0x33L);  // '3'
            } else if (v.getId() == R.id.vnc_keyboard_button4) {
                this.sendHardKey(0x34L);  // '4'
            } else if (v.getId() == R.id.vnc_keyboard_button5) {
                this.sendHardKey(0x35L);  // '5'
            } else if (v.getId() == R.id.vnc_keyboard_button6) {
                this.sendHardKey(0x36L);  // '6'
            } else if (v.getId() == R.id.vnc_keyboard_button7) {
                this.sendHardKey(0x37L);  // '7'
            } else if (v.getId() == R.id.vnc_keyboard_button8) {
                this.sendHardKey(0x38L);  // '8'
            } else if (v.getId() == R.id.vnc_keyboard_button9) {
                this.sendHardKey(0x39L);  // '9'

            } else if (v.getId() == R.id.vnc_keyboard_hash_button) {
                this.sendHardKey(0x23L);  // '#'
            } else if (v.getId() == R.id.vnc_keyboard_asterisk_button) {
                this.sendHardKey(0x2aL);  // '*'
            } else if (v.getId() == R.id.vnc_keyboard_y_button) {
                this.sendHardKey(0x79L);  // 'y'
            } else if (v.getId() == R.id.vnc_keyboard_c_button) {
                this.sendHardKey(0x63L);  // 'c'
            } else if (v.getId() == R.id.vnc_keyboard_u_button) {
                this.sendHardKey(0x75L);  // 'u'
            } else if (v.getId() == R.id.vnc_keyboard_i_button) {
                this.sendHardKey(0x69L);  // 'i'
            } else if ((v.getId() == R.id.vnc_keyboard_delete_button)) {
                this.sendHardKey(0xffffL);  // delete
            } else if (v.getId() == R.id.vnc_keyboard_r_button) {
                this.sendHardKey(0x72L);  // 'r'
            } else if (v.getId() == R.id.vnc_keyboard_s_button) {
                this.sendHardKey(0x73L);  // 's'
            } else if (v.getId() == R.id.vnc_keyboard_t_button) {
                this.sendHardKey(0x74L);  // 't'
            } else if (v.getId() == R.id.vnc_keyboard_m_button) {
                this.sendHardKey(0x6dL);  // 'm'
            }
        }
    }

    /**
     * When immersive mode does not apply (a tablet without the Arc feature on API 36 or later, the
     * same test as isImmersiveSupported), a fixed portrait or landscape request is released and
     * the fullscreen flag is cleared. The panel is then refit to the new size through a fresh
     * matrix.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Activity activity = this.getActivity();
        if (activity != null) {
            if(MainActivity.isTablet()) {
                if (!ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
                    if (Build.VERSION.SDK_INT >= 36) {
                        int current = activity.getRequestedOrientation();
                        if ((current == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) || (current == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    }
                }
            }
            if(MainActivity.isTablet()) {
                if (!ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
                    if (Build.VERSION.SDK_INT >= 36) {
                        if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        }
                    }
                }
            }
        }

        if (this.panelView != null) {
            Matrix matrix = new Matrix();
            this.panelView.fitToScreen(matrix);
            this.panelView.setImageMatrix(matrix);
        }
    }

    /**
     * Called when the connection worker finishes. A failure or an invalid pixel format closes with
     * an alert picked from the client's error code. On success it caches the hard key status,
     * shows a black bitmap of framebuffer size and starts the image worker on the UI thread. It
     * then detaches and cancels the connection worker and arms the priority timer unless priority
     * is already held.
     */
    @Override
    public void onConnectionCompleted(boolean result, int errCode) {
        if (!result) {
            CNMLACmnLog.outObjectInfo(2, this, "onConnectionCompleted", "Connection FAiled:" + errCode);
            this.closeVncWithAlert(false);
            return;
        }

        final Size frameSize;

        boolean pixelFormatIsValid = false;
        if (this.vncClient != null) {
            CNDEVncPixelFormatInfo pixelFormat = this.vncClient.getPixelFormatInfo();
            if (pixelFormat != null && CNDEVncUtil.isValidPixelFormat(pixelFormat)) {
                pixelFormatIsValid = true;
            }
        }

        if (!pixelFormatIsValid) {
            this.closeVncWithAlert(false);
            return;
        }

        if (this.vncClient != null) {
            this.hardKeyStatus = this.vncClient.getHardKeyStatus();
        }

        CNMLACmnLog.outObjectInfo(2, this, "onConnectionCompleted", "VNC Connected");

        // show a black screen of the frame buffer size, then start receiving images
        if (this.vncClient != null) {
            frameSize = this.vncClient.getFrameBufferSize();
            if (frameSize != null) {
                if (this.panelView != null) {
                    // Creating the placeholder and starting the worker in one posted task means
                    // the worker starts only after the black frame is set. If the view is gone by
                    // then, no worker starts.
                    this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = Bitmap.createBitmap(frameSize.getWidth(), frameSize.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            canvas.drawColor(0xFF000000);
                            AppCompatImageView image = panelView;
                            if (image == null) {
                                return;
                            }
                            image.setImageBitmap(bitmap);

                            if (vncClient != null) {
                                imageWorker = new CNDEVncShowImageWorker(vncClient);
                                imageWorker.setReceiver(VncViewerFragment.this);
                                imageWorker.start();
                            }
                        }
                    });
                }
            }
        }

        this.mainHandler.post(new VisibilityRunnable(this, 4));
        // The connection phase is over. Detaching before cancelling stops the worker from calling
        // back, and the null field makes later alerts report a disconnect rather than a connection
        // error.
        if (this.connectionWorker != null) {
            this.connectionWorker.setReceiver(null);
            this.connectionWorker.cancelConnectionWorker();
            this.connectionWorker = null;
        }
        // Any earlier priority timer is cancelled first, so at most one PriorityTask is pending.
        if (!this.priorityFlag) {
            synchronized (this.scheduleLock) {
                if (this.timeoutTimer != null) {
                    this.timeoutTimer.cancel();
                    this.timeoutTimer = null;
                }
                this.timeoutTimer = new Timer();
                this.timeoutTimer.schedule(new PriorityTask(this), 15000L);
            }
        }
    }

    /**
     * Called when the image stream ends. An exception ends the session with an alert. Otherwise
     * the end is ignored after a user disconnect. A dead network shows the network error. A live
     * network reconnects with a fresh client only while priorityFlag is set, and otherwise shows
     * the disconnect message.
     */
    @Override
    public void onImageUpdateCompleted(boolean exception_occurred, int err_code) {
        CNMLACmnLog.outObjectMethod(3, this, "onImageUpdateCompleted");
        if (exception_occurred) {
            CNMLACmnLog.outObjectInfo(2, this, "onImageUpdateCompleted", "Exception Occurred.");
            this.closeVncWithAlert(exception_occurred);
        } else {
            if (this.backPressed) {
                return;
            }

            CNMLACmnLog.outObjectInfo(2, this, "onImageUpdateCompleted", "Error Occurred.");
            if (this.vncClient != null && !this.vncClient.isNetworkAlive()) {
                this.closeVncWithMessage(InputDialogTag.VNC_VIEWER_DISCONNECTED_ERROR_TAG, R.string.ids_lb_network_error);
            } else {
                CNMLACmnLog.outObjectMethod(3, this, "reConnectVnc");
                if (this.priorityFlag) {
                    // The old worker and client are torn down before reconnecting. The stored
                    // password then lets onNeedAuthentication answer without a prompt.
                    if (this.imageWorker != null) {
                        this.imageWorker.setReceiver(null);
                        this.imageWorker.cancelImageWorker();
                        this.imageWorker = null;
                    }
                    if (this.vncClient != null) {
                        this.vncClient.close();
                        this.vncClient = null;
                    }

                    ShowMessageRunnable runnable = new ShowMessageRunnable(this);
                    this.mainHandler.post(runnable);
                    if (CNMLJCmnUtil.isEmpty(this.ipAddress)) {
                        this.showErrorDialog(R.string.ids_err_msg_network_is_not_ready, "VNC_VIEWER_CONNECTION_ERROR_TAG");
                    } else {
                        this.vncClient = CNDEVncClientWrapper.getInstance();
                        this.startConnection();
                    }
                } else {
                    this.closeVncWithMessage(InputDialogTag.VNC_VIEWER_DISCONNECTED_ERROR_TAG, R.string.ids_lb_network_error);
                }
            }
        }
    }

    // an updated frame buffer rectangle has been received; draw it into the bitmap
    @Override
    public void onImageUpdated(@NonNull CNDEVncFrameBufferData image) {
        // The bitmap takes the first rectangle's width and height, so every later rectangle must
        // lie within those bounds or setPixels throws.
        if (this.frameBitmap == null) {
            this.frameBitmap = Bitmap.createBitmap(image.getImageRectWidth(), image.getImageRectHeight(), Bitmap.Config.ARGB_8888);

            // if the stored hardkey state is "1", reset it to "0"
            SecurePrefs secureStor = new SecurePrefs();
            String hardKeyStateKey = "VncHardKeyState";
            String hardKeyState = secureStor.getString(hardKeyStateKey);
            if("1".equals(hardKeyState)){
                SecurePrefs.putSecureString(hardKeyStateKey,"0");
            }
        }

        if (this.vncClient != null) {
            final Bitmap target = this.frameBitmap;
            // The buffer is cloned so the posted task draws these pixels whatever happens to
            // image's buffer before the task runs.
            final int[] pixels = image.getImageBuffer().clone();
            final int rectX = image.getImageRectX();
            final int rectY = image.getImageRectY();
            final int rectWidth = image.getImageRectWidth();
            final int rectHeight = image.getImageRectHeight();
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The stride equals rectWidth, so the array is read as rows of rectWidth
                    // values. For example, a 10x4 rectangle at (20,30) writes 40 values into x
                    // 20-29 and y 30-33.
                    target.setPixels(pixels, 0, rectWidth, rectX, rectY, rectWidth, rectHeight);
                }
            });
        }

        // This post is queued after the setPixels post, so the view is handed the bitmap only once
        // it already holds the new rectangle. It is skipped while paused.
        if (this.frameBitmap != null) {
            if (!this.paused && this.panelView != null) {
                this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (panelView != null) {
                            panelView.setImageBitmap(frameBitmap);
                        }
                    }
                });
            }

        }
    }

    /**
     * Called when the server asks for authentication. Without a stored password it opens the
     * password dialog, but only when one is not already showing. Otherwise it encrypts the
     * challenge with the stored password and passes the result to the connection worker, and an
     * encryption failure ends the session with the authentication error.
     */
    @Override
    public void onNeedAuthentication(@NonNull byte[] challenge) {
        CNMLACmnLog.outObjectMethod(3, this, "onNeedAuthentication");

        this.challenge = challenge;

        if (CNMLJCmnUtil.isEmpty(this.password)) {
            boolean isShowDialog = false;

            FragmentManager fm = getActivityFragmentManager();
            if (fm != null && fm.findFragmentByTag("VNC_VIEWER_PASSWORD_TAG") == null) {
                int dialogCode = 0;
                int dialogMsg = 0;
                int dialogOkButton = R.string.ids_lb_login;
                int dialogCancelButton = R.string.ids_lb_cancel;
                int dialogLayout = R.layout.dialog_vnc_password;

                ConfigDialog newDialog = ConfigDialog.newWithTitleIds(new PasswordDialogCallback(), dialogCode, dialogMsg, dialogOkButton, dialogCancelButton, dialogLayout, true);
                newDialog.showDialog(fm, "VNC_VIEWER_PASSWORD_TAG");
                isShowDialog = true;
            }

            // The guard stays held while the dialog is open. If no dialog was shown, because there
            // is no fragment manager or one already exists, the guard is released.
            mClickedFlg = isShowDialog;
        } else {
            byte[] encryptedChallenge = CNDEVncUtil.encryptChallenge(this.password, challenge);
            if (encryptedChallenge != null) {
                if (this.connectionWorker != null) {
                    this.connectionWorker.notifyEncryptedChallenge(encryptedChallenge);
                }
            } else {
                this.closeVncWithMessage(InputDialogTag.VNC_VIEWER_AUTH_ERROR_TAG, R.string.ids_lb_mfp_write_error);
            }
        }
    }

    /**
     * Leaves fullscreen, marks the fragment paused, drops priority and arms the background idle
     * timer. Losing priority here means a stream that breaks while in the background ends with a
     * message instead of reconnecting.
     */
    @Override
    public void onPause() {
        super.onPause();

        if(null != getActivity()) {
            if(VncViewerFragment.isImmersiveSupported()) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        this.paused = true;
        this.priorityFlag = false;
        this.cancelIdleTimer();

        // The old idle timer was cancelled just above, so exactly one BackgroundTimeoutTask is
        // pending while paused.
        synchronized (this.timerLock) {
            this.idleTimer = new Timer();
            this.idleTimer.schedule(new BackgroundTimeoutTask(this), 570000L);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = this.getActivity();
        if (activity != null) {
            if(VncViewerFragment.isImmersiveSupported()) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        // Returning before 570 s cancels the background timeout.
        this.cancelIdleTimer();

        // Redraws the bitmap the updates kept patching during the pause. After a timeout the view
        // is left as it was.
        if (this.paused) {
            this.paused = false;
            if (!this.timedOut && this.panelView != null && this.frameBitmap != null) {
                this.panelView.setImageBitmap(this.frameBitmap);
            }
        }
    }

    /**
     * Ends the session in a fixed order. Both workers are detached and cancelled. While the client
     * reports error code 0, a press and release of 0x69, the code the i button sends, goes out.
     * Last, the client is closed. The method is synchronized on the fragment, and repeat calls do
     * nothing more because each step checks for null.
     */
    public final synchronized void closeVnc() {
        CNMLACmnLog.outStaticInfo(2, VncViewerFragment.class, "closeVnc", "called");

        if (this.connectionWorker != null) {
            this.connectionWorker.setReceiver(null);
            this.connectionWorker.cancelConnectionWorker();
            this.connectionWorker = null;
        }

        if (this.imageWorker != null) {
            this.imageWorker.setReceiver(null);
            this.imageWorker.cancelImageWorker();
            this.imageWorker = null;
        }

        if (this.vncClient != null && this.vncClient.getErrorCode() == 0) {
            this.vncClient.sendKeyEvent(true, 0x69L);
            this.vncClient.sendKeyEvent(false, 0x69L);
        }

        if (this.vncClient != null) {
            this.vncClient.close();
            this.vncClient = null;
        }
    }

    /**
     * Picks the closing dialog from the client's error code. A missing client counts as 10. For
     * example, code 0 without an exception gives the logout check, or the timeout message when
     * paused and timedOut are both set. Code 20 gives the authentication error and 30 the
     * other-client message. Any other code gives the connection error while the connection worker
     * is still set, and the disconnect error otherwise.
     */
    public final void closeVncWithAlert(boolean exception_occurred) {
        CNMLACmnLog.outStaticInfo(2, VncViewerFragment.class, "closeVncWithAlert", "called");

        // Captured before closeVncWithMessage runs closeVnc, which clears the worker.
        boolean isConnectionWorkerAlive = this.connectionWorker != null;

        int error = (this.vncClient != null ? this.vncClient.getErrorCode() : 10);

        InputDialogTag dialogTag = null;
        int messageId = R.string.ids_lb_network_error;
        if (error == 0 && !exception_occurred) {

            if (this.paused && this.timedOut) {
                dialogTag = InputDialogTag.VNC_VIEWER_TIMEOUT_ERROR_TAG;
            } else {
                messageId = R.string.ids_lb_check_logout;
                dialogTag = InputDialogTag.VNC_VIEWER_CHECK_LOGOUT_TAG;
            }
        } else if (error == 20) {
            messageId = R.string.ids_lb_mfp_write_error;
            dialogTag = InputDialogTag.VNC_VIEWER_AUTH_ERROR_TAG;
        } else if (error == 30) {
            messageId = R.string.ids_lb_mfp_network_vnc_error;
            dialogTag = InputDialogTag.VNC_VIEWER_OTHER_CLIENT_CONNECTING_TAG;
        } else if (isConnectionWorkerAlive) {
            messageId = R.string.ids_err_msg_network_is_not_ready;
            dialogTag = InputDialogTag.VNC_VIEWER_CONNECTION_ERROR_TAG;
        } else {
            messageId = R.string.ids_lb_network_error;
            dialogTag = InputDialogTag.VNC_VIEWER_DISCONNECTED_ERROR_TAG;
        }
        this.closeVncWithMessage(dialogTag, messageId);
    }

    /**
     * Closes first, then opens the dialog. The tag's name is what ErrorDialogCallback matches to
     * decide where OK leads.
     */
    public final void closeVncWithMessage(@NonNull InputDialogTag dialogTag, int messageId) {
        this.closeVnc();
        this.showErrorDialog(messageId, dialogTag.name());
    }

    /**
     * Rejects key codes the device's hardkey status does not enable and shows the unsupported
     * dialog. Otherwise it sends a press and a release while the client reports error code 0.
     * Every path releases the click guard that onClick took.
     */
    public final void sendHardKey(long keyCode) {
        if (this.hardKeyStatus == null || !this.hardKeyStatus.isEnable(keyCode)) {
            this.showErrorDialog(R.string.ids_lb_vnc_hardkey_not_supported, "VNC_VIEWER_NOT_SUPPORT_HARDKEY_TAG");
            mClickedFlg = false;
            return;
        }

        if (this.vncClient == null) {
            mClickedFlg = false;
            return;
        }

        if (this.vncClient.getErrorCode() == 0) {
                this.vncClient.sendKeyEvent(true, keyCode);
                this.vncClient.sendKeyEvent(false, keyCode);
        }

        mClickedFlg = false;
    }

    /**
     * Forwards only while a client exists and reports error code 0. Otherwise the event is dropped
     * without notice.
     */
    public final void sendPointerEvent(int x, int y, int buttonMask) {
        if (this.vncClient == null) {
            return;
        }
        if (this.vncClient.getErrorCode() == 0) {
            this.vncClient.sendPointerEvent(x, y, buttonMask);
        }
    }

    /**
     * Shows at most one dialog per tag. A null tag, a missing fragment manager or an existing
     * dialog with that tag opens nothing.
     */
    public final void showErrorDialog(int messageId, @Nullable String tag) {
        FragmentManager fm;

        fm = this.getActivityFragmentManager();
        if (tag != null && fm != null && fm.findFragmentByTag(tag) == null) {
            ConfirmDialog.newWithMessageIds(new ErrorDialogCallback(), messageId, R.string.ids_lb_ok, 0, false).showDialog(fm, tag);
        }
    }

    /**
     * Does nothing unless a client and an address are both present, and then leaves
     * connectionWorker unchanged. The new worker reports back through onNeedAuthentication and
     * onConnectionCompleted.
     */
    public final void startConnection() {
        if (this.vncClient != null && !CNMLJCmnUtil.isEmpty(this.ipAddress)) {
            this.connectionWorker = new CNDEVncConnectionWorker(this.vncClient, this.ipAddress);
            this.connectionWorker.setReceiver(this);
            this.connectionWorker.start();
        }
    }

    /**
     * Uses the same lock as onPause's scheduling, so a cancel and a reschedule cannot interleave.
     */
    public final void cancelIdleTimer() {
        synchronized (this.timerLock) {
            if (this.idleTimer != null) {
                this.idleTimer.cancel();
                this.idleTimer = null;
            }
        }
    }

    /**
     * Answers the PanelReceiver query with the current priority state. The field is volatile, so a
     * change made on any thread is seen.
     */
    @Override
    public final boolean getPriorityFlag() {
        return this.priorityFlag;
    }



}
