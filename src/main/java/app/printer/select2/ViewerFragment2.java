/*
 * Shows one image in a surface view with pan, pinch zoom and double tap to fit, and tracks the
 * crop frame in original image pixels. setImage holds image data in the arguments until the
 * fragment is attached; after that, a new URI calls loadImage, which posts an ImageSizedTask to a
 * background HandlerThread. That task decodes a bitmap sized to the surface and posts
 * ShowBitmapTask or ShowErrorTask to the main looper. pendingLoads, guarded by the fragment's
 * monitor, lets only the load that returns it to zero display. currentRect and restoreFrame
 * convert between currentMatrix and a frame scaled by imageBounds over bitmapBounds, and pause and
 * save-state capture that frame for later reuse.
 */
package app.printer.select2;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcelable;
import android.os.Process;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;

import app.dialog3.DialogUtils;
import app.exif.ImageData;
import app.bitmap.BitmapLoader;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.helper.ImageSurfaceView;

public class ViewerFragment2 extends Fragment
{
    private static final String KEY_IMAGE_DATA = "ViewerFragment.KEY_IMAGE_DATA";
    private static final String ARGS_IMAGE_DATA = "ViewerFragment.ARGS_IMAGE_DATA";

    /**
     * The pinch listener amplifies each step with this value, so a detector factor of 1.1 becomes
     * 1 + 0.1 × 1.5 = 1.15.
     */
    static final float SCALE_FACTOR = 1.5f;

    private static final long ANIM_DURATION = 300;

    /**
     * A task that starts while the count is at or above this value gives up, so when two loads are
     * queued back to back the earlier one is dropped.
     */
    private static final int MAX_LOAD_NUM = 2;

    public ImageSurfaceView surfaceView = null;
    public ProgressBar progressBar = null;
    public Uri imageUri = null;
    public Bitmap bitmap = null;
    /**
     * Crop frame in original image pixels, waiting to be applied once the view is laid out and a
     * bitmap is shown.
     */
    public RectF savedFrame = null;
    /**
     * Maps bitmap pixels to surface pixels; the surface view shares this same instance.
     */
    public Matrix currentMatrix = null;
    /**
     * Zoom is 1 at the fit, and the pinch listener keeps it between 1 and 5.
     */
    public float zoom = 0;
    public float aspectRatio = 0;
    public int orientation = -1;
    /**
     * Only 1 and 2 select special behaviour. Any other value, including this initial one, uses the
     * centered fit and leaves zoom unchanged in restoreFrame.
     */
    public int fitMode = 65535;

    /** The viewer mode of the screen that shows this fragment, set by ImageEditActivity. */
    public int viewerMode;

    public boolean attached = false;
    public LayoutTracker tracker = null;

    /**
     * Size of the original image, read by a bounds-only decode in readImageBounds.
     */
    public RectF imageBounds = null;
    public RectF bitmapBounds = null;
    /**
     * The area the image must cover. It is refreshed from the surface frame, and during a pinch it
     * is baseRect scaled by zoom about its center and clipped to clipRect.
     */
    public RectF visibleRect = null;
    public RectF baseRect = null;
    public RectF clipRect = null;

    public ScaleGestureDetector scaleDetector = null;
    public GestureDetector gestureDetector = null;
    public boolean scaling = false;

    public ValueAnimator animator = null;

    public HandlerThread loadThread = null;
    /**
     * Number of loads posted but not finished; every read and write is synchronized on the
     * fragment.
     */
    public int pendingLoads = 0;

    public final FitMatrix fitMatrix = new FitMatrix();

    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        int layout;
        if(getResources().getBoolean(R.bool.is_wide_screen))
            layout = R.layout.fragment_viewer2_large;
        else
            layout = R.layout.fragment_viewer2;
        View view = inflater.inflate(layout, container, false);

        surfaceView = view.findViewById(R.id.image_surface);
        surfaceView.bitmap = bitmap;
        surfaceView.matrix = currentMatrix;
        surfaceView.setAspectRatio(aspectRatio);
        surfaceView.setTrimmingEnabled(true);
        surfaceView.applyOrientation(orientation);
        surfaceView.setZOrderOnTop(false);

        progressBar = view.findViewById(R.id.progress_loading);
        progressBar.setVisibility(View.GONE);

        // The tracker must be built after surfaceView is assigned, because its constructor reads
        // owner.surfaceView to attach the layout listener.
        tracker = new LayoutTracker(new Object(){});

        gestureDetector = new GestureDetector(getActivity(), new ViewerGestureListener(this));

        scaleDetector = new ScaleGestureDetector(getActivity(), new ViewerScaleListener(this));
        // Quick scale is turned off so that a double tap reaches the gesture listener's
        // fitToScreen instead of starting a zoom.
        scaleDetector.setQuickScaleEnabled(false);

