/*
 * Shows a captured image beside a brightness-corrected version of it. The user can rotate the
 * image, change the correction filter and pick a compression level, and the corrected image is
 * then written as a one-page PDF that goes on to printing or preview. onActivityCreated reads the
 * bitmap from the static DialogUtils.captureSettings and starts CNMLGSTCorrectionService. The
 * service's gstCorrectBrightnessFinishNotify callback posts a ShowCorrectedRunnable that swaps the
 * corrected image in. Choosing a compression option opens a progress dialog running
 * CaptureSaveTask; onBitmapSaved then builds the PDF and sets outputPath and paperSize, which
 * SaveDialogListener.onDialogDismissed reads. The inherited mClickedFlg is shared by every handler
 * and holds off taps while a dialog or correction is pending.
 */
package app.capture;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentManager;

import app.activity.ActivityListener;
import app.analytics.AnalyticsLogger;
import app.blocking.BlockKeyManager;
import app.codes.MediaCodes;
import app.dialog.ConfirmDialog;
import app.dialog.ListDialog;
import app.dialog.ProgressDialogFragment;
import app.dialogbase.BaseDialogFragment;
import app.document.PrintableFile;
import app.document.StorageRoot;
import app.filetype.FileTypes;
import app.imagecapture.BitmapSaver;
import l7.ScreenRouter.ScreenType;
import static l7.ScreenRouter.ScreenNavigator;
import app.network.FileUtil;
import app.network.SessionState;
import app.paper.PaperSizeInfo;
import app.pdf.PdfDocumentInfo;
import app.pdf.PdfPageInfo;
import app.print3.FeatureKey;
import printer.Printer;
import app.printer.discovery2.PrintServerDeviceInfo;
import app.printer.discovery2.PrinterDeviceInfo;
import app.printer.select.FileHolder;
import app.printer4.PrintHelper;
import app.util.Lists;
import app.webarchive.JobOptions;
import app.webarchive.PrintJobInfo;
import print.ui.DialogUtils;
import util.ViewUtil;

import cpb.jp.co.canon.android.cnml.util.pdf.CNMLPDFCreator;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import jp.co.fenrovex.android.cnml.common.CNMLACmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLLocale;
import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import jp.co.fenrovex.android.cnml.common.CNMLUtil;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.common.plist.CNMLStandardSizeInfo;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil;
import jp.co.fenrovex.android.cnml.gst.CNMLGSTCorrectionService;
import jp.co.fenrovex.android.cnml.gst.type.CNMLGSTPaperType;
import jp.co.fenrovex.android.cnml.gst.type.CNMLGSTTargetType;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.LocalFileConverterActivity;

/**
 * Handles the generation and saving of revisions and compressions of the captured images.
 */
public class CaptureFragment2 extends BaseFragment implements View.OnClickListener, CNMLGSTCorrectionService.CorrectBrightnessReceiverInterface, BitmapSaver.ResultListener {

    // FILTER object types.
    @NonNull
    public final ReviseOptionList reviseOptions;

    // COMPRESSION object types.
    @NonNull
    public final CompressionOptionList compressionOptions;

    @Nullable
    public ImageView rotateButton;

    @Nullable public LinearLayout reviseButton;

    @Nullable public ImageView secondaryButton;

    @Nullable public TextView statusText;

    public TextView compressionText;

    @Nullable public ImageView correctedImage;

    @Nullable public ImageView originalImage;

    /**
     * Made visible in onCreateView and before a new correction starts, and hidden when a
     * correction result arrives. setControlsVisibility ties mClickedFlg to its visibility, so taps
     * are blocked while it shows.
     */
    public LinearLayout controlLayout;

    /**
     * Current filter: 1 document, 2 whiteboard 1, 3 whiteboard 2, 4 none (original image shown).
     * These codes match ReviseSettingListener's mapping of list positions 0 to 3 and the order in
     * which reviseOptions is filled.
     */
    @NonNull public int filterType = 1;

    /**
     * Filter whose result is currently held in correctedBitmap; it is copied from filterType each
     * time a correction succeeds. It starts at 4, so before any result arrives only the none
     * filter avoids starting a new correction.
     */
    @NonNull public int previousFilterType = 4;

    /**
     * Uncorrected capture taken from captureSettings.bitmap. Every correction runs against this
     * bitmap, and onDestroyView recycles it.
     */
    public Bitmap sourceBitmap;

    /**
     * Latest result of the correction service. Each new result recycles the previous bitmap before
     * replacing it, so only one corrected bitmap is held at a time.
     */
    public Bitmap correctedBitmap;

    /**
     * Compression level set by CompressionSettingListener: list position 1 gives 2, position 2
     * gives 3, and position 0 or any other position gives 1.
     */
    @NonNull public int compressionMode;

    private static final String SAVE_DIALOG_TAG = "CAPTURE_SAVE_TAG";

    /**
     * Progress dialog that runs CaptureSaveTask. On success it is dismissed; on failure it is
     * cancelled through dismissSaveDialog. The reference is dropped in both cases.
     */
    public ProgressDialogFragment progressDialog;

    /**
     * Capture data handed over through the static DialogUtils.captureSettings. It is null before
     * onActivityCreated and again after onDestroyView.
     */
    @Nullable
    public CapabilityFetcher captureSettings;

    /**
     * Orientation code passed to CNMLACmnUtil.parseOrientation. The rotate button cycles it
     * through 1, 5, 2, 7 and back to 1.
     */
    public int rotation;

    /**
     * PDF writer. It exists only between openDocument and either closeDocument or cancel in
     * onBitmapSaved; SaveDialogListener.onCanceled cancels it if it is still set.
     */
    public CNMLPDFCreator pdfCreator;

    /**
     * Path from the capture data. onBitmapSaved passes it to CNMLFileUtil.createEmptyFilePath to
     * derive outputPath, and onBackKey carries it back to the previous screen.
     */
    public String imagePath;

    /**
     * Path of the PDF written by onBitmapSaved. SaveDialogListener requires it to be non-null and
     * to exist on disk before it treats the save as done.
     */
    public String outputPath;

    /**
     * Page size picked in onBitmapSaved: 1 A4 portrait, 2 A4 landscape, 3 Letter portrait, 4
     * Letter landscape. It becomes either the print job's paper size or an A4/Letter name stored
     * in DialogUtils.
     */
    public int paperSize;

    // Named constants.
    private static final String CAPTURE_REVISE_SETTING_TAG = "CAPTURE_REVISE_SETTING_TAG";
    private static final String CAPTURE_COMPRESSION_SETTING_TAG = "CAPTURE_COMPRESSION_SETTING_TAG";
    private static final String CAPTURE_SAVE_ERROR_TAG = "CAPTURE_SAVE_ERROR_TAG";
    private static final String CAPTURE_SAVE_MEMORY_ERROR_TAG = "CAPTURE_SAVE_MEMORY_ERROR_TAG";
    private static final String CAPTURE_CORRECTION_SKIP_TAG = "CAPTURE_CORRECTION_SKIP_TAG";


    public CaptureFragment2() {
        // Entries are added in the order the listeners expect. Position n of reviseOptions maps to
        // filter n + 1, and position n of compressionOptions maps to compression mode n + 1.
        ReviseOptionList revise = new ReviseOptionList();
        revise.add(R.string.IDS_revise_editscreen_auto);
        revise.add(R.string.IDS_revise_editscreen_whiteboard1);
        revise.add(R.string.IDS_revise_editscreen_whiteboard2);
        revise.add(R.string.IDS_revise_editscreen_none);
        reviseOptions = revise;

        CompressionOptionList compression = new CompressionOptionList();
        compression.add(R.string.IDS_lbl_compress_setting_data_small);
        compression.add(R.string.IDS_lbl_compress_setting_data_middle);
        compression.add(R.string.IDS_lbl_compress_setting_data_large);
        compressionOptions = compression;

        // Defaults are the first compression level, rotation code 1 and A4 portrait; filterType
        // starts as the document filter.
        compressionMode = 1;
        progressDialog = null;
        captureSettings = null;
        rotation = 1;
        pdfCreator = null;
        imagePath = null;
        outputPath = null;
        paperSize = 1;
    }


