/*
 * Lets the user crop and rotate one image out of a list received in the "params.PRINT" extra, and
 * hands the whole list and the current page back as the activity result. The result intent is
 * rebuilt after each change, so any way the screen closes returns the latest list. onCreate reads
 * the current printer to find the trimming paper size id, turns it into an aspect ratio for the
 * viewer fragment, and registers that fragment under a tag that the other methods use to find it.
 * onResume refreshes the printer settings and rebuilds the layout, detaching the viewer fragment
 * before the content view is replaced and attaching it again afterwards. onSaveInstanceState keeps
 * the list, position and trimming id across recreation.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

import common.ScreenTracker;
import printer.Printer;
import extension.ExtendedPrinter;
import imagedata.ImageData;
import listener.CancelButtonListener;
import listener.ConfirmButtonListener;
import listener.RotateButtonListener;
import params.PrintParams;
import printer.PrinterDevice;
import printer.PrinterInfoLoader;
import status.PrinterStatusChecker;
import tracking.AnalyticsTracker;
import viewer.ImageViewerFragment;

public class ImageEditActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;

    public ImageView rotateIconView = null;

    public ArrayList<ImageData> imageDataList = null;
    /**
     * Stays -1 until it is read from the intent, and is then clamped to 0 whenever it falls
     * outside the list.
     */
    public int currentPosition = -1;
    /**
     * Copies of the current image's crop and rotation taken in onCreate before any editing, and
     * written back in onBackPressed.
     */
    public RectF cropRect;
    public int rotation;
    public PrinterDevice printerDevice = null;
    public ExtendedPrinter.PrintSettingsList printSettingsList = null;
    /**
     * 0xFFFF marks the id as not yet known; onCreate fills it from the printer settings only while
     * it still holds this value.
     */
    public int trimmingSizeClssId = 0xFFFF;
    /**
     * Copied into the viewer fragment on every resume.
     */
    public int viewerOption = 0xFFFF;

    private static final String KEY_IMAGE_DATA = "ImageEditActivity.KEY_IMAGE_DATA";
    private static final String KEY_CURRENT_POSITION = "ImageEditActivity.KEY_CURRENT_POSITION";
    private static final String KEY_TRIMMING_SIZE_CLSS_ID = "ImageEditActivity.KEY_TRIMMING_SIZE_CLSS_ID";
    private static final String TAG_VIEWER_FRAGMENT = "ImageEditActivity.TAG_VIEWER_FRAGMENT";

    /**
     * Clears the selection flag on every image and does nothing when no list was loaded.
     */
    public final void deselectAllImages() {
        if (imageDataList == null) {
            return;
        }
        for (ImageData imageData : imageDataList) {
            imageData.setSelected(false);
        }
    }

    /**
     * Finds the fragment that onCreate added under the tag; findFragmentByTag returns null when
     * nothing is registered under it.
     */
    public final ImageViewerFragment getViewerFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_VIEWER_FRAGMENT);
        return (ImageViewerFragment) fragment;
    }

    /**
     * Replaces the list entry at the current position with the viewer's edited copy when there is
     * one, then republishes the result. The viewer fragment must already exist, because its getter
     * is called without a null check.
     */
    public final void updateCurrentImageData() {
        ImageData imageData = getViewerFragment().getEditedImageData();
        if (imageData != null) {
            imageDataList.set(currentPosition, imageData);
        }
        setResultIntent();
    }

    /**
     * Always reports RESULT_OK, with the current page and the whole image list as extras.
     */
    public final void setResultIntent() {
        Intent newIntent = new Intent();
        newIntent.putExtra("IMAGE_EDIT_CURRENT_PAGE", currentPosition);
        newIntent.putParcelableArrayListExtra("params.RESULT_PARAMS_IMAGE_DATA", imageDataList);
        setResult(RESULT_OK, newIntent);
    }

    @Override
    public void onBackPressed() {
        // Puts the crop and rotation from before editing back on the current item, so leaving with
        // back returns the image as it was first opened.
        imageDataList.get(currentPosition).cropRect = cropRect;
        imageDataList.get(currentPosition).rotation = rotation;
        setResultIntent();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation field comes from the base class and locks this screen to portrait.
        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        Intent intent = getIntent();
        if (intent != null) {
            Parcelable printExtra = intent.getParcelableExtra("params.PRINT");
            PrintParams printParams = printExtra instanceof PrintParams ? (PrintParams) printExtra : new PrintParams();
            imageDataList = (ArrayList<ImageData>) printParams.imageDataList;
            printExtra = intent.getParcelableExtra("params.PRINT");
            printParams = printExtra instanceof PrintParams ? (PrintParams) printExtra : new PrintParams();
            currentPosition = printParams.currentPosition;

            // The result is published early so that the early finish below, taken when there is no
            // printer device, still returns the list.
            setResultIntent();
            printExtra = intent.getParcelableExtra("params.PRINT");
            printParams = printExtra instanceof PrintParams ? (PrintParams) printExtra : new PrintParams();
            viewerOption = printParams.viewerOption;
        }
        // An out-of-range position falls back to the first image, e.g. position 5 in a list of 3
        // becomes 0.
        if (currentPosition < 0 || imageDataList.size() <= currentPosition) {
            currentPosition = 0;
        }
        // Keep the original crop and rotation to restore them on back press.
        RectF originalRect = imageDataList.get(currentPosition).cropRect;
        // A new RectF is built, so later changes to the item's own rectangle leave this copy
        // untouched.
        cropRect = new RectF(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
        rotation = imageDataList.get(currentPosition).rotation;

        // A restored state replaces the list, position and trimming id. The crop and rotation
        // copies above were already taken from the intent's list.
        if (savedInstanceState != null) {
            imageDataList = savedInstanceState.getParcelableArrayList(KEY_IMAGE_DATA);
            currentPosition = savedInstanceState.getInt(KEY_CURRENT_POSITION);
            trimmingSizeClssId = savedInstanceState.getInt(KEY_TRIMMING_SIZE_CLSS_ID);
        }


        PrinterInfoLoader printerInfoLoader = new PrinterInfoLoader(this);
        // Without a printer device, every image is deselected, the result is published and the
        // screen closes before any layout is set.
        if (!(printerInfoLoader.getPrinter() instanceof PrinterDevice)) {
            deselectAllImages();
            setResultIntent();
            finish();
            return;
        }
        printerDevice = (PrinterDevice) printerInfoLoader.getPrinter();

        if (printerDevice != null) {
            if (printerDevice instanceof IjCsPrinterExtension) {
                IjCsPrinterExtension ijCsPrinterExtension = (IjCsPrinterExtension) printerDevice;
                IjCsPrinterExtension.AvailablePrintSettings printSettingsItem = ijCsPrinterExtension.getAvailablePrintSettings(this, 0, true);
                // Reading the id only while it is unset keeps a value restored from saved state.
                if (trimmingSizeClssId == 0xFFFF) {
                    trimmingSizeClssId = printSettingsItem.getTrimmingSize(this);
                }
            } else if (printerDevice instanceof ExtendedPrinter) {
                ExtendedPrinter extendedPrinter = (ExtendedPrinter) printerDevice;
                // Kept in a field so that onResume can refresh and prune the same settings list.
                ExtendedPrinter.PrintSettingsList psList = extendedPrinter.getPrintSettings(this, 0, true);
                printSettingsList = psList;
                if (trimmingSizeClssId == 0xFFFF) {
                    trimmingSizeClssId = psList.getTrimmingSize(this, true);
                }
            }
        }

        // Checked again because a restored position may not fit the restored list.
        if (currentPosition < 0 || imageDataList.size() <= currentPosition) {
            currentPosition = 0;
        }

        if (getResources().getBoolean(R.bool.is_tablet)) {
            setContentView(R.layout.activity_image_edit_tablet);
        } else {
            setContentView(R.layout.activity_image_edit);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n120_1_image_edit);
        setSupportActionBar(toolbar);


        rotateIconView = findViewById(R.id.frame_roate_icon);
        rotateIconView.setOnClickListener(new RotateButtonListener(this));

        // The viewer receives the current image through its arguments bundle.
        ImageData imageData = imageDataList.get(currentPosition);
        ImageViewerFragment viewerFragment = new ImageViewerFragment();

        Bundle args = viewerFragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putParcelable("ViewerFragment.ARGS_IMAGE_DATA", imageData);
        viewerFragment.setArguments(args);

        float aspectRatio = 0.0f;
        try {
            float offsetHeight = 0f;
            if (printerDevice instanceof ExtendedPrinter) {
                ExtendedPrinter printer2 = (ExtendedPrinter) printerDevice;
                ExtendedPrinter.PrintSettingsList psList = printer2.getPrintSettings(this, 9, true);
                // For trimming size id 37 in the settings read with index 9, 1700 is taken off the
                // paper height before the ratio is computed.
                if (psList != null && psList.getTrimmingSize(this, true) == 37) {
                    offsetHeight = 1700f;
                }
            }

            // Width divided by height: a 100 by 150 paper gives 0.667, and with the offset a
            // height of 2000 counts as 300.
            aspectRatio =
                    (float)CLSSUtility.getPaperOutwardSizeWidth(trimmingSizeClssId) /
                            ((float)CLSSUtility.getPaperOutwardSizeHeight(trimmingSizeClssId) - offsetHeight);
        } catch (CLSS_Exception e) {
            // The aspect ratio stays 0 when the paper size is unknown.
        }

        // A landscape viewer gets a ratio of 1 or less and a portrait viewer one of 1 or more,
        // e.g. 0.667 becomes 1.5 in portrait. A ratio of 0 from an unknown paper size is left at 0
        // either way.
        if (viewerFragment.orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (aspectRatio > 1.0f) {
                aspectRatio = 1.0f / aspectRatio;
            }
        } else if (viewerFragment.orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            if (aspectRatio > 0.0f && aspectRatio < 1.0f) {
                aspectRatio = 1.0f / aspectRatio;
            }
        }

        viewerFragment.aspectRatio = aspectRatio;
        // The surface is only set up here when the fragment already has one; otherwise it is left
        // with just the aspectRatio field.
        if (viewerFragment.imageSurface != null) {
            viewerFragment.imageSurface.setAspectRatio(aspectRatio);
            viewerFragment.imageSurface.setOrientation(viewerFragment.orientation);
            if (viewerFragment.isCropEnabled() && viewerFragment.cropState.enabled) {
                viewerFragment.applyCrop();
                viewerFragment.resetCrop();
            } else {
                viewerFragment.pendingCrop = null;
            }
        }

        // The tag registered here is the one getViewerFragment looks up.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.image_edit_viewer_container, viewerFragment, TAG_VIEWER_FRAGMENT)
                .commit();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenTracker.trackScreen("EditPhoto");
        AnalyticsTracker.trackEvent("EditPhoto");


        // The printer is read again because it may have changed while the screen was in the
        // background.
        PrinterInfoLoader printerInfoLoader = new PrinterInfoLoader(this);
        Printer printer = printerInfoLoader.getPrinter();
        boolean extraSettingsChanged = false;

        if (printer instanceof PrinterDevice) {
            if (!printerInfoLoader.getPrinter().equals(printerDevice)) {
                printerDevice = (PrinterDevice) printerInfoLoader.getPrinter();
            }

            // Update trimming
            if (printerDevice instanceof IjCsPrinterExtension) {
                int oldTrimmingSizeClssId = trimmingSizeClssId;
                // Applies the previous trimming id to the printer and reports whether extra
                // settings changed; afterwards the id is taken from the printer's image paper
                // size.
                extraSettingsChanged = IjCsPrinterExtension.applyTrimmingSize(this, (IjCsPrinterExtension) printerDevice, oldTrimmingSizeClssId);
                IjCsPrinterExtension ijCsPrinterExtension = (IjCsPrinterExtension) printerDevice;
                ijCsPrinterExtension.getAvailablePrintSettings(this, 0, true);
                trimmingSizeClssId = printerDevice.getImgPrintPaperSize();
            } else if (printerDevice instanceof ExtendedPrinter) {
                int oldTrimmingSizeClssId = trimmingSizeClssId;
                extraSettingsChanged = ExtendedPrinter.applyTrimmingSize(this, (ExtendedPrinter) printerDevice, oldTrimmingSizeClssId);
                ExtendedPrinter extendedPrinter = (ExtendedPrinter) printerDevice;
                printSettingsList = extendedPrinter.getPrintSettings(this, 0, true);
                trimmingSizeClssId = printerDevice.getImgPrintPaperSize();

                // Removes the first settings item whose status check returns 61438. When the
                // removed index is at or before the default, the default index is lowered, e.g.
                // removing index 1 with default 3 gives default 2. The break stops the loop before
                // it can index past the shortened list.
                try {
                    int printSettingsSize = printSettingsList.items.size();
                    for (int i = 0; i < printSettingsSize; i++) {
                        int status = PrinterStatusChecker.check(this, 0, printSettingsList.items.get(i), true);
                        if (status == 61438) {
                            printSettingsList.items.remove(i);
                            if (i <= printSettingsList.defaultIndex) {
                                printSettingsList.defaultIndex--;
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    // The settings list is left as it is.
                }
            }
        } else {
            finish();
        }

        // When nothing changed, the viewer is reloaded with the stored image and the selections
        // are cleared.
        if (!extraSettingsChanged) {
            deselectAllImages();
            ImageViewerFragment viewerFragment = getViewerFragment();
            viewerFragment.setImageData(imageDataList.get(currentPosition));
            setResultIntent();
        }

        ImageViewerFragment viewerFragment = getViewerFragment();
        viewerFragment.viewerOption = viewerOption;
        updateCurrentImageData();

        // commitNow on API 26 and later finishes the detach before the content view is replaced;
        // plain commit only schedules it.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.detach(getViewerFragment());
        if (Build.VERSION.SDK_INT >= 26) {
            transaction.commitNow();
        } else {
            transaction.commit();
        }

        if (getResources().getBoolean(R.bool.is_tablet)) {
            setContentView(R.layout.activity_image_edit_tablet);
        } else {
            setContentView(R.layout.activity_image_edit);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n120_1_image_edit);
        setSupportActionBar(toolbar);

        // The cancel and confirm buttons are wired only here, because each resume inflates a fresh
        // layout.
        TextView btnCancel = (TextView) findViewById(R.id.id_image_edit_cancel_button);
        btnCancel.setOnClickListener(new CancelButtonListener(ImageEditActivity.this));

        TextView btnConfirm = (TextView) findViewById(R.id.id_image_edit_confirm_button);
        btnConfirm.setOnClickListener(new ConfirmButtonListener(ImageEditActivity.this));

        rotateIconView = findViewById(R.id.frame_roate_icon);
        rotateIconView.setOnClickListener(new RotateButtonListener(this));

        // Attaching again rebuilds the viewer's view inside the container of the new layout.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.attach(getViewerFragment());
        if (Build.VERSION.SDK_INT >= 26) {
            fragmentTransaction.commitNow();
        } else {
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The viewer's latest edits are pulled into the list first, so the saved list matches what
        // is on screen.
        updateCurrentImageData();
        outState.putParcelableArrayList(KEY_IMAGE_DATA, imageDataList);
        outState.putInt(KEY_CURRENT_POSITION, currentPosition);
        outState.putInt(KEY_TRIMMING_SIZE_CLSS_ID, trimmingSizeClssId);
        super.onSaveInstanceState(outState);
    }
}
