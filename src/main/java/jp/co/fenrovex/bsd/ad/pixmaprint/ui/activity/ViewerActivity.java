/*
 * Displays one or more pages in a swipeable gallery and lets the user print, share, delete or
 * layout-correct what is shown. Each page is drawn by hand onto its own surface, with
 * fit-to-screen scaling, stepwise zoom and panning. onCreate reads the viewer, print and misc
 * parameters from the launch intent and starts a PreviewLoader. onResume rebuilds the gallery
 * through setupGallery and registers two broadcast receivers, which onPause unregisters again.
 * Each PageView fetches its bitmap from the loader once its surface has a size, and the print
 * button either opens a page-range dialog or, for a single page, goes straight to startPrintWith.
 * When the activity finishes with deleteOnExit set, onDestroy can remove source and output files.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ZoomControls;

import androidx.appcompat.widget.Toolbar;
import androidx.exifinterface.media.ExifInterface;

import app.dialog.AlertDialogBuilder;

import analytics.AnalyticsEvent;
import analytics.AppInfo;
import analytics.ScreenTracker;

import callback.ErrorDismissCallback;

import common.LaunchOptions;
import common.LayoutHelper;
import common.ShareAppAdapter;
import common.ShareHelper;
import common.ShareItemClickListener;
import common.TouchTracker;

import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import printer.Printer;

import dialogs.AllPagesCheckedListener;
import dialogs.CurrentPageCheckedListener;
import dialogs.DialogUtils;
import dialogs.EndPageClickListener;
import dialogs.EndPageKeyListener;
import dialogs.EndPageTextWatcher;
import dialogs.ErrorNotifier;
import dialogs.FirstPageClickListener;
import dialogs.FirstPageKeyListener;
import dialogs.FirstPageTextWatcher;
import dialogs.PageRangeCheckedListener;
import dialogs.PrintPageCancelListener;
import dialogs.PrintPageNegativeListener;
import dialogs.PrintPageOkListener;

import document.CacheDirs;
import document.DocumentUtil;

import errors.ErrorCodes;

import events.EventLogger;

import factory.EventLoggerBuilder;

import features.FeatureFlags;

import files.FileUtils;

import intents.IntentHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.extension.service.DeleteFileService;

import legacy.LegacyPrinter;

import navigation.FragmentNavigator;

import network.NetworkDevice;

import params.ImagePrintRequest;
import params.MiscParams;
import params.PrintParams;

import app.exif.ImageData;
import preview.PreviewLoader;

import printer.PrinterInfoLoader;

import tracker.AnalyticsTracker;

/**
 * State is kept in public fields so that the nested classes, anonymous listeners and the listener
 * objects built with the gallery holder can read and change it directly.
 */
public class ViewerActivity extends BaseActivity {
    public static final int DEFAULT_ARG = 0;
    /**
     * Decides whether the layout-correction menu item is shown. onPrepareOptionsMenu forces it to
     * false for a LegacyPrinter, and it then stays false for the rest of this activity.
     */
    public boolean canCorrectLayout;
    /**
     * Controls the visibility of the share item and, unless a feature flag hides it, the delete
     * item as well.
     */
    public boolean canShare;
    /**
     * Built once in onCreate. ProcessReceiver shows it on the process-start broadcast and
     * dismisses it on the failure or end broadcast.
     */
    public AlertDialog progressDialog;
    public ErrorNotifier errorNotifier = null;
    /**
     * Copied from needServiceResolve. It selects the web viewer title, and onDestroy uses it to
     * pick the content-resolver path when deleting source files.
     */
    public boolean isWebSource = false;
    /**
     * In restricted mode the base class's menu items are skipped. Together with viewerMode 0, it
     * also makes the controls overlay show and hide the cloud select and cancel buttons.
     */
    public boolean isRestricted = false;
    public PreviewLoader previewLoader = null;
    public GalleryHolder galleryHolder = new GalleryHolder();
    /**
     * Set when a key-down has been turned into gallery or button navigation. While it is true,
     * later key-downs go to the default dispatch. Any key event that is not a down clears it, and
     * setupGallery clears it too.
     */
    public boolean isNavigating = false;
    /**
     * Holds the layout-corrected URIs. The first element supplies the MIME type for the menu
     * actions, the document URI for printing and the work-directory test before deletion.
     */
    public ArrayList<Uri> outputUris = null;
    /**
     * Holds the pages shown in the gallery. Every one of them must be readable, or setupGallery
     * shows the load-error dialog instead of the gallery.
     */
    public ArrayList<Uri> sourceUris = null;
    public ShareHelper shareHelper = null;
    /**
     * Mode 0 is the image viewer and mode 1 the document viewer. Mode 0 finishes this activity
     * after a print is started. Mode 1 draws a blank placeholder while a page loads and, with
     * deleteOnExit, asks for confirmation on back. Any other value makes onCreate stop early.
     */
    public int viewerMode = 0;
    /**
     * When the activity finishes, this flag triggers deletion of the source and work-directory
     * output files. The layout-correction path clears it so that those files are handed on
     * instead.
     */
    public boolean deleteOnExit = false;
    public boolean showPrintButton = false;
    public String printSessionId = null;
    public String printTarget = null;
    public String screenTitle = null;
    public String displayName = null;
    public AnalyticsEvent logger = null;
    public EventLogger sessionManager = null;
    /**
     * Created only once, with a LoaderCallback, and given to PreviewLoader.init. onDestroy
     * detaches it from the loader.
     */
    public Handler loaderHandler = null;
    public ProcessReceiver processReceiver = null;
    /**
     * Rebuilds the gallery when the media scanner finishes or storage is unmounted. It is
     * registered in onResume and released in onPause.
     */
    public BroadcastReceiver mediaReceiver = null;

