/*
 * Lists one folder of a cloud storage service, lets the user pick images or open documents from
 * it, and passes the picks on to viewer, converter or print screens. Nearly every decision is made
 * by a presenter: list taps, scrolling to the end, menu actions, the back key and activity results
 * all go to it, and it calls back through the CloudContentListView methods to change the screen or
 * start the next activity. The presenter is kept in PresenterRegistry under a per-instance key
 * that survives recreation through the saved state, and it is removed only when the activity
 * really finishes. Sign-in uses an external browser: the "authorizingCondition" preferences carry
 * the service ID, the print target and an in-progress flag across that round trip, and onResume
 * reads the callback URI to report success or failure.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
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

import analytics.AnalyticsTracker;

import basepresenter.CloudPresenterBase;

import cloudcontent.CloudContentListPresenter;
import cloudcontent.CloudContentListView;

import cloudpresenter.CloudContentListPresenterImpl;

import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import devicefeatures.DeviceFeatures;

import devices.Printer;

import app.dialog.AlertDialogBuilder;

import dialogfactory.DialogFactory;

import eventlog.EventLogger;

import eventlogger.EventLoggerBuilder;

import imagedata.ImageData;

import intenthelper.IntentHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper.ContentListAdapter;

import navigation.FragmentNavigation;

import networkdevice.NetworkDevice;

import printerinfo.PrinterDevice;
import printerinfo.PrinterInfoLoader;

import printparams.ImagePrintRequest;
import printparams.MiscParams;
import printparams.PrintParams;

import screentracking.ScreenTracker;

import uicommon.ActivityLaunchHelper;
import uicommon.PresenterRegistry;

/**
 * Cloudコンテンツ一覧画面.
 */
public class CloudContentListActivity extends BaseActivity implements CloudContentListView {
    // Presenterのキャッシュキーを保存するためのキー
    private static final String KEY_PRESENTER = "jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.CloudContentListActivity";
    // 選択画像もしくは選択ドキュメント数
    public int                     selectedCount;
    /**
     * Print button row, shown only when target is 0; for any other target it is hidden together
     * with nextButton and commonButtonArea.
     */
    public LinearLayout            printButtonArea;
    public View                    nextButton;
    public LinearLayout            commonButtonArea;
    public TextView                noContentsText;
    /**
     * Progress area switched by showLoading and hideLoading, both of which check it for null
     * first.
     */
    public LinearLayout            loadingArea;
    // Cloud用のServiceId
    public String                  serviceId;
    // Cloud用のコンテントアイテムのId
    public String                  entryId;
    /**
     * Toolbar title, taken from the launching intent or, during sign-in, from the "serviceName"
     * preferences.
     */
    public CharSequence            title;
    // 遷移先(画像選択・ドキュメント選択)を格納
    public int                     target = 0;
    /**
     * List of cloud entries; taps go to presenter.onItemSelected, and reaching the last row
     * triggers presenter.loadMore.
     */
    public ListView                contentList;
    // コンテンツリスト要素
    public ContentListAdapter      adapter;
    /**
     * Selection badge icon, shown together with selectCountText only while at least one item is
     * selected on an image screen.
     */
    public ImageView               selectImageView;
    public TextView                selectCountText;
    // Progress画面
    public android.app.AlertDialog progressDialog = null;
    /**
     * Index of the list item whose download, viewer or converter call is outstanding.
     * startDownload, openViewer and openConverter set it, and it goes back to the presenter with
     * the result. The value -1 means none has been started, and download results are ignored while
     * it is negative.
     */
    public int                     pendingIndex = -1;
    /**
     * Owns the list data and the flow logic; this activity only forwards events to it and carries
     * out the view calls it makes back.
     */
    public CloudContentListPresenter presenter;
    /**
     * Registry key for this screen's presenter: KEY_PRESENTER plus a random UUID, so the separate
     * instance that openFolder starts for each subfolder never shares a presenter with its parent.
     */
    public String cacheKey;

