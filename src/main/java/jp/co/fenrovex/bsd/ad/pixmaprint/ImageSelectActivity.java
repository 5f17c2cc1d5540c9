/*
 * Lets the user pick images from a grid and pass them to print settings. On each resume (unless
 * the base class says to skip it), it shows a progress dialog, starts ImageLoadRunnable on a new
 * thread, and registers a receiver for media scanner and unmount broadcasts. reloadImageList
 * rebuilds the adapter, starts thumbnail loading and reapplies any remembered selection. Selected
 * file paths are held in static fields so they outlive this instance: onStop and onCreate fill
 * them, and reloadImageList consumes and clears them. The selected count drives the counter text,
 * the print button and whether Back asks for confirmation.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import base.PrintBaseActivity;
import base.PrintRequest;
import ij.IJPrintSettingActivity;
import ij.IjPrinter;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.ad.pixmaprint.common.AppLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.AppUtils;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.DialogFactory;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.NfcHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.NotificationType;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.OptionsMenuHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.SelectionState;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.StorageChecker;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.ThumbnailLoader;

public class ImageSelectActivity extends PrintBaseActivity {
    /**
     * Static, so paths chosen before a stop or recreation survive into the next instance;
     * reloadImageList matches them against the new list and then clears them.
     */
    private static ArrayList selectedPaths = new ArrayList();
    /**
     * Grid position to scroll to on reload, -1 for none; it is honoured only when restoreSelection
     * is true and it lies inside the current list.
     */
    private static int lastSelectedIndex;
    /**
     * Set to true only by saveSelectionState mode 1.
     */
    private static boolean restoreSelection;
    private NfcHelper nfcHelper;
    private GridView gridView;
    private TextView currentFolderView;
    int firstVisibleItem;
    TextView noImageView;
    TextView selectedCountView;
    ImageView selectPicImage;
    int totalItemCount;
    /**
     * Selected image count, recounted on every reload; zero disables printing, blocks
     * printSelectedImages and lets Back leave without a prompt.
     */
    int selectedCount;
    View printButton;
    SelectionState selectionState = new SelectionState();
    ThumbnailLoader thumbnailLoader = null;
    boolean firstLoad = true;
    /**
     * When true, the next reload does not reapply selectedPaths; reloadImageList and
     * onActivityResult both reset it to false.
     */
    private boolean skipRestore = false;
    /**
     * Asks onWindowFocusChanged to refresh the adapter once focus returns; a finished reload
     * clears it.
     */
    boolean pendingRefresh = false;
    boolean listLoaded = false;
    boolean returnedFromPicker = false;
    int visibleItemCount;
    BroadcastReceiver mediaReceiver = null;
    Handler handler = new Handler();
    /**
     * Non-null while a load is running, which stops showProcessingAndLoad from starting a second
     * loader and tells onStop which save mode to use.
     */
    AlertDialog processingDialog = null;
    ImageGridAdapter gridAdapter;
    AlertDialog optionsDialog = null;
    private AlertDialog menuDialog = null;
    AlertDialog extraDialog = null;
    OptionsMenuHelper optionsMenuHelper;
    int currentId;

    /**
     * A null dialog is only logged; otherwise the activity's show and dismiss listeners are
     * attached before it is shown.
     */
    private void showDialogOrError(AlertDialog dialog) {
        if (dialog == null) {
            AppLog.log("");
            return;
        }
        dialog.setOnShowListener(new ImageSelectDialogShowListener(this));
        dialog.setOnDismissListener(new ImageSelectDialogDismissListener(this));
        dialog.show();
    }

    /**
     * Gathers the URI of each selected item in grid order and attaches the list with target type
     * 0; with nothing selected the list is empty.
     */
    private Intent putSelectedExtras(Intent intent) {
        ArrayList uris = new ArrayList();
        uris.clear();
        for (int i = 0; i < selectionState.getCount(); i++) {
            if (selectionState.isSelected(i)) {
                uris.add(selectionState.getUri(i));
            }
        }
        intent.putExtra("jp.co.fenrovex.bsd.android.pps.intent.EXTRA_STREAM_AEPP", uris);
        intent.putExtra("params.FLG_TARGET_TYPE", 0);
        return intent;
    }

    /**
     * Guarded by processingDialog, so repeated calls during a load start only one loader thread.
     */
    final void showProcessingAndLoad() {
        if (processingDialog == null) {
            onDialogShowing();
            processingDialog = DialogFactory.createProgressDialog(this, getString(R.string.n24_3_msg_processing), true);
            processingDialog.setOnCancelListener(new ProcessingCancelListener(this));
            processingDialog.setOnDismissListener(new ProcessingDismissListener(this));
            processingDialog.show();
            // Images load off the UI thread while the progress dialog covers the screen.
            new Thread(new ImageLoadRunnable(this)).start();
        }
    }

    /**
     * Must run on the UI thread because it replaces the adapter and updates views. It cancels any
     * earlier thumbnail loader first so an old loader does not keep feeding a discarded adapter,
     * then returns how many images were reselected.
     */
    final int reloadImageList() {
        if (thumbnailLoader != null) {
            thumbnailLoader.cancel();
        }
        gridAdapter = null;
        gridAdapter = new ImageGridAdapter(this, this);
        gridView.setAdapter(gridAdapter);
        thumbnailLoader = new ThumbnailLoader();
        thumbnailLoader.start(gridAdapter, selectionState.getItems(), 200);
        if (selectionState.getCount() > 0) {
            int position;
            // With 10 items and index 3 remembered by mode 1, the grid scrolls to 3; an index of
            // 12 or -1, or no restore flag, falls back to the last item, 9.
            if (restoreSelection && lastSelectedIndex >= 0 && lastSelectedIndex <= selectionState.getCount() - 1) {
                position = lastSelectedIndex;
            } else {
                position = selectionState.getCount() - 1;
            }
            gridView.setSelection(position);
        }
        // Reset before the recount below, so the count reflects only paths that still exist.
        selectedCount = 0;
        // Restore the selection remembered before the list was reloaded
        if (!skipRestore && selectedPaths.size() > 0) {
            // Matching is by file path: a remembered path no longer in the list is dropped, and
            // every item sharing a remembered path is selected.
            for (int i = 0; i < selectionState.getCount(); i++) {
                if (selectedPaths.contains(selectionState.getPath(i))) {
                    selectionState.setSelected(i, true);
                    selectedCount++;
                }
            }
            // Cleared after use so a later reload does not reselect the same images.
            selectedPaths.clear();
        }
        skipRestore = false;
        // Visibility 4 is View.INVISIBLE and 0 is View.VISIBLE, so the counter keeps its layout
        // space; the print state passed is 0 with no selection and 1 otherwise.
        if (selectedCount == 0) {
            selectedCountView.setVisibility(4);
            if (selectPicImage != null) {
                selectPicImage.setVisibility(4);
            }
            selectedCountView.setText(String.format(getString(R.string.n3_3_images), new Object[]{Integer.valueOf(selectedCount)}));
            printButton.setEnabled(false);
            setPrintState(0);
        } else {
            selectedCountView.setVisibility(0);
            if (selectPicImage != null) {
                selectPicImage.setVisibility(0);
            }
            selectedCountView.setText(String.format(getString(R.string.n3_3_images), new Object[]{Integer.valueOf(selectedCount)}));
            printButton.setEnabled(true);
            setPrintState(1);
        }
        // The adapter is new, so any refresh queued for the next focus gain is dropped.
        listLoaded = true;
        pendingRefresh = false;
        currentFolderView.setText(optionsMenuHelper.getCurrentFolderName());
        return selectedCount;
    }

    @Override
    public Intent launchPrintSettings(PrintRequest request, int i, Class cls, IjPrinter ijPrinter) {
        Intent result = super.launchPrintSettings(request, i, cls == null ? IJPrintSettingActivity.class : cls, ijPrinter);
        putSelectedExtras(result);
        returnedFromPicker = false;
        startActivityForResult(result, 1);
        return result;
    }

    // Remembers the selected paths and the position to restore on the next reload
    public synchronized void saveSelectionState(int i) {
        selectedPaths.clear();
        for (int j = 0; j < selectionState.getCount(); j++) {
            if (selectionState.isSelected(j)) {
                selectedPaths.add(selectionState.getPath(j));
            }
        }
        // Mode 1, used by onStop when no load is running, keeps currentId as the scroll target;
        // modes 0 and 2 forget the position but still keep the paths.
        switch (i) {
            case 0:
                lastSelectedIndex = -1;
                restoreSelection = false;
                return;
            case 1:
                lastSelectedIndex = currentId;
                restoreSelection = true;
                return;
            case 2:
                lastSelectedIndex = -1;
                restoreSelection = false;
                return;
            default:
                return;
        }
    }

    @Override
    public AlertDialog createAndShowDialog() {
        AlertDialog dialog = super.createAndShowDialog();
        if (dialog != null) {
            dialog.setOnDismissListener(new BaseDialogDismissListener(this));
            dialog.show();
            onDialogShowing();
        }
        return dialog;
    }

    @Override
    public void printSelectedImages() {
        // With nothing selected a message is shown and the base print flow is not entered.
        if (selectedCount == 0) {
            showMessage(R.string.n69_23_no_select_image);
            return;
        }
        super.printSelectedImages();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On release (ACTION_UP) of Back (KEYCODE_BACK) with images selected and the base not
        // busy, confirmation dialog 1 is shown and the key is consumed; every other case uses
        // normal handling.
        if (event.getAction() == 1) {
            switch (event.getKeyCode()) {
                case 4:
                    if (selectedCount > 0 && !super.isBusy()) {
                        showDialog(1);
                        return true;
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Any returning result lets the next reload reapply remembered paths; request code 1 is
        // the print settings launch.
        skipRestore = false;
        if (i == 1) {
            returnedFromPicker = true;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Format 1 is PixelFormat.RGBA_8888 for the window surface.
        getWindow().setFormat(1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window feature 7 is the custom title, which must be requested before super.onCreate and
        // setContentView.
        requestWindowFeature(7);
        super.onCreate(savedInstanceState);
        // Static selection state is reset on each creation so an earlier instance's picks do not
        // leak in, then refilled from the saved bundle if there is one.
        lastSelectedIndex = -1;
        returnedFromPicker = false;
        selectedPaths.clear();
        if (savedInstanceState != null) {
            int i;
            if (savedInstanceState.containsKey("ImageSelectActivity.select_flag.path")) {
                ArrayList paths = savedInstanceState.getStringArrayList("ImageSelectActivity.select_flag.path");
                for (i = 0; i < paths.size(); i++) {
                    selectedPaths.add((String) paths.get(i));
                }
            }
            if (savedInstanceState.containsKey("ImageSelectActivity.current_id")) {
                // The saved position becomes the scroll target, but reloadImageList uses it only
                // when restoreSelection is set.
                lastSelectedIndex = savedInstanceState.getInt("ImageSelectActivity.current_id");
            }
        }
        setContentView(R.layout.activity_image_select);
        setTitleText(getString(R.string.n3_2_select_images));
        gridView = (GridView) findViewById(R.id.imgS_GridView);
        noImageView = (TextView) findViewById(R.id.imgS_txt_noimg);
        selectedCountView = (TextView) findViewById(R.id.imgS_num_select);
        selectPicImage = (ImageView) findViewById(R.id.imgS_select_pic);
        printButton = findViewById(R.id.imgS_btn_print);
        currentFolderView = (TextView) findViewById(R.id.imgS_txt_current_folder);
        // An empty adapter is attached at once; reloadImageList replaces it after loading.
        gridAdapter = new ImageGridAdapter(this, this);
        gridView.setAdapter(gridAdapter);
        gridView.setOnScrollListener(new GridScrollListener(this));
        gridView.setOnItemLongClickListener(new GridItemLongClickListener(this));
        gridView.setOnItemClickListener(new GridItemClickListener(this));
        printButton.setOnClickListener(new PrintButtonClickListener(this));
        optionsMenuHelper = new OptionsMenuHelper(this, 0);
        nfcHelper = new NfcHelper(this);
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        // Ids 3, 4 and 5 return early with their own dismiss listeners; ids 0 to 2, and any dialog
        // the base made for other ids, get the shared DialogDismissListener. Id 1 is the Back
        // confirmation and id 2 the storage error from the options menu.
        Dialog dialog = super.onCreateDialog(dialogId);
        switch (dialogId) {
            case 0:
                dialog = DialogFactory.createDefaultDialog(this);
                break;
            case 1:
                dialog = DialogFactory.createConfirmDialog(this, new BackConfirmListener(this));
                break;
            case 2:
                dialog = DialogFactory.createErrorDialog(this, getString(R.string.n28_2_err_storage), getString(R.string.n28_6_msg_err_storage_access));
                break;
            case 3:
                dialog = DialogFactory.createTimedDialog(this, 6000, handler, null);
                dialog.setOnDismissListener(new TimedDialogDismissListener(this));
                return dialog;
            case 4:
                dialog = DialogFactory.createErrorDialog(this, getString(R.string.n28_2_err_storage), getString(R.string.n28_6_msg_err_storage_access));
                dialog.setOnDismissListener(new StorageErrorDismissListener(this));
                return dialog;
            case 5:
                dialog = DialogFactory.createErrorDialog(this, getString(R.string.n17_9_app_error), getString(R.string.n17_11_msg_app_error));
                dialog.setOnDismissListener(new AppErrorDismissListener(this));
                return dialog;
        }
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogDismissListener(this));
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenuHelper.createMenu(this, menu, 2);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // An NFC notification event is sent unless the base class suppresses NFC; the intent is
        // then tagged with function 0 and auto-settings method 2 before the base handles it.
        if (!super.isNfcSuppressed()) {
            nfcHelper.createEvent(NotificationType.NFCPP, 1).send();
        }
        intent.putExtra("params.FLG_FUNCTION", 0);
        intent.putExtra("params.AUTOSETTINGS_METHOD", 2);
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The helper's dialog is prepared for every item but shown by this method only for item 2;
        // the other dialog references are reset on each selection.
        optionsDialog = optionsMenuHelper.handleItemSelected(this, item, "image/jpeg");
        menuDialog = null;
        extraDialog = null;
        // For item 2: unavailable storage shows error dialog 2; with images selected a
        // confirmation comes first; otherwise the helper's dialog opens directly.
        if (item.getItemId() == 2) {
            if (!StorageChecker.isAvailable()) {
                AppLog.log("");
                showDialog(2);
            } else if (selectedCount > 0) {
                menuDialog = DialogFactory.createConfirmDialog(this, new MenuItemConfirmListener(this));
                onDialogShowing();
                menuDialog.show();
            } else {
                showDialogOrError(optionsDialog);
            }
        }
        return true;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        onDialogShowing();
    }

    @Override
    public void onResume() {
        // Starts as View.VISIBLE (0) and becomes View.INVISIBLE (4) when NFC is suppressed or not
        // available.
        int i = 0;
        super.onResume();
        if (!shouldSkipResume()) {
            // Printing stays disabled until a reload recounts the selection.
            printButton.setEnabled(false);
            View nfcIcon = findViewById(R.id.nfc_icon);
            if (super.isNfcSuppressed() || !AppUtils.isNfcAvailable(this)) {
                i = 4;
            }
            nfcIcon.setVisibility(i);
            showProcessingAndLoad();
            // A receiver left from an earlier resume is unregistered first so at most one is
            // registered.
            if (this.mediaReceiver != null) {
                unregisterReceiver(this.mediaReceiver);
            }
            this.mediaReceiver = new MediaStateReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
            filter.addAction("android.intent.action.MEDIA_UNMOUNTED");
            // These media broadcasts carry file: URIs, and a filter without that data scheme would
            // not match them.
            filter.addDataScheme("file");
            registerReceiver(this.mediaReceiver, filter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Selected paths are saved only when the count is non-zero; the current position is saved
        // every time.
        if (selectedCount > 0) {
            ArrayList values = new ArrayList();
            ArrayList paths = new ArrayList();
            values.clear();
            paths.clear();
            for (int i = 0; i < selectionState.getCount(); i++) {
                if (selectionState.isSelected(i)) {
                    paths.add(selectionState.getPath(i));
                }
            }
            outState.putStringArrayList("ImageSelectActivity.select_flag.path", paths);
        }
        outState.putInt("ImageSelectActivity.current_id", currentId);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The loader is cancelled first so it stops updating a grid that is being torn down.
        if (thumbnailLoader != null) {
            thumbnailLoader.cancel();
        }
        // If a load was still running its dialog is closed and mode 2 keeps the paths without a
        // position; otherwise mode 1 also keeps currentId for scrolling back.
        if (processingDialog != null) {
            DialogFactory.dismiss(processingDialog);
            processingDialog = null;
            saveSelectionState(2);
        } else {
            saveSelectionState(1);
        }
        // Mirrors the registration in onResume so a registered receiver is released on every stop.
        if (this.mediaReceiver != null) {
            unregisterReceiver(this.mediaReceiver);
            this.mediaReceiver = null;
        }
        // Drops the grid's child views; the adapter itself is replaced on the next reload.
        if (gridView != null) {
            gridView.removeAllViewsInLayout();
            gridView.invalidate();
        }
        // Open menu dialogs are cancelled so none stay attached to a stopped activity.
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.cancel();
        }
        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.cancel();
        }
        if (extraDialog != null && extraDialog.isShowing()) {
            extraDialog.cancel();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs a queued refresh once, on the first focus gain while one is pending.
        if (pendingRefresh && hasFocus && gridAdapter != null) {
            pendingRefresh = false;
            gridAdapter.refresh();
        }
    }
}
