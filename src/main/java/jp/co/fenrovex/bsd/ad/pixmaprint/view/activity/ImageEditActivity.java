/*
 * Crops and rotates one image of a print list against the paper size of the selected printer.
 * onCreate reads the list and position from the intent, and saved state overrides both. It then
 * resolves a CLSS trimming size id from the printer and adds a ViewerFragment2 shaped to that
 * paper's aspect ratio. Without a PrinterDevice it releases the images and finishes instead.
 * onResume applies the trimming size to the printer, then rebuilds the layout around the viewer
 * fragment by detaching and reattaching it. setResultIntent keeps the returned list and page
 * current after loading, saving and going back; going back restores the crop and rotation the
 * image had on entry.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.AnalyticsLogger;
import app.exif.ImageData;
import app.print.intent.PrintIntentHelper;
import app.printer.select2.ViewerFragment2;
import app.support.ResourceHelper;
import app.ui.handlers.ImageEditDoneClickListener;
import app.ui.handlers.ImageEditSaveClickListener;
import app.ui.handlers.ImageEditToggleClickListener;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.helper.ImageSurfaceView;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import printer.IjPrinter;

/**
 * Image Edit(crop photo) Activity.
 * 
 * This Activity is displayed when cropping a photo.
 */
public class ImageEditActivity extends PrinterConnectActivity {
    public static final int DEFAULT_INDEX;

    static {
        DEFAULT_INDEX = 0;
    }

    /**
     * Index of the currently selected picture
     */
    public int currentPosition = -1;

    /**
     *  Holds the printing information printer has
     */
    public PrinterDevice printer = null;

    /**
     * Option list of an IjPrinter at index 0; onResume may remove one label from it.
     */
    public IjPrinter.PrintOption printSettings = null;

    /**
     * CLSS id of the trimming paper size.
     */
    public int trimmingSizeId = 65535;

    /**
     * Taken from the intent's misc params (rangeEnd) and passed to the viewer fragment in
     * onResume.
     */
    public int viewerMode = 65535;

    /**
     * Copy of the current entry's crop on entry; onBackPressed writes it back.
     */
    public RectF trimRect;
    /**
     * Rotation of the current entry on entry; onBackPressed writes it back.
     */
    public int rotation;

    private static final String TAG_VIEWER_FRAGMENT = "ImageEditActivity.TAG_VIEWER_FRAGMENT";
    private static final String KEY_IMAGE_DATA = "ImageEditActivity.KEY_IMAGE_DATA";
    private static final String KEY_CURRENT_POSITION = "ImageEditActivity.KEY_CURRENT_POSITION";
    private static final String KEY_TRIMMING_SIZE_CLSS_ID = "ImageEditActivity.KEY_TRIMMING_SIZE_CLSS_ID";

    public ArrayList<ImageData> imageDataList = null;

    public final ViewerFragment2 getViewerFragment() {
        // Looks up the viewer fragment that onCreate added under TAG_VIEWER_FRAGMENT.
        return (ViewerFragment2) getSupportFragmentManager().findFragmentByTag(TAG_VIEWER_FRAGMENT);
    }

    /**
     * Save the current image data
     */
    public final void saveCurrentImageData() {
        ViewerFragment2 fragment = getViewerFragment();
        ImageData currentImageData = null;
        // Only a ready fragment yields a new entry, built from its image URI, current crop
        // rectangle and orientation. Otherwise the list stays as it is, but the result is still
        // refreshed.
        if (fragment.isReady()) {
            currentImageData = new ImageData(fragment.imageUri, true, fragment.currentRect(),
                    fragment.orientation);
        }

        if (currentImageData != null) {
            imageDataList.set(currentPosition, currentImageData);
        }
        setResultIntent();
    }

    /**
     * Set intent for returning the data being manipulated.
     */
    public final void setResultIntent() {
        Intent intent = new Intent();
        // The result carries the current page and the whole list, so leaving after any call to
        // this returns the latest list.
        intent.putExtra("IMAGE_EDIT_CURRENT_PAGE", currentPosition);
        intent.putParcelableArrayListExtra("params.RESULT_PARAMS_IMAGE_DATA",
                imageDataList);
        setResult(RESULT_OK, intent);
    }

