/*
 * Shows the licence text in a WebView on the licence screen. onActivityCreated finds the title bar
 * and the web container through the activity, and it reuses or creates the inherited webView. It
 * then configures the WebView, places it in the container and loads the page named by a string
 * resource through loadLicenceFile. Tapping the title or pressing back returns to the
 * about-application screen. The inherited mClickedFlg guard makes sure only the first of those
 * actions navigates.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.information;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.web.CNDEBaseWebFragment;

import fragmenthelper.FragmentWebViewClient;

import util.ViewUtil;

import webview.AppWebView;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import l7.ScreenRouter;

/**
 * 「LICENCE」画面表示クラス.
 *
 * Fragment class for displaying the "LICENCE" Screen.
 */
public class CNDELicenceFragment extends CNDEBaseWebFragment
implements View.OnClickListener {

    /*****************************************************
     * field of class
     *****************************************************/

    /** arrow back image view. **/
    public ImageView mArrowBackView;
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
    public CNDELicenceFragment() {
    }

    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.ABT004_LICENCE;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectInfo(2, this, "onActivityCreated",
                " savedInstanceState:" + savedInstanceState);
        LinearLayout title = (LinearLayout)
                this.getActivity().findViewById(R.id.top06_linear_title);
        mArrowBackView = (ImageView) this.getActivity().findViewById(R.id.top06_img_topBar_arrow_left);
        // webContainer, webView, backgroundColor, jsInterfaceNames and resources all come from the
        // base web fragment; this method fills in and configures them.
        webContainer =  (ViewGroup) this.getActivity().findViewById(R.id.top06_webViewLayout);

        if (mArrowBackView != null) {
            ViewUtil.setImageResource(mArrowBackView, R.drawable.ic_common_navibtn_back);
        }

        if (webContainer != null) {
            webContainer.setBackgroundColor(backgroundColor);
        }
        // An existing webView is reused; a new one is created with the activity as its context
        // only when none exists.
        if (webView == null) {
            webView = new AppWebView(getActivity());
        }
        if (webView != null) {
            webView.setBackgroundColor(backgroundColor);
            if (webContainer != null) {
                // Clearing the container first leaves it holding only this WebView and detaches
                // the WebView if it was already added here, because addView rejects a view that
                // still has a parent.
                webContainer.removeAllViews();
                webContainer.addView(webView);
            }
            webView.setFocusable(true);
            webView.setFocusableInTouchMode(true);
            // Focus is requested so that key and touch input go straight to the page.
            webView.requestFocus(View.FOCUS_DOWN);

            webView.setVisibility(View.VISIBLE);
            /*
             * remove registered javascript interfaces.
             */
            for (String name : jsInterfaceNames) {
                // JavaScript interfaces registered under the inherited names are removed, so a
                // reused WebView does not keep them while showing this page.
                webView.removeJavascriptInterface(name);
            }
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDomStorageEnabled(true);  /* Storage of web page can use */
            webView.setWebViewClient(new FragmentWebViewClient(this, webView));
            // A scale of 0 leaves the initial zoom to the WebView default; with the wide viewport
            // and overview mode off, the page is laid out at the view's own width and is not
            // zoomed out to fit.
            webView.setInitialScale(0);
            webView.getSettings().setLoadWithOverviewMode(false);
            webView.getSettings().setUseWideViewPort(false);
            // Loading starts only after the client and settings are set, so they apply to this
            // page.
            loadLicenceFile();

            CNMLACmnLog.outObjectMethod(3, this, "refreshBackForwardButtonState");
        }
        if (title != null) {
            title.setOnClickListener(this);
        }
    }

    @Override
    public boolean onBackKey() {
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");
        boolean ret = true;
        do {
            if (this.mClickedFlg) {
                break;
            }
            mClickedFlg = true;
            // Back returns to the about-application screen and then runs the base back handling,
            // whose result is ignored; the method returns true in both paths.
            ScreenRouter.AppStateHolder.navigate(ScreenRouter.ScreenType.ABT006_ABOUT_APPLICATION, null, null);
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

            if (cview.getId() == R.id.top06_linear_title) {
                ScreenRouter.AppStateHolder.navigate(ScreenRouter.ScreenType.ABT006_ABOUT_APPLICATION, null, null);
            } else {
                // Other views release the guard because no screen change took place.
                mClickedFlg = false;
            }

        } while (false);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        CNMLACmnLog.outObjectMethod(3, this, "onCreateView");

        return inflater.inflate(R.layout.abt004_licence, container, false);
    }

    /**
     * load Licence FIle.
     */
    public void loadLicenceFile() {
        CNMLACmnLog.outObjectMethod(3, this, "showLocalFile");
        String mFileName = null;

        // Nothing loads when either the WebView or the inherited resources is null; otherwise the
        // resource string is passed unchanged to loadUrl.
        if (webView != null && resources != null) {
            mFileName = resources.getString(R.string.Common_LicenceFilePath);
            webView.loadUrl(mFileName);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CNMLACmnLog.outObjectMethod(2, this, "onDestroy");

        // Releases the back arrow image that was set in onActivityCreated.
        ViewUtil.releaseImage(mArrowBackView);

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
