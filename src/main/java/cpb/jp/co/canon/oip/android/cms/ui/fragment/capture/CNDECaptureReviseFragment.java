/*
 * Shows a captured page before and after brightness correction, lets the user rotate it and pick a
 * correction and a compression setting, and turns the chosen bitmap into a one-page PDF. The
 * capture state arrives through ViewUtil.trapezoidReviseState in onActivityCreated, which starts a
 * first correction. The correction service reports back through gstCorrectBrightnessFinishNotify,
 * which swaps the previews. Saving goes from the compression dialog to a progress dialog whose
 * shown callback queues a BitmapSaver; the saver's result reaches onCapturePdfCreated, which
 * builds the PDF, and dismissing the progress dialog hands the PDF to the next screen. The
 * inherited mClickedFlg tap guard is shared by all of these: it is set while the wait layout or a
 * dialog is up, and the dialog listeners and setWaitVisibility clear it when a step ends.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.capture;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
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
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cpb.jp.co.canon.android.cnml.util.pdf.CNMLPDFCreator;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEListDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEProgressDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseFragment;

import status.PowerStatus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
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
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.LocalFileConverterActivity;

import app.webarchive.JobOptions;
import app.webarchive.PrintJobInfo;

import app.capture.PageData;

import app.imagecapture.BitmapSaver;

import analytics.Analytics;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager;

import j8.AppContextHolder;
import app.network.FileUtil;
import analytics.AnalyticsLogger;
import app.printer.select.FileHolder;
import n7.DialogShower;
import dialoglistener.BaseDialogListener;
import app.document.PrintableFile;
import app.document.StorageRoot;
import filetype.FileTypeUtil;
import papersize.PaperSizeTable;
import model.TextInfo;
import model.JobParams;
import app.printer.discovery2.PrintServerDeviceInfo;
import app.printer.discovery2.PrinterDeviceInfo;
import l7.ScreenRouter;
import sizeinfo.SizeEntry;
import util.ViewUtil;

/**
 * Screen that corrects the brightness of a captured image and saves it as a PDF.
 */