    @Override
    public final void onBackPressed() {
        // Back discards the edits: the current entry gets back the crop and rotation copied in
        // onCreate, and then the result is set.
        imageDataList.get(currentPosition).trimRect = trimRect;
        imageDataList.get(currentPosition).rotation = rotation;
        setResultIntent();
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, so the screen is locked to portrait.
        setRequestedOrientation(1);
        Intent data = getIntent();
        if (data != null) {
            imageDataList = (ArrayList) PrintIntentHelper.getPrintParams(data).items;
            currentPosition = PrintIntentHelper.getPrintParams(data).position;
            setResultIntent();
            viewerMode = PrintIntentHelper.getMiscParams(data).rangeEnd;
        }

        // For example, position 5 with three images, or position -1, becomes 0.
        if (currentPosition < 0 || imageDataList.size() <= currentPosition) {
            currentPosition = 0;
        }
        // A copy, so later edits to the list entry do not change it.
        RectF trimRectParam = imageDataList.get(currentPosition).trimRect;
        trimRect = new RectF(trimRectParam.left, trimRectParam.top,
                trimRectParam.right, trimRectParam.bottom);
        rotation = imageDataList.get(currentPosition).rotation;
        // Saved state replaces the list, position and trimming size read from the intent. trimRect
        // and rotation were already taken from the intent's list.
        if (savedInstanceState != null) {
            imageDataList = savedInstanceState.getParcelableArrayList(KEY_IMAGE_DATA);
            currentPosition = savedInstanceState.getInt(KEY_CURRENT_POSITION);
            trimmingSizeId = savedInstanceState.getInt(KEY_TRIMMING_SIZE_CLSS_ID);
        }
        // Editing needs a PrinterDevice; otherwise control falls through to the code below, which
        // releases the images and finishes.
        if (printerRepository.getSelectedPrinter() instanceof PrinterDevice) {
            printer = (PrinterDevice) printerRepository.getSelectedPrinter();
            if (printer != null) {
                if (printer instanceof IjCsPrinterExtension) {
                    IjCsPrinterExtension extPrinter = (IjCsPrinterExtension) printer;
                    IjCsPrinterExtension.PrintSettingChoice printSettings = extPrinter.getAvailablePrintSettings(this, 0, true);
                    // A trimming size restored from saved state is kept; only the 65535 default is
                    // resolved from the printer's settings.
                    if (trimmingSizeId == 65535) {
                        trimmingSizeId = printSettings.resolveSelectedValue(this);
                    }
                } else if (printer instanceof IjPrinter) {
                    IjPrinter jrPrinter = (IjPrinter) printer;

                    printSettings = jrPrinter.getOptions(this, 0, true);
                    if (trimmingSizeId == 65535) {
                        trimmingSizeId = printSettings.toSettingValue(this, true);
                    }
                }
            }
            /*
             * Check the validity of the currentPosition.
             */
            if (currentPosition < 0 || imageDataList.size() <= currentPosition) {
                currentPosition = 0;
            }

            // A resource boolean chooses the layout, so configuration qualifiers decide which one
            // is used.
            if (getResources().getBoolean(R.bool.image_edit_alternate_layout)) {
                setContentView(R.layout.activity_image_edit_037);
            } else {
                setContentView(R.layout.activity_image_edit);
            }
            Toolbar theToolbar = (Toolbar)findViewById(R.id.toolbar_6b0);
            theToolbar.setTitle(R.string.image_edit_activity_the_toolbar);
            setSupportActionBar(theToolbar);

            ImageView toggleOrientationButton = (ImageView) findViewById(R.id.toggle_orientation_button);
            toggleOrientationButton.setOnClickListener(new ImageEditToggleClickListener(this));

            ImageData imageData = imageDataList.get(currentPosition);
            ViewerFragment2 viewerFragment = new ViewerFragment2();
            Bundle args = viewerFragment.getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args.putParcelable("ViewerFragment.ARGS_IMAGE_DATA", imageData);
            viewerFragment.setArguments(args);


            //send aspectratio to fragment
            float aspectRatio = 0.0F;
            try {
                IjPrinter.PrintOption paperOption;
                // Paper height is reduced by 1700 only when the printer is an IjPrinter whose
                // option 9 resolves to 37; otherwise it is reduced by 0.
                float subtract = (printer instanceof IjPrinter
                        && (paperOption = ((IjPrinter) printer).getOptions(this, 9, true)) != null
                        && paperOption.toSettingValue(this, true) == 37) ?
                        1700.0F : 0f;
                // If CLSSUtility throws, aspectRatio stays 0, and the swap below leaves it at 0.
                aspectRatio = CLSSUtility.getPaperOutwardSizeWidth(trimmingSizeId) / (CLSSUtility.getPaperOutwardSizeHeight(trimmingSizeId) - subtract);
            } catch (CLSS_Exception e) {
                e.toString();
            }
            // swap the ratio to match the orientation
            int orientation = viewerFragment.orientation;
            // Orientation 0 keeps the ratio at or below 1, and orientation 1 keeps it above 1. For
            // example, width 1000 over height 1500 gives 0.667, which stays 0.667 for orientation
            // 0 and becomes 1.5 for orientation 1.
            if (orientation == 0 ? aspectRatio > 1 : orientation == 1 && aspectRatio > 0 && aspectRatio < 1) {
                aspectRatio = 1f / aspectRatio;
            }
            viewerFragment.aspectRatio = aspectRatio;
            ImageSurfaceView surfaceView = viewerFragment.surfaceView;
            if (surfaceView != null) {
                surfaceView.setAspectRatio(aspectRatio);
                viewerFragment.surfaceView.applyOrientation(viewerFragment.orientation);
                // Bounds are recomputed and fitted only when both the fragment and its tracker are
                // ready; otherwise the saved frame is dropped.
                if (viewerFragment.isReady() && viewerFragment.tracker.ready) {
                    viewerFragment.updateBounds();
                    viewerFragment.fitToScreen();
                } else {
                    viewerFragment.savedFrame = null;
                }
            }


            // Added under the tag that getViewerFragment looks up.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.image_edit_activity_on_create, viewerFragment, TAG_VIEWER_FRAGMENT)
                    .commit();
            return;
        }

        // Recycle image data
        if (imageDataList != null) {
            for (ImageData imageData : imageDataList) {
                imageData.release();
            }
        }
        setResultIntent();
        finish();
    }