    /**
     * Called when the fragment is started. Handles the generation of the captured image revisions
     * and compressions.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The capture data comes from a static hand-off. When it is null, nothing is displayed and
        // no correction starts.
        captureSettings = DialogUtils.captureSettings;
        if (captureSettings != null) {

            sourceBitmap = captureSettings.bitmap;

            imagePath = captureSettings.imagePath;

            if (originalImage != null) {
                // Scaling waits for a pre-draw pass so that the view has been laid out and has a
                // size. The listener removes itself only once a scaled bitmap has been set; until
                // then it runs again before every draw and reapplies the rotation each time.
                originalImage.getViewTreeObserver()
                        .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                            @Override
                            public final boolean onPreDraw() {
                                if ((originalImage != null)
                                        && (sourceBitmap != null)) {
                                    Bitmap img = scaleBitmapToView(originalImage, sourceBitmap);
                                    if (img != null) {
                                        originalImage.setImageBitmap(img);
                                        originalImage.getViewTreeObserver().removeOnPreDrawListener(this);
                                    }
                                    applyRotation(originalImage, rotation);
                                } else {
                                    // Do nothing.
                                }
                                return true;
                            }
                        });
                // The original image shows first. ShowCorrectedRunnable swaps in the corrected
                // view once the result arrives.
                originalImage.setVisibility(View.VISIBLE);
                correctedImage.setVisibility(View.INVISIBLE);


                // Get the correct brightness of image.
                CNMLGSTCorrectionService.correctBrightness(sourceBitmap, CNMLGSTTargetType.DOCUMENT);

            } else {
                // Do nothing.
            }
        } else {
            // Do nothing.
        }
    }


    /**
     * Called when the back key is pressed on the screen.
     * @return Always true.
     */
    @Override
    public final boolean onBackKey() {
        // While a dialog or correction holds mClickedFlg, the back key is consumed and the screen
        // stays where it is.
        if (mClickedFlg) {
            return true;
        } else {
            // Do nothing.
        }

        if (captureSettings != null) {
            // A new CapabilityFetcher is stored rather than the current one, because onDestroyView
            // recycles captureSettings.bitmap and nulls this fragment's reference. The new object
            // copies the paper type, the four corner points, the orientation and the current
            // imagePath, and gets null as its second argument.
            DialogUtils.captureSettings = new CapabilityFetcher(captureSettings.source, null,
                    captureSettings.paperType, captureSettings.topLeftX, captureSettings.topLeftY,
                    captureSettings.topRightX, captureSettings.topRightY, captureSettings.bottomRightX,
                    captureSettings.bottomRightY, captureSettings.bottomLeftX, captureSettings.bottomLeftY,
                    captureSettings.orientation, imagePath);
            switchFragment(ScreenType.SET_CAPTURE_TRAPEZOID_REVISE_SETTING);
        } else {
            // Do nothing.
        }

        return true;
    }


    /**
     * Called when a button on the screen is tapped.
     * @param v The button that was tapped.
     */
    @Override
    public final void onClick(View v) {

        CNMLACmnLog.outObjectMethod(3, this, "onClick");

        if (v == null) {
            return;
        } else {
            // Do nothing.
        }

        // Taps are ignored while another action still holds the flag.
        if (mClickedFlg) {
            return;
        } else {
            // Do nothing.
        }

        FragmentManager fManager = getActivityFragmentManager();

        // The flag is set before branching. The rotate branch clears it again at once. Each dialog
        // branch leaves it set until its listener's onDismissed calls enableClickAfterFilter or
        // enableClickAfterCompression.
        mClickedFlg = true;
        if (v.getId() == R.id.btn_rotate) {
            // Only the four codes in the cycle change; any other value is left as it is.
            switch (rotation) {
                case 1:
                    rotation = 5;
                    break;
                case 5:
                    rotation = 2;
                    break;
                case 2:
                    rotation = 7;
                    break;
                case 7:
                    rotation = 1;
                    break;
            }

            // Both views get the same rotation, so the original and corrected images stay aligned
            // when the user toggles between filters.
            applyRotation(originalImage, rotation);
            applyRotation(correctedImage, rotation);
            mClickedFlg = false;

        } else if (v.getId() == R.id.btn_revise) {
            // The tag lookup keeps a second list dialog from opening while one is already shown.
            if (fManager != null
                    && (fManager.findFragmentByTag(CAPTURE_REVISE_SETTING_TAG) == null)) {
                ListDialog.ListResultListener revisionDialogListener = new ReviseSettingListener();
                // The fourth argument is derived from filterType through MediaCodes.indexOf. The
                // chosen row index is delivered to ReviseSettingListener.onDismissed.
                ListDialog innerDialog = ListDialog.newListInstance(
                        revisionDialogListener,
                        2131886541,
                        toStringArray(reviseOptions),
                        MediaCodes.indexOf(filterType), 1);
                innerDialog.showDialog(fManager, CAPTURE_REVISE_SETTING_TAG);
            } else {
                // Do nothing.
            }
        } else if (v.getId() == R.id.txt_compress_setting) {
            if (fManager != null
                    && (fManager.findFragmentByTag(CAPTURE_COMPRESSION_SETTING_TAG) == null)) {
                ListDialog.ListResultListener compressDialogListener = new CompressionSettingListener();
                // This list always passes 0 for both trailing arguments, so it does not depend on
                // compressionMode. The choice reaches CompressionSettingListener.onDismissed,
                // which also starts the save.
                ListDialog innerDialog = ListDialog.newListInstance(
                        compressDialogListener,
                        R.string.IDS_lbl_title_compress_setting,
                        toStringArray(compressionOptions),
                        0,
                        0);
                innerDialog.showDialog(fManager, CAPTURE_COMPRESSION_SETTING_TAG);
            } else {
                // Do nothing.
            }
        } else {
            // Do nothing.
        }
    }


