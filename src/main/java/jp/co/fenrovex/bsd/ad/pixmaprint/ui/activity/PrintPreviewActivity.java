/*
 * Shows the images to be printed as swipeable pages and sends the user on to trimming, print
 * settings or printing, choosing the IJ or ICP screens by the current printer's class. onCreate
 * reads PrintParams and MiscParams from the intent, checks that every image URI opens, picks the
 * printer and wires up the view models. onResume starts a PrintImageLoader, then initViews builds
 * the layout and the ViewPager, and trim rectangles are applied after that. Each page is a
 * PreviewPageView that waits for its surface, asks the loader for a bitmap and draws it fitted to
 * the view. imageList, printer and printSettings are shared by all of these, and onActivityResult
 * folds results back into them before reporting printed pages to the caller, mapped through
 * uriIndexMap to the caller's original indices.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ae.PageLayout;
import bb.AnalyticsTracker;
import bc.IntentHelper;
import c4.Printer;
import cc.MiscParams;
import cc.PrintParams;
import cd.PreviewViewModel;
import cd.ViewModelFactory;
import ee.ConfirmCallback;
import ha.ActionLogger;
import i9.NetworkPrinter;
import icp.ICPPrintSettingActivity;
import icp.ICPPrintingActivity;
import la.AnalyticsEvent;
import la.CopyCounter;
import la.ScreenTracker;
import ld.PrinterDevice;
import ld.PrinterInfoLoader;
import od.IpAddressHelper;
import od.NetworkSecurityUtils;
import pc.PreviewHandlerCallback;
import pc.PreviewObserver;
import pd.DeviceChecker;
import pd.DocumentUtil;
import qa.DeviceRepository;
import rb.CopyUseCase;
import rc.DialogFactory;
import rd.ImageData;
import rd.PrintImageLoader;
import sc.PrinterViewModel;
import app.dialogbase.BaseDialogFragment;
import wa.ConnectionRepository;
import xa.RepositoryAdapter;
import ge.CanonPrinter;
import app.dialog.AlertDialogBuilder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.ijprintsetting.IJPrintSettingActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing.IJPrintingActivity;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

public class PrintPreviewActivity extends BaseActivity {

    public static final int DEFAULT_INDEX = 0;

    /**
     * Images being previewed, shared by every method and by the pager. onCreate fills it from
     * PrintParams, and the image editor result and restored state replace it whole. An adapter
     * built earlier keeps the old list object until initViews runs again.
     */
    public List<ImageData> imageList = null;
    /**
     * Maps each image's URI string to its index in the list as first received in onCreate. Printed
     * page indices are reported against the current list, which may have lost entries, so
     * onActivityResult translates them back. For example, if a, b, c were received and b was then
     * deleted, a report of index 1 means c and maps to 2.
     */
    public HashMap<String, Integer> uriIndexMap = new HashMap<String, Integer>();
    /**
     * 0 takes the image paths: the image auto setting, photo analytics, setInitialPage and
     * returning the image list on back. Any other value takes the document paths.
     */
    public int printType;
    /**
     * Paper size recorded when the images were trimmed, handed to the printer's applyTrimmingSize
     * in initViews. 65535 is the value written on clear and when no PrinterDevice is selected.
     */
    public int trimmingSizeId = 65535;
    /**
     * trimmed, copies and the fields through outputOption are copied from PrintParams in onCreate
     * and written back into PrintParams unchanged by launchPrintJob.
     */
    public boolean trimmed = false;
    public int copies = 0;
    public String paperName = null;
    /**
     * Caller kind from MiscParams. 0 and 1 make back press ask before leaving; any other value
     * returns the image list instead.
     */
    public int callerType = -1;
    public AnalyticsEvent analytics = null;
    /**
     * Set when a printing screen returns RESULT_OK. Once true, onActivityResult finishes this
     * activity after reporting results.
     */
    public boolean printSucceeded = false;
    public Uri cloudUri = null;
    public int layoutOption = 0;
    public int outputOption = 0;

    /**
     * Background bitmap loader, created in onResume and dropped in onPause. While it is null, page
     * views load no bitmap.
     */
    public PrintImageLoader imageLoader = null;
    /**
     * Printer chosen in the app, read again on each initViews. Its class picks the flow:
     * PrinterDevice uses the IJ settings and printing screens, NetworkPrinter uses the ICP ones,
     * and null raises the select-printer dialog.
     */
    public Printer printer;
    /**
     * The same object as printer when that is a PrinterDevice, else null. The image and document
     * print settings are read and written through it.
     */
    public PrinterDevice printSettings;
    public boolean[] pageLoaded = null;
    /**
     * Filled in list order only once every image URI has been read back through reversedUris; left
     * empty otherwise.
     */
    public final ArrayList<Uri> uris = new ArrayList<Uri>();
    public final ArrayList<Uri> reversedUris = new ArrayList<Uri>();
    /**
     * Caller package from MiscParams. One fixed package name makes a successful print log the
     * SPLPrint event.
     */
    public String callerPackage;

    public PreviewPagerController pagerController = new PreviewPagerController();
    public PrinterViewModel printerViewModel;
    public PreviewViewModel viewModel;
    /**
     * Page to focus when the pager is built. It is set to 0 in onCreate, then by the editor
     * result, restored state or setInitialPage.
     */
    public int currentPage;
    /**
     * Created on the first resume and kept, so each new PrintImageLoader posts to the same
     * PreviewHandlerCallback.
     */
    public Handler handler = null;
    /**
     * When cloudPrint is set, cloudId keys the cloud print analytics counts; cloudId is read from
     * MiscParams only in that case.
     */
    public boolean cloudPrint;
    public String cloudId;
    public ImageView nextButton = null;
    public ImageView backButton = null;

    /**
     * Request codes for startActivityForResult. onActivityResult also handles the literal codes 2,
     * 7 and 9, and 7 is the one launchPrintJob uses. Code 1, from the printer search dialog,
     * reaches only the closing no-communication check.
     */
    static final int REQUEST_CODE_EDIT_IMAGE = 4;
    static final int REQUEST_CODE_OPEN_PRINT_SETTINGS = 5;
    static final int REQUEST_CODE_OPEN_PRINTING = 6;
    static final int REQUEST_CODE_OPEN_INFRAREDTRAININGGUIDE = 10;


    /**
     * Opens the settings screen that matches the printer class, using a copy of this activity's
     * intent from IntentHelper.createIntent. The IJ screen is started for a result under code 5
     * with MiscParams.hasTrimming set, so onActivityResult can clear trimming and refresh the
     * shown settings. The ICP screen is started without a result. A null printer, or any other
     * class, opens nothing.
     */
    public static void openPrintSettings(PrintPreviewActivity activity) {
        if(activity.printer!=null) {
            Intent intent = IntentHelper.createIntent(activity.getIntent());
            if (activity.printer instanceof PrinterDevice) {
                intent.setClass(activity, IJPrintSettingActivity.class);
                MiscParams misc = IntentHelper.getMiscParams(intent);
                misc.hasTrimming = activity.hasTrimmedImages();
                IntentHelper.putMiscParams(intent, misc);
                activity.startActivityForResult(intent, REQUEST_CODE_OPEN_PRINT_SETTINGS);
            } else if (activity.printer instanceof NetworkPrinter) {
                intent.setClass(activity, ICPPrintSettingActivity.class);
                activity.startActivity(intent);
            }
        }
    }


    /**
     * Tests readability by opening the content stream and closing it straight away; no data is
     * read. Null, a missing file, any other exception or an OutOfMemoryError all give false, and
     * the last also asks for garbage collection.
     */
    public final boolean canReadUri(Uri uri) {
        if (uri == null) {
            return false;
        }

        boolean canRead = false;

        InputStream fin = null;
        try {
            fin = getContentResolver().openInputStream(uri);
            canRead = true;
        } catch (FileNotFoundException e) {
            e.toString();
        } catch (Exception e) {
            e.toString();
        } catch (OutOfMemoryError e) {
            e.toString();
            System.gc();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.toString();
                }
            }
        }

        return canRead;
    }

    /**
     * Resets every image's trim through applyTrimming(true), then forgets the recorded paper size.
     * Needs a non-null imageList; an empty list skips straight to resetting trimmingSizeId.
     */
    public final void clearTrimming() {
        if (imageList.size() != 0) {
            applyTrimming(true);
        }
        trimmingSizeId = 65535;
    }

    /**
     * True as soon as one image has isTrimmed set; an empty list gives false without looping.
     */
    public final boolean hasTrimmedImages() {
        if (imageList.size() == 0) {
            return false;
        }
        boolean imagesHasTrimmings = false;
        for (ImageData image : imageList) {
            if (image.isTrimmed) {
                imagesHasTrimmings = true;
                break;
            }
        }
        return imagesHasTrimmings;
    }

    /**
     * Gives images a trim rectangle with the paper's aspect ratio. With modeClear false, only
     * images whose trimArea is null are changed. With true, every image is reset and loses
     * isTrimmed. Null entries are skipped, and a printer that is not a PrinterDevice, or none,
     * leaves the list untouched.
     */
    public final void applyTrimming(boolean modeClear) {
        if (!(printer instanceof PrinterDevice)) {
            return;
        }

        for (int i = 0; i < imageList.size(); i++) {
            ImageData data = imageList.get(i);
            if (data == null) {
                continue;
            }
            if (modeClear == true || data.trimArea == null) {
                // The default area is the untrimmed rectangle for the image. The code below treats
                // its right and bottom as width and height and halves them as the centre, so
                // results are centred as if the area started at 0,0.
                RectF defaultArea = data.getDefaultArea(this);
                data.setTrimmable(true);
                data.isTrimmed = false;

                // When trimming is locked, the whole default area is used and no paper ratio is
                // applied.
                if (isTrimmingLocked() == true) {
                    data.trimArea = defaultArea;
                    continue;
                }

                int trimPaperSize = ((PrinterDevice)printer).getImgPrintPaperSize();
                boolean isBorder = false;
                try {
                    if (((PrinterDevice)printer).getImgPrintBorder() == 1) {
                        isBorder = true;
                    }
                    // adjust trimming area
                    if (isBorder == true) {
                        // With a border, the rectangle is sized so the whole image fits the paper
                        // ratio, and it may reach past the image. Say the paper lookups give width
                        // 100 and height 150, and the area is 0,0,600,300. Because 100/150 is
                        // above 300/600, w is 600/150*100/2 = 200, h is 150, and trimArea is
                        // 0,-50,600,350. That is a 600 by 400 box, 1.5 to 1 like the paper turned
                        // sideways.
                        if (defaultArea.width() > defaultArea.height()) {
                            data.trimOrientation = 1;
                            if (((float)CLSSUtility.getPaperOutwardSizeWidth(trimPaperSize)/
                                    CLSSUtility.getPaperOutwardSizeHeight(trimPaperSize)) >
                                    (defaultArea.height()/defaultArea.width())) {
                                float w = (int)(((defaultArea.right/
                                        CLSSUtility.getPaperOutwardSizeHeight(trimPaperSize))*
                                        CLSSUtility.getPaperOutwardSizeWidth(trimPaperSize))/2);
                                float h = (int)(defaultArea.bottom/2);
                                data.trimArea = new RectF(defaultArea.left, h - w, defaultArea.right, h + w);
                            } else {
                                float h = (int)(((defaultArea.bottom/
                                        CLSSUtility.getPaperOutwardSizeWidth(trimPaperSize))*
                                        CLSSUtility.getPaperOutwardSizeHeight(trimPaperSize))/2);
                                float w = (int)(defaultArea.right/2);
                                data.trimArea = new RectF(w - h, defaultArea.top, w + h, defaultArea.bottom);
                            }
                        } else {
                            // Portrait or square areas set orientation 0 and compare paper height
                            // over width. The int casts truncate each half size before the
                            // rectangle is built.
                            data.trimOrientation = 0;
                            if (((float)CLSSUtility.getPaperOutwardSizeHeight(trimPaperSize)/
                                    CLSSUtility.getPaperOutwardSizeWidth(trimPaperSize)) >
                                    (defaultArea.height()/defaultArea.width())) {
                                float w = (int)(((defaultArea.right/
                                        CLSSUtility.getPaperOutwardSizeWidth(trimPaperSize))*
                                        CLSSUtility.getPaperOutwardSizeHeight(trimPaperSize))/2);
                                float h = (int)(defaultArea.bottom/2);
                                data.trimArea = new RectF(defaultArea.left, h - w, defaultArea.right, h + w);
                            } else {
                                float h = (int)(((defaultArea.bottom/
                                        CLSSUtility.getPaperOutwardSizeHeight(trimPaperSize))*
                                        CLSSUtility.getPaperOutwardSizeWidth(trimPaperSize))/2);
                                float w = (int)(defaultArea.right/2);
                                data.trimArea = new RectF(w - h, defaultArea.top, w + h, defaultArea.bottom);
                            }
                        }
                    } else {
                        // Without a border, the rectangle crops the image to the paper ratio and
                        // stays inside it. With lookups of width 100 and height 150 and an area of
                        // 0,0,600,450, 100/150 is below 450/600. So w is 600/150*100/2 = 200, h is
                        // 225, and trimArea is 0,25,600,425, cutting 25 from top and bottom to
                        // give 600 by 400.
                        if (defaultArea.width() > defaultArea.height()) {
                            data.trimOrientation = 1;
                            if (((float)CLSSUtility.getPaperOutwardSizeWidth(trimPaperSize) /
                                    CLSSUtility.getPaperOutwardSizeHeight(trimPaperSize)) <
                                    (defaultArea.height()/defaultArea.width())) {
                                float w = (int)(((defaultArea.right/
                                        CLSSUtility.getPaperOutwardSizeHeight(trimPaperSize))*
                                        CLSSUtility.getPaperOutwardSizeWidth(trimPaperSize))/2);
                                float h = (int)(defaultArea.bottom/2);
                                data.trimArea = new RectF(defaultArea.left,
                                        h - w,
                                        defaultArea.right,
                                        h + w);
                            } else {
                                float h = (int)(((defaultArea.bottom/
                                        CLSSUtility.getPaperOutwardSizeWidth(trimPaperSize))*
                                        CLSSUtility.getPaperOutwardSizeHeight(trimPaperSize))/2);
                                float w = (int)(defaultArea.right/2);
                                data.trimArea = new RectF(w - h,
                                        defaultArea.top,
                                        w + h,
                                        defaultArea.bottom);
                            }
                        } else {
                            // Here the tests are mirrored: a paper ratio above the image ratio
                            // narrows the width around the centre; otherwise the height is cut.
                            data.trimOrientation = 0;
                            if (((float)CLSSUtility.getPaperOutwardSizeHeight(trimPaperSize) /
                                    CLSSUtility.getPaperOutwardSizeWidth(trimPaperSize)) >
                                    (defaultArea.height()/defaultArea.width())) {
                                float h = (int)(((defaultArea.bottom/
                                        CLSSUtility.getPaperOutwardSizeHeight(trimPaperSize)) *
                                        CLSSUtility.getPaperOutwardSizeWidth(trimPaperSize))/2);
                                float w = (int)(defaultArea.right/2);
                                data.trimArea = new RectF(w - h,
                                        defaultArea.top,
                                        w + h,
                                        defaultArea.bottom);
                            } else {
                                float w = (int)(((defaultArea.right/
                                        CLSSUtility.getPaperOutwardSizeWidth(trimPaperSize))*
                                        CLSSUtility.getPaperOutwardSizeHeight(trimPaperSize))/2);
                                float h = (int)(defaultArea.bottom/2);
                                data.trimArea = new RectF(defaultArea.left,
                                        h - w,
                                        defaultArea.right,
                                        h + w);
                            }
                        }
                    }
                } catch (CLSS_Exception e) {
                    data.setTrimmable(false);
                }
            }
        }
    }

    /**
     * True for one printer class when its image paper size is 61438, or for IjCsPrinterExtension
     * when its image auto setting is 2. Null printSettings gives false. A locked state hides the
     * trim button and makes applyTrimming use the default area.
     */
    public final boolean isTrimmingLocked() {
        if (printSettings instanceof CanonPrinter
                && printSettings.getImgPrintPaperSize()==61438) {
            return true;
        }
        if (printSettings instanceof IjCsPrinterExtension
                && printSettings.getImgPrintAutoSetting()==2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks run in a fixed order before any screen opens. An IjCsPrinterExtension with no network
     * connection shows the network guide and stops. For a PrinterDevice with connection type 2,
     * startPrint stops when checkPermission returns true, and onPermissionResult with code 5500
     * calls it again once nothing is denied. It then checks the printer connection asynchronously
     * and continues only on result 0. Other PrinterDevice connections go straight to settings, and
     * a NetworkPrinter prints directly.
     */
    public void startPrint() {
        if (printer instanceof IjCsPrinterExtension) {
            if (!IpAddressHelper.isConnected(this)) {
                networkGuide.show();
                return;
            }
        }
        if (printer instanceof PrinterDevice) {
            if (printSettings.getConnectionType() == 2) {
                if (checkPermission(5500)) {
                    return;
                }
                checkPrinterConnection((PrinterDevice)printer, new StartCallback() {
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onResult(int result) {
                        if (result != 0) {
                            return;
                        }
                        goToPrintSettings();
                    }
                }, true);
                return;
            }
            goToPrintSettings();
        } else if (printer instanceof NetworkPrinter) {
            launchPrintJob();
        }
    }

    /**
     * Updates the page label and the back/next buttons.
     */
    public final void updatePageLabel(int pageNo) {
        // The label shows the one-based page over the total. With 3 images and pageNo 1 it reads
        // page 2 / 3 and both buttons are shown. With a single image neither button is made
        // visible, because the 1 != size tests block the VISIBLE branches.
        int displayNo = pageNo + 1;
        TextView pageNoText = findViewById(R.id.id_preview_current_page);
        pageNoText.setText(getString(R.string.n24_2_scan_page, displayNo) +
                " / " + getString(R.string.n3_3_images, imageList.size()));

        if (0 == pageNo) {
            backButton.setVisibility(View.INVISIBLE);
        } else {
            if (0 != pageNo && 1 != imageList.size()) {
                backButton.setVisibility(View.VISIBLE);
            }
        }
        if (displayNo == imageList.size()) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            if (displayNo != imageList.size() && 1 != imageList.size()) {
                nextButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void updateCopyCountText() {
        // Returns before touching views when the list is null or the printer is not a
        // PrinterDevice.
        if (imageList == null || !(printer instanceof PrinterDevice)) {
            return;
        }

        // The total is images times copies: 3 images at 2 copies show 6, followed by (3x2).
        int copies = ((PrinterDevice)printer).getImgPrintCopies();

        TextView printSetTxt2 = findViewById(R.id.id_preview_print_setting_text2);
        CharSequence text2 = getString(R.string.n120_5_total_print_images) +
                String.format(getString(R.string.n3_3_images),
                        (imageList.size() * copies)) +
                        " (" + imageList.size() + "x" +
                        String.format(getString(R.string.n7_14_copies_copy), copies) + ")";

        printSetTxt2.setText(String.valueOf(text2));
    }

    public final void showNoImageDialog() {
        String dialogTag = "dialog";
        // Any dialog fragment already under the tag is dismissed first, so only one no-image
        // dialog is shown.
        FragmentManager fm = getSupportFragmentManager();
        Fragment old = fm.findFragmentByTag(dialogTag);
        if (old != null && old instanceof DialogFragment) {
            DialogFragment dialog = (DialogFragment) old;
            dialog.dismissAllowingStateLoss();
        }

        DialogFragment dialog = new NoImageDialogFragment();
        dialog.show(getSupportFragmentManager(), dialogTag);
    }

    /**
     * Reached from startPrint only for a PrinterDevice, so printSettings is set. An auto setting
     * of 1 for the current print type prints straight away. Otherwise it opens the IJ settings
     * screen with the images and a PageLayout whose first value is 2 for images and 3 for
     * documents. It stores auto setting 2 in the printer record, flags autoSettingChanged and
     * hasTrimming, and waits on request code 6, which onActivityResult treats as a printing
     * result.
     */
    public final void goToPrintSettings() {
        boolean autoSetting;
        if (printType == 0) {
            autoSetting = printSettings.getImgPrintAutoSetting() == 1;
        } else {
            autoSetting = printSettings.getDocPrintAutoSetting() == 1;
        }
        if (autoSetting) {
            launchPrintJob();
        } else {
            Intent intent = IntentHelper.createIntent(getIntent());
            intent.setClass(this, IJPrintSettingActivity.class);
            int defaultPaper = 2;
            if (printType != 0) {
                defaultPaper = 3;
            }
            PageLayout size = new PageLayout(defaultPaper, 65535, 65535, 65535);
            PrintParams params = IntentHelper.getPrintParams(intent);
            params.images = imageList;
            params.pageLayout = size;
            intent.putExtra("params.PRINT", params);

            if (printSettings != null) {
                if (printType == 0) {
                    printSettings.setImgPrintAutoSetting(2);
                } else {
                    printSettings.setDocPrintAutoSetting(2);
                }
                printerCallbacks.store.save(printSettings);
            }
            MiscParams extras = IntentHelper.getMiscParams(intent);
            extras.autoSettingChanged = true;
            extras.hasTrimming = hasTrimmedImages();
            IntentHelper.putMiscParams(intent, extras);
            startActivityForResult(intent, REQUEST_CODE_OPEN_PRINTING);
        }
    }

    /**
     * Starts the printing screen for the printer class under request code 7. A null printer or
     * another class does nothing, and CopyCounter in use shows a message instead. Existing
     * PrintParams and MiscParams in the copied intent are reused when present, otherwise new ones
     * are made, and the fields kept since onCreate overwrite theirs.
     */
    public final void launchPrintJob() {
        if(printer == null) {
            return;
        }
        if (CopyCounter.isInUse()) {
            new AlertDialogBuilder(this)
                    .setMessage(R.string.n17_10_msg_used)
                    .setPositiveButton(R.string.n7_18_ok, null)
                    .show();
            return;
        }
        Intent intent = IntentHelper.createIntent(getIntent());
        if (printer instanceof PrinterDevice) {
            intent.setClass(this, IJPrintingActivity.class);
        } else if (printer instanceof NetworkPrinter) {
            intent.setClass(this, ICPPrintingActivity.class);
        } else {
            return;
        }

        Parcelable printExtra = intent.getParcelableExtra("params.PRINT");
        PrintParams params;
        if (printExtra instanceof PrintParams) {
            params = (PrintParams) printExtra;
        } else {
            params = new PrintParams();
        }
        params.images = imageList;
        params.trimmed = trimmed;
        params.copies = copies;
        params.paperName = paperName;
        params.cloudUri = cloudUri;
        params.layoutOption = layoutOption;
        params.outputOption = outputOption;
        intent.putExtra("params.PRINT", params);

        Parcelable miscExtra = intent.getParcelableExtra("params.MISC");
        MiscParams mParams;
        if (miscExtra instanceof MiscParams) {
            mParams = (MiscParams) miscExtra;
        } else {
            mParams = new MiscParams();
        }
        mParams.printType = printType;
        mParams.paperSize = paperSize;
        intent.putExtra("params.MISC", mParams);
        IntentHelper.putMiscParams(intent, IntentHelper.getMiscParams(intent));

        // Images are not rotated when printing on this media type
        if (printer instanceof IjCsPrinterExtension
                && ((IjCsPrinterExtension)printer).getImgPrintMedia() == 35) {
            // The flag is set on the shared ImageData objects, so it stays on these images after
            // the printing screen returns.
            for (int i = 0 ; i < imageList.size() ; i++) {
                imageList.get(i).noRotate = true;
            }
        }

        startActivityForResult(intent, 7);
    }

    /**
     * Builds the whole screen and runs again on each resume and configuration change. Every call
     * inflates a fresh layout, rereads the current printer, reattaches click handlers and makes a
     * new pager adapter. The tablet or phone layout is picked from the is_tablet resource.
     */
    public final void initViews() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

        setContentView(getResources().getBoolean(R.bool.is_tablet) ?
                inflater.inflate(R.layout.activity_print_preview_tablet, null) :
                inflater.inflate(R.layout.activity_print_preview, null));

        Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle(R.string.n120_4_print_preview_title);
        setSupportActionBar(myToolbar);

        PrinterInfoLoader loader = new PrinterInfoLoader(this);
        printer = loader.getCurrentPrinter();

        if(printer instanceof PrinterDevice){
            printSettings = (PrinterDevice)printer;
        }else{
            printSettings = null;

            // Any printer other than a PrinterDevice cannot trim, so every image loses its trim
            // state.
            for(ImageData image : imageList){
                image.trimEnabled = false;
                image.trimArea = null;
                image.trimOrientation = 0;
            }
        }

        // check trimming
        if (printType == 0 && hasTrimmedImages()==true) {
            // If the printer cannot apply the paper size recorded at trimming time, all trims are
            // cleared. Only IjCsPrinterExtension and one other printer class are checked; other
            // classes keep their trims.
            if (printSettings instanceof IjCsPrinterExtension
                    && !IjCsPrinterExtension.applyTrimmingSize(this, (IjCsPrinterExtension)printSettings,
                    trimmingSizeId)) {
                clearTrimming();
            } else if (printSettings instanceof CanonPrinter) {
                if (!CanonPrinter.applyTrimmingSize(this, (CanonPrinter)printSettings, trimmingSizeId)) {
                    clearTrimming();
                }
            }
        }

        ImageView trimButton = findViewById(R.id.id_preview_edit_image_button);
        trimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trim screen needs a PrinterDevice: no printer and a NetworkPrinter each get
                // a message. Otherwise ImageEditActivity receives the images, the pager's current
                // position and the border setting, and its result under code 4 replaces the list.
                if (printer==null) {
                    new AlertDialogBuilder(PrintPreviewActivity.this)
                            .setMessage(R.string.n121_7_triming_cant_use_no_printer)
                            .setPositiveButton(R.string.n7_18_ok, null)
                            .create().show();
                }else if(printer instanceof NetworkPrinter) {
                    new AlertDialogBuilder(PrintPreviewActivity.this)
                            .setMessage(R.string.n121_8_triming_cant_use_nosupport_printer)
                            .setPositiveButton(R.string.n7_18_ok, null)
                            .create().show();
                }else{
                    Intent intent = IntentHelper.createIntent(getIntent());
                    intent.setClass(PrintPreviewActivity.this, ImageEditActivity.class);
                    PrintParams params = IntentHelper.getPrintParams(intent);
                    params.images = imageList;
                    params.currentPage = pagerController.adapter.currentPosition;
                    params.printBorder = ((PrinterDevice) printer).getImgPrintBorder();
                    IntentHelper.putPrintParams(intent, params);
                    startActivityForResult(intent, REQUEST_CODE_EDIT_IMAGE);
                }
            }
        });

        // Locked trimming hides the trim button for this layout.
        if (isTrimmingLocked()==true) {
            trimButton.setVisibility(View.INVISIBLE);
        }

        backButton = findViewById(R.id.id_preview_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves to the previous page with animation; on page 0 nothing happens. The label
                // and buttons update later in setPrimaryItem.
                PreviewPagerController controller = pagerController;
                if (controller != null) {
                    int position = controller.adapter.currentPosition;
                    if (position != 0) {
                        int newPosition = position - 1;
                        if (controller.pager != null) {
                            controller.pager.setCurrentItem(newPosition, true);
                        }
                    }
                }
            }
        });
        backButton.setVisibility(View.INVISIBLE);

        nextButton = findViewById(R.id.id_preview_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreviewPagerController controller = pagerController;
                if (controller != null && controller.adapter.currentPosition != controller.images.size()) {
                    int newPosition = pagerController.adapter.currentPosition + 1;
                    if (pagerController.pager != null) {
                        pagerController.pager.setCurrentItem(newPosition, true);
                    }
                }
            }
        });
        // Initial next button visibility; after this, updatePageLabel sets both buttons on each
        // page change.
        if (imageList.size() == 1) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }

        TextView deleteButton = findViewById(R.id.id_preview_select_clear);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pagerController == null) {
                    return;
                }
                // The page to show after removal is the same index, or the one before when the
                // last page is removed. With 3 images at position 2, index 2 is removed and page 1
                // is loaded into the current view.
                int currentPosition = pagerController.adapter.currentPosition;

                if (imageList.size() == pagerController.adapter.currentPosition + 1) {
                    currentPosition--;
                }

                if (imageList.size() > 0) {
                    imageList.remove(pagerController.adapter.currentPosition);

                    // With nothing left, the loader stops posting to the handler, and the no-image
                    // dialog below ends the screen.
                    if (imageList.size() == 0) {
                        if (imageLoader != null) {
                            imageLoader.setHandler(null);
                        }
                    }

                    pagerController.pager.setVisibility(View.GONE);
                    try {
                        PreviewPagerController.PreviewPageView currentView = pagerController.adapter.currentView;
                        currentView.reset();
                        currentView.loadPage(currentPosition);
                    } catch (Exception e) {
                        e.toString();
                    }
                    // Because getItemPosition always returns POSITION_NONE, this rebuilds every
                    // page so each shows the image now at its index.
                    pagerController.adapter.notifyDataSetChanged();

                    NetworkSecurityUtils.sleep(500);
                    pagerController.pager.setVisibility(View.VISIBLE);
                }

                if (imageList.size() <= 0) {
                    showNoImageDialog();
                }
            }
        });

        TextView printSetTxt = findViewById(R.id.id_preview_print_setting_button);
        printSetTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (printer != null) {
                    openPrintSettings(PrintPreviewActivity.this);
                }
            }
        });

        TextView startPrintTxt = findViewById(R.id.id_preview_print_button);
        startPrintTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each print tap is counted per cloud source, under a key chosen by print type 0
                // or 1, before startPrint runs; other print types are not counted.
                if (cloudPrint && printType == 0) {
                    AnalyticsEvent event = AnalyticsEvent.getInstance();
                    event.addCount("PrintTimesCloudPhoto",
                            cloudId,1);
                    event.save();
                }

                if (cloudPrint && printType == 1) {
                    AnalyticsEvent event = AnalyticsEvent.getInstance();
                    event.addCount("PrintTimesCloudDocument",
                            cloudId,1);
                    event.save();
                }

                startPrint();
            }
        });

        // The settings summary line and copy count are filled only when a printer is selected.
        if(printer != null){
            TextView printSetTxt1 = findViewById(R.id.id_preview_print_setting_text1);
            // IjCsPrinterExtension with auto setting 2 shows a fixed label. Otherwise the
            // printer's settings summary gets a slash and the colour string for mode 1, or the
            // monochrome string for mode 2, and no suffix for other modes. Only
            // IjCsPrinterExtension and one other class produce a summary, so other printers leave
            // the text as inflated.
            if (printSettings instanceof IjCsPrinterExtension
                    && printSettings.getImgPrintAutoSetting()==2) {
                printSetTxt1.setText(R.string.n70_7_printersettings_print);
            } else {
                int colorMode = (printer instanceof PrinterDevice) ?
                        ((PrinterDevice)printer).getImgPrintColor() : 0;
                String colorModeString = "";

                if (colorMode == 1) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("/");
                    buffer.append(getString(R.string.n209_1_color));
                    colorModeString = buffer.toString();
                } else if (colorMode == 2) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("/");
                    buffer.append(getString(R.string.n209_2_monochrome));
                    colorModeString = buffer.toString();
                }

                if (printer instanceof IjCsPrinterExtension) {
                    IjCsPrinterExtension.PrintSettingsList settingsList = ((IjCsPrinterExtension)printer).getAvailablePrintSettings
                            (PrintPreviewActivity.this, 0, true, 65535);

                    if(settingsList != null){
                        printSetTxt1.setText(settingsList.getSummary() + colorModeString);
                    }
                } else if (printer instanceof CanonPrinter) {
                    CanonPrinter.PrintSettingsList settingsList = ((CanonPrinter)printer).getAvailablePrintSettings(
                            PrintPreviewActivity.this, 0, true,
                            65535, false);

                    if(settingsList != null){
                        printSetTxt1.setText(settingsList.getSummary() + colorModeString);
                    }
                }
            }

            updateCopyCountText();
        }

        // Looked up by id with a null check, as the inflated layout may not hold this container.
        // When present, it opens settings like the settings button.
        View printSetContainer = findViewById(R.id.print_settings_text_container);
        if (printSetContainer != null) {
            printSetContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (printer != null) {
                        openPrintSettings(PrintPreviewActivity.this);
                    }
                }
            });
        }

        // The label starts at page 1 even when focusPosition differs; setPrimaryItem corrects it
        // once the pager settles.
        updatePageLabel(0);

        // The controller gets a new adapter over the current list. An offscreen limit of 1 keeps
        // one neighbouring page alive on each side, and the pager is moved to currentPage.
        PreviewPagerController controller = pagerController;
        List<ImageData> images = imageList;
        int focusPosition = currentPage;
        if (images != null) {
            controller.images = images;
            controller.pager = findViewById(R.id.preview_viewpager);
            controller.adapter = controller.new PreviewPagerAdapter(this, images);
            controller.pager.setOffscreenPageLimit(1);
            controller.pager.setAdapter(controller.adapter);
            controller.pager.setCurrentItem(focusPosition, true);
        }
    }

    /**
     * For non-empty image printing with currentPage below 0, picks the middle of the thumbnails
     * that fit across the display. With width 1080, thumb size 100, spacing 10 and scaledDensity
     * 2.5, (1080 - 250) / 275 gives 3. Adding 1 gives 4, subtracting 1 gives 3, and 3/2 sets page
     * 1. Without a window service, pageCount goes from 0 to -1, and -1/2 truncates to 0.
     */
    public final void setInitialPage() {
        if (imageList.size() != 0 && printType == 0 && currentPage < 0) {
            int pageCount = 0;
            WindowManager window = (WindowManager)getSystemService(WINDOW_SERVICE);
            if (window != null) {
                int thumbSize = getResources().getInteger(R.integer.gallery_img_size);
                int thumbMargin = getResources().getInteger(R.integer.gallery_img_space);
                DisplayMetrics metrics = new DisplayMetrics();
                Display display = window.getDefaultDisplay();
                display.getMetrics(metrics);
                float displayWidth = display.getWidth();
                float scale = metrics.scaledDensity;
                pageCount = (int)((displayWidth - thumbSize * scale) / ((thumbSize + thumbMargin) * scale)) + 1;
            }

            pageCount--;
            currentPage = pageCount/2;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code first folds its result back into state. The printing codes then build
        // this activity's result, log analytics and may finish. Finally, any cancelled result
        // carrying parms.NotCommunication shows a print communication error.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_EDIT_IMAGE) {
            if (data != null) {
                if (data.hasExtra("params.RESULT_PARAMS_IMAGE_DATA")) {
                    // The editor returns a replacement list, and the current paper size becomes
                    // the recorded trim size, or 65535 without printSettings. The page to focus
                    // comes back too, 0 when absent.
                    imageList = data.getParcelableArrayListExtra("params.RESULT_PARAMS_IMAGE_DATA");
                    if (printSettings != null) {
                        trimmingSizeId = printSettings.getImgPrintPaperSize();
                    } else {
                        trimmingSizeId = 65535;
                    }
                }
                currentPage = data.getIntExtra("IMAGE_EDIT_CURRENT_PAGE", 0);
            }
        } else if (requestCode == REQUEST_CODE_OPEN_PRINT_SETTINGS) {
            // Settings may ask for trims to be cleared; the view model then reposts the stored
            // settings so its observers receive them.
            if ((data!=null)
                    && (data.getBooleanExtra("params.RESULT_PARAMS_FLG_CLEAR_TRIMMING", false)==true)) {
                clearTrimming();
            }
            // Update Print-Setting-Information
            viewModel.printSettingsData.postValue(viewModel.repository.getPrintSettings());

        } else if (requestCode == 2 || requestCode == REQUEST_CODE_OPEN_PRINTING) {
            if ((data!=null)
                    && (data.getBooleanExtra("params.RESULT_PARAMS_FLG_CLEAR_TRIMMING", false)==true)) {
                clearTrimming();
            }
        }

        if (requestCode == REQUEST_CODE_OPEN_PRINTING
                || requestCode == 7
                || requestCode == 9) {

            if (resultCode == RESULT_OK) {
                printSucceeded = true;
            }

            // Defaults sent when no mapping is made: no page list and a total of -1.
            Intent resultIntent = new Intent();
            resultIntent.putIntegerArrayListExtra("parms.PRINT_SUCCESS_PAGES",null);
            resultIntent.putExtra("parms.PRINT_SUCCESS_TOTAL_PAGES",-1);

            if (data == null) {
                setResult(resultCode, resultIntent);
            } else {

                if (printer instanceof PrinterDevice) {
                    // For a PrinterDevice, the printed indices refer to the current list and are
                    // translated through uriIndexMap, skipping any URI not in the map. A missing
                    // or empty list, or one longer than imageList, keeps the defaults. If no index
                    // maps, no result is set here. For example, printed [0, 1] over a list now
                    // holding a and c returns [0, 2].
                    ArrayList<Integer> printingResultList = data.getIntegerArrayListExtra(
                            "parms.PRINT_SUCCESS_PAGES");
                    if(printingResultList==null || printingResultList.size()==0 ||
                            imageList.size()<printingResultList.size()){
                        setResult(resultCode, resultIntent);
                    }else{
                        ArrayList<Integer> indexList = new ArrayList<Integer>();
                        for(Integer i : printingResultList){
                            Integer index = uriIndexMap.get(imageList.get(i).uri.toString());
                            if(index==null) continue;

                            indexList.add(index);
                        }

                        if(indexList.size()>0){
                            resultIntent.putIntegerArrayListExtra("parms.PRINT_SUCCESS_PAGES", indexList);
                            resultIntent.putExtra("parms.PRINT_SUCCESS_TOTAL_PAGES",
                                    data.getIntExtra("parms.PRINT_SUCCESS_TOTAL_PAGES",-1));
                            resultIntent.putExtra("printing.result", printSucceeded);
                            setResult(resultCode, resultIntent);
                        }
                    }
                } else if (printer  instanceof NetworkPrinter) {
                    // A NetworkPrinter result carries only the success flag, and only on
                    // RESULT_OK.
                    if (resultCode == RESULT_OK) {
                        resultIntent.putExtra("printing.result", printSucceeded);
                        setResult(resultCode, resultIntent);
                    }
                }
            }

            String photoLayout = "jp.co.fenrovex.ic.photolayout";
            // For the one caller package, successful page counts from parms.PRINT_SUCCESS_NUM are
            // logged; zero or absent logs nothing.
            if(callerPackage!=null && callerPackage.equals(photoLayout) && data!=null) {
                int successPages = data.getIntExtra("parms.PRINT_SUCCESS_NUM", 0);
                if(successPages>0) {
                    ActionLogger.logEvent(printer,
                            analytics,
                            "SPLPrint",
                            successPages);
                }
            }

            // Cloud prints add the success count under photo or document keys, using the analytics
            // instance taken in onCreate.
            if (cloudPrint && data!=null) {
                int success = data.getIntExtra("parms.PRINT_SUCCESS_NUM",0);
                if (success > 0) {
                    if (printType == 0) {
                        analytics.addCount(
                                "PrintCloudPhoto",
                                cloudId,
                                success
                        );
                        analytics.save();

                    } else {
                        analytics.addCount(
                                "PrintCloudDocument",
                                cloudId,
                                success
                        );
                        analytics.save();
                    }
                }
            }

            // After a successful print the activity closes, and this return also skips the
            // communication error check below.
            if (printSucceeded) {
                finish();
                return;
            }
        } else if (requestCode == REQUEST_CODE_OPEN_INFRAREDTRAININGGUIDE && resultCode == RESULT_OK) {
            AnalyticsEvent analyticsEvent = AnalyticsEvent.getInstance();
            ActionLogger.logEvent(printer, analyticsEvent, "InfraGuideOK", 1);
        }

        // Any cancelled result, whatever its request code, can carry this flag; the dialog appears
        // only when a printer is selected.
        if (resultCode == RESULT_CANCELED &&
                data != null &&
                data.getBooleanExtra("parms.NotCommunication", false)){
            if (printer!=null) {
                createPrinterErrorDialog(printer,
                        getString(R.string.n16_5_print_status),
                        getString(R.string.n17_5_msg_cant_comm_print)).show();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requests a 32-bit RGBA window format once the window exists.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onBackPressed() {
        // Callers of type 0 or 1 always get a confirm dialog before finishing. Others are warned
        // first when warnOnBack is on and some image is trimmed, and confirming finishes without a
        // result. Otherwise, image printing sends the current list back as RESULT_OK before the
        // normal back handling.
        if (callerType != 0 && callerType != 1) {
            if (warnOnBack && hasTrimmedImages()) {
                DialogFactory.createConfirmDialog(this, null,
                        getString(R.string.n120_2_image_edit_warning_reset), new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        PrintPreviewActivity.this.finish();
                    }
                }).show();
                return;
            }
            if (printType == 0) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("params.RESULT_PARAMS_IMAGE_DATA", new ArrayList<>(imageList));
                setResult(RESULT_OK, intent);
            }
            super.onBackPressed();
            return;
        }
        DialogFactory.showConfirmDialog(this, R.string.n3_5_msg_select_clear, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                PrintPreviewActivity.this.finish();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The activity stays alive across the change, so views are rebuilt here and the initial
        // page recomputed.
        initViews();
        setInitialPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContentResolver();
        Intent intent = getIntent();
        imageList = null;
        pageLoaded = null;

        Parcelable printExtra = intent.getParcelableExtra("params.PRINT");
        PrintParams params;
        if (printExtra instanceof PrintParams) {
            params = (PrintParams) printExtra;
        } else {
            params = new PrintParams();
        }
        Parcelable miscExtra = intent.getParcelableExtra("params.MISC");
        MiscParams misc;
        if (miscExtra instanceof MiscParams) {
            misc = (MiscParams) miscExtra;
        } else {
            misc = new MiscParams();
        }

        imageList = params.images;
        if (imageList == null) {
            // A missing image list stops the start with an exception; an empty one only shows the
            // no-image dialog.
            throw new IllegalStateException();
        }
        for (int i = 0; i < imageList.size(); i++) {
            // Built once from the list as received. Later deletions and edits do not change it,
            // which is what lets printed indices map back.
            uriIndexMap.put(imageList.get(i).uri.toString(), i);
        }
        printType = misc.printType;
        trimmed = params.trimmed;
        copies = params.copies;
        cloudUri = params.cloudUri;
        layoutOption = params.layoutOption;
        outputOption = params.outputOption;
        paperName = params.paperName;
        paperSize = misc.paperSize;
        callerPackage = misc.callerPackage;
        callerType = misc.callerType;
        cloudPrint = misc.cloudPrint;
        if (cloudPrint) {
            cloudId = misc.cloudId;
        }

        // Returning early here leaves viewModel unset; the dialog's OK then finishes the activity.
        if (imageList.size() == 0) {
            showNoImageDialog();
            return;
        }

        if (pageLoaded == null) {
            pageLoaded = new boolean[imageList.size()];
            for (int i = 0; i < imageList.size(); i++) {
                pageLoaded[i] = false;
            }
        }

        // The first unreadable URI shows the no-image dialog and stops setup. An exception from
        // the check ends the loop, and setup carries on.
        for (int i = 0; i < imageList.size(); i++) {
            try {
                if (!canReadUri(imageList.get(i).uri)) {
                    showNoImageDialog();
                    return;
                }
            } catch (Exception e) {
                e.toString();
                break;
            }
        }

        currentPage = 0;
        // A PrinterDevice with trimmed images records its current paper size as the trim size. No
        // printer opens dialog 1 through onCreateDialog while setup continues.
        printer = new PrinterInfoLoader(this).getCurrentPrinter();
        if (printer instanceof PrinterDevice) {
            printSettings = (PrinterDevice) printer;
            if (hasTrimmedImages()) {
                trimmingSizeId = printSettings.getImgPrintPaperSize();
            }
        } else {
            printSettings = null;
        }
        if (printer == null) {
            showDialog(1);
        }
        analytics = AnalyticsEvent.getInstance();

        // collect readable uris from the last image to the first
        reversedUris.clear();
        int size = imageList.size();
        for (int i = size - 1; i >= 0; i--) {
            Uri uri = imageList.get(i).uri;
            try {
                if (!canReadUri(uri)) {
                    return;
                }
                reversedUris.add(uri);
            } catch (Exception e) {
                e.toString();
                return;
            }
        }
        if (size != reversedUris.size()) {
            return;
        }
        // Reached only when every URI read, so the view models below exist only for a fully
        // readable list; uris then holds the URIs in list order again.
        uris.clear();
        for (int i = reversedUris.size() - 1; i >= 0; i--) {
            uris.add(reversedUris.get(i));
        }

        // The preview view model is built through a factory around a CopyUseCase over connection
        // and device repositories; the printer view model uses the default factory.
        ConnectionRepository connectionRepository = new ConnectionRepository(this);
        RepositoryAdapter connectionAdapter = new RepositoryAdapter(connectionRepository);
        DeviceRepository deviceRepository = new DeviceRepository();
        RepositoryAdapter deviceAdapter = new RepositoryAdapter(deviceRepository);
        CopyUseCase useCase = new CopyUseCase(connectionAdapter, deviceAdapter);
        ViewModelFactory factory = new ViewModelFactory(useCase);
        viewModel = new ViewModelProvider(this, factory).get(PreviewViewModel.class);
        printerViewModel = new ViewModelProvider(this).get(PrinterViewModel.class);
        // The repository is set up for the current printer, which may be null, and is released in
        // onDestroy.
        viewModel.repository.init(printer, 1);
        // Wraps a single printer status snapshot in LiveData, so observer 0 gets it once the
        // activity starts. The other observers follow the view models' live data, and each
        // PreviewObserver gets a distinct number from 0 to 4.
        new MutableLiveData<>(viewModel.repository.getPrinterStatus()).observe(this, new PreviewObserver(this, 0));
        viewModel.eventData.observe(this, new PreviewObserver(this, 1));
        printerViewModel.stateData.observe(this, new PreviewObserver(this, 2));
        printerViewModel.errorData.observe(this, new PreviewObserver(this, 3));
        printerViewModel.messageData.observe(this, new PreviewObserver(this, 4));
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);
        // Only dialog 1, shown from onCreate when no printer is selected, is built here. Yes opens
        // printer search under request code 1, and no finishes.
        if (id != 1) {
            return dialog;
        }
        return new AlertDialogBuilder(this)
                .setTitle(R.string.n11_3_select_printer)
                .setMessage(R.string.n11_4_msg_not_select)
                .setPositiveButton(R.string.n69_28_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = IntentHelper.createIntent(getIntent());
                        intent.setClass(PrintPreviewActivity.this, SearchPrinterActivity.class);
                        startActivityForResult(intent, 1);
                    }
                })
                .setNegativeButton(R.string.n69_29_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PrintPreviewActivity.this.finish();
                    }
                })
                .create();
    }

    @Override
    public void onDestroy() {
        // Work files are removed only when the activity is really finishing, not on a rebuild. The
        // thread runs at background priority and deletes the list from ImageData.getUris plus
        // every image's workUri; any failure is swallowed.
        if (isFinishing()) {
            // delete the work files in the background
            new Thread(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    ArrayList<Uri> list = ImageData.getUris(imageList);
                    for (ImageData image : imageList) {
                        list.add(image.workUri);
                    }
                    try {
                        DocumentUtil.deleteFiles(list, getContentResolver());
                    } catch (Exception e) {
                        e.toString();
                    }
                }
            }).start();
        }
        // onCreate sets viewModel only when it runs to the end.
        if (viewModel != null) {
            viewModel.repository.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The loader stops posting to this activity's handler and is dropped; onResume starts a
        // new one.
        if (imageLoader != null) {
            imageLoader.setHandler(null);
            imageLoader = null;
        }
        super.onPause();
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keys must match onSaveInstanceState exactly, including the trailing space in the
        // view_top key.
        currentPage = savedInstanceState.getInt("PrintPreviewActivity.view_top ");
        imageList = savedInstanceState.getParcelableArrayList("PrintPreviewActivity.KEY_IMAGE_DATA");
        trimmingSizeId = savedInstanceState.getInt("PrintPreviewActivity.KEY_TRIMMING_SIZE_ID");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (printType == 0) {
            ScreenTracker.setScreen("PhotoPrint");
            AnalyticsTracker.sendScreen("PhotoPrint");
        } else {
            ScreenTracker.setScreen("DocumentPrint");
            AnalyticsTracker.sendScreen("DocumentPrint");
        }
        DeviceChecker.check(this);
        setInitialPage();
        if (imageList.size() == 0) {
            showNoImageDialog();
            return;
        }
        getIntent();
        if (handler == null) {
            handler = new Handler(new PreviewHandlerCallback(this));
        }
        // The loader starts before initViews, so page views built there find it. Trimming runs
        // after the views: it resets every image when locked and fills only missing trim areas
        // otherwise.
        imageLoader = new PrintImageLoader();
        imageLoader.start(this, handler, imageList);
        initViews();
        if (isTrimmingLocked()) {
            applyTrimming(true);
        } else {
            applyTrimming(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("PrintPreviewActivity.view_top ", currentPage);
        // The list is copied into an ArrayList for the bundle; the three keys are read back in
        // onRestoreInstanceState.
        outState.putParcelableArrayList("PrintPreviewActivity.KEY_IMAGE_DATA", new ArrayList<>(imageList));
        outState.putInt("PrintPreviewActivity.KEY_TRIMMING_SIZE_ID", trimmingSizeId);
    }

    @Override
    public void onPermissionResult(int requestCode, @Nullable String[] deniedPermissions) {
        // 5500 is the code startPrint checks. A null denied list counts as granted and restarts
        // startPrint; otherwise a denial dialog is shown.
        if (requestCode == 5500) {
            if (deniedPermissions == null) {
                startPrint();
            } else {
                showPermissionDeniedDialog(true, false);
            }
        }
    }

    /**
     * Dialog Fragment for no images error
     */
    public static class NoImageDialogFragment extends BaseDialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedState) {

            // OK sends the current list, empty or not, back with RESULT_OK and finishes, but only
            // when the host is a PrintPreviewActivity.
            return new AlertDialogBuilder(getActivity())
                    .setMessage(R.string.n7_17_no_image)
                    .setPositiveButton(R.string.n7_18_ok,
                            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final Activity activity = getActivity();
                    if (activity instanceof PrintPreviewActivity) {
                        PrintPreviewActivity previewActivity = (PrintPreviewActivity) activity;
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("params.RESULT_PARAMS_IMAGE_DATA",
                                new ArrayList<>(previewActivity.imageList));
                        previewActivity.setResult(Activity.RESULT_OK, intent);
                        previewActivity.finish();
                    }
                }
            })
                    .create();
        }
    }


    /**
     * Controls the preview pager.
     */
    public class PreviewPagerController {
        /**
         * Set by initViews; the click handlers read adapter.currentPosition for the page on
         * screen.
         */
        public ViewPager pager;
        public PreviewPagerAdapter adapter;
        public List<ImageData> images;

        /**
         * Page Adapter class
         */
        public class PreviewPagerAdapter extends PagerAdapter {
            /**
             * currentView and currentPosition follow the page the pager last made primary, and the
             * delete handler reloads currentView.
             */
            public PreviewPageView currentView;
            public int currentPosition = 0;
            public List<ImageData> images;

            public PreviewPagerAdapter(final Context context, final List<ImageData> data) {
                LayoutInflater inflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                images = data;
            }

            @Override
            public Object instantiateItem(ViewGroup pager, int position) {
                // A new page has no surface yet, so this loadPage returns at once; the bitmap is
                // loaded when surfaceChanged supplies the holder and size.
                PreviewPageView layout = new PreviewPageView(PrintPreviewActivity.this, position);
                layout.reset();
                layout.loadPage(-1);
                pager.addView(layout);
                return layout;
            }

            @Override
            public void destroyItem(ViewGroup pager, int position, Object view) {
                ((ViewPager) pager).removeView((PreviewPageView)view);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view.equals(object);
            }

            @Override
            public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Reloads only when the primary position changes. As currentPosition starts at 0,
                // the first page relies on surfaceChanged. The label and copy text refresh on
                // every call.
                currentView = (PreviewPageView)object;
                if (currentPosition != position) {
                    currentPosition = position;
                    try {
                        currentView.reset();
                        currentView.loadPage(position);
                    } catch (Exception e) {
                        e.toString();
                    }
                }
                updatePageLabel(currentPosition);
                updateCopyCountText();

                super.setPrimaryItem(container, position, object);
            }

            @Override
            public void finishUpdate(@NonNull ViewGroup container) {
                super.finishUpdate(container);
            }

            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // Always NONE, so notifyDataSetChanged destroys and rebuilds every page instead of
                // keeping views whose images have shifted.
                return POSITION_NONE;
            }
        }

        /**
         * View class
         */
        public class PreviewPageView extends SurfaceView implements SurfaceHolder.Callback {
            public static final int UNSET_INDEX = 0;
            /**
             * bitmap is the decoded page. baseScale times densityScale times zoom maps bitmap
             * pixels to view pixels, and all three are 1 after reset. srcRect is in bitmap pixels
             * and dstRect in view pixels. visibleRect is where the whole scaled bitmap lies on the
             * view, possibly past its edges.
             */
            public Bitmap bitmap;
            public float baseScale;
            public float densityScale;
            public float zoom;
            public Rect srcRect;
            public Rect dstRect;
            public Rect visibleRect;
            public PageOffset offset;
            public int pageIndex;
            public SurfaceHolder holder;
            public int viewHeight;
            public int viewWidth;

            public PreviewPageView(Activity context, int position) {
                super(context);
                // The holder field stays null until surfaceChanged, which blocks loading and
                // drawing before the surface has a size; the local holder only registers the
                // callbacks.
                SurfaceHolder holder = getHolder();
                holder.addCallback(this);
                pageIndex = position;
                this.holder = null;
                viewHeight = 0;
                viewWidth = 0;
                // The surface is drawn above the window with a transparent format, and drawPage
                // clears it to transparent before each frame.
                setZOrderOnTop(true);
                setBackgroundColor(getResources().getColor(R.color.color_background_more));
                this.getHolder().setFormat(PixelFormat.TRANSPARENT);
                reset();
            }

            public float get_Scale() {
                return baseScale * densityScale;
            }

            /**
             * Clips visibleRect to the view and derives both rects. Take a 1000 by 800 view, zoom
             * 0.5 and visibleRect -200,100,1300,700. The left edge is negative, so 200 view pixels
             * are skipped and the width is capped at 1000, giving dstRect 0,100,1000,700. inv is
             * 2, so srcRect is 400,0,2400,1200 in bitmap pixels.
             */
            public final void updateRects() {
                if (visibleRect == null) {
                    return;
                }

                float newRectWidth = visibleRect.width();
                float newRectHeight = visibleRect.height();

                float dstLeft = 0;
                float dstTop = 0;
                float actLeft = visibleRect.left;
                float actTop = visibleRect.top;
                if (actLeft < 0) {
                    dstLeft = actLeft * -1;
                    if (newRectWidth >= viewWidth) {
                        newRectWidth = viewWidth;
                    } else {
                        newRectWidth += actLeft;
                    }
                    actLeft = 0;
                }
                if (visibleRect.width() > viewWidth) {
                    newRectWidth = viewWidth;
                }

                if (actTop < 0) {
                    dstTop = actTop * -1;
                    if (newRectHeight >= viewHeight) {
                        newRectHeight = viewHeight;
                    } else {
                        newRectHeight += actTop;
                    }
                    actTop = 0;
                }
                if (visibleRect.height() > viewHeight) {
                    newRectHeight = viewHeight;
                }

                int dstTLeft = (int)actLeft;
                int dstTTop = (int)actTop;
                int dstTRight = (int)(actLeft + newRectWidth);
                int dstTBottom = (int)(actTop + newRectHeight);

                dstRect = new Rect(dstTLeft, dstTTop, dstTRight, dstTBottom);

                float inv = 1.0f / (get_Scale() * zoom);
                float srcSLeft = dstLeft * inv;
                float srcSTop = dstTop * inv;
                int srcTLeft = (int)srcSLeft;
                int srcTTop = (int)srcSTop;
                int srcTRight = (int)((newRectWidth * inv) + srcSLeft);
                int srcTBottom = (int)((newRectHeight * inv) + srcSTop);

                srcRect = new Rect(srcTLeft, srcTTop, srcTRight, srcTBottom);
            }

            public final void reset() {
                visibleRect = null;
                dstRect = null;
                srcRect = null;

                zoom = 1;
                densityScale = 1;
                baseScale = 1;
            }

            /**
             * Draws only when a surface, a non-empty bitmap, both rects and a view size are all
             * present, and the canvas lock succeeds.
             */
            public void drawPage() {
                if (holder == null) {
                    return;
                }

                if (bitmap == null) {
                    return;
                }

                if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0 || srcRect == null || dstRect == null
                        || viewWidth <= 0 || viewHeight <= 0) {
                    return;
                }

                Canvas canvas = holder.lockCanvas();

                if (canvas == null) {
                    return;
                }

                // The border test applies only when printer is a PrinterDevice.
                boolean isBorder = false;
                if (printer instanceof PrinterDevice && ((PrinterDevice)printer).getImgPrintBorder() == 1) {
                    isBorder = true;
                }
                float borderWidth = 0;
                if (isBorder == true) {
                    // With a border, the source rect grows by 20 bitmap pixels on each side, so
                    // the image is drawn smaller inside the same dstRect.
                    borderWidth = 20;
                    srcRect.top -= borderWidth;
                    srcRect.left -= borderWidth;
                    srcRect.bottom += borderWidth;
                    srcRect.right += borderWidth;
                }

                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                canvas.drawBitmap(bitmap, srcRect, dstRect, null);

                if (isBorder == true) {
                    Paint paint = new Paint();
                    paint.setColor(Color.argb(255, 255, 255, 255));
                    paint.setStyle(Paint.Style.STROKE);

                    // The frame is fitted to the whole bitmap scaled to the canvas, centred, and
                    // inset by half the stroke. A 1000 by 800 canvas and a 2000 by 1000 bitmap
                    // give scale 0.5 and a 1000 by 500 box at top 150, so the frame runs from
                    // 10,160 to 990,640.
                    double wScale = (double)canvas.getWidth()/bitmap.getWidth();
                    double hScale = (double)canvas.getHeight()/bitmap.getHeight();
                    if (wScale > hScale) {
                        wScale = hScale;
                    }
                    int wRect = (int)(bitmap.getWidth()*wScale);
                    int hRect = (int)(bitmap.getHeight()*wScale);

                    // white-frame view
                    paint.setColor(Color.WHITE);
                    paint.setStrokeWidth(20);
                    canvas.drawRect((canvas.getWidth() - wRect) / 2 + borderWidth/2,
                            (canvas.getHeight() - hRect) / 2 + borderWidth/2,
                            (canvas.getWidth() - wRect) / 2 + wRect - borderWidth/2,
                            (canvas.getHeight() - hRect)/ 2 + hRect - borderWidth/2,
                            paint);
                }
                holder.unlockCanvasAndPost(canvas);
                setFocusable(false);
            }

            public void loadPage(int position) {
                if (holder == null) {
                    return;
                }

                // Position -1 keeps the stored pageIndex. The bitmap is requested from imageLoader
                // at the current view size.
                if (position != -1) {
                    pageIndex = position;
                }
                int index = pageIndex;

                if (imageLoader != null) {
                    imageLoader.requestBitmap(index,
                            viewWidth,
                            viewHeight,
                            3,
                            false);
                    bitmap = null;
                    // wait until the loader has decoded the page
                    while (bitmap == null) {
                        bitmap = imageLoader.getBitmap(index);
                        NetworkSecurityUtils.sleep(50);
                    }
                } else {
                    bitmap = null;
                }

                if (bitmap != null && viewWidth > 0 && viewHeight > 0) {
                    double oldZoom = zoom;
                    float wScale = (float)viewWidth / bitmap.getWidth();
                    float hScale = (float)viewHeight / bitmap.getHeight();

                    // zoom is the smaller of the two fit ratios. A 2000 by 1000 bitmap in a 1000
                    // by 800 view gives 0.5 and 0.8, so zoom is 0.5.
                    zoom = wScale;
                    if (zoom > hScale) {
                        zoom = hScale;
                    }
                    // A visibleRect left from an earlier load is rescaled by new zoom over old,
                    // clipped, then shifted. A side narrower than the view is centred. A wider
                    // side is pinned with its left or top edge at 0, or, when already past that
                    // edge, so its far edge meets the view edge if it has come inside.
                    if (visibleRect != null) {
                        double newScale = zoom / oldZoom;
                        visibleRect = new Rect(
                                (int)(visibleRect.left * newScale),
                                (int)(visibleRect.top * newScale),
                                (int)(visibleRect.right * newScale),
                                (int)(visibleRect.bottom * newScale)
                        );

                        updateRects();
                        if (visibleRect == null) {
                            return;
                        }

                        int offX = 0;
                        int offY = 0;

                        if (visibleRect.width() < viewWidth) {
                            offX = (viewWidth - visibleRect.width()) / 2 - visibleRect.left;
                        } else {
                            if (visibleRect.left >= 0) {
                                offX = visibleRect.left * -1;
                            } else {
                                int visRight = visibleRect.width() + visibleRect.left;
                                if (viewWidth >= visRight) {
                                    offX = viewWidth - visRight;
                                }
                            }
                        }
                        if (visibleRect.height() < viewHeight) {
                            offY = (viewHeight - visibleRect.height()) / 2 - visibleRect.top;
                        } else {
                            if (visibleRect.top < 0) {
                                int visBottom = visibleRect.height() + visibleRect.top;
                                if (viewHeight >= visBottom) {
                                    offY = viewHeight - visBottom;
                                }
                            } else {
                                offY = visibleRect.top * -1;
                            }
                        }

                        offset = new PageOffset(offX, offY);
                        if (offset.x != 0 || offset.y != 0) {
                            visibleRect = new Rect(
                                    visibleRect.left + offset.x,
                                    visibleRect.top + offset.y,
                                    visibleRect.right + offset.x,
                                    visibleRect.bottom + offset.y
                            );
                            updateRects();
                        }

                        drawPage();
                        return;
                    }
                    if (bitmap == null) {
                        srcRect = null;
                        dstRect = null;
                    } else {
                        // A fresh page shows the whole bitmap centred. For the example above,
                        // dstRect is 0,150,1000,650, and visibleRect copies it.
                        srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

                        int dstWidth = (int)(srcRect.width() * zoom);
                        int dstHeight = (int)(srcRect.height() * zoom);
                        int dstLeft = (viewWidth - dstWidth)/2;
                        int dstTop = (viewHeight - dstHeight)/2;
                        int dstRight = dstLeft + dstWidth;
                        int dstBottom = dstTop + dstHeight;

                        dstRect = new Rect(dstLeft, dstTop, dstRight, dstBottom);
                    }
                    if (dstRect == null) {
                        visibleRect = null;
                        return;
                    }
                    visibleRect = new Rect(dstRect.left, dstRect.top, dstRect.right, dstRect.bottom);
                } else {
                    // Without a bitmap or a view size, zoom resets to 1 and drawPage draws
                    // nothing.
                    zoom = 1;
                }
                drawPage();
            }

            /**
             * Pixel shift applied to visibleRect in loadPage, kept in the offset field afterwards.
             */
            public class PageOffset {
                public int x;
                public int y;

                public PageOffset(int offX, int offY) {
                    x = offX;
                    y = offY;
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // A new surface has nothing drawn, so the old bitmap is dropped; surfaceChanged
                // loads it again.
                bitmap = null;
            }

            @Override
            public void surfaceChanged(SurfaceHolder newHolder, int format, int width, int height) {
                // The canvas is locked once only to read the surface size, then the page is loaded
                // at that size. A failed lock leaves the size and page as they were.
                holder = newHolder;
                Canvas canvas = holder.lockCanvas();
                if (canvas == null) {
                    return;
                }

                viewWidth = canvas.getWidth();
                viewHeight = canvas.getHeight();

                holder.unlockCanvasAndPost(canvas);

                loadPage(-1);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Drops the bitmap when the surface goes away.
                bitmap = null;
            }
        }
    }

}
