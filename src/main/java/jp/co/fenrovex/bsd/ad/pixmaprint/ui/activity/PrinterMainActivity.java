/*
 * Runs the print preparation screen: it shows the images or pages handed in by the caller,
 * summarises the current printer settings and launches the settings, editing and printing screens.
 * onCreate reads PrintParams and MiscParams from the launching intent, checks that every image URI
 * can be opened, loads the stored printer and wires the view models to PrinterMainObserver
 * instances. refreshLayout rebuilds the whole content view on every resume, configuration change
 * and deselection, while ThumbnailLoader fills the gallery or grid adapters through bindThumbnail.
 * A tap on start goes through startPrint to either startPrintSettings or startPrintJob.
 * onActivityResult maps printed pages back to the caller's original image indexes and closes the
 * screen after a successful print. The images list, trimmingSizeId and scrollPosition are shared
 * by all of these paths and by the nested dialog fragments.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import actionlog.ActionLogger;

import app.dialog.AlertDialogBuilder;

import analytics.AnalyticsEvent;
import analytics.CopyCounter;
import analytics.ScreenTracker;

import app.dialogbase.BaseDialogFragment;

import copydata.CopyDataSource;

import dialogs.DialogHelper;

import icp.ICPPrintSettingActivity;
import icp.ICPPrintingActivity;

import image.ImageData;
import image.LoadRequest;
import image.ThumbnailLoader;

import intents.IntentHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.ViewerFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper.ImageSurfaceView;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.ijprintsetting.IJPrintSettingActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing.IJPrintingActivity;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

import listener.ConfirmListener;

import netprinter.NetworkPrinter;

import network.IpAddressHelper;

import observer.PrinterMainObserver;

import params.MiscParams;
import params.PrintParams;

import preference.PreferenceDataSource;

import printerapi.Printer;
import printerapi.SettingItem;

import printerdevice.PrinterDevice;
import printerdevice.PrinterInfoLoader;

import printerstatus.PrinterViewModel;

import printlayout.PrintLayout;

import printmain.PrintViewModel;
import printmain.ViewModelFactory;

import repository.RepositoryAdapter;

import tracking.AnalyticsTracker;

import trimming.CanonPrinter;

import uihelper.LayoutHelper;
import uihelper.ScanSettingAdapter;

import usecase.CopyUseCase;

import util.DeviceChecker;
import util.DocumentUtil;

/**
 * Fields are public because the nested dialog fragments, the adapters and the static helpers below
 * read and write them directly through an activity reference, so renaming or narrowing one affects
 * those callers too.
 */
public class PrinterMainActivity extends BaseActivity {

    // 選択チェックボックス
    public boolean[] checked = null;

    // 印刷イメージ
    public List<ImageData> images = null;
    /**
     * Maps each image URI string to its position in the list as first received, built once in
     * onCreate. onActivityResult uses it to turn printed page positions back into the caller's
     * original indexes after images were removed. If a URI appears twice, the later index wins,
     * e.g. A, B, A gives A→2 and B→1.
     */
    public HashMap<String, Integer> imageIndexMap = new HashMap<>();

    // トリミングサイズID。トリミング未設定の場合は0xffffが設定されている。
    public int trimmingSizeId = 0xffff;

    // トリミング状態
    public boolean trimmingEnabled = false;

    // 印刷モード
    public int printMode = 0;

    // 印刷タイトル
    public String printTitle = null;

    // ジョブ名
    public String jobName;

    // 戻るボタン押下時の処理
    public int backAction = -1;

    // サムネイル
    public Gallery gallery;
    /**
     * Used only for photo printing in portrait, GridView and ThumbnailAdapter only for photo
     * printing in landscape; both are recreated by refreshLayout and may be null before it runs.
     */
    public GalleryAdapter galleryAdapter;
    public GridView gridView;
    public ThumbnailAdapter gridAdapter;

    // サムネイルローダ
    public ThumbnailLoader imageLoader = null;

    // 画像スクロール位置
    public int scrollPosition;

    // 写真・文書フラグ
    public int printType;

    /** ViewModel を保持する変数 */
    public PrintViewModel viewModel;

    /**
     * Built with the default provider factory, unlike viewModel; onCreate observes its
     * outputMediaEnabled, resultDismiss and printProgress streams.
     */
    public PrinterViewModel settingsViewModel;

    /**
     * Cached in onCreate and read by the static bindThumbnail to test whether each image URI is
     * still accessible.
     */
    public ContentResolver contentResolver;

    // メディア受信
    public BroadcastReceiver mediaReceiver = null;

    // 選択設定リスト
    public ListView settingsList;

    // ログ
    public AnalyticsEvent analytics = null;

    // 印刷成功フラグ
    public boolean printSucceeded = false;

    // クラウド経由印刷フラグ
    public boolean cloudPrint;

    // クラウドセッションID
    public String cloudSessionId;

    // 呼び出し元
    public String callerPackage;

    // 保存出力先Uri
    public Uri outputUri = null;

    /**
     * pageLayoutId and optionB are copied from the incoming PrintParams in onCreate and written
     * back unchanged by startPrintJob; nothing on this screen edits them.
     */
    public int pageLayoutId = 0;

    public int optionB = 0;

    /** プリンタ情報 */
    public Printer printer;
    /**
     * The same object as printer when that is a PrinterDevice, otherwise null; onCreate and
     * refreshLayout always reassign the two together.
     */
    public PrinterDevice printerSetting;

    /** Button 選択時のリスナー */
    class PrintSelectionListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The activity finishes first and the copied intent carries all original extras to the
            // printer search screen; request code 1 has no branch in onActivityResult.
            finish();