    /**
     * Called when the device's configuration is changed.
     * @param newConfig The new device configuration.
     */
    @Override
    public final void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A configuration change can resize the views and make the old matrix wrong. These
        // listeners stay registered and reapply the rotation before every draw, so the image is
        // re-centred for the new view size.
        if (originalImage != null) {
            originalImage.getViewTreeObserver()
                    .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public final boolean onPreDraw() {
                            applyRotation(originalImage, rotation);
                            return true;
                        }
                    });
        } else {
            // Do nothing.
        }

        if (correctedImage != null) {

            correctedImage.getViewTreeObserver()
                    .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public final boolean onPreDraw() {
                            applyRotation(correctedImage, rotation);
                            return true;
                        }
                    });
        } else {
            // Do nothing.
        }
    }


    /**
     * Called when the fragment is created. Handles the creation of the display objects (e.g.
     * buttons) for the fragment from the layout.
     * @param inflater The LayoutInflater object that can be used to inflate any views in the
     *                 fragment.
     * @param container If non-null, this is the parent view that the fragment's UI should be
     *                  attached to. The fragment should not add the view itself, but this can be
     *                  used to generate the LayoutParams of the view. This value may be null.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a
     *                           previous saved state as given here. This value may be null.
     * @return The fragment's display.
     */
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View mRootView = inflater.inflate(R.layout.fragment_copy_scan_trapezoid_revise_setting_sccrop, container,
                false);

        // Setup runs only when inflation succeeded and the fragment is attached to an activity.
        // Otherwise the view is returned with no listeners and no correction receiver.
        if ((mRootView != null) && (getActivity() != null)) {

            // The service is initialised here and terminated in beforeSwitchFragment. Registering
            // this fragment as the receiver routes results to gstCorrectBrightnessFinishNotify;
            // onDestroyView unregisters it.
            CNMLGSTCorrectionService.initialize();

            CNMLGSTCorrectionService.setCorrectBrightnessReceiver(this);

            View titleLayout = mRootView
                    .findViewById(R.id.capture_revise_title_layout);
            // titleLayout is dereferenced without a check, so the layout must contain
            // capture_revise_title_layout.
            Toolbar mToolbar = (Toolbar) titleLayout.findViewById(R.id.toolbar);

            if (mToolbar != null) {
                mToolbar.setTitle(2131886580);
                ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
            } else {
                // Do nothing.
            }

            correctedImage = mRootView.findViewById(R.id.poolCorrected);
            originalImage = mRootView.findViewById(R.id.poolOriginal);

            rotateButton = mRootView.findViewById(R.id.btn_rotate);

            reviseButton = mRootView.findViewById(R.id.btn_revise);

            secondaryButton = mRootView.findViewById(R.id.btn_slider_icon);

            statusText = mRootView.findViewById(R.id.txt_revise_setting);

            compressionText = mRootView.findViewById(R.id.txt_compress_setting);

            controlLayout = mRootView.findViewById(R.id.btn_slider_layoutbtn);

            // Set icon images.
            ViewUtil.setImageResource(rotateButton, R.drawable.ic_change_last);
            ViewUtil.setImageResource(secondaryButton, R.drawable.ic_set_change);

            // Applies the initial filterType to the image views. Neither view holds a bitmap yet
            // at this point.
            updateFilterButtons(filterType);

            if (rotateButton != null) {
                rotateButton.setOnClickListener(this);
            } else {
                // Do nothing.
            }

            if (reviseButton != null) {
                reviseButton.setOnClickListener(this);
            } else {
                // Do nothing.
            }

            if (compressionText != null) {
                compressionText.setOnClickListener(this);
            } else {
                // Do nothing.
            }
        } else {
            // Do nothing.
        }

        // Showing controlLayout also sets mClickedFlg, so taps stay blocked until the first
        // correction result hides it. This applies only when the layout contains the control
        // layout.
        setControlsVisibility(View.VISIBLE);

        return mRootView;
    }


    /**
     * Called when the fragment is destroyed. Handles the clearing and release of the allocated
     * system resources.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // The receiver is unregistered first so that a late correction result cannot reach views
        // that are about to be released.
        CNMLGSTCorrectionService.setCorrectBrightnessReceiver(null);

        if (rotateButton != null) {
            ViewUtil.releaseImage(rotateButton);
        } else {
            // Do nothing.
        }

        if (secondaryButton != null) {
            ViewUtil.releaseImage(secondaryButton);
        } else {
            // Do nothing.
        }

        if (correctedImage != null) {
            // The displayed bitmaps are recycled here to release their pixel memory at once. Any
            // error during recycling is logged and ignored, and the view is cleared regardless.
            BitmapDrawable drawable = (BitmapDrawable)correctedImage.getDrawable();
            if (drawable != null) {
                Bitmap imgToFree = drawable.getBitmap();
                if ((imgToFree != null) && (!imgToFree.isRecycled())) {
                    try {
                        imgToFree.recycle();
                    } catch(Throwable err) {
                        CNMLACmnLog.out(err);
                    }
                } else {
                    // Do nothing.
                }
            } else {
                // Do nothing.
            }
            correctedImage.setImageBitmap(null);
        } else {
            // Do nothing.
        }

        if (originalImage != null) {
            BitmapDrawable drawable = (BitmapDrawable)originalImage.getDrawable();
            if (drawable != null) {
                Bitmap imgToFree = drawable.getBitmap();
                if ((imgToFree != null) && (!imgToFree.isRecycled())) {
                    try {
                        imgToFree.recycle();
                    } catch(Throwable err) {
                        CNMLACmnLog.out(err);
                    }
                } else {
                    // Do nothing.
                }
            } else {
                // Do nothing.
            }

            originalImage.setImageBitmap(null);

        } else {
            // Do nothing.
        }

        if (controlLayout != null) {
            ViewUtil.releaseImage(controlLayout);
        } else {
            // Do nothing.
        }

        // With the view fields nulled, later callbacks such as the pre-draw listeners,
        // applyRotation and ShowCorrectedRunnable find null views and skip their work.
        rotateButton = null;

        secondaryButton = null;

        correctedImage = null;

        originalImage = null;

        controlLayout = null;

        // sourceBitmap was taken from captureSettings.bitmap, so both fields can refer to one
        // bitmap. The isRecycled checks skip the second recycle.
        if (sourceBitmap != null) {
            if (!sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
            } else {
                // Do nothing.
            }
        } else {
            // Do nothing.
        }
        sourceBitmap = null;

        if (correctedBitmap != null) {
            if (!correctedBitmap.isRecycled()) {
                correctedBitmap.recycle();
            } else {
                // Do nothing.
            }
        } else {
            // Do nothing.
        }
        correctedBitmap = null;

        // This is the object read from DialogUtils.captureSettings, unless onBackKey has replaced
        // the static field. Clearing its bitmap field therefore also affects that holder.
        if (captureSettings != null) {
            if (captureSettings.bitmap != null) {
                if (!captureSettings.bitmap.isRecycled()) {
                    captureSettings.bitmap.recycle();
                } else {
                    // Do nothing.
                }
                captureSettings.bitmap = null;
            } else {
                // Do nothing.
            }
            captureSettings = null;
        } else {
            // Do nothing.
        }
    }


    /**
     * Terminates the correction service before the fragment is switched.
     */
    @Override
    public final boolean beforeSwitchFragment() {
        super.beforeSwitchFragment();

        // Ends the correction service started in onCreateView before the next screen takes over.
        CNMLGSTCorrectionService.terminate();

        return true;
    }


    /**
     * @param parent The view to fit the image to.
     * @param child The image to fit the view.
     * @return A resized version of the input image.
     */
    public static Bitmap scaleBitmapToView(ImageView parent, Bitmap child) {

        // Returns null when either argument is null or the bitmap has a zero dimension. Otherwise
        // it returns either a matrix-scaled bitmap or a copy of the input.
        Bitmap retVal = null;

        if ((parent != null)
                && (child != null)) {

            // Get the view dimensions.
            int viewWidth = parent.getWidth();
            int viewHeight = parent.getHeight();

            // Get the bitmap dimensions.
            int bitmapWidth = child.getWidth();
            int bitmapHeight = child.getHeight();


            if ((bitmapWidth > 0)
                    && (bitmapHeight > 0)) {

                int outputWidth;
                int outputHeight;

                // The longer side of the bitmap decides which view edge it is compared against. A
                // landscape or square bitmap is checked against the view width; a portrait one is
                // checked against the view height.
                if (bitmapWidth >= bitmapHeight) {

                    if (bitmapWidth > viewWidth) {
                        // A bitmap larger than the view along that edge is fitted to the full view
                        // size.
                        outputWidth = viewWidth;
                        outputHeight = viewHeight;
                    } else {
                        outputWidth = bitmapWidth;
                        outputHeight = bitmapWidth;
                    }
                } else {

                    if (bitmapHeight > viewHeight) {
                        outputWidth = viewWidth;
                        outputHeight = viewHeight;
                    } else {
                        outputWidth = bitmapHeight;
                        outputHeight = bitmapHeight;
                    }
                }

                int retry = 2;
                // Because && binds tighter than ||, scaling runs when either positive output edge
                // differs from the matching bitmap edge. Otherwise the bitmap is copied unchanged.
                if ((outputWidth > 0)
                        && (bitmapWidth != outputWidth)
                        || (outputHeight > 0)
                        && (bitmapHeight != outputHeight)) {
                    Matrix matrix = new Matrix();

                    // Example: a 2000 x 1500 bitmap in a 1000 x 800 view gives an output of 1000 x
                    // 800 and scale min(0.5, 0.533) = 0.5. The matrix scales around the point
                    // (500, 400).
                    float scale = Math.min((float) outputWidth / (float) bitmapWidth,
                            (float) outputHeight / (float) bitmapHeight);

                    matrix.postTranslate(-outputWidth / 2F, -outputHeight / 2F);
                    matrix.postScale(scale, scale);
                    matrix.postTranslate(outputWidth / 2F, outputHeight / 2F);
                    retVal = CNMLUtil.createAffineBitmap(child, 0, 0,
                            bitmapWidth, bitmapHeight, matrix, true, true);
                } else {
                    // Copy the bitmap, retrying after garbage collection when memory runs out.
                    while (true) {
                        try {
                            // retry starts at 2, so the copy is tried up to four times. Each of
                            // the first three OutOfMemoryErrors is logged and followed by
                            // System.gc(); the fourth is rethrown to the caller.
                            retVal = child.copy(child.getConfig(), true);
                            break;
                        } catch (OutOfMemoryError err) {
                            if (retry < 0) {
                                throw err;
                            } else {
                                CNMLACmnLog.out(err);
                                System.gc();
                            }
                            --retry;
                        }
                    }

                }
            } else {
                // Do nothing.
            }
        } else {
            // Do nothing.
        }
        return retVal;
    }


    /**
     * @param strings Array list of string resource ids to convert to an array.
     * @return The equivalent array of strings.
     */
    @NonNull
    public static String[] toStringArray(@NonNull ArrayList strings) {
        // Each element must be an Integer string resource id, or the cast throws
        // ClassCastException. Ids are resolved through the application context in list order, so
        // array positions match the selection indices the dialog listeners receive.
        ArrayList provisional = new ArrayList();

        for (Iterator i = strings.iterator(); i.hasNext(); ) {
            Integer id = (Integer)i.next();
            provisional.add(MyApplication.getAppContext().getString(id));
        }

        return (String[])provisional.toArray(new String[0]);
    }


    public final void dismissSaveDialog() {
        // Does nothing when no progress dialog is held. The reference is dropped even when the
        // dialog window is already gone. The dialog is cancelled rather than dismissed.
        if (progressDialog != null) {
            Dialog dialog = progressDialog.getDialog();
            if (dialog != null) {
                dialog.cancel();
            }
            progressDialog = null;
        } else {
            // Do nothing.
        }
    }


    /**
     * Called when the corrected image has been saved. Creates the PDF document from it.
     * @param result The result of saving the image.
     * @param width The width of the saved image.
     * @param height The height of the saved image.
     * @param savedPath The path of the saved image.
     */
    public final void onBitmapSaved(int result, int width, int height, @Nullable String savedPath) {
        // A result of 0 means the corrected image file was written. Results 4 and 1 choose between
        // the two error dialogs, and any other result leads to no action here.
        if (result == 0) {
            // outputPath is assigned even when the call returns null; in that case status becomes
            // 1 further down.
            String path = CNMLFileUtil.createEmptyFilePath(imagePath);
            outputPath = path;
            int status;
            if ((path != null) && (savedPath != null)) {
                pdfCreator = new CNMLPDFCreator();
                PdfDocumentInfo documentInfo = new PdfDocumentInfo();
                String title = MyApplication.getAppContext().getString(2131886496);
                documentInfo.path = path;
                documentInfo.creator = "Canon";
                documentInfo.title = title;
                // Any nonzero status cancels and drops the creator. Two library codes are folded
                // into this screen's codes 1 and 4; other nonzero values are kept as they are.
                status = pdfCreator.openDocument(documentInfo, true);
                if (status != 0) {
                    pdfCreator.cancel(true);
                    pdfCreator = null;
                }
                if (status == 33956096) {
                    status = 1;
                } else if (status == 33960199) {
                    status = 4;
                }

                if (status == 0) {
                    if (pdfCreator != null) {
                        PdfPageInfo pageInfo = new PdfPageInfo();
                        // The saved image fills one page with no margin or rotation at 72 dpi,
                        // which matches the point sizes computed below (72 points per inch).
                        pageInfo.imagePath = savedPath;
                        pageInfo.rotation = 0;
                        pageInfo.margin = 0;
                        pageInfo.resolution = 72;

                        String copySize;
                        // AUTO picks Letter when CNMLLocale.getDestinationType returns 1 for the
                        // device country, and A4 otherwise. LETTER picks Letter. Any other type,
                        // or a missing type or missing capture data, picks A4.
                        if (captureSettings != null) {
                            CNMLGSTPaperType paperType = captureSettings.paperType;
                            if (paperType != null) {
                                if (paperType == CNMLGSTPaperType.AUTO) {
                                    if (CNMLLocale.getDestinationType(Locale.getDefault().getCountry()) != 1) {
                                        copySize = "SIZE_A4_PORTRAIT";
                                    } else {
                                        copySize = "SIZE_LETTER_PORTRAIT";
                                    }
                                } else if (paperType == CNMLGSTPaperType.LETTER) {
                                    copySize = "SIZE_LETTER_PORTRAIT";
                                } else {
                                    copySize = "SIZE_A4_PORTRAIT";
                                }
                            } else {
                                copySize = "SIZE_A4_PORTRAIT";
                            }
                        } else {
                            copySize = "SIZE_A4_PORTRAIT";
                        }

                        // Wider than tall: use the landscape size.
                        if (height < width) {
                            // Only the A4 and Letter portrait names can reach this point, so any
                            // name other than A4 portrait becomes Letter landscape. Example: AUTO
                            // with destination type 1 and a 3000 x 2000 image goes to Letter
                            // portrait, then Letter landscape, then paperSize 4.
                            if ("SIZE_A4_PORTRAIT".equals(copySize)) {
                                copySize = "SIZE_A4_LANDSCAPE";
                            } else {
                                copySize = "SIZE_LETTER_LANDSCAPE";
                            }
                        }

                        switch (copySize) {
                            case "SIZE_A4_PORTRAIT":
                                paperSize = 1;
                                break;
                            case "SIZE_A4_LANDSCAPE":
                                paperSize = 2;
                                break;
                            case "SIZE_LETTER_LANDSCAPE":
                                paperSize = 4;
                                break;
                            case "SIZE_LETTER_PORTRAIT":
                                paperSize = 3;
                                break;
                            default:
                                // copySize can only hold one of the four names above here; the
                                // default branch only guards the switch.
                                throw new IllegalStateException("Unexpected copy size value.");
                        }

                        // Builds a PaperSizeInfo for each standard size key. Only entries with a
                        // name get their unit, dimensions and resolutions. Numeric strings are
                        // parsed, so a malformed value throws NumberFormatException.
                        ArrayList<PaperSizeInfo> sizeList = new ArrayList<>();
                        ArrayList<String> sizeKeys = new ArrayList<>();
                        sizeKeys.add("SIZE_BUSINESSCARD_PORTRAIT");
                        sizeKeys.add("SIZE_L_PORTRAIT");
                        sizeKeys.add("SIZE_2L_PORTRAIT");
                        sizeKeys.add("SIZE_4X6_PORTRAIT");
                        sizeKeys.add("SIZE_POSTCARD_PORTRAIT");
                        Lists.addAll(sizeKeys, "SIZE_A5_PORTRAIT", "SIZE_16K_PORTRAIT", "SIZE_8K_PORTRAIT",
                                "SIZE_STATEMENT_PORTRAIT");
                        Lists.addAll(sizeKeys, "SIZE_B5_PORTRAIT", "SIZE_A4_PORTRAIT", "SIZE_A4_LANDSCAPE",
                                "SIZE_A3_PORTRAIT");
                        Lists.addAll(sizeKeys, "SIZE_LETTER_PORTRAIT", "SIZE_LETTER_LANDSCAPE", "SIZE_LEGAL_PORTRAIT",
                                "SIZE_B4_PORTRAIT");
                        Lists.addAll(sizeKeys, "SIZE_11X17_PORTRAIT", "SIZE_128X128", "SIZE_640X480", "SIZE_800X600");
                        Lists.addAll(sizeKeys, "SIZE_1024X768", "SIZE_1280X1024", "SIZE_1600X1200", "SIZE_2048X1536");
                        sizeKeys.add("SIZE_2272X1704");
                        sizeKeys.add("SIZE_2592X1944");

                        for (String key : sizeKeys) {
                            PaperSizeInfo info;
                            if (key != null) {
                                info = new PaperSizeInfo();
                                String name = CNMLStandardSizeInfo.getValue(key, "name");
                                if (name != null) {
                                    info.name = name;
                                    String unit = CNMLStandardSizeInfo.getValue(key, "type");
                                    if (unit != null) {
                                        info.unit = unit;
                                    }
                                    String sizeWidth = CNMLStandardSizeInfo.getValue(key, "width");
                                    if (sizeWidth != null) {
                                        info.width = Double.parseDouble(sizeWidth);
                                    }
                                    String sizeHeight = CNMLStandardSizeInfo.getValue(key, "height");
                                    if (sizeHeight != null) {
                                        info.height = Double.parseDouble(sizeHeight);
                                    }
                                    String resolutionX = CNMLStandardSizeInfo.getValue(key, "resolutionX");
                                    if (resolutionX != null) {
                                        info.resolutionX = Integer.parseInt(resolutionX);
                                    }
                                    String resolutionY = CNMLStandardSizeInfo.getValue(key, "resolutionY");
                                    if (resolutionY != null) {
                                        info.resolutionY = Integer.parseInt(resolutionY);
                                    }
                                }
                            } else {
                                info = null;
                            }
                            if (info != null) {
                                sizeList.add(info);
                            }
                        }

                        // Page width in points.
                        String widthName = CNMLStandardSizeInfo.getValue(copySize, "name");
                        // The width stays 0.0 when no entry's name matches copySize's name or when
                        // the unit is unrecognised. A matching entry needs a non-null unit,
                        // because a switch on a null String throws. Example: 210 mm gives 210 /
                        // 25.4 * 72 = 595.3 points. A pixel entry is divided by resolutionX first
                        // and is skipped when that value is zero.
                        double pageWidth = 0.0;
                        if (!CNMLJCmnUtil.isEmpty(sizeList)) {
                            for (PaperSizeInfo info : sizeList) {
                                String name = info.name;
                                if (!CNMLJCmnUtil.isEmpty(name) && name.equals(widthName)) {
                                    switch (info.unit) {
                                        case "mm":
                                            pageWidth = info.width / 25.4 * 72.0;
                                            break;
                                        case "inch":
                                            pageWidth = info.width * 72.0;
                                            break;
                                        case "pixel":
                                            if (info.resolutionX > 0) {
                                                pageWidth = info.width / info.resolutionX * 72.0;
                                            }
                                            break;
                                        case "point":
                                            pageWidth = info.width;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                            }
                        }

                        // Page height in points.
                        String heightName = CNMLStandardSizeInfo.getValue(copySize, "name");
                        // This is the same lookup as the width, but it reads height and
                        // resolutionY. A pixel entry with a zero resolutionY leaves the height at
                        // 0.0.
                        double pageHeight = 0.0;
                        if (!CNMLJCmnUtil.isEmpty(sizeList)) {
                            for (PaperSizeInfo info : sizeList) {
                                String name = info.name;
                                if (!CNMLJCmnUtil.isEmpty(name) && name.equals(heightName)) {
                                    switch (info.unit) {
                                        case "mm":
                                            pageHeight = info.height / 25.4 * 72.0;
                                            break;
                                        case "inch":
                                            pageHeight = info.height * 72.0;
                                            break;
                                        case "pixel":
                                            if (info.resolutionY > 0) {
                                                pageHeight = info.height / info.resolutionY * 72.0;
                                            }
                                            break;
                                        case "point":
                                            pageHeight = info.height;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                            }
                        }

                        pageInfo.width = pageWidth;
                        pageInfo.height = pageHeight;
                        // A failed page cancels and drops the creator. As with openDocument, the
                        // two library codes become 1 and 4, and any other result is kept as the
                        // status.
                        int addPage = pdfCreator.addPage(pageInfo, true);
                        if (addPage != 0) {
                            pdfCreator.cancel(true);
                            pdfCreator = null;
                        }
                        if (addPage == 33956096) {
                            status = 1;
                        } else if (addPage == 33960199) {
                            status = 4;
                        } else {
                            status = addPage;
                        }
                    } else {
                        status = 0;
                    }
                }

                // closeDocument runs only when every earlier step returned 0. The creator is
                // released afterwards, so every path leaves pdfCreator null.
                if (status == 0) {
                    status = pdfCreator.closeDocument(true);
                    pdfCreator = null;
                }
                if (status == 33956096) {
                    status = 1;
                } else if (status == 33960199) {
                    status = 4;
                }
            } else {
                // A missing output path or saved image path is reported as status 1.
                status = 1;
            }

            // On success the progress dialog is dismissed and its reference dropped. Status 4
            // shows the CAPTURE_SAVE_ERROR_TAG dialog; every other failure shows the
            // CAPTURE_SAVE_MEMORY_ERROR_TAG dialog, and SaveErrorListener handles both.
            if (status == 0) {
                if (progressDialog != null) {
                    Dialog dialog = progressDialog.getDialog();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    progressDialog = null;
                }
            } else if (status == 4) {
                dismissSaveDialog();
                showErrorDialog(2131887014, CAPTURE_SAVE_ERROR_TAG);
            } else {
                dismissSaveDialog();
                showErrorDialog(2131886943, CAPTURE_SAVE_MEMORY_ERROR_TAG);
            }
        } else if (result == 4) {
            dismissSaveDialog();
            showErrorDialog(2131887014, CAPTURE_SAVE_ERROR_TAG);
        } else if (result == 1) {
            dismissSaveDialog();
            showErrorDialog(2131886943, CAPTURE_SAVE_MEMORY_ERROR_TAG);
        }
    }


    /**
     * @param img Image to rotate.
     * @param orient Orientation code of the image.
     */
    public static void applyRotation(@Nullable ImageView img, int orient) {

        // The first matrix moves the bitmap centre to the origin, rotates by the parsed degrees,
        // then moves the image to the view centre. Example: a 400 x 300 bitmap in a 1000 x 800
        // view is shifted by (-200, -150), rotated, then shifted by (500, 400).
        if (img != null) {
            Matrix matrix = new Matrix();
            int degrees = CNMLACmnUtil.parseOrientation(orient);
            Bitmap unrotated = null;

            if (img.getDrawable() instanceof BitmapDrawable) {

                unrotated = ((BitmapDrawable)img.getDrawable()).getBitmap();
                if (unrotated != null) {
                    int width = unrotated.getWidth();
                    int height = unrotated.getHeight();

                    int edgeX = img.getWidth();
                    int edgeY = img.getHeight();

                    matrix.postTranslate(-(width / 2.0F), -(height / 2.0F));
                    matrix.postRotate(degrees);
                    matrix.postTranslate(edgeX / 2.0F, edgeY / 2.0F);

                    img.setImageMatrix(matrix);

                    if (img.getDrawable() instanceof BitmapDrawable) {
                        Bitmap rotated = ((BitmapDrawable)img.getDrawable()).getBitmap();
                        if (rotated != null) {

                            int parentWidth = img.getWidth();
                            int parentHeight = img.getHeight();

                            int childWidth = rotated.getWidth();
                            int childHeight = rotated.getHeight();

                            // At 90 or 270 degrees the on-screen width and height swap, so the fit
                            // below is computed on the swapped sizes.
                            if ((degrees == 90) || (degrees == 270)) {
                                childWidth = rotated.getHeight();
                                childHeight = rotated.getWidth();
                            } else {
                                // Do nothing.
                            }

                            if ((childWidth > 0)
                                    && (childHeight > 0)) {

                                // Scaling is added on top of the rotation, around the view centre,
                                // using the smaller ratio so the whole image fits. Example: at 90
                                // degrees a 400 x 300 bitmap counts as 300 x 400 in a 1000 x 800
                                // view, giving scale min(3.33, 2.0) = 2.0.
                                if (((parentWidth > 0) && (childWidth != parentWidth))
                                        || ((parentHeight > 0) && (childHeight != parentHeight))) {

                                    matrix = img.getImageMatrix();
                                    float scale = Math.min((float) parentWidth / (float) childWidth,
                                            (float) parentHeight / (float) childHeight);

                                    matrix.postTranslate(-parentWidth / 2F, -parentHeight / 2F);
                                    matrix.postScale(scale, scale);
                                    matrix.postTranslate(parentWidth / 2F, parentHeight / 2F);

                                    img.setImageMatrix(matrix);
                                } else {
                                    // Do nothing.
                                }
                            } else {
                                // Do nothing.
                            }
                        } else {
                            // Do nothing.
                        }

                    } else {
                        // Do nothing.
                    }
                } else {
                    // Do nothing.
                }
            } else {
                // Do nothing.
            }
            // The view is invalidated in every non-null case, so the next draw picks up whatever
            // matrix is now set.
            img.invalidate();
        } else {
            // Do nothing.
        }
    }


    /**
     * @param errId The resource to convert to a string.
     * @param tag An object to tag the dialog to show.
     */
    public final void showErrorDialog(int errId, @NonNull String tag ) {

        // Nothing is shown when no fragment manager is available or a dialog with the same tag
        // already exists; in that case the method clears mClickedFlg itself. When the dialog is
        // shown, SaveErrorListener clears the flag on dismissal.
        FragmentManager fManager = getActivityFragmentManager();
        if ((fManager != null)
                && (fManager.findFragmentByTag(tag) == null)) {
            ConfirmDialog.ResultListener listener = new SaveErrorListener();
            ConfirmDialog dialog = ConfirmDialog.newWithMessageIds(
                    listener, errId, R.string.IDS_BUTTON_BTN_OK, 0, true);
            dialog.showDialog(fManager, tag);
        } else {
            mClickedFlg = false;
        }
    }


    /**
     * @param filterType The current filter when switching filters.
     */
    public final void updateFilterButtons(@NonNull int filterType) {

        // filterType is stored even when the views are missing. Only filter 4 shows the original;
        // every other filter shows the corrected view, whatever correctedBitmap currently holds.
        this.filterType = filterType;

        if ((reviseButton != null)
                && (correctedImage != null)
                && (originalImage != null)) {
            if (filterType == 4) {
                correctedImage.setVisibility(View.INVISIBLE);
                originalImage.setVisibility(View.VISIBLE);

            } else {
                correctedImage.setVisibility(View.VISIBLE);
                originalImage.setVisibility(View.INVISIBLE);

            }
        } else {
            // Do nothing.
        }
    }


    /**
     * @param visibility The desired visibility for the browse/control heading and layout areas.
     */
    public final void setControlsVisibility(int visibility) {
        // mClickedFlg follows the layout: visible blocks taps, and any other visibility allows
        // them. When controlLayout is null, nothing changes, including the flag.
        if (controlLayout != null) {

            if (visibility == View.VISIBLE){
                mClickedFlg = true;
            } else {
                mClickedFlg = false;
            }

            controlLayout.setVisibility(visibility);
        } else {
            // Do nothing.
        }
    }


    public final class ReviseSettingListener extends BaseDialogFragment implements ListDialog.ListResultListener {

        @Override
        public final void onShown(String tag, AlertDialog dialog) {
            // Do nothing.
        }


        /**
         * @param which Button, dismiss or positive.
         * @param selection The index the user picked.
         * @param tag Which dialog to dismiss.
         */
        @Override
        public final void onDismissed(int which, int selection, String tag) {

            // A which value of 2 leaves the filter unchanged. Otherwise positions 0 to 3 map to
            // filters 1 to 4, and an unknown position falls back to 1.
            int newMode = 1;

            if (which != 2) {

                switch(selection) {
                    case 0:
                        newMode = 1;
                        break;
                    case 1:
                        newMode = 2;
                        break;
                    case 2:
                        newMode = 3;
                        break;
                    case 3:
                        newMode = 4;
                        break;
                }

                if (filterType != newMode) {

                    // A new correction runs only when the chosen filter is not none and its result
                    // is not already in correctedBitmap. Example: after a document result
                    // (previousFilterType 1), choosing whiteboard 1 starts a correction, and its
                    // result sets previousFilterType to 2. Choosing none then shows the original.
                    // Choosing whiteboard 1 again only toggles the views.
                    if ((newMode == 4)
                            || (newMode == previousFilterType)) {
                        updateFilterButtons(newMode);
                    } else {
                        filterType = newMode;

                        // filterType is set before the correction starts, so previousFilterType
                        // will record this filter when the result arrives. controlLayout stays
                        // shown until that callback hides it.
                        setControlsVisibility(View.VISIBLE);

                        if (newMode == 1) {
                            CNMLGSTCorrectionService.correctBrightness(sourceBitmap,
                                    CNMLGSTTargetType.DOCUMENT);
                        } else if (newMode == 2) {
                            CNMLGSTCorrectionService.correctBrightness(sourceBitmap,
                                    CNMLGSTTargetType.WHITE_BOARD_1);
                        } else if (newMode == 3) {
                            CNMLGSTCorrectionService.correctBrightness(sourceBitmap,
                                    CNMLGSTTargetType.WHITE_BOARD_2);
                        }

                    }
                } else {
                    // Do nothing.
                }
            }
            // Clicks are re-enabled on every path, including when the dialog is cancelled.
            enableClickAfterFilter(CaptureFragment2.this);
        }
    }


    public final class CompressionSettingListener extends BaseDialogFragment implements ListDialog.ListResultListener{

        @Override
        public final void onShown(String tag, AlertDialog dialog) {
            // Do nothing.
        }


        /**
         * @param which Button, dismiss or positive.
         * @param selection The index the user picked.
         * @param tag Which dialog to dismiss.
         */
        @Override
        public final void onDismissed(int which, int selection, String tag) {

            // A which value of 2 skips recording, the mode change and the save. Clicks are
            // re-enabled either way.
            if (which != 2) {

                // Usage is recorded for the filter in effect and for the compression choice before
                // PrintHelper.release. The analytics events carry the same choices as strings.
                PrintHelper.record(FeatureKey.EXEC_CAPTURE);
                if (filterType == 1) {
                    PrintHelper.record(FeatureKey.EXEC_CAPTURE_SETTING_DOCUMENT);
                    logFilterSelection(CaptureFragment2.this, "document");
                } else if (filterType == 2) {
                    PrintHelper.record(FeatureKey.EXEC_CAPTURE_SETTING_WHITEBOARD1);
                    logFilterSelection(CaptureFragment2.this, "whiteboard1");
                } else if (filterType == 3) {
                    PrintHelper.record(FeatureKey.EXEC_CAPTURE_SETTING_WHITEBOARD2);
                    logFilterSelection(CaptureFragment2.this, "whiteboard2");
                } else {
                    PrintHelper.record(FeatureKey.EXEC_CAPTURE_SETTING_NONE);
                    logFilterSelection(CaptureFragment2.this, "none");
                }

                // Position 0, or any position other than 1 and 2, records no compression feature
                // and sets mode 1.
                if (1 == selection) {
                    compressionMode = 2;
                    PrintHelper.record(FeatureKey.EXEC_CAPTURE_SETTING_REDUCTION_MIDDLE);
                    logCompressionSelection(CaptureFragment2.this, "low_compression");
                } else if (2 == selection) {
                    compressionMode = 3;
                    PrintHelper.record(FeatureKey.EXEC_CAPTURE_SETTING_REDUCTION_LOW);
                    logCompressionSelection(CaptureFragment2.this, "high_compression");
                } else {
                    compressionMode = 1;
                    logCompressionSelection(CaptureFragment2.this, "original");
                }
                PrintHelper.release();

                FragmentManager fManager = CaptureFragment2.this.getActivityFragmentManager();

                // The save runs inside the progress dialog through CaptureSaveTask. The tag check
                // keeps a second save from starting while one is already shown.
                if ((fManager != null)
                        && (fManager.findFragmentByTag(SAVE_DIALOG_TAG) == null)) {

                    String strTitle = MyApplication.getAppContext()
                            .getString(R.string.IDS_BUTTON_TITLE_CAPTURE_SAVE_PROGRESS);

                    String strMessage = MyApplication.getAppContext()
                            .getString(R.string.IDS_LBL_MSG_PLEASE_WAIT);

                    progressDialog = ProgressDialogFragment.newInstance(new CaptureSaveTask(CaptureFragment2.this),
                            strTitle, strMessage, false);

                    progressDialog.showDialog(fManager, SAVE_DIALOG_TAG);
                } else {
                    // Do nothing.
                }
            } else {
                // Do nothing.
            }
            enableClickAfterCompression(CaptureFragment2.this);
        }
    }


    public class SaveDialogListener extends BaseDialogFragment implements ProgressDialogFragment.ProgressListener{

        /**
         * Save request in flight. When the dialog ends or is cancelled, its listener field is
         * cleared and the reference dropped, detaching it from this screen.
         */
        public BitmapSaver pendingRequest = null;


        /**
         * Called with the method the user chose.
         * @param which Button, dismiss or positive.
         * @param tag Which dialog to dismiss.
         */
        @Override
        public final void onDialogDismissed(int which, String tag) {

            if (pendingRequest != null) {
                pendingRequest.listener = null;
                pendingRequest = null;
            } else {
                // Do nothing.
            }

            // A which value of 2 ends without saving. Otherwise the save counts as done only when
            // an activity listener exists, outputPath is set and the path exists as a file or
            // directory.
            if (which != 2) {
                final int SAVE_FAIL = 0;
                final int SAVE_SUCCESS = 1;

                int result = SAVE_FAIL;

                FileHolder fileInfo = new FileHolder();

                if ((getActivityListener(CaptureFragment2.this) != null)
                        && (outputPath != null)) {

                    CNMLACmnLog.outObjectMethod(3, fileInfo, "createCaptureImageDocument");

                    // Up to Build.VERSION_CODES.P the PDF is used where it was written. On later
                    // versions it must also be copied into the folder tree stored under the
                    // directory_for_scan preference, and a missing or unusable grant, or a failed
                    // copy, leaves the save failed.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        try {
                            File file = new File(outputPath);
                            if ((file.isDirectory()) || (file.isFile())) {

                                fileInfo.file = file;
                                PrintableFile print = new PrintableFile(file);
                                ArrayList<PrintableFile> files = new ArrayList<PrintableFile>(1);
                                files.add(print);
                                // The single PDF is published through SessionState.pendingItems
                                // for the screens that follow.
                                SessionState.pendingItems = files;

                                result = SAVE_SUCCESS;
                            } else {
                                // Do nothing.
                            }
                        } catch (NullPointerException err) {
                            CNMLACmnLog.out(err);
                        }
                    } else {
                        try {
                            File file = new File(outputPath);
                            if ((file.isDirectory()) || (file.isFile())) {
                                fileInfo.file = file;

                                // Copy the file into the folder chosen for scans.
                                Context mContext = MyApplication.getAppContext();
                                String uriStr = null;
                                SharedPreferences pref = mContext.getSharedPreferences("directory_for_scan", Context.MODE_PRIVATE);
                                uriStr = pref.getString("directory_for_scan.uri", null);

                                boolean bRetCopy = false;
                                if (!CNMLJCmnUtil.isEmpty(uriStr)) {
                                    DocumentFile documentDir = null;
                                    Uri uri = Uri.parse(uriStr);
                                    documentDir = DocumentFile.fromTreeUri(MyApplication.getAppContext(), uri);

                                    if (documentDir != null && documentDir.exists() && documentDir.canRead() && documentDir.canWrite()) {
                                        String fileNameWithoutExt = file.getName();
                                        bRetCopy = FileUtil.copyFile(file, documentDir, FileTypes.getMimeType(FileTypes.Type.PDF), fileNameWithoutExt);
                                    }
                                }

                                if (bRetCopy) {
                                    PrintableFile print = new PrintableFile(file);
                                    ArrayList<PrintableFile> files = new ArrayList<PrintableFile>(1);
                                    files.add(print);
                                    SessionState.pendingItems = files;

                                    result = SAVE_SUCCESS;
                                } else {
                                    // Do nothing.
                                }
                            } else {
                                // Do nothing.
                            }
                        } catch (NullPointerException err) {
                            CNMLACmnLog.out(err);
                        }
                    }
                } else {
                    // Do nothing.
                }

                if (result == SAVE_SUCCESS) {

                    // requireActivity must be a MainActivity, or the cast throws. Any printer that
                    // is neither a PrinterDeviceInfo nor a PrintServerDeviceInfo, including null,
                    // takes the conversion path; those two types go on to the preview screen.
                    Printer pr = ((MainActivity) CaptureFragment2.this.requireActivity()).printerSelector.getSelectedPrinter();

                    if ((!(pr instanceof PrinterDeviceInfo)) && (!(pr instanceof PrintServerDeviceInfo))) {
                        CNMLPathUtil.clearFiles(8, true);

                        // Copied into final locals for the intent. The job receives the PDF as a
                        // file URI, plus borderless printing and the paperSize code.
                        final String pdfPath = outputPath;
                        final int printConfigPaperSize = paperSize;

                        if ((CaptureFragment2.this.getActivity() != null)
                                && ((MyApplication.getAppContext() != null))) {

                            Intent i = CaptureFragment2.this.createCopyIntent(CaptureFragment2.this.getActivity().getIntent());
                            i.setClass(MyApplication.getAppContext(), LocalFileConverterActivity.class);

                            // Create a file object from the path.
                            File fpdf = new File(pdfPath);
                            Uri imageUri = Uri.fromFile(fpdf);

                            PrintJobInfo printInfo = CaptureFragment2.this.getPrintIntentExtras(i);
                            printInfo.imageUri = imageUri;
                            CaptureFragment2.this.putPrintIntentExtras(i, printInfo);

                            JobOptions options = CaptureFragment2.this.getMiscIntentExtras(i);
                            options.borderless = true;
                            options.paperSize = printConfigPaperSize;
                            CaptureFragment2.this.putMiscIntentExtras(i, options);

                            CaptureFragment2.this.startActivity(i);
                        }

                        // The fragment finishes even when the activity or application context was
                        // missing and no intent was started.
                        CaptureFragment2.this.finish();

                    } else {

                        // Only the size family is passed on: 1 and 2 give A4, and 3 and 4 give
                        // Letter. Any other value leaves paperSizeName as it was.
                        switch(paperSize) {
                            case 1:
                            case 2:
                                DialogUtils.paperSizeName = "A4";
                                break;


                            case 3:
                            case 4:
                                DialogUtils.paperSizeName = "Letter";
                                break;

                            default:
                                break;
                        }

                        // Marks the capture as finished and commits that state, lifts the
                        // captureRunning block key and stores the storage root before moving to
                        // the preview screen.
                        DialogUtils.captureCompleted = true;
                        DialogUtils.commitCaptureState();
                        BlockKeyManager.removeBlockKey("captureRunning");
                        SessionState.pendingSettings = StorageRoot.getInstance();

                        ScreenNavigator.navigate(CaptureFragment2.this.getActivity(), ScreenType.SCN007_PREVIEW_CAMERA, null, null);
                    }
                } else {
                    // Do nothing.
                }
            }
        }


        /**
         * Called when saving is canceled.
         * @param tag Which dialog was canceled.
         */
        @Override
        public final void onCanceled(String tag) {
            // Cancelling the progress dialog re-enables taps and detaches the request. It also
            // cancels queued work under the CaptureSaveBitmap key and discards any PDF creator
            // still open.
            enableClickFromView(CaptureFragment2.this);
            if (pendingRequest != null) {
                pendingRequest.listener = null;
                pendingRequest = null;
            } else {
                // Do nothing.
            }

            CNMLOperationManager.cancelOperations("CaptureSaveBitmap", false);

            if (pdfCreator != null) {
                pdfCreator.cancel(true);
                pdfCreator = null;
            } else {
                // Do nothing.
            }
        }
    }


    public final class SaveErrorListener extends BaseDialogFragment implements ConfirmDialog.ResultListener {

        @Override
        public final void onShown(String tag, AlertDialog dialog) {
            // Do nothing.
        }


        /**
         * Called with the method the user chose.
         * @param which Button, dismiss or positive.
         * @param tag Which dialog to dismiss.
         */
        @Override
        public final void onDialogDismissed(int which, String tag) {

            // Both save error dialogs lead to the same exit: clearing cached files and navigating
            // to DUMMY_VIEW. Dialogs with other tags only re-enable taps.
            if ((tag != null) && (tag.equals(CAPTURE_SAVE_ERROR_TAG))
                    || (tag != null) && (tag.equals(CAPTURE_SAVE_MEMORY_ERROR_TAG))) {
                CNMLPathUtil.clearFiles(8, true);
                ScreenNavigator.navigate(CaptureFragment2.this.getActivity(), ScreenType.DUMMY_VIEW, null, null);
            } else {
                // Do nothing.
            }
            enableClickAfterSave(CaptureFragment2.this);
        }
    }


    public final class CorrectionSkipListener extends BaseDialogFragment implements ConfirmDialog.ResultListener {

        @Override
        public final void onShown(String tag, AlertDialog dialog) {
            // Do nothing.
        }


        /**
         * Called with the method the user chose.
         * @param which Button, dismiss or positive.
         * @param tag Which dialog to dismiss.
         */
        @Override
        public final void onDialogDismissed(int which, String tag) {

            // Navigates to DUMMY_VIEW only when the tag is null or differs from
            // CAPTURE_CORRECTION_SKIP_TAG. The skip dialog, shown with that tag, closes without
            // switching.
            if ((tag == null) || (!tag.equals(CAPTURE_CORRECTION_SKIP_TAG))) {
                CaptureFragment2.this.switchFragment(ScreenType.DUMMY_VIEW);
            } else {
                // Do nothing.
            }
        }
    }


    /**
     * @param cns The correction service.
     * @param path The path of the image.
     * @param noResult The result code of the correction.
     * @param mask The corrected image.
     */
    @Override
    public final void gstCorrectBrightnessFinishNotify(@Nullable CNMLGSTCorrectionService cns, @Nullable String path,
                                                 int noResult, @Nullable Bitmap mask) {
        // Success needs both a zero code and a mask. The mask replaces correctedBitmap after the
        // old bitmap is recycled, and previousFilterType records which filter produced it.
        if ((noResult == 0)
                && (mask != null)) {

            previousFilterType = filterType;

            if ((correctedBitmap != null)
                    && (!correctedBitmap.isRecycled())) {
                try {
                    correctedBitmap.recycle();
                } catch (Throwable err) {
                    CNMLACmnLog.out(err);
                }
            } else {
                // Do nothing.
            }
            correctedBitmap = mask;

            try {
                // View work is posted to the main looper rather than done in this callback. If
                // building the runnable runs out of memory, an error dialog is posted instead.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                ShowCorrectedRunnable showIt = new ShowCorrectedRunnable(CaptureFragment2.this);
                mainHandler.post(showIt);
            } catch (OutOfMemoryError oom) {
                CNMLACmnLog.out(oom);
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {

                    @Override
                    public final void run() {

                        showErrorDialog(
                                2131886942,
                                CAPTURE_SAVE_MEMORY_ERROR_TAG);
                    }
                });
            }
        } else {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {

                @Override
                public final void run() {

                    // Code -1 offers the skip dialog. Any other failure shows the original and
                    // disables the revise controls. Both paths fall back to the none filter and
                    // hide controlLayout, which re-enables taps.
                    if (noResult == -1) {

                        String str007 = getString(2131886946);

                        FragmentManager fManager = getActivityFragmentManager();
                        if ((fManager != null)
                                && (fManager.findFragmentByTag(CAPTURE_CORRECTION_SKIP_TAG) == null)) {
                            ConfirmDialog.ResultListener listener = new CorrectionSkipListener();
                            ConfirmDialog dialog = ConfirmDialog.newWithMessages(
                                    listener, str007, MyApplication.getAppContext().getString(R.string.IDS_BUTTON_BTN_OK), null);
                            dialog.showDialog(fManager, CAPTURE_CORRECTION_SKIP_TAG);
                        } else {
                            // Do nothing.
                        }
                    } else {
                        if (correctedImage != null) {
                            correctedImage.setVisibility(View.INVISIBLE);
                        } else {
                            // Do nothing.
                        }
                        if (originalImage != null) {
                            originalImage.setVisibility(View.VISIBLE);
                        } else {
                            // Do nothing.
                        }

                        if ((reviseButton != null)
                                && (secondaryButton != null)
                                && (statusText != null)) {
                            reviseButton.setEnabled(false);
                            secondaryButton.setEnabled(false);
                            statusText.setEnabled(false);
                        } else {
                            // Do nothing.
                        }
                    }
                    updateFilterButtons(4);

                    setControlsVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Sends a capture_filter analytics event with the filter name under the key selection.
     */
    public static void logFilterSelection(CaptureFragment2 fragment, String selection) {

        Bundle bundle = new Bundle();
        bundle.putString("selection", selection);

        AnalyticsLogger.logEvent("capture_filter", bundle);
    }

    /**
     * Sends a capture_compression analytics event with the chosen level under the key selection.
     */
    public static void logCompressionSelection(CaptureFragment2 fragment, String selection) {

        Bundle bundle = new Bundle();
        bundle.putString("selection", selection);

        AnalyticsLogger.logEvent("capture_compression", bundle);
    }

    /**
     * The four enableClick helpers all clear mClickedFlg, and each is called from a different
     * dialog's listener: save cancel, save error, filter list and compression list.
     */
    public static void enableClickFromView(CaptureFragment2 fragment) {

        fragment.mClickedFlg = false;
    }


    public static void enableClickAfterSave(CaptureFragment2 fragment) {

        fragment.mClickedFlg = false;
    }


    public static void enableClickAfterFilter(CaptureFragment2 fragment) {

        fragment.mClickedFlg = false;
    }


    public static void enableClickAfterCompression(CaptureFragment2 fragment) {

        fragment.mClickedFlg = false;
    }


    /**
     * Exposes the inherited activity listener. SaveDialogListener requires it to be non-null
     * before it treats a save as complete.
     */
    public static ActivityListener getActivityListener(CaptureFragment2 fragment) {

        return fragment.mActivityListener;
    }
}
