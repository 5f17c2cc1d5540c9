/*
 * Lists document files in a ListView and reloads the list on each resume, as well as on media scan
 * completion or unmount broadcasts while the screen is in front. startLoading cancels any earlier
 * load, shows a cancellable progress dialog and runs a FileLoadTask on a new thread that shares
 * fileList with this activity. populateList attaches a MediaListAdapter and the click, long-click
 * and scroll listeners, then restores the saved position from the static savedIndex/hasSavedIndex
 * pair. applySelection updates that pair from onPause and the media receiver, and onCreate can
 * also set it from the saved-state bundle. The options menu opens a category dialog, or a cloud
 * service list when the cloud menu is inflated.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.app.AlertDialog;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import category.CategoryDialogController;
import arc.network.ArcSystemUtils;
import dialog.DialogHelper;
import feature.FeatureFlags;
import file.FileListModel;
import app.media.MediaFiles;
import app.media.MimeTypes;
import app.printer.notify.PrinterSettings;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import listener.CategorySelectListener;
import listener.FileItemClickListener;
import listener.FileItemLongClickListener;
import listener.FileListScrollListener;
import listener.FileLoadTask;
import app.log.AppLog;
import path.PathFormatter;
import app.analytics.AnalyticsLogger;

public class FileSelectActivity extends BaseActivity {
    /**
     * Shared with the load thread: getView reads its items under synchronized(fileList), and
     * cancelling the progress dialog sets its cancelled flag.
     */
    public FileListModel fileList = new FileListModel();

    public TextView noFileText = null;

    public ListView fileListView = null;

    /* 現在選択されているアイテムの位置保持用 */
    public static int savedIndex = 0;

    /**
     * Static like savedIndex, so the remembered position outlives this instance. populateList
     * restores it only when this flag is true and the index fits the current list.
     */
    public static boolean hasSavedIndex = false;

    /**
     * Copied into savedIndex by applySelection(1) and written to the saved-state bundle.
     */
    public int currentIndex;

    public TextView folderText;

    /* ロード実行中のThread保持用 */
    public Thread loadThread = null;

    /**
     * When getView receives a recycled row while this is false, it returns the row unchanged and
     * sets the flag back to true, so exactly one bind is skipped.
     */
    public boolean reloadPending = true;

    /**
     * Set in onResume and unregistered and cleared in onPause, so it is non-null only while the
     * screen is resumed.
     */
    public BroadcastReceiver mediaReceiver = null;

    /**
     * onPause treats a non-null dialog as a load that may be in progress and discards the saved
     * position in that case.
     */
    public AlertDialog progressDialog = null;

    /* パスをフォーマット */
    public PathFormatter pathFormatter = null;

    /* カテゴリ選択Dialog */
    public CategoryDialogController categoryController = null;

    public static void populateList(FileSelectActivity activity) {
        // MediaListAdapter is an inner class, so it is created through the activity instance and
        // reads that activity's fileList and reloadPending.
        MediaListAdapter adapter = activity.new MediaListAdapter(activity);
        activity.fileListView.setAdapter(adapter);
        activity.fileListView.setOnScrollListener(new FileListScrollListener(activity));

        // item click listener
        activity.fileListView.setOnItemClickListener(new FileItemClickListener(activity));

        // item long-click listener
        if (!FeatureFlags.isLongPressDisabled()) {
            activity.fileListView.setOnItemLongClickListener(new FileItemLongClickListener(activity));
        }
        if (activity.fileList.getCount() > 0) {
            // A saved index inside [0, count-1] is restored; otherwise the last row is selected.
            // For example, with 5 files and savedIndex 7 or -1, row 4 is selected; with no files,
            // no selection is made.
            if (hasSavedIndex && savedIndex >= 0 && savedIndex <= activity.fileList.getCount() - 1) {
                activity.fileListView.setSelection(savedIndex);
            }
            else {
                activity.fileListView.setSelection(activity.fileList.getCount() - 1);
            }
        }
        // 現在選択中のフォルダパスを表示
        activity.folderText.setText(activity.pathFormatter.getDisplayPath());
    }

    /**
     * Reason 0 (media change) and reason 2 (pause during a load) both clear the saved position to
     * -1 and not-saved. Reason 1 (an ordinary pause) records currentIndex. Any other value leaves
     * both fields unchanged.
     */
    public void applySelection(int reason) 
    {
        switch (reason)
        {
            case 2:
                savedIndex = -1;
                hasSavedIndex = false;
                break;

            case 0:
                savedIndex = -1;
                hasSavedIndex = false;
                break;

            case 1:
                // when on pause
                savedIndex = currentIndex;
                hasSavedIndex = true;
                break;
        }
    }

    public final void startLoading() {
        // Interrupting only signals the old load thread and does not wait for it, so it may keep
        // running briefly while the new one starts.
        if (loadThread != null) {
            loadThread.interrupt();
        }

        if (fileListView != null) {
            // Detaching the adapter keeps the list from reading fileList while it is being
            // reloaded.
            fileListView.setAdapter(null);
        }

        // A dialog left over from an earlier load is dismissed so that two progress dialogs never
        // stack.
        if (progressDialog != null && progressDialog.isShowing()) {
            DialogHelper.dismiss(progressDialog);
        }

        String message = getString(R.string.n24_3_msg_processing);

        progressDialog = DialogHelper.createProgressDialog(this, message, true);
        // Cancelling, for example with back, flags fileList as cancelled and interrupts whichever
        // thread loadThread currently holds.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // load中にバック等でDialogをキャンセルした時に呼ばれる
                fileList.cancelled = true;

                if (loadThread != null) {
                    loadThread.interrupt();
                }
            }
        });
        progressDialog.show();

        // The task receives this activity, so it works on this activity's fields from its own
        // thread.
        loadThread = new Thread(new FileLoadTask(this));
        loadThread.start();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onAttachedToWindow()
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bundle key must match the one written in onSaveInstanceState.
        savedIndex = -1;
        // Each creation resets savedIndex to -1, and only a bundle with the key sets it again and
        // marks it saved; hasSavedIndex otherwise keeps its static value.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("ImageSelectActivity.current_id")) {
                savedIndex = savedInstanceState.getInt("ImageSelectActivity.current_id");
                hasSavedIndex = true;
            }
        }

        pathFormatter = new PathFormatter(1);
        // カテゴリ選択Dialog用のController生成
        categoryController = new CategoryDialogController(this, 1);

        setContentView(R.layout.activity_file_select);
        // ActionBarの設定
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n52_1_doc_title);
        setSupportActionBar(toolbar);

        noFileText = (TextView) findViewById(R.id.fileS_txt_nofile);
        fileListView = (ListView) findViewById(R.id.id_inside_smartpc_document_data_list);
        // Over-scroll effects are turned off for the list.
        fileListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        folderText = (TextView) findViewById(R.id.fileS_txt_current_folder);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    public Dialog onCreateDialog(int id) {
        // Ids 0 and 1 always replace whatever the base class returned, and other ids return the
        // base result. Id 0 reports a storage access error and id 1 an application error, and
        // dismissing either one finishes the activity.
        Dialog dialog = super.onCreateDialog(id);

        switch (id) {
            case 0:
                dialog = DialogHelper.createTitledDialog(this, this.getString(R.string.n28_2_err_storage),
                        this.getString(R.string.n28_6_msg_err_storage_access));
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        // ダイアログ消滅時にActivityを終了させる
                        finish();
                    }
                });
                break;
            case 1:
                dialog = DialogHelper.createTitledDialog(this, this.getString(R.string.n17_9_app_error),
                        this.getString(R.string.n17_11_msg_app_error));
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        // ダイアログ消滅時にActivityを終了させる
                        finish();
                    }
                });
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // クラウドサービス利用の有無を確認
        if (!ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
            MenuInflater inflaterCloud = getMenuInflater();
            inflaterCloud.inflate(R.menu.menu_cloud, menu);
        }
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_select_category, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_select_category) {
            // A new controller replaces the one from onCreate, so onPause closes the dialogs of
            // the most recently shown controller.
            categoryController = new CategoryDialogController(this, 1);

            // カテゴリ選択ダイアログを表示
            categoryController.show(new CategorySelectListener(this));
            return true;
        }
        else if (id == R.id.action_cloud) {
            // Records the action and initialises storage before starting the cloud list with
            // target 1. This branch does not return true, so the result comes from the base class.
            PrinterSettings printerSettings = PrinterSettings.getInstance();
            printerSettings.recordAction("DocumentCloudServiceSelect");
            printerSettings.initStorage();
            Intent activityIntent = new Intent(this.getApplication(), CloudServiceListActivity.class);
            activityIntent.putExtra("target", 1);
            startActivity(activityIntent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // A non-null dialog means a load may be running: the dialog is dismissed and the position
        // is dropped (reason 2). Otherwise currentIndex is kept (reason 1). The load thread itself
        // is not interrupted here.
        if (progressDialog != null) {
            // ロード中の場合はダイアログを閉じる
            DialogHelper.dismiss(progressDialog);
            progressDialog = null;

            applySelection(2);
        }
        else {
            applySelection(1);
        }

        // Unregistering pairs with the registration in onResume, and clearing the field prevents a
        // second unregister.
        if (mediaReceiver != null) {
            unregisterReceiver(mediaReceiver);
            mediaReceiver = null;
        }

        // カテゴリ選択Dialogが表示中の場合は閉じる
        CategoryDialogController controller = categoryController;
        // categoryController is set in onCreate, so it is non-null here; only category and detail
        // dialogs that are currently showing are cancelled.
        AlertDialog categoryDialog = controller.categoryDialog;
        if (categoryDialog != null && categoryDialog.isShowing()) {
            controller.categoryDialog.cancel();
        }
        AlertDialog detailDialog = controller.detailDialog;
        if (detailDialog != null && detailDialog.isShowing()) {
            controller.detailDialog.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsLogger.logScreenView("DocumentGroups");
        // Every resume reloads, so returning from another screen always refreshes the list.
        startLoading();

        mediaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // A finished media scan or an unmount invalidates the list, so the saved position
                // is cleared and the list is loaded again.
                if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED) || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                    applySelection(0);
                    startLoading();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // These media broadcasts carry a file: URI for the volume, so without this data scheme the
        // filter would not match them.
        filter.addDataScheme("file");
        registerReceiver(mediaReceiver, filter);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The key must stay identical to the one onCreate reads back.
        outState.putInt("ImageSelectActivity.current_id", currentIndex);
    }

    // lists files and folders for displaying on a list
    public class MediaListAdapter extends BaseAdapter {
        public LayoutInflater inflater = null;

        public MediaListAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Reports zero rows while fileList is null.
            return (fileList != null) ? fileList.getCount() : 0;
        }

        @Override
        public Object getItem(int position) {
            // No item object is exposed, so the click listeners must use the position against
            // fileList.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            ViewHolder holder;

            // A fresh row is inflated without a parent, and its two views are cached in a
            // ViewHolder stored as the row's tag.
            if (v == null) {
                v = inflater.inflate(R.layout.list_item_file_layout, null);

                // limit the number of references to widgets lookup
                holder = new ViewHolder();
                holder.thumbnailView = (ImageView) v.findViewById(R.id.file_thumb);
                holder.nameView = (TextView) v.findViewById(R.id.file_name);

                v.setTag(holder);
            }
            else if (!reloadPending) {
                reloadPending = true;
                return v;
            }
            else {
                holder = (ViewHolder) v.getTag();
            }

            try {
                String name;
                // The name is read under the same lock the loader can hold. Any failure, such as
                // an index that has gone out of range during a reload, gives a null name and
                // therefore a blank label.
                synchronized (fileList) {
                    try {
                        name = fileList.items.get(position).name;
                    } catch (Exception e) {
                        name = null;
                    }
                }
                holder.nameView.setText(name);

                // The icon is chosen by the type code that MimeTypes returns for the path's
                // extension. Codes 1 to 4 each map to one drawable, and any other code clears the
                // image.
                switch (MimeTypes.getFileTypeForExtension(MediaFiles.getFileExtension(fileList.getPath(position)))) {
                    case 1:
                        holder.thumbnailView.setImageResource(R.drawable.id0902_10);
                        break;

                    case 2:
                        holder.thumbnailView.setImageResource(R.drawable.id0902_08);
                        break;

                    case 3:
                        holder.thumbnailView.setImageResource(R.drawable.id0902_07);
                        break;

                    case 4:
                        holder.thumbnailView.setImageResource(R.drawable.id0902_09);
                        break;

                    default:
                        holder.thumbnailView.setImageBitmap(null);
                        break;
                }
            }
            catch (Exception e) {
                e.toString();
                int level = AppLog.level;
            }

            return v;
        }
    }

    /**
     * Holds the row's thumbnail and name views so that recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public ImageView thumbnailView;

        public TextView nameView;
    }
}
