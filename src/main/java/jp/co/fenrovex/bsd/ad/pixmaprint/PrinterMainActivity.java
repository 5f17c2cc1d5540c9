/*
 * Shows a print preview screen for a batch of photo or document URIs received by intent, together
 * with the current printer and its settings, and starts printing, print settings or printer
 * search. onCreate checks the incoming URIs and fills the index-aligned rotateFlags and
 * checkedFlags lists. onResume then builds the screen with setupLayout and, for photos, starts a
 * ThumbnailLoader through refreshAdapters; onStop releases the loader and the media receiver
 * again. Every outgoing print intent gets the same extras that onCreate reads, through
 * fillPrintIntent. NFC touches arrive via onNewIntent and createPrintIntent, which pick between
 * the setting screen and the printing screen.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import printer.Printer;
import device.PrinterRegistry;
import device.SettingItem;
import icp.IcpPrinter;
import ij.IJPrintSettingActivity;
import ij.IJPrintingActivity;
import ij.IjPrinter;
import ij.ScanSettingsLoader;
import app.dialog.AlertDialogBuilder;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.AppLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.AppUtils;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.CommUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.DialogFactory;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.FileUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.ImageSizeUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.NfcHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.NotificationType;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.SettingListAdapter;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.ThumbnailLoader;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.print.AutoSettingsDetail;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.print.NetworkPrintClient;
import nfc.NfcBaseActivity;
import nfc.NfcPrintListener;
import nfc.NfcPrinterInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PrinterMainActivity extends NfcBaseActivity implements NfcPrintListener {

    /**
     * Index of the thumbnail to select. It is -1 after onCreate, which makes setupLayout compute a
     * centred start position; it is set by openPhotoViewer and restored from saved state.
     */
    int viewTop;
    /**
     * One rotate flag per entry of photoUris, at the same index; onCreate rejects input with fewer
     * flags than URIs and fills all false when none are given.
     */
    private boolean[] rotateFlags = null;
    /**
     * Uri list from the launching intent; null means no usable input, and onResume and setupLayout
     * then do nothing.
     */
    ArrayList photoUris = null;
    Printer printer;
    /**
     * 0 selects the photo path (thumbnails, setting docType 1); other values select the document
     * path (docType 2), and onNewIntent treats 1 as documents.
     */
    int targetType;
    /**
     * Same object as printer when it is an IjPrinter, otherwise null; refreshed together with
     * printer in onCreate and setupLayout.
     */
    IjPrinter ijPrinter;

    private Gallery gallery;
    private GalleryAdapter galleryAdapter;
    private GridView gridView;
    private GridAdapter gridAdapter;

    /**
     * Boolean per URI, index-aligned with photoUris, telling whether FileUtil reports the file as
     * supported; bindThumbnail shows the no-support mark for false.
     */
    private ArrayList checkedFlags = new ArrayList();
    private ListView settingList;
    private ContentResolver contentResolver;
    private NetworkPrintClient networkPrint = new NetworkPrintClient();

    private boolean localDocConversion = false;
    private int docFormat = 0;
    private String cipherPassword = null;
    private boolean capturing = false;

    private ThumbnailLoader thumbnailLoader = null;

    private NfcHelper nfcManager;
    private int settingMode = 1;
    /**
     * Set once an NFC print started with request code 3 returns, just before the wait dialog is
     * shown.
     */
    boolean resultPending = false;
    private BroadcastReceiver mediaReceiver = null;

    // handler
    private Handler handler = new Handler();

    // Opens the viewer for the selected item.
    private void openPhotoViewer(Uri clickedUri, int position) {
        // Remembered so that the next setupLayout or refreshAdapters re-selects the item the
        // viewer was opened from.
        viewTop = position;
        String label = "";
        if (targetType == 0) {
            int w = ImageSizeUtil.getWidth(contentResolver, clickedUri);
            int h = ImageSizeUtil.getHeight(contentResolver, clickedUri);

            label = getString(R.string.n6_1_pixels) + ": ";
            // A size is shown only when both dimensions are known; for example 0 x 600 leaves just
            // the label prefix.
            if ((w > 0) && (h > 0)) {
                label += String.valueOf(w) + " x " + String.valueOf(h);
            }
        } else {
            // Pages are numbered from 1, so position 0 is shown as page 1.
            label = String.format(getString(R.string.n31_1_view_page), position + 1);
        }
        String photoPath = FileUtil.getFilePath(contentResolver, clickedUri);
        // The viewer gets a file path, so URIs that FileUtil cannot resolve to a path open
        // nothing.
        if (!photoPath.equals("")) {
            Intent intent = AppUtils.createViewerIntent(this, new String[] {
                photoPath
            }, targetType, label, false, false, rotateFlags[position], false);
            
            startActivity(intent);
        }
    }

    /**
     * Binds the thumbnail of the given position to the item view.
     *
     * @throws RuntimeException if there are no photos
     */
    private void bindThumbnail(View view, int position) {
        ImageView mImgPicture = (ImageView)view.findViewById(R.id.img_picture);
        ImageView mImgNoSupport = (ImageView)view.findViewById(R.id.img_nosupport);
        LinearLayout mImgOnLoad = (LinearLayout)view.findViewById(R.id.img_onload);

        Bitmap bmPicture = null;

        // Called by the adapters for each item, so photoUris must already be set by onCreate.
        if (photoUris == null) {
            throw new RuntimeException("mPhotos cannot be null");
        }

        // Out-of-range positions decode nothing and fall through to the loading state below.
        if (photoUris.size() <= position) {
            AppLog.log("");
        } else if (!FileUtil.exists(contentResolver, (Uri)photoUris.get(position))) {
            bmPicture = BitmapFactory.decodeResource(getResources(),
                    android.R.drawable.ic_delete);
            mImgOnLoad.setVisibility(View.INVISIBLE);
            mImgNoSupport.setVisibility(View.INVISIBLE);
        } else if (thumbnailLoader != null) {
            // The loader caches bitmaps by position; on a miss it is asked to load and the loading
            // overlay stays visible until a later bind finds the bitmap.
            bmPicture = thumbnailLoader.getBitmap(position);
            if (bmPicture == null) {
                thumbnailLoader.requestLoad(position);
                mImgOnLoad.setVisibility(View.VISIBLE);
                mImgNoSupport.setVisibility(View.INVISIBLE);
            } else {
                mImgOnLoad.setVisibility(View.INVISIBLE);

                Boolean bChecked = (Boolean)checkedFlags.get(position);

                if (bChecked) {
                    mImgNoSupport.setVisibility(View.INVISIBLE);
                } else {
                    mImgNoSupport.setVisibility(View.VISIBLE);
                }
            }
        }
        // Covers an out-of-range position and the case where no loader is running, for example
        // after onStop released it: the image is cleared and the loading overlay shown.
        if (bmPicture == null) {
            mImgPicture.setImageBitmap(null);
            mImgOnLoad.setVisibility(View.VISIBLE);
            mImgNoSupport.setVisibility(View.INVISIBLE);
        } else {
            mImgPicture.setImageBitmap(bmPicture);
        }
    }

    /**
     * Adds the print parameters to the intent.
     *
     * @throws IllegalArgumentException if the intent is null
     */
    private Intent fillPrintIntent(Intent intent) {
        if (intent == null) {
            throw new IllegalArgumentException("intent cannot be null");
        }

        // Uses the app's own action and the same extra keys that onCreate reads, so a receiving
        // activity gets the whole URI batch and its flags.
        intent.setAction("jp.co.fenrovex.bsd.android.pps.intent.ACTION_SEND_AEPP");
        intent.putExtra("jp.co.fenrovex.bsd.android.pps.intent.EXTRA_STREAM_AEPP", photoUris);

        intent.putExtra("params.FLG_ROTATE", rotateFlags);
        intent.putExtra("params.FLG_TARGET_TYPE", targetType);
        intent.putExtra("params.DOC_CONV_LOCAL", localDocConversion);

        intent.putExtra("params.DOC_FORMAT", docFormat);
        intent.putExtra("params.FLG_CIPHER_PWD", cipherPassword);
        intent.putExtra("params.IS_CAPTURING", capturing);

        return intent;
    }

    // Returns whether the content of the uri can be opened.
    private boolean canOpenUri(Uri uri) {
        boolean canOpen = false;
        InputStream is = null;

        // The stream is opened only to prove the content is readable and is closed in finally; any
        // failure, including running out of memory, yields false.
        if (uri != null) {
            try {
                is = getContentResolver().openInputStream(uri);
                canOpen = true;
            } catch (FileNotFoundException e) {
                AppLog.log(e.toString());
            } catch (Exception e) {
                AppLog.log(e.toString());
            } catch (OutOfMemoryError e) {
                AppLog.log(e.toString());
                System.gc();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        AppLog.log(e.toString());
                    }
                }
            }
        }

        return canOpen;
    }

    // Restarts thumbnail loading and resets the adapter of the current layout.
    final void refreshAdapters() {
        // A loader from an earlier resume is released first, so only one loader feeds the adapters
        // at a time.
        if (thumbnailLoader != null) {
            thumbnailLoader.release();
            thumbnailLoader = null;
        }
        thumbnailLoader = new ThumbnailLoader();

        ArrayList rotateList = new ArrayList();

        rotateList.clear();

        // The loader takes the rotate flags as a list of boxed Booleans in the same order as the
        // URIs.
        for (int i = 0; i < rotateFlags.length; i++)
            rotateList.add(rotateFlags[i]);

        // Must run after setupLayout: in landscape it uses gridAdapter and in portrait
        // galleryAdapter, and setupLayout creates whichever one belongs to the current
        // orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            thumbnailLoader.start(this, gridAdapter, (Uri[]) photoUris.toArray(new Uri[0]),
                    39, rotateList);
            if (gridView != null) {
                gridView.setAdapter(gridAdapter);

                final int cnt = gridAdapter.getCount();
                if (cnt > 0) {
                    // Keeps the saved selection only if it is still a valid index; otherwise
                    // selects the first item.
                    if (viewTop >= 0 && viewTop < cnt) {
                        gridView.setSelection(viewTop);
                    } else {
                        gridView.setSelection(0);
                    }
                }
            }
        } else {
            thumbnailLoader.start(this, galleryAdapter, (Uri[]) photoUris.toArray(new Uri[0]),
                    39, rotateList);
            if (gallery != null) {
                gallery.setAdapter(galleryAdapter);

                final int cnt = galleryAdapter.getCount();
                if (cnt > 0) {
                    if (viewTop >= 0 && viewTop < cnt) {
                        gallery.setSelection(viewTop, true);
                    } else {
                        gallery.setSelection(0, true);
                    }
                }
            }
        }
    }

    // Builds the screen for the current orientation and printer.
    final void setupLayout() {
        // Nothing can be shown without URIs; onCreate has already put up the no-image dialog.
        if (photoUris == null) {
            return;
        }

        // Re-read on every rebuild, so returning from the printer search screen or a print screen
        // shows the printer that is current now.
        printer = new PrinterRegistry(this).getCurrentPrinter();
        if ((printer instanceof IjPrinter)) {
            ijPrinter = (IjPrinter)printer;
        } else {
            ijPrinter = null;
        }

        // The grid layout is used only for photos in landscape; documents always get the portrait
        // layout with the gallery hidden.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && targetType == 0) {
            setContentView(R.layout.activity_printer_main_landscape);
            gridView = (GridView)this.findViewById(R.id.gridview);
            gridAdapter = new GridAdapter(this, this);
            gridView.setAdapter(gridAdapter);
            // Points a running loader at the adapter just created, so a rotation that rebuilds the
            // views keeps delivering thumbnails to the visible list.
            if (thumbnailLoader != null) {
                thumbnailLoader.setAdapter(gridAdapter);
            }
            gridView.setOnItemClickListener(new GridItemClickListener(this));
            gridView.setOnItemLongClickListener(new GridItemLongClickListener(this));
            gridView.setOnScrollListener(new GridScrollListener(this));
            gridView.requestFocusFromTouch();

            if (viewTop >= 0 && viewTop <= photoUris.size() - 1) {
                gridView.setSelection(viewTop);
            } else {
                gridView.setSelection(0);
            }
        } else {
            setContentView(R.layout.activity_printer_main_portrait);
            gallery = (Gallery)this.findViewById(R.id.gallery);
            if (targetType == 0) {
                galleryAdapter = new GalleryAdapter(this, this);
                gallery.setAdapter(galleryAdapter);
                if (thumbnailLoader != null) {
                    thumbnailLoader.setAdapter(galleryAdapter);
                }
                gallery.setOnItemClickListener(new GalleryItemClickListener(this));
                gallery.setOnItemLongClickListener(new GalleryItemLongClickListener(this));
                gallery.setOnItemSelectedListener(new GalleryItemSelectedListener(this));

                // viewTop has value only when it is restore from backed state
                if (viewTop < 0) {
                    // Starts with the middle visible thumbnail selected. Example: display width
                    // 480, thumb width 80, space 10, scaledDensity 1.5 gives 480 - 120 = 360, item
                    // width 90 * 1.5 = 135, 360 / 135 = 2 (truncated) + 1 = 3, minus 1 = 2, so
                    // viewTop = 1.
                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    int rest = 0;
                    if (wm != null) {
                        int thumb_width = getResources().getInteger(R.integer.gallery_img_size);
                        int thumb_space = getResources().getInteger(R.integer.gallery_img_space);
                        DisplayMetrics metrics = new DisplayMetrics();
                        Display disp = wm.getDefaultDisplay();
                        disp.getMetrics(metrics);
                        float libWidth = disp.getWidth();
                        float thumb_item_width = thumb_width + thumb_space;

                        libWidth = libWidth - (thumb_width * metrics.scaledDensity);
                        thumb_item_width = thumb_item_width * metrics.scaledDensity;
                        // num_thumb = (libwidth/(thumb_width+thumb_space))+1
                        rest = (int) (libWidth / thumb_item_width) + 1;
                    }
                    // Without a WindowManager, rest becomes -1 and integer division gives viewTop
                    // 0.
                    rest = rest - 1;
                    viewTop = rest / 2;
                }
                gallery.requestFocusFromTouch();
                // Guards against a computed centre beyond the list; with two photos and a computed
                // viewTop of 3 the first item is selected.
                if (viewTop >= 0 && viewTop <= photoUris.size() - 1) {
                    gallery.setSelection(viewTop, true);
                } else {
                    gallery.setSelection(0, true);
                }
            } else {
                gallery.setVisibility(View.GONE);
                gallery.setEnabled(false);
            }
        }
        View thumbnailArea = findViewById(R.id.printer_main_thumbnail_area);
        thumbnailArea.setVisibility(targetType == 0 ? View.VISIBLE : View.GONE);

        try {
            // Registration failures are ignored so the screen still builds when NFC printing
            // cannot be set up.
            super.setNfcPrintListener(this);
        } catch (Exception e) {
            // do nothing.
        }

        settingList = (ListView)this.findViewById(R.id.settinglist);

        settingList.requestFocus();

        // set printer icon
        ImageView imgIcon = (ImageView)findViewById(R.id.printer_main_printer_icon);
        if( printer instanceof IjPrinter){
            imgIcon.setImageResource(R.drawable.id1001_07_1);
        } else if( printer instanceof IcpPrinter){
            imgIcon.setImageResource(R.drawable.id1001_08_1);
        } else {
            imgIcon.setImageResource(R.drawable.id0111_04_2);
        }

        // setup setting list
        SettingListAdapter adapter = new SettingListAdapter(this);
        TextView txtPrinterName  = (TextView)this.findViewById(R.id.printerName);
        if (printer != null) {
            if( printer instanceof IjPrinter){
                IjPrinter ij = (IjPrinter)printer;
                txtPrinterName.setText(ij.getDisplayName());
            } else if( printer instanceof IcpPrinter){
                IcpPrinter icp = (IcpPrinter)printer;
                txtPrinterName.setText(icp.getDisplayName());
            } else {
                txtPrinterName.setText(printer.getName());
            }

            // Setting items are asked for as docType 1 for photos and 2 for documents, the same
            // mapping openPrintActivity uses.
            int docType = targetType == 0 ? 1 : 2;

            List<SettingItem> items = printer.getSettingItems(this, docType);
            for (SettingItem item : items) {
                adapter.addItem(item.getTitle(), item.getValue());
            }
        } else {
            txtPrinterName.setText(R.string.n32_1_none);
        }

        settingList.setAdapter(adapter);

        ((TextView)this.findViewById(R.id.num_pic)).setText(((targetType == 0) ? getString(
                R.string.n3_3_images, photoUris.size())
                : getString(R.string.n31_1_view_page, photoUris.size())));

        final LinearLayout mBtnPrinterChange = (LinearLayout)findViewById(R.id.printerNameArea);
        mBtnPrinterChange.setOnClickListener(new PrinterNameClickListener(this));
        // button settings
        final LinearLayout mBtnSettings = (LinearLayout)findViewById(R.id.btn_print_settings);
        AppUtils.setupImageButton(mBtnSettings, R.drawable.id0111_08_1, R.drawable.id1001_04_1,
                R.string.n7_27_modify_settings, new SettingsButtonClickListener(this));
        // Without a printer there is nothing to configure, so the settings button is hidden and
        // the print button disabled.
        mBtnSettings.setVisibility(printer == null ? View.GONE : View.VISIBLE);

        // button print
        final LinearLayout layout = (LinearLayout) this.findViewById(R.id.btn_printArea);
        final View mBtnPrint = this.findViewById(R.id.btn_print);

        layout.setVisibility(View.VISIBLE);

        if (printer == null) {
            mBtnPrint.setEnabled(false);
        } else {
            mBtnPrint.setEnabled(true);
        }
        mBtnPrint.setOnClickListener(new PrintButtonClickListener(this));

        // setup nfc icon
        View imgNfc = this.findViewById(R.id.nfc_icon);
        int isVisible = View.VISIBLE;
        // The NFC icon is hidden when the base activity has NFC turned off or the device has no
        // NFC; INVISIBLE keeps its space in the layout.
        if (super.isNfcDisabled()) {
            // hide nfc
            isVisible = View.INVISIBLE;
        } else if (!AppUtils.isNfcAvailable((Context) this)) {
            isVisible = View.INVISIBLE;
        }
        imgNfc.setVisibility(isVisible);
    }

    /**
     * Opens the print screen or the print setting screen depending on the setting mode.
     */
    final void launchSettings() {
        // Requires an IjPrinter as current printer, since ijPrinter is dereferenced. Mode 1 prints
        // directly and every other mode goes through the setting screen; the mode is kept in
        // settingMode.
        settingMode = targetType == 0 ? ijPrinter.getPhotoSettingMode()
                : ijPrinter.getDocSettingMode();

        if (settingMode == 1) {
            openPrintActivity();
        } else {
            openSettingActivity();
        }
    }

    // Opens the print setting screen with temporary settings.
    private void openSettingActivity() {
        // start print setting activity
        Intent intent = new Intent(this, IJPrintSettingActivity.class);
        // The first detail value is 2 for photos and 3 for documents, the same values onNewIntent
        // puts in AUTOSETTINGS_METHOD for the setting-screen mode.
        intent.putExtra("params.AUTOSETTINGS_DETAIL ", new AutoSettingsDetail(
                targetType == 0 ? 2 : 3, 65535,
                65535, 65535));

        if (ijPrinter != null) {
            if (targetType == 0) {
                // The printer is saved with the temporary flag before the screen starts, so the
                // setting screen, told by the extra below to use temporary settings, finds them
                // already stored.
                ijPrinter.setPhotoSettingSource(2);
            } else {
                ijPrinter.setDocSettingSource(2);
            }
            // Save the printer with the temporary flag
            new ScanSettingsLoader(this).save(ijPrinter, true);
        }
        intent.putExtra("params.PARAMS_FLG_USE_TEMP_SETTINGS", true);

        // add params to intent
        fillPrintIntent(intent);

        startActivity(intent);
    }

    /**
     * Requires a current printer; the printer itself supplies the print activity class for photos
     * (docType 1) or documents (docType 2).
     */
    final void openPrintActivity() {
        int docType = (targetType == 0) ? 1 : 2;
        Class printActivity = printer.getPrintActivityClass(docType);
        Intent intent = new Intent(this, printActivity);

        fillPrintIntent(intent);

        startActivity(intent);
    }

    // Opens the printer search screen.
    final void openPrinterSearch() {
        Intent i = new Intent(PrinterMainActivity.this, SearchActivity.class);
        i.putExtra("type_search", 0);
        // Request code 1; onActivityResult rebuilds the layout whatever the result, which picks up
        // a newly chosen printer.
        startActivityForResult(i, 1);
    }

    /** {@inheritDoc} */
    @Override
    public Intent createPrintIntent(NfcPrinterInfo printable, int op,
            Class printingActivityClass,
            IjPrinter printer) {
        Class activityClass;
        // The setting screen is used when no IjPrinter is current, when the touched printer
        // matches none of its three addresses, or when its setting mode is 2; only a matching
        // printer in another mode goes straight to printing.
        if (ijPrinter == null) {
            activityClass = IJPrintSettingActivity.class;
        } else if (!CommUtil.addressEquals(ijPrinter.getMacAddress(), printable.primaryAddress)
                && !CommUtil.addressEquals(ijPrinter.getMacAddress(), printable.secondaryAddress)
                && !CommUtil.addressEquals(ijPrinter.getMacAddress(), printable.tertiaryAddress)) {
            activityClass = IJPrintSettingActivity.class;
        } else {
            int ret = targetType == 0 ? ijPrinter.getPhotoSettingMode()
                    : ijPrinter.getDocSettingMode();
            if (ret == 2) {
                activityClass = IJPrintSettingActivity.class;
            } else {
                activityClass = IJPrintingActivity.class;
            }
        }
        
        // The printer argument is passed on to the base class, while the choice above is made from
        // the current ijPrinter field.
        Intent intent = super.createPrintIntent(printable, op, activityClass, printer);
        intent = fillPrintIntent(intent);

        // Started with request code 3, which onActivityResult answers with the wait dialog; the
        // intent is also returned to the caller.
        startActivityForResult(intent, 3);

        return intent;
    }

    /** {@inheritDoc} */
    @Override
    public AlertDialog createNfcPopup() {
        AlertDialog popup = super.createNfcPopup();
        // With a popup the layout is left as is and only the NFC state is refreshed; without one
        // the screen is rebuilt directly, because onResume skips setupLayout while a popup shows.
        if (popup != null) {
            popup.setOnDismissListener(new PopupDismissListener(this));
            popup.show();
            updateNfcState();
        } else {
            setupLayout();
        }
        return popup;
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for every request code, so any screen returning here refreshes the printer,
        // settings and thumbnails.
        setupLayout();

        if (requestCode == 3) {
            resultPending = true;
            showDialog(13);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        android.view.Window window = getWindow();

        // Requests a 32-bit RGBA window surface for the thumbnails.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    /** {@inheritDoc} */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the views for the new orientation in place; the running thumbnail loader is
        // re-pointed to the new adapter inside setupLayout.
        setupLayout();
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this comes before
        // super.onCreate and setupTitleBar.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        super.onCreate(savedInstanceState);
        resultPending = false;

        super.setupTitleBar();

        contentResolver = getContentResolver();

        Intent intent = getIntent();

        photoUris = null;
        rotateFlags = null;

        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            photoUris = intent
                    .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        }

        else if ("jp.co.fenrovex.bsd.android.pps.intent.ACTION_SEND_AEPP".equals(intent.getAction())) {
            photoUris = intent
                    .getParcelableArrayListExtra("jp.co.fenrovex.bsd.android.pps.intent.EXTRA_STREAM_AEPP");
            rotateFlags = intent.getBooleanArrayExtra("params.FLG_ROTATE");

            if (photoUris != null && rotateFlags != null) {
                // More URIs than rotate flags would let later code index past rotateFlags, so such
                // input is rejected as if no images were sent.
                if (photoUris.size() > rotateFlags.length) {
                    AppLog.log("");
                    photoUris = null;
                }
            }
        }

        targetType = intent.getIntExtra("params.FLG_TARGET_TYPE",
                0);
        localDocConversion = intent.getBooleanExtra("params.DOC_CONV_LOCAL",
                false);
        docFormat = intent.getIntExtra("params.DOC_FORMAT", 0);
        cipherPassword = intent.getStringExtra("params.FLG_CIPHER_PWD");
        capturing = intent.getBooleanExtra("params.IS_CAPTURING", false);

        // Null or empty input shows the no-image message dialog and leaves photoUris null, which
        // makes onResume and setupLayout skip their work.
        if (photoUris == null) {
            photoUris = null;
            AppLog.log("");
            showDialog(11);

            return;
        }

        if (photoUris.size() < 1) {
            photoUris = null;
            AppLog.log("");
            showDialog(11);

            return;
        }

        if (rotateFlags == null) {
            rotateFlags = new boolean[photoUris.size()];
            for (int i = 0; i < photoUris.size(); i++) {
                rotateFlags[i] = false;
            }
        }

        try {
            // A single unreadable URI rejects the whole batch with the same no-image dialog.
            for (int i = 0; i < photoUris.size(); i++) {
                if (!canOpenUri((Uri) photoUris.get(i))) {
                    photoUris = null;
                    showDialog(11);

                    return;
                }
            }
        } catch (Exception e) {
            AppLog.log(e.toString());

            photoUris = null;
            showDialog(11);

            return;
        }

        checkedFlags.clear();

        for (int i = 0; i < photoUris.size(); i++) {
            checkedFlags.add(FileUtil
                    .isSupported(contentResolver, (Uri) photoUris.get(i)));
        }

        // -1 tells setupLayout to compute the centre position, unless onRestoreInstanceState
        // replaces it before onResume.
        viewTop = -1;

        setTitleBarText(getString(R.string.n3_1_print));

        printer = new PrinterRegistry(this).getCurrentPrinter();
        if ((printer instanceof IjPrinter)) {
            ijPrinter = (IjPrinter)printer;
        } else {
            ijPrinter = null;
        }

        // With no current printer the user is asked whether to select one; the screen is still
        // built in onResume.
        if (printer == null) {
            showDialog(1);
        }

        // register nfc
        nfcManager = new NfcHelper(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids not handled below keep the base class dialog, which still gets the common dismiss
        // listener if it is not null.
        Dialog dialog = super.onCreateDialog(id);

        switch (id) {

        case 1: {

            dialog = new AlertDialogBuilder(this)
                    .setTitle(R.string.n11_3_select_printer)
                    .setMessage(R.string.n11_4_msg_not_select)
                    .setPositiveButton(R.string.n69_28_yes, new SelectPrinterYesListener(this))
                    .setNegativeButton(R.string.n69_29_no, new SelectPrinterNoListener(this))
                    .create();
            break;
        }

        case 9: {
            dialog = new AlertDialogBuilder(this)
                    .setTitle(R.string.n13_2_error_select_printer)
                    .setMessage(R.string.n13_3_msg_cant_set_printer)
                    .setPositiveButton(R.string.n7_18_ok, new SettingErrorOkListener(this))
                    .create();
            break;
        }

        case 11: {
            dialog = DialogFactory.createMessageDialog(this, null,
                    getString(R.string.n7_17_no_image));
            dialog.setOnCancelListener(new NoImageCancelListener(this));
            break;
        }

        // Returns early so the wait dialog keeps its own dismiss listener; falling through would
        // replace it with the common one.
        case 13: {
            dialog = DialogFactory.createWaitDialog(this, 6000, handler, null);
            dialog.setOnDismissListener(new WaitDialogDismissListener(this));
            return dialog;
        }
        case 14:
            {
                String message = getString(R.string.n110_9_nfc_prompt_touch);
                dialog = DialogFactory.createPromptDialog(this, message);
            }
            break;
        case 15:
            {
                String message = getString(R.string.n110_11_nfc_enable_msg_ap_printer);
                NfcPrintableClickListener proc = new NfcPrintableClickListener(this);
                dialog = DialogFactory.createMessageDialogWithListener(this, null, message, proc);
            }
            break;
        case 16:
            {
                String message = getString(R.string.n110_12_nfc_enable_msg_ap_printer_no_link);
                dialog = DialogFactory.createMessageDialog(this, null, message);
            }
            break;
        }

        if (dialog != null) {
            dialog.setOnDismissListener(new DialogDismissListener(this));
        }

        return dialog;
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {

        // Cleanup runs only when the activity is really finishing, not when it is destroyed to be
        // recreated, and on a separate thread.
        if (isFinishing()) {
            // Clean up in a background thread.
            Thread deleteTask = new Thread(new CleanupTask(this));
            deleteTask.start();
        }

        super.onDestroy();
    }

    /** {@inheritDoc} */
    @Override
    public void onNewIntent(Intent intent) {
        // Reports the touch as a photo or document NFC event; other target types send none.
        if (!super.isNfcDisabled()) {

            // send the NFC touch event
            if (targetType == 0) {
                nfcManager.createEvent(NotificationType.NFCPP, 1).send();
            } else if (targetType == 1) {
                nfcManager.createEvent(NotificationType.NFCDP, 1).send();
            }
        }
        // The base class receives the AUTOSETTINGS_METHOD extra: 2 for photos or 3 for documents
        // in setting mode 2, and 65535 in every other case, including no IjPrinter.
        intent.putExtra("params.FLG_FUNCTION", 0);

        if (ijPrinter != null) {
            // get setting mode
            int settingMode = targetType == 0 ? ijPrinter.getPhotoSettingMode()
                    : ijPrinter.getDocSettingMode();
            if (settingMode == 2) {
                if (targetType == 1) {
                    intent.putExtra("params.AUTOSETTINGS_METHOD", 3);
                } else {
                    intent.putExtra("params.AUTOSETTINGS_METHOD", 2);
                }
            } else {
                intent.putExtra("params.AUTOSETTINGS_METHOD", 65535);
            }
        } else {
            intent.putExtra("params.AUTOSETTINGS_METHOD", 65535);
        }
        // start super's onNewIntent()
        super.onNewIntent(intent);
    }

    /** {@inheritDoc} */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Runs each time a managed dialog is about to be shown, so its NFC state is current.
        updateNfcState();
    }

    /** {@inheritDoc} */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Uses the same key as onSaveInstanceState. This runs after onCreate set -1 and before
        // onResume, so setupLayout keeps the restored position instead of re-centring.
        viewTop = savedInstanceState.getInt("PrinterMainActivity.view_top ");
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();

        // With no valid input the no-image dialog from onCreate is showing and there is nothing to
        // build.
        if (photoUris == null) {
            AppLog.log("");
            return;
        }

        // While the NFC popup shows, the rebuild is left to createNfcPopup and the popup's dismiss
        // handling.
        if (isNfcPopupShowing()) {
            return;
        }

        AppUtils.prepareActivity(this);

        setupLayout();

        if (targetType == 0) {
            // Only photos have thumbnails; the loader is recreated on each resume because onStop
            // released the earlier one.
            refreshAdapters();

            if (mediaReceiver != null) {
                unregisterReceiver(mediaReceiver);
            }
            mediaReceiver = new MediaReceiver(this);

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addDataScheme("file");
            // Registered on every resume, and only for photos. A receiver still registered from an
            // earlier resume is unregistered first, and onStop unregisters it and clears the
            // field, so registrations never pile up. Media broadcasts carry a file: uri, and a
            // filter without a data scheme would not match them.
            registerReceiver(mediaReceiver, filter);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("PrinterMainActivity.view_top ", viewTop);
    }

    /** {@inheritDoc} */
    @Override
    public void onStop() {
        // Undoes the work of onResume: the loader and the media receiver are released, and both
        // fields are cleared so the next resume starts fresh.
        if (thumbnailLoader != null) {
            thumbnailLoader.release();
            thumbnailLoader = null;
        }

        if (networkPrint != null) {
            networkPrint.close();
        }

        if (mediaReceiver != null) {
            unregisterReceiver(mediaReceiver);
            mediaReceiver = null;
        }

        // Only the view of the current orientation exists on screen, so only its child views are
        // removed.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (gridView != null) {
                gridView.removeAllViewsInLayout();
            }
        } else {
            if (gallery != null) {
                gallery.removeAllViewsInLayout();
            }
        }

        super.onStop();
    }

}
