/*
 * Shows the contents of one cloud storage folder as a selectable list, with the screen logic
 * delegated to a presenter that calls back through the MainView methods implemented here. The
 * presenter is kept in ResultCache under a key saved in the instance state, so a recreated
 * activity reattaches to the same presenter; the cache entry is removed only when the activity
 * finishes. For sign-in, showMessage writes the service id, target and print mode to the
 * "authorizingCondition" preferences and opens a browser. onCreate and onResume read them back,
 * and onResume reads the redirect's status from the returned ACTION_VIEW intent. Download, viewer,
 * preview and print screens are started with request codes, and onActivityResult routes each
 * result back to the presenter together with pendingIndex. The footer's selection count is kept in
 * selectedCount and selectionState.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import app.dialog.AlertDialogBuilder;
import app.widget.AlertDialogHelper;

import app.analytics.AnalyticsLogger;
import app.cloud.ThumbnailCache;
import app.printer.ui.ResultCache;
import cloud.CloudContentPresenter;
import app.view.MainPresenterBase;
import app.view.MainView;
import printer.Printer;
import app.dialog3.DialogUtils;
import app.printer.discovery2.PrintServerDeviceInfo;
import app.printer.discovery2.PrinterDeviceInfo;
import app.exif.ImageData;
import app.ui.handlers.CloudListClickListener;
import app.media.MediaFiles;
import app.media.MimeTypes;
import l7.ScreenRouter;
import app.webarchive.ImportItem;
import app.webarchive.JobOptions;
import app.webarchive.PrintJobInfo;
import app.webarchive.UriListParcelable;
import base.PresenterBase;
import app.print.intent.PrintIntentHelper;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.helper.FileListAdapter;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * クラウドブラウズ画面のActivityクラスです.
 *
 * <p>主な役割は以下です.
 *
 * <ul>
 *     <li>一覧表示されるオブジェクトの取り扱い（一覧取得、選択）
 *     <li>ポップアップダイアログの表示
 * </ul>
 */
public class CloudContentListActivity extends PrinterConnectActivity implements MainView {

    /* Default of selection cloud activity */
    private static final int DEFAULT_CLOUD_ACTIVITY = 0;

    /* Activity indentify */
    private static final int REQ_DOWNLOADCONTENT = 1;
    /**
     * Started by shareImage; its result goes to presenter.onProgress with pendingIndex, whether or
     * not result data is present.
     */
    private static final int REQ_PRINTPREVIEW = 2;
    /**
     * Started by showItems when the current printer is a PrinterDeviceInfo or
     * PrintServerDeviceInfo; only a RESULT_OK reply clears the selection count.
     */
    private static final int REQ_QR_CODE_CAPTURE = 3;
    private static final int REQ_VIEW_PREVIEW = 4;
    /**
     * Started by showItems for PrintPreviewActivity and PrinterMainActivity; the reply's
     * "printing.result" extra decides whether the selection is cleared or updated.
     */
    private static final int REQ_PRINT = 9;

    /**
     * 一覧Footer
     */
    public LinearLayout footerLayout;

    /**
     * 全選択ボタン
     */
    public View selectAllButton;

    /**
     * アクションバー
     */
    public LinearLayout actionLayout;

    /**
     * 空ラベル
     */
    public TextView emptyText;

    /**
     * List管理
     */
    public ListView listView;

    /**
     * List Adapter
     *
     * <p>各Itemの表示及びItem詳細の表示を処理するためのアダプタです
     */
    public FileListAdapter adapter;

    /**
     * 画面用Presente
     *
     * <p>Viewへの表示処理などを実行するためのPresenterのインスタンスです
     *
     * @see CloudContentPresenter
     */
    public MainPresenterBase presenter;

    /**
     * 選択アイコン
     */
    public ImageView countIcon;

    /**
     * 選択数
     */
    public TextView countText;

    /* *
     * Identify selection target
     */
    public int target = DEFAULT_CLOUD_ACTIVITY;
    /**
     * Comes from the "cloudPrintMode" extra, or from the "cloudPrintTarget" preference after
     * sign-in; a value of 1 makes showItems treat the request as target 1.
     */
    public int cloudPrintMode = DEFAULT_CLOUD_ACTIVITY;

    /* *
     * Selection service id
     */
    public String serviceId;
    /**
     * Handed to the presenter as the folder to list; set to an empty string when the screen comes
     * back from sign-in.
     */
    public String entryId;
    /**
     * Taken from the "serviceName" preferences during sign-in, otherwise from the "selected.name"
     * extra, and shown as the toolbar title.
     */
    public String title;

