package app.calsatix

import android.view.MotionEvent
import android.view.View
import android.webkit.WebView

// Keeps parent containers from intercepting touch gestures meant for the WebView.
internal class WebViewTouchListener(
    private val webView: WebView
) : View.OnTouchListener {

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        webView.requestDisallowInterceptTouchEvent(true)
        // Returning false leaves the event unconsumed so the WebView still handles it.
        return false
    }
}
