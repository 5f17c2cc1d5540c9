/*
 * Lets the user pick images from a scanned list shown in a grid and hands the picks to a print
 * preview. Each onResume calls startLoading, which shows a progress dialog and runs
 * ImageQueryRunnable on a new thread; the ImageQueryCallback it posts fills a new ImageGridAdapter
 * and starts a ThumbnailLoadTask. Selection lives per index in imageScanner, with selectedCount,
 * nextEnabled and selectionFlag mirroring it on screen. Across reloads the selection is carried as
 * URIs in selectedUris, saved in onPause, onSaveInstanceState or onActivityResult and reapplied by
 * the callback. onClickNextButton builds the ImageData list and starts a screen chosen by printer
 * type, and that screen's result arrives in onActivityResult.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import arc.network.ArcSystemUtils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import app.ui.handlers.ImageSelectSearchPrinterDialogListener;
import handlers.MediaScanReceiver;

import app.webarchive.UriListParcelable;
import app.webarchive.JobOptions;
import app.webarchive.PrintJobInfo;
import app.webarchive.MenuCategoryStore;

import app.print.intent.PrintIntentHelper;
import app.settings.SettingsIntents;
import app.exif.BitmapFiles;
import app.exif.ImageData;
import app.exif.ThumbnailLoadTask;
import app.media.ImageFileScanner;
import app.analytics.AnalyticsLogger;
import app.printer.notify.PrinterSettings;
import app.printer.notify.ImageSizeChecker;
import app.printer.discovery2.PrinterDeviceInfo;
import app.printer.discovery2.PrintServerDeviceInfo;
import printer.IjPrinter;
import printer.flow.MessageIdComparer;
import app.dialog.AlertDialogBuilder;
import app.widget.AlertDialogHelper;
import callback.ConfirmCallback;
import app.dialog3.DialogUtils;
import l7.ScreenRouter;
import printer.Printer;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjPrinterManager;

public class ImageSelectActivity extends PrinterConnectActivity {
    public static final int INITIAL_POSITION = 0;
    public ImageView selectionIcon;
    public TextView selectedCountText;
    public TextView emptyText;
    public TextView pathText;
    public TextView dateRangeText;
    public LinearLayout bottomBar;
    public View nextButton;
    /**
     * Number of scanner entries currently selected. onItemClick, clearSelection and the query
     * callback keep it in step, and it drives the Back confirmation and the saved state.
     */
    public int selectedCount;
    public ImageGridAdapter adapter;
    public GridView gridView;
    /**
     * These two hold the visible grid range last seen by the scroll listener. firstVisiblePosition
     * becomes the restore position in onPause and onSaveInstanceState.
     */
    public int lastVisiblePosition;
    public int firstVisiblePosition;
    /**
     * Holds the image list and per-index selection. The background query fills it, and the adapter
     * and click handlers read it by index on the main thread.
     */
    public final ImageFileScanner imageScanner;
    public ThumbnailLoadTask thumbnailLoader;
    /**
     * When false, getView returns one recycled cell unchanged and sets the flag back to true.
     */
    public boolean refreshViews;
    /**
     * True while the grid flings; during that time adapter refreshes are dropped and changed
     * ranges are not pushed to the loader.
     */
    public boolean isFlinging;
    /**
     * Set by the query callback so the first onScroll after a reload sends the range to the new
     * loader unconditionally.
     */
    public boolean rangeUpdatePending;
    public MediaScanReceiver mediaScanReceiver;
    /**
     * Image data returned from the preview screen; its entries carry per-image trimming and are
     * reused by onClickNextButton.
     */
    public ArrayList<ImageData> imageDataList;
    /**
     * Paper size to reapply to the current printer in onResume; 65535 is the value this class
     * resets it to.
     */
    public int trimmingSizeId;
    /**
     * Grid position to scroll to after the next query, or -1 for none.
     */
    public int restorePosition;
    /**
     * URIs waiting to be reselected by the next query callback; null when nothing is pending.
     */
    public ArrayList selectedUris;
    /**
     * Whether the next button should be enabled; onResume reapplies it, and it is checked before
     * opening the filter screen.
     */
    public boolean nextEnabled;
    /**
     * Set when a print finished, so the next callback skips reapplying saved selections.
     */
    public boolean printCompleted;
    /**
     * Non-null while a query runs; startLoading refuses to start another until the callback or
     * onPause clears it.
     */
    public AlertDialogHelper loadingDialog;
    /**
     * 1 while something is selected and 0 otherwise; it is passed on as JobOptions.copies.
     */
    public int selectionFlag;

    public ImageSelectActivity() {
        // The scanner starts with no date bounds, no paths and mode -1; ImageQueryRunnable
        // overwrites these before each scan.
        ImageFileScanner scanner = new ImageFileScanner();
        scanner.entries = new ArrayList<>();
        scanner.minTime = 0L;
        scanner.maxTime = Long.MAX_VALUE;
        scanner.path = null;
        scanner.secondaryPath = null;
        scanner.mode = -1;
        scanner.resolver = null;
        this.imageScanner = scanner;
        this.thumbnailLoader = null;
        this.refreshViews = true;
        this.isFlinging = false;
        this.rangeUpdatePending = false;
        this.mediaScanReceiver = null;
        this.imageDataList = new ArrayList<>();
        this.trimmingSizeId = 65535;
        this.restorePosition = -1;
        this.selectedUris = null;
        this.nextEnabled = false;
        new Handler();
        this.printCompleted = false;
        this.loadingDialog = null;
    }

    /**
     * Deselects every entry and resets the UI to the no-selection state. Only the grid's current
     * child views get the unselected image directly; other cells get it from getView on refresh.
     * selectionFlag, imageDataList and selectedUris are left unchanged.
     */
    public final void clearSelection() {
        ImageFileScanner scanner = this.imageScanner;
        int itemCount = scanner.size();
        for (int i3 = 0; i3 < itemCount; i3++) {
            if (scanner.isSelected(i3)) {
                scanner.setSelected(i3, false);
            }
        }
        int childCount = this.gridView.getChildCount();
        for (int i6 = 0; i6 < childCount; i6++) {
            ((ImageView) this.gridView.getChildAt(i6).findViewById(R.id.image_view)).setImageResource(R.drawable.ic_image_select_activity_clear_selection);
        }
        this.nextButton.setEnabled(false);
        this.selectedCountText.setVisibility(View.INVISIBLE);
        ImageView imageView = this.selectionIcon;
        if (imageView != null) {
            imageView.setVisibility(View.INVISIBLE);
        }
        this.selectedCount = 0;
        this.nextEnabled = false;
    }

    /**
     * Returns at once while a query is already running, so only one ImageQueryRunnable is started
     * per dialog. The adapter is removed first, leaving the grid blank until the callback attaches
     * a new one. Cancelling the dialog only sets the scanner's cancelled flag; the thread still
     * posts its callback.
     */
    public final void startLoading() {
        if (this.loadingDialog != null) {
            return;
        }
        GridView gridView = this.gridView;
        if (gridView != null) {
            gridView.setAdapter(null);
        }
        this.loadingDialog = DialogUtils.createProgressDialog(this, getString(R.string.ij_printer_setup_network_setting_activity_text_53c), true);
        this.loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                ImageSelectActivity.this.imageScanner.cancelled = true;
            }
        });
        this.loadingDialog.show();
        new Thread(new ImageQueryRunnable(this)).start();
    }

    /**
     * Snapshots the selected URIs in scanner order, reusing the existing list, for the next query
     * callback to reapply.
     */
    public final void saveSelectedUris() {
        List uris = this.selectedUris;
        if (uris == null) {
            this.selectedUris = new ArrayList<>();
        } else {
            uris.clear();
        }
        for (int i = 0; i < this.imageScanner.size(); i++) {
            if (this.imageScanner.isSelected(i)) {
                this.selectedUris.add(this.imageScanner.getUri(i));
            }
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Action 1 is key up and key code 4 is Back. With a selection, Back asks for confirmation
        // and the event is consumed, so the activity finishes only on a positive answer.
        if (keyEvent.getAction() == 1 && keyEvent.getKeyCode() == 4 && this.selectedCount > 0) {
            DialogUtils.showDefaultYesNo(this, new ConfirmCallback(3) {
                @Override
                public final void onPositive() {
                    ImageSelectActivity.this.finish();
                }
            });
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public final void onActivityResult(int i, int i3, Intent intent) {
        super.onActivityResult(i, i3, intent);
        if (i == 3) {
            if (i3 == -1) {
                this.printCompleted = true;
                clearSelection();
                if (this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                }
            }
        } else {
            boolean fromNotification = false;
            // For request 2, the returned image data replaces imageDataList and its URIs become
            // the pending selection. Next is enabled when at least one image came back.
            if (i == 2) {
                this.trimmingSizeId = 65535;
                if (intent != null
                        && (this.imageDataList = intent.getParcelableArrayListExtra("params.RESULT_PARAMS_IMAGE_DATA")) != null) {
                    this.selectedUris = new ArrayList<>();
                    this.nextEnabled = this.imageDataList.size() != 0;
                    boolean hasTrimming = false;
                    for (ImageData imageData : this.imageDataList) {
                        this.selectedUris.add(imageData.uri);
                        if (imageData.trimmed) {
                            hasTrimming = true;
                        }
                    }
                    // If any returned image was trimmed, trimmingSizeId is read from the current
                    // printer's image paper size through the manager matching its type. For other
                    // printer types it stays 65535.
                    if (hasTrimming) {
                        Printer currentPrinter = printerManager.getCurrentPrinter();
                        if (currentPrinter instanceof IjCsPrinterExtension) {
                            this.trimmingSizeId = new IjPrinterManager(this).getSelectedPrinter(false).getImgPrintPaperSize();
                        } else if (currentPrinter instanceof IjPrinter) {
                            this.trimmingSizeId = new printer.IjPrinterManager(this).getPrinter(false).imgSettings.paperSize;
                        }
                    } else {
                        this.trimmingSizeId = 65535;
                    }
                }
            }
            // printing.result can set printCompleted for either request code; notification.flg
            // only triggers the analytics event.
            if (intent != null) {
                this.printCompleted = intent.getBooleanExtra("printing.result", false);
                fromNotification = intent.getBooleanExtra("notification.flg", false);
            }
            if (fromNotification) {
                AnalyticsLogger.logEvent("in_app_print_finish", null);
            }
            // A successful, completed print clears the selection on screen.
            if (i3 == -1 && this.printCompleted) {
                clearSelection();
                if (this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Format 1 is PixelFormat.RGBA_8888 for the window surface.
        getWindow().setFormat(1);
    }

    public void onClickNextButton(View view) {
        Intent intent = PrintIntentHelper.copyIntent(getIntent());
        Printer currentPrinter = printerManager.getCurrentPrinter();
        // Without a current printer, a dialog offers a printer search and nothing is launched.
        if (currentPrinter == null) {
            Dialog create = new AlertDialogBuilder(this).setTitle(R.string.image_select_activity_title).setMessage(R.string.image_select_activity_message)
                    .setPositiveButton(R.string.dialog_positive, new ImageSelectSearchPrinterDialogListener(this))
                    .setNegativeButton(R.string.dialog_negative, null).create();
            if (create != null) {
                create.show();
            }
            return;
        }
        int requestCode;
        // PrinterDevice goes to PrintPreviewActivity, and the discovery or print-server types go
        // to MainActivity's preview; each uses the request code onActivityResult expects. Any
        // other type goes to PrinterMainActivity.
        if (currentPrinter instanceof PrinterDevice) {
            intent.setClass(this, PrintPreviewActivity.class);
            requestCode = 2;
        } else if (currentPrinter instanceof PrinterDeviceInfo || currentPrinter instanceof PrintServerDeviceInfo) {
            intent.setClass(this, MainActivity.class);
            intent.putExtra("next_fragment", ScreenRouter.ScreenType.MAIN_PREVIEW_VIEW);
            requestCode = 3;
        } else {
            intent.setClass(this, PrinterMainActivity.class);
            requestCode = 2;
        }
        if (this.imageDataList == null) {
            this.imageDataList = new ArrayList<>();
        }
        ArrayList<ImageData> arrayList = new ArrayList<>();
        // Builds one ImageData per selected entry in grid order, reusing a matching entry from
        // imageDataList so earlier trimming is kept. The inner loop has no break, so with
        // duplicate URIs the last match wins.
        for (int i10 = 0; i10 < this.imageScanner.size(); i10++) {
            if (this.imageScanner.isSelected(i10)) {
                Uri uri = this.imageScanner.getUri(i10);
                ImageData found = null;
                for (ImageData imageData : this.imageDataList) {
                    if (imageData.uri.equals(uri)) {
                        found = imageData;
                    }
                }
                if (found == null) {
                    found = new ImageData(uri);
                }
                arrayList.add(found);
            }
        }
        PrintJobInfo printParams = PrintIntentHelper.getPrintParams(intent);
        printParams.items = arrayList;
        PrintIntentHelper.setPrintParams(intent, printParams);
        JobOptions miscParams = PrintIntentHelper.getMiscParams(intent);
        // rangeEnd is set to 0 and copies to selectionFlag, each by reading, changing and writing
        // back the intent's misc params.
        miscParams.rangeEnd = 0;
        PrintIntentHelper.setMiscParams(intent, miscParams);
        miscParams = PrintIntentHelper.getMiscParams(intent);
        miscParams.copies = selectionFlag;
        PrintIntentHelper.setMiscParams(intent, miscParams);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Restores the state written by onSaveInstanceState. The saved first visible position
        // becomes restorePosition for the first query callback, and a missing trimming size falls
        // back to 65535.
        if (bundle != null) {
            this.selectedUris = bundle.getParcelableArrayList("ImageSelectActivity.KEY_SELECTED_URI_LIST");
            if (bundle.containsKey("ImageSelectActivity.KEY_CURRENT_SELECTED_ID")) {
                this.restorePosition = bundle.getInt("ImageSelectActivity.KEY_CURRENT_SELECTED_ID", -1);
            }
            this.imageDataList = bundle.getParcelableArrayList("ImageSelectActivity.KEY_IMAGE_DATA");
            this.trimmingSizeId = bundle.getInt("ImageSelectActivity.KEY_TRIMMING_SIZE_ID", 65535);
        }
        setContentView(R.layout.activity_image_select);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_6b0);
        toolbar.setTitle(R.string.image_select_activity_title_579);
        setSupportActionBar(toolbar);
        this.gridView = (GridView) findViewById(R.id.grid_view);
        this.emptyText = (TextView) findViewById(R.id.empty_text);
        this.selectedCountText = (TextView) findViewById(R.id.selected_count_text);
        this.selectionIcon = (ImageView) findViewById(R.id.selection_icon);
        this.pathText = (TextView) findViewById(R.id.path_text);
        this.bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
        this.nextButton = this.bottomBar.findViewById(R.id.next_button);
        this.dateRangeText = (TextView) findViewById(R.id.date_range_text);
        // 2 is OVER_SCROLL_NEVER.
        this.gridView.setOverScrollMode(2);
        this.gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                ImageSelectActivity imageSelectActivity = ImageSelectActivity.this;
                int lastVisibleItem = visibleItemCount + firstVisibleItem - 1;
                // After a reload, the range is sent once regardless of change and the flag is
                // cleared. Otherwise it is sent only when it changed and no fling is in progress,
                // so a fling updates no range until it ends.
                if (imageSelectActivity.rangeUpdatePending) {
                    imageSelectActivity.firstVisiblePosition = firstVisibleItem;
                    imageSelectActivity.lastVisiblePosition = lastVisibleItem;
                    AsyncTask loader = imageSelectActivity.thumbnailLoader;
                    if (loader != null && loader.getStatus() == AsyncTask.Status.RUNNING) {
                        imageSelectActivity.thumbnailLoader.setVisibleRange(imageSelectActivity.firstVisiblePosition, imageSelectActivity.lastVisiblePosition);
                    }
                    imageSelectActivity.rangeUpdatePending = false;
                } else if (!imageSelectActivity.isFlinging
                        && (imageSelectActivity.firstVisiblePosition != firstVisibleItem || imageSelectActivity.lastVisiblePosition != lastVisibleItem)) {
                    imageSelectActivity.firstVisiblePosition = firstVisibleItem;
                    imageSelectActivity.lastVisiblePosition = lastVisibleItem;
                    AsyncTask loader = imageSelectActivity.thumbnailLoader;
                    if (loader != null && loader.getStatus() == AsyncTask.Status.RUNNING) {
                        imageSelectActivity.thumbnailLoader.setVisibleRange(imageSelectActivity.firstVisiblePosition, imageSelectActivity.lastVisiblePosition);
                    }
                }
            }

            @Override
            public final void onScrollStateChanged(AbsListView absListView, int i) {
                ImageSelectActivity imageSelectActivity = ImageSelectActivity.this;
                if (i != 0 && i != 1) {
                    if (i == 2) {
                        imageSelectActivity.isFlinging = true;
                    }
                } else if (imageSelectActivity.isFlinging) {
                    imageSelectActivity.isFlinging = false;
                    imageSelectActivity.adapter.notifyDataSetChanged();
                }
            }
        });
        this.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int arg1, long j) {
                ImageSelectActivity imageSelectActivity = ImageSelectActivity.this;
                Uri uri = imageSelectActivity.imageScanner.getUri(arg1);
                BitmapFactory.Options options = BitmapFiles.readBounds(imageSelectActivity.getContentResolver(), uri);
                int width = options == null ? 0 : options.outWidth;
                BitmapFactory.Options heightOptions = BitmapFiles.readBounds(imageSelectActivity.getContentResolver(), uri);
                int height = heightOptions == null ? 0 : heightOptions.outHeight;
                String label = imageSelectActivity.getString(R.string.image_select_activity_label) + ": ";
                String title = width > 0 && height > 0
                        ? MessageIdComparer.newBuilder(label).append(String.valueOf(width)).append(" x ").append(String.valueOf(height)).toString()
                        : label;
                Intent copyIntent = PrintIntentHelper.copyIntent(imageSelectActivity.getIntent());
                copyIntent.setClass(imageSelectActivity, ViewerActivity.class);
                // The viewer gets single-element URI lists holding just this image.
                ArrayList arrayList = new ArrayList<>(Collections.singletonList(uri));
                ArrayList arrayList2 = new ArrayList<>(Collections.singletonList(uri));
                UriListParcelable uriListParcelable = new UriListParcelable();
                UriListParcelable.UriListData content = uriListParcelable.data;
                content.uris = arrayList2;
                content.extraUris = arrayList;
                content.title = title;
                content.flagOne = false;
                content.flagTwo = false;
                content.flagThree = false;
                content.flagFour = false;
                content.subtitle = null;
                PrintIntentHelper.setViewerParams(copyIntent, uriListParcelable);
                JobOptions miscParams = PrintIntentHelper.getMiscParams(copyIntent);
                miscParams.rangeEnd = 0;
                miscParams.copies = imageSelectActivity.selectionFlag;
                PrintIntentHelper.setMiscParams(copyIntent, miscParams);
                imageSelectActivity.startActivity(copyIntent);
                return true;
            }
        });
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
                ImageView imageView2 = (ImageView) view.findViewById(R.id.image_view2);
                ImageSelectActivity imageSelectActivity = ImageSelectActivity.this;
                boolean selected = imageSelectActivity.imageScanner.isSelected(i);
                int i3 = 0;
                if (selected) {
                    imageSelectActivity.imageScanner.setSelected(i, false);
                    imageView.setImageResource(R.drawable.ic_image_select_activity_clear_selection);
                    imageView2.setVisibility(View.GONE);
                    imageSelectActivity.selectedCount--;
                    if (imageSelectActivity.imageDataList != null) {
                        for (int i6 = 0; i6 < imageSelectActivity.imageDataList.size(); i6++) {
                            if (imageSelectActivity.imageDataList.get(i6).uri.equals(imageSelectActivity.imageScanner.getUri(i))) {
                                imageSelectActivity.imageDataList.remove(i6);
                                break;
                            }
                        }
                    }
                } else {
                    Uri uri = imageSelectActivity.imageScanner.getUri(i);
                    if (ImageSizeChecker.isImageTooLarge(imageSelectActivity.getContentResolver(), uri)) {
                        DialogUtils.createDismissDialog(imageSelectActivity, null).show();
                    } else {
                        imageSelectActivity.imageScanner.setSelected(i, true);
                        imageView.setImageResource(R.drawable.ic_image_select_activity_on_item_click);
                        imageView2.setVisibility(View.VISIBLE);
                        imageView2.setContentDescription(MyApplication.getInstance().getString(R.string.image_select_activity_description));
                        imageSelectActivity.selectedCount++;
                    }
                }
                // Next, the counter and selectionFlag then follow selectedCount; i3 is 0 (VISIBLE)
                // or 4 (INVISIBLE). The counter text is rewritten only when something is selected.
                imageSelectActivity.adapter.notifyDataSetChanged();
                imageSelectActivity.nextEnabled = false;
                if (imageSelectActivity.selectedCount > 0) {
                    imageSelectActivity.nextEnabled = true;
                    imageSelectActivity.selectedCountText.setText(String.format(imageSelectActivity.getString(R.string.image_query_callback_selected_count), Integer.valueOf(imageSelectActivity.selectedCount)));
                    imageSelectActivity.selectionFlag = 1;
                } else {
                    imageSelectActivity.selectionFlag = 0;
                    i3 = 4;
                }
                imageSelectActivity.nextButton.setEnabled(imageSelectActivity.nextEnabled);
                imageSelectActivity.selectedCountText.setVisibility(i3);
                ImageView icon = imageSelectActivity.selectionIcon;
                if (icon != null) {
                    icon.setVisibility(i3);
                }
            }
        });
        PrinterSettings.getInstance();
    }

    @Override
    public final Dialog onCreateDialog(int i) {
        Dialog onCreateDialog = super.onCreateDialog(i);
        if (i != 2) {
            if (i == 4) {
                Dialog dialog = DialogUtils.createMessageDialog(this, getString(R.string.image_select_activity_message_54f), getString(R.string.image_select_activity_message_551));
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(DialogInterface dialogInterface) {
                        ImageSelectActivity.this.finish();
                    }
                });
                return dialog;
            }
            if (i == 5) {
                Dialog dialog = DialogUtils.createMessageDialog(this, getString(R.string.ij_printer_setup_network_setting_activity_message_4ec), getString(R.string.result_handler2_message_4dc));
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(DialogInterface dialogInterface) {
                        ImageSelectActivity.this.finish();
                    }
                });
                return dialog;
            }
        } else {
            onCreateDialog = DialogUtils.createMessageDialog(this, getString(R.string.image_select_activity_message_54f), getString(R.string.image_select_activity_message_551));
        }
        return onCreateDialog;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The first menu is added only when the ARC feature is absent; the second is always added.
        if (!ArcSystemUtils.hasArcFeature(MyApplication.getInstance())) {
            getMenuInflater().inflate(R.menu.menu_image_select_activity, menu);
        }
        getMenuInflater().inflate(R.menu.menu_image_select_activity_002, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // With a selection, opening the filter screen asks first, and on confirmation the
        // selection is cleared before the screen starts. copies is 0 here regardless of the
        // selection.
        if (itemId == R.id.image_select_activity_on_options_item_selected) {
            final Intent copyIntent = PrintIntentHelper.copyIntent(getIntent());
            copyIntent.setClass(this, FilterActivity.class);
            JobOptions miscParams = PrintIntentHelper.getMiscParams(copyIntent);
            miscParams.rangeEnd = 0;
            miscParams.copies = 0;
            PrintIntentHelper.setMiscParams(copyIntent, miscParams);
            if (this.nextEnabled) {
                DialogUtils.showDefaultYesNo(this, new ConfirmCallback(3) {
                    @Override
                    public final void onPositive() {
                        ImageSelectActivity imageSelectActivity = ImageSelectActivity.this;
                        imageSelectActivity.selectionFlag = 0;
                        imageSelectActivity.clearSelection();
                        imageSelectActivity.startActivity(copyIntent);
                    }
                });
            } else {
                startActivity(copyIntent);
            }
            return true;
        }
        // The cloud item starts the service list with target 0. Since there is no return, the item
        // also reaches the superclass.
        if (itemId == R.id.image_select_activity_on_positive) {
            PrinterSettings instance = PrinterSettings.getInstance();
            instance.recordAction("PhotoCloudServiceSelect");
            instance.initStorage();
            Intent cloudIntent = new Intent(getApplication(), CloudServiceListActivity.class);
            cloudIntent.putExtra("target", 0);
            startActivity(cloudIntent);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onPause() {
        super.onPause();
        ThumbnailLoadTask loader = this.thumbnailLoader;
        if (loader != null) {
            loader.cancelLoading();
        }
        AlertDialogHelper dialog = this.loadingDialog;
        if (dialog != null) {
            DialogUtils.dismissSafely(dialog);
            this.loadingDialog = null;
        } else {
            this.restorePosition = this.firstVisiblePosition;
            saveSelectedUris();
        }
        MediaScanReceiver receiver = this.mediaScanReceiver;
        if (receiver != null) {
            unregisterReceiver(receiver);
            this.mediaScanReceiver = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsLogger.logScreenView("Photos");
        this.nextButton.setEnabled(this.nextEnabled);
        MenuCategoryStore menuCategoryStore = new MenuCategoryStore(0);
        if (!SettingsIntents.isAndroidQOrLater()) {
            this.pathText.setVisibility(View.VISIBLE);
            this.pathText.setText(menuCategoryStore.getSelectedPath());
        } else {
            this.pathText.setVisibility(View.GONE);
        }
        Calendar date = menuCategoryStore.getDate(0);
        Calendar date2 = menuCategoryStore.getDate(1);
        // The range shows as "start - end", with a side left empty when its date is unset, and is
        // hidden when both are unset.
        if (date == null && date2 == null) {
            this.dateRangeText.setVisibility(View.GONE);
        } else {
            this.dateRangeText.setVisibility(View.VISIBLE);
            DateFormat mediumDateFormat = android.text.format.DateFormat.getMediumDateFormat(getApplicationContext());
            String start = date != null ? mediumDateFormat.format(date.getTime()) : "";
            String end = date2 != null ? mediumDateFormat.format(date2.getTime()) : "";
            this.dateRangeText.setText(start + " - " + end);
        }
        startLoading();
        if (this.bottomBar != null) {
            printerManager.getCurrentPrinter();
        }
        this.mediaScanReceiver = new MediaScanReceiver(this);
        // The receiver hears when the media scanner finishes or storage is unmounted, for
        // file-scheme data only.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
        intentFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        intentFilter.addDataScheme("file");
        if (Build.VERSION.SDK_INT >= 33) {
            // 4: receiver not exported
            registerReceiver(this.mediaScanReceiver, intentFilter, 4);
        } else {
            registerReceiver(this.mediaScanReceiver, intentFilter);
        }
        // && binds tighter than ||, so a PrinterDevice loses trimming when the extension or
        // IjPrinter call returns false; a PrinterDevice of neither type keeps it. Any other
        // current printer, including none, always resets every ImageData's trimming and
        // trimmingSizeId.
        if (printerManager.getCurrentPrinter() instanceof PrinterDevice) {
            PrinterDevice printerDevice = (PrinterDevice) printerManager.getCurrentPrinter();
            if (printerDevice instanceof IjCsPrinterExtension
                    && !IjCsPrinterExtension.applyTrimmingSize(this, (IjCsPrinterExtension) printerDevice, this.trimmingSizeId)
                    || printerDevice instanceof IjPrinter
                    && !IjPrinter.updatePaperSize(this, (IjPrinter) printerDevice, this.trimmingSizeId)) {
                ArrayList<ImageData> list = this.imageDataList;
                if (list != null) {
                    for (ImageData imageData : list) {
                        imageData.resetTrimming();
                    }
                }
                this.trimmingSizeId = 65535;
            }
        } else {
            ArrayList<ImageData> list = this.imageDataList;
            if (list != null) {
                for (ImageData imageData : list) {
                    imageData.resetTrimming();
                }
            }
            this.trimmingSizeId = 65535;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.selectedCount > 0) {
            ArrayList arrayList = new ArrayList<>();
            ArrayList arrayList2 = new ArrayList<>();
            arrayList.clear();
            arrayList2.clear();
            for (int i = 0; i < this.imageScanner.size(); i++) {
                if (this.imageScanner.isSelected(i)) {
                    arrayList2.add(this.imageScanner.getUri(i));
                }
            }
            bundle.putParcelableArrayList("ImageSelectActivity.KEY_SELECTED_URI_LIST", arrayList2);
        }
        bundle.putInt("ImageSelectActivity.KEY_CURRENT_SELECTED_ID", this.firstVisiblePosition);
        bundle.putParcelableArrayList("ImageSelectActivity.KEY_IMAGE_DATA", this.imageDataList);
        bundle.putInt("ImageSelectActivity.KEY_TRIMMING_SIZE_ID", this.trimmingSizeId);
    }

    @Override
    public final void onWindowFocusChanged(boolean z) {
        // If focus returns while isFlinging is still set, the flag is cleared and the grid
        // refreshed, because refreshes dropped during a fling are not replayed. Nothing happens
        // before an adapter exists.
        if (this.isFlinging && z) {
            ImageGridAdapter gridAdapter = this.adapter;
            if (gridAdapter != null) {
                this.isFlinging = false;
                gridAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Grid adapter over the scanner's entries by position. getItem returns null and item ids are
     * the positions, so handlers read data from imageScanner by index.
     */
    public final class ImageGridAdapter extends BaseAdapter {
        public LayoutInflater inflater = null;

        public ImageGridAdapter(ImageSelectActivity imageSelectActivity) {
            this.inflater = (LayoutInflater) imageSelectActivity.getSystemService("layout_inflater");
        }

        @Override
        public final int getCount() {
            ImageFileScanner scanner = ImageSelectActivity.this.imageScanner;
            if (scanner != null) {
                return scanner.size();
            }
            return 0;
        }

        @Override
        public final Object getItem(int i) {
            return null;
        }

        @Override
        public final long getItemId(int i) {
            return i;
        }

        @Override
        public final View getView(int i, View view, ViewGroup viewGroup) {
            ImageSelectActivity imageSelectActivity = ImageSelectActivity.this;
            ViewHolder holder;
            if (view == null) {
                view = this.inflater.inflate(R.layout.view_image_select, null);
                holder = new ViewHolder();
                holder.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                holder.checkBox = (ImageView) view.findViewById(R.id.image_view);
                holder.selectedMark = (ImageView) view.findViewById(R.id.image_view2);
                holder.progress = (ProgressBar) view.findViewById(R.id.progress);
                view.setTag(holder);
            } else {
                // With refreshViews false, one recycled cell is returned unbound and the flag is
                // set back, so only that single call is skipped.
                if (!imageSelectActivity.refreshViews) {
                    imageSelectActivity.refreshViews = true;
                    return view;
                }
                holder = (ViewHolder) view.getTag();
            }
            try {
                if (imageSelectActivity.imageScanner.isSelected(i)) {
                    holder.checkBox.setImageResource(R.drawable.ic_image_select_activity_on_item_click);
                    holder.selectedMark.setVisibility(View.VISIBLE);
                    holder.selectedMark.setContentDescription(MyApplication.getInstance().getString(R.string.image_select_activity_description));
                } else {
                    holder.checkBox.setImageResource(R.drawable.ic_image_select_activity_clear_selection);
                    holder.selectedMark.setVisibility(View.GONE);
                }
                ThumbnailLoadTask loader = imageSelectActivity.thumbnailLoader;
                Bitmap bitmap;
                // Thumbnails come from the loader's cache. Once it ran out of memory (cache gone) a
                // bitmap is read only if the loader's list reaches this position (size at least i
                // + 1). Otherwise the cell shows its progress bar.
                if (loader != null) {
                    if (!loader.outOfMemory) {
                        bitmap = loader.getCachedBitmap(i);
                    } else if (loader.items.size() >= i + 1) {
                        bitmap = loader.loadBitmap(i, true);
                    } else {
                        bitmap = null;
                    }
                } else {
                    bitmap = null;
                }
                if (bitmap == null) {
                    holder.thumbnail.setImageBitmap(null);
                    holder.progress.setVisibility(View.VISIBLE);
                } else {
                    holder.thumbnail.setImageBitmap(bitmap);
                    holder.progress.setVisibility(View.GONE);
                    // thumbnailLoader is non-null here, since a bitmap only comes from it.
                    holder.thumbnail.setContentDescription(imageSelectActivity.thumbnailLoader.getDescription(i));
                }
            } catch (Exception exception) {
                exception.toString();
            }
            return view;
        }

        @Override
        public final void notifyDataSetChanged() {
            // Skip refreshes while the grid is flinging
            if (!ImageSelectActivity.this.isFlinging) {
                // Dropped calls are not queued; onScrollStateChanged and onWindowFocusChanged
                // refresh after clearing isFlinging.
                super.notifyDataSetChanged();
            }
        }
    }

    /**
     * Caches the four child views of one grid cell; getView stores it as the cell's tag.
     */
    public static final class ViewHolder {
        public ImageView thumbnail;
        public ImageView checkBox;
        public ImageView selectedMark;
        public ProgressBar progress;
    }
}
