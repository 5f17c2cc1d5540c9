package jp.co.fenrovex.android.genie.html;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Plain stand-in for the HTML renderer's web view: the engine that turns the loaded page into
 * page pictures for the render callback is not in the tree and is not rebuilt here. The view
 * only loads the page; it hands the callback nothing.
 */
public class RenderWebView extends WebView {
    final RenderHtml owner;

    public RenderWebView(RenderHtml owner, Activity activity) {
        super(activity);
        this.owner = owner;
    }
}
