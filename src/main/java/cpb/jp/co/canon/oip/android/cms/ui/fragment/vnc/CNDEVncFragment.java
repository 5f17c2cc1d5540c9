/*
 * Runs a remote viewer. It opens a VNC session to the default device's IP address, shows the
 * remote frame buffer in a panel view, and sends hard-key and pointer input back.
 * onActivityCreated binds views and starts a connection worker. onNeedAuthentication and the
 * password dialog answer the server challenge, and onConnectionCompleted checks the pixel format,
 * then starts an image worker and a timeout timer. onImageUpdated paints each rectangle into one
 * cached bitmap, while errors, back, exit and destroy end in closeVnc, mostly via
 * closeVncWithAlert, whose dialog tag decides in AlertListener whether to leave the screen.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.vnc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseFragment;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.vnc.view.CNDEVncPanelView;
import cpb.jp.co.canon.oip.android.cms.vnc.CNDEVncClientWrapper;
import cpb.jp.co.canon.oip.android.cms.vnc.CNDEVncConnectionWorker;
import cpb.jp.co.canon.oip.android.cms.vnc.CNDEVncShowImageWorker;
import cpb.jp.co.canon.oip.android.cms.vnc.data.CNDEVncFrameBufferData;
import cpb.jp.co.canon.oip.android.cms.vnc.data.CNDEVncHardKeyStatus;
import cpb.jp.co.canon.oip.android.cms.vnc.data.CNDEVncPixelFormatInfo;
import cpb.jp.co.canon.oip.android.cms.vnc.util.CNDEVncUtil;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import e2.PowerStatus;
import e8.ConnectionTimeoutTask;
import e8.InvisibleRunnable;
import e8.LogoutTimeoutTask;
import e8.ReconnectRunnable;
import e8.VisibleRunnable;

import j8.AppContextHolder;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import dialoglistener.BaseDialogListener;

import java.util.Timer;

import jp.co.fenrovex.android.cnml.common.CNMLACmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;

import l7.ScreenRouter;

import n7.DialogShower;

import v6.UserInfoReader;

/**
 * Acts as click listener for the hard-key buttons, as the panel view's receiver and as receiver
 * for both workers, so all callbacks land on this one instance. The base class's mClickedFlg
 * serves throughout as a one-action-at-a-time guard for user input.
 */