        view.setOnTouchListener(new ViewerTouchListener(this));

        return view;
    }

    /**
     * Inverts currentMatrix to map the surface frame back into bitmap pixels, then scales by
     * original size over bitmap size. For example, with a 4000-wide original and a 1000-wide
     * bitmap, a bitmap x of 100 becomes 400. Returns null without a surface, matrix or frame, and
     * needs both bounds rectangles set.
     */
    public final RectF currentRect()
    {
        if(surfaceView == null || currentMatrix == null)
            return null;

        RectF frame = surfaceView.getFrameRect();
        if(frame == null)
            return null;

        RectF rect = new RectF();

        Matrix inverted = new Matrix();
        currentMatrix.invert(inverted);
        inverted.mapRect(rect, surfaceView.getFrameRect());

        rect.left *= imageBounds.width() / bitmapBounds.width();
        rect.right *= imageBounds.width() / bitmapBounds.width();
        rect.top *= imageBounds.height() / bitmapBounds.height();
        rect.bottom *= imageBounds.height() / bitmapBounds.height();

        return rect;
    }

    /**
     * In mode 2, visibleRect is fitted inside the bitmap and the result inverted, so the bitmap
     * covers visibleRect. For a 1000×500 bitmap and a 400×400 area, the forward scale is min(2.5,
     * 1.25) = 1.25 and the inverse is 0.8, giving 800×400. Other modes fit the whole bitmap
     * inside.
     */
    public final class FitMatrix
    {
        public final Matrix compute()
        {
            Matrix fittingMatrix = new Matrix();

            if(fitMode == 2)
            {
                Matrix tmp = new Matrix();
                tmp.setRectToRect(visibleRect, bitmapBounds, Matrix.ScaleToFit.CENTER);
                tmp.invert(fittingMatrix);
            }
            else
            {
                fittingMatrix.setRectToRect(bitmapBounds, visibleRect, Matrix.ScaleToFit.CENTER);
            }

            return fittingMatrix;
        }
    }

    public final void resetMatrix()
    {
        // visibleRect is refreshed first because compute reads it.
        visibleRect = new RectF(surfaceView.getFrameRect());
        applyMatrix(fitMatrix.compute());
        zoom = 1;
    }

    /**
     * Runs on the load thread. It decodes the bitmap for the current surface size and hands the
     * result to the main looper through handler.
     */
    public final class ImageSizedTask implements Runnable
    {
        public final ViewerFragment2 owner = ViewerFragment2.this;
        public Bitmap bitmap = null;
        public Handler handler;

        // Reads the original image size without decoding the pixels
        public final void readImageBounds() throws IOException
        {
            // With inJustDecodeBounds set, decodeStream allocates no pixels but fills outWidth and
            // outHeight.
            BitmapFactory.Options imageOptions = new BitmapFactory.Options();
            imageOptions.inJustDecodeBounds = true;
            InputStream stream = getActivity().getContentResolver().openInputStream(imageUri);
            BitmapFactory.decodeStream(stream, null, imageOptions);
            if(stream != null)
                stream.close();
            imageBounds = new RectF(0, 0, imageOptions.outWidth, imageOptions.outHeight);
        }

        @Override
        public final void run()
        {
            int width = surfaceView != null ? surfaceView.getWidth() : 0;
            int height = surfaceView != null ? surfaceView.getHeight() : 0;

            synchronized(ViewerFragment2.this)
            {
                // The decrement balances the increment made in loadImage, both when too many loads
                // are queued and when the surface is not yet sized.
                if(pendingLoads >= MAX_LOAD_NUM || width < 1 || height < 1)
                {
                    pendingLoads--;
                    return;
                }
            }

            Activity activity = getActivity();
            if(activity == null)
            {
                synchronized(ViewerFragment2.this)
                {
                    pendingLoads--;
                }
                return;
            }
            // Results are posted to the main looper because the views and fragment fields are
            // touched by the tasks it runs.
            handler = new Handler(activity.getMainLooper());

            try
            {
                // imageBounds is read before decoding so the original-to-bitmap ratio is available
                // when the bitmap is shown.
                readImageBounds();

                if(surfaceView != null)
                {
                    BitmapLoader loader = new BitmapLoader(getActivity().getContentResolver(), imageUri);
                    bitmap = loader.loadSized(width, height);
                }
            }
            catch(Exception e)
            {
                handler.post(new ShowErrorTask(this));
                return;
            }

            if(bitmap != null)
            {
                int tasksLeft;
                synchronized(ViewerFragment2.this)
                {
                    tasksLeft = --pendingLoads;
                }

                // Only the task that brings the count to zero shows its bitmap; a bitmap from a
                // load that finished while others were pending is discarded.
                if(tasksLeft == 0)
                    handler.post(new ShowBitmapTask(this));
            }
            else
            {
                handler.post(new ShowErrorTask(this));
            }
        }
    }

    /**
     * Requires a created view and the load thread from onCreate. The count is raised before
     * posting so the task sees itself in it, and the surface stays hidden behind the progress bar
     * until ShowBitmapTask runs.
     */
    public final void loadImage()
    {
        if(getView() == null)
            return;

        if(loadThread == null)
            return;

        synchronized(this)
        {
            pendingLoads++;
        }
        progressBar.setVisibility(View.VISIBLE);
        surfaceView.bitmap = null;
        surfaceView.setVisibility(View.INVISIBLE);
        Looper looper = loadThread.getLooper();
        // HandlerThread.getLooper returns null once the thread is no longer alive, for example
        // after onDetach quits it.
        if(looper != null)
        {
            new Handler(looper).post(new ImageSizedTask());
        }
    }

    public final boolean isReady()
    {
        // Ready means no load is outstanding and the surface holds a bitmap.
        return pendingLoads == 0 && surfaceView != null && surfaceView.bitmap != null;
    }

    public final void applyMatrix(Matrix matrix)
    {
        // A copy is taken so that later changes to the caller's matrix do not alter what is drawn.
        currentMatrix = new Matrix(matrix);
        surfaceView.matrix = currentMatrix;
        surfaceView.redraw();
    }

    /**
     * Interpolates all nine matrix values linearly from the current matrix to the target, so
     * halfway through, a scale going from 1 to 2 reads 1.5. Any running animation is cancelled and
     * its listener removed, so only one interpolation drives the matrix. Needs the animator from
     * onCreate.
     */
    public final void animateTo(Matrix matrix)
    {
        final float[] from = new float[9];
        final float[] to = new float[9];

        currentMatrix.getValues(from);
        matrix.getValues(to);

        if(animator.isRunning())
            animator.cancel();
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(
            new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    float frac = (float) animation.getAnimatedValue();

                    float[] values = new float[9];
                    for(int i=0; i<9; i++)
                        values[i] = (from[i] * (1 - frac)) + (to[i] * frac);

                    Matrix frameMatrix = new Matrix();
                    frameMatrix.setValues(values);

                    applyMatrix(frameMatrix);
                }
            }
        );

        animator.start();
    }

    public final void setImage(@NonNull ImageData imageData)
    {
        // Before attachment the data is parked in the arguments, and onCreate feeds it back
        // through this method.
        if(!attached)
        {
            Bundle args = getArguments();
            if(args == null)
                args = new Bundle();
            args.putParcelable(ARGS_IMAGE_DATA, imageData);

            setArguments(args);

            return;
        }

        // For the same URI, only the orientation and frame change and no reload happens.
        if(imageUri != null && imageUri.equals(imageData.uri))
        {
            setOrientation(imageData.orientation);
            savedFrame = imageData.trimRect;
        }
        else
        {
            imageUri = imageData.uri;

            // The old bitmap is dropped before the reload so isReady stays false until the new one
            // is shown.
            bitmap = null;
            if(surfaceView != null)
                surfaceView.bitmap = null;

            setOrientation(imageData.orientation);
            savedFrame = imageData.trimRect;
            loadImage();
        }
    }

    public final void setOrientation(int orientation)
    {
        this.orientation = orientation;

        // Acts only when applyOrientation returns true. A laid-out, ready view animates to the
        // fit; otherwise savedFrame is discarded, so the later layout or load resets to the fit.
        if(surfaceView != null && surfaceView.applyOrientation(orientation))
        {
            if(isReady() && tracker.ready)
            {
                updateBounds();
                fitToScreen();
            }
            else
            {
                savedFrame = null;
            }
        }
    }

    /**
     * When not ready, the frame is stored for LayoutChangeListener, ShowBitmapTask or onResume to
     * apply. Otherwise zoom is derived from the frame along the axis chosen by fitMode. The frame
     * is then divided in place by the original-to-bitmap ratio, so with 4000 to 1000 a left of 400
     * becomes 100.
     */
    public final void restoreFrame(RectF f)
    {
        if(!isReady() || !tracker.ready)
        {
            savedFrame = f;
            return;
        }

        if(fitMode == 2)
        {
            if((imageBounds.height() / visibleRect.height()) > (imageBounds.width() / visibleRect.width()))
                zoom = imageBounds.width() / f.width();
            else
                zoom = imageBounds.height() / f.height();
        }
        else if(fitMode == 1)
        {
            if((imageBounds.height() / visibleRect.height()) > (imageBounds.width() / visibleRect.width()))
                zoom = imageBounds.height() / f.height();
            else
                zoom = imageBounds.width() / f.width();
        }

        f.left /= imageBounds.width() / bitmapBounds.width();
        f.right /= imageBounds.width() / bitmapBounds.width();
        f.top /= imageBounds.height() / bitmapBounds.height();
        f.bottom /= imageBounds.height() / bitmapBounds.height();

        // Mapping visibleRect onto the frame and inverting the result gives a matrix that places
        // the frame region over visibleRect.
        Matrix frameMatrix = new Matrix();
        frameMatrix.setRectToRect(visibleRect, f, Matrix.ScaleToFit.CENTER);

        Matrix inverted = new Matrix();
        frameMatrix.invert(inverted);

        applyMatrix(inverted);
    }

    public final void fitToScreen()
    {
        // resetMatrix guarantees a current matrix, which animateTo needs as its starting values.
        if(currentMatrix == null)
            resetMatrix();

        visibleRect = new RectF(surfaceView.getFrameRect());
        animateTo(fitMatrix.compute());

        zoom = 1;
    }

    // Tracks whether the surface view has been laid out with a usable size
    public final class LayoutTracker
    {
        public final ViewerFragment2 owner = ViewerFragment2.this;
        public final Object marker;

        public boolean ready = false;

        /**
         * Registers the layout listener on the surface so readiness and refitting follow later
         * layout passes.
         */
        public LayoutTracker(Object marker)
        {
            this.marker = marker;

            LayoutChangeListener layoutListener = new LayoutChangeListener(this);

            View view = owner.surfaceView;
            // Ready when the view exists and has a nonzero size, whether or not it is visible.
            ready = view != null && view.getWidth() != 0 && view.getHeight() != 0;
            if(view != null)
                view.addOnLayoutChangeListener(layoutListener);
        }
    }

    public final void updateBounds()
    {
        // The frame is copied into all three rectangles so that pinch scaling starts from, and is
        // clipped to, the surface frame.
        if(isReady() && tracker.ready)
        {
            visibleRect = new RectF(surfaceView.getFrameRect());
            baseRect = new RectF(surfaceView.getFrameRect());
            clipRect = new RectF(surfaceView.getFrameRect());
        }
    }

    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // After this, setImage applies data directly instead of parking it in the arguments.
        attached = true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Arguments are applied first and saved state second, so the frame saved by
        // onSaveInstanceState wins. loadImage returns early here because there is no view yet, and
        // onResume starts the load.
        Bundle args = getArguments();
        if(args != null)
        {
            Parcelable data = args.getParcelable(ARGS_IMAGE_DATA);
            if(data instanceof ImageData)
                setImage((ImageData)data);
        }

        if(savedInstanceState != null)
        {
            Parcelable data = savedInstanceState.getParcelable(KEY_IMAGE_DATA);
            if(data instanceof ImageData)
                setImage((ImageData)data);
        }

        // The thread and the animator created here are required by loadImage and animateTo.
        loadThread = new HandlerThread("ImageLoadThread", Process.THREAD_PRIORITY_BACKGROUND);
        loadThread.start();

        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(ANIM_DURATION);
    }

    @Override
    public final void onPause()
    {
        // The frame is captured in original pixels so that onResume can reapply it.
        if(isReady())
            savedFrame = currentRect();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // With no image set, resume does nothing; a surface without a bitmap triggers a load
        // instead of a refit.
        if (imageUri == null) return;
        if (surfaceView.bitmap != null) {
            if (isReady() && tracker.ready) {
                updateBounds();
                if (savedFrame != null) {
                    restoreFrame(savedFrame);
                } else {
                    resetMatrix();
                }
            }
        } else {
            loadImage();
        }
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle out)
    {
        // When not ready, null is stored, and the instanceof check in onCreate ignores it.
        out.putParcelable(KEY_IMAGE_DATA, !isReady() ?
            null : new ImageData(imageUri, true, currentRect(), orientation));

        super.onSaveInstanceState(out);
    }

    @Override
    public final void onDestroy()
    {
        if(bitmap != null)
        {
            // The bitmap is recycled here, so it must not be drawn after this point.
            bitmap.recycle();
            bitmap = null;
        }

        super.onDestroy();
    }

    @Override
    public final void onDetach()
    {
        super.onDetach();

        // Quitting the thread makes getLooper return null, so a later loadImage posts nothing.
        if(loadThread != null)
            loadThread.quit();
    }

    /**
     * Reports an unreadable image, and dismissing it finishes the host activity.
     */
    static public class ErrorDialogFragment extends DialogFragment
    {
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState)
        {
            return DialogUtils.createMessageDialog(getActivity(), null,
                getString(R.string.msg_error_read_data));
        }

        @Override
        public final void onDismiss(DialogInterface dialogInterface)
        {
            super.onDismiss(dialogInterface);

            if(getActivity() != null)
                getActivity().finish();
        }
    }
}
