/*
 * Supplies a chip's outline from its chip drawable, so the view's shadow and clipping follow the
 * drawable's shape.
 */
package norrino;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;

import com.google.android.material.chip.Chip;

public final class ChipOutlineProvider extends ViewOutlineProvider {
    public final Chip chip;

    public ChipOutlineProvider(Chip chip) {
        this.chip = chip;
    }

    @Override
    public final void getOutline(View view, @NonNull Outline outline) {
        com.google.android.material.chip.ChipDrawable drawable = (com.google.android.material.chip.ChipDrawable) this.chip.getChipDrawable();
        if (drawable != null) {
            drawable.getOutline(outline);
        } else {
            // With no drawable there is no shape to copy, so the outline is made fully transparent
            // instead.
            outline.setAlpha(0.0f);
        }
    }
}