    /**
     * Reacts to the three process broadcasts that onResume registers. The start broadcast only
     * shows progress. The failure and end broadcasts close the progress dialog and finish the
     * activity.
     */
    public class ProcessReceiver extends BroadcastReceiver {
        public ProcessReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("jp.co.fenrovex.bsd.android.pps.intent.START_PROC")) {
                ViewerActivity.this.progressDialog.show();
                return;
            }
            // Any other action is ignored. An action that reaches the code below is therefore
            // either the failure broadcast or the end broadcast.
            if ((!action.equals("jp.co.fenrovex.bsd.android.pps.intent.FAILED")) && (!action.equals("jp.co.fenrovex.bsd.android.pps.intent.END_PROC"))) {
                return;
            }
            // Only a successful end shows the delete-done message. A failure finishes silently.
            if (action.equals("jp.co.fenrovex.bsd.android.pps.intent.END_PROC")) {
                LayoutHelper.showMessage(ViewerActivity.this, R.string.n21_7_msg_delete_done);
            }
            if (ViewerActivity.this.progressDialog.isShowing()) {
                DialogUtils.dismiss(ViewerActivity.this.progressDialog);
            }
            ViewerActivity.this.finish();
        }
    }

    /**
     * There is one instance per activity, created with the field and refilled by setupGallery on
     * every resume. The overlay, page views and adapter are inner classes created through it, so
     * they all share its uris, gallery and loading bar.
     */
    public class GalleryHolder {
        public PageAdapter adapter = null;
        public ControlsOverlay controls = null;
        public Gallery gallery = null;
        /**
         * Replaced with a new TouchTracker on every setupGallery, so no touch history survives a
         * rebuild.
         */
        public TouchTracker cache = null;
        public ArrayList<Uri> uris = null;
        public String title = null;
        public ProgressBar loadingBar = null;
        public LinearLayout commonButtonArea = null;
        public LinearLayout cloudButtonArea = null;
        public Button cloudSelectButton = null;
        public Button cloudCancelButton = null;
        public int pageIndex = 0;

        /**
         * Switches between the action area, which holds the print and cloud buttons, and the zoom
         * controls. A fade cross-fades the two areas, so exactly one of them is visible after each
         * updateState.
         */
        public class ControlsOverlay {
            public Animation fadeInAnimation;
            public Animation fadeOutAnimation;
            /**
             * Set to true when updateState shows the action area and hides the zoom controls. Set
             * to false in the opposite case.
             */
            public boolean isHidden;
            public LinearLayout resultActionLayout;
            public View nextButton = null;
            /**
             * Holds the time in milliseconds of the last updateState. It lets a toggle made within
             * one second start its fades from the alpha the previous fade had reached.
             */
            public double lastToggleTime = 0.0d;
            public boolean showPrint = false;
            public TextView pageLabel = null;
            public ZoomControls zoomControls = null;

            /**
             * Must run after setContentView, because it looks up the activity's print_button_area
             * and the views inside resultLayout. A missing view would make setButtonState throw.
             */
            public ControlsOverlay(View resultLayout, boolean showPrintButton) {
                this.showPrint = showPrintButton;
                this.resultActionLayout = (LinearLayout) resultLayout.findViewById(R.id.ResultActionLayout);
                LinearLayout printButtonArea = (LinearLayout) ViewerActivity.this.findViewById(R.id.print_button_area);
                this.nextButton = printButtonArea.findViewById(R.id.btn_next);
                // The current printer is read once, here. The print click handler below uses this
                // captured value, so a printer change is only seen after setupGallery creates a
                // new overlay.
                final Printer printer = new PrinterInfoLoader(ViewerActivity.this).getCurrentPrinter();
                if (!showPrint) {
                    setButtonState(this.nextButton, false);
                } else {
                    setButtonState(this.nextButton, true);
                }
                this.nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Print clicks are ignored while the selected page is zooming or
                        // transitioning.
                        if (((PageView) GalleryHolder.this.gallery.getSelectedView()).isBusy()) {
                            return;
                        }
                        GalleryHolder holder = GalleryHolder.this;
                        Activity activity = holder.getActivity();
                        int pageCount = holder.uris.size();
                        // Gallery positions are zero-based, so this converts the selection to a
                        // one-based page number for the current-page radio option.
                        int selectedPage = GalleryHolder.this.gallery.getSelectedItemPosition() + 1;
                        AlertDialog alert = null;
                        if (pageCount > 0 && selectedPage > 0 && pageCount >= selectedPage && activity != null) {
                            AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                            View dialogView = ((LayoutInflater) activity.getSystemService("layout_inflater")).inflate(R.layout.dialog_print_page, null);
                            ScrollView radioScrollView = (ScrollView) dialogView.findViewById(R.id.radio_scroll);
                            EditText firstPage = (EditText) dialogView.findViewById(R.id.area_first);
                            // Both range fields start out as the full range 1..pageCount and
                            // cannot be edited. The radio and key listeners are given the fields
                            // and the page count, and enable or fill them for the chosen option.
                            firstPage.setText("1");
                            firstPage.setEnabled(false);
                            firstPage.setFocusable(false);
                            firstPage.setFocusableInTouchMode(false);
                            EditText endPage = (EditText) dialogView.findViewById(R.id.area_end);
                            endPage.setText(Integer.toString(pageCount));
                            endPage.setEnabled(false);
                            endPage.setFocusable(false);
                            endPage.setFocusableInTouchMode(false);
                            ((RadioButton) dialogView.findViewById(R.id.radio_all)).setOnCheckedChangeListener(new AllPagesCheckedListener(firstPage, endPage, pageCount));
                            ((RadioButton) dialogView.findViewById(R.id.radio_current)).setOnCheckedChangeListener(new CurrentPageCheckedListener(firstPage, selectedPage, endPage));
                            ((RadioButton) dialogView.findViewById(R.id.radio_area)).setOnCheckedChangeListener(new PageRangeCheckedListener(firstPage, endPage, pageCount, radioScrollView));
                            firstPage.setOnClickListener(new FirstPageClickListener(firstPage));
                            firstPage.addTextChangedListener(new FirstPageTextWatcher(pageCount, firstPage, endPage));
                            firstPage.setOnKeyListener(new FirstPageKeyListener(firstPage, endPage, pageCount));
                            endPage.addTextChangedListener(new EndPageTextWatcher(pageCount, endPage, firstPage));
                            endPage.setOnKeyListener(new EndPageKeyListener(firstPage, endPage, pageCount));
                            endPage.setOnClickListener(new EndPageClickListener(endPage));
                            builder.setPositiveButton(R.string.n7_18_ok, new PrintPageOkListener(pageCount, firstPage, endPage))
                                    .setNegativeButton(R.string.n6_3_cancel, new PrintPageNegativeListener());
                            builder.setTitle(activity.getString(R.string.n42_1_print_page));
                            // The dialog is kept in the static DialogUtils.printPageDialog field
                            // before it receives its custom view and cancel listener.
                            DialogUtils.printPageDialog = builder.create();
                            DialogUtils.printPageDialog.setView(dialogView, 0, 0, 0, 0);
                            DialogUtils.printPageDialog.setOnCancelListener(new PrintPageCancelListener());
                            alert = DialogUtils.printPageDialog;
                        }
                        if (alert != null) {
                            alert.setOnDismissListener(new PrintPageDismissListener(this));
                            // The range dialog is only shown for multi-page sets. With exactly one
                            // page the dialog built above is not shown, and printing starts at
                            // once with the copied launch intent.
                            if (GalleryHolder.this.uris.size() != 1) {
                                ScreenTracker.trackScreen("PrintSettingsPrintRange");
                                AnalyticsTracker.setScreen("PrintSettingsPrintRange");
                                alert.show();
                            } else {
                                Intent newIntent = IntentHelper.copyIntent(ViewerActivity.this.getIntent());
                                // A NetworkDevice printer is routed to MainActivity with the
                                // main-preview fragment as the next destination. Any other printer
                                // goes to PrinterMainActivity.
                                if (printer instanceof NetworkDevice) {
                                    newIntent.setClass(ViewerActivity.this, MainActivity.class);
                                    newIntent.putExtra("next_fragment", FragmentNavigator.Destination.MAIN_PREVIEW_VIEW);
                                } else {
                                    newIntent.setClass(ViewerActivity.this, PrinterMainActivity.class);
                                }
                                GalleryHolder printHolder = GalleryHolder.this;
                                // Uses request code 0, and passes -1 for both geometry and flags
                                // into the print parameters.
                                printHolder.getActivity().startPrintWith(printHolder.uris, newIntent, 0, -1, -1);
                            }
                        }
                    }
                });
                // The zoom controls start hidden and disabled. updateState(2) at the end of the
                // constructor keeps them that way and shows the action area instead.
                this.zoomControls = (ZoomControls) resultLayout.findViewById(R.id.ZoomCtrl);
                this.zoomControls.setVisibility(8);
                this.zoomControls.setEnabled(false);
                this.zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Zoom-in works only while the zoom controls are visible (8 is GONE) and
                        // the gallery exists.
                        if ((ControlsOverlay.this.getHolder().gallery != null) && (ControlsOverlay.this.zoomControls.getVisibility() != 8)) {
                            PageView view = (PageView) GalleryHolder.this.gallery.getSelectedView();
                            // The zoom level rises by 1 per click and is capped at 4. A level of
                            // 3.5, left over by an animated zoom-out, becomes 4.5 and is clamped
                            // to 4. Nothing happens while a placeholder is still loading.
                            if (!view.isBusy() && view.bitmap != null && !view.isLoading && view.zoomLevel < 4.0f) {
                                view.zoomLevel += 1.0f;
                                if (view.zoomLevel >= 4.0f) {
                                    view.zoomLevel = 4.0f;
                                }
                                // Resizes the page around its current centre, then pulls it back
                                // against the screen edges.
                                view.applyZoomCentered();
                            }
                        }
                    }
                });
                this.zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ((ControlsOverlay.this.getHolder().gallery != null) && (ControlsOverlay.this.zoomControls.getVisibility() != 8)) {
                            PageView view = (PageView) GalleryHolder.this.gallery.getSelectedView();
                            if (!view.isBusy()) {
                                // zoomOut lowers the level by one and never goes below 1, which is
                                // the fit-to-screen size.
                                view.zoomOut(1.0f);
                            }
                        }
                    }
                });
                this.pageLabel = (TextView) resultLayout.findViewById(R.id.current_page);
                // Gravity 19 (left and vertically centred) is used when a print button shares the
                // bar; otherwise 17 (centred).
                this.pageLabel.setGravity(showPrintButton ? 19 : 17);
                updateState(2);
                // Resets the timestamp that updateState just set, so the first real toggle runs
                // full-length fades.
                this.lastToggleTime = 0.0d;
            }

            /**
             * VISIBLE (0) or GONE (8) is always paired with the matching enabled state. A null
             * button is rejected with IllegalArgumentException.
             */
            public final void setButtonState(View button, boolean isEnabled) {
                if (button != null) {
                    if (isEnabled) {
                        button.setVisibility(0);
                    } else {
                        button.setVisibility(8);
                    }
                    button.setEnabled(isEnabled);
                    return;
                }
                throw new IllegalArgumentException("");
            }

            final GalleryHolder getHolder() {
                return GalleryHolder.this;
            }

            /**
             * The fade-in animation must already exist, so this is only called through
             * updateState, which builds it first.
             */
            public final void showControls() {
                this.resultActionLayout.setAnimation(this.fadeInAnimation);
                this.resultActionLayout.setVisibility(0);
                if (this.showPrint) {
                    setButtonState(this.nextButton, true);
                }
                // The cloud buttons follow the action area only in restricted image mode.
                // Otherwise they keep whatever state they had.
                if (getHolder().getActivity().isRestricted && getHolder().getActivity().viewerMode == 0) {
                    setButtonState(GalleryHolder.this.cloudCancelButton, true);
                    setButtonState(GalleryHolder.this.cloudSelectButton, true);
                }
            }

            /**
             * This mirrors showControls, with the fade-out animation and everything made GONE and
             * disabled.
             */
            public final void hideControls() {
                this.resultActionLayout.setAnimation(this.fadeOutAnimation);
                this.resultActionLayout.setVisibility(8);
                if (this.showPrint) {
                    setButtonState(this.nextButton, false);
                }
                if (getHolder().getActivity().isRestricted && getHolder().getActivity().viewerMode == 0) {
                    setButtonState(GalleryHolder.this.cloudCancelButton, false);
                    setButtonState(GalleryHolder.this.cloudSelectButton, false);
                }
            }

            // State 2 shows the action bar, 3 shows the zoom controls, anything else toggles between them.
            public void updateState(int state) {
                // When the last toggle was under a second ago, the fades start from partial alpha.
                // At 0.3 s, the fade-in runs from 0.7 to 1 and the fade-out runs from 0.3 to 0.
                // After a full second or more, both fades run across the whole range.
                float elapsed = (float) ((System.currentTimeMillis() - this.lastToggleTime) / 1000.0d);
                this.fadeInAnimation = new AlphaAnimation(elapsed > 1.0f ? 0.0f : 1.0f - elapsed, 1.0f);
                this.fadeInAnimation.setDuration(1000L);
                this.fadeInAnimation.setFillAfter(true);
                float elapsed2 = (float) ((System.currentTimeMillis() - this.lastToggleTime) / 1000.0d);
                this.fadeOutAnimation = new AlphaAnimation(!(elapsed2 > 1.0f) ? elapsed2 : 1.0f, 0.0f);
                this.fadeOutAnimation.setDuration(1000L);
                this.fadeOutAnimation.setFillAfter(true);
                // Only states 2 and 3 force a side. Any other value looks at the action area: if
                // it is GONE, the area is shown, otherwise the zoom controls are.
                if (state == 2) {
                    showControls();
                    this.zoomControls.setAnimation(this.fadeOutAnimation);
                    this.zoomControls.setVisibility(8);
                    this.zoomControls.setEnabled(false);
                    this.isHidden = true;
                } else if (state == 3) {
                    hideControls();
                    this.zoomControls.setAnimation(this.fadeInAnimation);
                    this.zoomControls.setVisibility(0);
                    this.zoomControls.setEnabled(true);
                    this.isHidden = false;
                } else if (this.resultActionLayout.getVisibility() == 8) {
                    showControls();
                    this.zoomControls.setAnimation(this.fadeOutAnimation);
                    this.zoomControls.setVisibility(8);
                    this.zoomControls.setEnabled(false);
                    this.isHidden = true;
                } else {
                    hideControls();
                    this.zoomControls.setAnimation(this.fadeInAnimation);
                    this.zoomControls.setVisibility(0);
                    this.zoomControls.setEnabled(true);
                    this.isHidden = false;
                }
                // The time is stored only after both animations are built, so the next call
                // measures from this toggle.
                this.lastToggleTime = System.currentTimeMillis();
            }
        }

        /**
         * Each gallery item is its own SurfaceView, and drawBitmap paints it onto the surface
         * canvas. fitScale maps bitmap pixels to the fit-to-screen size, and get_Scale multiplies
         * that further. viewRect is the whole scaled page in screen coordinates and may extend
         * past the screen. srcRect and dstRect are the visible clip derived from it.
         */
        public class PageView extends SurfaceView implements SurfaceHolder.Callback {
            public Bitmap bitmap;
            public Rect dstRect;
            public float fitScale;
            /**
             * Read only through hasFlag.
             */
            public int flags;
            public boolean isLoading = true;
            public boolean isTransitioning = false;
            public boolean isZoomAnimating = false;
            public int lastScrollX;
            /**
             * Holds the offset computed by the last applyOffset call.
             */
            public ScrollOffset lastOffset;
            public int lastScrollY;
            /**
             * panRect and the two pan ratios form the anchor set by setPanFromTouch.
             * updateZoomRect scales the page around this anchor.
             */
            public Rect panRect;
            public float panRatioX;
            public float panRatioY;
            public int pageIndex;
            /**
             * A second factor multiplied into get_Scale. updateZoomRect also uses baseScale minus
             * 1 to move the page away from the pan anchor.
             */
            public float baseScale;
            public Rect srcRect;
            public SurfaceHolder surfaceHolder;
            public int screenHeight;
            public int screenWidth;
            public float zoomLevel;
            public float zoomStep;
            /**
             * Handler that drives startZoomAnimation. cancelAnimation removes its pending
             * messages.
             */
            public Handler zoomHandler;
            public Rect viewRect;

            /**
             * Registers itself as its surface's callback. The screen size stays 0 and
             * surfaceHolder stays null until surfaceChanged, so loading and drawing do nothing
             * before then.
             */
            public PageView(Activity activity, int index) {
                super(activity);
                getHolder().addCallback(this);
                this.pageIndex = index;
                this.surfaceHolder = null;
                this.screenHeight = 0;
                this.screenWidth = 0;
                this.isLoading = true;
                resetState();
            }

            /**
             * Returns the view to fit-to-screen. With viewRect null, the next loadBitmap centres
             * the page through computeFitRect instead of rescaling a previous layout.
             */
            public final void resetState() {
                this.viewRect = null;
                this.panRect = null;
                this.dstRect = null;
                this.srcRect = null;
                this.lastScrollY = 0;
                this.lastScrollX = 0;
                this.fitScale = 1.0f;
                this.baseScale = 1.0f;
                this.zoomLevel = 1.0f;
            }

            /**
             * Scales the page while keeping the anchor point fixed. Take a 1000-pixel-wide panRect
             * at left 0, panRatioX 0.5 and baseScale 1.5: left becomes -250. A 2000-pixel bitmap
             * at fitScale 0.5 gives a width of 1500, so the anchor stays at 500.
             */
            public final void updateZoomRect() {
                if (this.bitmap != null && this.panRect != null) {
                    if (this.isLoading) {
                        return;
                    }
                    // The page size is truncated to whole pixels before the rectangle is built.
                    float pictureWidth = (int) (get_Scale() * (((float) this.bitmap.getWidth()) * this.fitScale));
                    float pictureHeight = (int) (get_Scale() * (((float) this.bitmap.getHeight()) * this.fitScale));
                    float left = this.panRect.left - (((this.baseScale - 1.0f) * ((float) this.panRect.width())) * this.panRatioX);
                    float top = this.panRect.top - (((this.baseScale - 1.0f) * ((float) this.panRect.height())) * this.panRatioY);
                    this.viewRect = new Rect((int) left, (int) top, (int) (pictureWidth + left), (int) (pictureHeight + top));
                    updateRects();
                    // Redraws without applyOffset, so this path does not pull the page back
                    // against the screen edges.
                    drawBitmap();
                }
            }

            /**
             * Clamps the touch point into viewRect and records where it lies across the page as a
             * ratio from 0 to 1. It also copies viewRect as the pan rectangle. For a page at left
             * 100 and 800 wide, x=50 clamps to 100 and gives a ratio of 0, while x=500 gives 0.5.
             * It returns false when there is no image or geometry, or while loading.
             */
            public boolean setPanFromTouch(int x, int y) {
                if (this.bitmap == null || this.viewRect == null || this.dstRect == null) {
                    return false;
                }
                if (this.isLoading) {
                    return false;
                }
                int offsetX = this.viewRect.left > x ? this.viewRect.left : this.viewRect.right < x ? this.viewRect.right : x;
                int offsetX2 = offsetX - this.viewRect.left;
                int offsetY = this.viewRect.top > y ? this.viewRect.top : this.viewRect.bottom < y ? this.viewRect.bottom : y;
                int offsetY2 = offsetY - this.viewRect.top;
                this.panRatioX = ((float) offsetX2) / ((float) this.viewRect.width());
                this.panRatioY = ((float) offsetY2) / ((float) this.viewRect.height());
                this.panRect = new Rect(this.viewRect.left, this.viewRect.top, this.viewRect.right, this.viewRect.bottom);
                return true;
            }

            /**
             * Does nothing at level 1. Otherwise it lowers the level by amount, clamps at 1 and
             * re-centres. A level of 1.3 minus 1 therefore ends at 1.
             */
            public void zoomOut(float amount) {
                if (this.bitmap == null || this.isLoading) {
                    return;
                }
                if (this.zoomLevel > 1.0f) {
                    this.zoomLevel -= amount;
                    if (this.zoomLevel <= 1.0f) {
                        this.zoomLevel = 1.0f;
                    }
                    applyZoomCentered();
                }
            }

            /**
             * Recomputes the page size for the current scale and grows or shrinks viewRect around
             * its existing centre. A page 1000 wide at left 0 that becomes 2000 wide moves to run
             * from -500 to 1500. applyOffset then closes any gap at the screen edges.
             */
            public final void applyZoomCentered() {
                if (this.bitmap != null && this.viewRect != null) {
                    if (this.isLoading) {
                        return;
                    }
                    float pictureWidth = get_Scale() * (((float) this.bitmap.getWidth()) * this.fitScale);
                    float pictureHeight = get_Scale() * (((float) this.bitmap.getHeight()) * this.fitScale);
                    float newLeft = ((float) this.viewRect.left) - ((pictureWidth - this.viewRect.width()) / 2.0f);
                    float newTop = ((float) this.viewRect.top) - ((pictureHeight - this.viewRect.height()) / 2.0f);
                    this.viewRect = new Rect((int) newLeft, (int) newTop, (int) (newLeft + pictureWidth), (int) (newTop + pictureHeight));
                    updateRects();
                    applyOffset();
                }
            }

            // Offset split into 12-pixel steps plus the remainder.
            public class ScrollOffset {
                public int offsetX;
                public int offsetY;
                public int tileX;
                public int tileY;
                public int remainderX;
                public int remainderY;

                public ScrollOffset(int offsetX, int offsetY) {
                    this.offsetX = offsetX;
                    this.offsetY = offsetY;
                    // Integer division truncates toward zero, so an offset of -30 gives -2 steps
                    // and a remainder of -6.
                    this.tileX = offsetX / 12;
                    this.tileY = offsetY / 12;
                    this.remainderX = offsetX - (this.tileX * 12);
                    this.remainderY = offsetY - (this.tileY * 12);
                }
            }

            // Shift that centres a small page or pulls a large one back against the screen edges.
            public final ScrollOffset computeOffset() {
                int offsetX;
                int offsetY;
                // Without a page rectangle there is nothing to align, and null is returned.
                if (this.viewRect == null) {
                    int code = ErrorCodes.code;
                    return null;
                }
                // A page narrower than the screen is centred. On a 1080-wide screen, an 800-wide
                // page at left 50 gets (280/2) - 50 = 90, which moves it to left 140.
                if (this.viewRect.width() < this.screenWidth) {
                    offsetX = ((this.screenWidth - this.viewRect.width()) / 2) - this.viewRect.left;
                } else if (this.viewRect.left >= 0) {
                    offsetX = this.viewRect.left * -1;
                } else if (this.screenWidth >= this.viewRect.left + this.viewRect.width()) {
                    offsetX = this.screenWidth - (this.viewRect.left + this.viewRect.width());
                } else {
                    offsetX = 0;
                }
                // The vertical offset follows the same three cases, using the screen height and
                // the top edge.
                if (this.viewRect.height() < this.screenHeight) {
                    offsetY = ((this.screenHeight - this.viewRect.height()) / 2) - this.viewRect.top;
                } else if (this.viewRect.top >= 0) {
                    offsetY = this.viewRect.top * -1;
                } else if (this.screenHeight >= this.viewRect.top + this.viewRect.height()) {
                    offsetY = this.screenHeight - (this.viewRect.top + this.viewRect.height());
                } else {
                    offsetY = 0;
                }
                return new ScrollOffset(offsetX, offsetY);
            }

            /**
             * Moves viewRect by the offset from computeOffset and redraws. A zero offset skips
             * rebuilding the clip and only redraws.
             */
            public void applyOffset() {
                if (this.viewRect == null) {
                    int code = ErrorCodes.code;
                    return;
                }
                this.lastOffset = computeOffset();
                if (this.lastOffset == null) {
                    int code = ErrorCodes.code;
                } else if (this.lastOffset.offsetX == 0.0f && this.lastOffset.offsetY == 0.0f) {
                    drawBitmap();
                } else {
                    this.viewRect = new Rect(this.viewRect.left + this.lastOffset.offsetX, this.viewRect.top + this.lastOffset.offsetY, this.viewRect.right + this.lastOffset.offsetX, this.viewRect.bottom + this.lastOffset.offsetY);
                    updateRects();
                    drawBitmap();
                }
            }

            /**
             * Animates the zoom back to level 1 in seven steps, 13 ms apart. Six messages of type
             * 1 each zoom out by one sixth, then one message of type 2 takes a last step and ends
             * the animation. From level 4 with baseScale 1, each step is 0.5, and the final step
             * is clamped at 1. Nothing starts while the view is busy.
             */
            public void startZoomAnimation() {
                if (!isBusy()) {
                    this.zoomStep = get_Scale() - 1.0f;
                    // Clears the messages of any earlier animation before the new handler replaces
                    // it.
                    cancelAnimation();
                    Handler handler = this.zoomHandler = new Handler() {
                        public int count = 0;
                        public float step = PageView.this.zoomStep / 6.0f;

                        @Override
                        public void dispatchMessage(Message msg) {
                            PageView view = PageView.this;
                            // cancelAnimation clears this flag, so messages already queued stop
                            // without zooming.
                            if (!view.isZoomAnimating) {
                                return;
                            }
                            int what = msg.what;
                            if (what == 1) {
                                if (this.count >= 6) {
                                    view.zoomHandler.sendEmptyMessageDelayed(2, 13L);
                                    return;
                                }
                                view.zoomOut(this.step);
                                PageView.this.zoomHandler.sendEmptyMessageDelayed(1, 13L);
                                this.count++;
                            } else if (what == 2) {
                                view.zoomOut(this.step);
                                PageView.this.isZoomAnimating = false;
                            } else {
                                super.dispatchMessage(msg);
                            }
                        }
                    };
                    this.isZoomAnimating = true;
                    handler.sendEmptyMessage(1);
                }
            }

            /**
             * Stops a running zoom animation, drops its queued steps and also clears
             * isTransitioning. Nothing changes if no animation was ever started.
             */
            public void cancelAnimation() {
                if (this.zoomHandler != null) {
                    this.isZoomAnimating = false;
                    this.isTransitioning = false;
                    this.zoomHandler.removeMessages(1);
                    this.zoomHandler.removeMessages(2);
                }
            }

            /**
             * While this returns true, print clicks, zoom clicks and new zoom animations are
             * ignored.
             */
            public boolean isBusy() {
                return this.isTransitioning || this.isZoomAnimating;
            }

            /**
             * True when value and flags share a bit. With flags 0b101, value 0b100 gives 4 and
             * counts, while 0b010 gives 0 and does not.
             */
            public boolean hasFlag(int value) {
                return (value & this.flags) > 0;
            }

            /**
             * The full zoom factor applied on top of fitScale.
             */
            public float get_Scale() {
                return this.zoomLevel * this.baseScale;
            }

            public int get_ScreenHeight() {
                return this.screenHeight;
            }

            public int get_ScreenWidth() {
                return this.screenWidth;
            }

            public void loadBitmap() {
                // Without a surface, nothing can be sized or drawn. surfaceChanged calls this
                // again once one exists.
                if (this.surfaceHolder == null) {
                    return;
                }
                int selectedPage = this.pageIndex;
                this.isLoading = true;
                PreviewLoader loader = ViewerActivity.this.previewLoader;
                Bitmap pageImage;
                if (loader != null) {
                    pageImage = loader.getCachedBitmap(selectedPage);
                    if (pageImage == null) {
                        ViewerActivity.this.previewLoader.requestLoad(selectedPage, this.screenWidth, this.screenHeight, 3, false);
                        if (ViewerActivity.this.viewerMode == 1) {
                            pageImage = Bitmap.createBitmap(200, 287, Bitmap.Config.RGB_565);
                            pageImage.eraseColor(Color.argb(60, 255, 255, 255));
                        } else {
                            ArrayList<Uri> loaderUris = ViewerActivity.this.previewLoader.uris;
                            if ((loaderUris == null ? 0 : loaderUris.size()) > 1) {
                                PreviewLoader thumbLoader = ViewerActivity.this.previewLoader;
                                if (thumbLoader.useExifRotation) {
                                    // Thumbnails are decoded at a fifth of the surface size, for
                                    // example 216x384 on a 1080x1920 surface.
                                    int thumbWidth = this.screenWidth / 5;
                                    int thumbHeight = this.screenHeight / 5;
                                    ArrayList<Uri> thumbUris = thumbLoader.uris;
                                    if (thumbUris == null || thumbLoader.context == null || thumbUris.size() <= selectedPage) {
                                        pageImage = null;
                                    } else {
                                        pageImage = null;
                                        try {
                                            pageImage = thumbLoader.getCachedThumbnail(selectedPage);
                                            if (pageImage == null) {
                                                pageImage = thumbLoader.decodeThumbnail(selectedPage, thumbWidth, thumbHeight);
                                            }
                                            if (pageImage != null) {
                                                InputStream stream = thumbLoader.context.getContentResolver()
                                                        .openInputStream(thumbLoader.uris.get(selectedPage));
                                                int orientation;
                                                try {
                                                    // Reads the EXIF orientation from a fresh stream,
                                                    // with 1 (normal) as the default. The stream is
                                                    // closed even when parsing throws.
                                                    orientation = new ExifInterface(stream).getAttributeInt("Orientation", 1);
                                                } finally {
                                                    stream.close();
                                                }
                                                // Only orientations other than 0 and 1 get a
                                                // rotation matrix. The thumbnail is then replaced by
                                                // a rotated copy.
                                                if (orientation != 0 && orientation != 1) {
                                                    Matrix matrix = PreviewLoader.getRotationMatrix(orientation);
                                                    pageImage = Bitmap.createBitmap(pageImage, 0, 0, pageImage.getWidth(),
                                                            pageImage.getHeight(), matrix, true);
                                                }
                                            }
                                        } catch (Exception e) {
                                            // Any failure drops the thumbnail, so the loading bar
                                            // is shown instead.
                                            if (pageImage != null) {
                                                pageImage = null;
                                            }
                                            e.toString();
                                            int code = ErrorCodes.code;
                                        } catch (OutOfMemoryError e) {
                                            e.toString();
                                            int code = ErrorCodes.code;
                                            System.gc();
                                            pageImage = BitmapFactory.decodeResource(thumbLoader.context.getResources(),
                                                    android.R.drawable.ic_delete);
                                        }
                                    }
                                } else {
                                    int thumbWidth = this.screenWidth / 5;
                                    int thumbHeight = this.screenHeight / 5;
                                    ArrayList<Uri> thumbUris = thumbLoader.uris;
                                    if (thumbUris == null || thumbLoader.context == null || thumbUris.size() <= selectedPage) {
                                        pageImage = null;
                                    } else {
                                        pageImage = null;
                                        try {
                                            pageImage = thumbLoader.getCachedThumbnail(selectedPage);
                                            if (pageImage == null) {
                                                pageImage = thumbLoader.decodeThumbnail(selectedPage, thumbWidth, thumbHeight);
                                            }
                                        } catch (Exception e) {
                                            if (pageImage != null) {
                                                pageImage = null;
                                            }
                                            e.toString();
                                            int code = ErrorCodes.code;
                                        } catch (OutOfMemoryError e) {
                                            e.toString();
                                            int code = ErrorCodes.code;
                                            System.gc();
                                            pageImage = BitmapFactory.decodeResource(thumbLoader.context.getResources(),
                                                    android.R.drawable.ic_delete);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // A cached full bitmap means loading is done and zoom can act on it.
                        this.isLoading = false;
                    }
                } else {
                    pageImage = null;
                }
                // The loading bar belongs to the holder, so every page's load switches the same
                // bar.
                if (pageImage == null) {
                    GalleryHolder.this.loadingBar.setVisibility(0);
                } else {
                    GalleryHolder.this.loadingBar.setVisibility(8);
                }
                this.bitmap = pageImage;
                // With no image or no surface size, fitScale is reset and drawBitmap draws
                // nothing, because it needs both a bitmap and a size.
                if (pageImage == null || this.screenWidth <= 0 || this.screenHeight <= 0) {
                    this.fitScale = 1.0f;
                    drawBitmap();
                    return;
                }
                double lastFitScale = this.fitScale;
                // fitScale is the smaller of the width and height ratios. A 2000x3000 bitmap on a
                // 1080x1920 surface gives 0.54 and 0.64, so 0.54 is kept and the whole page fits.
                this.fitScale = ((float) this.screenWidth) / ((float) pageImage.getWidth());
                float heightFitScale = ((float) this.screenHeight) / ((float) this.bitmap.getHeight());
                if (this.fitScale > heightFitScale) {
                    this.fitScale = heightFitScale;
                }
                // A page already laid out is rescaled by the ratio of the new to the old fitScale
                // instead of being re-centred. Going from 0.5 to 0.3 multiplies every edge by 0.6.
                // The page is then clipped and aligned again.
                if (this.viewRect != null) {
                    double fitScaleDiff = this.fitScale / lastFitScale;
                    this.viewRect = new Rect((int) (this.viewRect.left * fitScaleDiff), (int) (this.viewRect.top * fitScaleDiff), (int) (this.viewRect.right * fitScaleDiff), (int) (this.viewRect.bottom * fitScaleDiff));
                    updateRects();
                    applyOffset();
                    return;
                }
                // computeFitRect also sets srcRect to the whole bitmap.
                this.dstRect = computeFitRect();
                if (this.dstRect == null) {
                    int code = ErrorCodes.code;
                    this.viewRect = null;
                    return;
                }
                // At fit size the whole page is visible, so the full page rectangle equals the
                // drawn rectangle.
                this.viewRect = new Rect(this.dstRect.left, this.dstRect.top, this.dstRect.right, this.dstRect.bottom);
                drawBitmap();
            }

            /**
             * Clears the surface to black and draws only the visible clip. It silently does
             * nothing without a surface, a bitmap, both rectangles, a non-empty bitmap or a
             * positive screen size, or when lockCanvas returns null.
             */
            public void drawBitmap() {
                if (this.surfaceHolder == null) {
                    return;
                }
                if (this.bitmap == null) {
                    return;
                }
                if (this.bitmap.getWidth() > 0 && this.bitmap.getHeight() > 0 && this.srcRect != null && this.dstRect != null && this.screenWidth > 0 && this.screenHeight > 0) {
                    Canvas surface = this.surfaceHolder.lockCanvas();
                    if (surface != null) {
                        surface.drawColor(Color.BLACK);
                        surface.drawBitmap(this.bitmap, this.srcRect, this.dstRect, null);
                        this.surfaceHolder.unlockCanvasAndPost(surface);
                        setFocusable(false);
                    }
                }
            }

            /**
             * Centres the whole bitmap at fitScale. A 2000x3000 bitmap at 0.54 becomes 1080x1620
             * on a 1080x1920 surface, placed at (0,150).
             */
            public final Rect computeFitRect() {
                if (this.bitmap == null) {
                    int code = ErrorCodes.code;
                    this.srcRect = null;
                    this.dstRect = null;
                    return null;
                }
                this.srcRect = new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
                int width = (int) (((float) this.srcRect.width()) * this.fitScale);
                int height = (int) (((float) this.srcRect.height()) * this.fitScale);
                int x = (this.screenWidth - width) / 2;
                int y = (this.screenHeight - height) / 2;
                this.dstRect = new Rect(x, y, width + x, height + y);
                return this.dstRect;
            }

            // Clips the visible part of the page to the screen and maps it back to bitmap coordinates.
            public final void updateRects() {
                float screenScale;
                float destTop;
                if (this.viewRect == null) {
                    int code = ErrorCodes.code;
                    return;
                }
                float width = (float) this.viewRect.width();
                float height = (float) this.viewRect.height();
                float destLeft = (float) this.viewRect.left;
                float destTop2 = (float) this.viewRect.top;
                // When the page starts left of the screen, screenScale holds the number of hidden
                // page pixels, not a scale. That count becomes the source x offset, and the drawn
                // area starts at 0.
                if (destLeft < 0.0f) {
                    screenScale = -destLeft;
                    if (width >= ((float) this.screenWidth)) {
                        width = (float) this.screenWidth;
                    } else {
                        width += destLeft;
                    }
                    destLeft = 0.0f;
                } else {
                    screenScale = 0.0f;
                }
                // A page wider than the screen is always cut to the screen width, whichever branch
                // ran above.
                if (this.viewRect.width() > this.screenWidth) {
                    width = (float) this.screenWidth;
                }
                // The vertical clip mirrors the horizontal one, with destTop holding the hidden
                // pixels above the screen.
                if (destTop2 < 0.0f) {
                    destTop = -destTop2;
                    if (height >= ((float) this.screenHeight)) {
                        height = (float) this.screenHeight;
                    } else {
                        height += destTop2;
                    }
                    destTop2 = 0.0f;
                } else {
                    destTop = 0.0f;
                }
                if (this.viewRect.height() > this.screenHeight) {
                    height = (float) this.screenHeight;
                }
                this.dstRect = new Rect((int) destLeft, (int) destTop2, (int) (destLeft + width), (int) (destTop2 + height));
                // Converts screen pixels to bitmap pixels. At fitScale 0.54 and scale 2, one
                // bitmap pixel covers 1.08 screen pixels, so 540 hidden pixels become a source x
                // of 500.
                float bitmapScaleFactor = 1.0f / (get_Scale() * this.fitScale);
                this.srcRect = new Rect((int) (screenScale * bitmapScaleFactor), (int) (destTop * bitmapScaleFactor), (int) ((width * bitmapScaleFactor) + (screenScale * bitmapScaleFactor)), (int) ((height * bitmapScaleFactor) + (destTop * bitmapScaleFactor)));
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The bitmap is dropped until surfaceChanged reloads it for the new surface.
                this.bitmap = null;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Measures the real canvas size by locking and unlocking it, then loads the page
                // for that size. If no canvas is available, the size and the image stay as they
                // were.
                this.surfaceHolder = holder;
                Canvas sizeCheckSurface = holder.lockCanvas();
                if (sizeCheckSurface != null) {
                    this.screenWidth = sizeCheckSurface.getWidth();
                    this.screenHeight = sizeCheckSurface.getHeight();
                    this.surfaceHolder.unlockCanvasAndPost(sizeCheckSurface);
                    loadBitmap();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // surfaceHolder is kept, but without a bitmap drawBitmap returns early until the
                // next load.
                this.bitmap = null;
            }
        }

        /**
         * Supplies one item per holder URI, with the position used as both item and ID. A PageView
         * is created only when no view is passed in for reuse.
         */
        public class PageAdapter extends BaseAdapter {
            @Override
            public int getCount() {
                return GalleryHolder.this.uris.size();
            }

            @Override
            public Object getItem(int index) {
                return Integer.valueOf(index);
            }

            @Override
            public long getItemId(int index) {
                return (long) index;
            }

            @Override
            public View getView(int index, View v, ViewGroup parent) {
                if (v != null) {
                    return v;
                }
                return new PageView(GalleryHolder.this.getActivity(), index);
            }
        }

        public GalleryHolder() {
        }

        /**
         * Gives the nested classes access to the enclosing activity's fields and methods.
         */
        final ViewerActivity getActivity() {
            return ViewerActivity.this;
        }
    }

    public ViewerActivity() {
        Handler handler = new Handler();
    }

    /**
     * Builds the print request and starts the next activity. Null URIs are skipped, and if none
     * remain an error message is shown and nothing starts. An existing PrintParams extra is
     * updated rather than replaced, so its other settings carry over.
     */
    public final void startPrintWith(ArrayList<Uri> openUri, Intent openIntent, int requestCode, int geometry, int flags) {
        ArrayList<ImageData> sources = new ArrayList<>();
        Iterator<Uri> it = openUri.iterator();
        while (it.hasNext()) {
            Uri nextUri = it.next();
            if (nextUri != null) {
                sources.add(new ImageData(nextUri, false, null, 0));
            }
        }
        if (sources.size() <= 0) {
            int code = ErrorCodes.code;
            this.errorNotifier.showError(getString(R.string.n17_11_msg_app_error));
            return;
        }
        Parcelable parcelableExtra = openIntent.getParcelableExtra("params.PRINT");
        PrintParams extras;
        if (parcelableExtra instanceof PrintParams) {
            extras = (PrintParams) parcelableExtra;
        } else {
            extras = new PrintParams();
        }
        extras.images = sources;
        extras.sessionId = this.printSessionId;
        extras.target = this.printTarget;
        // The first layout-corrected output, if there is one, becomes the document URI for the
        // print screen.
        if (this.outputUris != null) {
            extras.documentUri = this.outputUris.get(0);
        }
        extras.geometry = geometry;
        extras.flags = flags;
        openIntent.putExtra("params.PRINT", extras);
        startActivityForResult(openIntent, requestCode);
        // In image mode this activity ends as soon as printing starts. In document mode it stays
        // on the back stack.
        if (this.viewerMode == 0) {
            finish();
        }
    }

    /**
     * Inflates a fresh layout on every call, from onResume and from the media receiver, so all
     * views are rebuilt. Any unreadable source or output URI shows dialog 0, which finishes the
     * activity when dismissed, and stops before the gallery is built.
     */
    public final void setupGallery() {
        View contentView = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.activity_viewer, null);
        setContentView(contentView);
        if (this.sourceUris != null) {
            for (int i = 0; i < this.sourceUris.size(); i++) {
                if (!DocumentUtil.isReadable(getContentResolver(), this.sourceUris.get(i))) {
                    showDialog(0);
                    return;
                }
            }
        }
        if (this.outputUris != null) {
            for (int i2 = 0; i2 < this.outputUris.size(); i2++) {
                if (!DocumentUtil.isReadable(getContentResolver(), this.outputUris.get(i2))) {
                    showDialog(0);
                    return;
                }
            }
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(this.screenTitle);
        setSupportActionBar(toolbar);
        GalleryHolder holder = this.galleryHolder;
        ArrayList<Uri> uris = this.sourceUris;
        String title = this.displayName;
        boolean showPrint = this.showPrintButton;
        // The gallery is built only when onCreate set both the URIs and the display name. The
        // early return for an unknown viewer mode leaves the name null, so only the toolbar
        // appears.
        if (uris != null && title != null && contentView != null) {
            holder.pageIndex = 0;
            holder.uris = uris;
            holder.title = title;
            holder.gallery = (Gallery) contentView.findViewById(R.id.scan_result);
            // Over-scroll mode 2 is OVER_SCROLL_NEVER.
            holder.gallery.setOverScrollMode(2);
            holder.adapter = holder.new PageAdapter();
            holder.gallery.setAdapter(holder.adapter);
            holder.gallery.setAnimationDuration(500);
            holder.loadingBar = (ProgressBar) contentView.findViewById(R.id.page_onload);
            holder.commonButtonArea = (LinearLayout) findViewById(R.id.common_button_area);
            holder.cloudButtonArea = (LinearLayout) findViewById(R.id.cloud_button_area);
            holder.cloudSelectButton = (Button) findViewById(R.id.cloud_select_button);
            holder.cloudCancelButton = (Button) findViewById(R.id.cloud_cancel_button);
            holder.gallery.setOnItemSelectedListener(new GalleryItemSelectedListener(holder));
            holder.gallery.setOnItemClickListener(new GalleryItemClickListener(holder));
            holder.cache = null;
            holder.cache = new TouchTracker();
            holder.gallery.setOnTouchListener(new GalleryTouchListener(holder));
            // The overlay is created after gallery and uris are set, because its click handlers
            // read them.
            holder.controls = holder.new ControlsOverlay(contentView, showPrint);
            holder.controls.updateState(2);
        }
        this.isNavigating = false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Releasing back (key 4, action up) in document mode with deleteOnExit opens the delete
        // confirmation instead of leaving. Choosing yes there finishes the activity, and onDestroy
        // then deletes the files.
        if (event.getKeyCode() == 4 && event.getAction() == 1 && this.deleteOnExit && this.viewerMode == 1) {
            showDialog(2);
            return true;
        } else if (event.getAction() == 0) {
            if (this.isNavigating) {
                return super.dispatchKeyEvent(event);
            }
            GalleryHolder holder = this.galleryHolder;
            Gallery gallery = holder.gallery;
            View v = null;
            if (holder.controls != null) {
                v = holder.controls.nextButton;
            }
            if (gallery == null || v == null) {
                return super.dispatchKeyEvent(event);
            }
            // Key codes 19 to 22 are the D-pad up, down, left and right keys. Up focuses the
            // gallery, down focuses a visible print button, and left or right move the selection
            // by one. All four are consumed even when nothing changes.
            switch (event.getKeyCode()) {
                case 19:
                    this.isNavigating = true;
                    gallery.requestFocus();
                    return true;
                case 20:
                    if (v.getVisibility() == 0) {
                        this.isNavigating = true;
                        v.requestFocus();
                    }
                    return true;
                case 21:
                case 22:
                    int prevPos = event.getKeyCode() == 21 ? -1 : 1;
                    this.isNavigating = true;
                    int curPos = gallery.getSelectedItemPosition() + prevPos;
                    // Moves outside the list are ignored. Left at position 0 gives -1, and right
                    // on the last page gives count, so neither changes the selection.
                    if (curPos + 1 <= gallery.getCount() && curPos >= 0) {
                        gallery.setSelection(curPos);
                    }
                    return true;
                default:
                    return super.dispatchKeyEvent(event);
            }
        } else {
            // Any key-up ends the current navigation step, so the next press is handled here
            // again.
            this.isNavigating = false;
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK (-1) commits the session's logged events, whatever request produced the
        // result.
        if (resultCode == -1) {
            this.sessionManager.commit();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Format 1 is PixelFormat.RGBA_8888.
        getWindow().setFormat(1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Stops the selected page's zoom animation when the configuration changes. A missing
        // gallery or selection is caught and ignored.
        try {
            ((GalleryHolder.PageView) this.galleryHolder.gallery.getSelectedView()).cancelAnimation();
        } catch (Exception e) {
            int code = ErrorCodes.code;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application app = getApplication();
        this.sessionManager = new EventLoggerBuilder(app).build();
        ErrorNotifier notifier = new ErrorNotifier(this);
        this.errorNotifier = notifier;
        ErrorDismissCallback dismissCallback = new ErrorDismissCallback(this);
        // The error notifier's dismiss listener wraps the activity's error-dismiss callback.
        notifier.dialog.setOnDismissListener(new ErrorNotifier.DismissListener(notifier, dismissCallback));
        this.progressDialog = DialogUtils.createProgressDialog(this, getString(R.string.n24_3_msg_processing), false);
        this.shareHelper = new ShareHelper();
        Intent launchIntent = getIntent();
        // Defaults that apply until the viewer request overrides them further down.
        this.showPrintButton = true;
        this.canShare = true;
        this.outputUris = null;
        this.sourceUris = null;
        Parcelable viewerExtra = launchIntent.getParcelableExtra("params.VIEWER");
        ImagePrintRequest request;
        // Without a viewer request extra, a default ImagePrintRequest is used in its place.
        if (viewerExtra instanceof ImagePrintRequest) {
            request = (ImagePrintRequest) viewerExtra;
        } else {
            request = new ImagePrintRequest();
        }
        ImagePrintRequest.PropertyHolder properties = request.properties;
        this.outputUris = properties.layoutCorrectedUris;
        this.sourceUris = properties.sourceUris;
        this.isWebSource = properties.needServiceResolve;
        int screenType = IntentHelper.getMiscParams(launchIntent).screenType;
        this.viewerMode = IntentHelper.getMiscParams(launchIntent).viewerMode;
        this.isRestricted = IntentHelper.getMiscParams(launchIntent).restricted;
        // The title is chosen in order: a scan result (screenType 1), a web source, document mode,
        // then image mode. Any other viewer mode takes only the analytics instance and returns,
        // with no print parameters, loader or display name.
        if (screenType == 1) {
            ScreenTracker.trackScreen("ScanResult");
            AnalyticsTracker.setScreen("ScanResult");
            this.screenTitle = getString(R.string.n26_1_scan_result);
        } else if (this.isWebSource) {
            this.screenTitle = getString(R.string.n26_8_viewer_web);
        } else if (this.viewerMode == 1) {
            this.screenTitle = getString(R.string.n26_9_viewer_doc);
            ScreenTracker.trackScreen("DocumentPreview");
            AnalyticsTracker.setScreen("DocumentPreview");
        } else if (this.viewerMode != 0) {
            this.logger = AnalyticsEvent.getInstance();
            return;
        } else {
            this.screenTitle = getString(R.string.n26_7_viewer_img);
            ScreenTracker.trackScreen("ConfirmPhoto");
            AnalyticsTracker.setScreen("ConfirmPhoto");
        }
        this.printSessionId = IntentHelper.getPrintParams(launchIntent).sessionId;
        this.printTarget = IntentHelper.getPrintParams(launchIntent).target;
        // The handler is created only once, even if onCreate runs again.
        if (this.loaderHandler == null) {
            this.loaderHandler = new Handler(new LoaderCallback(this));
        }
        Printer info = new PrinterInfoLoader(MyApplication.getAppContext()).getCurrentPrinter();
        // EXIF rotation of thumbnails is enabled only for scan results when the current printer is
        // a NetworkDevice.
        boolean useExifRotation = screenType == 1 && info instanceof NetworkDevice;
        this.previewLoader = new PreviewLoader(this.printSessionId);
        this.previewLoader.useExifRotation = useExifRotation;
        this.previewLoader.init(this, this.loaderHandler, this.sourceUris);
        this.displayName = properties.displayName;
        if (this.displayName == null) {
            // An empty name still counts as set, so setupGallery can build the gallery.
            this.displayName = "";
        }
        this.showPrintButton = properties.showPrintBtn;
        this.canCorrectLayout = properties.showLayoutCorrectionBtn;
        this.canShare = properties.showShareBtn;
        this.deleteOnExit = IntentHelper.getPrintParams(launchIntent).deleteOnExit;
        this.appMode = IntentHelper.getMiscParams(launchIntent).appMode;
        this.logger = AnalyticsEvent.getInstance();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog errorDialog;
        // The superclass is asked first, and its dialog is returned for any id other than 0, 1 and
        // 2.
        Dialog wDialog = super.onCreateDialog(id);
        if (id != 0) {
            if (id != 1) {
                if (id != 2) {
                    return wDialog;
                }
                errorDialog = new AlertDialogBuilder(this).setMessage(R.string.n66_8_msg_delete_conv_result).setPositiveButton(R.string.n69_28_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ViewerActivity.this.finish();
                    }
                }).setNegativeButton(R.string.n69_29_no, null).create();
                return errorDialog;
            }
            // Id 1 is the generic application error shown when sharing fails.
            errorDialog = DialogUtils.createErrorDialog(this, getString(R.string.n17_9_app_error), getString(R.string.n17_11_msg_app_error));
        } else {
            // Id 0 is the load error. Dismissing it finishes the activity, because there is
            // nothing readable to show.
            errorDialog = DialogUtils.createMessageDialog(this, getString(R.string.n15_1_load_error));
            errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ViewerActivity.this.finish();
                }
            });
        }
        return errorDialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_viewer, menu);
        // In restricted mode only this activity's own menu is shown, without the base class's
        // items.
        if (!this.isRestricted) {
            super.onCreateOptionsMenu(menu);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PreviewLoader loader = this.previewLoader;
        String sourceDir = null;
        if (loader != null) {
            // Detaches the activity's handler from the loader before any cleanup.
            loader.setHandler(null);
        }
        // Files are removed only when the activity is really finishing, not when it is destroyed
        // for recreation.
        if (isFinishing()) {
            ArrayList<Uri> uris = this.sourceUris;
            if (uris != null && this.deleteOnExit && uris.size() > 0) {
                // Web sources are deleted through the content resolver. In document mode the
                // directory of the first source file is removed instead, so "/a/b/page.png"
                // removes "/a/b".
                if (this.isWebSource) {
                    try {
                        DocumentUtil.deleteFiles(this.sourceUris, getContentResolver());
                    } catch (Exception e) {
                        e.toString();
                        int code = ErrorCodes.code;
                    }
                } else if (this.viewerMode == 1) {
                    try {
                        String sourceFile = this.sourceUris.get(0).getPath();
                        if (sourceFile != null) {
                            int pos = sourceFile.lastIndexOf("/");
                            sourceDir = pos < 0 ? sourceFile : sourceFile.substring(0, pos);
                        }
                        FileUtils.deleteDirectory(sourceDir);
                    } catch (Exception e2) {
                        e2.toString();
                        int code = ErrorCodes.code;
                    }
                }
            }
            if (this.deleteOnExit) {
                ArrayList<Uri> uris2 = this.outputUris;
                // Outputs are deleted only when the first output path lies in the cache work
                // directory. The layout-correction path clears deleteOnExit before it finishes.
                if ((uris2 != null && uris2.size() > 0) && this.outputUris.get(0).getPath().contains(CacheDirs.workDir)) {
                    try {
                        DocumentUtil.deleteFiles(this.outputUris, getContentResolver());
                    } catch (Exception e3) {
                        e3.toString();
                        int code = ErrorCodes.code;
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != R.id.action_share && itemId != R.id.action_delete && itemId != R.id.action_correct_layout) {
            return super.onOptionsItemSelected(item);
        }
        // All three actions use the first output URI's MIME type. More than one output makes
        // sharing use the multiple-send action.
        String mimeType = DocumentUtil.getMimeType(getContentResolver(), this.outputUris.get(0));
        boolean isMulti = this.outputUris.size() > 1;
        AlertDialog dialog = null;
        if (itemId == R.id.action_correct_layout) {
            // The layout-correction prompt appears only when a MIME type is known. Its yes button
            // gets its real handler once the dialog is shown.
            if (mimeType != null) {
                dialog = new AlertDialogBuilder(this).setMessage(R.string.n113_3_exec_layout_correction)
                        .setPositiveButton(R.string.n69_28_yes, null)
                        .setNegativeButton(R.string.n69_29_no, null).create();
            }
        } else if (itemId == R.id.action_delete) {
            // "image/..*" needs at least one character after "image/". "image/png" gets the
            // image-delete message, while "application/pdf" or an unknown type gets the document
            // message.
            if (mimeType == null || !mimeType.matches("image/..*")) {
                dialog = DialogUtils.createDeleteDialog(this, R.string.n21_10_msg_delete_doc);
            } else {
                dialog = DialogUtils.createDeleteDialog(this, R.string.n21_6_msg_delete_img);
            }
        } else {
            PackageManager packageManager = getPackageManager();
            // Sharing needs a package manager and a non-empty MIME type. Otherwise no dialog is
            // built and the item is consumed silently.
            if (!(packageManager == null || mimeType == null || mimeType.equals(""))) {
                this.shareHelper.mimeType = mimeType;
                // The helper is shared across menu selections, so its previous choice, dialog and
                // query results are cleared before querying again.
                this.shareHelper.packageName = "";
                this.shareHelper.selectedApp = null;
                this.shareHelper.dialog = null;
                this.shareHelper.candidates.clear();
                List<ResolveInfo> resolveInfos = this.shareHelper.resolveInfos;
                if (resolveInfos != null) {
                    resolveInfos.clear();
                }
                this.shareHelper.resolveInfos = null;
                // Several outputs query only the multiple-send action. A single output merges the
                // targets for send, view and edit.
                if (isMulti) {
                    this.shareHelper.queryActivities(packageManager, "android.intent.action.SEND_MULTIPLE", mimeType);
                } else {
                    this.shareHelper.queryActivities(packageManager, "android.intent.action.SEND", mimeType);
                    this.shareHelper.queryActivities(packageManager, "android.intent.action.VIEW", mimeType);
                    this.shareHelper.queryActivities(packageManager, "android.intent.action.EDIT", mimeType);
                }
                // If no query produced a result list, a "nothing to share with" message replaces
                // the chooser.
                if (this.shareHelper.resolveInfos == null) {
                    DialogUtils.createMessageDialog(this, getString(R.string.n22_15_msg_no_share)).show();
                } else {
                    ListView lv = new ListView(this);
                    lv.setOverScrollMode(2);
                    lv.setOnItemClickListener(new ShareItemClickListener(this.shareHelper));
                    lv.setScrollingCacheEnabled(false);
                    lv.setSelector(android.R.color.transparent);
                    lv.setAdapter(new ShareAppAdapter(this, this.shareHelper.resolveInfos));
                    AlertDialog.Builder dialogBuilder = new AlertDialogBuilder(this);
                    dialogBuilder.setTitle(R.string.n22_14_share);
                    this.shareHelper.dialog = dialogBuilder.setNegativeButton(R.string.n6_3_cancel, null).create();
                    this.shareHelper.dialog.setView(lv, 0, 0, 0, 0);
                    dialog = this.shareHelper.dialog;
                }
            }
        }
        // Nothing to show, for example sharing with an unknown MIME type, still reports the item
        // as handled.
        if (dialog == null) {
            return true;
        }
        if (itemId == R.id.action_share) {
            // The share intent is built when the chooser closes, whether by a pick or by cancel. A
            // null intent from createShareIntent launches nothing.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try {
                        if (ViewerActivity.this.outputUris.size() != 1) {
                            ViewerActivity.this.galleryHolder.gallery.getSelectedItemPosition();
                        }
                        Intent action = ViewerActivity.this.shareHelper.createShareIntent(ViewerActivity.this.outputUris);
                        if (action != null) {
                            Parcelable miscExtra = ViewerActivity.this.getIntent().getParcelableExtra("params.MISC");
                            // The share is counted in analytics only when this is the scan result
                            // screen.
                            if ((miscExtra instanceof MiscParams ? (MiscParams) miscExtra : new MiscParams()).screenType == 1) {
                                AnalyticsEvent event = ViewerActivity.this.logger;
                                event.putCount("ScanResultShare", 1);
                                event.send();
                            }
                            LaunchOptions options = new LaunchOptions();
                            options.isExternalApp = true;
                            options.recordLaunch = true;
                            ViewerActivity.this.startExternalActivity(action, options, "LaunchOtherApp");
                        }
                    } catch (Exception e) {
                        e.toString();
                        int code = ErrorCodes.code;
                        // Any failure while building or launching the share shows the application
                        // error dialog.
                        ViewerActivity.this.showDialog(1);
                    }
                }
            });
        } else if (itemId == R.id.action_delete) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The static confirmation flag set by the delete dialog decides whether
                    // DeleteFileService receives the output URIs and the package name.
                    if (DialogUtils.deleteConfirmed) {
                        Intent intent = new Intent(ViewerActivity.this, DeleteFileService.class);
                        intent.putExtra("params.PARAMS_URI_LIST", ViewerActivity.this.outputUris);
                        intent.putExtra("params.PACKAGE_NAME", AppInfo.getPackageName());
                        ViewerActivity.this.startService(intent);
                    }
                }
            });
        } else {
            final AlertDialog layoutDialog = dialog;
            // The button handlers are attached in onShow because getButton returns the buttons
            // only once the dialog has been shown.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    layoutDialog.getButton(-1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            layoutDialog.dismiss();
                            Intent intent = IntentHelper.copyIntent(ViewerActivity.this.getIntent());
                            // A NetworkDevice printer continues to MainActivity's local preview
                            // fragment. Other printers go to RemoteFileConverterActivity.
                            if (new PrinterInfoLoader(MyApplication.getAppContext()).getCurrentPrinter() instanceof NetworkDevice) {
                                intent.setClass(ViewerActivity.this, MainActivity.class);
                                intent.putExtra("next_fragment", FragmentNavigator.Destination.SCN007_PREVIEW_LOCAL);
                            } else {
                                intent.setClass(ViewerActivity.this, RemoteFileConverterActivity.class);
                            }
                            Uri documentUri = IntentHelper.getPrintParams(intent).documentUri;
                            if (documentUri != null) {
                                InputStream inputStream = null;
                                try {
                                    inputStream = ViewerActivity.this.getContentResolver().openInputStream(documentUri);
                                    // Documents larger than 20 MB are refused.
                                    if (RemoteFileConverterActivity.exceedsBytes(inputStream, 20971520L)) {
                                        new AlertDialogBuilder(ViewerActivity.this)
                                                .setMessage(ViewerActivity.this.getString(R.string.n66_10_clouderr_max_bytes2, Long.valueOf(20L)))
                                                .setPositiveButton(R.string.n7_18_ok, null).show();
                                        return;
                                    }
                                } catch (Exception e) {
                                    // A document that cannot be opened or measured is not refused,
                                    // and the flow continues.
                                    e.toString();
                                } finally {
                                    if (inputStream != null) {
                                        try {
                                            inputStream.close();
                                        } catch (IOException e2) {
                                            e2.toString();
                                        }
                                    }
                                }
                            }
                            // With outputs in the work directory, deleteOnExit is cleared. The
                            // finish below then does not make onDestroy delete files the next
                            // screen is handed.
                            if (ViewerActivity.this.outputUris != null && ViewerActivity.this.outputUris.size() > 0 && ViewerActivity.this.outputUris.get(0).getPath().contains(CacheDirs.workDir)) {
                                ViewerActivity.this.deleteOnExit = false;
                            }
                            ViewerActivity.this.startActivity(intent);
                            ViewerActivity.this.finish();
                        }
                    });
                    // No is simply a close, with no other effect.
                    layoutDialog.getButton(-2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            layoutDialog.dismiss();
                        }
                    });
                }
            });
        }
        dialog.show();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both receivers are registered again in every onResume, so they are released and nulled
        // here to keep registrations paired.
        if (this.processReceiver != null) {
            unregisterReceiver(this.processReceiver);
            this.processReceiver = null;
        }
        if (this.mediaReceiver != null) {
            unregisterReceiver(this.mediaReceiver);
            this.mediaReceiver = null;
        }
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem share_item = menu.findItem(R.id.action_share);
        if (share_item != null) {
            share_item.setVisible(this.canShare);
        }
        MenuItem delete_item = menu.findItem(R.id.action_delete);
        if (delete_item != null) {
            // Delete is shown only when sharing is allowed and the feature flag does not hide it.
            delete_item.setVisible(!FeatureFlags.isDeleteHidden() ? this.canShare : false);
        }
        Printer currentPrinter = new PrinterInfoLoader(this).getCurrentPrinter();
        // A LegacyPrinter turns layout correction off for the rest of this activity, because
        // nothing sets the flag back.
        if (currentPrinter instanceof LegacyPrinter) {
            this.canCorrectLayout = false;
        }
        MenuItem scan_item = menu.findItem(R.id.action_correct_layout);
        if (scan_item != null) {
            scan_item.setVisible(this.canCorrectLayout);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The gallery is rebuilt on every resume, which also re-checks that all URIs are still
        // readable.
        setupGallery();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("jp.co.fenrovex.bsd.android.pps.intent.START_PROC");
        intentFilter.addAction("jp.co.fenrovex.bsd.android.pps.intent.FAILED");
        intentFilter.addAction("jp.co.fenrovex.bsd.android.pps.intent.END_PROC");
        this.processReceiver = new ProcessReceiver();
        registerReceiver(this.processReceiver, intentFilter);
        IntentFilter screenIntentFilter = new IntentFilter();
        screenIntentFilter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
        screenIntentFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        // The media broadcasts carry file URIs as their data, so the filter needs the "file"
        // scheme to match them.
        screenIntentFilter.addDataScheme("file");
        this.mediaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("android.intent.action.MEDIA_SCANNER_FINISHED") || action.equals("android.intent.action.MEDIA_UNMOUNTED")) {
                    ViewerActivity.this.setupGallery();
                }
            }
        };
        registerReceiver(this.mediaReceiver, screenIntentFilter);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        GalleryHolder holder = this.galleryHolder;
        Gallery gallery = holder.gallery;
        View v = null;
        if (holder.controls != null) {
            v = holder.controls.nextButton;
        }
        // Only trackball moves (action 2) are handled, and only once both the gallery and the
        // print button exist. Such moves are always consumed.
        if (gallery != null && v != null && event.getAction() == 2) {
            // A mainly horizontal move, with |x| more than 1.1 times |y|, flings the gallery in
            // the move's direction.
            if (Math.abs(event.getX()) > Math.abs(event.getY()) * 1.1) {
                gallery.requestFocus();
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // The fling speed is 2/scaledDensity screen widths per second. A 1080-pixel-wide
                // screen with scaledDensity 3 gives 720 pixels per second.
                float speed = 2.0F / metrics.scaledDensity;
                float direction = event.getX() < 0.0F ? speed * -1.0F : speed;
                gallery.onFling(null, null, metrics.widthPixels * direction, 0.0F);
            } else if (event.getY() < 0.0F) {
                gallery.requestFocus();
            } else if (v.getVisibility() == 0) {
                v.requestFocus();
            }
            return true;
        }
        return false;
    }
}