            // プリンタ検索画面へ遷移
            final Intent intent = IntentHelper.copyIntent(getIntent());
            intent.setClass(PrinterMainActivity.this, SearchPrinterActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    /** Button 選択時のリスナー */
    class NoPrintSelectionListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Declining to pick a printer simply closes the screen without calling setResult here.
            finish();
        }
    }

    /**
     * Reads the intent parameters, rejects a null image list, verifies every image can be opened,
     * loads the printer and creates the view models and observers. Both early returns leave the
     * view models, analytics and printer unset, which onDestroy allows for. Because
     * onRestoreInstanceState runs after this, the scroll position, image list and trim size set
     * here can be replaced by saved values before onResume.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentResolver = getContentResolver();

        final Intent intent = getIntent();

        images = null;
        checked = null;

        // A missing or wrongly typed extra falls back to default-constructed params, so the reads
        // below never see a null params object; only a null image list inside them is rejected.
        final Parcelable printExtra = intent.getParcelableExtra("params.PRINT");
        final PrintParams printParams;
        if (printExtra instanceof PrintParams) {
            printParams = (PrintParams) printExtra;
        } else {
            printParams = new PrintParams();
        }
        final Parcelable miscExtra = intent.getParcelableExtra("params.MISC");
        final MiscParams miscParams;
        if (miscExtra instanceof MiscParams) {
            miscParams = (MiscParams) miscExtra;
        } else {
            miscParams = new MiscParams();
        }

        // パラメータを取得

        images = printParams.imageDataList;
        // A null list aborts creation with an exception, while an empty list is accepted and
        // handled further down by the no-image dialog.
        if (images == null) {
            throw new IllegalStateException();
        }

        // 画像インデックスマップを作成
        for (int i = 0; i < images.size(); i++) {
            imageIndexMap.put(images.get(i).uri.toString(), i);
        }

        // 写真・文書の種別
        printType = miscParams.printType;

        // Only on first creation, not after recreation, the stored printer's same-size setting is
        // synced with the intent, so a recreated activity does not apply it again or repeat the
        // toast.
        if (savedInstanceState == null) {

            PrinterInfoLoader loader = new PrinterInfoLoader(this);
            Printer printerData = loader.load();
            if (printerData instanceof IjCsPrinterExtension) {

                try {
                    IjCsPrinterExtension ijCsPrinter = (IjCsPrinterExtension) printerData;
                    // When the intent requests same size, it is switched on with the caller's
                    // paper size. If duplex settings exist but none are available for this print
                    // type (printType 0 passed as true), the user is told via toast that duplex
                    // changes from its current value to 1, and it is set to 1.
                    if (hasSameSizeOption(intent)) {
                        // sameSizeを有効にする
                        ijCsPrinter.setDocSameSize(1);
                        // 指定された用紙を適用する
                        ijCsPrinter.setDocPrintPaperSize(printParams.paperSize);
                        // 両面印刷の設定が利用できない場合は設定を変更する
                        if (ijCsPrinter.getAvailablePrintDuplexSettings() != null) {
                            if (ijCsPrinter.getAvailablePrintSettings(this, 4, printType == 0) == null) {
                                showSameSizeMessage(ijCsPrinter.getDocPrintDuplex(), 1);
                                ijCsPrinter.setDocPrintDuplex(1);
                            }
                        }
                    } else {
                        // sameSizeを無効にする
                        ijCsPrinter.setDocSameSize(0);
                    }

                    // プリンタ設定を保存
                    printerCallbacks.savePrinter(ijCsPrinter);
                } catch (Exception e) {
                    // 設定に失敗しても処理を続行する
                }
            }
        }

        // 各種パラメータ設定

        trimmingEnabled = printParams.trimmingEnabled;

        printMode = printParams.printMode;

        outputUri = printParams.outputUri;
        pageLayoutId = printParams.pageLayoutId;
        optionB = printParams.optionB;

        printTitle = printParams.printTitle;
        jobName = printParams.jobName;

        printSource = miscParams.printSource;

        callerPackage = miscParams.callerPackage;

        // 戻るボタン押下時の処理
        backAction = miscParams.backAction;

        // cloudSessionId is read only for cloud prints and otherwise stays null; every analytics
        // call that passes it is guarded by cloudPrint.
        cloudPrint = miscParams.cloudPrint;
        if (cloudPrint) {
            cloudSessionId = miscParams.cloudSessionId;
        }

        // Returning here skips the readability check, printer loading and view model creation;
        // onResume still rebuilds the layout and shows this dialog again.
        if (images.size() == 0) {
            showNoImageDialog();
            return;
        }

        // checked was set to null above, so this branch always runs and sizes the array to the
        // current image count.
        if (checked == null) {
            checked = new boolean[images.size()];
            for (int i = 0; i < images.size(); i++) {
                checked[i] = false;
            }
        }

        // 画像データ存在チェック
        try {
            // Each URI is opened and closed only to prove it is readable. The first null URI,
            // missing file, other exception or OutOfMemoryError stops the scan and marks the set
            // unreadable. An unexpected failure outside the per-image handling skips the check
            // instead of blocking the screen.
            boolean result = true;

            for (int i = 0; i < images.size(); i++) {
                final Uri uri = images.get(i).uri;

                InputStream is = null;
                try {
                    if (uri != null) {
                        is = getContentResolver().openInputStream(uri);
                    } else {
                        result = false;
                        break;
                    }
                } catch (FileNotFoundException e) {
                    result = false;
                    break;
                } catch (Exception e) {
                    result = false;
                    break;
                } catch (OutOfMemoryError e) {
                    result = false;
                    System.gc();
                    break;
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        // クローズの失敗は無視する
                    }
                }
            }
            if (!result) {
                // 画像を読み込めない場合はエラーを表示する
                showNoImageDialog();
                return;
            }
        } catch (Exception e) {
            // チェックを中断して処理を続行する
        }

        // -1 means no saved position; for portrait photo printing refreshLayout then replaces it
        // with the middle of the visible thumbnails.
        scrollPosition = -1;

        // Loaded again because the block above may have changed and saved the stored printer.
        // trimmingSizeId takes the printer's photo paper size only when some image already carries
        // a trim selection, otherwise it keeps the unset marker.
        PrinterInfoLoader loader = new PrinterInfoLoader(this);
        printer = loader.load();
        if (printer instanceof PrinterDevice) {
            printerSetting = (PrinterDevice) printer;
            if (hasSelectedImage()) {
                trimmingSizeId = printerSetting.getImgPrintPaperSize();
            }
        } else {
            printerSetting = null;
        }
        // showDialog(1) reaches onCreateDialog, which offers the printer search; creation still
        // continues so the screen can show without printer-specific settings.
        if (printer == null) {
            // プリンタが設定されていないダイアログを表示する
            showDialog(1);
        }

        analytics = AnalyticsEvent.getInstance();

        // 各種データソースを生成
        PreferenceDataSource prefSource = new PreferenceDataSource(this);
        RepositoryAdapter prefAdapter = new RepositoryAdapter(prefSource);

        CopyDataSource copySource = new CopyDataSource();
        RepositoryAdapter copyAdapter = new RepositoryAdapter(copySource);

        // 印刷 ViewModel を生成して取得
        CopyUseCase copyUseCase = new CopyUseCase(prefAdapter, copyAdapter);
        ViewModelProvider.Factory viewModelFactory = new ViewModelFactory(copyUseCase);
        viewModel = new ViewModelProvider(this, viewModelFactory).get(PrintViewModel.class);

        settingsViewModel = new ViewModelProvider(this).get(PrinterViewModel.class);

        // ViewModel を初期化
        int printKind = printType != 0 ? printType != 1 ? 5 : 2 : 1;
        // printKind maps printType 0 to 1, 1 to 2 and any other value to 5. The settings snapshot
        // below is wrapped in a LiveData nobody else holds, so its observer receives exactly that
        // one value. Later reloads arrive through currentSettingAll.
        viewModel.repository.initialize(printer, printKind);

        // 現在の設定内容について監視を開始
        new MutableLiveData<>(viewModel.repository.loadSettings()).observe(this, new PrinterMainObserver(this, 0));
        // Both snapshot and reload observers use kind 0, so the first snapshot and the reloads
        // posted after the settings screen returns with code 5 go through the same observer
        // handling.
        viewModel.currentSettingAll.observe(this, new PrinterMainObserver(this, 0));

        // 印刷結果について監視を開始
        viewModel.printResult.observe(this, new PrinterMainObserver(this, 1));

        // Each stream gets its own observer instance with a distinct kind number alongside this
        // activity, and all are bound to this activity's lifecycle.
        settingsViewModel.outputMediaEnabled.observe(this, new PrinterMainObserver(this, 2));
        settingsViewModel.resultDismiss.observe(this, new PrinterMainObserver(this, 3));
        settingsViewModel.printProgress.observe(this, new PrinterMainObserver(this, 4));
    }

    /**
     * Managed dialog: the framework calls this on the first showDialog for an id and reuses the
     * dialog afterwards; ids other than 1 keep the base class result.
     */
    @Override
    public Dialog onCreateDialog(final int id) {
        Dialog dialog = super.onCreateDialog(id);
        // Yes leads to the printer search screen and No closes this screen, through the two
        // listener classes above.
        if (id == 1) {
            // プリンタが設定されていないダイアログ
            dialog = new AlertDialogBuilder(this).setTitle(R.string.n11_3_select_printer)
                    .setMessage(R.string.n11_4_msg_not_select)
                    .setPositiveButton(R.string.n69_28_yes, new PrintSelectionListener())
                    .setNegativeButton(R.string.n69_29_no, new NoPrintSelectionListener())
                    .create();
        }
        return dialog;
    }

    @Override
    public void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Runs after onCreate, so these values replace the -1 scroll position and the image list read
     * from the intent. The keys must match onSaveInstanceState exactly, including the trailing
     * space in the scroll key.
     */
    @Override
    public void onRestoreInstanceState(final Bundle outState) {
        super.onRestoreInstanceState(outState);

        scrollPosition = outState.getInt("PrinterMainActivity.view_top ");
        images = outState.getParcelableArrayList("PrinterMainActivity.KEY_IMAGE_DATA");
        trimmingSizeId = outState.getInt("PrinterMainActivity.KEY_TRIMMING_SIZE_ID");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Photo printing (printType 0) and every other type report different screen names to both
        // trackers.
        if (printType == 0) {
            ScreenTracker.trackScreen("PhotoPrint");
            AnalyticsTracker.sendScreenName("PhotoPrint");
        } else {
            ScreenTracker.trackScreen("DocumentPrint");
            AnalyticsTracker.sendScreenName("DocumentPrint");
        }

        DeviceChecker.checkDevice(this);

        // The layout is rebuilt before the empty check, so the screen behind the no-image dialog
        // is still laid out.
        refreshLayout();

        if (images.size() == 0) {
            showNoImageDialog();
            return;
        }

        if (printType == 0) {
            // Photo printing restarts the thumbnail loader on every resume, because onPause
            // released it.
            reloadThumbnails();

            // メディアスキャンの完了を検知する
            mediaReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // Either broadcast restarts thumbnail loading from scratch with the current
                    // image list.
                    final String action = intent.getAction();
                    if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)
                            || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                        reloadThumbnails();
                    }
                }
            };
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            // These media broadcasts carry a file: data URI, and an IntentFilter without a data
            // scheme does not match intents that have data, so the scheme is required.
            intentFilter.addDataScheme("file");
            // Registered on every photo resume and unregistered in onPause, which keeps at most
            // one receiver active.
            registerReceiver(mediaReceiver, intentFilter);
        }
    }

    /**
     * Releases the loader and receiver set up in onResume, then hides and empties the thumbnail
     * view used in the current orientation. refreshLayout on the next resume builds fresh views.
     */
    @Override
    public void onPause() {
        // サムネイルローダを解除
        if (imageLoader != null) {
            imageLoader.release();
            imageLoader = null;
        }

        if (mediaReceiver != null) {
            // イベントの受信を解除する。
            unregisterReceiver(mediaReceiver);
            mediaReceiver = null;
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (gridView != null) {
                // 画像をクリア
                gridView.setVisibility(View.INVISIBLE);
                gridView.removeAllViewsInLayout();
            }
        } else {
            if (gallery != null) {
                // 画像をクリア
                gallery.setVisibility(View.INVISIBLE);
                gallery.removeAllViewsInLayout();
            }
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Only a finishing destroy releases the URI permissions; a destroy for recreation keeps
        // them because the new instance goes on using the same images.
        if (isFinishing()) {
            // 終了時の後始末
            final Thread cleanup = new Thread(new Runnable() {
                @Override
                public void run() {
                    // A positive value lowers the thread's priority in Linux nice terms, keeping
                    // the release work behind the UI.
                    Process.setThreadPriority(10);

                    // Starting from the list that copyUris returns, each image's cacheUri is
                    // appended, so original and cached URIs are released together.
                    ArrayList<Uri> uris = ImageData.copyUris(images);
                    for (ImageData imageData : images) {
                        uris.add(imageData.cacheUri);
                    }
                    try {
                        DocumentUtil.releaseUriPermissions(uris, getContentResolver());
                    } catch (Exception e) {
                        // 解放の失敗は無視する
                    }
                }
            });
            cleanup.start();
        }

        // 画像なしで初期化を中断した場合は ViewModel が未生成
        if (viewModel != null) {
            viewModel.repository.release();
        }

        super.onDestroy();
    }

    /**
     * Only scroll position, the current image list and the trim size are saved; the list may
     * differ from the intent after deselection or editing. Everything else is read from the intent
     * again in onCreate.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("PrinterMainActivity.view_top ", scrollPosition);

        outState.putParcelableArrayList("PrinterMainActivity.KEY_IMAGE_DATA", new ArrayList<>(images));

        outState.putInt("PrinterMainActivity.KEY_TRIMMING_SIZE_ID", trimmingSizeId);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requests a 32-bit RGBA surface format for this window once it is attached.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Called instead of recreation only for changes the manifest declares this activity handles;
     * the layout is rebuilt in place, switching between grid and gallery for photos.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshLayout();
    }

    @Override
    public void onBackPressed() {
        // backAction 0 or 1 asks the user to confirm clearing the selection before finishing. Any
        // other value, including the default -1, finishes directly. A pending trim edit is
        // confirmed first when showEditResetWarning is set, and photo printing returns the current
        // image list as RESULT_OK so the caller sees deselections.
        if (backAction != 0 && backAction != 1) {
            if (showEditResetWarning && hasSelectedImage()) {
                // 編集内容がリセットされる旨を確認する
                DialogHelper.createMessageDialog(this, null,
                        getString(R.string.n120_2_image_edit_warning_reset), new ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }
                        }).show();
                return;
            }
            if (printType == 0) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("params.RESULT_PARAMS_IMAGE_DATA", new ArrayList<>(images));
                setResult(RESULT_OK, intent);
            }
            super.onBackPressed();
            return;
        }
        DialogHelper.showMessageDialog(this, R.string.n3_5_msg_select_clear, new ConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }
        });
    }

    /** トリミングのリセット */
    public final void clearTrimming() {
        if (images.size() != 0) {
            for (ImageData image : images) {
                image.setSelected(false);
            }
        }
        trimmingSizeId = 0xffff;
    }

    /** 選択画像がある場合は true を返却 */
    public final boolean hasSelectedImage() {
        if (images.size() == 0) {
            return false;
        }
        boolean result = false;
        for (ImageData image : images) {
            if (image.selected) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 印刷開始ボタン押下
     */
    public void onClickStart(final View v) {

        if (cloudPrint) {
            if (printType == 0) {
                AnalyticsEvent analytics = AnalyticsEvent.getInstance();
                analytics.logCount("PrintTimesCloudPhoto", cloudSessionId, 1);

                analytics.flush();
            } else if (printType == 1) {
                AnalyticsEvent analytics = AnalyticsEvent.getInstance();
                analytics.logCount("PrintTimesCloudDocument", cloudSessionId, 1);

                analytics.flush();
            }
        }

        startPrint();
    }

    /**
     * Routes by printer type. An IJ extension printer first needs Wi-Fi. A PrinterDevice with
     * connection type 2 must pass the permission check and connect before the settings step; other
     * PrinterDevice printers go straight to it. A NetworkPrinter skips settings and starts the
     * job. A null printer does nothing.
     */
    public final void startPrint() {

        if (printer instanceof IjCsPrinterExtension) {
            if (!IpAddressHelper.isWifiConnected(this)) {
                // Wi-Fiに接続されていない場合はエラーを表示する
                ConnectionHelper.showWifiError();
                return;
            }

        }

        if (printer instanceof PrinterDevice) {
            if (printerSetting.getConnectionType() == 2) {

                // When checkPermission returns true the flow stops here; onPermissionResult with
                // the same request code 5500 calls startPrint again from the top once permission
                // is granted.
                if (checkPermission(5500)) {
                    return;
                }

                // 接続してから印刷設定へ進む
                connectAndRun((PrinterDevice) printer, new StepCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResult(final int result) {
                        // Only result 0 continues to the settings step; any other connection
                        // result ends the flow without a message here.
                        if (result != 0) {
                            return;
                        }

                        startPrintSettings();
                    }
                }, true);
            } else {
                startPrintSettings();
            }
        } else if (printer instanceof NetworkPrinter) {
            startPrintJob();
        }


    }

    @Override
    public void onPermissionResult(int requestCode, @Nullable String[] permissions) {

        // Request code 5500 is the one startPrint passes to checkPermission. A null permissions
        // array counts as granted and restarts printing; any array is passed to the denial
        // handling. Other request codes are ignored.
        if (requestCode == 5500) {
            if (permissions == null) {

                // 許可がおりたら印刷処理を再開する
                startPrint();

            } else {

                // 許可が降りなかった時
                handlePermissionDenied(true, false);

            }
        }
    }

    /**
     * Both arguments arrive as duplex class IDs and are replaced by their index in
     * list_pduplex_clssid, which is read in parallel with list_pduplex to pick display labels. For
     * example, with class IDs {5, 1}, a current value of 5 and a new value of 1, the toast names
     * label 0 as the old setting and label 1 as the new one.
     */
    public final void showSameSizeMessage(int pduplexColorId, int pduplexValue) {
        Resources resource = getResources();
        String[] pduplexList = resource.getStringArray(R.array.list_pduplex);
        int[] pduplexClssidList = resource.getIntArray(R.array.list_pduplex_clssid);

        for (int i = 0; i < pduplexClssidList.length; i++) {
            if (pduplexClssidList[i] == pduplexColorId) {
                pduplexColorId = i;
                break;
            }
        }
        for (int i = 0; i < pduplexClssidList.length; i++) {
            if (pduplexClssidList[i] == pduplexValue) {
                pduplexValue = i;
                break;
            }
        }

        String message = String.format(getString(R.string.n7_13_msg_auto_change),
                pduplexList[pduplexColorId], pduplexList[pduplexValue]) + "\n";
        Context context = getApplicationContext();
        LayoutHelper.showToast(context, message);
    }

    /**
     * Any fragment already under the shared tag is dismissed, allowing state loss, before a new
     * one is shown, so repeated calls from onCreate, onResume and deselection leave a single
     * dialog.
     */
    public final void showNoImageDialog() {
        final FragmentManager fm = getSupportFragmentManager();

        final Fragment dialog = fm.findFragmentByTag("dialog");
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }

        NoImageDialogFragment df = new NoImageDialogFragment();
        df.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Static so the framework can recreate it. OK returns the current, possibly empty, image list
     * with RESULT_OK and finishes the host; nothing happens when the host is not this activity
     * type.
     */
    public static class NoImageDialogFragment extends BaseDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialogBuilder(getActivity())
                    .setMessage(R.string.n7_17_no_image)
                    .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            final FragmentActivity activity = getActivity();
                            if (activity instanceof PrinterMainActivity) {
                                PrinterMainActivity mainActivity = (PrinterMainActivity) activity;
                                Intent intent = new Intent();
                                intent.putParcelableArrayListExtra("params.RESULT_PARAMS_IMAGE_DATA",
                                        new ArrayList<>(mainActivity.images));
                                mainActivity.setResult(RESULT_OK, intent);
                                mainActivity.finish();
                            }
                        }
                    })
                    .create();
        }
    }

    /** 印刷設定画面起動 */
    public final void startPrintSettings() {
        // An auto setting of 1 for the current print type skips the settings screen and starts the
        // job at once. Otherwise the settings screen opens under request code 6, and the stored
        // auto setting is changed to 2 before it opens.
        final int imgDocPaperAutoSettingVal;
        if (printType == 0) {
            imgDocPaperAutoSettingVal = printerSetting.getImgPrintAutoSetting();
        } else {
            imgDocPaperAutoSettingVal = printerSetting.getDocPrintAutoSetting();
        }

        // 自動用紙設定の有無を判定する。
        if (imgDocPaperAutoSettingVal == 1) {
            startPrintJob();
        } else {
            final Intent intent = IntentHelper.copyIntent(getIntent());
            intent.setClass(this, IJPrintSettingActivity.class);

            int layoutType;
            if (printType == 0) {
                layoutType = 2;
            } else {
                layoutType = 3;
            }
            // The new layout, type 2 for photos and 3 for documents, replaces any layout in the
            // copied PrintParams together with the current image list.
            final PrintLayout layout = new PrintLayout(layoutType, 65535, 65535, 65535);

            final PrintParams printParams = IntentHelper.getPrintParams(intent);
            printParams.imageDataList = images;
            printParams.printLayout = layout;
            intent.putExtra("params.PRINT", printParams);

            // 自動設定の値を更新して保存する
            if (printerSetting != null) {
                if (printType == 0) {
                    printerSetting.setImgPrintAutoSetting(2);
                } else {
                    printerSetting.setDocPrintAutoSetting(2);
                }
                printerCallbacks.printerStore.update(printerSetting);
            }

            MiscParams miscParams = IntentHelper.getMiscParams(intent);

            // The reset flag and the selection flag travel in MiscParams. Code 6 results come back
            // to onActivityResult, which both handles the clear-trimming flag and treats them as a
            // finished print.
            miscParams.needsReset = true;
            miscParams.hasSelectedImage = hasSelectedImage();
            IntentHelper.putMiscParams(intent, miscParams);

            startActivityForResult(intent, 6);
        }
    }

    /** 印刷開始 */
    public final void startPrintJob() {
        // コピー枚数の上限に達していないかチェック
        if (CopyCounter.isLimitReached()) {
            final AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setMessage(R.string.n17_10_msg_used).setPositiveButton(R.string.n7_18_ok, null).show();
            return;
        }

        final Intent copyIntent = IntentHelper.copyIntent(getIntent());
        if (printer instanceof PrinterDevice) {
            copyIntent.setClass(this, IJPrintingActivity.class);
        } else if (printer instanceof NetworkPrinter) {
            copyIntent.setClass(this, ICPPrintingActivity.class);
        } else {
            return;
        }

        // 印刷パラメータを設定
        final Parcelable printExtra = copyIntent.getParcelableExtra("params.PRINT");
        PrintParams printParams;
        if (printExtra instanceof PrintParams) {
            printParams = (PrintParams) printExtra;
        } else {
            printParams = new PrintParams();
        }
        printParams.imageDataList = images;
        printParams.trimmingEnabled = trimmingEnabled;
        printParams.printMode = printMode;
        printParams.printTitle = printTitle;
        printParams.jobName = jobName;

        printParams.outputUri = outputUri;
        printParams.pageLayoutId = pageLayoutId;
        printParams.optionB = optionB;

        copyIntent.putExtra("params.PRINT", printParams);

        final Parcelable miscExtra = copyIntent.getParcelableExtra("params.MISC");
        MiscParams miscParams;
        if (miscExtra instanceof MiscParams) {
            miscParams = (MiscParams) miscExtra;
        } else {
            miscParams = new MiscParams();
        }
        miscParams.printType = printType;
        miscParams.printSource = printSource;

        copyIntent.putExtra("params.MISC", miscParams);

        IntentHelper.putMiscParams(copyIntent, IntentHelper.getMiscParams(copyIntent));

        // For an IJ extension printer whose document media setting is 35, every image object in
        // the list is marked fitToPage just before the printing screen starts.
        if (printer instanceof IjCsPrinterExtension) {
            final IjCsPrinterExtension ijCsPrinter = (IjCsPrinterExtension) printer;
            final int docPrintMedia = ijCsPrinter.getDocPrintMedia();
            if (docPrintMedia == 35) {
                for (int i = 0; i < images.size(); i++) {
                    images.get(i).fitToPage = true;
                }
            }
        }

        startActivityForResult(copyIntent, 7);
    }

    /**
     * Previews the image at the position stored in its arguments and, on Yes, removes that image
     * from the host's list and rebuilds thumbnails and layout. setCancelable(false) means back
     * presses and outside touches do not close it; only the two buttons do.
     */
    public static class ImageDeselectDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            setCancelable(false);

            final AlertDialog.Builder builder = new AlertDialogBuilder(getActivity());

            final PrinterMainActivity activity = (PrinterMainActivity) getActivity();
            Bundle arguments = getArguments();
            final int pos = arguments.getInt(ImageDeselectDialogFragment.KEY_INDEX);

            final View view = View.inflate(getActivity(), R.layout.dialog_image_deselect, null);

            // 画面表示のログを送信
            ScreenTracker.trackScreen("RemovePhoto");
            AnalyticsTracker.sendScreenName("RemovePhoto");

            // The viewer is a fragment declared in the inflated dialog layout and found through
            // the fragment manager; onDismiss removes it again when the dialog closes.
            final ViewerFragment fragment = (ViewerFragment) getFragmentManager().findFragmentById(
                    R.id.dialog_image_deselect_viewer);

            // A fresh ImageData built from the URI alone with selection off previews the image
            // without its trim applied.
            final ImageData imageData = new ImageData(activity.images.get(pos).uri);
            imageData.setSelected(false);
            fragment.setImageData(imageData);

            // Top z-order and transparent padding are set on the fragment fields and, when it
            // already exists, on its surface view directly.
            fragment.zOrderOnTop = true;
            SurfaceView surfaceView = fragment.surfaceView;
            if (surfaceView != null) {
                surfaceView.setZOrderOnTop(true);
            }

            fragment.paddingColor = Color.TRANSPARENT;
            ImageSurfaceView imageSurfaceView = fragment.surfaceView;
            if (imageSurfaceView != null) {
                imageSurfaceView.setPaddingColor(Color.TRANSPARENT);
            }

            return builder.setView(view)

                    // 「はい」を選択された場合
                    .setPositiveButton(R.string.n69_28_yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {

                            // 選択解除
                            activity.images.remove(pos);

                            // 1件減るため、サムネイル表示のスクロール位置を戻す
                            activity.scrollPosition--;
                            // For example, deselecting while scrollPosition is 0 gives -1, which
                            // is clamped back to 0.
                            if (activity.scrollPosition < 0) {
                                activity.scrollPosition = 0;
                            }

                            // 画像がなくなった場合はダイアログを表示する
                            if (activity.images.size() <= 0) {
                                activity.showNoImageDialog();
                            }

                            // Reloading restarts the loader with the shorter list; refreshLayout
                            // then rebuilds the views, adapters and the image count text.
                            activity.reloadThumbnails();
                            activity.refreshLayout();

                            ImageDeselectDialogFragment.this.dismiss();
                        }
                    })

                    // 「いいえ」を選択した場合
                    .setNegativeButton(R.string.n69_29_no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            ImageDeselectDialogFragment.this.dismiss();
                        }
                    }).create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);

            // The fragment manager is null once the dialog is detached, in which case the viewer
            // removal is skipped.
            if (getFragmentManager() != null) {

                final Fragment fragment = getFragmentManager().findFragmentById(R.id.dialog_image_deselect_viewer);
                getFragmentManager().beginTransaction().remove(fragment).commit();
            }

        }

        private static final String KEY_INDEX = "ImageDeselectDialogFragment.KEY_INDEX";
    }

    /** 選択解除の確認ダイアログを表示する */
    public static void showDeselectDialog(PrinterMainActivity activity, int pos) {
        // The tag lookup shows at most one dialog at a time, even when a tap and a long press both
        // fire or taps repeat while it is open.
        final FragmentManager fm = activity.getSupportFragmentManager();
        final Fragment dialog = fm.findFragmentByTag("PrinterMainActivity.TAG_DIALOG_DESELECT");
        if (dialog == null) {
            ImageDeselectDialogFragment df = new ImageDeselectDialogFragment();

            Bundle arguments = new Bundle();
            arguments.putInt(ImageDeselectDialogFragment.KEY_INDEX, pos);
            df.setArguments(arguments);
            df.show(fm, "PrinterMainActivity.TAG_DIALOG_DESELECT");
        }
    }

    /** サムネイル画像の反映 */
    public static void bindThumbnail(PrinterMainActivity activity, final View view, final int position) {

        // 画像
        final ImageView iv = (ImageView) view.findViewById(R.id.img_picture);

        // プログレスバー
        final LinearLayout progressLayout = (LinearLayout) view.findViewById(R.id.img_onload);

        if (activity.images == null) {
            throw new RuntimeException("mImages cannot be null");
        }
        Bitmap img;
        if (activity.images.size() <= position) {
            img = null;
        } else {
            if (!DocumentUtil.isAccessible(activity.contentResolver, activity.images.get(position).uri)) {
                // アクセスできない場合、アイコン付きの画像を表示する。
                img = BitmapFactory.decodeResource(activity.getResources(), android.R.drawable.ic_delete);

                // プログレスバーの表示を戻す。
                progressLayout.setVisibility(View.INVISIBLE);
            } else if (activity.imageLoader != null) {
                img = activity.imageLoader.getBitmap(position);
                if (img == null) {
                    // 未ロードの場合は優先的に読み込むよう要求する
                    final ThumbnailLoader loader = activity.imageLoader;
                    synchronized (loader) {
                        // Under the loader's monitor a request is added only while the loader runs
                        // and this position is not already requested, so scrolling back and forth
                        // queues no duplicates. firstPosition and currentPosition move to it, and
                        // wakeUp plus notifyAll wake any thread waiting on the loader.
                        if (loader.running && position >= 0 && !loader.requestedPositions.contains(position)) {
                            loader.firstPosition = position;
                            loader.currentPosition = position;
                            loader.addRequest(position);
                            try {
                                synchronized (loader) {
                                    loader.wakeUp = true;
                                    loader.notifyAll();
                                }
                            } catch (Exception e) {
                                // 通知の失敗は無視する
                            }
                        }
                    }

                    // プログレスバーを表示する。
                    progressLayout.setVisibility(View.VISIBLE);
                } else {
                    progressLayout.setVisibility(View.INVISIBLE);

                }
            } else {
                img = null;
            }
        }
        if (img == null) {

            // 画像をクリア
            iv.setImageBitmap(null);
            iv.setVisibility(View.INVISIBLE);

            progressLayout.setVisibility(View.VISIBLE);
        } else {
            iv.setImageBitmap(img);
            iv.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Portrait photo adapter: item and id are just the position, and every view is filled by
     * bindThumbnail. A failure while binding is dropped, so one bad image does not stop the
     * gallery from drawing.
     */
    public class GalleryAdapter extends BaseAdapter {
        public LayoutInflater inflater = null;

        public GalleryAdapter(Context context) {
            // XMLからViewを構築するためのクラス
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {

            if (images.size() == 0) {
                return 0;
            } else {
                return images.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            View view = convertView;
            if (view == null) {

                // 再利用可能なViewが渡されなかった場合はLayoutから構築をする
                view = inflater.inflate(R.layout.list_item_print_thumbnail, null);
            }

            try {
                bindThumbnail(PrinterMainActivity.this, view, position);
            } catch (Exception e) {
                // 表示に失敗しても継続する
            }

            return view;
        }
    }

    /**
     * Landscape grid counterpart of GalleryAdapter, with the same position-based items and the
     * same bindThumbnail binding.
     */
    public class ThumbnailAdapter extends BaseAdapter {

        // XMLからViewを構築するためのクラス
        public LayoutInflater inflater = null;

        public ThumbnailAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (images.size() == 0) {
                return 0;
            } else {
                return images.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            View view = convertView;

            if (view == null) {
                // 再利用可能なViewが渡されなかった場合はLayoutから構築をする
                view = inflater.inflate(R.layout.list_item_print_thumbnail, null);
            }

            try {
                bindThumbnail(PrinterMainActivity.this, view, position);
            } catch (Exception e) {
                // 表示に失敗しても継続する
            }

            return view;
        }
    }

    // サムネイルをリロードする。
    public final void reloadThumbnails() {

        if (imageLoader != null) {
            imageLoader.release();
            imageLoader = null;
        }

        imageLoader = new ThumbnailLoader();

        ArrayList<LoadRequest> requests = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {

            Uri mUri = images.get(i).uri;
            String path = DocumentUtil.getDisplayName(getContentResolver(), mUri);
            requests.add(new LoadRequest(mUri, path, checked[i]));
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            imageLoader.init(getContentResolver(), gridAdapter, requests);
        } else {
            imageLoader.init(getContentResolver(), galleryAdapter, requests);
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (gridView != null) {
                gridView.setAdapter(gridAdapter);
                int count = gridAdapter.getCount();
                if (count > 0) {
                    if (scrollPosition >= 0 && scrollPosition < count) {
                        gridView.setSelection(scrollPosition);
                    } else {
                        gridView.setSelection(0);
                    }
                }
            }
        } else {
            if (gallery != null) {
                gallery.setAdapter(galleryAdapter);
                int count = galleryAdapter.getCount();
                if (count > 0) {
                    if (scrollPosition >= 0 && scrollPosition < count) {
                        gallery.setSelection(scrollPosition, true);
                    } else {
                        gallery.setSelection(count - 1, true);
                    }
                }
            }
        }
    }

    /** 画面を構築する。プリンタが変更された時はトリミングの解除も行う */
    public final void refreshLayout() {

        final Resources resources = getResources();
        final Configuration config = resources.getConfiguration();

        // 写真印刷で横向きの場合はグリッド表示
        boolean isLandScape = (config.orientation == Configuration.ORIENTATION_LANDSCAPE) && (printType == 0);

        int layout = isLandScape ? R.layout.activity_printer_main_landscape : R.layout.activity_printer_main_portrait;
        setContentView(layout);

        // ツールバーの取得
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // タイトルを設定
        toolbar.setTitle(R.string.n3_1_print);
        // ツールバーをActionbarに見立てる
        setSupportActionBar(toolbar);

        // Reloaded on every call, so a printer chosen or changed on another screen is picked up.
        // Without a device printer every image also loses its crop rectangle and rotation, which
        // goes further than clearTrimming but leaves trimmingSizeId unchanged.
        PrinterInfoLoader loader = new PrinterInfoLoader(this);
        printer = loader.load();
        if (printer instanceof PrinterDevice) {
            printerSetting = (PrinterDevice) printer;
        } else {
            printerSetting = null;

            // トリミング情報をクリアする
            for (ImageData image : images) {
                image.selected = false;
                image.cropRect = null;
                image.rotation = 0;
            }
        }

        // トリミングサイズが適用できない場合はトリミングを解除する
        if (printType == 0) {
            if (hasSelectedImage()) {
                // Runs only for photos with a selected image. A printer that is not an IJ
                // extension skips the first size check and one that is not of the second trimming
                // type skips the second; a failed applyTrimmingSize or applyTrimming clears
                // trimming.
                if (!(printerSetting instanceof IjCsPrinterExtension)
                        || IjCsPrinterExtension.applyTrimmingSize(this, (IjCsPrinterExtension) printerSetting,
                        trimmingSizeId)) {
                    if (!(printerSetting instanceof CanonPrinter)
                            || CanonPrinter.applyTrimming(this, (CanonPrinter) printerSetting, trimmingSizeId)) {
                        // 処理なし
                    } else {
                        clearTrimming();
                    }
                } else {
                    // トリミングの解除
                    clearTrimming();
                }
            }
        }

        // 用紙サイズによって「編集」ボタンを非表示にする
        if (printerSetting instanceof CanonPrinter) {
            View editView = findViewById(R.id.id_print_edit_image);
            // On that printer type the edit button is hidden for one specific photo paper size
            // value and shown for every other.
            if (printerSetting.getImgPrintPaperSize() == 61438) {
                editView.setVisibility(View.INVISIBLE);
            } else {
                editView.setVisibility(View.VISIBLE);
            }
        }

        if (images.size() != 0) {
            if (isLandScape) {

                // A new adapter is made on every call; a running loader is switched to it, since
                // the old adapter belongs to views that setContentView discarded.
                gridView = (GridView) findViewById(R.id.gridview);
                gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                gridAdapter = new ThumbnailAdapter(this);
                gridView.setAdapter(gridAdapter);

                if (imageLoader != null) {
                    ThumbnailAdapter gridAdapter = this.gridAdapter;
                    if (imageLoader.running) {
                        imageLoader.adapter = gridAdapter;
                    }
                }

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                                            final long id) {
                        showDeselectDialog(PrinterMainActivity.this, position);
                    }
                });
                gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position,
                                                   final long id) {
                        // Both tap and long press open the deselect confirmation; returning true
                        // consumes the long press so it is not also delivered as a click.
                        showDeselectDialog(PrinterMainActivity.this, position);
                        return true;
                    }
                });
                gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

                    @Override
                    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                                         final int totalItemCount) {

                        // Callbacks with nothing visible are ignored, and the position is recorded
                        // only while a scroll is in progress, so setSelection during a rebuild at
                        // idle does not overwrite the saved scrollPosition.
                        if (visibleItemCount == 0) {
                            return;
                        }

                        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            scrollPosition = firstVisibleItem;
                        }
                    }

                    @Override
                    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                        this.scrollState = scrollState;
                    }
                });

                gridView.requestFocusFromTouch();

                // A saved position inside the list is restored; anything else, including the
                // initial -1, scrolls to the top.
                if (scrollPosition >= 0 && scrollPosition <= images.size() - 1) {
                    gridView.setSelection(scrollPosition);
                } else {
                    gridView.setSelection(0);
                }
            } else {
                gallery = (Gallery) findViewById(R.id.gallery);
                gallery.setOverScrollMode(View.OVER_SCROLL_NEVER);

                if (printType == 0) {
                    galleryAdapter = new GalleryAdapter(this);
                    gallery.setAdapter(galleryAdapter);

                    if (imageLoader != null) {
                        GalleryAdapter galleryAdapter = this.galleryAdapter;
                        if (imageLoader.running) {
                            imageLoader.adapter = galleryAdapter;
                        }
                    }

                    gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                                                final long id) {
                            showDeselectDialog(PrinterMainActivity.this, position);
                        }
                    });

                    gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(final AdapterView<?> parent, final View view,
                                                       final int position, final long id) {
                            showDeselectDialog(PrinterMainActivity.this, position);
                            return true;
                        }
                    });
                    gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
                                                   final long id) {
                            scrollPosition = position;
                        }

                        @Override
                        public void onNothingSelected(final AdapterView<?> parent) {
                        }
                    });

                    // maximum counts thumbnails that fit across: one full image plus as many
                    // image-and-space slots as fit in the remaining width, in scaled pixels. Width
                    // 1080, size 100, space 20 and scaledDensity 3 give (1080−300)/360 = 2.16,
                    // truncated to 2, plus 1 = 3, so scrollPosition becomes 1, the middle one.
                    // Without a window manager, (0−1)/2 is 0 in Java integer division.
                    if (scrollPosition < 0) {
                        // 画面幅から表示できる項目数を算出し、その中央を初期位置とする
                        int maximum;
                        final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                        if (wm != null) {
                            final int imgSize = getResources().getInteger(R.integer.gallery_img_size);
                            final int imgSpace = getResources().getInteger(R.integer.gallery_img_space);
                            final DisplayMetrics metrics = new DisplayMetrics();

                            final Display display = wm.getDefaultDisplay();
                            display.getMetrics(metrics);
                            maximum = (int) ((display.getWidth() - imgSize * metrics.scaledDensity) / ((imgSize + imgSpace)
                                    * metrics.scaledDensity)) + 1;
                        } else {
                            maximum = 0;
                        }

                        scrollPosition = (maximum - 1) / 2;
                    }

                    // A centre past the end, such as position 1 with a single image, selects the
                    // last image instead.
                    if (scrollPosition >= 0 && scrollPosition <= images.size() - 1) {
                        gallery.setSelection(scrollPosition, true);
                    } else {
                        gallery.setSelection(images.size() - 1, true);
                    }
                } else {
                    // Document printing shows no thumbnail strip, so the gallery is hidden and
                    // disabled.
                    gallery.setVisibility(View.GONE);
                    gallery.setEnabled(false);
                }
            }
        }

        // サムネイル領域の表示設定
        View backgroundView = findViewById(R.id.id_print_thumbnail);
        backgroundView.setVisibility((printType == 0) ? View.VISIBLE : View.GONE);

        // 印刷設定表示の更新
        settingsList = (ListView) findViewById(R.id.id_print_change_setting);
        settingsList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        settingsList.requestFocus();

        ScanSettingAdapter listViewHelper = new ScanSettingAdapter(this, true);

        // Printerが設定されていない場合は、プリンタ固有の印刷設定を表示しない。
        if (printer != null) {
            final Intent intent = getIntent();
            final Parcelable printExtra = intent.getParcelableExtra("params.PRINT");
            PrintParams printParams;
            if (printExtra instanceof PrintParams) {
                printParams = (PrintParams) printExtra;
            } else {
                printParams = new PrintParams();
            }
            // printMode 1 makes a PrinterDevice return the document settings list with the extra
            // flag set, whatever printType is.
            boolean docSizePaper = printParams.printMode == 1;

            List<SettingItem> settingList = null;
            if (printer instanceof NetworkPrinter) {
                if (printType == 0) {
                    settingList = ((NetworkPrinter) printer).getSettings(this, 1);
                } else {
                    settingList = ((NetworkPrinter) printer).getSettings(this, 2);
                }
            } else if (printer instanceof PrinterDevice) {
                if (docSizePaper) {
                    settingList = ((PrinterDevice) printer).getSettings(this, 2, true);
                } else if (printType == 0) {
                    settingList = ((PrinterDevice) printer).getSettings(this, 1);
                } else {
                    settingList = ((PrinterDevice) printer).getSettings(this, 2);
                }
            }

            // The same-size entry is listed only when the intent requests same size, labelled
            // through getSameSizeOptions by the printer's current same-size value, which onCreate
            // set to 1 or 0. Every other entry is listed with its own name and value.
            boolean sameSizeOption = hasSameSizeOption(intent);
            for (SettingItem item : settingList) {
                if (getString(R.string.n222_1_same_size).equals(item.name)) {
                    if (sameSizeOption) {
                        listViewHelper.add(item.name,
                                getSameSizeOptions(this).labels.get(((IjCsPrinterExtension) printer).getDocSameSize()));
                    }
                } else {
                    listViewHelper.add(item.name, item.value);
                }
            }
        }
        settingsList.setAdapter(listViewHelper);
        // Any row opens the printer's settings screen, the same action as the settings button.
        settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                                    final long id) {
                // 印刷設定画面に遷移
                openPrintSettingScreen(PrinterMainActivity.this);
            }
        });
        final TextView selectedNum = (TextView) findViewById(R.id.id_print_selected_num);
        // Photos are counted as images and documents as pages, both from the current list size.
        selectedNum.setText(printType == 0 ? getString(R.string.n3_3_images, images.size()) :
                getString(R.string.n31_1_view_page, images.size()));

        // 「編集」ボタン設定
        View editButton = findViewById(R.id.id_print_edit_image);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Falls back to the shared instance when onCreate returned before analytics was
                // assigned.
                AnalyticsEvent analyticsEvent = analytics != null ? analytics : AnalyticsEvent.getInstance();
                analyticsEvent.logEvent("ShowEditImg", 1);
                analyticsEvent.flush();

                // Editing needs a printer that is not a NetworkPrinter. The editor receives the
                // current images and answers under request code 4, whose result replaces the list.
                if (printer == null) {
                    final AlertDialogBuilder builder = new AlertDialogBuilder(PrinterMainActivity.this);
                    builder.setMessage(R.string.n121_7_triming_cant_use_no_printer)
                            .setPositiveButton(R.string.n7_18_ok, null)
                            .create().show();
                } else if (printer instanceof NetworkPrinter) {
                    final AlertDialogBuilder builder = new AlertDialogBuilder(PrinterMainActivity.this);
                    builder.setMessage(R.string.n121_8_triming_cant_use_nosupport_printer)
                            .setPositiveButton(R.string.n7_18_ok, null)
                            .create().show();
                } else {
                    final Intent intent = IntentHelper.copyIntent(getIntent());
                    intent.setClass(PrinterMainActivity.this, ImageEditActivity.class);
                    PrintParams printParams = IntentHelper.getPrintParams(intent);
                    printParams.imageDataList = images;
                    IntentHelper.putPrintParams(intent, printParams);

                    startActivityForResult(intent, 4);
                }

            }
        });
        // 編集領域の表示・非表示
        View editArea = findViewById(R.id.printer_main_edit_area);
        editArea.setVisibility((printType == 0) ? View.VISIBLE : View.GONE);

        // 「印刷設定」のボタン設定
        LinearLayout mPrintSetting = (LinearLayout) findViewById(R.id.btn_print_settings);
        LayoutHelper.setupButton(mPrintSetting, R.drawable.id0111_08_1, R.drawable.id1001_04_1,
                R.string.n7_27_modify_settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPrintSettingScreen(PrinterMainActivity.this);
                    }
                });
        // Without a printer the settings button is removed and the start button disabled, so
        // startPrint is not reached from the screen.
        mPrintSetting.setVisibility(printer != null ? View.VISIBLE : View.GONE);

        LinearLayout mDesignatePrintArea = (LinearLayout) findViewById(R.id.btn_printArea);
        LinearLayout printbtn = (LinearLayout) findViewById(R.id.print_button_area);
        View btnstart = printbtn.findViewById(R.id.btnStart);
        mDesignatePrintArea.setVisibility(View.VISIBLE);
        if (printer == null) {
            btnstart.setEnabled(false);
        } else {
            btnstart.setEnabled(true);
        }
    }

    /** 印刷設定画面を開く */
    public static void openPrintSettingScreen(PrinterMainActivity activity) {
        // A PrinterDevice opens the settings screen with the selection flag and a result expected
        // under code 5, which reloads the settings summary. A NetworkPrinter opens its own
        // settings screen without a result. A null printer does nothing.
        if (activity.printer == null) {
            return;
        }

        // プリンタ固有の設定画面を表示
        final Intent intent = IntentHelper.copyIntent(activity.getIntent());
        if (activity.printer instanceof PrinterDevice) {
            intent.setClass(activity, IJPrintSettingActivity.class);

            // 設定画面用intentに選択画像フラグを付ける。
            MiscParams miscParams = IntentHelper.getMiscParams(intent);
            miscParams.hasSelectedImage = activity.hasSelectedImage();
            IntentHelper.putMiscParams(intent, miscParams);

            activity.startActivityForResult(intent, 5);
        } else if (activity.printer instanceof NetworkPrinter) {
            intent.setClass(activity, ICPPrintSettingActivity.class);
            activity.startActivity(intent);
        }

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 4:
                // イメージ編集結果
                if (data != null) {
                    if (data.hasExtra("params.RESULT_PARAMS_IMAGE_DATA")) {
                        // The editor's list replaces images; trimmingSizeId follows the printer's
                        // current photo paper size, or is reset to the unset marker without a
                        // device printer.
                        images = data.getParcelableArrayListExtra("params.RESULT_PARAMS_IMAGE_DATA");

                        if (printerSetting != null) {
                            trimmingSizeId = printerSetting.getImgPrintPaperSize();
                        } else {
                            trimmingSizeId = 0xffff;
                        }
                    }
                }
                break;

            case 5:
                // トリミング解除フラグが立っている場合、トリミングを解除する
                if (data != null && data.getBooleanExtra("params.RESULT_PARAMS_FLG_CLEAR_TRIMMING", false)) {
                    clearTrimming();
                }
                if (viewModel != null) {
                    // postValue hands the reloaded settings to the kind-0 observer registered in
                    // onCreate, refreshing the summary after the settings screen closes.
                    viewModel.currentSettingAll.postValue(viewModel.repository.loadCurrentSettings());
                }
                break;

            case 2:
            case 6:
                // トリミング解除フラグが立っている場合、トリミングを解除する
                if (data != null && data.getBooleanExtra("params.RESULT_PARAMS_FLG_CLEAR_TRIMMING", false)) {
                    clearTrimming();
                }
                break;

            default:
                break;
        }

        if (requestCode == 6 || requestCode == 7 || requestCode == 9) {
            if (resultCode == RESULT_OK) {
                printSucceeded = true;
            }

            // Defaults sent back when no success pages apply: a null page list and a total of -1.
            final Intent backIntent = new Intent();
            backIntent.putIntegerArrayListExtra("parms.PRINT_SUCCESS_PAGES", null);
            backIntent.putExtra("parms.PRINT_SUCCESS_TOTAL_PAGES", -1);

            if (data == null) {
                setResult(resultCode, backIntent);
            } else if (printer instanceof PrinterDevice) {
                ArrayList<Integer> printSuccessPages = data.getIntegerArrayListExtra("parms.PRINT_SUCCESS_PAGES");
                // Success pages are positions in the current list, mapped through imageIndexMap to
                // the caller's original indexes. For example, originals A, B, C with B deselected
                // and pages [0, 1] printed give A and C, so [0, 2]. A result is set only when at
                // least one page maps; more pages than images fall back to the defaults.
                if (printSuccessPages != null && printSuccessPages.size() != 0
                        && images.size() >= printSuccessPages.size()) {
                    // 印刷成功ページを呼び出し元の画像インデックスに変換する
                    ArrayList<Integer> successImage = new ArrayList<>();
                    for (Integer page : printSuccessPages) {
                        final ImageData idata = images.get(page);
                        final String key = idata.uri.toString();
                        final Integer pos = imageIndexMap.get(key);
                        if (pos == null) {
                            continue;
                        }

                        successImage.add(pos);
                    }
                    if (successImage.size() > 0) {
                        backIntent.putIntegerArrayListExtra("parms.PRINT_SUCCESS_PAGES", successImage);
                        backIntent.putExtra("parms.PRINT_SUCCESS_TOTAL_PAGES",
                                data.getIntExtra("parms.PRINT_SUCCESS_TOTAL_PAGES", -1));
                        backIntent.putExtra("printing.result", printSucceeded);
                        setResult(resultCode, backIntent);
                    }
                } else {
                    setResult(resultCode, backIntent);
                }
            } else if (printer instanceof NetworkPrinter && resultCode == RESULT_OK) {
                backIntent.putExtra("printing.result", printSucceeded);
                setResult(resultCode, backIntent);
            }

            // For one specific caller package, the number of successfully printed sheets is logged
            // when positive.
            if (callerPackage != null && callerPackage.equals("jp.co.fenrovex.ic.photolayout") && data != null) {
                int printCount = data.getIntExtra("parms.PRINT_SUCCESS_NUM", 0);
                if (printCount > 0) {
                    ActionLogger.logAction(printer, analytics, "SPLPrint", printCount);
                }
            }

            // Cloud prints log how many sheets printed under the session ID, split into photo and
            // any other print type.
            if (cloudPrint && data != null) {
                int printCount = data.getIntExtra("parms.PRINT_SUCCESS_NUM", 0);
                if (printCount > 0) {
                    if (printType == 0) {
                        analytics.logCount("PrintCloudPhoto", cloudSessionId, printCount);
                        analytics.flush();
                    } else {
                        analytics.logCount("PrintCloudDocument", cloudSessionId, printCount);
                        analytics.flush();
                    }
                }
            }

            // printSucceeded is only ever set to true, so once one print succeeded any later
            // result for these codes closes the screen too; a failed or canceled first print
            // leaves it open.
            if (printSucceeded) {
                finish();
                return;
            }
        } else if (requestCode == 11 && resultCode == RESULT_OK) {
            // ログ送信
            final AnalyticsEvent analyticsEvent = AnalyticsEvent.getInstance();
            // A successful result for request code 11 logs one confirmation event for the current
            // printer.
            ActionLogger.logAction(printer, analyticsEvent, "InfraGuideOK", 1);
        }

        // Checked for every request code, unless a successful print already finished the activity
        // and returned above.
        if (resultCode == RESULT_CANCELED && data != null
                && data.getBooleanExtra("parms.NotCommunication", false)) {
            Dialog dlg = createErrorDialog(printer, getString(R.string.n16_5_print_status),
                    getString(R.string.n17_5_msg_cant_comm_print));
            dlg.show();
        }
    }
}
