package jp.co.fenrovex.bsd.ad.pixmaprint.view.helper;

import util.AnimationStarter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Screen indicator view for showing progress
 */
public class ProgressIndicator extends LinearLayout {

	/**
	 * Maximum value of progress.
	 */
	public int max = 10000;

	/**
	 * Current segment level.<br>
	 * <p/>
	 * Setting it to -1 will make it a value impossible to set by {@link #setProgress(int)}, thus initializing it in this way.
	 */
	public int segmentLevel = -1;

	/**
	 * Current progress.
	 */
	public int percentage = 0;

	/**
	 * Progress segments.
	 */
	public final ImageView[] segments;

	/**
	 * View hidden when all segments are filled.
	 */
	public final View idleView;

	/**
	 * The currently playing animation.
	 */
	public AnimationDrawable currentAnimation;

	/**
	 * Constructor.
	 *
	 * @param context context
	 * @param attrs attrs
	 */
	public ProgressIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflate(context, R.layout.view_segmented_progress, this);

		segments = new ImageView[5];
		segments[0] = findViewById(R.id.segment1);
		segments[1] = findViewById(R.id.segment2);
		segments[2] = findViewById(R.id.segment3);
		segments[3] = findViewById(R.id.segment4);
		segments[4] = findViewById(R.id.segment5);

		idleView = findViewById(R.id.image_idle);
	}

	/**
	 * Returns current progress.
	 *
	 * @return Current progress
	 */
	public int getCurrentPercentage() {
		return percentage;
	}

	/**
	 * Sets maximum value of progress.
	 *
	 * @param max Maximum value of progress
	 */
	public void setMax(int max) {
		this.max = max;
	}

	/**
	 * Sets a progress value and updates the segments.
	 *
	 * @param progress Set progress(0〜{@link #max})
	 */
	@SuppressWarnings("unused")
	public void setProgress(int progress) {
		int segmentLevel;
		int percentage;
		if (progress <= 0) {
			segmentLevel = 0;
			percentage = 0;
		} else if (max <= progress) {
			segmentLevel = segments.length;
			percentage = max;
		} else {
			// A level counts fully lit segments, and the segment at that index animates. Example:
			// max 10000 over 5 segments is 2000 each, so 1..2000 gives level 0, 2001..4000 gives
			// level 1, and 9999 gives level 4. max must be at least segments.length, or the
			// divisor is zero.
			segmentLevel = (progress - 1) / (max / segments.length);
			percentage = progress;
		}

		// Updated only when the number of bars displayed has changed
		// Change the design of segments according to the number of displayed bars
		if (segmentLevel != this.segmentLevel) {
			// The initial level of -1 never equals a computed level, so the first call always
			// repaints.
			if (segmentLevel >= 0 && segments.length >= segmentLevel) {
				for (int i = 0; i < segmentLevel; i++) {
					segments[i].setBackgroundResource(R.drawable.progress_on);
				}

				// A level equal to segments.length means every segment is lit. The animation is
				// stopped and the idle view hidden.
				if (segmentLevel != segments.length) {
					segments[segmentLevel].setBackgroundResource(R.drawable.progress_on_anim);
					// The animation is kept so a later full level or hiding can stop it.
					currentAnimation = (AnimationDrawable) segments[segmentLevel].getBackground();
					segments[segmentLevel].post(new AnimationStarter(this, 1));

					for (int i = segmentLevel + 1; i < segments.length; i++) {
						segments[i].setBackgroundResource(R.drawable.progress_off);
					}
				} else {
					if (null != currentAnimation && currentAnimation.isRunning()) {
						currentAnimation.stop();
					}
					idleView.setVisibility(View.INVISIBLE);
				}
			}
			this.segmentLevel = segmentLevel;
		}

		// Progress is stored even when the segment count is unchanged.
		this.percentage = percentage;
	}

	@SuppressWarnings("unused")
	public void setVisibility(boolean visibility) {
		// Hiding stops the running animation. Showing again does not restart it.
		if (visibility) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.INVISIBLE);
			if (null != currentAnimation && currentAnimation.isRunning()) {
				currentAnimation.stop();
			}
		}
	}
}
