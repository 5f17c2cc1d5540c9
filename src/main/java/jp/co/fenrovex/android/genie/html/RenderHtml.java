/*
 * Loads a local file into a WebView that is overlaid on the given activity's content. Render
 * queues an InitializeTask and then a RenderTask on the UI thread, passing each this instance.
 * CreateWebView attaches a RenderWebView sized by htmlWidth and htmlHeight, and DestroyWebView
 * detaches it again. The webView and targetFile fields are shared state between these steps.
 */
package jp.co.fenrovex.android.genie.html;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import java.io.File;
import java.util.Locale;

import jp.co.fenrovex.android.genie.NotifyCallback;
import jp.co.fenrovex.android.genie.RenderSettings;

public class RenderHtml {
    static final String TAG = "RenderHtml";
    static final double ASPECT_RATIO = 1.33;

    /**
     * Used as the layout width and height of the WebView in CreateWebView.
     */
    int htmlWidth;
    int htmlHeight;

    boolean deleteInputOnFinish;    // whether the input file should be deleted on completion
    /**
     * Set only when deleteInputOnFinish is true; otherwise it stays null.
     */
    File targetFile;   // the input file to be deleted

    NotifyCallback notifyCallback;  // result callback method
    Activity activity;              // passing activity to allow UI access

    /**
     * Null until CreateWebView runs; DestroyWebView requires it to be non-null and resets it to
     * null.
     */
    RenderWebView webView = null;

    public RenderHtml(Activity activity,
                      NotifyCallback notifyCallback) {
        Log.v(TAG, "ctor");

        if (activity == null || notifyCallback == null) {
            throw new IllegalArgumentException("Activity and NotifyCallback are required arguments");
        }

        this.activity = activity;
        this.notifyCallback = notifyCallback;
    }

    public RenderHtml(Activity activity,
                      NotifyCallback notifyCallback,
                      boolean deleteInputOnFinish) {
        // Delegating means the null checks on activity and notifyCallback apply here too.
        this(activity, notifyCallback);
        this.deleteInputOnFinish = deleteInputOnFinish;
    }

    final void CreateWebView() {
        Log.v(TAG, "CreateWebView");

        this.webView = new RenderWebView(this, this.activity);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                this.htmlWidth, this.htmlHeight);

        // addContentView layers the WebView over the existing content, and it must run on the UI
        // thread.
        this.activity.addContentView(webView, lp);
    }

    final void DestroyWebView() {
        Log.v(TAG, "DestroyWebView");

        if (webView == null) {
            throw new IllegalStateException("WebView cannot be null when this method is called");
        }

        // Clearing the listener first stops picture callbacks from reaching this renderer after
        // teardown.
        this.webView.setPictureListener(null);

        // remove WebView from whichever parent it is attached to
        ViewGroup parent = (ViewGroup) this.webView.getParent();

        if (parent != null) {
            parent.removeView(this.webView);
            parent.postInvalidate();
        } else {
            Log.w(TAG, "Activity destroyed prematurely");
        }

        this.webView = null;
    }

    /**
     * Used to set up the renderer
     *
     * @return 0 for success
     */
    private int Initialize() {
        // runOnUiThread runs the task at once when called on the UI thread, and otherwise posts
        // it, so the return value is always 0.
        this.activity.runOnUiThread(new InitializeTask(this));
        return 0;
    }

    public int Render(File targetFile,
                      RenderSettings renderSettings) {
        Log.v(TAG, "Render");

        int e = Initialize();
        if (e != 0) {
            Log.e(TAG, String.format("Failed with error code %d", e));
            return e;    // need to return the error code
        }

        if (this.deleteInputOnFinish) {
            this.targetFile = targetFile;
        }

        String targetPath = targetFile.getAbsolutePath();

        // The check ignores case, so a path such as "HTTP..." or "https..." returns this code,
        // after InitializeTask has already been queued.
        if (targetFile.getPath().toLowerCase(Locale.getDefault()).startsWith("http")) {
            return 0x09000000; // file is remote
        }

        StringBuilder sbUrl = new StringBuilder();

        // add "file://" if it is missing
        if (!targetPath.toLowerCase(Locale.getDefault()).startsWith("file://")) {
            sbUrl.append("file://");
        }

        // add the remainder of the path
        sbUrl.append(targetPath);

        // Because this goes through runOnUiThread after Initialize, RenderTask runs after
        // InitializeTask.
        this.activity.runOnUiThread(new RenderTask(this, sbUrl));

        // A return of 0 means only that the work was queued, and loading finishes later on the UI
        // thread.
        return 0;
    }

}
