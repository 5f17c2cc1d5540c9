/*
 * Shows the selected printer's scan settings as a list and lets the user change each one through a
 * single-choice dialog. onCreate loads the printer settings into scanSettings. onResume rebuilds
 * the adapter rows from those settings according to the scanner type, and tapping a row opens the
 * managed dialog whose id equals the row id. Each picker writes the chosen index back to
 * scanSettings, saves it, rewrites the matching adapter row and closes itself, and onPrepareDialog
 * discards pickers so each one is rebuilt with the current value. The finishing flag is shared by
 * finish(), onResume and the key handler so that the screen closes only once.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ae.PrinterManager;
import bb.AnalyticsTracker;
import cc.ScanParams;
import app.dialog.AlertDialogBuilder;
import ee.ScanSettingLabels;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import la.ScreenTracker;
import ld.PrinterDevice;
import ld.PrinterInfoLoader;
import pd.DeviceChecker;
import rc.DialogFactory;
import uc.ScanSettingAdapter;

public class IJScanSettingActivity extends BaseActivity {

    /**
     * Rebuilt on every onResume. Rows are appended in a fixed order, so positions 0 to 5 are the
     * indexes the picker listeners pass to updateItem, and the rows must keep that order.
     */
    public ScanSettingAdapter settingsAdapter; // 設定値表示のadapter
    /**
     * Stays null when onCreate returns early on an unavailable device; onResume then finishes
     * because of the null.
     */
    public PrinterDevice scanSettings; // 設定値格納
    /**
     * Only the tap on the format row is blocked by this flag; onResume lists the format row with
     * the same label whether it is set or not.
     */
    public boolean fromScanParams; // ScanParamsから取得したフラグ(trueの場合ファイル形式を変更不可)
    /**
     * Set once by finish() and never cleared, so later finish() calls do nothing and onResume
     * skips rebuilding the list.
     */
    public boolean finishing = false;  // true:finish() 処理済み

