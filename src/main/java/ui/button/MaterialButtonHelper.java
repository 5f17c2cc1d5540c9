/*
 * Builds and maintains a MaterialButton's background. It is a RippleDrawable whose content is an
 * InsetDrawable around a two-layer LayerDrawable, with a transparent surface shape under a colored
 * shape, plus a white-filled mask shape. updateBackground rebuilds that stack from the public
 * fields and installs it. getMaterialShape and getRippleLayer walk the stack, so they return null
 * until a rebuild has run. updateShapeAppearance, updatePadding and updateTintColors change the
 * existing layers or trigger a rebuild.
 */
package ui.button;

import X0.g;
import X0.k_2;
import X0.o_2;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

import androidx.annotation.Dimension;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.color.MaterialColors;

/**
 * Class providing logic for {@link MaterialButton}. Do not use this class directly.
 *
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MaterialButtonHelper {

    public final MaterialButton button;
    /**
     * Each rebuild creates all three shapes from this model; updateShapeAppearance replaces it and
     * pushes it into the current layers.
     */
    @NonNull public k_2 shapeAppearance;

    /**
     * The four insets become the InsetDrawable's margins on the next rebuild; updatePadding keeps
     * top and bottom in step with the view padding.
     */
    public int insetLeft;
    public int insetRight;
    public int insetTop;
    public int insetBottom;
    @Dimension
    public int cornerRadius;
    @Dimension
    public int strokeWidth;
    public PorterDuff.Mode tintMode;
    public ColorStateList strokeColor;
    public ColorStateList backgroundTintList;
    public ColorStateList rippleColor;
    public g rippleMask;
    public boolean checked = false;

    public boolean useThemeColor = false;
    public boolean paddingSet = false;

    // Background drawable set on the button
    @Nullable public RippleDrawable rippleDrawable;
    @Dimension public int rippleStrokeWidth;

    public boolean dirty = false;

    public MaterialButtonHelper(MaterialButton button, @NonNull k_2 shapeAppearance) {
        this.button = button;
        this.shapeAppearance = shapeAppearance;
    }

    /** Returns ripple layer of the button configuration, null if not available */
    @Nullable
    public final o_2 getRippleLayer() {
        // Index 2 is taken when the ripple has more than two layers and index 1 when it has
        // exactly two. Fewer than two layers, or no ripple yet, gives null.
        if (rippleDrawable != null && rippleDrawable.getNumberOfLayers() > 1) {

            return (o_2) rippleDrawable.getDrawable(
                    rippleDrawable.getNumberOfLayers() > 2 ?
                            2
                            :
                            1
            );

        }

        return null;
    }

    /**
     * Returns the shape layer of the button layer configuration, null if not available
     *
     * @param forceUseWithoutRippleDrawable true to return the surface layer below the colored
     *     layer instead of the colored layer
     */
    @Nullable
    public final g getMaterialShape(boolean forceUseWithoutRippleDrawable) {
        // The casts rely on layer 0 being the InsetDrawable that updateBackground creates; any
        // other drawable at layer 0 would throw ClassCastException.
        if ((rippleDrawable != null) && (rippleDrawable.getNumberOfLayers() > 0)) {

            // [RippleDrawable [InsetDrawable [LayerDrawable [surface shape, colored shape]]]]
            return (g)
                    ((LayerDrawable) ((InsetDrawable) rippleDrawable.getDrawable(0))
                            .getDrawable())
                            .getDrawable(forceUseWithoutRippleDrawable ? 0 : 1);

        } else return null;
    }

    /** Updates {@link #shapeAppearance} */
    public final void updateShapeAppearance(@NonNull k_2 shapeAppearanceModel) {
        shapeAppearance = shapeAppearanceModel;
        // Each layer is looked up and set separately, so layers absent from the current ripple are
        // skipped without error.
        if (getMaterialShape(false) != null) {
            getMaterialShape(false).setShapeAppearanceModel(shapeAppearanceModel);
        }
        if (getMaterialShape(true) != null) {
            getMaterialShape(true).setShapeAppearanceModel(shapeAppearanceModel);
        }
        if (getRippleLayer() != null) {
            getRippleLayer().setShapeAppearanceModel(shapeAppearanceModel);
        }
    }

    /** Updates the button's {@link View#setPaddingRelative(int, int, int, int) padding}. */
    public final void updatePadding(@Dimension int top, @Dimension int bottom) {
        final int pLeft = ViewCompat.getPaddingStart(button);
        final int pTop = button.getPaddingTop();
        final int pRight = ViewCompat.getPaddingEnd(button);
        final int pBottom = button.getPaddingBottom();
        // The old insets must be read before the fields are overwritten, since the padding shift
        // is the difference between the new and old values.
        final int oldTop = insetTop;
        final int oldBottom = insetBottom;
        insetBottom = bottom;
        insetTop = top;
        // Unless paddingSet is true, the background is rebuilt so the InsetDrawable uses the new
        // insets.
        if (!paddingSet) {
            updateBackground();
        }
        // For example, padding top 20 with inset top going from 6 to 10 becomes 24; start and end
        // padding are kept.
        ViewCompat.setPaddingRelative(button, pLeft, pTop + top - oldTop, pRight, pBottom + bottom - oldBottom);
    }

    /** Actually perform changes on the object states */
    public final void updateBackground() {
        final RippleDrawable rippleColorStateDrawable;
        final g coloredShapeDrawableToInsert;
        final g strokeShapeDrawableToInsert;
        final g pressedShapeDrawableToInsert;

        // Every call makes fresh shape drawables, so any changes made directly to the previous
        // layers are lost.
        coloredShapeDrawableToInsert = new g(shapeAppearance);

        coloredShapeDrawableToInsert.h(button.getContext());

        // set filling colors
        DrawableCompat.setTintList(coloredShapeDrawableToInsert, backgroundTintList);
        if (tintMode != null) {
            DrawableCompat.setTintMode(coloredShapeDrawableToInsert, tintMode);
        }

        // set stroke of the colored layer
        coloredShapeDrawableToInsert.a.j = strokeWidth;
        coloredShapeDrawableToInsert.invalidateSelf();
        // The ColorStateList comparison is by reference; onStateChange runs only when a different
        // instance is assigned.
        if (coloredShapeDrawableToInsert.a.d != strokeColor) {
            coloredShapeDrawableToInsert.a.d = strokeColor;
            coloredShapeDrawableToInsert.onStateChange(coloredShapeDrawableToInsert.getState());
        }

        // transparent surface layer below the colored layer, stroked with the theme color if enabled
        strokeShapeDrawableToInsert = new g(shapeAppearance);
        strokeShapeDrawableToInsert.setTint(Color.TRANSPARENT);
        // The color is resolved on each rebuild, so a theme change shows only after
        // updateBackground or updateTintColors runs again.
        int surfaceStrokeColor = useThemeColor ? MaterialColors.getColor(button, 2130968793) : Color.TRANSPARENT;
        strokeShapeDrawableToInsert.a.j = strokeWidth;
        strokeShapeDrawableToInsert.invalidateSelf();
        ColorStateList surfaceStrokeColorList = ColorStateList.valueOf(surfaceStrokeColor);
        if (strokeShapeDrawableToInsert.a.d != surfaceStrokeColorList) {
            strokeShapeDrawableToInsert.a.d = surfaceStrokeColorList;
            strokeShapeDrawableToInsert.onStateChange(strokeShapeDrawableToInsert.getState());
        }

        // define ripple layer and add layers into ripple container
        pressedShapeDrawableToInsert = new g(shapeAppearance);
        DrawableCompat.setTint(
                pressedShapeDrawableToInsert,
                -1); // by fill masking shape by white, this prevents ripple above layers
        // The mask field is set before the RippleDrawable is built because the constructor call
        // reads rippleMask.
        this.rippleMask = pressedShapeDrawableToInsert;

        rippleColorStateDrawable =
                new RippleDrawable(
                        V0.a_2.b(rippleColor),
                        new InsetDrawable(
                                new LayerDrawable(new Drawable[] {strokeShapeDrawableToInsert, coloredShapeDrawableToInsert}),
                                insetLeft, insetTop, insetRight, insetBottom),
                        rippleMask);

        // The field must be assigned before getMaterialShape below, which reads rippleDrawable;
        // otherwise i() would be applied to the previous background's layer.
        this.rippleDrawable = rippleColorStateDrawable;

        // set background of button
        button.setInternalBackground(rippleDrawable);

        g materialShapeDrawable = getMaterialShape(false);
        if (materialShapeDrawable != null) {
            materialShapeDrawable.i(rippleStrokeWidth);
        }
    }

    /** Updates the stroke of the shape layers. */
    public final void updateTintColors() {
        // Changes the current layers in place instead of rebuilding. With no background built yet,
        // both lookups return null and nothing happens.
        g colored = getMaterialShape(false);
        g pressed = getMaterialShape(true);
        if (colored != null) {
            colored.a.j = strokeWidth;
            colored.invalidateSelf();
            if (colored.a.d != strokeColor) {
                colored.a.d = strokeColor;
                colored.onStateChange(colored.getState());
            }

            // The surface layer is refreshed only when the colored layer exists.
            if (pressed != null) {
                int surfaceStrokeColor = useThemeColor ? MaterialColors.getColor(button, 2130968793) : Color.TRANSPARENT;
                pressed.a.j = strokeWidth;
                pressed.invalidateSelf();
                ColorStateList surfaceStrokeColorList = ColorStateList.valueOf(surfaceStrokeColor);
                if (pressed.a.d != surfaceStrokeColorList) {
                    pressed.a.d = surfaceStrokeColorList;
                    pressed.onStateChange(pressed.getState());
                }
            }
        }
    }

}