public class CNDECaptureReviseFragment
        extends CNDEBaseFragment
        implements View.OnClickListener, CNMLGSTCorrectionService.CorrectBrightnessReceiverInterface,
        BitmapSaver.ResultListener {

    /**
     * Current correction mode (1: document, 2: whiteboard 1, 3: whiteboard 2, 4: none).
     */
    @NonNull
    public int correctionMode = 1;

    /**
     * Correction mode of the last corrected bitmap.
     */
    @NonNull
    public int previousCorrectionMode = 4;

    public static final int DEFAULT_ARG = 0;

    /**
     * Labels of the correction setting list.
     */
    @NonNull
    public final ArrayList<Integer> correctionLabels = new ArrayList<Integer>() {
        {
            // The order matters: CorrectionSettingListener maps the checked index 0 to 3 onto
            // modes 1 to 4, so the label at index i must describe mode i + 1.
            add(R.string.gl_CorrectionSettingList_Document);
            add(R.string.gl_CorrectionSettingList_Whiteboard_1);
            add(R.string.gl_CorrectionSettingList_Whiteboard_2);
            add(R.string.gl_CorrectionSettingList_None);
        }
    };

    /**
     * Labels of the compression setting list.
     */
    @NonNull
    public final ArrayList<Integer> compressionLabels = new ArrayList<Integer>() {
        {
            // CompressionSettingListener turns checked index 0, 1 and 2 into compressionMode 1, 2
            // and 3, so this order must match that mapping.
            add(R.string.gl_CompressionSetting_Original);
            add(R.string.gl_CompressionSetting_Low);
            add(R.string.gl_CompressionSetting_High);
        }
    };

    /**
     * Compression setting chosen for saving (1: original).
     */
    @NonNull
    public int compressionMode = 1;

    /**
     * Preview of the corrected image.
     */
    @Nullable
    public ImageView brightnessOnView;

    /**
     * Preview of the original image.
     */
    @Nullable
    public ImageView brightnessOffView;

    /**
     * Rotate button; its click steps the rotation field and re-applies it to both previews.
     */
    @Nullable
    public ImageView rotateButton;

    /**
     * Tappable row that opens the correction list; it, its icon and its text are disabled when a
     * correction fails with a result other than -1.
     */
    @Nullable
    public LinearLayout correctionLayout;

    @Nullable
    public ImageView correctionIcon;

    @Nullable
    public TextView correctionText;

    /**
     * Save button; its click opens the compression list, which leads on to saving.
     */
    public TextView saveButton;

    /**
     * Layout shown while a correction is running.
     */
    public LinearLayout waitLayout;

    /**
     * Uncorrected capture taken from captureSettings; every correction starts from it, and mode 4
     * saves it as it is.
     */
    public Bitmap originalBitmap;

    /**
     * Latest bitmap from the correction service, replaced and recycled on each successful
     * correction; modes 1 to 3 save it.
     */
    public Bitmap correctedBitmap;

    /**
     * Save progress dialog, set when the compression choice is confirmed and cleared by
     * onCapturePdfCreated when saving ends or fails.
     */
    public CNDEProgressDialog progressDialog = null;

    /**
     * Settings handed over from the trapezoid revise screen.
     */
    @Nullable
    public PageData captureSettings = null;

    /**
     * Orientation code passed to CNMLACmnUtil.parseOrientation.
     */
    public int rotation = 1;

    /**
     * PDF creator in use, kept so onDialogCancelled can cancel it; set to null as soon as creation
     * finishes or fails.
     */
    public CNMLPDFCreator pdfCreator = null;

    /**
     * Directory taken from captureSettings.sourcePath; the PDF file is created inside it, and it
     * is handed back to the previous screen on the back key.
     */
    public String tempDirPath = null;

    /**
     * Path from CNMLFileUtil.createEmptyFilePath for the last PDF, read when the progress dialog
     * is dismissed to pass the PDF on.
     */
    public String outputPath = null;

    /**
     * Copy size (1: A4 portrait, 2: A4 landscape, 3: Letter portrait, 4: Letter landscape).
     */
    public int copySize = 1;

    public CNDECaptureReviseFragment() {
        // This label list is built but never kept.
        new ArrayList<Integer>() {
            {
                add(R.string.gl_CorrectionSetting_Document);
                add(R.string.gl_CorrectionSetting_Whiteboard_1);
                add(R.string.gl_CorrectionSetting_Whiteboard_2);
                add(R.string.gl_CorrectionSetting_None);
            }
        };
    }

    /**
     * Stops the correction service before the screen is left, pairing with the initialize call and
     * receiver registration in onCreateView.
     */
    @Override
    public boolean beforeSwitchFragment() {
        super.beforeSwitchFragment();
        CNMLGSTCorrectionService.terminate();
        return true;
    }

    /**
     * Receives the result of a brightness correction.
     *
     * @see CNMLGSTCorrectionService
     */
    @Override
    public void gstCorrectBrightnessFinishNotify(@Nullable CNMLGSTCorrectionService service,
                                                 @Nullable String errorCode,
                                                 int result,
                                                 @Nullable Bitmap bitmap) {
        // A result of 0 with a bitmap is a success; any other result, or a null bitmap, takes the
        // failure branch below. previousCorrectionMode records the mode that produced
        // correctedBitmap, so CorrectionSettingListener can switch back to that mode later without
        // running the correction again.
        if (result == 0 && bitmap != null) {
            previousCorrectionMode = correctionMode;
            // Discarding old bitmap.
            if (correctedBitmap != null && !correctedBitmap.isRecycled()) {
                try {
                    // The previous result is neither shown nor saved once it is replaced, so it is
                    // recycled before the field is overwritten; a failure while recycling is only
                    // logged.
                    correctedBitmap.recycle();
                } catch (Throwable ignore) {
                    CNMLACmnLog.out(ignore);
                }
            }
            correctedBitmap = bitmap;

            // All view work is posted to the main looper, so the previews change on the UI thread
            // whatever thread delivers the result.
            try {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        if (brightnessOnView != null && brightnessOffView != null) {
                            brightnessOnView.setVisibility(View.VISIBLE);
                            brightnessOffView.setVisibility(View.INVISIBLE);
                            // The view may not be laid out yet, so the fitted copy is made in a
                            // pre-draw listener, when getWidth and getHeight are known. The
                            // listener removes itself only after a fitted bitmap was set, so a
                            // null result from createFittedBitmap is retried on the next draw.
                            ViewTreeObserver vto = brightnessOnView.getViewTreeObserver();
                            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    if (brightnessOnView != null && correctedBitmap != null) {
                                        Bitmap under = createFittedBitmap(brightnessOnView, correctedBitmap);
                                        if (under != null) {
                                            // The bitmap currently shown in the corrected preview
                                            // is recycled before the new fitted copy replaces it.
                                            if ((BitmapDrawable) brightnessOnView.getDrawable() != null) {
                                                Bitmap bitmap = ((BitmapDrawable) brightnessOnView.getDrawable()).getBitmap();
                                                if (bitmap != null && !bitmap.isRecycled()) {
                                                    try {
                                                        bitmap.recycle();
                                                    } catch (Throwable ignore) {
                                                        CNMLACmnLog.out(ignore);
                                                    }
                                                }
                                            }
                                            brightnessOnView.setImageBitmap(under);
                                            brightnessOnView.getViewTreeObserver().removeOnPreDrawListener(this);
                                        }
                                        // rotateImageView scales by the current view and bitmap
                                        // sizes, so it runs on every pass, including right after
                                        // the new bitmap is set.
                                        rotateImageView(brightnessOnView, rotation);
                                    }
                                    return true;
                                }
                            });
                            // Forces a draw so the pre-draw listener added above gets to run.
                            brightnessOnView.invalidate();
                        }

                        // Correction finished: hide the wait layout.
                        setWaitVisibility(CNDECaptureReviseFragment.this, View.INVISIBLE);
                    }
                });
            } catch (OutOfMemoryError oom) {
                // When memory runs out here, the memory error dialog is shown; its listener clears
                // temporary files and returns to the top screen.
                CNMLACmnLog.out(oom);
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog(TAG_CAPTURE_SAVE_MEMORY_ERROR, R.string.ms_FailMemoryAllocate);
                    }
                });
            }
        } else {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    // A result of -1 only informs the user and leaves the previews as they are.
                    // Any other failure shows the original image and disables the correction row,
                    // so no further correction can be chosen.
                    if (result == -1) {
                        String message = getString(R.string.ms_Failed);
                        ScreenRouter screenManager = ScreenRouter.instance;
                        FragmentManager fm = screenManager.getFragmentManager();
                        // The tag check keeps a second failure from stacking a second alert on top
                        // of the first.
                        if (fm != null && fm.findFragmentByTag(TAG_CAPTURE_CORRECTION_SKIP) == null) {
                            CNDEAlertDialog dlg = CNDEAlertDialog.newInstance(
                                    new CorrectionSkipAlertListener(),
                                    message,
                                    AppContextHolder.context.getString(R.string.gl_Ok),
                                    null);
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.add(dlg, TAG_CAPTURE_CORRECTION_SKIP);
                            ft.commitAllowingStateLoss();
                        }
                    } else {
                        // Show the original image.
                        if (brightnessOnView != null) {
                            brightnessOnView.setVisibility(View.INVISIBLE);
                        }
                        if (brightnessOffView != null) {
                            brightnessOffView.setVisibility(View.VISIBLE);
                        }

                        // Correction is not available any more.
                        if (correctionLayout != null &&
                                correctionIcon != null &&
                                correctionText != null) {
                            correctionLayout.setEnabled(false);
                            correctionIcon.setEnabled(false);
                            correctionText.setEnabled(false);
                        }
                    }

                    // In both failure cases the mode falls back to 4, so a later save takes
                    // originalBitmap and not a stale or missing corrected bitmap.
                    setCorrectionMode(4);

                    // Hiding the wait layout also clears the tap guard that was held while the
                    // correction ran.
                    setWaitVisibility(CNDECaptureReviseFragment.this, View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Takes over the capture settings and starts the first correction.
     *
     * @param bundle Saved state data.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // get capture settings from holder.
        captureSettings = ViewUtil.trapezoidReviseState;
        // Without handed-over state nothing is drawn or corrected, and the wait layout and tap
        // guard set in onCreateView stay in place.
        if (captureSettings != null) {
            // get original image and temporary directory path.
            originalBitmap = captureSettings.bitmap;
            // sourcePath serves as the temporary directory for the PDF and is passed back
            // unchanged by onBackKey.
            tempDirPath = captureSettings.sourcePath;

            if (brightnessOffView != null) {
                // draw initial image data when draw completed.
                ViewTreeObserver vto = brightnessOffView.getViewTreeObserver();
                // Same deferred drawing as for the corrected preview: the fitted copy needs the
                // laid-out view size, and the listener stays registered until a copy was set.
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (brightnessOffView != null && originalBitmap != null) {
                            Bitmap under = createFittedBitmap(brightnessOffView, originalBitmap);
                            if (under != null) {
                                brightnessOffView.setImageBitmap(under);
                                brightnessOffView.getViewTreeObserver().removeOnPreDrawListener(this);
                            }
                            rotateImageView(brightnessOffView, rotation);
                        }
                        return true;
                    }
                });
                // The original is shown until the first correction result arrives; that correction
                // uses DOCUMENT, matching the initial correctionMode of 1.
                brightnessOffView.setVisibility(View.VISIBLE);
                brightnessOnView.setVisibility(View.INVISIBLE);

                // correct brightness of original image.
                CNMLGSTCorrectionService.correctBrightness(originalBitmap,
                        CNMLGSTTargetType.DOCUMENT);
            }
        }
    }

    /**
     * Returns to the trapezoid revise screen.
     *
     * @return always true
     */
    @Override
    public boolean onBackKey() {
        // While the wait layout or a dialog holds the tap guard, back is consumed without leaving
        // the screen.
        if (mClickedFlg) {
            return true;
        }

        // onDestroy recycles captureSettings.bitmap, so the state handed back carries null instead
        // of the bitmap; every other field is copied and the temporary directory is kept.
        if (captureSettings != null) {
            ViewUtil.trapezoidReviseState = new PageData(
                    captureSettings.name,
                    null,   // Discarding original bitmap.
                    captureSettings.paperType,
                    captureSettings.mode,
                    captureSettings.width,
                    captureSettings.height,
                    captureSettings.cornerPoints,
                    captureSettings.horizontalLines,
                    captureSettings.verticalLines,
                    captureSettings.candidates,
                    captureSettings.extraPoints,
                    captureSettings.outlinePoints,
                    tempDirPath
            );

            switchFragment(ScreenRouter.ScreenType.SET_CAPTURE_TRAPEZOID_REVISE_SETTING);
        }

        return true;
    }

    /**
     * Handles the rotate, correction and save buttons.
     *
     * @param v clicked view
     */
    @Override
    public void onClick(View v) {
        CNMLACmnLog.outObjectMethod(3, this, "onClick");
        // A null view or a set tap guard ignores the click. The guard is set before branching so a
        // quick second tap cannot open a second dialog.
        if (v == null || mClickedFlg) {
            return;
        }

        ScreenRouter screenManager = ScreenRouter.instance;
        FragmentManager fm = screenManager.getFragmentManager();

        mClickedFlg = true;
        if (v.getId() == R.id.set_revise_img_rotate) {
            // Each tap moves one step along the cycle 1, 5, 2, 7 and back to 1, so four taps
            // restore the start; any other value is left unchanged. Rotation finishes at once, so
            // the guard is released right after.
            switch (rotation) {
                case 1:
                    rotation = 5;
                    break;
                case 2:
                    rotation = 7;
                    break;
                case 5:
                    rotation = 2;
                    break;
                case 7:
                    rotation = 1;
                    break;
                default:
                    break;
            }
            rotateImageView(brightnessOffView, rotation);
            rotateImageView(brightnessOnView, rotation);
            mClickedFlg = false;
        } else if (v.getId() == R.id.captureRevise_Correction) {
            // The list opens with the current mode preselected; the guard stays set until
            // CorrectionSettingListener handles the closing.
            if (fm != null && fm.findFragmentByTag(TAG_CAPTURE_REVISE_SETTING) == null) {
                CNDEListDialog dlg = CNDEListDialog.newInstance(
                        new CorrectionSettingListener(),
                        R.string.gl_CorrectionSettingList,
                        0,
                        R.string.gl_Cancel,
                        toStringArray(correctionLabels),
                        PowerStatus.toIndex(correctionMode),
                        1);
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(dlg, TAG_CAPTURE_REVISE_SETTING);
                ft.commitAllowingStateLoss();
            }
        } else if (v.getId() == R.id.set_revise_img_save) {
            // The compression list always opens with index 0, the original size, preselected;
            // CompressionSettingListener releases the guard when it closes.
            if (fm != null && fm.findFragmentByTag(TAG_CAPTURE_COMPRESSION_SETTING) == null) {
                CNDEListDialog dlg = CNDEListDialog.newInstance(
                        new CompressionSettingListener(),
                        R.string.gl_CompressionSetting,
                        0,
                        R.string.gl_Cancel,
                        toStringArray(compressionLabels),
                        0,
                        0);
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(dlg, TAG_CAPTURE_COMPRESSION_SETTING);
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Re-applies the rotation of both previews after a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // rotateImageView centres and scales by the view size, which changes with the
        // configuration, so the rotation is re-applied on the next draw. Each listener removes
        // itself after running once.
        super.onConfigurationChanged(configuration);
        // The listener runs once on the next draw, when the view has its new size, and then
        // unregisters itself.
        if (brightnessOffView != null) {
            brightnessOffView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    rotateImageView(brightnessOffView, rotation);
                    if (brightnessOffView != null) {
                        brightnessOffView.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return true;
                }
            });
        }
        if (brightnessOnView != null) {
            brightnessOnView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    rotateImageView(brightnessOnView, rotation);
                    if (brightnessOnView != null) {
                        brightnessOnView.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Creates the views of this screen.
     *
     * @param container parent view
     * @param savedInstanceState Saved state data.
     * @return created view
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        view = inflater.inflate(R.layout.set_capture_revise, container, false);

        if (view != null) {
            // The service is set up and this fragment registered as its receiver here, before
            // onActivityCreated starts the first correction.
            CNMLGSTCorrectionService.initialize();
            CNMLGSTCorrectionService.setCorrectBrightnessReceiver(this);

            // Previews.
            brightnessOnView = (ImageView) view.findViewById(R.id.set_revise_img_brightness_on_preview);
            brightnessOffView = (ImageView) view.findViewById(R.id.set_revise_img_brightness_off_preview);

            rotateButton = (ImageView) view.findViewById(R.id.set_revise_img_rotate);

            // Correction setting button.
            correctionLayout = (LinearLayout) view.findViewById(R.id.captureRevise_Correction);
            correctionIcon = (ImageView) view.findViewById(R.id.captureRevise_img_Correction);
            correctionText = (TextView) view.findViewById(R.id.captureRevise_txt_Correction);

            saveButton = (TextView)view.findViewById(R.id.set_revise_img_save);

            waitLayout = (LinearLayout)view.findViewById(R.id.captureRevise_include_wait);

            // The icons of will not change at rotating. so set icons at first only.
            ViewUtil.setImageResource(rotateButton, R.drawable.d_cap_imagecorrection_rotate_left);
            ViewUtil.setImageResource(correctionIcon, R.drawable.d_cap_imagecorrection);

            // Applies the visibility of the initial mode before any bitmap has been set.
            setCorrectionMode(correctionMode);

            // Bind listeners.
            if (rotateButton != null) {
                rotateButton.setOnClickListener(this);
            }
            if (correctionLayout != null) {
                correctionLayout.setOnClickListener(this);
            }
            if (saveButton != null) {
                saveButton.setOnClickListener(this);
            }
        }

        // The wait icon will appear at first.
        if (waitLayout != null) {
            // The guard is held from the start; the first correction result hides the wait layout
            // through setWaitVisibility and releases it.
            mClickedFlg = true;
            waitLayout.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Releases views and bitmaps.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (rotateButton != null) {
            ViewUtil.releaseImage(rotateButton);
        }

        if (correctionIcon != null) {
            ViewUtil.releaseImage(correctionIcon);
        }

        // The previews hold the bitmaps set by the pre-draw listeners; they are recycled here
        // before the views are emptied.
        if (brightnessOnView != null) {
            if ((BitmapDrawable) brightnessOnView.getDrawable() != null) {
                Bitmap bitmap = ((BitmapDrawable) brightnessOnView.getDrawable()).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    try {
                        bitmap.recycle();
                    } catch (Throwable ignore) {
                        CNMLACmnLog.out(ignore);
                    }
                }
            }
            brightnessOnView.setImageBitmap((Bitmap)null);
        }

        if (brightnessOffView != null) {
            if ((BitmapDrawable) brightnessOffView.getDrawable() != null) {
                Bitmap bitmap = ((BitmapDrawable) brightnessOffView.getDrawable()).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    try {
                        bitmap.recycle();
                    } catch (Throwable ignore) {
                        CNMLACmnLog.out(ignore);
                    }
                }
            }
            brightnessOffView.setImageBitmap((Bitmap)null);
        }

        if (waitLayout != null) {
            ViewUtil.releaseImage(waitLayout);
        }

        // Views are dropped so posted correction work and setWaitVisibility find null and skip
        // their view updates.
        rotateButton = null;
        correctionIcon = null;
        brightnessOnView = null;
        brightnessOffView = null;
        waitLayout = null;

        // Recycle the held bitmaps.
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
        originalBitmap = null;
        if (correctedBitmap != null && !correctedBitmap.isRecycled()) {
            correctedBitmap.recycle();
        }
        correctedBitmap = null;
        // After onActivityCreated, originalBitmap and captureSettings.bitmap are the same object;
        // the isRecycled checks keep it from being recycled twice.
        if (captureSettings != null) {
            if (captureSettings.bitmap != null) {
                if (!captureSettings.bitmap.isRecycled()) {
                    captureSettings.bitmap.recycle();
                }
                captureSettings.bitmap = null;
            }
            captureSettings = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Converts string resource ids to strings.
     *
     * @return resolved strings
     */
    @NonNull
    public static String[] toStringArray(@NonNull List<Integer> labels) {
        // Resolves each id through AppContextHolder.context in list order; an empty list gives an
        // empty array.
        ArrayList<String> stringArray = new ArrayList<String>();
        for (Integer label : labels) {
            stringArray.add(AppContextHolder.context.getString(label));
        }
        return stringArray.toArray(new String[stringArray.size()]);
    }

    /**
     * Maps a PDF creator result to this screen's result code.
     *
     * @param resultCode result of CNMLPDFCreator
     * @return 1 for a memory error, 4 for lack of disk space, otherwise the given code
     */
    public static int toResultCode(int resultCode) {
        // Only the two listed creator codes are rewritten. Any other non-zero code is returned as
        // it is and ends in the generic failure dialog of onCapturePdfCreated.
        int result = resultCode;
        switch (resultCode) {
            case 33956096:
                result = 1;
                break;
            case 33960199:
                result = 4;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Creates a PDF from the saved image.
     *
     * @param result result of the save operation
     * @param path path of the saved image
     * @param width image width
     * @param height image height
     */
    public void onCapturePdfCreated(@NonNull BitmapSaver operation,
                                    int result,
                                    @Nullable String path,
                                    int width,
                                    int height) {
        int resultCode;
        // A saver result of 0 means the image file at path is ready. Results 4 and 1 lead straight
        // to the disk-space and memory dialogs; any other value does nothing here.
        if (result == 0) {
            // A new empty file in the temporary directory becomes the PDF; a null path here or
            // from the saver is treated as code 1 and shows the generic failure dialog.
            outputPath = CNMLFileUtil.createEmptyFilePath(tempDirPath);
            if (outputPath != null && path != null) {
                pdfCreator = new CNMLPDFCreator();
                TextInfo document = new TextInfo();
                String title = AppContextHolder.context.getString(R.string.gl_AppNameLong);
                document.name = outputPath;
                document.label = TAG_AUTHOR;
                document.value = title;
                // Open, add one page, close: each step runs only when the previous one gave 0, and
                // on a failure the creator is cancelled and dropped, so onDialogCancelled finds
                // nothing left to cancel.
                int creatorResult = pdfCreator.openDocument(document, true);
                if (creatorResult != 0) {
                    pdfCreator.cancel(true);
                    pdfCreator = null;
                }
                resultCode = toResultCode(creatorResult);
                if (resultCode == 0) {
                    if (pdfCreator != null) {
                        // The single page takes the saved image path as its title; its size in
                        // points comes from the paper size chosen below.
                        JobParams page = new JobParams();
                        page.height = 0;
                        page.title = path;
                        page.kind = 0;
                        page.width = PDF_RESOLUTION;

                        // Preset paper size.
                        String paperSizeName = "SIZE_A4_PORTRAIT";
                        // Paper starts as A4 portrait. AUTO switches to Letter when CNMLLocale
                        // reports destination type 1 for the device country, and LETTER always
                        // does; every other paper type keeps A4.
                        if (captureSettings != null && captureSettings.paperType != null) {
                            if (captureSettings.paperType == CNMLGSTPaperType.AUTO) {
                                if (CNMLLocale.getDestinationType(Locale.getDefault().getCountry()) == 1) {
                                    paperSizeName = "SIZE_LETTER_PORTRAIT";
                                }
                            } else if (captureSettings.paperType == CNMLGSTPaperType.LETTER) {
                                paperSizeName = "SIZE_LETTER_PORTRAIT";
                            }
                        }
                        // A wider-than-tall image switches to landscape; for example a 3000 x 2000
                        // image on A4 becomes SIZE_A4_LANDSCAPE and copySize 2.
                        if (height < width) {
                            if ("SIZE_A4_PORTRAIT".equals(paperSizeName)) {
                                paperSizeName = "SIZE_A4_LANDSCAPE";
                            } else {
                                paperSizeName = "SIZE_LETTER_LANDSCAPE";
                            }
                        }
                        // copySize is later passed as paperSize to LocalFileConverterActivity or
                        // turned into the name A4 or Letter. The default throws, but only the four
                        // names above can reach this switch.
                        switch (paperSizeName) {
                            case "SIZE_A4_PORTRAIT":
                                copySize = 1;
                                break;
                            case "SIZE_A4_LANDSCAPE":
                                copySize = 2;
                                break;
                            case "SIZE_LETTER_PORTRAIT":
                                copySize = 3;
                                break;
                            case "SIZE_LETTER_LANDSCAPE":
                                copySize = 4;
                                break;
                            default:
                                throw new IllegalStateException("Unexpected copy size value.");
                        }
                        // Both lookups search the table for the same standard name, so width and
                        // height come from one entry; a missing entry leaves that dimension at
                        // 0.0.
                        PaperSizeTable sizeTable = new PaperSizeTable(7);

                        // Page size in points.
                        SizeEntry widthEntry = findSizeEntry((ArrayList<?>) sizeTable.entries,
                                CNMLStandardSizeInfo.getValue(paperSizeName, "name"));
                        page.ratioX = widthEntry != null
                                ? toPoints(widthEntry.width, widthEntry.unit, widthEntry.horizontalDpi)
                                : 0.0;
                        SizeEntry heightEntry = findSizeEntry((ArrayList<?>) sizeTable.entries,
                                CNMLStandardSizeInfo.getValue(paperSizeName, "name"));
                        page.ratioY = heightEntry != null
                                ? toPoints(heightEntry.height, heightEntry.unit, heightEntry.verticalDpi)
                                : 0.0;

                        // A non-zero result cancels and drops the creator, as after openDocument.
                        creatorResult = pdfCreator.addPage(page, true);
                        if (creatorResult != 0) {
                            pdfCreator.cancel(true);
                            pdfCreator = null;
                        }
                        resultCode = toResultCode(creatorResult);
                    }
                }
                // closeDocument runs only after a clean open and add; its result goes through the
                // same mapping, so a failed close reaches the same dialogs.
                if (resultCode == 0) {
                    resultCode = pdfCreator.closeDocument(true);
                    pdfCreator = null;
                }
                resultCode = toResultCode(resultCode);
            } else {
                resultCode = 1;
            }
            // On success the dialog is dismissed, whereas the failure paths go through
            // dismissProgressDialog, which cancels it, before showing an error.
            if (resultCode == 0) {
                // Hide dialog
                if (progressDialog != null) {
                    Dialog dialog = progressDialog.getDialog();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    progressDialog = null;
                }
            } else if (resultCode == 4) {
                // Not enough disk space
                dismissProgressDialog();
                showErrorDialog(TAG_CAPTURE_SAVE_ERROR, R.string.ms_NotEnoughSpace_Process);
            } else {
                // Other
                dismissProgressDialog();
                showErrorDialog(TAG_CAPTURE_SAVE_MEMORY_ERROR, R.string.ms_Failed);
            }
        } else if (result == 4) {
            // Not enough disk space
            dismissProgressDialog();
            showErrorDialog(TAG_CAPTURE_SAVE_ERROR, R.string.ms_NotEnoughSpace_Process);
        } else if (result == 1) {
            // Memory error
            dismissProgressDialog();
            showErrorDialog(TAG_CAPTURE_SAVE_MEMORY_ERROR, R.string.ms_FailMemoryAllocate_Process);
        }
    }

    /**
     * Finds the size entry with the given name.
     */
    @Nullable
    private static SizeEntry findSizeEntry(@Nullable ArrayList<?> entries, @Nullable String name) {
        // Linear search that returns the first entry whose non-empty name equals name; an empty
        // list or no match gives null. Every item is cast to SizeEntry.
        if (!CNMLJCmnUtil.isEmpty(entries)) {
            for (Object item : entries) {
                SizeEntry entry = (SizeEntry) item;
                if (!CNMLJCmnUtil.isEmpty(entry.name) && entry.name.equals(name)) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * Converts a length in the given unit to points, 0 when it can't be converted.
     */
    private static double toPoints(double value, @Nullable String unit, int dpi) {
        // Converts at 72 points per inch: 210 mm gives 210 / 25.4 * 72 ≈ 595.3, 8.5 inch gives
        // 612, and 2480 pixels at 300 dpi gives about 595.2. A null or unknown unit, or a pixel
        // length with no positive dpi, gives 0.0.
        if (unit == null) {
            return 0.0;
        }
        switch (unit) {
            case "mm":
                return value / 25.4 * 72.0;
            case "inch":
                return value * 72.0;
            case "pixel":
                if (dpi > 0) {
                    return value / dpi * 72.0;
                }
                return 0.0;
            case "point":
                return value;
            default:
                return 0.0;
        }
    }

    /**
     * Cancels and forgets the progress dialog.
     */
    public final void dismissProgressDialog() {
        // Cancels the dialog rather than dismissing it; the field is cleared, so a second call
        // does nothing.
        if (progressDialog != null) {
            Dialog dialog = progressDialog.getDialog();
            if (dialog != null) {
                dialog.cancel();
            }
            progressDialog = null;
        }
    }

    /**
     * Shows the preview that fits the given correction mode.
     *
     * @param correctionMode correction mode
     */
    public final void setCorrectionMode(@NonNull int correctionMode) {
        // The mode is stored even when the views are gone, so a later save still picks the right
        // bitmap. Mode 4 shows the original preview and every other mode the corrected one.
        this.correctionMode = correctionMode;
        if (correctionLayout != null && brightnessOnView != null && brightnessOffView != null) {
            if (correctionMode == 4) {
                brightnessOnView.setVisibility(View.INVISIBLE);
                brightnessOffView.setVisibility(View.VISIBLE);
            } else {
                brightnessOnView.setVisibility(View.VISIBLE);
                brightnessOffView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Listener of the compression setting dialog; starts saving.
     */
    public class CompressionSettingListener
            extends BaseDialogListener implements CNDEListDialog.ListDialogListener {

        /**
         * @param tag dialog tag
         * @param button pressed button
         * @param checked checked item
         */
        @Override
        public void onDialogClosed(String tag, int button, int checked) {
            // Button 2 skips the analytics and saving and only releases the guard; any other
            // button records the correction mode and compression choice and opens the save
            // progress dialog.
            if (button != 2) {
                AnalyticsLogger.record(96);

                switch (correctionMode) {
                    case 1:
                        AnalyticsLogger.record(124);
                        Analytics.getInstance().sendEvent("ExecCaptureSettingDocument", "none", 1L);
                        break;
                    case 2:
                        AnalyticsLogger.record(125);
                        Analytics.getInstance().sendEvent("ExecCaptureSettingWhiteboard1", "none", 1L);
                        break;
                    case 3:
                        AnalyticsLogger.record(126);
                        Analytics.getInstance().sendEvent("ExecCaptureSettingWhiteboard2", "none", 1L);
                        break;
                    default:
                        AnalyticsLogger.record(127);
                        Analytics.getInstance().sendEvent("ExecCaptureSettingNone", "none", 1L);
                        break;
                }
                // Checked index 1 gives 2 and index 2 gives 3; index 0, or any other index, gives
                // 1, the original size, which records no extra event.
                compressionMode = 1 == checked
                        ? 2
                        : 2 == checked
                        ? 3
                        : 1;
                if (compressionMode == 2) {
                    AnalyticsLogger.record(145);
                    Analytics.getInstance().sendEvent("ExecCaptureSettingReductionMiddle", "none", 1L);
                } else if (compressionMode == 3) {
                    AnalyticsLogger.record(146);
                    Analytics.getInstance().sendEvent("ExecCaptureSettingReductionLow", "none", 1L);
                }
                AnalyticsLogger.send();

                // Add dialog.
                ScreenRouter screenManager = ScreenRouter.instance;
                FragmentManager fm = screenManager.getFragmentManager();
                // The progress dialog starts the save: its onDialogShown queues the BitmapSaver.
                // The tag check keeps a second save from starting while one dialog is up.
                if (fm != null && fm.findFragmentByTag(TAG_CAPTURE_SAVE) == null) {
                    String title = AppContextHolder.context.getString(R.string.gl_Saving);
                    String cancelLabel = AppContextHolder.context.getString(R.string.gl_Cancel);
                    progressDialog = CNDEProgressDialog.newInstance(
                            new SaveProgressListener(),
                            null,
                            title,
                            cancelLabel,
                            100,
                            true,
                            false);
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(progressDialog, TAG_CAPTURE_SAVE);
                    ft.commitAllowingStateLoss();
                }
            }

            // The guard is released whether or not saving started.
            CNDECaptureReviseFragment.this.mClickedFlg = false;
        }

        @Override
        public void onDialogShown(String tag, AlertDialog nativeDialog) {}
    }

    /**
     * Listener of the correction setting dialog.
     */
    public class CorrectionSettingListener
            extends BaseDialogListener implements CNDEListDialog.ListDialogListener {

        /**
         * @param tag dialog tag
         * @param button pressed button
         * @param checked checked item
         */
        @Override
        public void onDialogClosed(String tag, int button, int checked) {
            // Checked index 0 to 3 maps to mode 1 to 4; any other index falls back to 1.
            if (button != 2) {
                int correctionMode = 1;
                if (checked == 0) {
                    correctionMode = 1;
                } else if (checked == 1) {
                    correctionMode = 2;
                } else if (checked == 2) {
                    correctionMode = 3;
                } else if (checked == 3) {
                    correctionMode = 4;
                }
                // Choosing the current mode changes nothing. Mode 4, or the mode that produced
                // correctedBitmap, only swaps the visible preview; any other mode reruns the
                // correction on originalBitmap.
                if (CNDECaptureReviseFragment.this.correctionMode != correctionMode) {
                    if (correctionMode == 4
                            || correctionMode == previousCorrectionMode) {
                        setCorrectionMode(correctionMode);
                    } else {
                        // The mode is stored before the result arrives so
                        // gstCorrectBrightnessFinishNotify copies it into previousCorrectionMode
                        // on success.
                        CNDECaptureReviseFragment.this.correctionMode = correctionMode;

                        // Correct bit map.
                        setWaitVisibility(CNDECaptureReviseFragment.this, View.VISIBLE);
                        if (correctionMode == 1) {
                            CNMLGSTCorrectionService.correctBrightness(originalBitmap,
                                    CNMLGSTTargetType.DOCUMENT);
                        } else if (correctionMode == 2) {
                            CNMLGSTCorrectionService.correctBrightness(originalBitmap,
                                    CNMLGSTTargetType.WHITE_BOARD_1);
                        } else if (correctionMode == 3) {
                            CNMLGSTCorrectionService.correctBrightness(originalBitmap,
                                    CNMLGSTTargetType.WHITE_BOARD_2);
                        }
                        // The tap guard stays set until the result hides the wait layout.
                        return;
                    }
                }
            }

            CNDECaptureReviseFragment.this.mClickedFlg = false;
        }

        @Override
        public void onDialogShown(String tag, AlertDialog nativeDialog) {}
    }

    /**
     * Listener of the dialog shown when the correction failed.
     */
    public class CorrectionSkipAlertListener
            extends BaseDialogListener implements CNDEAlertDialog.DialogListener {

        /**
         * @param tag dialog tag
         * @param button pressed button
         */
        @Override
        public void onDialogDismissed(String tag, int button) {
            if ((tag == null) || !tag.equals(TAG_CAPTURE_CORRECTION_SKIP)) {
                CNDECaptureReviseFragment.this.switchFragment(ScreenRouter.ScreenType.TOP001_TOP);
            }
        }

        @Override
        public void onDialogShown(String tag, AlertDialog nativeDialog) {}
    }

    /**
     * Shows or hides the wait layout and blocks taps while it is shown.
     *
     * @param receiver fragment
     * @param visibility visibility of the wait layout
     */
    public static void setWaitVisibility(CNDECaptureReviseFragment receiver, final int visibility) {
        // The tap guard follows the wait layout: showing it sets the guard, any other visibility
        // clears it. Once onDestroy has set waitLayout to null, neither the guard nor a view is
        // touched.
        if (receiver.waitLayout != null) {
            if (visibility == View.VISIBLE) {
                receiver.mClickedFlg = true;
            } else {
                receiver.mClickedFlg = false;
            }
            receiver.waitLayout.setVisibility(visibility);
        }
    }

    /**
     * Rotates the image of the view and scales it to fit the view.
     *
     * @param imageView view
     * @param rotation orientation code
     */
    public static void rotateImageView(@Nullable ImageView imageView, final int rotation) {
        // A null view is ignored; a view without a BitmapDrawable is only invalidated.
        if (imageView != null) {
            Matrix matrix = new Matrix();

            int orientation = 0;
            // parseOrientation turns the orientation code into the angle passed to postRotate; the
            // checks below compare that angle with 90 and 270.
            orientation = CNMLACmnUtil.parseOrientation(rotation);
            if (imageView.getDrawable() instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                if (bitmap != null) {
                    // Example: a 600 x 800 bitmap in a 1000 x 800 view is moved so its centre
                    // (300, 400) sits at the origin, rotated there, then moved to the view centre
                    // (500, 400).
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int vwidth = imageView.getWidth();
                    int vheight = imageView.getHeight();

                    // Rotate around the bitmap centre and move it to the view centre.
                    matrix.postTranslate(-(width / 2), -(height / 2));
                    matrix.postRotate(orientation);
                    matrix.postTranslate((vwidth / 2), (vheight / 2));

                    imageView.setImageMatrix(matrix);

                    if (imageView.getDrawable() instanceof BitmapDrawable) {
                        Bitmap under = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        if (under != null) {
                            int vWidth = imageView.getWidth();
                            int vHeight = imageView.getHeight();

                            int bWidth = under.getWidth();
                            int bHeight = under.getHeight();
                            // At 90 or 270 degrees width and height swap, so the 600 x 800 bitmap
                            // takes up 800 x 600 after rotation.
                            if ((orientation == 90) || (orientation == 270)) {
                                bWidth = under.getHeight();
                                bHeight = under.getWidth();
                            }
                            // Scaling is applied only when the rotated size differs from a
                            // laid-out view side. In the example scale = min(1000 / 800, 800 /
                            // 600) = 1.25, applied about the view centre so the image stays
                            // centred and fits inside.
                            if (bWidth > 0 && bHeight > 0 && ((vWidth > 0 && bWidth != vWidth)
                                    || (vHeight > 0 && bHeight != vHeight))) {
                                Matrix wm = imageView.getImageMatrix();

                                // Calculation of the magnification to determine the size of the image.
                                float scale = Math.min(((float) vWidth / bWidth), ((float) vHeight / bHeight));
                                int centerX = vWidth / 2;
                                int centerY = vHeight / 2;
                                wm.postTranslate(-centerX, -centerY);
                                wm.postScale(scale, scale);
                                wm.postTranslate(centerX, centerY);

                                imageView.setImageMatrix(wm);
                            }
                        }
                    }
                }
            }
            // Invalidated in every case so the new matrix is drawn.
            imageView.invalidate();
        }
    }

    /**
     * Creates a copy of the bitmap that fits the view.
     *
     * @param imageView target view
     * @param bitmap source bitmap
     * @return fitted bitmap, or null
     */
    public static Bitmap createFittedBitmap(ImageView imageView, Bitmap bitmap) {
        // A null view or bitmap, or a bitmap with no width or height, gives null.
        int i = 0;
        Bitmap under = null;
        int imageView_width = 0;
        int imageView_height = 0;
        int bitmap_width = 0;
        int bitmap_height = 0;
        int standard_size = 0;
        if (imageView != null && bitmap != null) {

            imageView_width = imageView.getWidth();
            imageView_height = imageView.getHeight();
            bitmap_width = bitmap.getWidth();
            bitmap_height = bitmap.getHeight();
            if ((bitmap_width > 0) && (bitmap_height > 0)) {
                // When the longer bitmap side already fits the view, the target becomes a square
                // of that side, so the bitmap is never scaled up: 800 x 600 in a 1000 x 1000 view
                // gives an 800 x 800 target.
                if (bitmap_width >= bitmap_height) {
                    if (bitmap_width <= imageView_width) {
                        standard_size = bitmap_width;
                        imageView_width = standard_size;
                        imageView_height = standard_size;
                    }
                } else {
                    if (bitmap_height <= imageView_height) {
                        standard_size = bitmap_height;
                        imageView_width = standard_size;
                        imageView_height = standard_size;
                    }
                }
                // The bitmap is copied unchanged when it already matches the target, or when the
                // view has no size yet (0 x 0); the 800 x 600 case goes on to the scaling branch.
                if (((imageView_width <= 0) || (bitmap_width == imageView_width))
                        && ((imageView_height <= 0) || (bitmap_height == imageView_height))) {

                    // Copy the bitmap, retrying after garbage collection when memory runs out.
                    for (i = 2; ; i--) {
                        // Up to four copies are tried, with System.gc between failures; the fourth
                        // OutOfMemoryError is thrown to the caller.
                        try {
                            under = bitmap.copy(bitmap.getConfig(), true);
                            break;
                        } catch (OutOfMemoryError oom) {
                            if (i < 0) {
                                throw oom;
                            }
                            CNMLACmnLog.out(oom);

                            // Running the garbage collector.
                            System.gc();
                        }
                    }
                } else {

                    // Creating an instance of matrix.
                    Matrix matrix = new Matrix();

                    // Calculation of the magnification to determine the size of the image.
                    float scale =
                            Math.min(((float) imageView_width / bitmap_width),
                                    ((float) imageView_height / bitmap_height));
                    // The smaller ratio makes the bitmap fit both sides: 2000 x 1500 into a 1000 x
                    // 800 view gives min(0.5, 0.533) = 0.5, about the point (500, 400), while the
                    // 800 x 600 case above gives min(1.0, 1.333) = 1.0.
                    int centerX = imageView_width / 2;
                    int centerY = imageView_height / 2;
                    matrix.postTranslate(-centerX, -centerY);
                    matrix.postScale(scale, scale);
                    matrix.postTranslate(centerX, centerY);

                    // Create map by Affine.
                    under = CNMLUtil.createAffineBitmap(bitmap, 0, 0, bitmap_width, bitmap_height,
                            matrix, true, true);
                }
            }
        }
        return under;
    }

    /**
     * Listener of the save progress dialog.
     */
    public class SaveProgressListener
            extends BaseDialogListener implements CNDEProgressDialog.ProgressDialogListener {
        /**
         * Capture save operation.
         */
        public BitmapSaver saveOperation = null;

        /**
         * Starts the save operation.
         *
         * @param tag dialog tag
         * @param nativeDialog shown dialog
         */
        @Override
        public void onDialogShown(String tag, AlertDialog nativeDialog) {
            // Mode 4 saves originalBitmap and other modes correctedBitmap; if the matching preview
            // view was already released, the image is null.
            Bitmap img = (correctionMode == 4)
                        ? (brightnessOffView != null) ? originalBitmap : null
                        : (brightnessOnView != null) ? correctedBitmap : null;
            saveOperation = new BitmapSaver(img, rotation, PowerStatus.toCompressionRate(compressionMode));
            saveOperation.listener = CNDECaptureReviseFragment.this;
            // The listener is set before the operation is queued under OPERATION_CAPTURE_SAVE, the
            // key onDialogCancelled uses to cancel it.
            CNMLOperationManager.addOperation(OPERATION_CAPTURE_SAVE, saveOperation);
        }

        /**
         * Hands the created PDF over to the next screen.
         *
         * @param tag dialog tag
         * @param button pressed button
         */
        @Override
        public void onDialogDismissed(String tag, int button) {
            // Release an operation.
            if (saveOperation != null) {
                // Once the dialog is gone the saver is detached from this fragment.
                saveOperation.listener = null;
                saveOperation = null;
            }

            // Button 2 ends here without passing the PDF on; other buttons continue only when an
            // activity listener and an outputPath exist.
            if (button != 2) {
                FileHolder document = new FileHolder();
                if (CNDECaptureReviseFragment.this.mActivityListener != null) {
                    String path = outputPath;
                    if (path != null) {
                        CNMLACmnLog.outObjectMethod(3, document, "createCaptureImageDocument");
                        boolean created = false;
                        // Up to API level 28 the PDF is used where it was written. From 29 it must
                        // also be copied into the directory tree stored under directory_for_scan;
                        // without a stored, readable and writable tree, or when the copy fails,
                        // created stays false and nothing further happens.
                        if (Build.VERSION.SDK_INT <= 28) {
                            try {
                                File file = new File(path);
                                if (file.isDirectory() || file.isFile()) {
                                    document.file = file;
                                    // previewItems holds just this PDF for the next screen.
                                    PrintableFile item = new PrintableFile(file);
                                    ArrayList list = new ArrayList<>(1);
                                    list.add(item);
                                    AppContextHolder.previewItems = list;
                                    created = true;
                                }
                            } catch (NullPointerException | IOException e) {
                                CNMLACmnLog.out(e);
                            }
                        } else {
                            try {
                                File file = new File(path);
                                if (file.isDirectory() || file.isFile()) {
                                    document.file = file;
                                    // Copy the PDF to the directory chosen for scans.
                                    String treeUri = AppContextHolder.context
                                            .getSharedPreferences("directory_for_scan", 0)
                                            .getString("directory_for_scan.uri", null);
                                    DocumentFile tree;
                                    boolean copied;
                                    if (!CNMLJCmnUtil.isEmpty(treeUri)
                                            && (tree = DocumentFile.fromTreeUri(AppContextHolder.context,
                                            Uri.parse(treeUri))) != null
                                            && tree.exists() && tree.canRead() && tree.canWrite()) {
                                        String name = file.getName();
                                        copied = FileUtil.copyFile(file, tree,
                                                FileTypeUtil.getMimeType(FileTypeUtil.FileType.PDF), name);
                                    } else {
                                        copied = false;
                                    }
                                    // Only a successful copy into the chosen tree lets the flow go
                                    // on.
                                    if (copied) {
                                        PrintableFile item = new PrintableFile(file);
                                        ArrayList list = new ArrayList<>(1);
                                        list.add(item);
                                        AppContextHolder.previewItems = list;
                                        created = true;
                                    }
                                }
                            } catch (NullPointerException | IOException e) {
                                CNMLACmnLog.out(e);
                            }
                        }
                        // For a business printer the flow goes to the camera preview with a paper
                        // name taken from copySize. Otherwise LocalFileConverterActivity receives
                        // the PDF and copySize, and this screen finishes.
                        if (created) {
                            if (new PrinterManager(AppContextHolder.context).getCurrentPrinter() instanceof PrinterDeviceInfo
                                    || PrinterManager.currentPrinter instanceof PrintServerDeviceInfo) {
                                // copySize 1 and 2 give A4, 3 and 4 give Letter; any other value
                                // leaves paperSizeName as it was.
                                if (copySize != 1 && copySize != 2) {
                                    if (copySize == 3 || copySize == 4) {
                                        ViewUtil.paperSizeName = "Letter";
                                    }
                                } else {
                                    ViewUtil.paperSizeName = "A4";
                                }
                                ViewUtil.setCapturing(true);
                                Analytics.endEvent("captureRunning");
                                AppContextHolder.printFileSettings = StorageRoot.getInstance();
                                ScreenRouter.instance.switchScreen(
                                        ScreenRouter.ScreenType.SCN007_PREVIEW_CAMERA, null, null);
                            } else {
                                // Temporary files are cleared, then the PDF path and copySize are
                                // read from the fragment for the converter intent.
                                CNMLPathUtil.clearFiles(8, true);
                                CNDECaptureReviseFragment fragment = CNDECaptureReviseFragment.this;
                                String pdfPath = fragment.outputPath;
                                int size = fragment.copySize;
                                if (fragment.getActivity() != null && AppContextHolder.context != null) {
                                    // The intent starts from createCopyIntent of the activity's
                                    // intent; imageUri points at the PDF file and the job options
                                    // set borderless and paperSize = copySize.
                                    Intent intent = fragment.createCopyIntent(fragment.getActivity().getIntent());
                                    intent.setClass(AppContextHolder.context, LocalFileConverterActivity.class);
                                    PrintJobInfo printIntentExtras = fragment.getPrintIntentExtras(intent);
                                    printIntentExtras.imageUri = Uri.fromFile(new File(pdfPath));
                                    fragment.putPrintIntentExtras(intent, printIntentExtras);
                                    JobOptions miscIntentExtras = fragment.getMiscIntentExtras(intent);
                                    miscIntentExtras.borderless = true;
                                    miscIntentExtras.paperSize = size;
                                    fragment.putMiscIntentExtras(intent, miscIntentExtras);
                                    fragment.startActivity(intent);
                                }
                                // This screen finishes whether or not an activity was there to
                                // start the converter.
                                CNDECaptureReviseFragment.this.finish();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Cancels the save operation and the PDF creation.
         *
         * @param tag dialog tag
         */
        @Override
        public void onDialogCancelled(String tag) {
            // The guard is released first; then the saver is detached, every operation under
            // OPERATION_CAPTURE_SAVE is cancelled, and a PDF still being created is cancelled too.
            CNDECaptureReviseFragment.this.mClickedFlg = false;

            // Discarding operation.
            if (saveOperation != null) {
                saveOperation.listener = null;
                saveOperation = null;
            }
            CNMLOperationManager.cancelOperations(OPERATION_CAPTURE_SAVE, false);

            if (pdfCreator != null) {
                pdfCreator.cancel(true);
                pdfCreator = null;
            }
        }
    }

    /**
     * Listener of the save error dialogs.
     */
    public class ErrorAlertListener
            extends BaseDialogListener implements CNDEAlertDialog.DialogListener {

        /**
         * Returns to the top screen after a save error.
         *
         * @param tag dialog tag
         * @param button pressed button
         */
        @Override
        public void onDialogDismissed(String tag, int button) {
            // Every showErrorDialog call in this file uses one of these two tags, so these error
            // dialogs always clear the temporary files and return to the top screen.
            if ((tag != null && tag.equals(TAG_CAPTURE_SAVE_ERROR))
                    || (tag != null && tag.equals(TAG_CAPTURE_SAVE_MEMORY_ERROR))) {

                // Remove the temporary files.
                CNMLPathUtil.clearFiles(8, true);

                ScreenRouter screenManager = ScreenRouter.instance;
                screenManager.switchScreen(ScreenRouter.ScreenType.TOP001_TOP, null, null);
            }

            // The guard is released for any tag.
            CNDECaptureReviseFragment.this.mClickedFlg = false;
        }

        @Override
        public void onDialogShown(String tag, AlertDialog nativeDialog) {}
    }

    /**
     * Shows an error dialog unless one with the same tag is shown.
     *
     * @param tag dialog tag
     * @param message message resource id
     */
    public final void showErrorDialog(@NonNull String tag, int message) {
        // When no fragment manager exists or a dialog with this tag is already up, nothing is
        // shown and only the guard is released, so the screen does not stay blocked.
        ScreenRouter screenManager = ScreenRouter.instance;
        FragmentManager fm = screenManager.getFragmentManager();

        if (fm != null && fm.findFragmentByTag(tag) == null) {
            DialogShower.show(fm,
                    CNDEAlertDialog.newInstanceById(
                            new ErrorAlertListener(),
                            message,
                            R.string.gl_Ok,
                            0,
                            true),
                    tag);
        } else {
            mClickedFlg = false;
        }
    }

    /**
     * Resolution of the PDF page.
     */
    private static final int PDF_RESOLUTION = 72;

    /**
     * Fragment tags let each dialog be found with findFragmentByTag, which keeps the same dialog
     * from being added twice.
     */
    private static final String TAG_CAPTURE_CORRECTION_SKIP = "CAPTURE_CORRECTION_SKIP_TAG";
    private static final String TAG_CAPTURE_REVISE_SETTING = "CAPTURE_REVISE_SETTING_TAG";
    /**
     * Author written to the PDF.
     */
    private static final String TAG_AUTHOR = "Acme Imaging";
    private static final String TAG_CAPTURE_COMPRESSION_SETTING = "CAPTURE_COMPRESSION_SETTING_TAG";
    /**
     * The two save error tags are the only ones ErrorAlertListener acts on.
     */
    private static final String TAG_CAPTURE_SAVE_ERROR = "CAPTURE_SAVE_ERROR_TAG";
    private static final String TAG_CAPTURE_SAVE = "CAPTURE_SAVE_TAG";
    /**
     * Also used when the corrected preview cannot be posted for lack of memory, so that case ends
     * on the top screen as well.
     */
    private static final String TAG_CAPTURE_SAVE_MEMORY_ERROR = "CAPTURE_SAVE_MEMORY_ERROR_TAG";
    /**
     * Operation key of the save operation.
     */
    private static final String OPERATION_CAPTURE_SAVE = "CaptureSaveBitmap";
}