    @Override
    public final void onResume() {
        super.onResume();

        AnalyticsLogger.logScreenView("EditPhoto");

        boolean isPrinterDevice = printerRepository.getSelectedPrinter() instanceof PrinterDevice;
        boolean isSuccessCrop = false;

        if (!isPrinterDevice) {
            finish();
        } else {
            // update the selected printer
            if (!printerRepository.getSelectedPrinter().equals(printer)) {
                printer = (PrinterDevice) printerRepository.getSelectedPrinter();
            }
            if (printer instanceof IjCsPrinterExtension) {
                // Whether the trimming size could be applied decides isSuccessCrop. trimmingSizeId
                // is then reloaded from the printer's image paper size.
                isSuccessCrop = IjCsPrinterExtension.applyTrimmingSize(this, (IjCsPrinterExtension) printer, trimmingSizeId);

                IjCsPrinterExtension extPrinter = (IjCsPrinterExtension) printer;
                extPrinter.getAvailablePrintSettings(this, 0, true);
                trimmingSizeId = printer.getImgPrintPaperSize();
            } else if (printer instanceof IjPrinter) {
                IjPrinter jrPrinter = (IjPrinter) printer;
                isSuccessCrop = IjPrinter.updatePaperSize(this, jrPrinter, trimmingSizeId);
                printSettings = jrPrinter.getOptions(this, 0, true);
                trimmingSizeId = printer.getImgPrintPaperSize();

                // remove the first choice whose CLSS id is 61438
                try {
                    // selectedIndex shifts down when the removed label sits at or before it. For
                    // example, with labels A, B and C, selected index 2, and B removed, the index
                    // becomes 1 and still points at C. Any exception is swallowed.
                    for (int i = 0; i < printSettings.labels.size(); i++) {
                        int id = ResourceHelper.findClssid(this, 0, printSettings.labels.get(i), true, false);
                        if (id == 61438) {
                            printSettings.labels.remove(i);
                            if(i <= printSettings.selectedIndex) {
                                printSettings.selectedIndex = printSettings.selectedIndex - 1;
                            }
                            break;
                        }
                    }
                } catch (Exception e) {}
            }
        }

        // When the size could not be applied, the viewer is reset to the current entry and the
        // result is refreshed.
        if (!isSuccessCrop) {
            // Recycle image data
            if (imageDataList != null) {
                for (ImageData data : imageDataList) {
                    data.release();
                }
            }
            getViewerFragment().setImage(imageDataList.get(currentPosition));
            setResultIntent();
        }

        // The viewer mode is pushed and the current crop is saved before the fragment is detached.
        getViewerFragment().viewerMode = viewerMode;
        saveCurrentImageData();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // commitNow detaches synchronously, before setContentView replaces the view tree. The
        // second transaction then reattaches the fragment to the new layout.
        ft.detach(getViewerFragment());
        ft.commitNow();

        if (getResources().getBoolean(R.bool.image_edit_alternate_layout)) {
            setContentView(R.layout.activity_image_edit_037);
        } else {
            setContentView(R.layout.activity_image_edit);
        }
        Toolbar theToolbar = (Toolbar)findViewById(R.id.toolbar_6b0);
        theToolbar.setTitle(R.string.image_edit_activity_the_toolbar);
        setSupportActionBar(theToolbar);

        TextView textSave = (TextView) findViewById(R.id.text_save);
        textSave.setOnClickListener(new ImageEditSaveClickListener(this));
        TextView textDone = (TextView) findViewById(R.id.text_done);
        textDone.setOnClickListener(new ImageEditDoneClickListener(this));
        ImageView toggleOrientationButton = (ImageView) findViewById(R.id.toggle_orientation_button);
        toggleOrientationButton.setOnClickListener(new ImageEditToggleClickListener(this));

        FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
        ft2.attach(getViewerFragment());
        ft2.commitNow();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {

        // Saved first, so the bundle and the result hold the fragment's current crop.
        saveCurrentImageData();

        outState.putParcelableArrayList(KEY_IMAGE_DATA, imageDataList);
        outState.putInt(KEY_CURRENT_POSITION, currentPosition);
        outState.putInt(KEY_TRIMMING_SIZE_CLSS_ID, trimmingSizeId);
        super.onSaveInstanceState(outState);
    }
}
