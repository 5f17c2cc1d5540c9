/*
 * Shows the about-application screen. onCreateView inflates the layout, and onActivityCreated then
 * finds the back arrow, the title bar and five text rows, gives them their images and list
 * backgrounds, and sends their taps to onClick. onClick and onBackKey share the inherited
 * mClickedFlg guard. A tap that moves to another routed screen leaves the flag set, so later taps
 * and back presses on this instance do nothing. Actions that keep this screen in place clear the
 * flag again. onDestroy releases the images and drops the view references that onActivityCreated
 * stored.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.information;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseFragment;

import util.ViewUtil;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import l7.ScreenRouter;

import r8.MaintenanceLauncher;

/**
 * 「ABTOUT APPLICATION」画面表示クラス.
 *
 * Fragment class for displaying the "ABTOUT APPLICATION" Screen.
 */
public class CNDEAboutApplicationFragment extends CNDEBaseFragment implements View.OnClickListener {

    /*****************************************************
     * field of class
     *****************************************************/

    /** arrow back image view. **/
    public ImageView backImage;

    /** alarm text view. **/
    public TextView alarmTextView;

    /** Licence text view. **/
    public TextView licenceTextView;

    /** PrivacyPolicy text view. **/
    public TextView privacyPolicyTextView;

    /** End User License Agreement text view. **/
    public TextView eulaTextView;

    /** Maintenance text view. **/
    public TextView maintenanceTextView;

    /****************************************************
     * Overrides methods
     ****************************************************/

    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        // Tells the screen router that this is the about-application screen; the information and
        // licence screens navigate here using the same value.
        return ScreenRouter.ScreenType.ABT006_ABOUT_APPLICATION;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectInfo(2, this, "onActivityCreated", "savedInstanceState:" + savedInstanceState);
        // Views are looked up through the activity because onActivityCreated runs after the layout
        // from onCreateView is attached; an id that is not found gives null, and the listener
        // steps below check for that.
        LinearLayout title = (LinearLayout) this.getActivity().findViewById(R.id.top05_linear_title);
        backImage = (ImageView) this.getActivity().findViewById(R.id.top05_img_back);
        this.alarmTextView =  (TextView) this.getActivity().findViewById(R.id.abt006_txt_alm);
        this.licenceTextView = (TextView) this.getActivity().findViewById(R.id.abt006_txt_licence);
        this.privacyPolicyTextView = (TextView) this.getActivity().findViewById(R.id.abt006_txt_privacy_policy);
        this.eulaTextView = (TextView) this.getActivity().findViewById(R.id.abt006_txt_eula);
        this.maintenanceTextView = (TextView) this.getActivity().findViewById(R.id.abt006_txt_maintenance);
        ViewUtil.setImageResource(backImage, R.drawable.ic_common_navibtn_back);
        ViewUtil.setBackgroundResource(alarmTextView, R.drawable.d_common_list);
        ViewUtil.setBackgroundResource(licenceTextView, R.drawable.d_common_list);
        ViewUtil.setBackgroundResource(privacyPolicyTextView, R.drawable.d_common_list);
        ViewUtil.setBackgroundResource(eulaTextView, R.drawable.d_common_list);
        ViewUtil.setBackgroundResource(maintenanceTextView, R.drawable.d_common_list);
        if (title != null) {
            title.setOnClickListener(this);
        }
        if (this.alarmTextView != null) {
            this.alarmTextView.setOnClickListener(this);
        }
        if (this.licenceTextView != null) {
            this.licenceTextView.setOnClickListener(this);
        }
        if (this.privacyPolicyTextView != null) {
            this.privacyPolicyTextView.setOnClickListener(this);
        }
        if (this.eulaTextView != null) {
            this.eulaTextView.setOnClickListener(this);
        }
        if (this.maintenanceTextView != null) {
            this.maintenanceTextView.setOnClickListener(this);
        }
    }

    @Override
    public boolean onBackKey() {
        // ret never changes, so the method returns true whether or not it navigates.
        boolean ret = true;
        do {
            // A previous tap or back press has already started a screen change, so this one is
            // dropped instead of navigating twice.
            if (mClickedFlg) {
                break;
            }
            mClickedFlg = true;

            // Back goes to the information screen and leaves the guard set.
            ScreenRouter.AppStateHolder.navigate(
                    ScreenRouter.ScreenType.ABT001_INFORMATION,
                    null,
                    null);

        } while (false);

        return ret;
    }

    @Override
    public void onClick(View cview) {
        // Base click handling runs before the guard is checked.
        super.onClick(cview);
        CNMLACmnLog.outObjectMethod(2, this, "onClick");
        // The do-while(false) block lets break jump to the end when the guard is already set.
        do {
            if (mClickedFlg) {
                break;
            }
            mClickedFlg = true;

            if (cview.getId() == R.id.top05_linear_title) {
                // tapping to title is return to INFORMATION screen.
                ScreenRouter.AppStateHolder.navigate(
                        ScreenRouter.ScreenType.ABT001_INFORMATION,
                        null,
                        null);
            } else if (cview.getId() == R.id.abt006_txt_alm) {
                // no screen change for alarm.
                mClickedFlg = false;
            } else if (cview.getId() == R.id.abt006_txt_licence) {
                // Moves to the licence screen and keeps the guard set, because this screen is
                // being left.
                ScreenRouter.AppStateHolder.navigate(
                        ScreenRouter.ScreenType.ABT004_LICENCE,
                        null,
                        null);
            } else if (cview.getId() == R.id.abt006_txt_privacy_policy) {
                // The privacy policy address comes from a string resource and is opened with a
                // generic ACTION_VIEW intent, so whichever installed app handles the URL shows it.
                String privacyPolicyUrl = this.getActivity()
                        .getString(R.string.Common_PrivacyPolicyUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl));
                ViewUtil.startActivity(intent, this.getActivity());
                // The guard is cleared because this screen stays under the external app, and its
                // rows must respond again when the user comes back.
                mClickedFlg = false;
            } else if (cview.getId() == R.id.abt006_txt_eula) {
                // The license agreement opens as a routed web screen rather than in an external
                // app, so the guard stays set.
                ScreenRouter.AppStateHolder.navigate(
                        ScreenRouter.ScreenType.WEB_CLOUD_EULA_VIEW,
                        null,
                        null);
            } else if (cview.getId() == R.id.abt006_txt_maintenance) {
                // Maintenance is started from the host activity without a routed screen change, so
                // the guard is cleared afterwards, as for the privacy link.
                MaintenanceLauncher.launch(this.getActivity());
                mClickedFlg = false;
            }
        } while (false);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        CNMLACmnLog.outObjectMethod(3, this, "onCreateView");
        // attachToRoot is false, so the container only supplies layout parameters and the fragment
        // machinery attaches the returned view.
        return inflater.inflate(R.layout.abt006_about_application, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each text row is passed to releaseImage as well, because onActivityCreated gave every
        // row a list background.
        ViewUtil.releaseImage(backImage);
        ViewUtil.releaseImage(alarmTextView);
        ViewUtil.releaseImage(licenceTextView);
        ViewUtil.releaseImage(privacyPolicyTextView);
        ViewUtil.releaseImage(eulaTextView);
        ViewUtil.releaseImage(maintenanceTextView);

        // Nulling the fields stops this fragment from holding on to views that are already
        // destroyed.
        backImage = null;
        alarmTextView = null;
        licenceTextView = null;
        privacyPolicyTextView = null;
        eulaTextView = null;
        maintenanceTextView = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
