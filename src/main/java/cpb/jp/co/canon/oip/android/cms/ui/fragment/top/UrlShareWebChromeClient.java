package cpb.jp.co.canon.oip.android.cms.ui.fragment.top;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * URL共有のページ読み込みの進み具合を処理中ダイアログに表示する。
 */
public class UrlShareWebChromeClient extends WebChromeClient {
    public final CNDEUrlShareFragment fragment;

    public UrlShareWebChromeClient(CNDEUrlShareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (fragment.isAdded()) {
            CNDEUrlShareFragment.setProgressMessage(fragment, fragment.getString(R.string.gl_Processing) + "\n"
                    + String.format(fragment.getString(R.string.gl_ProgressPercentage), newProgress));
        }
    }
}
