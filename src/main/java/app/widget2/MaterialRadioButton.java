/*
 * Radio button that can tint its button with colors derived from the current theme. The tint list
 * is built once from three theme colors and then cached. It is applied either on request or on
 * attach, when enabled and no tint is set yet.
 */
package app.widget2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import color.ThemeColors;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final class MaterialRadioButton extends AppCompatRadioButton {
	/**
	 * The first row that matches the view state wins, so order matters. Each row pairs with the
	 * color at the same index in the tint array.
	 */
	public static final int[][] TINT_STATES = {
		{android.R.attr.state_enabled, android.R.attr.state_checked},
		{android.R.attr.state_enabled, -android.R.attr.state_checked},
		{-android.R.attr.state_enabled, android.R.attr.state_checked},
		{-android.R.attr.state_enabled, -android.R.attr.state_checked}
	};

	public boolean materialThemeEnabled;
	@Nullable
	public ColorStateList materialTintList;

	public MaterialRadioButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();

		// An existing button tint is kept, so a tint set before attach is not replaced here.
		if (materialThemeEnabled && CompoundButtonCompat.getButtonTintList(this) == null) {
			setUseMaterialThemeColors(true);
		}
	}

	/**
	 * The list is built on the first call and reused afterwards, even if the theme later changes.
	 */
	private ColorStateList getMaterialThemeColorsTintList() {
		if (materialTintList == null) {
			final int[] tintColors = new int[TINT_STATES.length];
			final int colorControlActivated = ThemeColors.resolveColor(this, R.attr.colorControlActivated);
			final int colorOnSurface = ThemeColors.resolveColor(this, R.attr.colorOnSurface);
			final int colorSurface = ThemeColors.resolveColor(this, R.attr.colorSurface);
			// colorSurface is blended with a second color using ratio 1 for enabled checked
			// (activated color), 0.54 for enabled unchecked, and 0.38 for both disabled states
			// (on-surface color).
			tintColors[0] = ThemeColors.blendARGB(1f, colorSurface, colorControlActivated);
			tintColors[1] = ThemeColors.blendARGB(0.54f, colorSurface, colorOnSurface);
			tintColors[2] = ThemeColors.blendARGB(0.38f, colorSurface, colorOnSurface);
			tintColors[3] = ThemeColors.blendARGB(0.38f, colorSurface, colorOnSurface);
			materialTintList = new ColorStateList(TINT_STATES, tintColors);
		}

		return materialTintList;
	}

	public void setUseMaterialThemeColors(final boolean useMaterialThemeColors) {
		materialThemeEnabled = useMaterialThemeColors;
		if (materialThemeEnabled) {
			CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
		} else {
			// Passing null removes the button tint; the cached list stays for a later re-enable.
			CompoundButtonCompat.setButtonTintList(this, null);
		}
	}
}
