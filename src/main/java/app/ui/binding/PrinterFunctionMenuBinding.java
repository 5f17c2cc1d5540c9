package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Holds the views of layout printer_function_menu that the printer function menu binds.
 * serialNumberLayout is absent from some layout variants, so it may be null.
 */
public final class PrinterFunctionMenuBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;
    @Nullable
    public final View serialNumberLayout;
    @NonNull
    public final TextView serialNumber;
    @NonNull
    public final View inkStatus;
    @NonNull
    public final ComposeView cvControlArea;
    @NonNull
    public final View cvLearnMoreButton;
    @NonNull
    public final View cvSettingButton;
    @NonNull
    public final View cvServiceButton;
    @NonNull
    public final View countLayout;
    @NonNull
    public final View progressOverlay;
    @NonNull
    public final View connectingContainer;
    @NonNull
    public final View failedContainer;
    @NonNull
    public final View actionButton;
    @NonNull
    public final View secondaryButton;
    @NonNull
    public final TextView countText;
    @NonNull
    public final TextView statusMessage;
    @NonNull
    public final TextView connectingMessage;
    @NonNull
    public final TextView failedMessage;
    @NonNull
    public final TextView failedDetail;

    private PrinterFunctionMenuBinding(@NonNull View rootView) {
        this.rootView = (LinearLayout) rootView;
        this.serialNumberLayout = rootView.findViewById(R.id.serialNumberLayout);
        this.serialNumber = rootView.findViewById(R.id.serialNumber);
        this.inkStatus = rootView.findViewById(R.id.inkStatus);
        this.cvControlArea = rootView.findViewById(R.id.cvControlArea);
        this.cvLearnMoreButton = rootView.findViewById(R.id.cvLearnMoreButton);
        this.cvSettingButton = rootView.findViewById(R.id.cvSettingButton);
        this.cvServiceButton = rootView.findViewById(R.id.cvServiceButton);
        this.countLayout = rootView.findViewById(R.id.countLayout);
        this.progressOverlay = rootView.findViewById(R.id.progressOverlay);
        this.connectingContainer = rootView.findViewById(R.id.connectingContainer);
        this.failedContainer = rootView.findViewById(R.id.failedContainer);
        this.actionButton = rootView.findViewById(R.id.actionButton);
        this.secondaryButton = rootView.findViewById(R.id.secondaryButton);
        this.countText = rootView.findViewById(R.id.countText);
        this.statusMessage = rootView.findViewById(R.id.statusMessage);
        this.connectingMessage = rootView.findViewById(R.id.connectingMessage);
        this.failedMessage = rootView.findViewById(R.id.failedMessage);
        this.failedDetail = rootView.findViewById(R.id.failedDetail);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PrinterFunctionMenuBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PrinterFunctionMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.printer_function_menu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PrinterFunctionMenuBinding bind(@NonNull View rootView) {
        PrinterFunctionMenuBinding binding = new PrinterFunctionMenuBinding(rootView);
        if (binding.serialNumber == null || binding.inkStatus == null || binding.cvControlArea == null
                || binding.cvLearnMoreButton == null || binding.cvSettingButton == null
                || binding.cvServiceButton == null || binding.countLayout == null || binding.countText == null
                || binding.statusMessage == null || binding.actionButton == null || binding.secondaryButton == null
                || binding.progressOverlay == null || binding.connectingContainer == null
                || binding.connectingMessage == null || binding.failedContainer == null
                || binding.failedMessage == null || binding.failedDetail == null) {
            throw new NullPointerException("Missing required view in printer_function_menu");
        }
        return binding;
    }
}