    /**
     * 画面生成時の処理.
     * @param savedInstanceState シーケンス処理間で保持されたデータ
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cloud_content_list);
        // Viewの生成とインスタンス化
        printButtonArea = findViewById(R.id.print_button_area);
        nextButton = findViewById(R.id.btn_next);
        commonButtonArea = findViewById(R.id.common_button_area);
        noContentsText = findViewById(R.id.no_contents);
        loadingArea = findViewById(R.id.loading_area);

        // Next stays disabled until updateSelectedCount reports at least one selection.
        nextButton.setEnabled(false);
        noContentsText.setVisibility(View.INVISIBLE);

        final Intent intent = getIntent();
        // During a sign-in round trip the current intent no longer describes this screen, so the
        // target and service ID come from the preferences written by startAuthorization, and
        // entryId is set to the empty string.
        if (isAuthorizing()) {
            target = getApplicationContext().getSharedPreferences("authorizingCondition", Context.MODE_PRIVATE).getInt("printTarget", 0);
            serviceId = getAuthorizingServiceId();
            entryId = "";
        } else {
            target = intent.getIntExtra("target", 0);
            serviceId = intent.getStringExtra("selected.service.id");
            entryId = intent.getStringExtra("selected.entry.id");
        }

        final Toolbar  mToolbar = findViewById(R.id.toolbar);
        if (isAuthorizing()) {
            // Read from a separate preferences file; the title is null if no service name was ever
            // stored there.
            title = getApplicationContext().getSharedPreferences("serviceName", Context.MODE_PRIVATE).getString("keyServiceName", null);
        } else {
            title = intent.getStringExtra("selected.name");
        }
        mToolbar.setTitle(title);
        setSupportActionBar(mToolbar);

        // The printer is read once here, and the item and next-button listeners below keep using
        // this instance for the life of the activity.
        final PrinterInfoLoader loader = new PrinterInfoLoader(MyApplication.getAppContext());
        final Printer printer = loader.getCurrentPrinter();
        contentList = findViewById(R.id.cloud_content_list);
        contentList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                presenter.onItemSelected(position,printer);
            }
        });
        contentList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                // nop
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                // 一番下までスクロールされた場合は続きを取得
                if (totalItemCount != 0 && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                    presenter.loadMore();
                }
            }
        });
        adapter =  new ContentListAdapter(this);
        contentList.setAdapter(adapter);

        selectImageView = findViewById(R.id.img_select_pic);
        selectCountText = findViewById(R.id.img_num_select);

        // For images the count badge is INVISIBLE, so it keeps its layout space and can appear
        // without shifting the layout. For other targets it is GONE for good.
        if (target == 0) {
            selectCountText.setVisibility(View.INVISIBLE);
            selectImageView.setVisibility(View.INVISIBLE);
        } else {
            selectCountText.setVisibility(View.GONE);
            selectImageView.setVisibility(View.GONE);
        }

        // Only the image flow has a Next action; it asks the presenter to proceed with the printer
        // captured above.
        if (target == 0) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    presenter.onNextClicked(printer);
                }
            });
        } else {
            printButtonArea.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            commonButtonArea.setVisibility(View.GONE);
        }

        EventLogger eventLogger = new EventLoggerBuilder(getApplication()).build();
        if (savedInstanceState == null) {
            // On a fresh start a new presenter gets the adapter and the resolved target, service
            // and entry, and is stored under a new unique key.
            presenter = new CloudContentListPresenterImpl(getApplicationContext(), adapter, target, serviceId, entryId, eventLogger);
            cacheKey = KEY_PRESENTER + UUID.randomUUID();
            PresenterRegistry.instance.presenters.put(cacheKey, presenter);
        } else {
            // On recreation the key saved by onSaveInstanceState finds the surviving presenter. If
            // the registry lost it, or it holds another presenter type, a new one is built and
            // stored under the same key, so the cast below cannot fail.
            cacheKey = savedInstanceState.getString(KEY_PRESENTER);
            CloudPresenterBase obj = PresenterRegistry.instance.find(cacheKey);
            if (!(obj instanceof CloudContentListPresenter)) {
                obj = new CloudContentListPresenterImpl(getApplicationContext(), adapter, target, serviceId, entryId, eventLogger);
                PresenterRegistry.instance.presenters.put(cacheKey, obj);
            }
            presenter = (CloudContentListPresenter)obj;
            // Whatever onSaveInstanceState put under this key, or null if it wrote nothing, is
            // handed to the presenter to rebuild its selection.
            final ArrayList<Uri> uriList = savedInstanceState.getParcelableArrayList("CloudContentListActivity.KEY_SELECTED_URI_LIST");
            presenter.restoreSelectedUris(uriList);
        }
        // Attached last, so every view, the adapter and the listeners exist before the presenter
        // can call back.
        presenter.attachView(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // LogにCloudコンテンツの画面であるタグを付与
        ScreenTracker.sendScreen("CloudContentsList");
        AnalyticsTracker.trackScreen("CloudContentsList");

        // The flag is cleared first, so only the first resume after returning from the browser
        // handles the sign-in result; later resumes go to presenter.resume.
        if (isAuthorizing()) {
            // プリファランス"onAuthorizing"を"false"に
            setAuthorizing(false);
            target = getApplicationContext().getSharedPreferences("authorizingCondition", Context.MODE_PRIVATE).getInt("printTarget", 0);
            serviceId = getAuthorizingServiceId();
            entryId = "";
            Intent intent = getIntent();
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                // Clearing the action marks this callback intent as consumed.
                intent.setAction(null);
                Uri uri = intent.getData();
                if (uri != null) {
                    // 表示処理
                    String status = uri.getQueryParameter("status");
                    if (status == null) {
                        status = uri.getQueryParameter("code");
                    }
                    if ("200".equals(status)) {
                        presenter.onAuthorized(serviceId,target);
                    } else {
                        presenter.onAuthorizationFailed();
                    }
                } else {
                    presenter.onAuthorizationFailed();
                }
            } else {
                // 認証結果のVIEWインテント以外で復帰した場合はActivityを終了する
                dismissAndFinish();
            }
        } else {
            // A normal resume lets the presenter refresh or continue its own loading.
            presenter.resume();
        }
    }

    /**
     * 一時停止時の処理.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Lets the presenter stop or hold work while the screen is hidden.
        presenter.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so the onResume that follows sees the browser's VIEW
        // callback through getIntent.
        setIntent(intent);
    }
    /**
     * 破棄時の処理.
     */
    @Override
    public void onDestroy() {
        // The presenter is told on every destroy, including rotation, but is taken out of the
        // registry only when the activity is finishing. A configuration change therefore keeps the
        // same presenter for the recreated instance.
        presenter.destroy();

        if (isFinishing()) {
            PresenterRegistry.instance.presenters.remove(cacheKey);
        }
        super.onDestroy();
    }

