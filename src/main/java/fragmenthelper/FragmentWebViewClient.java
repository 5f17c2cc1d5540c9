package fragmenthelper;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * Web view client of a screen's web view: the pages it opens stay in that view.
 */
public class FragmentWebViewClient extends WebViewClient {
    public final Fragment fragment;
    public final WebView webView;

    public FragmentWebViewClient(Fragment fragment) {
        this(fragment, null);
    }

    public FragmentWebViewClient(Fragment fragment, WebView webView) {
        this.fragment = fragment;
        this.webView = webView;
    }
}
