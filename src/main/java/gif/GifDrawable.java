package gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An animated GIF; it draws the frame its state holds.
 */
public class GifDrawable extends Drawable {
    public final GifState state;
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public GifDrawable(@NonNull GifState state) {
        this.state = state;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Bitmap frame = state.data.firstFrame;
        if (frame != null && !frame.isRecycled()) {
            canvas.drawBitmap(frame, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return state.data.firstFrame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return state.data.firstFrame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    /**
     * What the drawable shows.
     */
    public static final class GifState {
        public final FrameData data;

        public GifState(@NonNull FrameData data) {
            this.data = data;
        }
    }

    /**
     * The decoded frames; the first is ready once the GIF is loaded.
     */
    public static final class FrameData {
        public final Bitmap firstFrame;

        public FrameData(@NonNull Bitmap firstFrame) {
            this.firstFrame = firstFrame;
        }
    }
}
