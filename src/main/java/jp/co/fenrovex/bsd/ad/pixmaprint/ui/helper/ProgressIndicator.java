package jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import listener.AnimationStarter;

/**
 * ProgressIndicator for loading screen.
 */
public class ProgressIndicator extends LinearLayout {

    /**
     * Maximum progress value.
     */
    public int max = 10000;

    /**
     * Current active number of lamps, or activeLamps = -1 if not changed yet.
     */
    public int activeLamps = -1;

    /**
     * Current progress value.
     */
    public int currentPercentage = 0;

    /**
     * Array of lamp image view.
     */
    public ImageView[] lamps;

    /**
     * Ring indicator view.
     */
    public View progressRing;

    /**
     * Animation of the ring drawable.
     */
    public AnimationDrawable indicatorAnimation;

    /**
     * Constructor.
     *
     * @param context Application context
     * @param attrs   Set of attributes
     */
    public ProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Create indicator lamps for progress indication.
        View.inflate(context, R.layout.common_indicator_lamp, this);

        lamps = new ImageView[5];
        lamps[0] = findViewById(R.id.lamp_0to20);
        lamps[1] = findViewById(R.id.lamp_20to40);
        lamps[2] = findViewById(R.id.lamp_40to60);
        lamps[3] = findViewById(R.id.lamp_60to80);
        lamps[4] = findViewById(R.id.lamp_80to100);

        progressRing = findViewById(R.id.lamp_progressring);
    }

    /**
     * Sets progress value.
     *
     * @param percentage Progress of the completion
     */
    public void setProgress(int percentage) {
        int activeLampsToSet, percentageToSet;

        // Zero percentage.
        if (percentage <= 0) {
            activeLampsToSet = 0;
            percentageToSet = 0;
        } else if (max <= percentage) { // 100 percentage.
            activeLampsToSet = lamps.length;
            percentageToSet = max;
        } else {
            // Calculate number of active lamps.
            int percentPerLamp = max / lamps.length;
            // Subtracting 1 makes a lamp count as full only after its band is exceeded. With max
            // 10000 and five lamps (2000 each), 1..2000 gives 0 full lamps, 2001..4000 gives 1,
            // and 9999 gives 4.
            activeLampsToSet = (percentage - 1) / percentPerLamp;
            percentageToSet = percentage;
        }
        // activeLamps starts at -1, so the first call always paints. After that, backgrounds
        // change only when the lamp count changes.
        if (activeLampsToSet != activeLamps) {
            // Active lamp number is changed.
            if (0 <= activeLampsToSet && lamps.length >= activeLampsToSet) {
                // Set active lamps until activeLampsToSet.
                for (int i = 0; i < activeLampsToSet; i++) {
                    lamps[i].setBackgroundResource(R.drawable.id0222_02_2);
                }
                if (activeLampsToSet != lamps.length) {
                    // Set the animated ring on the current lamp.
                    lamps[activeLampsToSet].setBackgroundResource(R.drawable.animation_indicator);
                    // The cast requires animation_indicator to be an animation drawable. Each new
                    // current lamp replaces the reference, so later stop calls reach only the
                    // newest one.
                    indicatorAnimation = (AnimationDrawable) lamps[activeLampsToSet].getBackground();
                    // Start the animation.
                    AnimationStarter animationStarter = new AnimationStarter(this);
                    // The start is posted to the lamp's message queue rather than made directly
                    // here.
                    lamps[activeLampsToSet].post(animationStarter);
                    // Set inactive lamps.
                    for (int i = activeLampsToSet + 1; i < lamps.length; i++) {
                        lamps[i].setBackgroundResource(R.drawable.id0222_02_1);
                    }
                } else {
                    // All lamps activated. Unset animated ring.
                    if (indicatorAnimation != null && indicatorAnimation.isRunning()) {
                        indicatorAnimation.stop();
                    }
                    // Only this path hides the ring.
                    progressRing.setVisibility(INVISIBLE); // Hide the ring indicator.
                }
            }
            activeLamps = activeLampsToSet;
        }
        currentPercentage = percentageToSet;
    }

    /**
     * Set visibility of this view.
     *
     * @param visible True to show, false to hide.
     */
    public void setVisibility(boolean visible) {
        if (visible) {
            setVisibility(VISIBLE);
        } else {
            // Hiding also stops the ring. Showing again does not restart it; only a later lamp
            // change does.
            setVisibility(INVISIBLE);
            // Stop animating.
            if (indicatorAnimation != null && indicatorAnimation.isRunning()) {
                indicatorAnimation.stop();
            }
        }
    }

    /**
     * Gets current progress value.
     *
     * @return Current progress value.
     */
    public int getCurrentPercentage() {
        return currentPercentage;
    }

    /**
     * Set the maximum progress value.
     *
     * @param max Maximum number of progress.
     */
    public void setMax(int max) {
        // With five lamps, values of at least 5 keep the per-lamp step in setProgress above zero.
        this.max = max;
    }
}
