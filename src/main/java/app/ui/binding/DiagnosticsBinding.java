package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Holds the title, message and the two animation images of layout diagnostics.
 * getRoot() returns the LinearLayout.
 */
public final class DiagnosticsBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final ImageView idSearchingProgress;

    @NonNull
    public final ImageView loadingImage;

    public DiagnosticsBinding(@NonNull LinearLayout rootView, @NonNull TextView titleText, @NonNull TextView messageText,
            @NonNull ImageView idSearchingProgress, @NonNull ImageView loadingImage) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.messageText = messageText;
        this.idSearchingProgress = idSearchingProgress;
        this.loadingImage = loadingImage;
    }

    @Override
    @NonNull
    public final LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DiagnosticsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DiagnosticsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.diagnostics, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DiagnosticsBinding bind(@NonNull View rootView) {
        TextView titleText = rootView.findViewById(R.id.title_text);
        TextView messageText = rootView.findViewById(R.id.message_text);
        ImageView idSearchingProgress = rootView.findViewById(R.id.id_searching_progress);
        ImageView loadingImage = rootView.findViewById(R.id.loading_image);
        if (titleText == null || messageText == null || idSearchingProgress == null || loadingImage == null) {
            throw new NullPointerException("Missing required view in diagnostics");
        }
        return new DiagnosticsBinding((LinearLayout) rootView, titleText, messageText, idSearchingProgress, loadingImage);
    }
}
