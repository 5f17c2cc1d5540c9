/*
 * Shows one image in a surface view, loads it on a background thread at the view's size, and keeps
 * the matrix that places the bitmap on screen, with an optional trimming frame. Before attach,
 * setImageData only stores its data in the arguments; after attach it sets the URI, trimming and
 * rotation, and for a new URI starts a load. startLoad posts an ImageLoadTask to a HandlerThread,
 * which posts a success or failure runnable back to the main looper. The success path and layout
 * changes then place the image through the current TrimmingState. Saved frames stay in
 * source-image pixels in pendingFrame until the bitmap is ready and the view is laid out.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment;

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
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;

import app.bitmap.BitmapLoader;
import app.dialog3.DialogUtils;
import app.exif.ImageData;
import app.printer.select2.GestureTouchListener;
import app.printer.select2.MatrixAnimatorListener;
import app.printer.select2.PanGestureListener;
import app.printer.select2.ScaleGestureListener;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.helper.ImageSurfaceView;

public class ViewerFragment extends Fragment {
    private static final String ARGS_IMAGE_DATA = "ViewerFragment.ARGS_IMAGE_DATA";
    private static final String KEY_IMAGE_DATA = "ViewerFragment.KEY_IMAGE_DATA";

    public ImageSurfaceView imageView;
    public ProgressBar progressBar;

    public Uri imageUri;
    public Bitmap bitmap;
    /**
     * Frame waiting to be applied, in source-image pixels as stored in ImageData or produced by
     * computeTrimmedFrame; null means the default frame is used.
     */
    public RectF pendingFrame;
    /**
     * Bitmap-to-view matrix in use; setImageMatrix stores a copy here and gives the same object to
     * imageView, and animateMatrixTo reads it as the start.
     */
    public Matrix imageMatrix;
    public float zoom;
    /**
     * Starts at -1 and is passed to the view's applyOrientation.
     */
    public int rotation;
    public Integer paddingColor;
    public boolean zOrderOnTop;

    /**
     * Set in onAttach; until then setImageData only stores its data in the arguments.
     */
    public boolean attached;
    /**
     * Created in onCreateView; its laidOut flag gates every frame update together with
     * isReadyToDraw.
     */
    public ImageLayoutTracker layoutTracker;

    /**
     * View bounds at the origin, reset by each layout change; an empty rect until the first one.
     */
    public RectF viewRect;
    /**
     * Full image size decoded from the URI by loadImageSize; saved frames are measured in these
     * pixels.
     */
    public RectF sourceBounds;
    /**
     * Size of the loaded bitmap; the ratio of sourceBounds to bitmapBounds converts frames between
     * source pixels and bitmap pixels.
     */
    public RectF bitmapBounds;
    /**
     * View-space rectangle the image is fitted to, taken from the trimming state's current rect.
     */
    public RectF targetRect;

    public RectF startFrame;
    public RectF endFrame;

    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;
    public boolean isScaling;
    public boolean restorePending;
    /**
     * Created in onCreate and reused by every matrix animation.
     */
    public ValueAnimator animator;

    /**
     * Started in onCreate and quit in onDetach; startLoad does nothing while it is null.
     */
    public HandlerThread loadThread;
    /**
     * Changed only inside blocks synchronized on the fragment. startLoad adds one, and a task
     * subtracts one when it skips or gets a bitmap; isReadyToDraw needs 0.
     */
    public int loadCount;

    /**
     * Strategy for placing the image: the bitmap-to-view matrix, whether the trimming frame is on,
     * and the view-space start, current and end rects.
     */
    public interface TrimmingState {
        Matrix getMatrix();

        boolean isTrimmingEnabled();

        RectF getStartRect();

        RectF getCurrentRect();

        RectF getEndRect();
    }

    public final class LayoutCallback {
        // Outer fragment, for the layout change listener
        public final ViewerFragment fragment = ViewerFragment.this;
    }

    /**
     * Tracks whether imageView has a usable layout and attaches a LayoutChangeHelper so later
     * layout changes update laidOut and place the image again.
     */
    public final class ImageLayoutTracker {
        public boolean laidOut = false;
        public final LayoutCallback callback;

        public ImageLayoutTracker(@NonNull LayoutCallback callback) {
            this.callback = callback;
            LayoutChangeHelper listener = new LayoutChangeHelper(this);
            View view = imageView;
            boolean laidOut = false;
            // Same test as LayoutChangeHelper; if imageView is still null, no listener is attached
            // and laidOut stays false.
            if (view != null && (view.getVisibility() != View.VISIBLE || view.getWidth() != 0 && view.getHeight() != 0)) {
                laidOut = true;
            }
            this.laidOut = laidOut;
            if (view != null) {
                view.addOnLayoutChangeListener(listener);
            }
        }
    }

    /**
     * Background job posted by startLoad: it reads the view size, decodes the image bounds and
     * then a bitmap at that size, and posts the outcome to the main looper.
     */
    public final class ImageLoadTask implements Runnable {
        // Outer fragment, for the result runnables
        public final ViewerFragment fragment = ViewerFragment.this;
        @Nullable
        public Bitmap loadedBitmap = null;
        @Nullable
        public Handler handler;

        @Override
        public final void run() {
            int height = 0;
            // The size is read on the load thread when the task runs; a view not yet measured
            // gives 0, and the task is skipped.
            int width = imageView != null ? imageView.getWidth() : 0;
            if (imageView != null) {
                height = imageView.getHeight();
            }
            synchronized (ViewerFragment.this) {
                // Two quick startLoad calls leave loadCount at 2: the first task sees 2, subtracts
                // to 1 and quits, and the second sees 1 and does the load.
                if (loadCount >= 2 || width < 1 || height < 1) {
                    loadCount--;
                    return;
                }
            }
            // The result runnables touch views, so they go through a handler on the main looper.
            handler = new Handler(Looper.getMainLooper());
            try {
                // Reading the bounds first fills sourceBounds, the full size that later frames are
                // scaled against.
                loadImageSize();
                if (imageView != null) {
                    loadedBitmap =
                            new BitmapLoader(getActivity().getContentResolver(), imageUri).loadSized(width,
                                    height);
                }
            } catch (Exception e) {
                // Any exception, such as a URI that cannot be opened, posts the failure runnable,
                // which shows the load error dialog.
                handler.post(new ImageLoadFailureRunnable(this));
                return;
            }

            int loadCount;
            if (loadedBitmap != null) {
                synchronized (ViewerFragment.this) {
                    loadCount = --ViewerFragment.this.loadCount;
                }
                // A task that finishes while a newer load is counted ends above zero and posts
                // nothing, so only the last bitmap is shown.
                if (loadCount == 0) {
                    handler.post(new ImageLoadSuccessRunnable(this));
                }
            } else {
                // A null bitmap from the loader is reported the same way as an exception.
                handler.post(new ImageLoadFailureRunnable(this));
            }
        }

        /**
         * With inJustDecodeBounds set, decodeStream reads only the image header and fills outWidth
         * and outHeight without allocating pixels.
         */
        public final void loadImageSize() throws IOException {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            InputStream stream = getActivity().getContentResolver().openInputStream(imageUri);
            BitmapFactory.decodeStream(stream, null, options);
            if (stream != null) {
                stream.close();
            }
            sourceBounds = new RectF(0.0f, 0.0f, options.outWidth, options.outHeight);
        }
    }

    /**
     * Placement without trimming: the whole bitmap is scaled to fit inside the view and centred,
     * keeping its aspect ratio.
     */
    public final class NoTrimmingState implements TrimmingState {
        @Override
        public final Matrix getMatrix() {
            Matrix matrix = new Matrix();
            // Example: a 400x200 bitmap in a 1000x1000 view scales by min(2.5, 5) = 2.5 to
            // 1000x500 and is moved down 250 to centre it.
            matrix.setRectToRect(bitmapBounds, viewRect, Matrix.ScaleToFit.CENTER);
            return matrix;
        }

        @Override
        public final boolean isTrimmingEnabled() {
            return false;
        }

        @Override
        public final RectF getStartRect() {
            Matrix matrix = new Matrix();
            matrix.setRectToRect(bitmapBounds, viewRect, Matrix.ScaleToFit.CENTER);

            RectF result = new RectF();
            // The start rect is where the whole bitmap lands, (0,250,1000,750) in that example.
            matrix.mapRect(result, bitmapBounds);
            return result;
        }

        @Override
        public final RectF getCurrentRect() {
            // Without trimming, the current frame is the fitted bitmap itself.
            return getStartRect();
        }

        @Override
        public final RectF getEndRect() {
            // The end rect is the whole view.
            return new RectF(viewRect);
        }
    }

    /**
     * Placement with a trimming frame: the view's frame rect is the target, and the matrix makes
     * the bitmap cover that frame, centred on it.
     */
    public final class FrameTrimmingState implements TrimmingState {
        @Override
        public final Matrix getMatrix() {
            Matrix matrix = new Matrix();

            Matrix toImageRect = new Matrix();
            // getMatrix reads targetRect, so callers set it from getCurrentRect first, as
            // applyDefaultFrame and applyFrame do.
            toImageRect.setRectToRect(targetRect, bitmapBounds, Matrix.ScaleToFit.CENTER);

            // Example: a 300x300 frame at (100,100) and a 400x200 bitmap; fitting the frame into
            // the bitmap scales by 2/3, so the inverse scales the bitmap by 1.5 to 600x300 at
            // (-50,100)-(550,400), filling the frame's height and overflowing its sides.
            toImageRect.invert(matrix);
            return matrix;
        }

        @Override
        public final boolean isTrimmingEnabled() {
            return true;
        }

        @Override
        public final RectF getStartRect() {
            // Each rect is a copy of the view's frame rect, so callers can change it without
            // moving the frame.
            return new RectF(imageView.getFrameRect());
        }

        @Override
        public final RectF getCurrentRect() {
            return new RectF(imageView.getFrameRect());
        }

        @Override
        public final RectF getEndRect() {
            return new RectF(imageView.getFrameRect());
        }
    }

    /**
     * viewRect starts as an empty rect, not null, until the first layout change sets the view's
     * size; trimming starts off.
     */
    public ViewerFragment() {
        imageView = null;
        progressBar = null;
        imageUri = null;
        bitmap = null;
        pendingFrame = null;
        imageMatrix = null;
        zoom = 0.0f;
        rotation = -1;
        paddingColor = null;
        zOrderOnTop = false;
        attached = false;
        layoutTracker = null;
        viewRect = new RectF();
        sourceBounds = null;
        bitmapBounds = null;
        targetRect = null;
        startFrame = null;
        endFrame = null;
        scaleDetector = null;
        gestureDetector = null;
        restorePending = false;
        animator = null;
        loadThread = null;
        loadCount = 0;
        trimmingState = new NoTrimmingState();
    }

    /**
     * Set to NoTrimmingState by the constructor and swapped by setTrimming.
     */
    @NonNull
    public TrimmingState trimmingState;

    /**
     * Flattens the current and target matrices to nine values each and gives both to a new
     * MatrixAnimatorListener on the shared animator. A running animation is cancelled and the old
     * listeners removed first, so only the new listener drives the animator. imageMatrix and
     * animator must already be set.
     */
    public final void animateMatrixTo(@NonNull Matrix matrix) {
        float[] from = new float[9];
        float[] to = new float[9];

        imageMatrix.getValues(from);
        matrix.getValues(to);

        if (animator.isRunning()) {
            animator.cancel();
        }
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(new MatrixAnimatorListener(this, from, to));
        animator.start();
    }

    /**
     * Converts the on-screen trimming frame into source-image pixels. The inverse of imageMatrix
     * maps it to bitmap pixels, each edge is scaled by source size over bitmap size, and the
     * result is clipped to the source. It returns null with no view, matrix or frame, with
     * trimming off, or when the frame lies wholly outside the image.
     */
    @Nullable
    public final RectF computeTrimmedFrame() {
        ImageSurfaceView view = imageView;
        if (view == null || imageMatrix == null) {
            return null;
        }

        RectF frame = view.getFrameRect();
        if (frame == null) {
            return null;
        }

        if (trimmingState == null) {
            throw new RuntimeException("TrimmingState has not been set.");
        }
        if (!trimmingState.isTrimmingEnabled()) {
            return null;
        }


        RectF trimmed = new RectF();

        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);

        inverse.mapRect(trimmed, imageView.getFrameRect());

        // Example: source 4000x3000 and bitmap 1000x750 give both ratios as 4, so a bitmap-space
        // frame (100,50,600,450) becomes (400,200,2400,1800).
        trimmed.right = trimmed.right * (sourceBounds.width() / bitmapBounds.width());
        trimmed.left = trimmed.left * (sourceBounds.width() / bitmapBounds.width());
        trimmed.top = trimmed.top * (sourceBounds.height() / bitmapBounds.height());
        trimmed.bottom = trimmed.bottom * (sourceBounds.height() / bitmapBounds.height());

        // intersect clips trimmed to the source bounds in place, and it returns false without
        // changing trimmed when the two do not overlap.
        if (trimmed.intersect(sourceBounds)) {
            return trimmed;
        } else {
            return null;
        }
    }

    /**
     * Places the image when there is no saved frame: the matrix is applied at once, with no
     * animation, and zoom goes back to 1.
     */
    public final void applyDefaultFrame() {
        targetRect = trimmingState.getCurrentRect();
        setImageMatrix(trimmingState.getMatrix());
        zoom = 1.0f;
    }

    /**
     * Like applyDefaultFrame but animated; with no matrix yet, the default frame is applied first
     * so animateMatrixTo has a start matrix to read.
     */
    public final void applyFrame() {
        if (imageMatrix == null) {
            applyDefaultFrame();
        }

        targetRect = trimmingState.getCurrentRect();
        animateMatrixTo(trimmingState.getMatrix());
        zoom = 1.0f;
    }

    /**
     * Ready means no load is counted and the view holds a bitmap; imageView must already exist.
     */
    public final boolean isReadyToDraw() {
        return loadCount == 0 && imageView.bitmap != null;
    }

    /**
     * Runs only with a view and a load thread. It counts the load before posting it, then shows
     * the progress bar and clears the view's bitmap so isReadyToDraw stays false until the new
     * bitmap arrives.
     */
    public final void startLoad() {
        if (getView() == null) {
            return;
        } else if (loadThread == null) {
            return;
        }

        synchronized (this) {
            loadCount++;
        }
        progressBar.setVisibility(View.VISIBLE);
        imageView.bitmap = null;
        imageView.setVisibility(View.INVISIBLE);

        // getLooper returns null once the thread is no longer alive, and then no task is posted.
        Looper looper = loadThread.getLooper();
        if (looper != null) {
            new Handler(looper).post(new ImageLoadTask());
        }
    }

    /**
     * Stores a copy, so later changes to the caller's matrix do not move the image; the view gets
     * that copy and is redrawn.
     */
    public final void setImageMatrix(@NonNull Matrix matrix) {
        imageMatrix = new Matrix(matrix);

        imageView.matrix = imageMatrix;
        imageView.redraw();
    }

    /**
     * Refreshes targetRect, startFrame and endFrame from the trimming state, but only once the
     * bitmap is ready and the view laid out, because those rects depend on the view size and the
     * loaded bitmap.
     */
    public final void updateFrameFromTrimming() {
        if (isReadyToDraw() && layoutTracker.laidOut) {
            targetRect = trimmingState.getCurrentRect();
            startFrame = trimmingState.getStartRect();
            endFrame = trimmingState.getEndRect();
        }
    }

    /**
     * Before attach, the data is stored under ARGS_IMAGE_DATA, where onCreate reads it back. After
     * attach, a new URI drops the old bitmap and starts a load; the same URI only updates
     * trimming, rotation and the pending frame.
     */
    public final void setImageData(@NonNull ImageData imageData) {
        if (!attached) {
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args.putParcelable(ARGS_IMAGE_DATA, imageData);
            setArguments(args);
            return;
        }

        if (imageUri == null || !imageUri.equals(imageData.uri)) {
            imageUri = imageData.uri;
            bitmap = null;
            if (imageView != null) {
                imageView.bitmap = null;
            }

            // Trimming and rotation go before pendingFrame because either may clear pendingFrame
            // while the image is not ready; setting it last keeps the new frame.
            setTrimming(imageData.trimmed);
            setRotation(imageData.rotation);
            pendingFrame = imageData.trimRect;
            startLoad();

        } else {
            setTrimming(imageData.trimmed);
            setRotation(imageData.rotation);
            pendingFrame = imageData.trimRect;
        }
    }

    /**
     * Swaps the state only when the mode changes, and does nothing more while imageView is null.
     * With a ready, laid-out image the frame is recomputed and animated to; otherwise the pending
     * frame is dropped.
     */
    public final void setTrimming(boolean enabled) {
        if (trimmingState != null) {
            if (trimmingState == null) {
                throw new RuntimeException("TrimmingState has not been set.");
            }
            if (trimmingState.isTrimmingEnabled() == enabled) {
                return;
            }
        }


        if (enabled) {
            trimmingState = new FrameTrimmingState();
        } else {
            trimmingState = new NoTrimmingState();
        }

        if (imageView != null) {
            imageView.setTrimmingEnabled(trimmingState.isTrimmingEnabled());
            if (isReadyToDraw() && layoutTracker.laidOut) {
                updateFrameFromTrimming();
                applyFrame();
            } else {
                pendingFrame = null;
            }
        }
    }

    /**
     * Stores the rotation and, when the view's applyOrientation returns true, places the frame
     * again the same way setTrimming does.
     */
    public final void setRotation(int value) {
        rotation = value;

        if (imageView != null) {
            if (imageView.applyOrientation(value)) {
                if (isReadyToDraw() && layoutTracker.laidOut) {
                    updateFrameFromTrimming();
                    applyFrame();
                } else {
                    pendingFrame = null;
                }
            }
        }
    }

    /**
     * Turns a frame in source pixels into a matrix that makes that part of the bitmap fill
     * targetRect, and changes the passed frame in place. Until the image is ready and laid out,
     * the frame is only stored in pendingFrame.
     */
    public final void applySavedFrame(@NonNull RectF frame) {
        if (isReadyToDraw() && layoutTracker.laidOut) {
            // Example: source 4000x3000 with targetRect 300x300 gives 3000/300 = 10, which is not
            // above 4000/300 ≈ 13.3, so zoom is 3000 over the frame height, 2 for a
            // 1500-pixel-high frame.
            if (sourceBounds.height() / targetRect.height() > sourceBounds.width() / targetRect.width()) {
                zoom = sourceBounds.width() / frame.width();
            } else {
                zoom = sourceBounds.height() / frame.height();
            }

            // Divides by the ratios that computeTrimmedFrame multiplied by, so with ratios of 4,
            // (400,200,2400,1800) returns to (100,50,600,450).
            frame.right = frame.right / (sourceBounds.width() / bitmapBounds.width());
            frame.left = frame.left / (sourceBounds.width() / bitmapBounds.width());
            frame.top = frame.top / (sourceBounds.height() / bitmapBounds.height());
            frame.bottom = frame.bottom / (sourceBounds.height() / bitmapBounds.height());

            Matrix imgToRect = new Matrix();
            // Fitting targetRect into the frame and inverting the result gives a matrix that maps
            // the frame's part of the bitmap onto targetRect.
            imgToRect.setRectToRect(targetRect, frame, Matrix.ScaleToFit.CENTER);

            Matrix rectToImg = new Matrix();
            imgToRect.invert(rectToImg);

            setImageMatrix(rectToImg);
            // The frame is now in bitmap pixels, so it is not applied again on a later layout.
            pendingFrame = null;
        } else {
            pendingFrame = frame;
        }
    }

    @Override
    public final void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        attached = true;
    }

    /**
     * Arguments are applied first and saved state second, so a restored frame replaces the
     * original one. Any startLoad these calls trigger returns early because there is no view or
     * load thread yet, and onResume loads instead.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Parcelable parcelable;
        Bundle args = getArguments();
        if (args != null) {
            parcelable = args.getParcelable(ARGS_IMAGE_DATA);
            if (parcelable instanceof ImageData) {
                setImageData((ImageData) parcelable);
            }
        }
        if (savedInstanceState != null) {
            parcelable = savedInstanceState.getParcelable(KEY_IMAGE_DATA);
            if (parcelable instanceof ImageData) {
                setImageData((ImageData) parcelable);
            }
        }
        loadThread = new HandlerThread("ImageLoadThread", Process.THREAD_PRIORITY_BACKGROUND);
        loadThread.start();
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(300);
    }

    /**
     * Pushes the fragment's bitmap, matrix, trimming mode, rotation, padding colour and z-order
     * onto the newly inflated view. The layout tracker is created after imageView is set because
     * its constructor attaches a listener to that view.
     */
    @Override
    @NonNull
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.f_image_view, container, false);

        imageView = (ImageSurfaceView) root.findViewById(R.id.image_view);

        imageView.bitmap = bitmap;
        imageView.matrix = imageMatrix;
        imageView.setAspectRatio(0.0f);
        imageView.setTrimmingEnabled(trimmingState.isTrimmingEnabled());
        imageView.applyOrientation(rotation);
        imageView.setZOrderOnTop(zOrderOnTop);

        if (paddingColor != null) {
            imageView.setPaddingColor(paddingColor);
        }

        progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        layoutTracker = new ImageLayoutTracker(new LayoutCallback());

        gestureDetector = new GestureDetector(getActivity(), new PanGestureListener(this));

        scaleDetector = new ScaleGestureDetector(getActivity(), new ScaleGestureListener(this));
        // Turning off quick scale stops the double-tap-and-drag gesture from zooming, so only a
        // pinch does.
        scaleDetector.setQuickScaleEnabled(false);

        root.setOnTouchListener(new GestureTouchListener(this));
        return root;
    }

    /**
     * Frees the bitmap's pixels and drops the fragment's reference; after a load it is the same
     * object the view was given.
     */
    @Override
    public final void onDestroy() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        super.onDestroy();
    }

    /**
     * quit discards load tasks that have not started.
     */
    @Override
    public final void onDetach() {
        super.onDetach();
        if (loadThread != null) {
            loadThread.quit();
        }
    }

    /**
     * Keeps the trimming frame in source pixels for onResume; with trimming off this stores null,
     * and the default frame is used.
     */
    @Override
    public final void onPause() {
        if (isReadyToDraw()) {
            pendingFrame = computeTrimmedFrame();
        }
        super.onPause();
    }

    /**
     * With no URI nothing is shown. A view without a bitmap starts a load, and a ready, laid-out
     * view places the image from pendingFrame or the default frame; other cases wait for the load
     * result or the next layout change.
     */
    @Override
    public final void onResume() {
        super.onResume();

        if (imageUri == null) {
            return;
        }

        if (imageView.bitmap == null) {
            startLoad();
        } else if (isReadyToDraw() && layoutTracker.laidOut) {
            updateFrameFromTrimming();
            if (pendingFrame != null) {
                applySavedFrame(pendingFrame);
            } else {
                applyDefaultFrame();
            }
        }
    }

    /**
     * Saves the URI, trimming mode, frame in source pixels and rotation only when the image is
     * ready; otherwise it stores null, which onCreate skips because null is not an ImageData.
     */
    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        ImageData imageData = null;
        if (isReadyToDraw()) {
            Uri uri = imageUri;
            if (trimmingState == null) {
                throw new RuntimeException("TrimmingState has not been set.");
            }
            boolean isTrimmingEnabled = trimmingState.isTrimmingEnabled();
            RectF computedFrame = computeTrimmedFrame();

            imageData = new ImageData(uri, isTrimmingEnabled, computedFrame, rotation);
        }
        outState.putParcelable(ViewerFragment.KEY_IMAGE_DATA, imageData);

        super.onSaveInstanceState(outState);
    }

    /**
     * Error dialog shown by ImageLoadFailureRunnable; dismissing it finishes the hosting activity,
     * so a failed load closes the screen.
     */
    public static class LoadErrorDialogFragment extends DialogFragment {
        @Override
        @NonNull
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            return DialogUtils.createMessageDialog(getActivity(), null, getString(R.string.IDCOM_023));
        }

        @Override
        public final void onDismiss(@NonNull DialogInterface dialog) {
            super.onDismiss(dialog);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
