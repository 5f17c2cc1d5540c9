package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Holds the message and the positive and cancellation buttons of layout bad_intensity.
 * getRoot() returns the LinearLayout.
 */
public final class BadIntensityBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView cancellationButton;

    @NonNull
    public final TextView message;

    @NonNull
    public final TextView positiveButton;

    public BadIntensityBinding(@NonNull LinearLayout rootView, @NonNull TextView cancellationButton,
            @NonNull TextView message, @NonNull TextView positiveButton) {
        this.rootView = rootView;
        this.cancellationButton = cancellationButton;
        this.message = message;
        this.positiveButton = positiveButton;
    }

    @Override
    @NonNull
    public final LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BadIntensityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BadIntensityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.bad_intensity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BadIntensityBinding bind(@NonNull View rootView) {
        TextView cancellationButton = rootView.findViewById(R.id.cancellation_button);
        TextView message = rootView.findViewById(R.id.message);
        TextView positiveButton = rootView.findViewById(R.id.positive_button);
        if (cancellationButton == null || message == null || positiveButton == null) {
            throw new NullPointerException("Missing required view in bad_intensity");
        }
        return new BadIntensityBinding((LinearLayout) rootView, cancellationButton, message, positiveButton);
    }
}
