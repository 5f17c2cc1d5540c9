package databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Holds the logo, toolbar, web view and banner layout of layout activity_notice.
 * getRoot() returns the ConstraintLayout.
 */
public final class ActivityNoticeBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView logoView;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final WebView webView;

    @NonNull
    public final LinearLayout bannerLayout;

    public ActivityNoticeBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView logoView, @NonNull Toolbar toolbar,
            @NonNull WebView webView, @NonNull LinearLayout bannerLayout) {
        this.rootView = rootView;
        this.logoView = logoView;
        this.toolbar = toolbar;
        this.webView = webView;
        this.bannerLayout = bannerLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