//  region ライフサイクルイベントハンドラ

    /**
     * 戻るキー押下時に画面を終了する
     *
     * @param event キーイベント
     * @return true=キーイベントを処理済み
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // nullの場合は処理しない
        if (event == null) {
            // A null event is reported as not handled instead of being passed to the superclass.
            return false;
        }

        int keycode = event.getKeyCode();
        // Both the down and the up event of the back key arrive here, so finish() may be called
        // twice; the finishing guard makes the second call do nothing.
        if (keycode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        // Every key other than back goes through normal dispatch.
        return super.dispatchKeyEvent(event);
    }

    /**
     * finish()<br>
     * 状態を再判定し、falseならfinish処理を行う
     */
    @Override
    public void finish() {
        // 事前状態を見てfalseの場合のみ処理する
        if (!finishing) {
            // The flag is set before super.finish(), so repeated calls return without finishing
            // again, for example a dialog's OK button together with the back key.
            finishing = true;

            super.finish();
        }
    }

    /**
     * onAttachedToWindow<br>
     * ウィンドウのピクセルフォーマットをRGBA_8888に設定
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs after the base attach handling and asks for a 32-bit RGBA surface for this window.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Activityインスタンスの生成及び必要な初期化処理を実行します。
     *
     * @param savedInstanceState Activity再生成時の退避Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ij_scan_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n23_1_scan_setting);
        // The toolbar becomes the support action bar and shows the scan-setting title.
        setSupportActionBar(toolbar);

        // スキャンボタン関連項目を非表示
        TextView scanmsg = (TextView) findViewById(R.id.msg_scanbtn);
        TextView scanbtn = (TextView) findViewById(R.id.btnScan);
        // The layout's scan prompt and scan button are hidden, so this screen only edits settings
        // and cannot start a scan.
        scanmsg.setVisibility(View.GONE);
        scanbtn.setVisibility(View.GONE);

        // パラメータ取得
        Intent intent = getIntent();
        // A missing extra, or one that is not a ScanParams, falls back to a default ScanParams, so
        // fromScanParams takes that default's fromScan value instead of failing.
        Parcelable parcelableExtra = intent.getParcelableExtra("params.SCAN");
        ScanParams scanParams =
                parcelableExtra instanceof ScanParams ? (ScanParams) parcelableExtra : new ScanParams();
        fromScanParams = scanParams.fromScan;

        // デバイス無効時はエラーダイアログを表示する
        if (!DeviceChecker.isAvailable(this)) {
            // Dialog 6 is the storage-access error, whose OK button finishes the screen. Returning
            // here leaves scanSettings null, which onResume also treats as a reason to finish.
            showDialog(6);
            return;
        }

        PrinterInfoLoader loader = new PrinterInfoLoader(this);
        // This first load only decides which printer family is selected; one of the two loads
        // below replaces its result.
        scanSettings = (PrinterDevice) loader.load();

        // プリンタ機種に応じて設定情報読み込みインスタンスを変更する
        if (scanSettings instanceof IjCsPrinterExtension) {
            // Whichever object these loads return replaces scanSettings, and that is the object
            // every picker edits and saves.
            scanSettings = new PrinterManager(this, 0).loadIjCsPrinter(false);
        }else {
            scanSettings = new PrinterManager(this, 1).loadPrinter(false);
        }
    }

    /**
     * ダイアログIDに応じたダイアログインスタンスを返します。
     *
     * @param id ダイアログ識別ID
     * @return ダイアログインスタンス
     */
    @Override
    public Dialog onCreateDialog(int id) {
        // The superclass result is kept as the return value for any id that no case below handles.
        Dialog dialog = super.onCreateDialog(id);

        switch (id) {
            // ファイル形式
            case 0:
                // Each picker records a screen view and an event under the same name before it is
                // built.
                ScreenTracker.trackScreen("ScanAction");
                AnalyticsTracker.logEvent("ScanAction");

                // The stored format index is pre-checked, and the index picked is written back as
                // is, so the label array order must match the index values setScanFormat accepts.
                AlertDialog scanFormatSettingChoiceDilaog = new AlertDialogBuilder(this)
                        .setSingleChoiceItems(
                                ScanSettingLabels.getLabels(this, "list_sformat"), scanSettings.getScanFormat(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Picking a value stores the index, saves the whole
                                        // settings object, then rewrites row 0 so the list shows
                                        // the new label without a full rebuild.
                                        scanSettings.setScanFormat(which);
                                        settingsSaver.save(scanSettings);
                                        // スキャン設定画面のファイル形式アイテムを更新
                                        settingsAdapter.updateItem(0,
                                                ScanSettingLabels.getScanFormatLabel(IJScanSettingActivity.this,
                                                                                     scanSettings.getScanFormat()));
                                        settingsAdapter.notifyDataSetChanged();

                                        // The picker closes right after a pick; the cancel button
                                        // has a null listener, so it only dismisses the dialog.
                                        dialog.cancel();
                                    }
                                })
                        .setNegativeButton(R.string.n6_3_cancel, null).create();
                // Overscroll is turned off in every picker, as it is on the settings list itself.
                scanFormatSettingChoiceDilaog.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
                dialog = scanFormatSettingChoiceDilaog;
                break;

            // 原稿の種類
            case 1:
                ScreenTracker.trackScreen("ScanSettingsDocumentType");
                AnalyticsTracker.logEvent("ScanSettingsDocumentType");

                // Follows the same pattern as the format picker for the document type, and
                // refreshes row 1.
                AlertDialog scanTypeSettingChoiceDilaog = new AlertDialogBuilder(this).setSingleChoiceItems(
                        ScanSettingLabels.getLabels(this, "list_stype"), scanSettings.getScanType(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                scanSettings.setScanType(which);
                                settingsSaver.save(scanSettings);
                                // スキャン設定画面の原稿の種類アイテムを更新
                                settingsAdapter.updateItem(1,
                                        ScanSettingLabels.getScanTypeLabel(IJScanSettingActivity.this,
                                                scanSettings.getScanType()));
                                settingsAdapter.notifyDataSetChanged();

                                dialog.cancel();
                            }
                        })
                        .setNegativeButton(R.string.n6_3_cancel, null).create();
                scanTypeSettingChoiceDilaog.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
                dialog = scanTypeSettingChoiceDilaog;
                break;
            // カラーモード
            case 2:
                ScreenTracker.trackScreen("ScanSettingsColorMode");
                AnalyticsTracker.logEvent("ScanSettingsColorMode");

                // Follows the same pattern for color mode, and refreshes row 2.
                AlertDialog scanColorSettingChoiceDilaog = new AlertDialogBuilder(this).setSingleChoiceItems(
                        ScanSettingLabels.getLabels(this, "list_scolor"), scanSettings.getScanColor(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                scanSettings.setScanColor(which);
                                settingsSaver.save(scanSettings);
                                // スキャン設定画面のカラー モードアイテムを更新
                                settingsAdapter.updateItem(2,
                                        ScanSettingLabels.getScanColorLabel(IJScanSettingActivity.this,
                                                scanSettings.getScanColor()));
                                settingsAdapter.notifyDataSetChanged();

                                dialog.cancel();
                            }
                        })
                        .setNegativeButton(R.string.n6_3_cancel, null).create();
                scanColorSettingChoiceDilaog.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
                dialog = scanColorSettingChoiceDilaog;
                break;
            // 原稿サイズ(原稿台)
            case 3:
                ScreenTracker.trackScreen("ScanSettingsDocumentSizePlaten");
                AnalyticsTracker.logEvent("ScanSettingsDocumentSizePlaten");

                // スキャン対応しているサイズで原稿台サイズが変化するプリンタの場合処理を変える
                AlertDialog scanPaperSizeBookSettingChoiceDilaog;
                // Models that scan only sizes up to A5 on the platen get a shorter label list; all
                // other models get the general size list filtered through getPaperSizeChoices.
                if (CLSSUtility.CLSSIsOnlySupportedScanSizeUnderA5ForBookPrinter(scanSettings.getModelName())) {
                    // 対応サイズ外が選択されていた場合、対応サイズ内に強制変更する
                    if (scanSettings.getScanPaperSizeForBook()
                            >= ScanSettingLabels.getPaperSizeForBookLabels(IJScanSettingActivity.this).length) {
                        // A stored index at or beyond the short list's length would leave no row
                        // checked, for example an index equal to the list length. It is replaced
                        // by one of two fixed indexes chosen by isLetterModel.
                        scanSettings.setScanPaperSizeForBook(scanSettings.isLetterModel() ? 10 : 9);
                    }
                    scanPaperSizeBookSettingChoiceDilaog = new AlertDialogBuilder(this).setSingleChoiceItems(
                            ScanSettingLabels.getPaperSizeForBookLabels(this), scanSettings.getScanPaperSizeForBook(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The picked index is counted in the short list, so the row 3
                                    // label is looked up with the matching
                                    // getPaperSizeForBookLabel.
                                    scanSettings.setScanPaperSizeForBook(which);
                                    settingsSaver.save(scanSettings);
                                    // スキャン設定画面の原稿サイズ(原稿台)アイテムを更新
                                    settingsAdapter
                                            .updateItem(3,
                                                    ScanSettingLabels.getPaperSizeForBookLabel
                                                    (IJScanSettingActivity.this, scanSettings.getScanPaperSizeForBook()));
                                    settingsAdapter.notifyDataSetChanged();

                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton(R.string.n6_3_cancel, null).create();
                    // ListTypeを更新する
                    scanSettings.setScanPaperSizeForBookListType(1);
                } else {
                    // The list type set after each branch records which list was built: 1 for the
                    // short list and 0 for this general one. onResume records the same value when
                    // it builds row 3.
                    scanPaperSizeBookSettingChoiceDilaog = new AlertDialogBuilder(this).setSingleChoiceItems(
                            ScanSettingLabels.getPaperSizeChoices(ScanSettingLabels.getLabels(this, "list_ssize")),
                            scanSettings.getScanPaperSizeForBook(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Here the row 3 label comes from getPaperSizeLabel, the
                                    // counterpart of the general list built above.
                                    scanSettings.setScanPaperSizeForBook(which);
                                    settingsSaver.save(scanSettings);
                                    // スキャン設定画面の原稿サイズ(原稿台)アイテムを更新
                                    settingsAdapter.updateItem(3,
                                            ScanSettingLabels.getPaperSizeLabel(IJScanSettingActivity.this,
                                                    scanSettings.getScanPaperSizeForBook()));
                                    settingsAdapter.notifyDataSetChanged();

                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton(R.string.n6_3_cancel, null).create();
                    // ListTypeを更新する
                    scanSettings.setScanPaperSizeForBookListType(0);
                }
                scanPaperSizeBookSettingChoiceDilaog.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
                // Only one of the two platen dialogs reaches this point, depending on the model
                // check above.
                dialog = scanPaperSizeBookSettingChoiceDilaog;
                break;
            // 原稿サイズ(ADF)
            case 4:
                ScreenTracker.trackScreen("ScanSettingsDocumentSizeADF");
                AnalyticsTracker.logEvent("ScanSettingsDocumentSizeADF");

                // Follows the same pattern for ADF document size and refreshes row 4, which
                // onResume adds only for scanner types 2 and 3.
                AlertDialog scanPaperSizeAdfSettingChoiceDilaog = new AlertDialogBuilder(this).setSingleChoiceItems(
                        ScanSettingLabels.getLabels(this, "list_ssizeadf"), scanSettings.getScanPaperSizeForAdf(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                scanSettings.setScanPaperSizeForAdf(which);
                                settingsSaver.save(scanSettings);
                                // スキャン設定画面の原稿サイズ(ADF)アイテムを更新
                                settingsAdapter.updateItem(4,
                                        ScanSettingLabels.getAdfPaperSizeLabel(IJScanSettingActivity.this,
                                                scanSettings.getScanPaperSizeForAdf()));
                                settingsAdapter.notifyDataSetChanged();

                                dialog.cancel();
                            }
                        })
                        .setNegativeButton(R.string.n6_3_cancel, null).create();
                scanPaperSizeAdfSettingChoiceDilaog.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
                dialog = scanPaperSizeAdfSettingChoiceDilaog;
                break;
            // 両面
            case 5:
                ScreenTracker.trackScreen("ScanSettingsDuplexScanning");
                AnalyticsTracker.logEvent("ScanSettingsDuplexScanning");

                // Follows the same pattern for duplex and refreshes row 5, which onResume adds
                // only for scanner type 3.
                AlertDialog scanDuplexSettingChoiceDilaog = new AlertDialogBuilder(this).setSingleChoiceItems(
                        ScanSettingLabels.getLabels(this, "list_sduplex"), scanSettings.getScanDuplex(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                scanSettings.setScanDuplex(which);
                                settingsSaver.save(scanSettings);
                                // スキャン設定画面の両面アイテムを更新
                                settingsAdapter.updateItem(5,
                                        ScanSettingLabels.getDuplexLabel(IJScanSettingActivity.this,
                                                scanSettings.getScanDuplex()));
                                settingsAdapter.notifyDataSetChanged();

                                dialog.cancel();
                            }
                        })
                        .setNegativeButton(R.string.n6_3_cancel, null).create();
                scanDuplexSettingChoiceDilaog.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
                dialog = scanDuplexSettingChoiceDilaog;
                break;

            // アプリエラー
            case 100:
                // Any dismissal of this error dialog returns RESULT_OK with no data and closes the
                // screen.
                Dialog errorDialog = DialogFactory.createErrorDialog(this,
                        getString(R.string.n17_9_app_error), getString(R.string.n17_11_msg_app_error));
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setResult(Activity.RESULT_OK, null);
                        IJScanSettingActivity.this.finish();
                    }
                });
                dialog = errorDialog;
                break;
            // 使用中
            case 101:
                // The in-use message closes the screen only through its OK button, which first
                // sets RESULT_OK with no data.
                dialog = new AlertDialogBuilder(this)
                        .setMessage(R.string.n17_10_msg_used)
                        .setPositiveButton(R.string.n7_18_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setResult(Activity.RESULT_OK, null);
                                    IJScanSettingActivity.this.finish();
                                }
                            })
                        .create();
                break;
            // ストレージアクセス不可
            case 6:
                // Unlike ids 100 and 101, the storage error closes the screen without setting a
                // result.
                dialog = new AlertDialogBuilder(this)
                        .setTitle(R.string.n28_2_err_storage)
                        .setMessage(R.string.n28_6_msg_err_storage_access)
                        .setPositiveButton(R.string.n7_18_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                        .create();
                break;
            default:
                break;
        }

        // For ids without a case, whatever the superclass returned is passed on unchanged.
        return dialog;
    }

    /**
     * Dialog表示の直前に呼ばれるコールバック<br>
     * 設定選択ダイアログは既存ダイアログを削除し、毎回onCreateDialogにて再生成する。
     *
     * @param id     ダイアログ識別ID
     * @param dialog ダイアログインスタンス
     */
    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // 既存ダイアログを削除し、onCreateDialogにて再生成する。
                try {
                    // Removing the dialog from the managed set means the next showDialog with the
                    // same id calls onCreateDialog again, so the checked item and the platen list
                    // type match the latest values.
                    removeDialog(id);
                } catch (IllegalArgumentException e) {
                    // 状態遷移により存在しないケースは無処理(例外捕獲のみ)
                    e.toString();
                }
                break;
            default:
                break;
        }
    }

    /**
     * ユーザインタフェースの表示を更新します。
     */
    @Override
    public void onResume() {
        super.onResume();

        // Tracking runs before the finishing check, so it is recorded even when the screen is
        // about to close.
        ScreenTracker.trackScreen("ScanSettings");
        AnalyticsTracker.logEvent("ScanSettings");

        // finish済みの場合は処理しない
        if (finishing) {
            return;
        }

        // インスタンスが保持されない場合はfinish
        if (scanSettings == null || isFinishingOrNotReady()) {
            // Either a missing settings object or the base-class readiness check closes the screen
            // through the guarded finish().
            finish();
            return;
        }

        // 設定値格納のadapterを生成
        settingsAdapter = new ScanSettingAdapter(this, false);
        String label;
        BitmapFactory.decodeResource(getResources(), R.drawable.id1001_04_1);

        // Scanner type 0 lists four rows that all show the none label, and types 1 to 3 list the
        // four platen rows with real values. Traced through the three switches: type 1 gives rows
        // 0 to 3, type 2 adds row 4, type 3 adds rows 4 and 5, and any other type gives an empty
        // list.
        switch (scanSettings.getScannerType()) {
            // スキャン不可
            case 0:
                label = getString(R.string.n32_1_none);

                // スキャン形式
                if (!fromScanParams) {
                    settingsAdapter.addItem(getString(R.string.n23_11_scan_format), label);
                } else {
                    settingsAdapter.addItem(getString(R.string.n23_11_scan_format), label);
                }
                // 原稿種類
                settingsAdapter.addItem(getString(R.string.n23_3_document), label);
                // カラーモード
                settingsAdapter.addItem(getString(R.string.n23_4_color), label);
                // 原稿サイズ (フラットベッド)
                settingsAdapter.addItem(getString(R.string.n23_5_size_platen_short), label);
                break;

            // These types share the platen rows; the ADF and duplex rows are added by the switches
            // below.
            case 1:
            case 2:
            case 3:
                // スキャン形式
                if (!fromScanParams) {
                    settingsAdapter
                        .addItem(getString(R.string.n23_11_scan_format),
                                ScanSettingLabels.getScanFormatLabel(
                                        IJScanSettingActivity.this,
                                        scanSettings.getScanFormat()));
                } else {
                    settingsAdapter
                        .addItem(getString(R.string.n23_11_scan_format),
                            ScanSettingLabels.getScanFormatLabel(
                                    IJScanSettingActivity.this,
                                    scanSettings.getScanFormat()));
                }

                // 原稿種類
                settingsAdapter.addItem(getString(R.string.n23_3_document),
                        ScanSettingLabels.getScanTypeLabel(IJScanSettingActivity.this,
                                scanSettings.getScanType()));

                // カラーモード
                settingsAdapter.addItem(getString(R.string.n23_4_color),
                        ScanSettingLabels.getScanColorLabel(IJScanSettingActivity.this,
                                scanSettings.getScanColor()));

                // 原稿サイズ (フラットベッド)
                if (CLSSUtility.CLSSIsOnlySupportedScanSizeUnderA5ForBookPrinter(scanSettings.getModelName())) {
                    // 対応サイズ外が選択されていた場合、対応サイズ内に強制変更する
                    if (scanSettings.getScanPaperSizeForBook()
                            >= ScanSettingLabels.getPaperSizeForBookLabels(IJScanSettingActivity.this).length) {
                        // This is the same clamp as in picker 3, applied here too so the row label
                        // is read from a valid index before any picker opens.
                        scanSettings.setScanPaperSizeForBook(scanSettings.isLetterModel() ? 10 : 9);
                    }
                    // Row 3 shows the short-list label, matching list type 1.
                    settingsAdapter
                            .addItem(getString(R.string.n23_5_size_platen_short),
                                    ScanSettingLabels.getPaperSizeForBookLabel(IJScanSettingActivity.this,
                                            scanSettings.getScanPaperSizeForBook()));
                    // ListTypeを更新する
                    scanSettings.setScanPaperSizeForBookListType(1);
                } else {
                    // Row 3 shows the general size label, matching list type 0.
                    settingsAdapter
                            .addItem(getString(R.string.n23_5_size_platen_short),
                                    ScanSettingLabels.getPaperSizeLabel(IJScanSettingActivity.this,
                                            scanSettings.getScanPaperSizeForBook()));
                    // ListTypeを更新する
                    scanSettings.setScanPaperSizeForBookListType(0);
                }
                break;

            default:
                break;
        }

        // The switches are kept separate so rows are appended in a fixed order: platen rows, then
        // ADF size, then duplex.
        switch (scanSettings.getScannerType()) {
            // 原稿サイズ (ADF)
            case 2:
            case 3:
                settingsAdapter
                    .addItem(getString(R.string.n23_6_size_adf_short),
                            ScanSettingLabels.getAdfPaperSizeLabel(IJScanSettingActivity.this,
                                    scanSettings.getScanPaperSizeForAdf()));
                break;

            default:
                break;
        }

        // 両面 (ADF)
        switch (scanSettings.getScannerType()) {
            // Only type 3 gets the duplex row, which lands at position 5 after the ADF row.
            case 3:
                settingsAdapter.addItem(getString(R.string.n23_7_duplex_adf),
                        ScanSettingLabels.getDuplexLabel(IJScanSettingActivity.this,
                                scanSettings.getScanDuplex()));
                break;

            default:
                break;
        }

        // スキャン設定リストの初期化
        ListView settingList = (ListView) findViewById(R.id.id_scan_setting_scan_setting_list);
        settingList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        settingList.requestFocus();
        // Setting the new adapter replaces the rows left by the previous onResume.
        settingList.setAdapter(settingsAdapter);
        // The listener is replaced on every resume and reads scanSettings when a row is tapped, so
        // it sees the current scanner type.
        settingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // 項目選択時の処理
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // スキャン不可
                if (scanSettings.getScannerType() == 0) {
                    // When scanning is unavailable, a tap on any of the first six rows requests
                    // dialog id 7 instead of a picker.
                    switch ((int) id) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            showDialog(7);
                            break;
                        default:
                            break;
                    }
                } else {
                    // The row id is used directly as the dialog id, so the row order built above
                    // must match picker cases 0 to 5 in onCreateDialog.
                    switch ((int) id) {
                        case 0:
                            // A tap on row 0 does nothing while fromScanParams is set, which
                            // leaves the format unchanged.
                            if (!fromScanParams) {
                                showDialog(0);
                            }
                            break;
                        case 1:
                            showDialog(1);
                            break;
                        case 2:
                            showDialog(2);
                            break;
                        case 3:
                            showDialog(3);
                            break;
                        case 4:
                            showDialog(4);
                            break;
                        case 5:
                            showDialog(5);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }
//  endregion
}
