/*
 * Displays a set of files passed in by intent extras in a paged gallery and forwards them to a
 * print-setting screen. onCreate reads the extras and starts a DocumentConverter on the preview
 * paths. Each onResume that is not skipped rebuilds the layout, re-attaches the converter to the
 * pager and registers the job-status and media receivers, which onStop unregisters. Printing goes
 * through createPrintIntent and sendShareIntent, which start the next screen with request code 1;
 * onActivityResult then shows a timed dialog that finishes the activity. When the activity
 * finishes, onDestroy stops the converter and, if cleanFile was requested, deletes the preview
 * files and cached originals.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Gallery;

import base.BasePrintActivity;
import base.Request;

import ij.IJPrintSettingActivity;
import ij.IjPrinter;

import java.io.File;
import java.util.ArrayList;

import app.dialog.AlertDialogBuilder;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.AppLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.AppUtils;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.DialogFactory;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.DocumentConverter;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.ErrorDialogHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.FileUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.NfcHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.NotificationType;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.OptionsMenuHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.StorageChecker;

/**
 * Activity built on BasePrintActivity; the ViewerPager holds the gallery and menu views that key
 * and trackball handling use.
 */
public class ViewerActivity extends BasePrintActivity {

    ViewerPager viewerPager = new ViewerPager(this);

    /**
     * Original file paths from "params.ORG_PATH"; the first entry decides the file type passed to
     * the options menu and is the only original that onDestroy may delete.
     */
    String[] orgPaths;
    /**
     * Paths that are previewed, converted and sent to printing; they fall back to orgPaths when no
     * thumbnail paths are given.
     */
    private String[] thumbPaths;

    private String infoText;
    private String titleText;

    private boolean webPrint;
    /**
     * Data type from the intent, -1 when absent; 0 and 1 change the back key, deletion, NFC notice
     * and finish-after-send behaviour.
     */
    int targetType;
    boolean showPrintButton;
    private boolean showLayoutCorrect;
    private boolean shareDelete;
    boolean rotate;
    private boolean nfcEnabled;
    /**
     * When true, onDestroy deletes the displayed files, and Back on a type-1 view asks before
     * leaving.
     */
    boolean cleanFile = false;
    private boolean loadFailed;
    /**
     * Set once a D-pad key has moved focus; while set, key-downs go to default handling until a
     * key-up or Back clears it.
     */
    private boolean keyNavigating = false;
    /**
     * Set after the print screen returns, so the next onResume does not open the NFC dialog again.
     */
    boolean returnedFromShare = false;
    boolean processing = false;

    private int docFormat;
    private boolean docConvLocal = false;
    private String cipherPassword = null;
    private boolean capturing = false;

    private BroadcastReceiver mediaScanReceiver = null;
    private JobStatusReceiver jobStatusReceiver = null;
    DocumentConverter docConverter;
    AlertDialog pendingDialog = null;
    AlertDialog processingDialog;

    ErrorDialogHelper dialogHelper;

