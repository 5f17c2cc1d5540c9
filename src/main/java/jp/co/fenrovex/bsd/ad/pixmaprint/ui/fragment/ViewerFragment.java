package jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment;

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

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper.ImageSurfaceView;

import debug.ErrorCodes;

import dialog.DialogFactory;

import model.ImageData;

import image.BitmapLoader;

import listener.ViewerGestureListener;
import listener.ViewerScaleListener;
import listener.ViewerTouchListener;

/**
 * A fragment for displaying images on the canvas at user-defined rotation.
 * The user can also perform zooming and panning actions over the
 * canvas, which can be queried for use later on.
 */
public class ViewerFragment extends Fragment {

    /**
     * This key is for saved state. The arguments use their own key, so both can be present and
     * applied in turn.
     */
    private static final String KEY_IMAGE_DATA =
            "ViewerFragment.KEY_IMAGE_DATA";

    private static final String ARGS_IMAGE_DATA =
            "ViewerFragment.ARGS_IMAGE_DATA";

    /**
     * The implemented classes will receive callback when layout states change.
     */
    public interface Callback {
    }

    public class LayoutWatcher {

        /**
         * Receiver of layout state changes.
         */
        public Callback callback = null;

        /**
         * true means view drawable.
         */
        public boolean ready = false;

        /**
         * Gets notified when layout changed.
         */
        public View.OnLayoutChangeListener layoutListener = null;

        /**
         * Returns whether the surface view is ready.
         *
         * @param view Target view.
         *
         * @return true is ready, else false.
         */
        public final boolean isViewReady(View view) {

            if (view == null) {
                return false;
            }

            // A view that is not VISIBLE counts as ready whatever its size. A VISIBLE view needs a
            // non-zero width and height.
            if (view.getVisibility() != View.VISIBLE) {
                return true;
            }

            return view.getWidth() != 0 && view.getHeight() != 0;
        }

        /**
         * Constructs an instance of {@link LayoutWatcher}.
         *
         * @param cb Listener for watched.
         */
        public LayoutWatcher(Callback cb) {
            this.callback = cb;
            this.layoutListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top,
                        int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only a real change of bounds is handled. When the image is loaded, the rects
                    // are recomputed and the pending crop or the default fit is reapplied.
                    // Otherwise a new load is started at the new size.
                    if (left != oldLeft || right != oldRight ||
                            top != oldTop || bottom != oldBottom) {
                        // check ready
                        ready = isViewReady(imageView);
                        if (!ready) {
                            return;
                        }

                        viewRect = new RectF(0, 0,
                                imageView.getWidth(), imageView.getHeight());

                        if (isReady()) {
                            // update data
                            saveBaseRects();

                            // pending crop or default fit
                            if (pendingCropRect != null) {
                                applyCropRect(pendingCropRect);
                            } else {
                                resetMatrix();
                            }
                        } else {
                            loadImage();
                        }
                    }
                }
            };

            ready = isViewReady(imageView);

