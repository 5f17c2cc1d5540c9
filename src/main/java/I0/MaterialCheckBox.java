package I0;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.color.MaterialColors;

//----------------------------------------------------------------------------------------------------------------------

/**
 * An {@link AppCompatCheckBox} that can tint its button with colors taken from the theme.
 */
public final class MaterialCheckBox extends AppCompatCheckBox {

    public static final int[][] stateSets = new int[][]{
        {
            android.R.attr.state_enabled, android.R.attr.state_checked
        },
        {
            android.R.attr.state_enabled, -android.R.attr.state_checked
        },
        {
            -android.R.attr.state_enabled, android.R.attr.state_checked
        },
        {
            -android.R.attr.state_enabled, -android.R.attr.state_checked
        },
    };

    public boolean useMaterialThemeColors;
    @Nullable
    public ColorStateList materialThemeTintList;

    /**
     * Constructs the check box
     * @param context the Context the view is running in, through which it can access the current theme, resources, etc.
     * @param attrs {@link AttributeSet} from XML, passed through {@link android.view.View} constructor
     * @param defStyleAttr An attribute in the current theme that contains a reference to a style resource that supplies
     *        default values for the view. Can be 0 to not look for defaults.
     */
    public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * @return the tint list built from the theme colors; it is created on first use and cached
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (materialThemeTintList == null) {
            int[] colors = new int[4];
            int colorControlActivated = MaterialColors.getColor(this, 2130968776);
            int colorOnSurface = MaterialColors.getColor(this, 2130968793);
            int colorSurface = MaterialColors.getColor(this, 2130968785);
            colors[0] = MaterialColors.layer(colorOnSurface, colorControlActivated, 1.0F);
            colors[1] = MaterialColors.layer(colorOnSurface, colorSurface, 0.54F);
            colors[2] = MaterialColors.layer(colorOnSurface, colorSurface, 0.38F);
            colors[3] = MaterialColors.layer(colorOnSurface, colorSurface, 0.38F);
            materialThemeTintList = new ColorStateList(stateSets, colors);
        }

        return materialThemeTintList;
    }

    /**
     * Sets whether the button is tinted with the theme colors; otherwise the button tint is cleared
     *
     * @param useMaterialThemeColors whether the theme colors are used for the button tint
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }
}
//----------------------------------------------------------------------------------------------------------------------