    /**
     * The position of loading screen
     */
    public LinearLayout loadingLayout;
    /**
     * Class name plus a random UUID, so that each screen instance has its own ResultCache entry;
     * the key is saved in onSaveInstanceState and read back in onCreate.
     */
    public String presenterKey;
    /**
     * Index handed over by the presenter in showImage, showResultDialog and shareImage and passed
     * back with the matching result; while it is still -1, download results are ignored.
     */
    public int pendingIndex = -1;
    /** 1 while the footer shows a selection count, else 0 (see setSelectedCount). */
    public int selectionState;
    /**
     * Set from the "printing.result" extra of a REQ_PRINT reply; together with RESULT_OK it
     * decides whether the selection is cleared.
     */
    public boolean printingFinished;

    /** ProgressDialog */
    public AlertDialogHelper progressDialog = null;

    /**
     * Selected URIs are saved in onSaveInstanceState only while this is above zero.
     */
    public int selectedCount;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list_linear);
        footerLayout = findViewById(R.id.layout_footer);
        selectAllButton = findViewById(R.id.button_select_all);
        actionLayout = findViewById(R.id.action_layout);
        emptyText = findViewById(R.id.empty_message);
        loadingLayout = findViewById(R.id.layout_overlay);

        // 選択数
        selectAllButton.setEnabled(false);

        // 空ラベル
        emptyText.setVisibility(View.INVISIBLE);

        // ToolBar
        Intent extras = getIntent();

        // When the sign-in flag is set, the screen was opened again during the browser sign-in
        // that showMessage started, so target and serviceId come from the values stored there and
        // entryId is emptied. cloudPrintMode is still read from the intent.
        SharedPreferences authorizingCondition = getApplicationContext().getSharedPreferences("authorizingCondition", Context.MODE_PRIVATE);
        if (authorizingCondition.getBoolean("onAuthorizing", false)) {
            target = getApplicationContext().getSharedPreferences("authorizingCondition", Context.MODE_PRIVATE).getInt("printTarget", 0);
            cloudPrintMode = extras.getIntExtra("cloudPrintMode", DEFAULT_CLOUD_ACTIVITY);
            serviceId = getApplicationContext().getSharedPreferences("authorizingCondition", Context.MODE_PRIVATE).getString("serviceId", null);
            entryId = "";
        } else {
            target = extras.getIntExtra("target", DEFAULT_CLOUD_ACTIVITY);
            cloudPrintMode = extras.getIntExtra("cloudPrintMode", DEFAULT_CLOUD_ACTIVITY);
            serviceId = extras.getStringExtra("selected.service.id");
            entryId = extras.getStringExtra("selected.entry.id");
        }

        Toolbar toolbar = findViewById(R.id.my_toolbar);

        // The flag is read again here, so the title follows the same choice as the block above:
        // the stored service name during sign-in, else the "selected.name" extra.
        title = getApplicationContext().getSharedPreferences("authorizingCondition", Context.MODE_PRIVATE).getBoolean("onAuthorizing", false) ?
                getApplicationContext().getSharedPreferences("serviceName", Context.MODE_PRIVATE).getString("keyServiceName", null) : extras.getStringExtra("selected.name");

        toolbar.setTitle(title);
        setSupportActionBar(toolbar);

        Printer printer = printerManager.getCurrentPrinter();

        // 一覧表示のList管理TableView(ListView)
        listView = findViewById(R.id.list);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The tapped row's position goes unchanged to presenter.onTabSelected.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                presenter.onTabSelected(index);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                // Fires when the last row is in view and the list is not empty. For example, with
                // firstVisibleItem 10, visibleItemCount 5 and totalItemCount 15, onRefresh is
                // called. It is called on every scroll callback while the end stays visible, so it
                // can run more than once.
                if (totalItemCount != 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                    presenter.onRefresh();
                }
            }
        });

        // リストアダプタ
        ThumbnailCache.initCache();
        // The inflater is set before the adapter is attached to the list, because the adapter
        // builds its rows with it.
        adapter = new FileListAdapter();
        adapter.inflater = LayoutInflater.from(this);
        listView.setAdapter(adapter);

        // 一覧の個数用Icon
        countIcon = findViewById(R.id.footer_count_icon);
        countText = findViewById(R.id.footer_count);

        // INVISIBLE keeps the footer's space while nothing is selected, and setSelectedCount later
        // makes the items VISIBLE. GONE is used when selection is not offered for this target.
        if (target == DEFAULT_CLOUD_ACTIVITY) {
            // 一覧の個数用テキスト
            countText.setVisibility(View.INVISIBLE);
            countIcon.setVisibility(View.INVISIBLE);
        } else {
            countText.setVisibility(View.GONE);
            countIcon.setVisibility(View.GONE);
        }

        // Only target 0 offers selection: its select-all button forwards to presenter.onResume.
        // Every other target hides the whole footer, the button and the action bar.
        if (target == DEFAULT_CLOUD_ACTIVITY) {
            selectAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onResume();
                }
            });
        } else {
            // 選択ボタン群を非表示に
            footerLayout.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
        }
        //    Presenter初期化処理

        if (null == savedInstanceState) {
            // Presenter作成
            presenter = new CloudContentPresenter(getApplicationContext(), adapter, target, serviceId, entryId);
            // Key生成
            presenterKey = CloudContentListActivity.class.getName() + UUID.randomUUID();
            // Presenterを登録
            ResultCache.instance.putEntry(presenterKey, presenter);
        } else {
            // presenterのキーを画面で保持
            presenterKey = savedInstanceState.getString(CloudContentListActivity.class.getName());
            // Key指定でPresenterオブジェクト取得
            PresenterBase cachedPresenter = ResultCache.instance.getEntry(presenterKey);
            // If the cache has no MainPresenterBase under the saved key, a new presenter is built
            // with the current identifiers and stored under the same key.
            if (!(cachedPresenter instanceof MainPresenterBase)) {
                // 取得できない場合は再生成
                presenter = new CloudContentPresenter(getApplicationContext(), adapter, target, serviceId, entryId);
                ResultCache.instance.putEntry(presenterKey, presenter);
            } else {
                presenter = (MainPresenterBase) cachedPresenter;
            }

            // 選択のリストを保持
            ArrayList<Uri> ids;
            // This list is null when nothing was selected, because onSaveInstanceState writes it
            // only when selectedCount is positive; it is passed to the presenter as it is.
            ids = savedInstanceState.getParcelableArrayList("CloudContentListActivity.KEY_SELECTED_URI_LIST");
            presenter.onItemsLoaded(ids);
        }
        // Attached only after the presenter has been chosen on both paths; onDestroy detaches it.
        presenter.attachView(this);
    }

    @Override
    public final void onPause() {
        super.onPause();
        presenter.pause();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume's getIntent see the newest one, such as the
        // ACTION_VIEW redirect that comes back from the sign-in browser.
        setIntent(intent);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // キーを保持
        outState.putString(CloudContentListActivity.class.getName(), presenterKey);

        // 選択のリストを保持
        if (selectedCount > 0) {
            ArrayList<Uri> selectedList = new ArrayList<>();
            ArrayList<Uri> savedUrisList = new ArrayList<>();
            selectedList.clear();
            savedUrisList.clear();
            // Only rows that are selected and have a URI are saved; selected rows without a URI
            // are lost across recreation.
            for (ImportItem item : adapter.items) {
                if (item.selected && item.uri != null) {
                    savedUrisList.add(item.uri);
                }
            }
            outState.putParcelableArrayList("CloudContentListActivity.KEY_SELECTED_URI_LIST", savedUrisList);
        }
    }

    @Override
    public final void onDestroy() {
        // The view is always detached, but the cached presenter is dropped only when the activity
        // is finishing, so a configuration change can reuse it.
        presenter.detachView();
        if (isFinishing()) {
            ResultCache.instance.removeEntry(presenterKey);
        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();

        AnalyticsLogger.logScreenView("CloudContentsList");

        // Back from sign-in: the flag is cleared first, so any later resume takes the normal
        // presenter.resume path. The identifiers are reloaded from the values that showMessage
        // stored.
        if (getApplicationContext().getSharedPreferences("authorizingCondition", Context.MODE_PRIVATE).getBoolean("onAuthorizing",false)) {
            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("authorizingCondition", Context.MODE_PRIVATE).edit();
            editor.putBoolean("onAuthorizing", false);
            editor.apply();
            target = getApplicationContext().getSharedPreferences("authorizingCondition", Context.MODE_PRIVATE).getInt("printTarget", 0);
            cloudPrintMode = getApplicationContext().getSharedPreferences("authorizingCondition", Context.MODE_PRIVATE).getInt("cloudPrintTarget", 0);
            serviceId = getApplicationContext().getSharedPreferences("authorizingCondition", Context.MODE_PRIVATE).getString("serviceId", null);
            entryId = "";

            Intent onResumeIntent = getIntent();
            String onResumeAction = onResumeIntent.getAction();
            if (Intent.ACTION_VIEW.equals(onResumeAction)) {
                // Clearing the action keeps this redirect from being handled again on the next
                // resume.
                onResumeIntent.setAction(null);

                final Uri data = onResumeIntent.getData();
                if (data != null) {
                    // The redirect may report its result as "status" or "code". Only the exact
                    // string "200" counts as success, so a missing parameter, null data or any
                    // other value all go to onStart.
                    String code = data.getQueryParameter("status");
                    if (code == null) {
                        code = data.getQueryParameter("code");
                    }
                    // For example, "...?status=200" calls onResult with the restored target and
                    // serviceId, while "?code=401" or a URI with neither parameter calls onStart.
                    if (!"200".equals(code)) {
                        presenter.onStart();
                    } else {
                        presenter.onResult(target, serviceId);
                    }
                } else {
                    presenter.onStart();
                }
            } else {
                // Resumed with the flag set but no redirect intent, for example when the user
                // returns from the browser without finishing; enableActions closes the screen.
                enableActions();
            }
        } else {
            presenter.resume();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 結果受取
        super.onActivityResult(requestCode, resultCode, data);

        // ダウンロード結果
        if (requestCode == REQ_DOWNLOADCONTENT) {
            // A download result is passed on only when reply data exists, an index is pending and
            // the "downloaded.file.path" extra is present; the resultCode goes along unchecked.
            if (null != data) {
                if (pendingIndex >= 0) {
                    // ダウンロードしたパスを処理しに渡す
                    Uri path = data.getParcelableExtra("downloaded.file.path");
                    if (null != path) {
                        presenter.onImageSelected(path, resultCode, pendingIndex);
                    }
                }
            }
        }
        if (requestCode == REQ_PRINTPREVIEW) { // プレビュー結果
            presenter.onProgress(resultCode, pendingIndex);
        }
        if (requestCode == REQ_QR_CODE_CAPTURE) {
            if (resultCode == RESULT_OK) {
                // The count is cleared before the presenter is notified, so the footer no longer
                // holds the old number.
                selectedCount = 0;
                presenter.onDestroy();
            }
        }
        if (requestCode == REQ_PRINT) {
            if (null != data) {
                printingFinished = data.getBooleanExtra("printing.result", false);
                boolean notification = data.getBooleanExtra("notification.flg", false);
                // Stays null when the print reply carries no image data, and is then passed to
                // onItemsChanged as null.
                ArrayList<Uri> payload = null;
                if (notification) {
                    AnalyticsLogger.logEvent("in_app_print_finish", null);
                }
                // Only a RESULT_OK reply with printing finished clears the selection. Any other
                // reply hands the returned items back, for example three ImageData entries
                // becoming three URIs in the same order.
                if (resultCode == RESULT_OK && printingFinished) {
                    selectedCount = 0;
                    presenter.onDestroy();
                } else {
                    ArrayList<ImageData> params = data.getParcelableArrayListExtra("params.RESULT_PARAMS_IMAGE_DATA");
                    if (null != params) {
                        payload = new ArrayList<>();
                        for (ImageData imageData : params) {
                            payload.add(imageData.uri);
                        }
                    }
                    presenter.onItemsChanged(payload, params);
                }
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // メニュー作成
        boolean isMenuPrepared = presenter.onPrepareMenu(menu);
        // Whatever the presenter returns decides, under the Android menu contract, whether the
        // options menu is shown.
        return isMenuPrepared;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // アイテム選択時

        // 取得
        final int itemId = item.getItemId();

        boolean isOptionItemSelected = presenter.onOptionsItemSelected(itemId);

        // Items the presenter does not consume fall through to the default handling, such as the
        // toolbar's home button.
        return isOptionItemSelected || super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // MainPresenterのonMenuCreatedを実施
        presenter.onMenuCreated(menu);

        // Always returns true, so the menu stays displayable after the presenter has adjusted it.
        return true;
    }

    @Override
    public final void setMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.drawer_main, menu);
    }

    @Override
    public final void hideProgress() {
        // The field is cleared after dismissal, so repeated calls do nothing.
        if (progressDialog != null) {
            DialogUtils.dismissSafely(progressDialog);
            progressDialog = null;
        }
    }

    @Override
    public final void showError(String url) {
        // Opens the URL in a Chrome custom tab and then closes this screen. If Chrome cannot be
        // started, a plain ACTION_VIEW browser intent is tried. If that fails too, an error dialog
        // with an OK button is shown instead.
        try {
            openInCustomTab(url);
            enableActions();
        } catch (android.content.ActivityNotFoundException ex) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                openIntent(intent, "LaunchBrowser");
                enableActions();
            } catch (android.content.ActivityNotFoundException ex2) {
                AlertDialogBuilder builder = new AlertDialogBuilder(this);
                builder.setMessage(R.string.pos_270_0061_2)
                        .setPositiveButton(R.string.dialog_ok, new CloudListClickListener(this))
                        .create().show();
            }
        }
    }

    @Override
    public final void showPair(String jobType, String cmdType) {
        // Opens another instance of this screen for a subfolder: jobType becomes the entry id and
        // cmdType the title, while target, mode and service id are carried over.
        Intent intent = new Intent(this, CloudContentListActivity.class);
        intent.putExtra("target", target);
        intent.putExtra("cloudPrintMode", cloudPrintMode);
        intent.putExtra("selected.name", cmdType);
        intent.putExtra("selected.entry.id", jobType);
        intent.putExtra("selected.service.id", serviceId);
        startActivity(intent);
    }

    @Override
    public final void showImage(Uri fpath, int subId) {
        // Remembers the row index, logs the file format found from the MIME type, and picks the
        // next screen from the printer type. PrinterDeviceInfo and PrintServerDeviceInfo go to the
        // local preview in MainActivity. Any other printer goes to LocalFileConverterActivity for
        // paths ending in ".pdf", compared in lowercase, so "Report.PDF" matches, and to
        // RemoteFileConverterActivity otherwise.
        pendingIndex = subId;
        String strPath = fpath.getPath();

        ContentResolver cr = getContentResolver();
        String mimeType = MediaFiles.getMimeType(cr, fpath);
        int fileType = MimeTypes.getFileTypeForMime(mimeType);
        PrinterConnectActivity.logFileFormat(fileType);

        // The copy keeps the extras this screen was started with; the cloud flag and service id
        // are added on top.
        Intent intent = PrintIntentHelper.copyIntent(getIntent());
        Printer pi = printerManager.getCurrentPrinter();

        if (pi instanceof PrinterDeviceInfo || pi instanceof PrintServerDeviceInfo) {
            intent.setClass(this, MainActivity.class);
            intent.putExtra("next_fragment", ScreenRouter.ScreenType.SCN007_PREVIEW_LOCAL);
        } else {
            final String toLowerCase = strPath.toLowerCase(Locale.ENGLISH);
            if (toLowerCase.endsWith(".pdf")) {
                intent.setClass(this, LocalFileConverterActivity.class);
            } else {
                intent.setClass(this, RemoteFileConverterActivity.class);
            }
        }
        intent.putExtra("is.cloud.print", true);
        intent.putExtra("selected.service.id", serviceId);
        // The print parameters are read, given the file URI and written back, because they travel
        // inside the intent.
        PrintJobInfo params = PrintIntentHelper.getPrintParams(intent);
        params.imageUri = fpath;
        PrintIntentHelper.setPrintParams(intent, params);

        startActivityForResult(intent, REQ_VIEW_PREVIEW);
    }

    @Override
    public final void showMessage(String url) {
        // Each value is saved before the browser opens, so that when the sign-in redirect reopens
        // or resumes this screen, onCreate and onResume can restore the service, target and print
        // mode. They live in the same "authorizingCondition" file that onResume reads.
        SharedPreferences authorizingCondition = getApplicationContext().getSharedPreferences("authorizingCondition", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = authorizingCondition.edit();
        editor.putBoolean("onAuthorizing", true);
        editor.apply();
        final String key = "serviceId";
        String value = serviceId;
        editor = getApplicationContext().getSharedPreferences("authorizingCondition", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
        final String keyArea = "printTarget";
        int valueArea = target;
        editor = getApplicationContext().getSharedPreferences("authorizingCondition", Context.MODE_PRIVATE).edit();
        editor.putInt(keyArea, valueArea);
        editor.apply();
        final String keyCloudMode = "cloudPrintTarget";
        int valueCloud = cloudPrintMode;
        editor = getApplicationContext().getSharedPreferences("authorizingCondition", Context.MODE_PRIVATE).edit();
        editor.putInt(keyCloudMode, valueCloud);
        editor.apply();

        // Unlike showError, a successful custom tab launch leaves this screen open, so that
        // onResume can handle the redirect when it comes back.
        try {
            openInCustomTab(url);
        } catch (android.content.ActivityNotFoundException ex) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                openIntent(intent, "LaunchBrowser");
                enableActions();
            } catch (android.content.ActivityNotFoundException ex2) {
                AlertDialogBuilder builder = new AlertDialogBuilder(this);
                builder.setMessage(R.string.pos_270_0061_2)
                        .setPositiveButton(R.string.dialog_ok, new CloudListClickListener(this))
                        .create().show();
            }
        }
    }

    @Override
    public final void updateMenu(Menu menu) {
        MenuItem item = null;

        // A null menu or a menu without the sort item is ignored; otherwise the item gets its
        // normal icon and is enabled, the reverse of inflateMenu.
        if (menu != null) {
            item = menu.findItem(R.id.action_sort);

            if (item != null) {
                item.setIcon(R.drawable.gm_ic_apps_white_24);
                item.setEnabled(true);
            }

        }    }

    @Override
    public final void showEmpty() {
        // A confirmation dialog: the positive button forwards to presenter.onPause, and the
        // negative button cancels the dialog.
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(null)
                .setMessage(R.string.pos_270_0064)
                .setPositiveButton(R.string.s_dialog_010, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        presenter.onPause();
                    }
                })
                .setNegativeButton(R.string.s_dialog_011, new CancelClickListener())
                .create()
                .show();
    }

    @Override
    public final void showLoading() {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(null)
                .setMessage(R.string.pss_xxx_0045)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Both target and print mode 0 lead back to the image picker, and any
                        // other combination to the document picker. CLEAR_TOP with SINGLE_TOP
                        // reuses an existing instance of the picker and removes the screens above
                        // it.
                        if ( target == DEFAULT_CLOUD_ACTIVITY && cloudPrintMode == DEFAULT_CLOUD_ACTIVITY ) {
                            Intent intent = new Intent(new Intent(CloudContentListActivity.this, ImageSelectActivity.class));
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(CloudContentListActivity.this, DocumentSelectActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        }
                    }
                })
                .create()
                .show();
    }

    @Override
    public final void showConfirm(String url, String contentName) {
        // カスタムタイトル利用の場合のDialogの作成
        View customTitle = LayoutInflater.from(this).inflate(R.layout.textview_taker_auth, null);
        TextView disaplayText = customTitle.findViewById(R.id.dialogTitle);
        disaplayText.setText(String.format(getString(R.string.pos_270_0062), url));

        TextView messageText = customTitle.findViewById(R.id.dialogMessage);
        messageText.setText(contentName);

        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
        alertDialogBuilder.setTitle(null)
                .setView(customTitle)
                .setPositiveButton(R.string.s_dialog_010, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        presenter.onPause();
                    }
                })
                .setNegativeButton(R.string.s_dialog_011, new DismissCancelListener())
                .create()
                .show();

    }

    /**
     * タブブラウザ表示用の処理
     *
     * @param startUrl 表示するURL
     */
    public final void openInCustomTab(@NonNull String startUrl) {
        // The package is fixed to Chrome, so launchUrl throws ActivityNotFoundException when
        // Chrome cannot handle it; callers catch that and try a plain browser intent.
        final CustomTabsIntent customTabsIntent =
                new CustomTabsIntent.Builder()
                        .setShowTitle(true)
                        .setToolbarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                        .build();
        customTabsIntent.intent.setPackage("com.android.chrome");
        customTabsIntent.launchUrl(this, Uri.parse(startUrl));
    }

    /**
     * コンテンツのダウンロード画面を開く
     */
    @Override
    public final void showResultDialog(int subId, String fileId, String fileName) {
        // The download screen gets the file id and name; its reply comes back as
        // REQ_DOWNLOADCONTENT and is matched to the row through pendingIndex.
        pendingIndex = subId;
        Intent intent = new Intent(this, CloudContentDownloadActivity.class);
        intent.putExtra("target", target);
        intent.putExtra("cloudPrintMode", cloudPrintMode);
        intent.putExtra("selected.service.id", serviceId);
        intent.putExtra("selected.entry.id", fileId);
        intent.putExtra("selected.name", fileName);
        startActivityForResult(intent, REQ_DOWNLOADCONTENT);
    }

    /**
     * OKボタンのみのダイアログを表示する.
     */
    @Override
    public final void showRetry() {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(null)
                .setMessage(R.string.pss_xxx_0045)
                .setPositiveButton(R.string.dialog_ok, new NoOpClickListener())
                .create()
                .show();
    }

    /**
     * 確認ダイアログを表示し、OK押下時にPresenterへ通知する.
     */
    @Override
    public final void showStatusDialog(final int whereTo, final String keyOne, final String keyTwo) {
        // The three values are passed back to the presenter unchanged when the positive button is
        // pressed; the negative button has no listener and only closes the dialog.
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(null)
                .setMessage(R.string.pos_270_0067)
                .setPositiveButton(R.string.s_dialog_010, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        presenter.onDialogResult(whereTo, keyOne, keyTwo);
                    }
                })
                .setNegativeButton(R.string.s_dialog_011, null)
                .create()
                .show();
    }

    /**
     * NoOpClickListener.
     */
    public static final class NoOpClickListener implements DialogInterface.OnClickListener {
        /**
         * Leaves the click empty, because AlertDialog closes itself after a button press.
         */
        @Override
        public void onClick(final DialogInterface dialog, final int which) {

        }
    }

    /**
     * DismissCancelListener.
     */
    public static final class DismissCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // Cancelling, unlike dismissing, also runs any cancel listener set on the dialog.
            dialog.cancel();
        }
    }

    /**
     * Cancel click listener.
     */
    public static final class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // Cancels the dialog the same way as DismissCancelListener.
            dialog.cancel();
        }
    }

    @Override
    public final void closeDrawer() {
        // The list becomes INVISIBLE rather than GONE, so the empty message shows in its place and
        // the layout keeps its space.
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(R.string.pss_xxx_0051);
        listView.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void showConnectionError() {
        // Logs the error screen and shows a dialog whose OK button closes this screen;
        // disableActions and showServiceError do the same.
        AnalyticsLogger.logScreenView("CloudConnectionError");

        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(null)
                .setMessage(R.string.pos_270_0066)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .create()
                .show();
    }

    @Override
    public final void setSelectedCount(int percent) {
        // Target 1 ignores the call entirely, so neither selectedCount nor selectionState changes.
        if (target == 1) {
            return;
        }

        // For example, 3 enables select-all, shows the count text formatted with 3 and sets
        // selectionState to 1, while 0 disables the button, hides the count and sets it back to 0.
        selectedCount = percent;
        if (selectedCount == DEFAULT_CLOUD_ACTIVITY) {
            selectAllButton.setEnabled(false);
            countText.setVisibility(View.INVISIBLE);
            countIcon.setVisibility(View.INVISIBLE);
            selectionState = DEFAULT_CLOUD_ACTIVITY;
        } else {
            selectAllButton.setEnabled(true);
            countText.setText(String.format(getString(R.string.pss_xxx_0034), selectedCount));
            countText.setVisibility(View.VISIBLE);
            countIcon.setVisibility(View.VISIBLE);
            selectionState = DEFAULT_CLOUD_ACTIVITY + 1;
        }
    }

    @Override
    public final void hideKeyboard() {
        // Shows the same dialog and picker navigation as showLoading.
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(null)
                .setMessage(R.string.pss_xxx_0045)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if ( target == DEFAULT_CLOUD_ACTIVITY && cloudPrintMode == DEFAULT_CLOUD_ACTIVITY) {
                            Intent intent = new Intent(new Intent(CloudContentListActivity.this, ImageSelectActivity.class));
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(CloudContentListActivity.this, DocumentSelectActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        }
                    }
                })
                .create()
                .show();
    }

    @Override
    public final void clearFields() {
        // プログレスを表示しない場合の処理
        if (null != loadingLayout) {
            // Hides the loading overlay; onShown shows it again, and a missing overlay is ignored.
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void showSuccess() {
        // selectedCount is adjusted by one on each deselection, and by refreshList on each
        // selection. It is reset to 0 only in setSelectedCount and after a finished print.
        selectedCount--;
        // The adapter is redrawn so that the row reflects its new selection state.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void inflateMenu(Menu menu){
        MenuItem item = null;

        if (menu != null) {
            // アイコンを設定
            item = menu.findItem(R.id.action_sort);

            if (item != null) {
                // アイコンを設定
                item.setIcon(R.drawable.gm_ic_apps_white_24_disable);
                item.setEnabled(false);
            }
        }
    }

    @Override
    public final void disableActions() {
        AnalyticsLogger.logScreenView("CloudConnectionError");

        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(null)
                .setMessage(R.string.pos_270_0066)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .create()
                .show();
    }

    // ローディング画面を表示する.
    @Override
    public final void onShown() {
        if (null != loadingLayout) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void enableActions() {
        if (progressDialog != null) {
            // The progress dialog is dismissed, if present, before the screen finishes, which
            // happens on every call.
            progressDialog.dismiss();
        }
        finish();
    }

    @Override
    public final void shareImage(Uri fpath, int subId) {
        pendingIndex = subId;
        // Opens the viewer on a single file: the URI goes into both URI lists, and the title,
        // subtitle and the four flags are cleared.
        Intent intent = PrintIntentHelper.copyIntent(getIntent());
        intent.setClass(this, ViewerActivity.class);

        ArrayList<Uri> temp = new ArrayList<>(Collections.singletonList(fpath));
        ArrayList<Uri> uriList = new ArrayList<>(Collections.singletonList(fpath));
        UriListParcelable uriWrapper = new UriListParcelable();
        UriListParcelable.UriListData viewerData = uriWrapper.data;
        viewerData.uris = uriList;
        viewerData.extraUris = temp;
        viewerData.title = null;
        viewerData.flagOne = false;
        viewerData.flagTwo = false;
        viewerData.flagThree = false;
        viewerData.flagFour = false;
        viewerData.subtitle = null;
        PrintIntentHelper.setViewerParams(intent, uriWrapper);

        // rangeEnd is fixed to 0 here, whereas showItems puts the computed target there; mediaType
        // carries the service id.
        JobOptions params = PrintIntentHelper.getMiscParams(intent);
        params.rangeEnd = 0;
        params.collate = true;
        params.mediaType = serviceId;
        // copies carries the selection flag from setSelectedCount, 0 or 1.
        params.copies = selectionState;
        PrintIntentHelper.setMiscParams(intent, params);
        startActivityForResult(intent, REQ_PRINTPREVIEW);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed on key-up and left to the presenter, so the activity's default
        // back handling is not run for it; other keys and key-down events go to super.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    presenter.onBackPressed();
                    return true;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void showItems(ArrayList<ImageData> payload) {
        int fileType;
        int digit;
        int requestCode;

        Intent intent = PrintIntentHelper.copyIntent(getIntent());
        Printer pi = printerManager.getCurrentPrinter();

        // The target is used unless print mode 1 forces 1. For example, target 0 with mode 1 gives
        // 1, and target 0 with mode 0 gives 0.
        digit = target;
        if (cloudPrintMode == 1) {
            digit = 1;
        }

        // Three routes: target 0 with a PrinterDevice opens the print preview. PrinterDeviceInfo
        // or PrintServerDeviceInfo open the preview in MainActivity, logging file formats only for
        // target 1. Any other printer logs every item and opens PrinterMainActivity.
        if (digit == 0 && pi instanceof PrinterDevice) {
            intent.setClass(this, PrintPreviewActivity.class);
            requestCode = REQ_PRINT;
        } else if (pi instanceof PrinterDeviceInfo || pi instanceof PrintServerDeviceInfo) {
            if (digit == 1) {
                // logFileFormat is called once per item, in payload order.
                for (ImageData data : payload) {
                    ContentResolver cr = getContentResolver();
                    String mimeType = MediaFiles.getMimeType(cr, data.uri);
                    fileType = MimeTypes.getFileTypeForMime(mimeType);
                    PrinterConnectActivity.logFileFormat(fileType);
                }
            }
            intent.setClass(this, MainActivity.class);
            intent.putExtra("next_fragment", ScreenRouter.ScreenType.MAIN_PREVIEW_VIEW);
            requestCode = REQ_QR_CODE_CAPTURE;
        } else {
            for (ImageData data : payload) {
                final ContentResolver cr = getContentResolver();
                final String mimeType = MediaFiles.getMimeType(cr, data.uri);
                fileType = MimeTypes.getFileTypeForMime(mimeType);
                PrinterConnectActivity.logFileFormat(fileType);
            }
            intent.setClass(this, PrinterMainActivity.class);
            requestCode = REQ_PRINT;
        }
        PrintJobInfo printJob = PrintIntentHelper.getPrintParams(intent);
        // The whole list goes into the print parameters; the computed target goes into rangeEnd
        // and the selection flag into copies.
        printJob.items = payload;
        PrintIntentHelper.setPrintParams(intent, printJob);

        JobOptions params = PrintIntentHelper.getMiscParams(intent);
        params.rangeEnd = digit;
        params.mediaType = serviceId;
        params.collate = true;
        params.copies = selectionState;
        PrintIntentHelper.setMiscParams(intent, params);

        startActivityForResult(intent, requestCode);
    }

    @Override
    public final void showServiceError() {
        AnalyticsLogger.logScreenView("CloudConnectionError");

        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(null)
                .setMessage(R.string.pos_270_0066)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .create()
                .show();
    }

    @Override
    public final void refreshList() {
        // Each selection adds one to the count and redraws the list; showSuccess takes one away.
        selectedCount++;
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void openSettings() {
        // Only redraws the list from the adapter's current data.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void finishView() {
        // A cancellable progress dialog: cancelling it notifies presenter.onStop. It is kept in
        // progressDialog so that hideProgress or enableActions can dismiss it later.
        progressDialog = DialogUtils.createProgressDialog(this, getString(R.string.s_ids_0029), true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                presenter.onStop();
                dialog.cancel();
            }
        });
        progressDialog.show();

    }
}
