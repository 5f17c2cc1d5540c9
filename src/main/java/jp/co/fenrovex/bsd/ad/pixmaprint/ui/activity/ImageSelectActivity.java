/*
 * Shows the photos matching the saved filter in a grid, lets the user pick some, and forwards the
 * picks to a preview or print screen chosen by the current printer's type. Each onResume starts a
 * load through ImageSelectActivity$ImageLoader behind a progress dialog. After that, a
 * ThumbnailLoader fills the bitmaps and the scroll listener tells it which rows are visible.
 * Selection lives in the ImageStore's flags with selectedCount kept beside them. selectedUriList
 * carries it across pauses, configuration changes and returns from the preview screen, to be
 * applied again after the next load. Trimming results from the preview screen come back as
 * imageDataList and trimmingSizeId, and onResume drops them when the current printer cannot use
 * that paper size.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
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

import ae.PrintSettingsLoader;

import bb.ScreenLogger;

import bc.IntentParams;

import c4.Printer;

import cc.FilterSettings;
import cc.ImagePrintRequest;
import cc.MiscParams;
import cc.PrintParams;

import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import db.ScreenIds;

import app.dialog.AlertDialogBuilder;

import ec.EventLogger;

import ed.ImageValidator;

import ee.DialogCallback;

import ge.PrinterExtension;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

import la.ScreenTracker;
import la.UsageCounter;

import ld.LocalPrinter;
import ld.PrinterStore;

import od.DebugLog;

import pc.MediaScanReceiver;
import pc.PrinterSelectClickListener;

import pd.ImageStore;

import qd.StorageUtil;

import rc.DialogUtil;

import rd.ImageData;
import rd.ImageInfo;
import rd.ThumbnailLoader;

import y7.ScreenConstants;

import za.EventLoggerFactory;

import zf.OfficePrinter;

public class ImageSelectActivity extends BaseActivity {
    public static final int START_INDEX = 0;

    public GridView thumbnailGrid;
    public TextView selectCountText;
    public ImageView previewImage;
    public TextView noImageText;
    public TextView folderText;
    public TextView dateText;
    public LinearLayout printButtonArea;
    public View nextButton;
    /**
     * Holds the listed images and their selection flags; ImageLoader fills it on a worker thread
     * while the UI thread reads it.
     */
    public ImageStore imageStore = new ImageStore();
    /**
     * Replaced on every load, and stopped on pause and before each replacement.
     */
    public ThumbnailLoader thumbnailTask = null;
    /**
     * The last range sent to the thumbnail loader; requestedFirstIndex is also saved as the scroll
     * position on pause and in saved state.
     */
    public int requestedFirstIndex;
    public int requestedLastIndex;
    /**
     * The range reported by the latest onScroll, whether or not it was sent on.
     */
    public int firstVisibleIndex;
    public int lastVisibleIndex;
    /**
     * While false, getView returns the next recycled row unchanged and sets it back to true.
     */
    public boolean skipNextUpdate = true;
    /**
     * True during a fling; ThumbnailAdapter.notifyDataSetChanged does nothing while it is set.
     */
    public boolean scrolling = false;
    /**
     * Set after each load so the next onScroll pushes the visible range even if it equals the last
     * request.
     */
    public boolean loadedOnce = false;
    public BroadcastReceiver mediaReceiver = null;
    /**
     * Per-image data returned by the preview screen, reused when forwarding so trimming settings
     * stay attached to their URI.
     */
    public ArrayList<ImageData> imageDataList = new ArrayList<>();
    /**
     * 65535 is the value restored whenever no trimmed image is known: on clearing, on a preview
     * result without trimming, or when saved state lacks the key.
     */
    public int trimmingSizeId = 65535;
    /**
     * Grid row to scroll to after the next load, or -1; the loader consumes it only when it is
     * within range.
     */
    public int currentSelectedId = -1;
    /**
     * Must equal the number of selected flags in imageStore; item clicks change it by one and the
     * loader recounts it.
     */
    public int selectedCount;
    public ThumbnailAdapter adapter;
    /**
     * Selection waiting to be applied after the next load; the loader sets it back to null once
     * applied.
     */
    public List<Uri> selectedUriList = null;
    /**
     * Decides whether onResume and the item click enable the Next button.
     */
    public boolean hasSelection = false;
    /**
     * When true, the next load does not apply selectedUriList, so a finished print starts with
     * nothing selected.
     */
    public boolean returnedFromPrint;
    public EventLogger cloudManager;
    /**
     * Non-null while a load is in flight; startImageLoad uses it as the guard against starting a
     * second load.
     */
    public AlertDialog progressDialog = null;

    public ImageSelectActivity() {
        new Handler();
        this.returnedFromPrint = false;
        this.progressDialog = null;
    }

    /**
     * Drops the trim flag from every kept ImageData and resets the size id; onResume calls this
     * when the current printer cannot use the saved trimming size.
     */
    public final void clearSelectionFlags() {
        ArrayList<ImageData> dataList = this.imageDataList;
        if (dataList != null) {
            for (ImageData data : dataList) {
                data.setTrimmed(false);
            }
        }

        this.trimmingSizeId = 65535;
    }

    /**
     * Clears every selection flag in the store but repaints only the rows now attached to the
     * grid; other rows pick up the state in getView when they are bound. selectState and
     * imageDataList are left unchanged.
     */
    public final void resetSelectionUi() {
        int count = this.imageStore.getCount();
        for (int i = 0; i < count; ++i) {
            if (this.imageStore.isSelected(i)) {
                this.imageStore.setSelected(i, false);
            }
        }

        int childCount = this.thumbnailGrid.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = this.thumbnailGrid.getChildAt(i);
            ((ImageView) child.findViewById(R.id.img_frame)).setImageResource(R.drawable.thumbnail_selector_normal);
        }

        this.nextButton.setEnabled(false);
        this.selectCountText.setVisibility(4);
        if (this.previewImage != null) {
            this.previewImage.setVisibility(4);
        }

        this.selectedCount = 0;
        this.hasSelection = false;
    }

    /**
     * Does nothing while a load is already running. Detaching the adapter stops the grid from
     * reading the store while the worker refills it.
     */
    public final void startImageLoad() {
        if (this.progressDialog == null) {
            if (this.thumbnailGrid != null) {
                this.thumbnailGrid.setAdapter(null);
            }

            this.progressDialog = DialogUtil.createProgressDialog(this, this.getString(R.string.n24_3_msg_processing), true);
            // Cancelling only raises the store's cancelled flag; progressDialog stays set, so the
            // loader's posted block still dismisses it and handles the result.
            this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ImageSelectActivity.this.imageStore.cancelled = true;
                }
            });
            this.progressDialog.show();
            (new Thread(new ImageSelectActivity$ImageLoader(this))).start();
        }

    }

    /**
     * Reuses the existing list when there is one; onPause calls this only when no load is running,
     * so the store is complete.
     */
    public final void saveSelectedUris() {
        List<Uri> uris = this.selectedUriList;
        if (uris == null) {
            this.selectedUriList = new ArrayList<>();
        } else {
            uris.clear();
        }

        for (int i = 0; i < this.imageStore.getCount(); ++i) {
            if (this.imageStore.isSelected(i)) {
                this.selectedUriList.add(this.imageStore.getUri(i));
            }
        }

    }

    /**
     * Action 1 is ACTION_UP and key 4 is BACK. With a selection, Back asks before leaving, and the
     * event is consumed so the default Back handling does not also run.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == 1 && event.getKeyCode() == 4 && this.selectedCount > 0) {
            DialogUtil.showConfirmDialog(this, R.string.n3_5_msg_select_clear, new DialogCallback() {
                @Override
                public void onPositive() {
                    ImageSelectActivity.this.finish();
                }
            });
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Request 3 comes from the office-printer path and request 2 from the other print paths; -1 is
     * RESULT_OK. A completed print clears the selection at once, and the event logger is reset.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            if (resultCode == -1) {
                this.returnedFromPrint = true;
                this.cloudManager.reset();
                this.resetSelectionUi();
                if (this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                }
            }
        } else {
            if (requestCode == 2) {
                this.trimmingSizeId = 65535;
                // The extra replaces imageDataList even when it is missing, which leaves the field
                // null; onClickNextButton recreates it before use.
                if (data != null && (this.imageDataList = data.getParcelableArrayListExtra("params.RESULT_PARAMS_IMAGE_DATA")) != null) {
                    this.selectedUriList = new ArrayList<>();
                    boolean hasTrimmed = false;
                    // Example: three images returned, one of them trimmed, give three pending URIs
                    // for the next load and take the paper size from the current printer's saved
                    // settings.
                    for (ImageData imageData : this.imageDataList) {
                        this.selectedUriList.add(imageData.uri);
                        if (imageData.trimmed) {
                            hasTrimmed = true;
                        }
                    }

                    if (hasTrimmed) {
                        // Only the two printer extension types supply a size; any other printer
                        // leaves trimmingSizeId at 65535.
                        Printer printer = (new PrinterStore(this)).getCurrentPrinter();
                        if (printer instanceof IjCsPrinterExtension) {
                            this.trimmingSizeId = (new PrintSettingsLoader(this, 0)).loadIjCsSettings().getImgPrintPaperSize();
                        } else if (printer instanceof PrinterExtension) {
                            this.trimmingSizeId = (new PrintSettingsLoader(this, 1)).loadSettings(false).printSettings.paperSize;
                        }
                    } else {
                        this.trimmingSizeId = 65535;
                    }
                }
            }

            // Reached for every request code except 3, so request 2 can also report a completed
            // print through this extra.
            if (data != null) {
                this.returnedFromPrint = data.getBooleanExtra("printing.result", false);
            }

            if (resultCode == -1 && this.returnedFromPrint) {
                this.cloudManager.reset();
                this.resetSelectionUi();
                if (this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                }
            }

        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 1 is PixelFormat.RGBA_8888.
        this.getWindow().setFormat(1);
    }

    /**
     * Without a current printer, the user is offered the printer selection screen. Otherwise the
     * screen is chosen by type: LocalPrinter goes to PrintPreviewActivity, OfficePrinter goes to
     * MainActivity with request 3, and any other goes to PrinterMainActivity, all with the
     * selection attached.
     */
    public void onClickNextButton(View view) {
        Intent intent = IntentParams.copy(this.getIntent());
        PrinterStore printerStore = new PrinterStore(MyApplication.getAppContext());
        Printer printer = printerStore.getCurrentPrinter();
        if (printer == null) {
            AlertDialog dialog = (new AlertDialogBuilder(this)).setTitle(R.string.n11_3_select_printer).setMessage(R.string.n11_4_msg_not_select).setPositiveButton(R.string.n69_28_yes, new PrinterSelectClickListener(this)).setNegativeButton(R.string.n69_29_no, null).create();
            if (dialog != null) {
                dialog.show();
            }

        } else {
            int requestCode = 2;
            if (printer instanceof LocalPrinter) {
                intent.setClass(this, PrintPreviewActivity.class);
            } else if (printer instanceof OfficePrinter) {
                intent.setClass(this, MainActivity.class);
                intent.putExtra("next_fragment", ScreenConstants.NextFragment.MAIN_PREVIEW_VIEW);
                requestCode = 3;
            } else {
                intent.setClass(this, PrinterMainActivity.class);
            }

            if (this.imageDataList == null) {
                this.imageDataList = new ArrayList<>();
            }

            ArrayList<ImageData> selectedList = new ArrayList<>();

            // The list follows grid order. An existing ImageData with the same URI is reused so
            // trimming data carries over; if several match, the last one wins.
            for (int i = 0; i < this.imageStore.getCount(); ++i) {
                if (this.imageStore.isSelected(i)) {
                    Uri uri = this.imageStore.getUri(i);
                    ImageData found = null;

                    for (ImageData candidate : this.imageDataList) {
                        if (candidate.uri.equals(uri)) {
                            found = candidate;
                        }
                    }

                    if (found == null) {
                        found = new ImageData(uri);
                    }

                    selectedList.add(found);
                }
            }

            // PrintParams from the incoming intent is reused when present, so its other fields
            // pass through; only the image list is replaced.
            Parcelable extra = intent.getParcelableExtra("params.PRINT");
            PrintParams printParams;
            if (extra instanceof PrintParams) {
                printParams = (PrintParams) extra;
            } else {
                printParams = new PrintParams();
            }

            printParams.imageDataList = selectedList;
            intent.putExtra("params.PRINT", printParams);
            extra = intent.getParcelableExtra("params.MISC");
            MiscParams miscParams;
            if (extra instanceof MiscParams) {
                miscParams = (MiscParams) extra;
            } else {
                miscParams = new MiscParams();
            }

            miscParams.callerType = 0;
            intent.putExtra("params.MISC", miscParams);
            // The second read returns the MiscParams just stored, so the final extra carries both
            // callerType 0 and the current selectState.
            extra = intent.getParcelableExtra("params.MISC");
            MiscParams miscParams2;
            if (extra instanceof MiscParams) {
                miscParams2 = (MiscParams) extra;
            } else {
                miscParams2 = new MiscParams();
            }

            miscParams2.selectState = this.selectState;
            intent.putExtra("params.MISC", miscParams2);
            this.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application application = this.getApplication();
        this.cloudManager = (new EventLoggerFactory(application)).create();
        if (savedInstanceState != null) {
            this.selectedUriList = savedInstanceState.getParcelableArrayList("ImageSelectActivity.KEY_SELECTED_URI_LIST");
            if (savedInstanceState.containsKey("ImageSelectActivity.KEY_CURRENT_SELECTED_ID")) {
                this.currentSelectedId = savedInstanceState.getInt("ImageSelectActivity.KEY_CURRENT_SELECTED_ID", -1);
            }

            this.imageDataList = savedInstanceState.getParcelableArrayList("ImageSelectActivity.KEY_IMAGE_DATA");
            this.trimmingSizeId = savedInstanceState.getInt("ImageSelectActivity.KEY_TRIMMING_SIZE_ID", 65535);
        }

        this.setContentView(R.layout.activity_image_select);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n3_2_select_images);
        this.setSupportActionBar(toolbar);
        this.thumbnailGrid = (GridView) this.findViewById(R.id.id_thumbnail_preview_thumbnail_list);
        this.noImageText = (TextView) this.findViewById(R.id.imgS_txt_noimg);
        this.selectCountText = (TextView) this.findViewById(R.id.imgS_num_select);
        this.previewImage = (ImageView) this.findViewById(R.id.imgS_select_pic);
        this.folderText = (TextView) this.findViewById(R.id.imgS_txt_current_folder);
        this.printButtonArea = (LinearLayout) this.findViewById(R.id.print_button_area);
        this.nextButton = this.printButtonArea.findViewById(R.id.btn_next);
        this.dateText = (TextView) this.findViewById(R.id.imgS_txt_date);
        // 2 is View.OVER_SCROLL_NEVER.
        this.thumbnailGrid.setOverScrollMode(2);
        this.thumbnailGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                ImageSelectActivity.this.firstVisibleIndex = firstVisibleItem;
                ImageSelectActivity.this.lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
                if (ImageSelectActivity.this.loadedOnce) {
                    ImageSelectActivity.this.requestedFirstIndex = firstVisibleItem;
                    ImageSelectActivity.this.requestedLastIndex = ImageSelectActivity.this.lastVisibleIndex;
                    if (ImageSelectActivity.this.thumbnailTask != null && ImageSelectActivity.this.thumbnailTask.getStatus() == AsyncTask.Status.RUNNING) {
                        ImageSelectActivity.this.thumbnailTask.setVisibleRange(ImageSelectActivity.this.requestedFirstIndex, ImageSelectActivity.this.requestedLastIndex);
                    }

                    ImageSelectActivity.this.loadedOnce = false;
                } else if (!ImageSelectActivity.this.scrolling && (ImageSelectActivity.this.requestedFirstIndex != firstVisibleItem || ImageSelectActivity.this.requestedLastIndex != ImageSelectActivity.this.lastVisibleIndex)) {
                    ImageSelectActivity.this.requestedFirstIndex = ImageSelectActivity.this.firstVisibleIndex;
                    ImageSelectActivity.this.requestedLastIndex = ImageSelectActivity.this.lastVisibleIndex;
                    if (ImageSelectActivity.this.thumbnailTask != null && ImageSelectActivity.this.thumbnailTask.getStatus() == AsyncTask.Status.RUNNING) {
                        ImageSelectActivity.this.thumbnailTask.setVisibleRange(ImageSelectActivity.this.requestedFirstIndex, ImageSelectActivity.this.requestedLastIndex);
                    }

                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case 0:
                    case 1:
                        if (ImageSelectActivity.this.scrolling) {
                            ImageSelectActivity.this.scrolling = false;
                            ImageSelectActivity.this.adapter.notifyDataSetChanged();
                        }
                    default:
                        break;
                    case 2:
                        // Thumbnail refreshes are held back while flinging.
                        ImageSelectActivity.this.scrolling = true;
                }

            }
        });
        this.thumbnailGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Uri uri = ImageSelectActivity.this.imageStore.getUri(position);
                int width = ImageInfo.getWidth(ImageSelectActivity.this.getContentResolver(), uri);
                int height = ImageInfo.getHeight(ImageSelectActivity.this.getContentResolver(), uri);
                String sizeText = ImageSelectActivity.this.getString(R.string.n6_1_pixels) + ": ";
                if (width > 0 && height > 0) {
                    sizeText = sizeText + String.valueOf(width) + " x " + String.valueOf(height);
                }

                Intent intent = IntentParams.copy(ImageSelectActivity.this.getIntent());
                intent.setClass(ImageSelectActivity.this, ViewerActivity.class);
                ImagePrintRequest.ImagePrintOptions options = new ImagePrintRequest.ImagePrintOptions();
                options.displayUriList = new ArrayList<>(Collections.singletonList(uri));
                options.uriList = new ArrayList<>(Collections.singletonList(uri));
                options.infoText = sizeText;
                options.editable = false;
                ImagePrintRequest request = new ImagePrintRequest();
                // The options are copied field by field into the request's own options object
                // before it goes into the intent.
                ImagePrintRequest.ImagePrintOptions options2 = request.options;
                options2.uriList = options.uriList;
                options2.displayUriList = options.displayUriList;
                options2.infoText = options.infoText;
                options2.startPosition = options.startPosition;
                options2.title = options.title;
                options2.editable = options.editable;
                options2.extras = options.extras;
                ImagePrintRequest viewerRequest = request;
                IntentParams.putViewerParams(intent, viewerRequest);
                MiscParams miscParams = IntentParams.getMiscParams(intent);
                miscParams.callerType = 0;
                miscParams.selectState = ImageSelectActivity.this.selectState;
                IntentParams.putMiscParams(intent, miscParams);
                ImageSelectActivity.this.startActivity(intent);
                return true;
            }
        });
        this.thumbnailGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView frameView = (ImageView) view.findViewById(R.id.img_frame);
                ImageView checkView = (ImageView) view.findViewById(R.id.img_check);
                byte visibility = 0;
                ImageStore store;
                if (ImageSelectActivity.this.imageStore.isSelected(position)) {
                    store = ImageSelectActivity.this.imageStore;
                    store.setSelected(position, false);
                    frameView.setImageResource(R.drawable.thumbnail_selector_normal);
                    checkView.setVisibility(8);
                    --ImageSelectActivity.this.selectedCount;
                    if (ImageSelectActivity.this.imageDataList != null) {
                        for (int i = 0; i < ImageSelectActivity.this.imageDataList.size(); ++i) {
                            if (ImageSelectActivity.this.imageDataList.get(i).uri.equals(ImageSelectActivity.this.imageStore.getUri(position))) {
                                ImageSelectActivity.this.imageDataList.remove(i);
                                break;
                            }
                        }
                    }
                } else {
                    Uri uri = ImageSelectActivity.this.imageStore.getUri(position);
                    if (ImageValidator.isUnsupported(ImageSelectActivity.this.getContentResolver(), uri)) {
                        DialogUtil.createUnsupportedImageDialog(ImageSelectActivity.this, null).show();
                    } else {
                        store = ImageSelectActivity.this.imageStore;
                        store.setSelected(position, true);
                        frameView.setImageResource(R.drawable.thumbnail_selector_select);
                        checkView.setVisibility(0);
                        ++ImageSelectActivity.this.selectedCount;
                    }
                }

                ImageSelectActivity.this.adapter.notifyDataSetChanged();
                ImageSelectActivity.this.hasSelection = false;
                if (ImageSelectActivity.this.selectedCount > 0) {
                    ImageSelectActivity.this.hasSelection = true;
                    ImageSelectActivity.this.selectCountText.setText(String.format(ImageSelectActivity.this.getString(R.string.n3_3_images), ImageSelectActivity.this.selectedCount));
                    ImageSelectActivity.this.selectState = 1;
                } else {
                    ImageSelectActivity.this.selectState = 0;
                    visibility = 4;
                }

                ImageSelectActivity.this.nextButton.setEnabled(ImageSelectActivity.this.hasSelection);
                ImageSelectActivity.this.selectCountText.setVisibility(visibility);
                if (ImageSelectActivity.this.previewImage != null) {
                    ImageSelectActivity.this.previewImage.setVisibility(visibility);
                }

            }
        });
        UsageCounter.getInstance();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);
        switch (id) {
            case 2:
                dialog = DialogUtil.createErrorDialog(this, this.getString(R.string.n28_2_err_storage), this.getString(R.string.n28_6_msg_err_storage_access));
                break;
            case 4:
                dialog = DialogUtil.createErrorDialog(this, this.getString(R.string.n28_2_err_storage), this.getString(R.string.n28_6_msg_err_storage_access));
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        ImageSelectActivity.this.finish();
                    }
                });
                break;
            case 5:
                dialog = DialogUtil.createErrorDialog(this, this.getString(R.string.n17_9_app_error), this.getString(R.string.n17_11_msg_app_error));
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        ImageSelectActivity.this.finish();
                    }
                });
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_cloud, menu);
        this.getMenuInflater().inflate(R.menu.menu_filter, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_filter) {
            final Intent intent = IntentParams.copy(this.getIntent());
            intent.setClass(this, FilterActivity.class);
            MiscParams miscParams = IntentParams.getMiscParams(intent);
            miscParams.callerType = 0;
            miscParams.selectState = 0;
            IntentParams.putMiscParams(intent, miscParams);
            if (this.hasSelection) {
                DialogUtil.showConfirmDialog(this, R.string.n3_5_msg_select_clear, new DialogCallback() {
                    @Override
                    public void onPositive() {
                        ImageSelectActivity.this.selectState = 0;
                        int startIndex = ImageSelectActivity.START_INDEX;
                        ImageSelectActivity.this.resetSelectionUi();
                        ImageSelectActivity.this.startActivity(intent);
                    }
                });
            } else {
                this.startActivity(intent);
            }

            return true;
        } else {
            if (itemId == R.id.action_cloud) {
                UsageCounter counter = UsageCounter.getInstance();
                counter.increment("PhotoCloudServiceSelect", 1);
                counter.save();
                Intent intent = new Intent(this.getApplication(), CloudServiceListActivity.class);
                intent.putExtra("target", 0);
                this.startActivity(intent);
            }

            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.thumbnailTask != null) {
            this.thumbnailTask.stop();
        }

        if (this.progressDialog != null) {
            DialogUtil.dismissDialog(this.progressDialog);
            this.progressDialog = null;
        } else {
            this.currentSelectedId = this.requestedFirstIndex;
            this.saveSelectedUris();
        }

        if (this.mediaReceiver != null) {
            this.unregisterReceiver(this.mediaReceiver);
            this.mediaReceiver = null;
        }

    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        String screenName = "Photos";
        ScreenTracker.trackScreen(screenName);
        ScreenLogger.logScreen(screenName);
        this.nextButton.setEnabled(this.hasSelection);
        FilterSettings filterSettings = new FilterSettings(0);
        String text;
        if (!StorageUtil.isScopedStorage()) {
            this.folderText.setVisibility(0);
            text = filterSettings.getFolderName();
            this.folderText.setText(text);
        } else {
            this.folderText.setVisibility(8);
        }

        Calendar startDate = filterSettings.getStartDate();
        Calendar endDate = filterSettings.getEndDate();
        if (startDate == null && endDate == null) {
            this.dateText.setVisibility(8);
        } else {
            this.dateText.setVisibility(0);
            DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(this.getApplicationContext());
            text = "";
            if (startDate != null) {
                text = dateFormat.format(startDate.getTime());
            }

            String endText = "";
            if (endDate != null) {
                endText = dateFormat.format(endDate.getTime());
            }

            this.dateText.setText(String.format("%s - %s", text, endText));
        }

        this.startImageLoad();
        if (this.printButtonArea != null) {
            (new PrinterStore(this)).getCurrentPrinter();
        }

        // Registered on every resume and removed on every pause, so at most one receiver is
        // active.
        this.mediaReceiver = new MediaScanReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
        filter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        filter.addDataScheme("file");
        this.registerReceiver(this.mediaReceiver, filter);
        PrinterStore printerStore = new PrinterStore(this);
        // Trimming is kept for a LocalPrinter of either extension type only if the saved size
        // applies, and is also kept for other local printers; any non-local or absent printer
        // clears it.
        if (printerStore.getCurrentPrinter() instanceof LocalPrinter) {
            LocalPrinter printer = (LocalPrinter) printerStore.getCurrentPrinter();
            if (printer instanceof IjCsPrinterExtension && !IjCsPrinterExtension.applyTrimmingSize(this, (IjCsPrinterExtension) printer, this.trimmingSizeId)
                    || printer instanceof PrinterExtension && !PrinterExtension.applyTrimmingSize(this, (PrinterExtension) printer, this.trimmingSizeId)) {
                this.clearSelectionFlags();
            }
        } else {
            this.clearSelectionFlags();
        }

        this.cloudManager.setScreen(ScreenIds.PHOTOS);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.selectedCount > 0) {
            ArrayList list = new ArrayList<>();
            ArrayList selectedUris = new ArrayList<>();
            list.clear();
            selectedUris.clear();

            for (int i = 0; i < this.imageStore.getCount(); ++i) {
                if (this.imageStore.isSelected(i)) {
                    selectedUris.add(this.imageStore.getUri(i));
                }
            }

            outState.putParcelableArrayList("ImageSelectActivity.KEY_SELECTED_URI_LIST", selectedUris);
        }

        outState.putInt("ImageSelectActivity.KEY_CURRENT_SELECTED_ID", this.requestedFirstIndex);
        outState.putParcelableArrayList("ImageSelectActivity.KEY_IMAGE_DATA", this.imageDataList);
        outState.putInt("ImageSelectActivity.KEY_TRIMMING_SIZE_ID", this.trimmingSizeId);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (this.scrolling && hasFocus && this.adapter != null) {
            this.scrolling = false;
            this.adapter.notifyDataSetChanged();
        }

    }

    /**
     * Rows map one to one onto imageStore positions: the count comes from the store and the item
     * id is the position.
     */
    public class ThumbnailAdapter extends BaseAdapter {
        public LayoutInflater inflater = null;

        public ThumbnailAdapter(Context context) {
            this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        }

        @Override
        public int getCount() {
            ImageStore store = ImageSelectActivity.this.imageStore;
            return store != null ? store.getCount() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageSelectActivity.ThumbnailHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.list_item_thumbnail, null);
                holder = new ImageSelectActivity.ThumbnailHolder();
                holder.imagePicture = (ImageView) convertView.findViewById(R.id.img_picture);
                holder.frameView = (ImageView) convertView.findViewById(R.id.img_frame);
                holder.checkView = (ImageView) convertView.findViewById(R.id.img_check);
                holder.loadingView = (ProgressBar) convertView.findViewById(R.id.img_onload);
                convertView.setTag(holder);
            } else {
                if (!ImageSelectActivity.this.skipNextUpdate) {
                    ImageSelectActivity.this.skipNextUpdate = true;
                    return convertView;
                }

                holder = (ImageSelectActivity.ThumbnailHolder) convertView.getTag();
            }

            try {
                Bitmap bitmap;
                if (ImageSelectActivity.this.imageStore.isSelected(position)) {
                    holder.frameView.setImageResource(R.drawable.thumbnail_selector_select);
                    holder.checkView.setVisibility(0);
                } else {
                    holder.frameView.setImageResource(R.drawable.thumbnail_selector_normal);
                    holder.checkView.setVisibility(8);
                }

                ThumbnailLoader loader = ImageSelectActivity.this.thumbnailTask;
                if (loader != null) {
                    if (!loader.finished) {
                        bitmap = loader.getThumbnail(position);
                    } else if (loader.items.size() >= position + 1) {
                        bitmap = loader.getCachedThumbnail(position, true);
                    } else {
                        bitmap = null;
                    }
                } else {
                    bitmap = null;
                }

                if (bitmap == null) {
                    holder.imagePicture.setImageBitmap(null);
                    holder.loadingView.setVisibility(0);
                } else {
                    holder.imagePicture.setImageBitmap(bitmap);
                    holder.loadingView.setVisibility(8);
                }
            } catch (Exception e) {
                e.toString();
                int level = DebugLog.level;
            }

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            if (!ImageSelectActivity.this.scrolling) {
                super.notifyDataSetChanged();
            }

        }
    }

    /**
     * Row views looked up once when a row is inflated and stored in its tag.
     */
    public static class ThumbnailHolder {
        public ImageView imagePicture;
        public ImageView frameView;
        public ImageView checkView;
        public ProgressBar loadingView;
    }
}
