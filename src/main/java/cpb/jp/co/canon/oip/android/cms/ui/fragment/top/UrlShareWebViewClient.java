package cpb.jp.co.canon.oip.android.cms.ui.fragment.top;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import capture.WebViewCaptureRequest;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * URL共有のページ読み込みを扱う。読み込みが終わるとページ全体を画像にして保存を始め、
 * 読み込みに失敗するとエラーを表示する。
 */
public class UrlShareWebViewClient extends WebViewClient {
    public final CNDEUrlShareFragment fragment;

    public UrlShareWebViewClient(CNDEUrlShareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (fragment.loadState != CNDEUrlShareFragment.LoadState.PAGE_LOADING) {
            return;
        }
        fragment.loadState = CNDEUrlShareFragment.LoadState.CAPTURE_PROCESS;
        int width = view.getWidth();
        int height = (int) (view.getContentHeight() * view.getResources().getDisplayMetrics().density);
        Bitmap image = null;
        if (width > 0 && height > 0) {
            try {
                image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(image));
            } catch (OutOfMemoryError e) {
                image = null;
            }
        }
        if (image == null) {
            fragment.showErrorDialog("URL_SHARE_ERROR_TAG", R.string.ms_CreateBrowserImageError, R.string.gl_Ok, 0);
            return;
        }
        WebViewCaptureRequest request = new WebViewCaptureRequest(fragment, image);
        request.captureListener = fragment;
        fragment.captureRequest = request;
        CNMLOperationManager.addOperation("WebViewCaptureRequest", request);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (request.isForMainFrame()) {
            fragment.showErrorDialog("URL_SHARE_ERROR_TAG", R.string.ms_CreateBrowserImageError, R.string.gl_Ok, 0);
        }
    }
}
