/*
 * Scores how well an actual size fits a desired size. The two scale factors, each folded to at
 * least 1, divide the score, and the folded aspect-ratio mismatch divides it three more times. An
 * exact match scores 1, a size without positive width and height scores 0, and cropRect keeps the
 * full actual image.
 */
package app.scoring;

import android.graphics.Rect;

import app.geometry.ImageSize;

public final class AspectRatioScorer extends CropScorer {
    @Override
    public float score(ImageSize actual, ImageSize desired) {
        int width = actual.width;
        if (width > 0) {
            int height = actual.height;
            if (height > 0) {
                int desiredWidth = desired.width;
                float scaleX = width * 1.0F / desiredWidth;
                float absScaleX = scaleX < 1.0F ? 1.0F / scaleX : scaleX;
                float heightF = height;
                float desiredHeight = desired.height;
                float scaleY = heightF * 1.0F / desiredHeight;
                float scaleScore = 1.0F / absScaleX / (scaleY < 1.0F ? 1.0F / scaleY : scaleY);
                // ratio between the two aspect ratios, folded to be >= 1
                float distortion = width * 1.0F / heightF / (desiredWidth * 1.0F / desiredHeight);
                if (distortion < 1.0F) {
                    distortion = 1.0F / distortion;
                }

                // Example: actual 200x100 against desired 100x100 gives scaleScore 1/2/1 = 0.5 and
                // distortion 2, so the result is 0.5 / 8 = 0.0625.
                return 1.0F / distortion / distortion / distortion * scaleScore;
            }
        }

        return 0.0F;
    }

    @Override
    public Rect cropRect(ImageSize desired, ImageSize actual) {
        return new Rect(0, 0, actual.width, actual.height);
    }
}
