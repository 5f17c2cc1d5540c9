package cpb.jp.co.canon.oip.android.cms.ui.fragment.information;

import android.content.pm.PackageInfo;
import android.content.res.Configuration;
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

import j8.AppContextHolder;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import l7.ScreenRouter;

/**
 * 「INFORMATION」画面表示クラス.
 *
 * Fragment class for displaying the "INFORMATION" Screen.
 */
public class CNDEInformationFragment extends CNDEBaseFragment implements View.OnClickListener {

    /*****************************************************
     * field of class
     *****************************************************/

    /** build number **/
    public String mBuildNumber;

    /** current view flg. **/
    public boolean mViewFlg;

    /** arrow back image view. **/
    public ImageView mArrowBackView;

    /** brand logo image view. **/
    public ImageView mBrandLogoView;

    /** canon logo image view. **/
    public ImageView mCanonLogoView;

    /** version text view. **/
    public TextView mVersionTextView;

    /** copyright text view. **/
    public TextView mCopyrightTextView;

    /** about text view. **/
    public TextView mAboutTextView;

    /** version string **/
    public String mTokenString;

    /**
     * title layout
     **/
    public LinearLayout mInformationTitle;

    /****************************************************
     * Overrides methods
     ****************************************************/
    /**
     * コンストラクタです.
     * <p>
     *
     * Constructor.
     * </p>
     */
    public CNDEInformationFragment() {

        // set default flag
        mViewFlg = true;
        // This is computed once per instance; with a buildNumber of 57 it gives "Build 57", one of
        // the two texts the version line switches between.
        mBuildNumber = "Build " + ViewUtil.buildNumber;
    }

    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.ABT001_INFORMATION;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        String version;

        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectInfo(2, this, "onActivityCreated",
                " savedInstanceState:" + savedInstanceState);

        /*
         * get resource from Id.
         */
        if (this.getActivity() != null) {
            // Lookups run only while an activity is attached; without one, each field keeps its
            // earlier value, which is null on first creation, and the null checks below skip those
            // steps.
            mInformationTitle = (LinearLayout) this.getActivity().findViewById(R.id.top04_linear_title);
            mArrowBackView = (ImageView) this.getActivity().findViewById(R.id.top04_img_back);
            mBrandLogoView = (ImageView) this.getActivity().findViewById(R.id.top04_img_logo_brand);
            mCanonLogoView = (ImageView) this.getActivity().findViewById(R.id.top04_img_logo_canon);
            mVersionTextView = (TextView) this.getActivity().findViewById(R.id.top04_text_version);
            mCopyrightTextView = (TextView) this.getActivity().findViewById(R.id.top04_text_copyright);
            mAboutTextView = (TextView) this.getActivity().findViewById(R.id.top04_information_text_about_app);
        }
        /* set default background. */
        ViewUtil.setImageResource(mArrowBackView, R.drawable.ic_common_navibtn_back);
        ViewUtil.setImageResource(mBrandLogoView, R.drawable.img_info_applogo);
        ViewUtil.setImageResource(mCanonLogoView, R.drawable.img_info_canonlogo);

        ViewUtil.setBackgroundResource(mAboutTextView, R.drawable.d_common_list);

        /*
         * text_copyright
         */
        if (mCopyrightTextView != null) {
            mCopyrightTextView.setText(getResources().getString(R.string.gl_Copyright, "2013"));
        }

        /*
         * text_version
         */
        PackageInfo info = AppContextHolder.getPackageInfo();
        // The version resource is formatted with a space followed by versionName, or with the
        // space alone when there is no package info; a versionName of 3.1 puts " 3.1" into the
        // resource text.
        version = getResources().getString(R.string.gl_Version, " " + (info == null ? "" : info.versionName));
        mTokenString = version;
        // The stored flag picks the text, so a rebuilt view shows whichever text the user last
        // toggled to.
        if (mViewFlg) {
            if (mVersionTextView != null) {
                mVersionTextView.setText(mTokenString);
            }
        } else {
            if (mVersionTextView != null) {
                mVersionTextView.setText(mBuildNumber);
            }
        }
        /*
         * text_about
         */
        if (mAboutTextView != null) {
            mAboutTextView.setText(R.string.gl_About);
        }

        /*
         * set events
         */
        if (mInformationTitle != null) {
            mInformationTitle.setOnClickListener(this);
        }

        // The version line takes clicks so that a tap can switch between the version and the build
        // number.
        if (mVersionTextView != null) {
            mVersionTextView.setOnClickListener(this);
        }

        if (mAboutTextView != null) {
                mAboutTextView.setOnClickListener(this);
        }
    }

    @Override
    public boolean onBackKey() {
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");
        // ret never changes, so the method always returns true.
        boolean ret = true;
        do {
            if (this.mClickedFlg) {
                break;
            }
            mClickedFlg = true;
            // Back returns to the top screen and then runs the base back handling; the base
            // method's return value is not used.
            ScreenRouter.AppStateHolder.navigate(ScreenRouter.ScreenType.TOP001_TOP, null, null);
            super.onBackKey();
        } while (false);

        return ret;
    }

    @Override
    public void onClick(View cview) {
        super.onClick(cview);
        CNMLACmnLog.outObjectMethod(2, this, "onClick");
        do {
            if (mClickedFlg) {
                break;
            }
            mClickedFlg = true;

            // With mViewFlg true the line currently shows the version, so a tap shows mBuildNumber
            // and sets the flag to false; the next tap puts mTokenString back and sets the flag to
            // true.
            if (cview.getId() == R.id.top04_text_version) {
                if (mViewFlg) {
                    if (mVersionTextView != null) {
                        mVersionTextView.setText(mBuildNumber);
                    }
                } else {
                    if (mVersionTextView != null) {
                        mVersionTextView.setText(mTokenString);
                    }
                }
                mViewFlg = !mViewFlg;
                // The screen stays in place, so the guard is released for the next tap.
                mClickedFlg = false;
            } else if (cview.getId() == R.id.top04_information_text_about_app) {
                // Leaving for the about-application screen or the top screen keeps the guard set.
                ScreenRouter.AppStateHolder.navigate(ScreenRouter.ScreenType.ABT006_ABOUT_APPLICATION, null, null);
            } else if (cview.getId() == R.id.top04_linear_title) {
                ScreenRouter.AppStateHolder.navigate(ScreenRouter.ScreenType.TOP001_TOP, null, null);
            } else {
                // Any other view releases the guard, because no action was taken.
                mClickedFlg = false;
            }

        } while (false);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        CNMLACmnLog.outObjectMethod(3, this, "onCreateView");
        // attachToRoot is false, so the container only supplies layout parameters and the fragment
        // machinery attaches the view.
        return inflater.inflate(R.layout.top04_information_container, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CNMLACmnLog.outObjectMethod(2, this, "onDestroy");
        // Releases what onActivityCreated set on the three image views and the background of the
        // about row.
        ViewUtil.releaseImage(mArrowBackView);
        ViewUtil.releaseImage(mBrandLogoView);
        ViewUtil.releaseImage(mCanonLogoView);

        ViewUtil.releaseImage(mAboutTextView);
    }

    @Override
    public void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectMethod(2, this, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(2, this, "onResume");
    }

}
