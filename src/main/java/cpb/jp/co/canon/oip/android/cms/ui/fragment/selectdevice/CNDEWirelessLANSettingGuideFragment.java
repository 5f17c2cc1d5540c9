/*
 * Shows a guide for setting up a device's wireless LAN: a back title bar, an explanatory picture,
 * the SSID the phone is connected to, and a help link. onActivityCreated finds the views, sets
 * their images and listeners, and fills in the SSID once. Wi-Fi and Wi-Fi Direct state callbacks
 * refresh the SSID before passing the event on to the base class. Leaving the screen, by back key
 * or title tap, navigates to the DTC002_AUTO_SEARCH screen through ScreenRouter under the base
 * class click flag.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseFragment;

import util.ViewUtil;
import wifisetup.WifiUtil;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import l7.ScreenRouter;

/**
 * Instruction page for wireless LAN settings
 *
 */
public class CNDEWirelessLANSettingGuideFragment extends CNDEBaseFragment implements View.OnClickListener {

    /**
     * Title frame
     */
    @Nullable
    public LinearLayout titleLayout;

    /**
     * Title (icon)
     */
    @Nullable
    public ImageView titleImage;

    /**
     * Description (pictures)
     */
    @Nullable
    public ImageView explanationImage;

    /**
     * SSID (mobile device)
     */
    @Nullable
    public TextView ssidNameText;

    /**
     * Help (icon)
     */
    @Nullable
    public ImageView showHelpIcon;

    /*****************************************************************
     *
     * Lifecycle
     *
     *****************************************************************/

    /**
     * Create a screen
     */
    public CNDEWirelessLANSettingGuideFragment() {
        super();
    }

    /**
     * Create a View
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     */
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dtc035_wireless_lan_setting_guide, container, false);
    }

    /**
     * Activity generation completion time processing
     * @param savedInstanceState Bundle
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fetch resources
        titleLayout = (LinearLayout) getActivity().findViewById(R.id.dtc035_linear_title);
        titleImage = (ImageView) getActivity().findViewById(R.id.dtc035_img_title);
        explanationImage = (ImageView) getActivity().findViewById(R.id.dtc035_img_explanation);
        ssidNameText = (TextView) getActivity().findViewById(R.id.dtc035_text_ssidname);
        showHelpIcon = (ImageView) getActivity().findViewById(R.id.dtc035_img_showhelp);
        // The help frame is kept only as a local. Its listener covers the whole frame, so a tap
        // anywhere in it opens help.
        FrameLayout showHelpFrame = (FrameLayout) getActivity().findViewById(R.id.dtc035_frame_showhelp);

        // Picture setting
        if (titleImage != null) {
            ViewUtil.setImageResource(titleImage, R.drawable.ic_common_navibtn_back);
        }
        if (explanationImage != null) {
            ViewUtil.setImageResource(explanationImage, R.drawable.img_wireless_lan_setup_guide);
        }
        if (showHelpIcon != null) {
            ViewUtil.setViewImage(showHelpIcon, R.drawable.d_common_list);
        }

        // Set a listener
        if (titleLayout != null) {
            titleLayout.setOnClickListener(this);
        }
        if (showHelpFrame != null) {
            showHelpFrame.setOnClickListener(this);
        }

        // Called after the views are looked up, so the SSID text is filled on first display and
        // not only on Wi-Fi changes.
        updateSsidMessage();
    }

    /**
     * Release of resource
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The images set in onActivityCreated are released, and the fields are set to null.
        ViewUtil.releaseImage(titleImage);
        ViewUtil.releaseImage(explanationImage);
        ViewUtil.releaseImage(showHelpIcon);
        titleImage = null;
        explanationImage = null;
        showHelpIcon = null;
    }

    /**
     * Back button
     * @return non-judgement result
     */
    @Override
    public boolean onBackKey() {
        boolean ret = true;
        // The first back press sets the click flag and navigates to the auto-search screen. The
        // flag is not cleared here, so later presses and title taps are ignored. The method
        // returns true either way.
        if (getClickedFlg()) {
            ret = true;
        } else {
            setClickedFlg(true);
            ScreenRouter.instance.navigate(ScreenRouter.ScreenType.DTC002_AUTO_SEARCH, null, null);
            ret = true;
        }
        return ret;
    }

    /**
     * Processing when Wi-Fi status changed
     *
     * @param isConnected Connection status
     */
    @Override
    public void onWifiStateChanged(boolean isConnected) {
        // The SSID text is refreshed before the base class handles the change.
        updateSsidMessage();

        super.onWifiStateChanged(isConnected);
    }

    /**
     * Processing when Wi-Fi direct status changed
     *
     * @param connectionFlag Connection status
     */
    @Override
    public void onWifiDirectStateChanged(boolean connectionFlag) {
        // A Wi-Fi Direct change also refreshes the text, because WifiUtil.getSsid() is read again
        // on each call.
        updateSsidMessage();

        super.onWifiDirectStateChanged(connectionFlag);
    }

    /*****************************************************************
     *
     * Functionality
     *
     *****************************************************************/

    /**
     * SSID message update processing
     */
    public final void updateSsidMessage() {
        // Shows the connected SSID, or the gl_WifiNoConnect string when none is known. Nothing
        // happens when the view was not found.
        if (ssidNameText != null) {
            String ssid = WifiUtil.getSsid();
            String ssidName = getActivity().getString(R.string.gl_WifiNoConnect);
            ViewUtil.setText(ssidNameText, CNMLJCmnUtil.isEmpty(ssid) ? ssidName : ssid);
        }
    }

    /*****************************************************************
     *
     * Listener
     *
     *****************************************************************/

    /**
     * Click processing
     * @param v view
     */
    @Override
    public void onClick(final View v) {
        // Clicks are ignored once back has set the flag. The title bar routes to onBackKey. The
        // help frame opens the wireless LAN help URL string without setting the flag.
        if (getClickedFlg()) {
            return;
        }

        if (v.getId() == R.id.dtc035_linear_title) {
            onBackKey();
        } else if (v.getId() == R.id.dtc035_frame_showhelp) {
            ViewUtil.openUrl(getActivity(), R.string.Common_HelpWirelessLANSetting);
        }
    }
}