            if (imageView != null) {
                imageView.addOnLayoutChangeListener(layoutListener);
            }
        }
    }

    /**
     * Interface for handling trimming related computations under
     * trimming/non-trimming states.
     */
    public interface TrimmingState {
        RectF getCropRect();

        RectF getBaseRect();

        boolean isTrimming();

        Matrix getTransform();

        RectF getViewRect();
    }

    public class TrimState implements TrimmingState {

        @Override
        public RectF getCropRect() {
            return new RectF(imageView.getFrameRect());
        }

        @Override
        public RectF getBaseRect() {
            return new RectF(imageView.getFrameRect());
        }

        @Override
        public boolean isTrimming() {
            return true;
        }

        /**
         * The matrix maps baseRect onto the bitmap, and its inverse draws the bitmap centred
         * inside the trimming frame. Example: base 400x300 and bitmap 800x600 give a forward scale
         * of 2, so the drawn scale is 0.5.
         */
        @Override
        public Matrix getTransform() {
            Matrix rotation = new Matrix();
            Matrix matrix = new Matrix();
            matrix.setRectToRect(baseRect, frameRect,
                    Matrix.ScaleToFit.CENTER);

            matrix.invert(rotation);

            return rotation;
        }

        @Override
        public RectF getViewRect() {
            return new RectF(imageView.getFrameRect());
        }
    }

    public class DefaultTrimState implements TrimmingState {

        /**
         * This is where the bitmap lands when fitted and centred in the view. Example: an 800x600
         * bitmap in a 400x400 view scales by 0.5 to (0, 50, 400, 350).
         */
        @Override
        public RectF getCropRect() {
            Matrix baseFrame = new Matrix();
            baseFrame.setRectToRect(frameRect, viewRect,
                    Matrix.ScaleToFit.CENTER);

            RectF rect = new RectF();
            baseFrame.mapRect(rect, frameRect);

            return rect;
        }

        @Override
        public RectF getBaseRect() {
            return getCropRect();
        }

        @Override
        public boolean isTrimming() {
            return false;
        }

        @Override
        public Matrix getTransform() {
            Matrix matrix = new Matrix();
            matrix.setRectToRect(frameRect, viewRect,
                    Matrix.ScaleToFit.CENTER);

            return matrix;
        }

        @Override
        public RectF getViewRect() {
            return new RectF(viewRect);
        }
    }

    public class ImageLoadTask implements Runnable {

        public Handler handler;

        public Bitmap result = null;

        /**
         * With inJustDecodeBounds set, only the source dimensions are read, not the pixels.
         * imageBounds therefore holds the full source size, which can be larger than the scaled
         * bitmap in frameRect.
         */
        public final void decodeBounds() throws IOException {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;

            try {
                InputStream stream = getActivity()
                        .getContentResolver()
                        .openInputStream(imageUri);

                BitmapFactory.decodeStream(stream, null, opts);
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
                // Errors are rethrown so that run() posts LoadFailure.
                throw e;
            }

            imageBounds = new RectF(0, 0,
                    opts.outWidth, opts.outHeight);
        }

        @Override
        public void run() {
            int w = imageView != null ? imageView.getWidth() : 0;
            int h = imageView != null ? imageView.getHeight() : 0;

            // discard this load when a newer one is queued or the view has no size
            synchronized (ViewerFragment.this) {
                // Only the newest queued load proceeds: while another request is still counted,
                // this one gives up its count and returns. A view with no size also ends the load
                // here, because the bitmap is scaled to the view's width and height.
                if (pendingLoads >= 2 || w < 1 || h < 1) {
                    pendingLoads--;

                    return;
                }
            }

            // Results are posted to the main looper because views may only be touched on the UI
            // thread.
            handler = new Handler(Looper.getMainLooper());

            try {

                decodeBounds();

                if (imageView == null) {
                    int errorCode = ErrorCodes.code;
                } else {
                    BitmapLoader loader = new BitmapLoader(
                            getActivity().getContentResolver(), imageUri);

                    result = loader.load(
                            new BitmapLoader.Scaled(loader, w, h));
                }

            } catch (Exception e) {
                handler.post(new LoadFailure());

                return;
            }

            // The counter drops only after a successful decode. The bitmap is handed to the UI
            // thread only when no newer request is left, so a stale result never replaces a newer
            // one.
            if (result != null) {
                synchronized (ViewerFragment.this) {
                    pendingLoads--;

                    if (pendingLoads == 0) {
                        handler.post(new LoadSuccess());
                    }

                }
            } else {
                handler.post(new LoadFailure());
            }
        }

        /**
         * Shows the loaded bitmap on the UI thread.
         */
        private class LoadSuccess implements Runnable {
            @Override
            public void run() {
                bitmap = result;
                frameRect = new RectF(0, 0,
                        result.getWidth(), result.getHeight());
                imageView.bitmap = bitmap;

                imageView.setAspectRatio(0);
                imageView.setTrimmingEnabled(isTrimming());
                imageView.setImageRotation(rotation);
                imageView.redraw();

                progressBar.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);

                if (isReady() && layoutWatcher.ready) {
                    saveBaseRects();

                    if (pendingCropRect != null) {
                        applyCropRect(pendingCropRect);
                        // The crop is cleared once applied, so a later layout pass falls back to
                        // the default fit.
                        pendingCropRect = null;
                    } else {
                        resetMatrix();
                    }
                }
            }
        }

        /**
         * Reports a failed load on the UI thread.
         */
        private class LoadFailure implements Runnable {
            @Override
            public void run() {
                if (getFragmentManager() == null) {
                    return;
                }
                ErrorDialogFragment dialog = new ErrorDialogFragment();
                dialog.show(getFragmentManager(), "");
            }
        }
    }

    public static class ErrorDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return DialogFactory.createMessageDialog(getActivity(),
                    getString(R.string.n15_1_load_error));
        }

        /**
         * Dismissing the load error closes the whole activity.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);

            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Main image surface view container.
     */
    public ImageSurfaceView imageView = null;

    /**
     * Progress indicator displayed while the image is being loaded.
     */
    public ProgressBar progressBar = null;

    /**
     * Location of the source image.
     */
    public Uri imageUri = null;

    /**
     * Decoded image shown by the surface view.
     */
    public Bitmap bitmap = null;

    /**
     * Crop rectangle waiting to be applied once the view is ready.
     */
    public RectF pendingCropRect = null;

    /**
     * The image matrix applied to drawing.
     */
    public Matrix imageMatrix = null;

    /**
     * Current zoom scale relative to the fitted image.
     */
    public float scale = 0;

    /**
     * The image rotation.
     */
    public int rotation = -1;

    /**
     * Null keeps the view's own padding color.
     */
    public Integer paddingColor = null;

    public boolean zOrderOnTop = false;

    /**
     * A state that indicates whether the fragment is currently attached to an
     * activity or not.
     */
    public boolean attached = false;

    /**
     * Watcher for the image view.
     */
    public LayoutWatcher layoutWatcher = null;

    /**
     * The view frame with the size of the image view.
     */
    public RectF viewRect = new RectF();

    /**
     * Size of the source image in pixels.
     */
    public RectF imageBounds = null;

    /**
     * Size of the decoded bitmap.
     */
    public RectF frameRect = null;

    /**
     * The rect the image is fitted into by default.
     */
    public RectF baseRect = null;

    /**
     * Crop rect saved from the current trimming state.
     */
    public RectF savedBaseRect = null;

    /**
     * View rect saved from the current trimming state.
     */
    public RectF savedViewRect = null;

    /**
     * Detects scale gestures on the view.
     */
    public ScaleGestureDetector scaleDetector = null;

    /**
     * Detects gestures on the view.
     */
    public GestureDetector gestureDetector = null;

    public boolean animating = false;

    /**
     * Animates transitions between image matrices.
     */
    public ValueAnimator matrixAnimator = null;

    /**
     * The {@link HandlerThread} used for image loading and decoding.
     * A thread is used for loading/decoding due to time-consuming nature of
     * these operations, which may block the UI.
     */
    public HandlerThread loaderThread = null;

    /**
     * Keeps track of the pending number of asynchronous image loading
     * requests.
     */
    public int pendingLoads = 0;

    public TrimmingState trimmingState = new DefaultTrimState();

    /**
     * A boolean value whether current state is {@link TrimState} or not.
     *
     * @return Whether is trimming or not.
     * @throws RuntimeException When {@link TrimmingState} has not been set.
     */
    public boolean isTrimming() {
        if (trimmingState == null) {
            throw new RuntimeException("TrimmingState has not been set.");
        }

        return trimmingState.isTrimming();
    }

    /**
     * Resets the image transform to the default fit immediately.
     */
    public final void resetMatrix() {
        baseRect = trimmingState.getBaseRect();

        applyMatrix(trimmingState.getTransform());
        scale = 1f;
    }

    /**
     * Animates the image transform back to the default fit.
     */
    public final void resetTransform() {
        // animateMatrix reads the current matrix as its start point, so a missing matrix is first
        // set to the default fit.
        if (imageMatrix == null) {
            resetMatrix();
        }

        baseRect = trimmingState.getBaseRect();

        animateMatrix(trimmingState.getTransform());
        scale = 1f;
    }

    /**
     * Gets the calculated crop rectangle.
     *
     * @return RectF Cropped rectangle, or null.
     */
    public RectF getCropRect() {
        if (imageView == null || imageMatrix == null) {
            return null;
        }

        if (imageView.getFrameRect() == null) {
            // cannot calculate
            return null;
        }

        // In default mode no crop is reported, so callers fall back to the default fit.
        if (!isTrimming()) {      // no trimming
            return null;
        }

        // The frame rect is mapped back through the inverse image matrix into bitmap pixels, then
        // scaled to source pixels. Example: a 4000x3000 source decoded at 800x600 multiplies each
        // edge by 5.
        RectF rect = new RectF();

        Matrix matrix = new Matrix();
        imageMatrix.invert(matrix);

        matrix.mapRect(rect, imageView.getFrameRect());

        rect.right *= imageBounds.width() / frameRect.width();
        rect.left *= imageBounds.width() / frameRect.width();

        rect.top *= imageBounds.height() / frameRect.height();
        rect.bottom *= imageBounds.height() / frameRect.height();

        // intersect clips the rect to the source bounds in place. It yields null when the frame
        // does not overlap the image.
        if (!rect.intersect(imageBounds)) {
            // frame lies outside the image
            return null;
        }

        return rect;
    }

    /**
     * Returns whether the view is ready.
     *
     * @return Ready or not.
     */
    public boolean isReady() {
        // This expects imageView to be set. It stays false from loadImage() until LoadSuccess has
        // put the bitmap back on the view.
        return pendingLoads == 0
                && imageView.bitmap != null;
    }

    /**
     * Asynchronously loads the image referred to by {@code imageUri}
     * on the loader thread.
     */
    public final void loadImage() {
        // Until the view exists and onCreate has started the loader thread, the request is
        // dropped. onResume later starts the load because the view's bitmap is still null.
        if (getView() == null) {
            return;
        }

        if (loaderThread == null) {
            return;
        }

        // The count is raised before the task is posted, so the task can tell whether a newer
        // request followed it.
        synchronized (this) {
            pendingLoads++;
        }

        progressBar.setVisibility(View.VISIBLE);
        // Clearing the view's bitmap keeps isReady() false until the new load lands.
        imageView.bitmap = null;
        imageView.setVisibility(View.INVISIBLE);

        Looper looper = loaderThread.getLooper();

        if (looper != null) {
            new Handler(looper).post(new ImageLoadTask());
        } else {
            int errorCode = ErrorCodes.code;
        }
    }

    /**
     * Applies the provided transformation matrix to the main image view.
     *
     * @param matrix The new transformation matrix of the image view.
     */
    public final void applyMatrix(Matrix matrix) {
        imageMatrix = new Matrix(matrix);
        imageView.matrix = imageMatrix;
        imageView.redraw();
    }

    /**
     * Animate a matrix transformation of the surface view with the given
     * target matrix.
     *
     * @param target The target matrix.
     */
    public final void animateMatrix(Matrix target) {
        float[] a = new float[9];
        float[] b = new float[9];
        imageMatrix.getValues(a);
        target.getValues(b);

        // Any running animation is cancelled and old listeners removed, so only one start/target
        // pair drives the view.
        if (matrixAnimator.isRunning()) {
            matrixAnimator.cancel();
        }
        matrixAnimator.removeAllUpdateListeners();
        matrixAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(
                            ValueAnimator animation) {
                        float progress = (float) animation
                                .getAnimatedValue();
                        float[] interpolated = new float[9];
                        // Each of the nine matrix entries is blended linearly by the animated
                        // progress, 0 to 1 over the 300 ms set in onCreate.
                        for (int i = 0; i < 9; i++) {
                            interpolated[i] =
                                    (1f - progress) * a[i] +
                                            progress * b[i];
                        }
                        Matrix m = new Matrix();
                        m.setValues(interpolated);
                        applyMatrix(m);
                    }
                });
        matrixAnimator.start();
    }

    /**
     * Does nothing until a bitmap is shown and the view has a size. The saved rects belong to the
     * current trimming state.
     */
    public final void saveBaseRects() {
        if (!isReady() || !layoutWatcher.ready) {
            return;
        }

        baseRect = trimmingState.getBaseRect();

        savedBaseRect = trimmingState.getCropRect();
        savedViewRect = trimmingState.getViewRect();
    }


    /**
     * Sets the location and view information through respected data
     * structures.
     *
     * @param data Location of the image file and its view settings.
     */
    public void setImageData(@NonNull ImageData data) {
        // Before attach, the data goes into the arguments and onCreate applies it.
        if (!attached) {
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args.putParcelable(ARGS_IMAGE_DATA, data);
            setArguments(args);
        } else {
            if (imageUri == null || !imageUri.equals(data.uri)) {
                // new data
                imageUri = data.uri;
                bitmap = null;
                if (imageView != null) {
                    imageView.bitmap = null;
                }
                setTrimming(data.trimming);
                setRotation(data.rotation);
                pendingCropRect = data.cropRect;

                loadImage();
            } else {
                // same image, simple update
                setTrimming(data.trimming);
                setRotation(data.rotation);
                pendingCropRect = data.cropRect;
            }
        }
    }

    /**
     * Sets whether trimming is enabled, which actually enables the trimming
     * regions the users get to see on display.
     *
     * @param trimming Flag enabling trimming or not.
     */
    public void setTrimming(boolean trimming) {
        // The null check keeps isTrimming() from throwing while no state is set.
        if (trimmingState != null && isTrimming() == trimming) {
            return;
        }

        if (trimming) {
            trimmingState = new TrimState();
        } else {
            trimmingState = new DefaultTrimState();
        }

        if (imageView != null) {
            imageView.setTrimmingEnabled(trimmingState.isTrimming());

            // A switch made while not ready drops any pending crop, since that crop was taken
            // under the previous state.
            if (isReady() && layoutWatcher.ready) {
                saveBaseRects();
                resetTransform();
            } else {
                pendingCropRect = null;
            }
        }
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;

        if (imageView != null) {
            // The rects are rebuilt only when setImageRotation returns true. Otherwise the current
            // transform is kept.
            if (imageView.setImageRotation(rotation)) {
                if (isReady() && layoutWatcher.ready) {
                    saveBaseRects();
                    resetTransform();
                } else {
                    pendingCropRect = null;
                }
            }
        }
    }

    /**
     * Applies the given crop rectangle to the main image view canvas.
     * @param cropRect Crop rectangle in source image pixels.
     */
    public final void applyCropRect(RectF cropRect) {

        if (isReady() && layoutWatcher.ready) {

            // The zoom is measured along the side that limits the fit. Example: a 4000x3000 source
            // in a 400x400 base gives 7.5 < 10, so scale = 3000 / crop height.
            if (imageBounds.height() / baseRect.height() >
                    imageBounds.width() / baseRect.width()) {
                scale = imageBounds.width() / cropRect.width();
            } else {
                scale = imageBounds.height() / cropRect.height();
            }

            // This converts the crop from source pixels to bitmap pixels, changing the caller's
            // rect in place. Example: with factor 5, (1000, 500, 3000, 2000) becomes (200, 100,
            // 600, 400).
            cropRect.right /= (imageBounds.width() / frameRect.width());
            cropRect.left /= (imageBounds.width() / frameRect.width());
            cropRect.top /= (imageBounds.height() / frameRect.height());
            cropRect.bottom /= (imageBounds.height() / frameRect.height());

            // The matrix maps baseRect onto the crop, and its inverse draws the crop region
            // filling baseRect.
            Matrix matrix = new Matrix();
            matrix.setRectToRect(baseRect, cropRect, Matrix.ScaleToFit.CENTER);

            Matrix rotation = new Matrix();
            matrix.invert(rotation);
            applyMatrix(rotation);

        } else {
            // Kept and reapplied from the layout listener, LoadSuccess or onResume once the view
            // is ready.
            pendingCropRect = cropRect;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        attached = true;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // argument
        Bundle args = getArguments();
        if (args != null) {
            Parcelable parcelable = args.getParcelable(ARGS_IMAGE_DATA);
            if (parcelable instanceof ImageData) {
                setImageData((ImageData) parcelable);
            }
        }

        if (state != null) {
            Parcelable parcelable = state.getParcelable(KEY_IMAGE_DATA);
            if (parcelable instanceof ImageData) {
                setImageData((ImageData) parcelable);
            }
        }

        // A background-priority thread keeps decoding off the UI thread. It is stopped in
        // onDetach.
        loaderThread = new HandlerThread("ImageLoadThread",
                Process.THREAD_PRIORITY_BACKGROUND);
        loaderThread.start();

        matrixAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        matrixAnimator.setDuration(300);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(
                R.layout.fragment_viewer, container, false);

        imageView =
                (ImageSurfaceView) view.findViewById(
                        R.id.viewer_fragment_main_view);
        // A recreated view takes over the bitmap and matrix kept by the fragment.
        imageView.bitmap = bitmap;
        imageView.matrix = imageMatrix;
        imageView.setAspectRatio(0.0f);
        imageView.setTrimmingEnabled(trimmingState.isTrimming());
        imageView.setImageRotation(rotation);
        imageView.setZOrderOnTop(zOrderOnTop);

        if (paddingColor != null) {
            imageView.setPaddingColor(paddingColor);
        }

        progressBar =
                (ProgressBar) view.findViewById(
                        R.id.viewer_fragment_progress_bar);
        progressBar.setVisibility(View.GONE);

        // The watcher registers itself on imageView, so it must be created after imageView is
        // found.
        layoutWatcher = new LayoutWatcher(
                new Callback() {});

        gestureDetector = new GestureDetector(getActivity(),
                new ViewerGestureListener(this));
        scaleDetector = new ScaleGestureDetector(getActivity(),
                new ViewerScaleListener(this));
        // With quick scale off, only a two-finger pinch zooms.
        scaleDetector.setQuickScaleEnabled(false);

        view.setOnTouchListener(new ViewerTouchListener(this));

        return view;
    }

    @Override
    public void onDestroy() {
        // The bitmap is freed only when the fragment itself is destroyed, not when the view is, so
        // a recreated view can reuse it.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Quitting the looper drops any load still queued.
        if (loaderThread != null) {
            loaderThread.quit();
        }
    }

    @Override
    public void onPause() {
        // The current crop is kept so that onResume restores the same framing. In default mode it
        // is null and the default fit is used.
        if (isReady()) {
            pendingCropRect = getCropRect();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (imageUri == null) {
            return;
        }

        // No bitmap on the view means nothing has loaded yet, or a load was started and has not
        // finished.
        if (imageView.bitmap == null) {
            loadImage();
        } else {
            if (isReady() && layoutWatcher.ready) {
                saveBaseRects();

                if (pendingCropRect != null) {
                    applyCropRect(pendingCropRect);
                    pendingCropRect = null;
                } else {
                    resetMatrix();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        ImageData data = null;

        // Null is stored when not ready, and the instanceof check in onCreate then ignores it.
        if (isReady()) {
            data = new ImageData(imageUri, isTrimming(),
                    getCropRect(), rotation);
        }

        savedInstanceState.putParcelable(KEY_IMAGE_DATA, data);

        super.onSaveInstanceState(savedInstanceState);
    }

}
