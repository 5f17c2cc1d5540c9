package webview;

import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView that the business-printer module's web screens create in code and put into their
 * container.
 */
public class AppWebView extends WebView {

    public AppWebView(Context context) {
        super(context);
    }
}
