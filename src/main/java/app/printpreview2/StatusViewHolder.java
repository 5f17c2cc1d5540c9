package app.printpreview2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The print-preview screen's views: the preview and its settings summary, the print status panel,
 * the result panel and the direct-print panel. PrintPreviewFragment fills it; the status
 * controllers drive it. Views a layout lacks stay null.
 */
public final class StatusViewHolder {
    public LinearLayout errorPanel;
    public ImageView errorIcon;
    public TextView errorText;
    public LinearLayout messagePanel;
    public TextView messageText;
    public FrameLayout previewFrame;
    public ConstraintLayout previewContainer;
    public ImageView previewImage;
    public ProgressBar previewProgress;
    public TextView pageCountText;
    public LinearLayout cloudPanel;
    public LinearLayout userPaperPanel;
    public ViewGroup cloudBeforeContainer;
    public ImageView cloudBeforeImage;
    public ImageView placeholderImage;
    public TextView previewButton;
    public LinearLayout settingsHeader;
    public View settingsDivider;
    public LinearLayout settingsPanel;
    public TextView pageSizeText;
    public TextView copiesText;
    public TextView rangeText;
    public TextView colorModeText;
    public TextView duplexText;
    public TextView stapleText;
    public TextView layoutText;
    public TextView inputSlotText;
    public TextView userManagementText;
    public TextView dateText;
    public TextView printButton;
    public LinearLayout statusPanel;
    public TextView statusTitleText;
    public TextView statusCancelButton;
    public TextView statusStopButton;
    public TextView statusHelpButton;
    public FrameLayout statusFrame;
    public LinearLayout statusContentLayout;
    public FrameLayout statusIconFrame;
    public FrameLayout statusProgressFrame;
    public ImageView[][] statusAnimationImages;
    public LinearLayout resultPanel;
    public ViewGroup resultContainer;
    public TextView resultTitleText;
    public TextView resultMessageText;
    public TextView resultCloseButton;
    public LinearLayout directPrintPanel;
    public TextView directPrintTitleText;
    public TextView directPrintCancelButton;
    public ImageView[][] directPrintAnimationImages;

    /**
     * Lets a screen reader reach the preview and its settings only while no status panel is
     * shown over them.
     */
    public final void setTextAccessibility(boolean enabled) {
        int mode = enabled ? View.IMPORTANT_FOR_ACCESSIBILITY_YES
                : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS;
        for (View view : new View[]{previewFrame, settingsPanel, printButton, previewButton}) {
            if (view != null) {
                view.setImportantForAccessibility(mode);
            }
        }
    }
}