    Handler handler = new Handler();
    /**
     * Message id re-shown whenever a dialog is prepared, dismissed or shown; loadIntentParams sets
     * it to -1 when the print button is visible.
     */
    int statusMessageId = R.string.n110_8_nfc_cannot_touch;
    OptionsMenuHelper optionsMenuHelper;
    NfcHelper nfcHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);

        // Must come before loadIntentParams, which can call showAppError and so needs dialogHelper
        // already set.
        initHelpers();

        // 处理中ダイアログ
        processingDialog = DialogFactory.createProgressDialog(this, getString(R.string.n24_3_msg_processing), false);

        optionsMenuHelper = new OptionsMenuHelper(this, 1);

        // 获取参数
        loadIntentParams(getIntent());
        
        // Set up the NFC adapter
        nfcHelper = new NfcHelper(this);
    }

    /**
     * Reads every extra into fields; flags are reset first so values from a previous intent do not
     * carry over.
     */
    private void loadIntentParams(Intent intent) {
        // 初始化标志
        showPrintButton = true;
        shareDelete = true;
        rotate = true;
        orgPaths = null;
        thumbPaths = null;
        loadFailed = false;
        returnedFromShare = false;

        // 获取参数 ORG_PATH
        orgPaths = intent.getStringArrayExtra("params.ORG_PATH");

        // 判断是否有参数
        if (orgPaths == null) {
            loadFailed = true;
            AppLog.log("");
            showAppError();
        } else {
            // 打印プレビュー用URLは[params.THUMB_PATH]指定，没有指定的话用[params.ORG_PATH]代用
            thumbPaths = intent.getStringArrayExtra("params.THUMB_PATH");
            if (thumbPaths == null) {
                thumbPaths = orgPaths;
            }

            // ウェブPrint标志
            webPrint = intent.getBooleanExtra("params.FLG_WEB_PRINT", false);

            // 根据データ种别设定标题
            targetType = intent.getIntExtra("params.FLG_TARGET_TYPE", -1);
            // Title by type: -1 and 3 give the scan-result title, a web print overrides any other
            // type, 1 is document and 0 is image.
            switch (targetType) {
                case -1:
                    titleText = getString(R.string.n26_1_scan_result);
                    break;

                default:
                    if (webPrint) {
                        titleText = getString(R.string.n26_8_viewer_web);
                    } else if (targetType == 1) {
                        titleText = getString(R.string.n26_9_viewer_doc);
                    } else if (targetType == 0) {
                        titleText = getString(R.string.n26_7_viewer_img);
                    } else if (targetType == 3) {
                        titleText = getString(R.string.n26_1_scan_result);
                    } else {
                        // Any other type returns here, so the converter, info text and the flags
                        // below keep their reset values.
                        return;
                    }
                    break;
            }

            cipherPassword = intent.getStringExtra("params.FLG_CIPHER_PWD");
            docConverter = new DocumentConverter(cipherPassword);
            // Conversion starts now on the preview paths; initViews re-attaches the converter to
            // the pager's image handler once the views exist.
            docConverter.start(this, viewerPager.getImageHandler(), thumbPaths);

            infoText = intent.getStringExtra("params.INFO_SHOW_INFO");

            showPrintButton = intent.getBooleanExtra("params.FLAG_SHOW_PRINT", true);
            // With the print button shown, the id becomes -1 so later showStatusMessage calls
            // receive -1.
            if (showPrintButton) {
                statusMessageId = -1;
                hideStatusMessage();
            } else {
                showStatusMessage(statusMessageId);
            }
            showLayoutCorrect = intent.getBooleanExtra("params.FLG_SHOW_LAY_CORRECT", true);
            shareDelete = intent.getBooleanExtra("params.FLAG_SHARE_DEL", true);
            // Defaults to false here, although the reset at the top sets true when the extras are
            // missing entirely.
            rotate = intent.getBooleanExtra("params.FLG_ROTATE", false);
            cleanFile = intent.getBooleanExtra("params.CLEAN_FILE", false);
            nfcEnabled = intent.getBooleanExtra("params.FLG_NFC", false);
            docConvLocal = intent.getBooleanExtra("params.DOC_CONV_LOCAL", false);
            docFormat = intent.getIntExtra("params.DOC_FORMAT", 0);
            capturing = intent.getBooleanExtra("params.IS_CAPTURING", false);
        }
    }

    /**
     * Called from each onResume that is not skipped, so the layout is inflated and set afresh
     * every time.
     */
    final void initViews() {
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.activity_viewer, null);
        setContentView(root);

        // 检查文件是否存在
        if (loadFailed) {
            showDialog(0);

        } else {
            // Any preview path that does not exist shows the load-failure dialog, whose dismissal
            // finishes, and skips the pager setup.
            if (thumbPaths != null) {
                for (int i = 0; i < thumbPaths.length; i++) {
                    if (!FileUtil.exists(thumbPaths[i])) {
                        showDialog(0);
                        return;
                    }
                }
            }

            setTitleText(titleText);

            // Pager is built before attach so the converter can deliver into the new image
            // handler.
            viewerPager.setUp(root, thumbPaths, infoText, showPrintButton);
            if (docConverter != null) {
                docConverter.attach(viewerPager.getImageHandler());
            }

            keyNavigating = false;
        }
    }

    private void initHelpers() {
        dialogHelper = new ErrorDialogHelper(this);
        dialogHelper.setOnCloseListener(new ErrorDialogHelper.OnCloseListener() {
            public void onClose() {
                finish();
            }
        });
    }

    private void showAppError() {
        dialogHelper.showError(getString(R.string.n17_11_msg_app_error));
    }

    /**
     * 生成打印设置画面的Intent，加上图像路径后启动，
     * 以便在onActivityResult中得到结果。
     */
    @Override
    public Intent createPrintIntent(Request req, int flgAutoSettings, Class cls, IjPrinter ijprinter) {
        // Without an explicit target class, the print-setting screen is used.
        Class cls1 = cls;
        if (cls1 == null) {
            cls1 = IJPrintSettingActivity.class;
        }
        Intent result = super.createPrintIntent(req, flgAutoSettings, cls1, ijprinter);

        // Cleared so that the result for this launch is the one that sets it again.
        returnedFromShare = false;
        
        // Fills the intent with the file URIs and flags and launches it with request code 1, so
        // the returned intent has already been started.
        sendShareIntent(thumbPaths, result, true);

        return result;
    }

    @Override
    public AlertDialog createNfcDialog() {
        final AlertDialog dialog = super.createNfcDialog();
        // The base may return null, in which case nothing is shown or stored.
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface paramDialogInterface) {
                    showStatusMessage(statusMessageId);
                }
            });
            // Shown here directly; the status message is shown now and again on dismissal.
            dialog.show();
            showStatusMessage(statusMessageId);
        }
        return dialog;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back on key release: when idle, with cleanFile set and type 1, the delete-confirmation
        // dialog (id 2) is shown and the event consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (!isBusy() && cleanFile && targetType == 1) {
                showDialog(2);
            } else {
                keyNavigating = false;
                return super.dispatchKeyEvent(event);
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // While keyNavigating is set, the focused view handles further key-downs itself.
            if (keyNavigating) {
                return super.dispatchKeyEvent(event);
            } else {
                Gallery gallery = viewerPager.getGallery();
                View menu = viewerPager.getMenuView();

                if (gallery == null || menu == null) {
                    return super.dispatchKeyEvent(event);
                } else {
                    // Up focuses the gallery, Down focuses the menu only if it is visible,
                    // Left/Right move the selection; other keys go to the base.
                    switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        keyNavigating = true;
                        gallery.requestFocus();
                        break;

                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (menu.getVisibility() == View.VISIBLE) {
                            keyNavigating = true;
                            menu.requestFocus();
                        }
                        break;

                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Left gives a step of -1 and right +1.
                        int d = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1;
                        keyNavigating = true;
                        int i = gallery.getSelectedItemPosition();
                        int j = d + i;
                        // Keeps j within 0..count-1: with 3 items and item 2 selected, Right gives
                        // j = 3 and 3+1 > 3, so the selection stays.
                        if (j+1 <= gallery.getCount() && j >= 0) {
                            gallery.setSelection(j);
                        }
                        break;

                    default:
                        return super.dispatchKeyEvent(event);
                    }
                }
            }

        } else {
            keyNavigating = false;
            return super.dispatchKeyEvent(event);
        }


        // Handled D-pad keys and the Back case that opened the dialog are consumed.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the one sendShareIntent uses; the timed dialog 3 finishes the activity when
        // dismissed.
        if (requestCode == 1) {
            returnedFromShare = true;
            showDialog(3);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        try {
            // 调用ViewerBitmap#releasePreview()解除预览显示
            ((ViewerBitmap) viewerPager.getGallery().getSelectedView()).releasePreview();
        } catch (Exception e) {
            AppLog.log("");
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The base may already provide a dialog for ids it handles; ids 0–3 replace it here.
        Dialog dialog = super.onCreateDialog(id);
        switch (id) {
        case 0:
            // ロード失败ダイアログ
            dialog = DialogFactory.createErrorDialog(this, getString(R.string.n15_1_load_error));
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            // Returned early, like case 3, so the status-message listener below does not replace
            // the finish-on-dismiss listener.
            return dialog;

        case 1:
            // アプリケーションエラーダイアログ
            dialog = DialogFactory.createTitledErrorDialog(this,
                    getString(R.string.n17_9_app_error),
                    getString(R.string.n17_11_msg_app_error));
            break;

        case 2:
            // ファイル削除ダイアログ
            dialog = (new AlertDialogBuilder(this))
            .setMessage(R.string.n66_8_msg_delete_conv_result)
            .setPositiveButton(R.string.n69_28_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming finishes the activity; with cleanFile set, onDestroy then deletes
                    // the converted files.
                    finish();
                }
            })
            .setNegativeButton(R.string.n69_29_no,null)
            .create();
            break;

        case 3:
            // Built with 6000 and the activity's handler; dismissal ends the activity.
            dialog = DialogFactory.createTimedDialog(this, 6000, handler, null);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            return dialog;

        default:
            break;
        }
        // Dialogs 1, 2 and any from the base restore the status message when dismissed.
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface paramDialogInterface) {
                    showStatusMessage(statusMessageId);
                }
            });
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;
        // 原本共有(ドキュメント)的时候，菜单只显示「共有」和「削除」
        if (shareDelete) {
            optionsMenuHelper.createMenu(this, menu, 12);
            result = super.onCreateOptionsMenu(menu);

        } else if (showLayoutCorrect) {
            // (布局修正)菜单只显示不同说明
            optionsMenuHelper.createMenu(this, menu, 16);
            result = super.onCreateOptionsMenu(menu);
        }

        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopped on every destroy, including destroys that are not finishes.
        if (docConverter != null) {
            docConverter.stop();
        }
        // Files are deleted only when the activity is really finishing, not when it is destroyed
        // and recreated.
        if (isFinishing()) {
            // 删除显示用的文件
            if (thumbPaths != null && cleanFile && thumbPaths.length > 0) {
                // 下载目录下的文件删除
                if (webPrint) {
                    try {
                        FileUtil.deleteFiles(thumbPaths);
                    } catch (Exception e) {
                        AppLog.log(e.toString());
                    }
                } else if (targetType == 1) {
                    // StorageChecker.deleteDirectory()中会抛出Exception
                    try {
                        StorageChecker.deleteDirectory(StorageChecker.getParentDir(thumbPaths[0]));
                    } catch (Exception e) {
                        AppLog.log(e.toString());
                    }
                }
            }
            // 只有路径包含缓存字串的文件才会被删除。
            if (orgPaths != null && cleanFile && orgPaths.length > 0 && orgPaths[0].contains(AppUtils.CACHE_PREFIX)) {
                try {
                    FileUtil.deleteFile(orgPaths[0]);
                } catch (Exception e) {
                    AppLog.log(e.toString());
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // For type 1, a notice is shown when the base reports NFC as unavailable.
        if (!super.isNfcAvailable() && targetType == 1) {
            nfcHelper.createNotice(NotificationType.NFCDP, 1).show();
        }
        // These extras are added before the base handles the new intent.
        intent.putExtra("params.FLG_FUNCTION", 0);
        intent.putExtra("params.AUTOSETTINGS_METHOD", 3);
        super.onNewIntent(intent);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 参数不使用targetType，使用Path
        AlertDialog alert = optionsMenuHelper.onItemSelected(
                this, item, FileUtil.getFileType(orgPaths[0]));
        if (alert != null) {
            // For item ids 8 and 4, dismissing the returned dialog finishes the activity; for 16
            // the status message is re-shown when it appears.
            if (item.getItemId() == 8) {
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            } else if (item.getItemId() == 4) {
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            } else if (item.getItemId() == 16) {

                alert.setOnShowListener(new DialogInterface.OnShowListener() {
                    public void onShow(DialogInterface dialog) {
                        showStatusMessage(statusMessageId);
                    }
                });
            }
            alert.show();
            // The status message is re-shown right after showing, whatever the item.
            showStatusMessage(statusMessageId);
        }

        return true;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        showStatusMessage(statusMessageId);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Always true, so the menu is displayed whatever the base returns.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the base asks to skip, views and receivers are left as they are.
        if (!shouldSkipResume()) {
            // 初始化
            initViews();

            // BroadcastReceiver准备
            IntentFilter filterJob = new IntentFilter();
            filterJob.addAction("jp.co.fenrovex.bsd.android.pps.intent.START_PROC");
            filterJob.addAction("jp.co.fenrovex.bsd.android.pps.intent.FAILED");
            filterJob.addAction("jp.co.fenrovex.bsd.android.pps.intent.END_PROC");
            // An existing receiver is unregistered first, so two onResume calls without an onStop
            // never leave two registrations.
            if (jobStatusReceiver != null) {
                unregisterReceiver(jobStatusReceiver);
            }
            jobStatusReceiver = new JobStatusReceiver(this);
            registerReceiver(jobStatusReceiver, filterJob);
            IntentFilter filterScan = new IntentFilter();
            filterScan.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            filterScan.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            // Media-scanner and unmount broadcasts carry file URIs, so the filter needs the "file"
            // scheme to match them.
            filterScan.addDataScheme("file");

            if (mediaScanReceiver != null) {
                unregisterReceiver(mediaScanReceiver);
            }
            mediaScanReceiver = new MediaScanReceiver(this);
            registerReceiver(mediaScanReceiver, filterScan);

            // The NFC dialog is opened only when not returning from the print screen, and only if
            // none is already showing.
            if (!returnedFromShare) {
                if (nfcEnabled) {
                    if (pendingDialog == null || !pendingDialog.isShowing()) {
                        pendingDialog = createNfcDialog();
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Nulling the fields lets onResume and a repeated onStop know there is nothing to
        // unregister.
        if (jobStatusReceiver != null) {
            unregisterReceiver(jobStatusReceiver);
            jobStatusReceiver = null;
        }
        if (mediaScanReceiver != null) {
            unregisterReceiver(mediaScanReceiver);
            mediaScanReceiver = null;
        }
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        boolean handledEvent = false;
        final Gallery gallery = viewerPager.getGallery();
        View menu = viewerPager.getMenuView();

        // Before the views exist, trackball events are left unhandled.
        if (gallery == null || menu == null) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Motion counts as horizontal only when |x| exceeds 1.1·|y|; x = 1.0, y = 0.8 gives
            // 1.0 > 0.88, so it swipes.
            if (Math.abs(event.getX()) > Math.abs(event.getY()) * 1.1) {
                gallery.requestFocus();

                // Simulate a horizontal swipe event.
                final DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Fling velocity is widthPixels·(±2/scaledDensity): width 480 at density 1.5 gives
                // ±640, with the sign taken from x.
                final float pixels = 2.0f / metrics.scaledDensity;
                float swipeVelocity = event.getX() < 0 ? -pixels : pixels;
                gallery.onFling(null, null, metrics.widthPixels * swipeVelocity, 0);
            } else if (event.getY() < 0) {
                gallery.requestFocus();
            } else if (menu.getVisibility() == View.VISIBLE) {
                menu.requestFocus();
            }

            // Every move event is consumed; other actions return false.
            handledEvent = true;
        }

        return handledEvent;
    }

    private void sendShareIntent(String[] paths, Intent data, boolean nonFinish) {
        // 文件URI列表
        ArrayList<Uri> uriList = new ArrayList<Uri>();

        uriList.clear();
        // 回転标志
        boolean[] rotateFlgs = new boolean[paths.length];
        for (int i = 0; i < rotateFlgs.length; i++) {
            rotateFlgs[i] = false; // 都画像不回転
        }

        for (String path : paths) {
            // 空路径不共享
            if (path.equals("")) {
                continue;
            }

            File f = new File(path);
            // 将文件解析URI的数组作为引数传递给Intent
            Uri u = Uri.fromFile(f);
            uriList.add(u);
        }

        // With no usable path the app-error dialog appears, and its close finishes the activity.
        if (uriList.size() <= 0) {
            AppLog.log("");
            showAppError();
        } else {
            data.setAction("jp.co.fenrovex.bsd.android.pps.intent.ACTION_SEND_AEPP");
            data.putExtra("jp.co.fenrovex.bsd.android.pps.intent.EXTRA_STREAM_AEPP", uriList);
            data.putExtra("params.FLG_TARGET_TYPE", targetType);
            data.putExtra("params.FLG_ROTATE", rotateFlgs);
            data.putExtra("params.DOC_CONV_LOCAL", docConvLocal);
            data.putExtra("params.DOC_FORMAT", docFormat);
            data.putExtra("params.IS_CAPTURING", capturing);
            data.putExtra("params.FLG_CIPHER_PWD", cipherPassword);
            // With nonFinish the result returns through onActivityResult with code 1.
            if (nonFinish) {
                startActivityForResult(data, 1);
            } else {
                startActivity(data);
            }
            // For type 0 the viewer finishes right after launching, so no result reaches it.
            if (targetType == 0) {
                finish();
            }
        }
    }

}
