/*
 * Scoring contract: score takes the actual size first and the desired size second, while cropRect
 * takes them in the reverse order.
 */
package app.scoring;

import android.graphics.Rect;

import app.geometry.ImageSize;

public abstract class CropScorer {
    public abstract float score(ImageSize actual, ImageSize desired);

    public abstract Rect cropRect(ImageSize desired, ImageSize actual);
}