    /**
     *  選択数により選択ボタンの活性化処理.
     *  @param selectedCount 選択数
     */
    @Override
    public void updateSelectedCount(int selectedCount) {
        // Only target 1 is ignored here; target 0 and any other value update the count and the
        // Next button.
        if (target == 1) {
            return;
        }

        this.selectedCount = selectedCount;
        // Zero hides the badge and disables Next, and selectState mirrors this as 0 or 1 for the
        // intents built in openViewer and startPrint.
        if (selectedCount == 0) {
            nextButton.setEnabled(false);
            selectCountText.setVisibility(View.INVISIBLE);
            selectImageView.setVisibility(View.INVISIBLE);
            selectState = 0;
        } else {
            nextButton.setEnabled(true);
            // The count is put into the localized images string. For example, 3 fills its format
            // placeholder with 3.
            selectCountText.setText(String.format(getString(R.string.n3_3_images), selectedCount));
            selectCountText.setVisibility(View.VISIBLE);
            selectImageView.setVisibility(View.VISIBLE);
            selectState = 1;
        }
    }

    /**
     * 他Activityからの戻り値を受け取ります.
     * @param requestCode startActivityForResult()に渡したリクエストコード
     * @param resultCode  結果コード
     * @param data        Intent を含めてデータを返す
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Download result (started by startDownload). It is passed on only when data came back, a
        // pending index exists and the "downloaded.file.path" extra holds a URI.
        if (requestCode == 1) {
            if (data != null && pendingIndex >= 0) {
                // パスを取得
                final Uri path = data.getParcelableExtra("downloaded.file.path");
                if (path != null) {
                    presenter.onFileDownloaded(path,resultCode,pendingIndex);
                }
            }
        }

        // Viewer result (started by openViewer). The result code always reaches the presenter with
        // the pending index, even when no data is returned.
        if (requestCode == 2) {
            presenter.onViewerResult(resultCode,pendingIndex);
        }

        // Preview on the network-device path (startPrint request 3). Only RESULT_OK counts as a
        // finished print, which resets the local count.
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                selectedCount = 0;
                presenter.onPrintFinished();
            }
        }

        // Print preview or printer main screen (startPrint request 9). A finished print needs both
        // RESULT_OK and a true "printing.result"; any other return goes back to the list.
        if (requestCode == 9) {
            if (data != null) {
                // PRINT導線を終了する場合
                boolean start_print = data.getBooleanExtra("printing.result", false);
                if (resultCode == Activity.RESULT_OK && start_print) {
                    selectedCount = 0;
                    presenter.onPrintFinished();
                } else {
                    // On return without printing, each returned ImageData gives its exchangeUri.
                    // For example, two items whose exchange URIs are A and B produce [A, B]. The
                    // presenter gets both lists, or null for both when the extra is missing.
                    final ArrayList<ImageData> imageData = data.getParcelableArrayListExtra(
                            "params.RESULT_PARAMS_IMAGE_DATA");
                    final ArrayList<Uri> copyFileList;
                    if (imageData != null) {
                        copyFileList = new ArrayList<>();
                        for (final ImageData pitem : imageData) {
                            copyFileList.add(pitem.exchangeUri);
                        }
                    } else {
                        copyFileList = null;
                    }

                    presenter.onPrintReturned(copyFileList,imageData);
                }
            }
        }
    }
    /**
     *【override】
     * メニュー生成時の処理.
     * @param menu 画面に表示するメニュー
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The presenter decides what the menu holds, usually by calling createLogoutMenu.
        return presenter.createOptionsMenu(menu);
    }

    /**
     * メニュー選択時の処理.
     * @param item 選択されたメニュー
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        // Items the presenter does not claim fall through to the default handling, such as the
        // toolbar's home action.
        if (presenter.handleOptionsItem(id)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * メニュー表示直前の処理.
     * @param menu 画面に表示するメニュー
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        presenter.prepareOptionsMenu(menu);
        // Always returns true, so the menu is shown after the presenter has enabled or disabled
        // its items.
        return true;
    }

    /**
     *【override】
     * キーイベントをハンドル.
     * @param event KeyEvent
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // 戻るキーの処理はPresenterに委ねる
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Consuming the key-up event stops the default back handling, which acts on key up, so
            // the presenter alone decides whether to go up a level, clear or finish.
            presenter.onBackKey();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * 保存対象のデータをセット.
     * @param outState インスタンス配下に保存されるデータ
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The registry key is the only thing that lets the recreated activity find this presenter
        // again.
        outState.putString(KEY_PRESENTER, cacheKey);
        // Runs only when something is selected; in that case a newly created list is stored under
        // the key that onCreate reads back.
        if (selectedCount > 0) {
            // 選択クリア
           final ArrayList<Uri> uriList = new ArrayList<>();
           final ArrayList<Uri> items = new ArrayList<>();
           uriList.clear();
           items.clear();
           outState.putParcelableArrayList("CloudContentListActivity.KEY_SELECTED_URI_LIST", items);
        }
    }

    /**
     * サインアウト確認ダイアログを表示.
     */
    @Override
    public void confirmSignOut() {
        // Plain sign-out prompt with no account shown; Yes tells the presenter to log out, and No
        // just closes the dialog.
        new AlertDialogBuilder(this)
                .setTitle(null)
                .setMessage(R.string.n90_12_signout_confirm)
                .setPositiveButton(R.string.n69_28_yes, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(final android.content.DialogInterface dialog, final int whichButton) {
                        presenter.logout();
                    }
                })
                .setNegativeButton(R.string.n69_29_no, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(final android.content.DialogInterface dialog, final int whichButton) {
                    dialog.cancel();
                }
                })
                .create().show();
    }

    /**
     * サインアウト確認ダイアログ（アカウント有）を表示.
     * @param serviceName サービス名
     * @param userId      ユーザーID
     */
    @Override
    public void confirmLogout(String serviceName,String userId) {
        // ログアウト確認ダイアログ
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent because the dialog attaches the view itself.
        View dialogLayout = inflater.inflate(R.layout.dialog_logout_confirmation_with_user_id, null);
        TextView logoutText = dialogLayout.findViewById(R.id.logout_confirmation_text);
        // The service name is put into the sign-out message, and the user ID is shown separately
        // below it.
        logoutText.setText(String.format(getString(R.string.n90_18_signout_with_account), serviceName));
        TextView userText = dialogLayout.findViewById(R.id.user_id);
        userText.setText(userId);
        new AlertDialogBuilder(this)
                .setTitle(null)
                .setView(dialogLayout)
                .setPositiveButton(R.string.n69_28_yes, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(final android.content.DialogInterface dialog, final int whichButton) {
                        presenter.logout();
                    }
                })
                .setNegativeButton(R.string.n69_29_no, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final android.content.DialogInterface dialog, final int whichButton) {
                        dialog.cancel();
                    }
                })
                .create().show();
    }

    /**
     * ログアウトメニューを生成.
     * @param menu 画面に表示するメニュー
     */
    @Override
    public void createLogoutMenu (Menu menu) {
        // Adds the logout item; the enable and disable methods below change its icon and state
        // afterwards.
        getMenuInflater().inflate(R.menu.menu_logout, menu);
    }

    /**
     * ログアウトメニューを無効化.
     * @param menu 画面に表示するメニュー
     */
    @Override
    public void disableLogoutMenu (Menu menu) {
        // Null-safe on both the menu and the item, so it can be called before the menu exists; the
        // icon is swapped so the disabled state is visible.
        if(menu != null) {
            MenuItem logoutItem = menu.findItem(R.id.action_logout);
            if(logoutItem != null) {
                logoutItem.setIcon(R.drawable.btn_logout_unavailable);
                logoutItem.setEnabled(false);
            }
        }
    }

    /**
     * ログアウトメニューを有効化.
     * @param menu 画面に表示するメニュー
     */
    @Override
    public void enableLogoutMenu (Menu menu) {
        // Mirror of disableLogoutMenu: same null checks, with the available icon and the item
        // enabled.
        if(menu != null) {
            MenuItem logoutItem = menu.findItem(R.id.action_logout);
            if(logoutItem != null) {
                logoutItem.setIcon(R.drawable.btn_logout_available);
                logoutItem.setEnabled(true);
            }
        }
    }

    /**
     * Cloudサービスへの接続失敗ダイアログを表示.
     */
    @Override
    public void showCloudConnectionError() {
        // Logに接続エラーのタグを付与
        ScreenTracker.sendScreen("CloudConnectionError");
        AnalyticsTracker.trackScreen("CloudConnectionError");
        new AlertDialogBuilder(this)
                .setTitle(null)
                .setMessage(R.string.n90_4_failed_connect_cloud_service)
                .setPositiveButton(R.string.n7_18_ok, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(final android.content.DialogInterface dialog, final int whichButton) {
                    finish();
                }
            }).create().show();
    }

    /**
     * ブラウザ起動エラーダイアログ表示.
     */
    public final void showBrowserError() {
        // Shown when no browser could be started; OK closes any progress dialog and finishes.
        new AlertDialogBuilder(this)
                .setMessage(R.string.n22_21_msg_cant_open_web_browser)
                .setPositiveButton(R.string.n7_18_ok,  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissAndFinish();
                    }
                })
                .create().show();
    }

    /**
     * URLをブラウザで開いて画面を終了.
     * @param url 表示するURL
     */
    @Override
    public void openBrowser(String url) {
        // Chrome is tried first as a custom tab. If it is missing, a plain VIEW intent goes to any
        // browser. This screen finishes once either one has been started, and the error dialog is
        // shown only when both fail.
        try {
            openCustomTab(url);
            dismissAndFinish();
        } catch (ActivityNotFoundException ex) {
            // if Chrome is not available, open URL with default browser.
            try {
                launchActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), new ActivityLaunchHelper(), "LaunchBrowser");
                dismissAndFinish();
            } catch (ActivityNotFoundException notFoundEx) {
                showBrowserError();
            }
        }
    }

    /**
     * Cloudサービス認証要求通信を開始.
     * @param authUrl 認証URL
     */
    @Override
    public void startAuthorization(String authUrl) {
        // The flag and the values below are written before the browser opens, so onCreate and
        // onResume can restore this screen's state when the callback returns.
        setAuthorizing(true);
        // サービスプリファランスを保存
        String serviceId = this.serviceId;
        SharedPreferences pref = getApplicationContext().getSharedPreferences("authorizingCondition", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("serviceId",serviceId);
        editor.apply();
        // 認証時遷移を保存
        int target = this.target;
        SharedPreferences prefCondition = getApplicationContext().getSharedPreferences("authorizingCondition", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorCondition = prefCondition.edit();
        editorCondition.putInt("printTarget",target);
        editorCondition.apply();
        // If the custom tab opens, this activity stays alive to receive the callback in
        // onNewIntent. On the fallback browser path it finishes right after launching.
        try {
            openCustomTab(authUrl);
        } catch (ActivityNotFoundException ex) {
            // if Chrome is not available, open URL with default browser.
            try {
                launchActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl)), new ActivityLaunchHelper(), "LaunchBrowser");
                dismissAndFinish();
            } catch (ActivityNotFoundException notFoundEx) {
                showBrowserError();
            }
        }
    }

    /*
     * 保存された認証のためのサービスIDを取得する
     */
    public final String getAuthorizingServiceId()
    {
        // Returns null if no sign-in has stored a service ID yet.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("authorizingCondition", Context.MODE_PRIVATE);
        return pref.getString("serviceId", null);
    }

    /*
     * プリファランス"onAuthorizing"を取得する
     */
    public final boolean isAuthorizing()
    {
        // Defaults to false, so a first launch is handled as an ordinary folder listing.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("authorizingCondition", Context.MODE_PRIVATE);
        return pref.getBoolean("onAuthorizing", false);
    }

    /*
     * プリファランス"onAuthorizing"を設定する
     */
    public final void setAuthorizing(boolean value)
    {
        // apply writes to disk in the background, but the new value is visible at once to later
        // reads such as isAuthorizing in the same process.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("authorizingCondition", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("onAuthorizing", value);
        editor.apply();
    }

    /**
     * Custom Tab で認証画面を開く.
     */
    public final void openCustomTab(@NonNull String authUrl) {
        // Builds a custom tab that shows the page title and has the toolbar tinted with the app
        // colour.
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .setShowTitle(true)
                .setToolbarColor(ContextCompat.getColor(getApplicationContext(), R.color.color47))
                .build();
        // Pinning the package to Chrome makes launchUrl throw ActivityNotFoundException when
        // Chrome is absent, which is what triggers the fallbacks in openBrowser and
        // startAuthorization.
        customTabsIntent.intent.setPackage("com.android.chrome");
        customTabsIntent.launchUrl(this, Uri.parse(authUrl));
    }

    /**
     * Cloudコンテント更新処理.
     */
    @Override
    public void refreshList() {
        // The adapter is shared with the presenter, which changes its data; this only redraws the
        // rows.
        adapter.notifyDataSetChanged();
    }

    /**
     * プログレスダイアログ.
     */
    @Override
    public void showProgress() {
        // プログレスダイアログの作成
        progressDialog = DialogFactory.createProgressDialog(this,getString(R.string.n90_3_server_connect_processing),true);
        // Cancelling the dialog with back or an outside touch also asks the presenter to stop the
        // server request.
        progressDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            public void onCancel (android.content.DialogInterface dialog) {
                presenter.cancelConnection();
                dialog.cancel();
            }
        });
        // プログレスダイアログの表示
        progressDialog.show();
    }
    /**
     * プログレスダイアログ非表示.
     */
    @Override
    public void hideProgress() {
        // Safe to call repeatedly: the field is cleared, so a second call does nothing.
        if (progressDialog != null) {
            DialogFactory.dismiss(progressDialog);
            progressDialog = null;
        }
    }
    /**
     * ローディング表示.
     */
    @Override
    public void showLoading() {
        // Unlike the modal progress dialog, this in-layout area does not block the list.
        if (loadingArea != null) {
            loadingArea.setVisibility(View.VISIBLE);
        }
    }
    /**
     * ローディング非表示.
     */
    @Override
    public void hideLoading() {
        if (loadingArea != null) {
            loadingArea.setVisibility(View.GONE);
        }
    }

    /**
     * 画像選択クリアダイアログ表示.
     * @param target 選択対象
     * @param serviceId サービスID
     * @param entryId 選択されたアイテムのID
     */
    @Override
    public void confirmClear(int target, String serviceId, String entryId) {
        // 確認ダイアログの作成
        new AlertDialogBuilder(this)
                .setTitle(null)
                .setMessage(R.string.n3_5_msg_select_clear)
                .setPositiveButton(R.string.n69_28_yes, new android.content.DialogInterface.OnClickListener() {
                    // The parameters, not the fields, are passed, so the clear uses the values the
                    // presenter supplied; No only closes the dialog.
                    public void onClick(final DialogInterface dialog, final int which) {
                        presenter.clearSelection(target,serviceId,entryId);
                    }
                })
                .setNegativeButton(R.string.n69_29_no, null)
                .create().show();
    }
    /**
     * ダイアログを閉じてFinish
     */
    @Override
    public void dismissAndFinish() {
        // Dismisses directly because the activity is ending; the field is not cleared.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        finish();
    }

    /**
     * 画像の選択カウントをインクリメント.
     */
    @Override
    public void incrementSelectedCount() {
        // Only the counter moves here and the rows are redrawn; the Next button and badge change
        // only through updateSelectedCount.
        selectedCount++;
        adapter.notifyDataSetChanged();
    }
    /**
     * 画像の選択カウントをデクリメント.
     */
    @Override
    public void decrementSelectedCount() {
        // Same as the increment; the presenter must keep it from going below zero.
        selectedCount--;
        adapter.notifyDataSetChanged();
    }

    /**
     * ダウンロード処理用インテント
     * @param entryId ENTRY_ID
     * @param title TITLE
     * @param pendingIndex 待機中のリスナーインデックス
     */
    @Override
    public void startDownload(String entryId, String title,int pendingIndex) {
        // The index is stored before launching so onActivityResult request 1 can tie the
        // downloaded file to its row.
        this.pendingIndex = pendingIndex;
        Intent intent = new Intent(this, CloudContentDownloadActivity.class);
        intent.putExtra("target", target);
        intent.putExtra("selected.service.id", serviceId);
        intent.putExtra("selected.entry.id", entryId);
        intent.putExtra("selected.name", title);

        // Request code 1 routes the result to presenter.onFileDownloaded.
        startActivityForResult(intent,1);
    }

    /**
     * フォルダ再読み込み用インテント
     * @param entryId ENTRY_ID
     * @param title TITLE
     */
    @Override
    public void openFolder(String entryId, String title) {
        // A subfolder opens as a new instance of this activity with the same target and service
        // and the new entry and title; no result is expected.
        final Intent cloudNextIntent = new Intent(CloudContentListActivity.this, CloudContentListActivity.class);
        // 遷移先(画像選択・ドキュメント選択)を引き渡す
        cloudNextIntent.putExtra("target", target);
        cloudNextIntent.putExtra("selected.name", title);
        cloudNextIntent.putExtra("selected.entry.id", entryId);
        cloudNextIntent.putExtra("selected.service.id", serviceId);
        // 画面遷移
        startActivity(cloudNextIntent);

    }

    /**
     * ビューアー用インテント
     * @param uri 表示する画像のUri
     * @param pendingIndex 待機中のリスナーインデックス
     */
    @Override
    public void openViewer(Uri uri,   int pendingIndex) {
        this.pendingIndex = pendingIndex;
        // Built from this screen's intent through IntentHelper and then retargeted to the viewer.
        Intent imageViewerIntent = IntentHelper.createIntent(getIntent());
        // 遷移先を指定
        imageViewerIntent.setClass(this, ViewerActivity.class);

        // The viewer gets one image, the same URI serving as both the source and the exchange
        // entry.
        ArrayList<Uri> uriList = new ArrayList<>(Collections.singletonList(uri));

        ArrayList<Uri> exchangeUriList = new ArrayList<>(Collections.singletonList(uri));
        ImagePrintRequest request = new ImagePrintRequest();
        ImagePrintRequest.ImageList imageList = request.imageList;
        imageList.exchangeUris = exchangeUriList;
        imageList.uris = uriList;
        imageList.extras = null;
        imageList.isEditMode = false;
        imageList.isMultiSelect = false;
        imageList.isFromCamera = false;
        imageList.isFromScan = false;
        IntentHelper.putImagePrintRequest(imageViewerIntent, request);
        // Viewer用固有パラメータを設定
        MiscParams miscParams = IntentHelper.getMiscParams(imageViewerIntent);
        // Target is forced to 0 because the viewer shows an image, and selectState tells it
        // whether anything is already selected.
        miscParams.target = 0;
        miscParams.fromCloud = true;
        miscParams.serviceId = serviceId;
        miscParams.selectState = selectState;
        IntentHelper.putMiscParams(imageViewerIntent, miscParams);
        startActivityForResult(imageViewerIntent, 2);
    }

    /**
     * Converter起動用インテント
     * @param fileName CloudファイルのUri
     * @param pendingIndex 待機中のリスナーインデックス
     */
    @Override
    public void openConverter(Uri fileName,int pendingIndex) {
        // Route: a NetworkDevice printer goes to the main screen's local preview; otherwise a path
        // ending in ".pdf", in any case, uses the local converter and anything else the remote
        // one. For example "/x/Report.PDF" lowercases to "/x/report.pdf" and goes local.
        this.pendingIndex = pendingIndex;
        Intent intent;
        String path = fileName.getPath();
        intent = IntentHelper.createIntent(getIntent());
        PrinterInfoLoader loader = new PrinterInfoLoader(MyApplication.getAppContext());
        Printer printer = loader.getCurrentPrinter();
        if (printer instanceof NetworkDevice) {
            intent.setClass(this, MainActivity.class);
            intent.putExtra("next_fragment", FragmentNavigation.Destination.SCN007_PREVIEW_LOCAL);
        } else {
            // Locale.ENGLISH keeps lowercasing independent of the device language, so the suffix
            // test is stable.
            if (path.toLowerCase(Locale.ENGLISH).endsWith(".pdf")) {
                intent.setClass(this, LocalFileConverterActivity.class);
            } else {
                intent.setClass(this, RemoteFileConverterActivity.class);
            }
        }

        // クラウドファイルかどうかを設定する
        intent.putExtra("is.cloud.print", true);
        intent.putExtra("selected.service.id", serviceId);
        // The cloud file URI goes into the print parameters, which the target screen reads from
        // "params.PRINT".
        PrintParams params = IntentHelper.getPrintParams(intent);
        params.fileUri = fileName;
        intent.putExtra("params.PRINT", params);
        // Request code 4 has no branch in onActivityResult.
        startActivityForResult(intent, 4);
    }

    /**
     * プリントプレビュー画面起動インテント
     * @param copyFileList コピー済コンテントリスト
     */
    @Override
    public void startPrint(ArrayList<ImageData> copyFileList) {
        // The request code picks how the result is read. Images on a PrinterDevice go to print
        // preview (9); a NetworkDevice goes to the main preview (3); anything else goes to the
        // printer main screen (9). The first test wins, so a non-zero target on a PrinterDevice
        // falls to the last branch.
        Intent printIntent = IntentHelper.createIntent(getIntent());

        int requestCode;

        PrinterInfoLoader loader = new PrinterInfoLoader(MyApplication.getAppContext());
        Printer printer = loader.getCurrentPrinter();
        if (target == 0 && printer instanceof PrinterDevice) {
            requestCode = 9;
            printIntent.setClass(this, PrintPreviewActivity.class);
        } else if (printer instanceof NetworkDevice){
            requestCode = 3;
            printIntent.setClass(this, MainActivity.class);
            printIntent.putExtra("next_fragment", FragmentNavigation.Destination.MAIN_PREVIEW_VIEW);
        } else {
            requestCode = 9;
            printIntent.setClass(this, PrinterMainActivity.class);
        }

        // The copied images travel in the print parameters, and the "params.PRINT" extra is
        // overwritten with the filled-in object.
        PrintParams params = IntentHelper.getPrintParams(printIntent);
        params.imageDataList = copyFileList;
        printIntent.putExtra("params.PRINT", params);

        // 固有パラメータを設定
        MiscParams miscParams = IntentHelper.getMiscParams(printIntent);
        // These values let the print screens return to this cloud flow with the same target,
        // service and selection state.
        miscParams.target = target;
        miscParams.serviceId = serviceId;
        miscParams.fromCloud = true;
        miscParams.selectState = selectState;
        IntentHelper.putMiscParams(printIntent, miscParams);
        startActivityForResult(printIntent, requestCode);
    }

    /**
     * クラウドに該当ファイルがない場合の表示
     */
    @Override
    public void showNoContents() {

        // The list is made INVISIBLE rather than GONE, so the layout keeps its size while the
        // message shows.
        noContentsText.setVisibility(View.VISIBLE);
        noContentsText.setText(R.string.n90_7_no_corresponding_file);
        contentList.setVisibility(View.INVISIBLE);
    }

    /**
     * Cloudサービスへの接続失敗のアラートダイアログの表示
     */
    @Override
    public void showCloudConnectionFailure() {
        // Logに接続エラーのタグを付与
        ScreenTracker.sendScreen("CloudConnectionError");
        AnalyticsTracker.trackScreen("CloudConnectionError");
        // Same dialog and logging as showCloudConnectionError; OK finishes the screen.
        new AlertDialogBuilder(this)
                .setTitle(null)
                .setMessage(R.string.n90_4_failed_connect_cloud_service)
                .setPositiveButton(R.string.n7_18_ok, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final android.content.DialogInterface dialog, final int whichButton) {
                        finish();
                    }
                })
                .create().show();
    }

    /**
     * Cloudサービスのエラーのアラートダイアログの表示
     */
    @Override
    public void showCloudServiceError() {
        // Logに接続エラーのタグを付与
        ScreenTracker.sendScreen("CloudConnectionError");
        AnalyticsTracker.trackScreen("CloudConnectionError");
        // Uses the same message and logging as the connection error, so the user sees no
        // difference; OK finishes.
        new AlertDialogBuilder(this)
                .setTitle(null)
                .setMessage(R.string.n90_4_failed_connect_cloud_service)
                .setPositiveButton(R.string.n7_18_ok, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final android.content.DialogInterface dialog, final int whichButton) {
                        finish();
                    }
                })
                .create().show();
    }

    @Override
    public void showStatusUnknownAndReselect() {
        // After the unknown-status notice, OK returns to the selection screen. CLEAR_TOP with
        // SINGLE_TOP reuses an existing instance in the task and removes the screens above it,
        // this one included.
        new AlertDialogBuilder(this)
                .setTitle(null)
                .setMessage(R.string.n4000_044_printer_status_unknown)
                .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (target == 0) {
                            Intent intent = new Intent(new Intent(CloudContentListActivity.this, ImageSelectActivity.class));
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            // Documents go to the document picker when the device feature allows
                            // it, otherwise to the plain file picker.
                            if (DeviceFeatures.isDocumentSelectEnabled()) {
                                intent.setClass(CloudContentListActivity.this, DocumentSelectActivity.class);
                            } else {
                                intent.setClass(CloudContentListActivity.this, FileSelectActivity.class);
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        }
                    }
                })
                .create().show();
    }

    @Override
    public void showStatusUnknownAndSelect() {
        // Identical to showStatusUnknownAndReselect: the same message and the same return to the
        // image, document or file selection screen.
        new AlertDialogBuilder(this)
                .setTitle(null)
                .setMessage(R.string.n4000_044_printer_status_unknown)
                .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (target == 0) {
                            Intent intent = new Intent(new Intent(CloudContentListActivity.this, ImageSelectActivity.class));
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            if (DeviceFeatures.isDocumentSelectEnabled()) {
                                intent.setClass(CloudContentListActivity.this, DocumentSelectActivity.class);
                            } else {
                                intent.setClass(CloudContentListActivity.this, FileSelectActivity.class);
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        }
                    }
                })
                .create().show();
    }

    @Override
    public void showPrinterStatusUnknown() {
        // Notice only: OK just closes the dialog and the user stays on this list.
        new AlertDialogBuilder(this)
                .setTitle(null)
                .setMessage(R.string.n4000_044_printer_status_unknown)
                .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create().show();
    }


}
