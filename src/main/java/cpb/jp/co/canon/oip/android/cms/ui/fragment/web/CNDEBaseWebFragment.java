/*
 * Base fragment for screens that host an AppWebView in a container view. It caches the activity's
 * Resources once the activity exists and tears the WebView down in onDestroy. Teardown runs in a
 * fixed order: empty the container, detach the WebView's callbacks, remove it from its parent,
 * clear its cache and history, destroy it, then drop the reference. Subclasses set webView and
 * webContainer; this class only reads them.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.web;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseRenderingErrorHandlingFragment;

import util.ViewUtil;
import webview.AppWebView;

public class CNDEBaseWebFragment extends CNDEBaseRenderingErrorHandlingFragment {

    // WebView
    public AppWebView webView = null;

    public ViewGroup webContainer = null;

    /**
     * Each channel is 0x23, which is 35 of 255, so this is a dark grey.
     */
    public static final int backgroundColor = Color.rgb(0x23, 0x23, 0x23);

    // リソースInstance
    public Resources resources;

    public static final String[] jsInterfaceNames = {
            "accessibility",
            "accessibilityTraversal",
            "searchBoxJavaBridge_"
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This is set here and not in a constructor because getActivity() only has a value once
        // the fragment is attached.
        resources = getActivity().getResources();
    }

    @Override
    public boolean onBackKey() {
        super.onBackKey();

        // Returning false reports the back key as not handled here; subclasses that route
        // elsewhere override this and return true.
        return false;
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
    public void onDestroy() {
        super.onDestroy();

        String tag = ViewUtil.TAG;

        // The container is emptied first so the WebView is no longer drawn before it is cleared
        // and destroyed.
        if (this.webContainer != null) {
            this.webContainer.removeAllViews();
            this.webContainer = null;
        }
        WebView webView = this.webView;
        if (webView != null) {
            // Clearing the clients and the touch listener before destroy() keeps late page or
            // touch events from reaching this fragment.
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.setOnTouchListener(null);

            ViewParent parent = webView.getParent();
            // A WebView that was never attached has no parent. The instanceof test also rejects a
            // parent that is not a ViewGroup, which removeView needs.
            if (parent != null && (parent instanceof ViewGroup)) {
                ViewGroup container = (ViewGroup) parent;

                container.removeView(webView);
            }

            // Passing true also deletes the on-disk cache files, not just the in-memory ones.
            webView.clearCache(true);
            webView.removeAllViews();
            webView.clearHistory();
            // destroy() comes last because the WebView must not be used after it.
            webView.destroy();
        }
        // This field is cleared even when it was already null.
        this.webView = null;


    }
}
