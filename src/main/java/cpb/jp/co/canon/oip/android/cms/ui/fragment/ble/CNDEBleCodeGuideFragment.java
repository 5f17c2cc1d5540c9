/*
 * Shows a guide screen with a tappable title bar, an explanatory image and cancel/continue footer
 * buttons, and sends the user to another screen depending on which control is used.
 * onActivityCreated finds the views, sets their images and registers this fragment as their click
 * listener. onClick and onBackKey share the inherited mClickedFlg, so only the first navigation
 * request is acted on. Both choose their target by checking whether the router's current screen is
 * the sensitivity-setting guide. onDestroy releases the images and drops the view references.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.ble;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseRenderingErrorHandlingFragment;

import util.ViewUtil;

import j8.AppContextHolder;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import l7.ScreenRouter;
import l7.ScreenRouter.ScreenType;

public class CNDEBleCodeGuideFragment extends CNDEBaseRenderingErrorHandlingFragment implements View.OnClickListener{
    @Nullable
    public ImageView imgTitle = null;
    @Nullable
    public ImageView imgInfo = null;
    @Nullable
    public ImageView imgCancelButton = null;
    @Nullable
    public ImageView imgContinueButton = null;
    @Nullable
    public LinearLayout linearWait = null;
    @Nullable
    public LinearLayout linearTitle = null;

    /**
     * Reports this fragment to the router as the BLE code guide screen type.
     */
    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.BLE029_BLE_CODE_GUIDE;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.ble029_ble_code_guide, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up through the activity rather than the inflated view, and any of them
        // may be null, so every later use is guarded by a null check.
        linearTitle = (LinearLayout) getActivity().findViewById(R.id.ble_code_linear_title);
        imgTitle = (ImageView) getActivity().findViewById(R.id.ble_code_img_title);
        imgInfo = (ImageView) getActivity().findViewById(R.id.ble_code_img_info);
        imgCancelButton = (ImageView) getActivity().findViewById(R.id.ble_code_img_cancelButton);
        imgContinueButton = (ImageView) getActivity().findViewById(R.id.ble_code_img_continue_Button);
        linearWait = (LinearLayout) getActivity().findViewById(R.id.bleCodeGuide_include_wait);

        if (imgTitle != null) {
            ViewUtil.setImageResource(imgTitle, R.drawable.ic_common_navibtn_back);
        }
        if (imgCancelButton != null) {
            ViewUtil.setBackgroundResource(imgCancelButton, R.drawable.d_common_selector_footer_btn);
        }
        if (imgContinueButton != null) {
            ViewUtil.setBackgroundResource(imgContinueButton, R.drawable.d_common_selector_footer_btn);
        }
        if (imgInfo != null) {
            ViewUtil.setImageResource(imgInfo, R.drawable.img_mobileportal_explanation);
        }
        // The title bar, cancel button and continue button all share this fragment's onClick,
        // which tells them apart by view id.
        if (linearTitle != null) {
            linearTitle.setOnClickListener(this);
        }
        if (imgCancelButton != null) {
            imgCancelButton.setOnClickListener(this);
        }
        if (imgContinueButton != null) {
            imgContinueButton.setOnClickListener(this);
        }
    }

    @Override
    public boolean onBackKey() {
        // Once a click or back press has been handled, later ones are consumed here without
        // navigating again.
        if (mClickedFlg) {
            return true;
        }
        mClickedFlg = true;
        boolean result;
        // On the sensitivity guide, the pending guide is cleared before returning to
        // guideExitScreen. Otherwise backTo is given the current screen itself, and its result is
        // passed back to the caller.
        if(ScreenRouter.appStateHolder.currentScreen== ScreenRouter.ScreenType.BLE001_SENSITIVITY_SETTING_GUIDE) {
            ViewUtil.pendingGuide = null;
            result = ScreenRouter.appStateHolder.backTo(AppContextHolder.guideExitScreen);
        }else{
            ScreenType currentType = ScreenRouter.appStateHolder.currentScreen;
            result = ScreenRouter.appStateHolder.backTo(currentType);
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        ScreenType sensitivityGuideScreen = ScreenType.BLE001_SENSITIVITY_SETTING_GUIDE;

        if (mClickedFlg) {
            return;
        }
        mClickedFlg = true;

        // The flag is reset before delegating because onBackKey sets it itself and would otherwise
        // return early without navigating.
        if (Objects.equals(view.getId(), R.id.ble_code_linear_title) || Objects.equals(view.getId(), R.id.ble_code_img_title)) {
            mClickedFlg = false;
            onBackKey();
        } else if (Objects.equals(view.getId(), R.id.ble_code_img_cancelButton)) {
            // Cancel mirrors the back-key branch on the sensitivity guide, but otherwise it
            // returns to AppContextHolder.cancelScreen instead of the current screen.
            if( ScreenRouter.appStateHolder.currentScreen == sensitivityGuideScreen) {
                ViewUtil.pendingGuide = null;
                ScreenRouter.appStateHolder.backTo(AppContextHolder.guideExitScreen);
            }else {
                ScreenRouter.appStateHolder.backTo(AppContextHolder.cancelScreen);
            }
        } else if (Objects.equals(view.getId(), R.id.ble_code_img_continue_Button)) {
            // Continue moves to the sensitivity guide when that is the current screen, and to the
            // BLE030 connecting screen in every other case.
            if( ScreenRouter.appStateHolder.currentScreen == sensitivityGuideScreen) {

                ScreenRouter.appStateHolder.moveTo(sensitivityGuideScreen,null,null);
            }else {

                ScreenRouter.appStateHolder.moveTo(ScreenType.BLE030_BLE_CONNECTING, null, null);
            }

        } else {
            // A tap on an unrecognised view releases the flag, so a later tap can still navigate.
            mClickedFlg = false;
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Images are released and the fields set to null so the fragment keeps no view references
        // after it is destroyed.
        ViewUtil.releaseImage(imgTitle);
        ViewUtil.releaseImage(imgCancelButton);
        ViewUtil.releaseImage(imgContinueButton);
        ViewUtil.releaseImage(imgInfo);
        ViewUtil.releaseImage(linearWait);
        imgTitle = null;
        imgCancelButton = null;
        imgContinueButton = null;
        imgInfo = null;
        linearWait = null;
    }
}