public class CNDEVncFragment extends CNDEBaseFragment
        implements View.OnClickListener,
                   CNDEVncPanelView.PanelReceiver,
                   CNDEVncConnectionWorker.ReceiverInterface,
                   CNDEVncShowImageWorker.ReceiverInterface {
    public static final int DEFAULT_VALUE;
    @Nullable
    public ViewGroup waitLayout;
    @NonNull
    public final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    public CNDEVncConnectionWorker connectionWorker = null;
    @Nullable
    public CNDEVncShowImageWorker showImageWorker = null;
    @Nullable
    public CNDEVncPanelView panelView = null;
    @Nullable
    public ImageButton numButton0 = null;
    @Nullable
    public ImageButton numButton1 = null;
    @Nullable
    public ImageButton numButton2 = null;
    @Nullable
    public ImageButton numButton3 = null;
    @Nullable
    public ImageButton numButton4 = null;
    @Nullable
    public ImageButton numButton5 = null;
    @Nullable
    public ImageButton numButton6 = null;
    @Nullable
    public ImageButton numButton7 = null;
    @Nullable
    public ImageButton numButton8 = null;
    @Nullable
    public ImageButton numButton9 = null;
    @Nullable
    public ImageButton asteriskButton = null;
    @Nullable
    public ImageButton sharpButton = null;
    @Nullable
    public ImageButton ecoButton = null;
    @Nullable
    public ImageButton counterButton = null;
    @Nullable
    public ImageButton settingButton = null;
    @Nullable
    public ImageButton idButton = null;
    @Nullable
    public ImageButton clearButton = null;
    @Nullable
    public ImageButton resetButton = null;
    @Nullable
    public ImageButton startButton = null;
    @Nullable
    public ImageButton stopButton = null;
    @Nullable
    public ImageButton homeButton = null;
    @Nullable
    public ImageButton visibleButton = null;
    @Nullable
    public ImageButton invisibleButton = null;
    @Nullable
    public ImageButton exitButton = null;
    @Nullable
    public ConstraintLayout hardKeyBody = null;
    /**
     * Each timer is only created, cancelled or replaced while holding its matching lock object
     * below.
     */
    @Nullable
    public Timer connectionTimer = null;
    @Nullable
    public Timer logoutTimer = null;
    /**
     * Cached password, reset to null in onActivityCreated and set only after a dialog entry
     * encrypts successfully, so a later challenge is answered without asking again.
     */
    @Nullable
    public String password = null;
    /**
     * volatile so writes from worker callbacks, timer tasks and the UI thread are seen by the
     * others; priorityFlag is cleared on start and on pause, and gates both the connection timeout
     * and reconnection after an image error.
     */
    public volatile boolean priorityFlag = false;
    /**
     * Set in onPause and cleared in onResume; onImageUpdated skips panel refreshes while it is
     * set.
     */
    public volatile boolean isPaused = false;
    /**
     * Read by closeVncWithAlert to pick the close message and by onResume to skip redrawing.
     */
    public volatile boolean isTimedOut = false;
    @Nullable
    public String ipAddress = null;
    @Nullable
    public CNDEVncClientWrapper clientWrapper = null;
    /**
     * Read from the wrapper after a successful connection; while it is null every hard key is
     * reported as unsupported.
     */
    @Nullable
    public CNDEVncHardKeyStatus hardKeyStatus = null;
    /**
     * Full-size frame bitmap, created on the first update and then patched rectangle by rectangle;
     * it survives pauses so onResume can redraw it.
     */
    @Nullable
    public Bitmap frameBitmap = null;
    /**
     * Set by back and exit so an image-worker failure reported during a user-requested close is
     * ignored instead of raising another dialog.
     */
    public volatile boolean isClosing = false;
    /**
     * Last challenge bytes from the server, kept so the password dialog can encrypt against them
     * after the user types.
     */
    @Nullable
    public byte[] challenge = null;
    @NonNull
    public final Object logoutTimerLock = new Object();
    @NonNull
    public final Object connectionTimerLock = new Object();
    @NonNull
    public final Object syncLock = new Object();

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Tears the session down before showing the dialog; i is turned into a dialog tag, which
     * AlertListener matches on dismissal, and i2 is the message resource.
     */
    public final void closeWithMessage(int i, int i2) {
        closeVnc();
        alertShowOnly(PowerStatus.getDialogTag(i), i2, R.string.gl_Ok, 0, false);
    }

    /**
     * Picks message and dialog id from the wrapper's error code, a missing wrapper counting as 10.
     * A non-zero code, or z true, takes the error branch: 20 gives the password error (240), 30
     * the in-use message (241), otherwise not-started (234) if a connection worker still exists,
     * else network error (235). Code 0 with z false gives 238 with the network-error text when
     * paused and timed out, else the end message (237). Example: wrapper null, worker running, so
     * code 10 leads to 234.
     */
    public final void closeVncWithAlert(boolean z) {
        CNMLACmnLog.outStaticInfo(2, CNDEVncFragment.class, "closeVncWithAlert", "called");
        // Captured before closeWithMessage runs closeVnc, which clears the worker.
        boolean z2 = this.connectionWorker != null;
        int i = this.clientWrapper != null ? this.clientWrapper.getErrorCode() : 10;
        int i2 = R.string.ms_RemoteConnectionNetworkError;
        // dialog id resolved to a tag by PowerStatus.getDialogTag
        int i3 = 235;
        if (i != 0 || z) {
            if (i == 20) {
                i2 = R.string.ms_VncPasswordError;
                i3 = 240;
            } else if (i == 30) {
                i2 = R.string.ms_RemoteOperationInUse;
                i3 = 241;
            } else if (z2) {
                i2 = R.string.ms_RemoteConnectionNotStartedError;
                i3 = 234;
            }
        } else if (this.isPaused && this.isTimedOut) {
            i3 = 238;
        } else {
            i3 = 237;
            i2 = R.string.ms_EndRemoteConnection;
        }
        closeWithMessage(i3, i2);
    }

    /**
     * An unknown or unsupported key shows a one-off alert and returns false. A supported key is
     * sent only while the wrapper's error code is 0, as a press immediately followed by a release
     * of the same value. mClickedFlg is always cleared so the next click is accepted, and true
     * means the key was sent.
     */
    public final boolean sendHardKey(long j) {
        boolean z;
        if (this.hardKeyStatus == null || !this.hardKeyStatus.isEnable(j)) {
            alertShowOnly("VNC_VIEWER_NOT_SUPPORT_HARDKEY_TAG", R.string.ms_KeyNotSupported, R.string.gl_Ok, 0, false);
            z = false;
        } else if (this.clientWrapper != null && this.clientWrapper.getErrorCode() == 0) {
            // press and release
            this.clientWrapper.sendKeyEvent(true, j);
            this.clientWrapper.sendKeyEvent(false, j);
            z = true;
        } else {
            z = false;
        }
        this.mClickedFlg = false;
        return z;
    }

    /**
     * Forwards the three values unchanged only when a wrapper exists with error code 0, returning
     * whether the event was sent.
     */
    public final boolean sendPointerEvent(int i, int i2, int i3) {
        if (this.clientWrapper == null) {
            return false;
        }
        if (this.clientWrapper.getErrorCode() == 0) {
            this.clientWrapper.sendPointerEvent(i, i2, i3);
            return true;
        }
        return false;
    }

    /**
     * Returns false without showing anything when the tag is null, no fragment manager is
     * available, or a fragment with that tag is already present, so repeated errors never stack
     * dialogs. i is the message and i2 the positive button; every call here passes 0 and false for
     * the last two.
     */
    public final boolean alertShowOnly(@Nullable String str, int i, int i2, int i3, boolean z) {
        FragmentManager fragmentManager = ScreenRouter.AppStateHolder.getFragmentManager();
        if (str == null || fragmentManager == null || fragmentManager.findFragmentByTag(str) != null) {
            return false;
        }
        DialogShower.show(fragmentManager, CNDEAlertDialog.newInstanceById(new AlertListener(null), i, i2, i3, z), str);
        return true;
    }

    /**
     * Does nothing without a wrapper or an IP address; the receiver is set before start so
     * callbacks from the started worker reach this fragment.
     */
    public final void startConnectionWorker() {
        if (this.clientWrapper != null && !CNMLJCmnUtil.isEmpty(this.ipAddress)) {
            this.connectionWorker = new CNDEVncConnectionWorker(this.clientWrapper, this.ipAddress);
            this.connectionWorker.setReceiver(this);
            this.connectionWorker.start();
        }
    }

    /**
     * Cancels and drops the logout timer under its lock so it cannot race a reschedule; once the
     * field is null, repeated calls do nothing.
     */
    public final void cancelLogoutTimer() {
        synchronized (this.logoutTimerLock) {
            if (this.logoutTimer != null) {
                this.logoutTimer.cancel();
                this.logoutTimer = null;
            }
        }
    }

    /**
     * Same pattern for the connection timer; called before a new one is scheduled and on destroy.
     */
    public final void cancelConnectionTimer() {
        synchronized (this.connectionTimerLock) {
            if (this.connectionTimer != null) {
                this.connectionTimer.cancel();
                this.connectionTimer = null;
            }
        }
    }

    @Override
    public boolean getPriorityFlag() {
        return this.priorityFlag;
    }

    /**
     * Binds views, sizes the hard-key panel and registers listeners, then resets session state and
     * connects. Order matters: closeClientWrapper drops any earlier session before a new wrapper
     * is obtained, and the wait layout is shown before the worker starts, so it stays up until
     * onConnectionCompleted hides it.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        View view = getView();
        if (view != null) {
            this.hardKeyBody = (ConstraintLayout) view.findViewById(R.id.vnc02_hard_key_body);
            Activity activity = getActivity();
            if (activity != null) {
                // 1024: WindowManager.LayoutParams.FLAG_FULLSCREEN
                activity.getWindow().addFlags(1024);
                // Views are looked up on the activity rather than the fragment view; any that are
                // missing stay null and are skipped by the null checks below.
                this.panelView = activity.findViewById(R.id.vnc01_vnc_panel_view);
                this.numButton0 = activity.findViewById(R.id.vnc02_hard_key_btn_num_0);
                this.numButton1 = activity.findViewById(R.id.vnc02_hard_key_btn_num_1);
                this.numButton2 = activity.findViewById(R.id.vnc02_hard_key_btn_num_2);
                this.numButton3 = activity.findViewById(R.id.vnc02_hard_key_btn_num_3);
                this.numButton4 = activity.findViewById(R.id.vnc02_hard_key_btn_num_4);
                this.numButton5 = activity.findViewById(R.id.vnc02_hard_key_btn_num_5);
                this.numButton6 = activity.findViewById(R.id.vnc02_hard_key_btn_num_6);
                this.numButton7 = activity.findViewById(R.id.vnc02_hard_key_btn_num_7);
                this.numButton8 = activity.findViewById(R.id.vnc02_hard_key_btn_num_8);
                this.numButton9 = activity.findViewById(R.id.vnc02_hard_key_btn_num_9);
                this.asteriskButton = activity.findViewById(R.id.vnc02_hard_key_btn_asterisk);
                this.clearButton = activity.findViewById(R.id.vnc02_hard_key_btn_clear);
                this.counterButton = activity.findViewById(R.id.vnc02_hard_key_btn_counter);
                this.ecoButton = activity.findViewById(R.id.vnc02_hard_key_btn_eco);
                this.exitButton = activity.findViewById(R.id.vnc02_hard_key_btn_exit);
                this.idButton = activity.findViewById(R.id.vnc02_hard_key_btn_id);
                this.resetButton = activity.findViewById(R.id.vnc02_hard_key_btn_reset);
                this.sharpButton = activity.findViewById(R.id.vnc02_hard_key_btn_sharp);
                this.startButton = activity.findViewById(R.id.vnc02_hard_key_btn_start);
                this.stopButton = activity.findViewById(R.id.vnc02_hard_key_btn_stop);
                this.settingButton = activity.findViewById(R.id.vnc02_hard_key_btn_setting);
                this.homeButton = activity.findViewById(R.id.vnc02_hard_key_btn_home);
                this.visibleButton = activity.findViewById(R.id.vnc02_hard_key_btn_visible);
                this.invisibleButton = activity.findViewById(R.id.vnc02_hard_key_btn_invisible);
                this.waitLayout = activity.findViewById(R.id.vnc_include_wait);
                if (this.hardKeyBody != null) {
                    // size the hard key panel to the background image's aspect ratio
                    Bitmap decodeResource = BitmapFactory.decodeResource(getResources(), R.drawable.vnc_bg);
                    float height = decodeResource.getHeight();
                    // f is the background's width over its height. Example: a 600x1200 image gives
                    // f = 0.5, so in landscape (orientation 2) on a display 1080 pixels high the
                    // panel becomes 540 pixels wide; in portrait (1) the display width is used
                    // instead. Any other orientation value leaves the width as laid out.
                    float f = decodeResource.getWidth() / height;
                    ViewGroup.LayoutParams layoutParams = this.hardKeyBody.getLayoutParams();
                    if (getResources().getConfiguration().orientation == 1) {
                        layoutParams.width = (int) (CNMLACmnUtil.getDisplayWidthPixels(AppContextHolder.appContext) * f);
                    } else if (getResources().getConfiguration().orientation == 2) {
                        layoutParams.width = (int) (CNMLACmnUtil.getDisplayHeightPixels(AppContextHolder.appContext) * f);
                    }
                    this.hardKeyBody.setLayoutParams(layoutParams);
                }
                if (this.panelView != null) {
                    this.panelView.setReceiver(this);
                }
                // Every hard-key button shares this fragment as click listener; onClick tells them
                // apart by view id.
                if (this.numButton0 != null) {
                    this.numButton0.setOnClickListener(this);
                }
                if (this.numButton1 != null) {
                    this.numButton1.setOnClickListener(this);
                }
                if (this.numButton2 != null) {
                    this.numButton2.setOnClickListener(this);
                }
                if (this.numButton3 != null) {
                    this.numButton3.setOnClickListener(this);
                }
                if (this.numButton4 != null) {
                    this.numButton4.setOnClickListener(this);
                }
                if (this.numButton5 != null) {
                    this.numButton5.setOnClickListener(this);
                }
                if (this.numButton6 != null) {
                    this.numButton6.setOnClickListener(this);
                }
                if (this.numButton7 != null) {
                    this.numButton7.setOnClickListener(this);
                }
                if (this.numButton8 != null) {
                    this.numButton8.setOnClickListener(this);
                }
                if (this.numButton9 != null) {
                    this.numButton9.setOnClickListener(this);
                }
                if (this.asteriskButton != null) {
                    this.asteriskButton.setOnClickListener(this);
                }
                if (this.clearButton != null) {
                    this.clearButton.setOnClickListener(this);
                }
                if (this.counterButton != null) {
                    this.counterButton.setOnClickListener(this);
                }
                if (this.ecoButton != null) {
                    this.ecoButton.setOnClickListener(this);
                }
                if (this.exitButton != null) {
                    this.exitButton.setOnClickListener(this);
                }
                if (this.idButton != null) {
                    this.idButton.setOnClickListener(this);
                }
                if (this.resetButton != null) {
                    this.resetButton.setOnClickListener(this);
                }
                if (this.sharpButton != null) {
                    this.sharpButton.setOnClickListener(this);
                }
                if (this.startButton != null) {
                    this.startButton.setOnClickListener(this);
                }
                if (this.stopButton != null) {
                    this.stopButton.setOnClickListener(this);
                }
                if (this.settingButton != null) {
                    this.settingButton.setOnClickListener(this);
                }
                if (this.homeButton != null) {
                    this.homeButton.setOnClickListener(this);
                }
                if (this.visibleButton != null) {
                    this.visibleButton.setOnClickListener(this);
                }
                if (this.invisibleButton != null) {
                    this.invisibleButton.setOnClickListener(this);
                }
                Context context = AppContextHolder.appContext;
                // large screen or bigger
                boolean z = context != null && ((context.getResources().getConfiguration().screenLayout & 15) >= 3);
                if (z) {
                    TextView textView = (TextView) getActivity().findViewById(R.id.vnc02_hard_key_text_exit);
                    TextView textView2 = (TextView) getActivity().findViewById(R.id.vnc02_hard_key_text_reset);
                    TextView textView3 = (TextView) getActivity().findViewById(R.id.vnc02_hard_key_text_start);
                    TextView textView4 = (TextView) getActivity().findViewById(R.id.vnc02_hard_key_text_stop);
                    // Unit 0 is pixels, matching getDimension, which returns pixels; exit and
                    // start get the large size, reset and stop the small one.
                    textView.setTextSize(0, getResources().getDimension(R.dimen.vnc02_hard_key_text_size_large));
                    textView2.setTextSize(0, getResources().getDimension(R.dimen.vnc02_hard_key_text_size_small));
                    textView3.setTextSize(0, getResources().getDimension(R.dimen.vnc02_hard_key_text_size_large));
                    textView4.setTextSize(0, getResources().getDimension(R.dimen.vnc02_hard_key_text_size_small));
                }
                // A stored hard-key state of "0" hides the hard-key panel at start; onImageUpdated
                // rewrites "1" to "0" on the first frame.
                if ("0".equals(new UserInfoReader().get("VncHardKeyState"))) {
                    this.handler.post(new InvisibleRunnable(this));
                }
            }
        }
        Activity activity2 = getActivity();
        if (activity2 != null) {
            // 0 requests landscape for the viewer; onDestroy restores the orientation.
            activity2.setRequestedOrientation(0);
        }
        this.password = null;
        this.priorityFlag = false;
        closeClientWrapper();
        // 0 makes the wait layout visible.
        settingViewWait(0);
        // With no default device, ipAddress keeps its previous value, null on a fresh fragment.
        if (CNMLDeviceManager.getDefaultDevice() != null) {
            this.ipAddress = CNMLDeviceManager.getDefaultDevice().getIpAddress();
        }
        // Without an address only the error alert is shown; no wrapper or worker is created, and
        // that tag's dismissal leads to the exit screen.
        if (CNMLJCmnUtil.isEmpty(this.ipAddress)) {
            alertShowOnly("VNC_VIEWER_CONNECTION_ERROR_TAG", R.string.ms_RemoteConnectionNotStartedError, R.string.gl_Ok, 0, false);
            return;
        }
        this.clientWrapper = CNDEVncClientWrapper.getInstance();
        startConnectionWorker();
    }

    @Override
    public boolean onBackKey() {
        // Every back press is consumed; the first marks the fragment closing and closes with an
        // alert, and later ones are ignored because mClickedFlg stays set.
        if (this.mClickedFlg) {
            return true;
        }
        this.mClickedFlg = true;
        this.isClosing = true;
        closeVncWithAlert(false);
        return true;
    }

    @Override
    // android.view.View.OnClickListener
    public void onClick(View view) {
        // mClickedFlg blocks a second click until the current one is done: show and hide clear it
        // at once, sendHardKey clears it after sending, and exit leaves it set so nothing else
        // runs while the session closes.
        if (view == null || this.mClickedFlg) {
            return;
        }
        this.mClickedFlg = true;
        if (view.getId() == R.id.vnc02_hard_key_btn_invisible) {
            this.handler.post(new InvisibleRunnable(this));
            this.mClickedFlg = false;
        } else if (view.getId() == R.id.vnc02_hard_key_btn_visible) {
            this.handler.post(new VisibleRunnable(this));
            this.mClickedFlg = false;
        } else {
            if (view.getId() == R.id.vnc02_hard_key_btn_exit) {
                this.isClosing = true;
                closeVncWithAlert(false);
            } else if (view.getId() == R.id.vnc02_hard_key_btn_num_0) {
                // Each remaining button maps to one fixed key value; sendHardKey checks it against
                // the device's hard-key status before sending.
                sendHardKey(48L);
            } else if (view.getId() == R.id.vnc02_hard_key_btn_num_1) {
                sendHardKey(49L);
            } else if (view.getId() == R.id.vnc02_hard_key_btn_num_2) {
                sendHardKey(50L);
            } else if (view.getId() == R.id.vnc02_hard_key_btn_num_3) {
                sendHardKey(51L);
            } else if (view.getId() == R.id.vnc02_hard_key_btn_num_4) {
                sendHardKey(52L);
            } else if (view.getId() == R.id.vnc02_hard_key_btn_num_5) {
                sendHardKey(53L);
            } else if (view.getId() == R.id.vnc02_hard_key_btn_num_6) {
                sendHardKey(54L);
            } else if (view.getId() == R.id.vnc02_hard_key_btn_num_7) {
                sendHardKey(55L);
            } else if (view.getId() == R.id.vnc02_hard_key_btn_num_8) {
                sendHardKey(56L);
            } else if (view.getId() == R.id.vnc02_hard_key_btn_num_9) {
                sendHardKey(57L);
            } else if (view.getId() == R.id.vnc02_hard_key_btn_sharp) {
                sendHardKey(35L);
            } else if (view.getId() == R.id.vnc02_hard_key_btn_asterisk) {
                sendHardKey(42L);
            } else if (view.getId() == R.id.vnc02_hard_key_btn_eco) {
                sendHardKey(121L);
            } else if (view.getId() == R.id.vnc02_hard_key_btn_counter) {
                sendHardKey(99L);
            } else if (view.getId() == R.id.vnc02_hard_key_btn_setting) {
                sendHardKey(117L);
            } else if (view.getId() == R.id.vnc02_hard_key_btn_id) {
                sendHardKey(105L);
            } else if (view.getId() == R.id.vnc02_hard_key_btn_clear) {
                sendHardKey(65535L);
            } else if (view.getId() == R.id.vnc02_hard_key_btn_reset) {
                sendHardKey(114L);
            } else if (view.getId() == R.id.vnc02_hard_key_btn_start) {
                sendHardKey(115L);
            } else if (view.getId() == R.id.vnc02_hard_key_btn_stop) {
                sendHardKey(116L);
            } else if (view.getId() == R.id.vnc02_hard_key_btn_home) {
                sendHardKey(109L);
            }
        }
    }

    @Override
    // cpb.jp.co.canon.oip.android.cms.vnc.CNDEVncConnectionWorker.ReceiverInterface
    public void onConnectionCompleted(boolean z, int i) {
        if (!z) {
            CNMLACmnLog.outObjectInfo(2, this, "onConnectionCompleted", "Connection FAiled:" + i);
            closeVncWithAlert(false);
            return;
        }
        CNDEVncPixelFormatInfo pixelFormatInfo;
        boolean validPixelFormat;
        if (this.clientWrapper != null && (pixelFormatInfo = this.clientWrapper.getPixelFormatInfo()) != null) {
            validPixelFormat = CNDEVncUtil.isValidPixelFormat(pixelFormatInfo);
        } else {
            validPixelFormat = false;
        }
        if (!validPixelFormat) {
            closeVncWithAlert(false);
            return;
        }
        if (this.clientWrapper != null) {
            this.hardKeyStatus = this.clientWrapper.getHardKeyStatus();
        }
        CNMLACmnLog.outObjectInfo(2, this, "onConnectionCompleted", "VNC Connected");
        if (this.clientWrapper != null) {
            final Size frameBufferSize = this.clientWrapper.getFrameBufferSize();
            if (frameBufferSize != null && this.panelView != null) {
                // Creates the bitmap and image worker on the main thread; the worker starts only
                // after the black placeholder is on the panel, and panelView is re-read in case
                // onDestroy cleared it meanwhile.
                this.handler.post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        CNDEVncPanelView view = CNDEVncFragment.this.panelView;
                        if (view == null) {
                            return;
                        }
                        Bitmap bitmap = Bitmap.createBitmap(frameBufferSize.getWidth(), frameBufferSize.getHeight(), Bitmap.Config.ARGB_8888);
                        // opaque black
                        new Canvas(bitmap).drawColor(-16777216);
                        view.setImageBitmap(bitmap);
                        CNDEVncFragment fragment = CNDEVncFragment.this;
                        if (fragment.clientWrapper != null) {
                            fragment.showImageWorker = new CNDEVncShowImageWorker(fragment.clientWrapper);
                            fragment.showImageWorker.setReceiver(fragment);
                            fragment.showImageWorker.start();
                        }
                    }
                });
            }
        }
        // 4 hides the wait layout.
        settingViewWait(4);
        if (this.connectionWorker != null) {
            // The receiver is cleared before cancelling so the finished worker is detached;
            // nulling the field also makes closeVncWithAlert report later failures as network
            // errors rather than not-started.
            this.connectionWorker.setReceiver(null);
            this.connectionWorker.cancelConnectionWorker();
            this.connectionWorker = null;
        }
        if (!this.priorityFlag) {
            // Any earlier connection timer is cancelled first; 15000 ms gives 15 seconds before
            // ConnectionTimeoutTask runs.
            cancelConnectionTimer();
            synchronized (this.connectionTimerLock) {
                this.connectionTimer = new Timer();
                this.connectionTimer.schedule(new ConnectionTimeoutTask(this), 15000L);
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        // Inflated without attaching; its views are bound later in onActivityCreated.
        return layoutInflater.inflate(R.layout.vnc01_vnc_viewer, viewGroup, false);
    }

    @Override
    public void onDestroy() {
        // Unregisters from the panel and drops all view references, then cancels both timers
        // before closing the session. Orientation is restored to -1 (unspecified) on tablets and 1
        // (portrait) otherwise.
        super.onDestroy();
        if (this.panelView != null) {
            this.panelView.setReceiver(null);
        }
        this.panelView = null;
        this.hardKeyBody = null;
        this.numButton0 = null;
        this.numButton1 = null;
        this.numButton2 = null;
        this.numButton3 = null;
        this.numButton4 = null;
        this.numButton5 = null;
        this.numButton6 = null;
        this.numButton7 = null;
        this.numButton8 = null;
        this.numButton9 = null;
        this.asteriskButton = null;
        this.clearButton = null;
        this.counterButton = null;
        this.ecoButton = null;
        this.exitButton = null;
        this.idButton = null;
        this.resetButton = null;
        this.sharpButton = null;
        this.startButton = null;
        this.stopButton = null;
        this.settingButton = null;
        this.homeButton = null;
        this.visibleButton = null;
        this.invisibleButton = null;
        this.waitLayout = null;
        cancelConnectionTimer();
        cancelLogoutTimer();
        closeVnc();
        Activity activity = getActivity();
        if (activity != null) {
            if (MainActivity.isTablet()) {
                activity.setRequestedOrientation(-1);
            } else {
                activity.setRequestedOrientation(1);
            }
        }
    }

    @Override
    // cpb.jp.co.canon.oip.android.cms.vnc.CNDEVncShowImageWorker.ReceiverInterface
    public void onImageUpdateCompleted(boolean z, int i) {
        CNMLACmnLog.outObjectMethod(3, this, "onImageUpdateCompleted");
        if (z) {
            CNMLACmnLog.outObjectInfo(2, this, "onImageUpdateCompleted", "Exception Occurred.");
            closeVncWithAlert(z);
        } else {
            if (this.isClosing) {
                return;
            }
            CNMLACmnLog.outObjectInfo(2, this, "onImageUpdateCompleted", "Error Occurred.");
            if (this.clientWrapper != null && !this.clientWrapper.isNetworkAlive()) {
                closeWithMessage(235, R.string.ms_RemoteConnectionNetworkError);
            } else {
                CNMLACmnLog.outObjectMethod(3, this, "reConnectVnc");
                boolean reconnected = false;
                if (this.priorityFlag) {
                    reconnected = true;
                    // The old image worker is detached and cancelled and the wrapper closed before
                    // a new wrapper and connection worker start; ReconnectRunnable is posted to
                    // the UI thread in between.
                    if (this.showImageWorker != null) {
                        this.showImageWorker.setReceiver(null);
                        this.showImageWorker.cancelImageWorker();
                        this.showImageWorker = null;
                    }
                    closeClientWrapper();
                    this.handler.post(new ReconnectRunnable(this));
                    // ipAddress keeps its value from onActivityCreated, so this error appears only
                    // if it was never set.
                    if (CNMLJCmnUtil.isEmpty(this.ipAddress)) {
                        alertShowOnly("VNC_VIEWER_CONNECTION_ERROR_TAG", R.string.ms_RemoteConnectionNotStartedError, R.string.gl_Ok, 0, false);
                    } else {
                        this.clientWrapper = CNDEVncClientWrapper.getInstance();
                        startConnectionWorker();
                    }
                }
                if (!reconnected) {
                    closeWithMessage(235, R.string.ms_RemoteConnectionNetworkError);
                }
            }
        }
    }

    @Override
    // cpb.jp.co.canon.oip.android.cms.vnc.CNDEVncShowImageWorker.ReceiverInterface
    public void onImageUpdated(@NonNull CNDEVncFrameBufferData cNDEVncFrameBufferData) {
        if (this.frameBitmap == null) {
            Size size = this.clientWrapper != null ? this.clientWrapper.getFrameBufferSize() : null;
            this.frameBitmap = Bitmap.createBitmap(size != null ? size.getWidth() : cNDEVncFrameBufferData.getImageRectWidth(), size != null ? size.getHeight() : cNDEVncFrameBufferData.getImageRectHeight(), Bitmap.Config.ARGB_8888);
            UserInfoReader userInfoReader = new UserInfoReader();
            // Runs once, with the first frame, so a stored "1" is turned into "0".
            if ("1".equals(userInfoReader.get("VncHardKeyState"))) {
                userInfoReader.put("VncHardKeyState", "0");
            }
        }
        if (this.clientWrapper != null) {
            final Bitmap target = this.frameBitmap;
            // Values are copied into finals and the array cloned so the posted task works on its
            // own data even if the frame-buffer object changes afterwards.
            final int[] pixels = cNDEVncFrameBufferData.getImageBuffer().clone();
            final int rectX = cNDEVncFrameBufferData.getImageRectX();
            final int rectY = cNDEVncFrameBufferData.getImageRectY();
            final int rectWidth = cNDEVncFrameBufferData.getImageRectWidth();
            final int rectHeight = cNDEVncFrameBufferData.getImageRectHeight();
            // Posted to the same handler as the refresh below, so the pixels are written before
            // the panel shows the bitmap.
            this.handler.post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    target.setPixels(pixels, 0, rectWidth, rectX, rectY, rectWidth, rectHeight);
                }
            });
        }
        // While paused the bitmap is still patched but not shown; onResume shows it.
        if (this.frameBitmap == null || this.isPaused || this.panelView == null) {
            return;
        }
        this.handler.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (CNDEVncFragment.this.panelView != null) {
                    CNDEVncFragment.this.panelView.setImageBitmap(CNDEVncFragment.this.frameBitmap);
                }
            }
        });
    }

    @Override
    // cpb.jp.co.canon.oip.android.cms.vnc.CNDEVncConnectionWorker.ReceiverInterface
    public void onNeedAuthentication(@NonNull byte[] bArr) {
        CNMLACmnLog.outObjectMethod(3, this, "onNeedAuthentication");
        this.challenge = bArr;
        if (!CNMLJCmnUtil.isEmpty(this.password)) {
            byte[] encryptChallenge = CNDEVncUtil.encryptChallenge(this.password, this.challenge);
            if (encryptChallenge != null) {
                if (this.connectionWorker != null) {
                    this.connectionWorker.notifyEncryptedChallenge(encryptChallenge);
                    return;
                }
                return;
            }
            closeWithMessage(240, R.string.ms_VncPasswordError);
            return;
        }
        FragmentManager fragmentManager = ScreenRouter.AppStateHolder.getFragmentManager();
        boolean z = false;
        if (fragmentManager != null && fragmentManager.findFragmentByTag("VNC_VIEWER_PASSWORD_TAG") == null) {
            CNDECustomDialog dialog = CNDECustomDialog.newInstanceById(new PasswordDialogListener(null), 0, 0, R.string.gl_RAPLogin, R.string.gl_Cancel, R.layout.vnc001_vncpassword_dialog, true);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialog, "VNC_VIEWER_PASSWORD_TAG");
            // commitAllowingStateLoss lets the dialog be added even after the activity's state was
            // saved.
            transaction.commitAllowingStateLoss();
            z = true;
        }
        this.mClickedFlg = z;
    }

    @Override
    public void onPause() {
        // Leaves fullscreen, marks paused, clears priorityFlag and restarts the logout timer:
        // 570000 ms is 9.5 minutes before LogoutTimeoutTask runs unless onResume cancels it first.
        super.onPause();
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(1024);
        }
        this.isPaused = true;
        this.priorityFlag = false;
        cancelLogoutTimer();
        synchronized (this.logoutTimerLock) {
            this.logoutTimer = new Timer();
            this.logoutTimer.schedule(new LogoutTimeoutTask(this), 570000L);
        }
    }

    @Override
    public void onResume() {
        // Re-enters fullscreen and cancels the logout timer; after a pause it redraws the last
        // frame unless a timeout occurred or no frame has arrived.
        super.onResume();
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().addFlags(1024);
        }
        cancelLogoutTimer();
        if (this.isPaused) {
            this.isPaused = false;
            if (!this.isTimedOut && this.panelView != null && this.frameBitmap != null) {
                this.panelView.setImageBitmap(this.frameBitmap);
            }
        }
    }

    /**
     * i is a View visibility, 0 visible and 4 invisible; posted so the change runs on the UI
     * thread, and skipped when waitLayout is already null.
     */
    public final void settingViewWait(int i) {
        if (this.waitLayout != null) {
            this.handler.post(new VisibilityRunnable(this, i));
        }
    }

    /**
     * Closes and forgets the wrapper, so later calls and the null checks elsewhere see no session.
     */
    public final void closeClientWrapper() {
        if (this.clientWrapper != null) {
            this.clientWrapper.close();
            this.clientWrapper = null;
        }
    }

    /**
     * synchronized so closes from callbacks and the UI thread run one at a time. Both workers are
     * detached and cancelled first; then, if the session still reports code 0, a press and release
     * of 105, the value the id button sends, goes to the device before the wrapper closes.
     */
    public final synchronized void closeVnc() {
        CNMLACmnLog.outStaticInfo(2, CNDEVncFragment.class, "closeVnc", "called");
        if (this.connectionWorker != null) {
            this.connectionWorker.setReceiver(null);
            this.connectionWorker.cancelConnectionWorker();
            this.connectionWorker = null;
        }
        if (this.showImageWorker != null) {
            this.showImageWorker.setReceiver(null);
            this.showImageWorker.cancelImageWorker();
            this.showImageWorker = null;
        }
        if (this.clientWrapper != null && this.clientWrapper.getErrorCode() == 0) {
            this.clientWrapper.sendKeyEvent(true, 105L);
            this.clientWrapper.sendKeyEvent(false, 105L);
        }
        closeClientWrapper();
    }

    /**
     * On dismissal the six connection, disconnection, authentication, other-client, timeout and
     * logout tags each switch to VNC_EXIT_SCREEN, the unsupported-hard-key tag only re-enables
     * clicks, and any other tag leaves the viewer as it is.
     */
    public class AlertListener extends BaseDialogListener implements CNDEAlertDialog.DialogListener {
        public AlertListener(VisibilityRunnable runnable) {
        }

        @Override // cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog.DialogListener
        public void onDialogDismissed(String str, int i) {
            if (str.equals("VNC_VIEWER_CONNECTION_ERROR_TAG")) {
                CNDEVncFragment cNDEVncFragment = CNDEVncFragment.this;
                ScreenRouter.ScreenType screenType = AppContextHolder.VNC_EXIT_SCREEN;
                int i2 = CNDEVncFragment.DEFAULT_VALUE;
                cNDEVncFragment.switchFragment(screenType);
            } else if (str.equals("VNC_VIEWER_DISCONNECTED_ERROR_TAG")) {
                CNDEVncFragment cNDEVncFragment2 = CNDEVncFragment.this;
                ScreenRouter.ScreenType screenType2 = AppContextHolder.VNC_EXIT_SCREEN;
                int i3 = CNDEVncFragment.DEFAULT_VALUE;
                cNDEVncFragment2.switchFragment(screenType2);
            } else if (str.equals("VNC_VIEWER_AUTH_ERROR_TAG")) {
                CNDEVncFragment cNDEVncFragment3 = CNDEVncFragment.this;
                ScreenRouter.ScreenType screenType3 = AppContextHolder.VNC_EXIT_SCREEN;
                int i4 = CNDEVncFragment.DEFAULT_VALUE;
                cNDEVncFragment3.switchFragment(screenType3);
            } else if (str.equals("VNC_VIEWER_OTHER_CLIENT_CONNECTING_TAG")) {
                CNDEVncFragment cNDEVncFragment4 = CNDEVncFragment.this;
                ScreenRouter.ScreenType screenType4 = AppContextHolder.VNC_EXIT_SCREEN;
                int i5 = CNDEVncFragment.DEFAULT_VALUE;
                cNDEVncFragment4.switchFragment(screenType4);
            } else if (str.equals("VNC_VIEWER_TIMEOUT_ERROR_TAG")) {
                CNDEVncFragment cNDEVncFragment5 = CNDEVncFragment.this;
                ScreenRouter.ScreenType screenType5 = AppContextHolder.VNC_EXIT_SCREEN;
                int i6 = CNDEVncFragment.DEFAULT_VALUE;
                cNDEVncFragment5.switchFragment(screenType5);
            } else if (str.equals("VNC_VIEWER_CHECK_LOGOUT_TAG")) {
                CNDEVncFragment cNDEVncFragment6 = CNDEVncFragment.this;
                ScreenRouter.ScreenType screenType6 = AppContextHolder.VNC_EXIT_SCREEN;
                int i7 = CNDEVncFragment.DEFAULT_VALUE;
                cNDEVncFragment6.switchFragment(screenType6);
            } else if (str.equals("VNC_VIEWER_NOT_SUPPORT_HARDKEY_TAG")) {
                CNDEVncFragment cNDEVncFragment7 = CNDEVncFragment.this;
                int i8 = CNDEVncFragment.DEFAULT_VALUE;
                cNDEVncFragment7.mClickedFlg = false;
            }
        }

        @Override // cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog.DialogListener
        public void onDialogShown(String str, AlertDialog alertDialog) {
        }
    }

    /**
     * Result 1 encrypts the typed text against the stored challenge: success caches it as password
     * and passes the answer to the connection worker, while a null result closes with the password
     * error. Any other result closes the session and leaves for the exit screen.
     */
    public class PasswordDialogListener extends BaseDialogListener implements CNDECustomDialog.DialogListener {
        public EditText passwordEdit;

        public PasswordDialogListener(VisibilityRunnable runnable) {
        }

        @Override // cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog.DialogListener
        public void onDialogDismissed(String str, int i) {
            if (i == 1) {
                // If the field, challenge or text is missing nothing happens, and mClickedFlg
                // stays as onNeedAuthentication set it.
                if (this.passwordEdit != null && CNDEVncFragment.this.challenge != null && this.passwordEdit.getText() != null) {
                    CNDEVncFragment.this.mClickedFlg = false;
                    String obj = this.passwordEdit.getText().toString();
                    byte[] encryptChallenge = CNDEVncUtil.encryptChallenge(obj, CNDEVncFragment.this.challenge);
                    if (encryptChallenge != null) {
                        CNDEVncFragment.this.password = obj;
                        if (CNDEVncFragment.this.connectionWorker != null) {
                            CNDEVncFragment.this.connectionWorker.notifyEncryptedChallenge(encryptChallenge);
                            return;
                        }
                        return;
                    }
                    CNDEVncFragment.this.closeWithMessage(240, R.string.ms_VncPasswordError);
                }
            } else {
                CNDEVncFragment cNDEVncFragment2 = CNDEVncFragment.this;
                int i3 = CNDEVncFragment.DEFAULT_VALUE;
                cNDEVncFragment2.closeVnc();
                CNDEVncFragment.this.switchFragment(AppContextHolder.VNC_EXIT_SCREEN);
            }
        }

        @Override // cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog.DialogListener
        public void onDialogShown(String str, AlertDialog alertDialog) {
            // Looked up on each show because the field lives in the dialog's inflated layout.
            this.passwordEdit = alertDialog.findViewById(R.id.vnc001_edit_password);
        }
    }
}
