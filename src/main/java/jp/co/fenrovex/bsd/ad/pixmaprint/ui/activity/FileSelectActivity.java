/*
 * Shows the documents of the current folder in a list, reloading them on a background thread while
 * a cancelable progress dialog is shown, and lets the user switch folders or open a cloud service
 * list. onResume calls reloadFiles and registers a receiver that reloads when media scanning
 * finishes or storage is unmounted. onPause dismisses the dialog, records whether the selection is
 * kept, unregisters the receiver and cancels open folder dialogs. The static savedSelection and
 * restoreSelection pair carries the list position across reloads and restarts, and setUpAdapter
 * applies it when attaching the adapter.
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
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import dialogs.DialogFactory;
import documents.DeviceChecker;
import documents.FileList;
import eventlog.EventLogger;
import eventlogfactory.EventLoggerBuilder;
import events.AnalyticsEvent;
import features.DeviceFeatures;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import listeners.CategorySelectListener;
import listeners.FileItemClickListener;
import listeners.FileItemLongClickListener;
import listeners.FileListScrollListener;
import listeners.LoadRunnable;
import logging.DebugLog;
import models.FolderPathProvider;
import statistics.AnalyticsTracker;
import tracking.EventReporter;
import tracking.ScreenTracker;
import views.FolderSelector;

public class FileSelectActivity extends BaseActivity {

    // Selection index before restart
    public static int savedSelection;
    // Selection index was saved
    public static boolean restoreSelection = false;
	
    /**
     * Get selected item.
     */
    public int currentId;
    /** Item list object. */
    public FileList fileList = new FileList();

    /** Empty message view. */
    public TextView emptyText = null;
    /** ListView object. */
    public ListView fileListView = null;
    /** File loading thread. */
    public Thread loadThread = null;
    /** Request flag updating the list. */
    public boolean viewsValid = true;

    /** Media status receiver. */
    public BroadcastReceiver mediaReceiver = null;

    /** Loading dialog. */
    public AlertDialog progressDialog = null;

    /** Event group manager **/
    public EventLogger groupManager;

    /** カレントフォルダパス */
    public TextView currentFolderText;

    /** カテゴリー選択ダイアログ */
    public FolderSelector categoryDialog = null;

    /**
     * Created in onCreate with argument 1; setUpAdapter reads its current path for the folder
     * label, so it must be set before the adapter is set up.
     */
    public FolderPathProvider folderPathProvider = null;

    /**
     * Create ListAdapter.
     *
     * @param activity activity to adapt
     */
    public static void setUpAdapter(FileSelectActivity activity) {
        // The adapter is an inner class, so it is created through activity.new to bind it to that
        // activity's fileList and viewsValid fields.
        activity.fileListView.setAdapter(activity.new FileListAdapter(activity));
        activity.fileListView.setOnScrollListener(new FileListScrollListener(activity));
        activity.fileListView.setOnItemClickListener(new FileItemClickListener(activity));

        // Long-click handling is attached only when DeviceFeatures.isSupported() returns false.
        if (!DeviceFeatures.isSupported()) {
            activity.fileListView.setOnItemLongClickListener(new FileItemLongClickListener(activity));
        }

        // The default selection is the last entry, and the saved index is used only when the
        // restore flag is set and it lies in 0..size-1. With 5 files, savedSelection 7 gives
        // selection 4, and savedSelection 2 gives 2. An empty list leaves the selection untouched.
        if (activity.fileList.size() > 0) {
            int selection = activity.fileList.size() - 1;

            if (restoreSelection && savedSelection >= 0 && savedSelection <= activity.fileList.size() - 1) {
                selection = savedSelection;
            }
            activity.fileListView.setSelection(selection);
        }

        activity.currentFolderText.setText(activity.folderPathProvider.getCurrentPath());
    }

    /**
     * Updates the current select status.
     *
     * @param mode mode
     */
    public void updateSelectionState(int mode) {
        // Mode 0 is used when the media receiver reloads, mode 1 when pausing after loading has
        // ended (keeps currentId), and mode 2 when pausing while the dialog still exists (discards
        // it); any other value leaves both fields unchanged.
        switch (mode) {
        case 0:
            // Reload state
            savedSelection = -1;
            restoreSelection = false;
            break;
        case 1:
            // Loading finished, keep the current item
            savedSelection = currentId;
            restoreSelection = true;
            break;
        case 2:
            // Process has been stopped while loading.
            savedSelection = -1;
            restoreSelection = false;
            break;
        }
    }

    /**
     * Load Files.
     */
    public final void reloadFiles() {
        // Copying the field to a local makes the null check and the interrupt act on the same
        // Thread, and any earlier load is interrupted before a new one starts.
        Thread thread = loadThread;
        if (thread != null) {
            // Cancel the thread.
            thread.interrupt();
        }

        if (fileListView != null) {
            // Detaching the adapter keeps the list from drawing the old entries while the reload
            // runs.
            fileListView.setAdapter(null);
        }

        // An open dialog is dismissed before being replaced, so only one progress dialog is
        // referenced at a time.
        if (progressDialog != null && progressDialog.isShowing()) {
            DialogFactory.dismiss(progressDialog);
        }

        progressDialog = DialogFactory
                .createProgressDialog(
                        this,
                        getString(R.string.n24_3_msg_processing),
                        true);

        progressDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        // Cancelling sets the flag on the shared fileList and interrupts whichever
                        // thread loadThread references at that moment.
                        FileSelectActivity.this.fileList.cancelled = true;
                        Thread running = loadThread;
                        if (running != null) {
                            // Cancel the process
                            running.interrupt();
                        }
                    }
                });

        progressDialog.show();
        // The dialog is shown before the loader starts; LoadRunnable receives this activity.
        loadThread = new Thread(new LoadRunnable(this));
        loadThread.start();
    }


    /**
     * List Adapter.
     */
    public class FileListAdapter extends BaseAdapter {

        public LayoutInflater inflater = null;

        /**
         * Constructor.
         *
         * @param context context.
         */
        public FileListAdapter(Context context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Counts the number of files.
         *
         * @return count.
         */
        @Override
        public int getCount() {
            // A null fileList counts as empty, so the list shows no rows.
            return (FileSelectActivity.this.fileList != null) ?
                    FileSelectActivity.this.fileList.size() : 0;
        }

        /**
         * Dummy return object.
         *
         * @return null.
         */
        @Override
        public Object getItem(int position) {
            // No item object is exposed; getView reads names straight from fileList.
            return null;
        }

        /**
         * Return arbitrary Id.
         *
         * @param position index of the selected item.
         * @return Id.
         */
        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        /**
         * Get the view of the Item.
         *
         * @param position Selected item position.
         * @param convertView View object.
         * @param parent ViewGroup object.
         * @return View object.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            View view = convertView;
            // A new row is inflated only when no recycled view exists, and its child views are
            // cached in a ViewHolder stored as the tag.
            if (view == null) {
                view = inflater.inflate(R.layout.list_item_file_layout, null);
                holder = new ViewHolder();
                holder.thumbnail = (ImageView) view.findViewById(R.id.file_thumb);
                holder.nameText = (TextView) view.findViewById(R.id.file_name);
                view.setTag(holder);
            } else {
                // While viewsValid is false, the first recycled view is returned with its old
                // content and the flag is reset, so just one call is skipped.
                if (!FileSelectActivity.this.viewsValid) {
                    // Once a reload was requested, return the recycled view unchanged.
                    FileSelectActivity.this.viewsValid = true;
                    return view;
                }
                holder = (ViewHolder) view.getTag();
            }

            try {
                // Sets the name of the file.
                FileList list = FileSelectActivity.this.fileList;
                String name;
                // Reading under the list's monitor keeps this lookup from interleaving with other
                // code that locks the same list; an out-of-range position or failed lookup gives a
                // null name, which clears the text.
                synchronized (list) {
                    try {
                        name = list.entries.get(position).name;
                    } catch (Exception e1) {
                        name = null;
                    }
                }
                holder.nameText.setText(name);

                // Place rendering of factory images depending on the file type
                switch (DeviceChecker.getFileType(FileSelectActivity.this.fileList.getPath(position))) {
                case 4:
                    holder.thumbnail.setImageResource(R.drawable.id0902_09);
                    break;
                case 1:
                    holder.thumbnail.setImageResource(R.drawable.id0902_10);
                    break;
                case 2:
                    holder.thumbnail.setImageResource(R.drawable.id0902_08);
                    break;
                case 3:
                    holder.thumbnail.setImageResource(R.drawable.id0902_07);
                    break;
                default:
                    // Unknown
                    holder.thumbnail.setImageBitmap(null);
                    break;
                }
            } catch (Exception e) {
                // Skip loading.
                e.toString();
                // Any failure above leaves the row partly updated, and it is still returned.
                int logLevel = DebugLog.level;
            }

            return view;
        }
    }

    /**
     * ListView ViewHolder.
     */
    public static class ViewHolder {
        /** Thumbnail image. */
        public ImageView thumbnail;
        /** Name of file. **/
        public TextView nameText;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset on each creation and replaced by the value that onSaveInstanceState wrote under
        // the same key; since restoreSelection is static, it keeps its last value when no saved
        // state exists.
        savedSelection = -1;
        if (savedInstanceState != null && savedInstanceState.containsKey("ImageSelectActivity.current_id")) {
            savedSelection = savedInstanceState.getInt("ImageSelectActivity.current_id");
            restoreSelection = true;
        }

        // Both the path provider and the folder selector are created with the same argument 1.
        folderPathProvider = new FolderPathProvider(1);
        categoryDialog = new FolderSelector(this, 1);

        setContentView(R.layout.activity_file_select);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n52_1_doc_title);
        setSupportActionBar(toolbar);

        // No files messages
        emptyText = (TextView) findViewById(R.id.fileS_txt_nofile);

        // Setting ListView
        fileListView = (ListView) findViewById(R.id.id_inside_smartpc_document_data_list);
        // Disable the edge glow
        fileListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        currentFolderText = (TextView) findViewById(R.id.fileS_txt_current_folder);

        Application app = getApplication();
        groupManager = new EventLoggerBuilder(app).build();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Sets the window to a 32-bit RGBA pixel format once it is attached.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onResume() {
        super.onResume();

        ScreenTracker.setScreenName("DocumentGroups");
        AnalyticsTracker.trackScreen("DocumentGroups");

        // Reloads on every resume, matching onPause, which dismisses the dialog and records the
        // selection state.
        reloadFiles();

        // Register Media reviewer.
        mediaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)
                        || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                    updateSelectionState(0);
                    reloadFiles();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // The "file" data scheme is required for these media broadcasts, which carry file URIs, to
        // match. The receiver is registered on each resume and unregistered in onPause, so one is
        // active at a time.
        filter.addDataScheme("file");
        registerReceiver(mediaReceiver, filter);

        groupManager.log(AnalyticsEvent.SCREEN_VIEW);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // No extra handling; the list and dialogs stay as they are.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the selected item.
        outState.putInt("ImageSelectActivity.current_id", FileSelectActivity.this.currentId);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // The superclass result is kept as the fallback for ids other than 0 and 1.
        Dialog dialog = super.onCreateDialog(id);

        switch (id) {
        case 0:
            // Id 0 shows a storage access error and id 1 an application error; dismissing either
            // closes this activity.
            dialog = DialogFactory.createErrorDialog(
                    this,
                    getString(R.string.n28_2_err_storage),
                    getString(R.string.n28_6_msg_err_storage_access));

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    FileSelectActivity.this.finish();
                }
            });
            break;
        case 1:
            dialog = DialogFactory.createErrorDialog(
                    this,
                    getString(R.string.n17_9_app_error),
                    getString(R.string.n17_11_msg_app_error));

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    FileSelectActivity.this.finish();
                }
            });
            break;
        default:
            break;
        }

        return dialog;
    }

    /**
     * オプションメニュー生成処理.
     * <p>
     * &#064;param menu メニューのインフレータ
     *
     * @return 生成結果
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // メニューボタンを追加する
        getMenuInflater().inflate(R.menu.menu_cloud, menu);
        // 参照先ディレクトリの選択
        getMenuInflater().inflate(R.menu.menu_select_category, menu);

        super.onCreateOptionsMenu(menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }


    /**
     * オプションメニュー選択処理.
     *
     * @param item 選択されたメニュー
     * @return 選択結果
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == R.id.action_select_category) {
            // A fresh selector replaces the current one, so onPause cancels the dialogs of the
            // latest instance.
            categoryDialog = new FolderSelector(this, 1);
            categoryDialog.show(new CategorySelectListener(this));
            return true;
        } else if (itemId == R.id.action_cloud) {
            String eventName = "DocumentCloudServiceSelect";
            EventReporter event = EventReporter.getInstance();
            event.addEvent(eventName, 1);
            event.send();

            // The cloud action does not return here; it falls through to the superclass result.
            Intent intent = new Intent(getApplication(), CloudServiceListActivity.class);
            intent.putExtra("target", 1);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismiss the loading dialog.
        if (progressDialog != null) {
            DialogFactory.dismiss(progressDialog);
            progressDialog = null;
            updateSelectionState(2);
        } else {
            updateSelectionState(1);
        }

        if (mediaReceiver != null) {
            unregisterReceiver(mediaReceiver);
            mediaReceiver = null;
        }

        // Both folder dialogs are cancelled if showing, so neither stays open over the paused
        // screen.
        if (categoryDialog.primaryDialog != null && categoryDialog.primaryDialog.isShowing()) {
            categoryDialog.primaryDialog.cancel();
        }
        if (categoryDialog.secondaryDialog != null && categoryDialog.secondaryDialog.isShowing()) {
            categoryDialog.secondaryDialog.cancel();
        }
    }

}
