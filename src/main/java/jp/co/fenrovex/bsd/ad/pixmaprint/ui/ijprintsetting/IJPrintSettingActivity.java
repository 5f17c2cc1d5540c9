/*
 * Shows and edits print settings for either an inkjet printer extension (IjCsPrinterExtension) or
 * a large-format CanonPrinter, both as the step before printing and as a standalone settings
 * screen. onCreate reads the print parameters from the launching intent and loads the printer. It
 * then builds one SettingList per option and fills the list view through refreshSettings. Each
 * option dialog from onCreateDialog changes a list's selected index and calls
 * refreshSettings(true), which copies the selections into the printer via savePrinterSettings,
 * revalidates dependent options and rebuilds the list. The print button either starts
 * IJPrintingActivity directly or first runs loadCassetteSettings, whose progress dialog routes on
 * printTask.result when dismissed.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.ijprintsetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import adapter.RepositoryAdapter;

import analytics.AnalyticsTracker;

import cassette.AlmUiMode;
import cassette.CassetteConfig;
import cassette.PrinterManager;

import cassetteinfo.CassetteInfo;

import common.CopyCounter;
import common.ScreenTracker;

import connection.ConnectionRepository;

import datasource.PrinterDataSource;

import debug.ErrorCodes;

import device.PrinterDevice;
import device.PrinterInfoLoader;

import app.dialog.AlertDialogBuilder;

import dialogutil.DialogFactory;

import image.ImageData;

import intents.IntentHelper;

import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.BaseActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing.IJPrintingActivity;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

import lfprinter.CanonPrinter;

import mapper.ResultMapper;

import navigation.ActivityNavigator;

import params.MiscParams;
import params.ParamKeys;
import params.PrintParams;

import printsetting.CassetteInfoDialog;
import printsetting.CopyObserver;
import printsetting.ErrorObserver;
import printsetting.PrinterObserver;
import printsetting.SettingsViewModel;
import printsetting.TrimWarningListener;

import repository.DeviceRepository;

import source.PrinterSource;

import state.StateHolder;

import usecase.CopyUseCase;

import widget.LayoutHelper;
import widget.ScanSettingAdapter;

/**
 * State lives in public fields that the static helpers applyPrinterSettings, startPrinting and
 * showWarningDialog read and write through the activity reference. The SettingList fields hold one
 * list per option; the first nine are used for IjCsPrinterExtension printers and the four
 * CanonPrinter lists for large-format printers. Within one printer type, a null list means the
 * option is unavailable. The trimming flags hasTrimmed, paperSizeChanged and borderChanged survive
 * recreation through onSaveInstanceState.
 */
public class IJPrintSettingActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Built in onCreate from a connection repository adapter and a device repository adapter, and
     * built again inside the loading block once the printer has been obtained.
     */
    public CopyUseCase settingsController;

    /**
     * Obtained from ViewModelProvider, so it is the same instance across recreation of this
     * activity; its printerState, copyState and errorState are observed at the end of onCreate.
     */
    public SettingsViewModel viewModel;

    /**
     * Passed to CassetteInfoDialog when dialog 6 (automatic paper feed information) is shown after
     * the cassette settings load returns result 2.
     */
    public CassetteInfo cassetteInfo;

    /**
     * Set by loadCassetteSettings to 2 for image printing or 3 for document printing, and
     * forwarded to the cassette information dialog as "args_auto_setting_method".
     */
    public int autoSettingMethod;

    // プリンタデータ一覧
    public PrinterManager printerStore;

    // プリンタデータ
    public PrinterDevice printer;

    // 印刷対象 (0: 画像, それ以外: 文書)
    public int printTarget;

    // 印刷用に表示しているか
    public boolean showPrintButton;

    // 画面表示
    public ListView settingsList;
    /**
     * Right-hand text of the copies row; refreshSettings rewrites it on every call, so it must be
     * assigned before the first refreshSettings in onCreate.
     */
    public TextView copiesText;
    /**
     * Created only for IjCsPrinterExtension printers; it stays null for CanonPrinter, and only the
     * IJ code paths touch it.
     */
    public PrintSettingItem printInSettingItem;

    // 元の用紙サイズ
    public int originalPaperSize;

    // 印刷サイズを変更したか
    public boolean scalingChanged;
    // 用紙サイズ変更により印刷サイズを自動変更するか
    public boolean sameSizeAutoChanged;

    // 用紙サイズ
    public IjCsPrinterExtension.SettingList paperSizeSetting = null;
    // メディアの種類
    public IjCsPrinterExtension.SettingList mediaSetting = null;
    // 余白
    public IjCsPrinterExtension.SettingList borderSetting = null;
    // 印刷色
    public IjCsPrinterExtension.SettingList colorSetting = null;
    // 両面印刷
    public IjCsPrinterExtension.SettingList duplexSetting = null;
    // オートイメージ補正
    public IjCsPrinterExtension.SettingList imageCorrectionSetting = null;
    // シャープネス
    public IjCsPrinterExtension.SettingList sharpnessSetting = null;
    // はみ出し量
    public IjCsPrinterExtension.SettingList borderlessSetting = null;
    // 印刷サイズ
    public IjCsPrinterExtension.SettingList sameSizeSetting = null;
    // 用紙サイズ
    public CanonPrinter.SettingList outputSizeSetting = null;
    // 余白
    public CanonPrinter.SettingList borderSetting2 = null;
    // 印刷色
    public CanonPrinter.SettingList colorSetting2 = null;
    // 給紙装置
    public CanonPrinter.SettingList inputBinSetting = null;

    // プリンタ設定の読み込みタスク
    public AlmUiMode printTask = null;

    // 印刷ライセンスを確保したか
    public boolean hasLicense = false;
    /**
     * Taken from MiscParams; in loadCassetteSettings a false value, combined with a connection
     * type other than 2, makes isNotReloadBin8 true.
     */
    public boolean trimmingAllowed = false;
    // トリミングを行ったか
    public boolean hasTrimmed = false;

    // 用紙サイズを変更したか
    public boolean paperSizeChanged = false;
    // 余白を変更したか
    public boolean borderChanged = false;

    /**
     * Images to print, taken from PrintParams.images. onCreate refuses to continue when this is
     * null. applyPrinterSettings may flag pages as special media, and startPrinting may strip
     * their trimming before putting the list back into the intent.
     */
    public List<ImageData> printPages = null;

    // 終了処理を行ったか
    public boolean finished = false;

    /**
     * プリンタ設定の項目 ※レイアウト(LinearLayout)内に ImageView と TextView を持つ
     */
    public static class PrintSettingItem {
        /**
         * Null when the row id is not in the current layout; every method then returns early, so a
         * missing row is silently skipped.
         */
        public LinearLayout layout = null;
        public ImageView icon = null;
        /**
         * Mirrors the icon state. The row click flips it before the outer listener runs, so that
         * listener always sees the new value.
         */
        public boolean checked = false;

        /**
         * Finds the row by id, labels it and installs the toggle click. If the row is absent,
         * layout and icon stay null and later setChecked and setVisible calls do nothing.
         */
        public PrintSettingItem(Activity activity, int itemId, int labelId, final View.OnClickListener listener) {
            layout = (LinearLayout) activity.findViewById(itemId);
            if (layout == null) {
                int errorCode = ErrorCodes.code;
                return;
            }
            // The label and icon are looked up inside the row by the generic ids R.id.text and
            // R.id.icon, so the row layout must contain both.
            TextView label = (TextView) layout.findViewById(R.id.text);
            icon = (ImageView) layout.findViewById(R.id.icon);
            label.setText(labelId);
            // Toggle first, then delegate. Example: an unchecked row is tapped, setChecked(true)
            // runs, and the outer listener then reads checked as true.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setChecked(!checked);
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }

        /**
         * When icon is null the checked field is not updated either, so it keeps its previous
         * value (false for a row that was never found).
         */
        public void setChecked(boolean checked) {
            if (icon == null) {
                int errorCode = ErrorCodes.code;
                return;
            }
            this.checked = checked;

            // Chooses the icon from the two drawables, one for checked and one for unchecked; the
            // two must stay paired with the checked field.
            if (checked) {
                icon.setImageResource(R.drawable.id0016_1);
            } else {
                icon.setImageResource(R.drawable.id0016_2);
            }
        }

        /**
         * Switches both visibility and enabled state. GONE also removes the row from the layout
         * space, and disabling keeps a hidden row from taking clicks.
         */
        public void setVisible(boolean visible) {
            if (layout == null) {
                int errorCode = ErrorCodes.code;
                return;
            }
            if (visible) {
                layout.setVisibility(View.VISIBLE);
                layout.setEnabled(true);
            } else {
                layout.setVisibility(View.GONE);
                layout.setEnabled(false);
            }
        }
    }

    /**
     * アクティビティの作成時に呼ばれます.
     *
     * @param savedInstanceState アクティビティの内部状態を含んだBundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class runs first so that inherited state, including the members read on the
        // next lines, is ready before this screen uses it.
        super.onCreate(savedInstanceState);

        // Builds the use-case and cassette-info object graph. The same graph is built again inside
        // the loading block after printerStore has been created, so the objects used later wrap
        // that PrinterManager.
        ConnectionRepository connectionRepository = new ConnectionRepository(this);
        RepositoryAdapter connectionAdapter = new RepositoryAdapter(connectionRepository);
        DeviceRepository deviceRepository = new DeviceRepository();
        RepositoryAdapter deviceAdapter = new RepositoryAdapter(deviceRepository);
        settingsController = new CopyUseCase(connectionAdapter, deviceAdapter);
        // Static flag shared through DeviceRepository. It is reset for each new screen and set to
        // true only by the IJ paper size and media dialogs.
        DeviceRepository.settingChanged = false;
        PrinterSource printerSource = new PrinterSource(printerStore);
        ActivityNavigator navigator = new ActivityNavigator(this, 1);
        ResultMapper resultMapper = new ResultMapper(navigator);
        StateHolder stateHolder = new StateHolder(printerSource, resultMapper);
        PrinterDataSource printerDataSource = new PrinterDataSource(new PrinterInfoLoader(this));
        RepositoryAdapter printerAdapter = new RepositoryAdapter(printerDataSource);
        cassetteInfo = new CassetteInfo(stateHolder, printerAdapter);
        viewModel = new ViewModelProvider(this).get(SettingsViewModel.class);

        printTarget = initialPrintTarget;
        // ライセンスチェック
        showPrintButton = isPrintMode;
        // Starts false so that finishActivity and startPrinting release a licence only when one
        // was actually acquired below.
        hasLicense = false;
        if (showPrintButton) {
            // In print mode a licence from CopyCounter is required. On failure, dialog -4 is shown
            // and onCreate returns before any layout is set; that dialog's OK finishes the screen.
            if (!CopyCounter.acquire()) {
                showDialog(-4);
                return;
            } else {
                hasLicense = true;
            }
        }

        // 前画面からのデータ取得
        Intent intent = getIntent();
        // A missing extra, or one of the wrong type, falls back to a freshly constructed
        // PrintParams, so the code below always has an object to read.
        Parcelable printExtra = intent.getParcelableExtra("params.PRINT");
        PrintParams printParam;
        if (printExtra instanceof PrintParams) {
            printParam = (PrintParams) printExtra;
        } else {
            printParam = new PrintParams();
        }
        int errorCode = ErrorCodes.code;
        Parcelable miscExtra = intent.getParcelableExtra("params.MISC");
        MiscParams miscParam;
        if (miscExtra instanceof MiscParams) {
            miscParam = (MiscParams) miscExtra;
        } else {
            miscParam = new MiscParams();
        }
        // Kept so that refreshSettings and applyPrinterSettings can tell whether the chosen paper
        // size still equals the size the job arrived with.
        originalPaperSize = printParam.paperSize;
        miscOption = miscParam.option;
        trimmingAllowed = miscParam.trimmingAllowed;
        hasTrimmed = miscParam.hasTrimmed;
        // After recreation, the saved flags replace the values from the intent; for example, a
        // trimmed job stays trimmed even if the intent still carries the old value.
        if (savedInstanceState != null) {
            hasTrimmed = savedInstanceState.getBoolean("IJPrintSettingActivity.KEY_HAS_TRIMMED", false);
            paperSizeChanged = savedInstanceState.getBoolean("IJPrintSettingActivity.KEY_PAPER_SIZE_CHANGED", false);
            borderChanged = savedInstanceState.getBoolean("IJPrintSettingActivity.KEY_BORDER_CHANGED", false);
        }
        // 印刷用画像リストを取得
        printPages = printParam.images;
        // Without an image list nothing could be printed or flagged, so the activity fails
        // immediately instead of continuing.
        if (printPages == null) {
            throw new IllegalStateException();
        }

        // A single-pass do/while(false) gives the failure paths a break target. A break skips
        // layout, list setup and observer registration, leaving only the error dialog.
        do {
            // プリンタデータ初期化
            printerStore = new PrinterManager(this, 0);

            // プリンタデータ取得
            if (showPrintButton) {
                // 印刷用データ取得
                printer = printerStore.getPrinter(showPrintButton);
            } else {
                // 設定用データ取得
                printer = (PrinterDevice) new PrinterInfoLoader(this).load();
            }

            // プリンタの取得に失敗した場合はダイアログを表示
            if (printer == null) {
                // Dialog -1 finishes the activity with RESULT_CANCELED when it is dismissed.
                showDialog(-1);
                break;
            }

            // Printer-dependent collaborators are built at this point, after printerStore (used by
            // PrinterSource) has been assigned above.
            ConnectionRepository connectionRepository2 = new ConnectionRepository(this);
            RepositoryAdapter connectionAdapter2 = new RepositoryAdapter(connectionRepository2);
            DeviceRepository deviceRepository2 = new DeviceRepository();
            RepositoryAdapter deviceAdapter2 = new RepositoryAdapter(deviceRepository2);
            settingsController = new CopyUseCase(connectionAdapter2, deviceAdapter2);
            DeviceRepository.settingChanged = false;
            PrinterSource printerSource2 = new PrinterSource(printerStore);
            ActivityNavigator navigator2 = new ActivityNavigator(this, 1);
            ResultMapper resultMapper2 = new ResultMapper(navigator2);
            StateHolder stateHolder2 = new StateHolder(printerSource2, resultMapper2);
            PrinterDataSource printerDataSource2 = new PrinterDataSource(new PrinterInfoLoader(this));
            RepositoryAdapter printerAdapter2 = new RepositoryAdapter(printerDataSource2);
            cassetteInfo = new CassetteInfo(stateHolder2, printerAdapter2);
            viewModel = new ViewModelProvider(this).get(SettingsViewModel.class);

            // For IJ printers each option list is requested by a kind code (0 paper size, 1 media,
            // 2 border, 3 color, 4 duplex, 11 image correction, 12 sharpness, 14 borderless
            // extension), plus whether this is image printing.
            if (printer instanceof IjCsPrinterExtension) {
                // IJプリンタ用表示データ生成
                paperSizeSetting = ((IjCsPrinterExtension) printer).getAvailablePrintSettings(this,
                        0, printTarget == 0);
                mediaSetting = ((IjCsPrinterExtension) printer).getAvailablePrintSettings(this,
                        1, printTarget == 0);
                borderSetting = ((IjCsPrinterExtension) printer).getAvailablePrintSettings(this,
                        2, printTarget == 0);
                colorSetting = ((IjCsPrinterExtension) printer).getAvailablePrintSettings(this,
                        3, printTarget == 0);
                duplexSetting = ((IjCsPrinterExtension) printer).getAvailablePrintSettings(this,
                        4, printTarget == 0);
                imageCorrectionSetting = ((IjCsPrinterExtension) printer).getAvailablePrintSettings(this,
                        11, printTarget == 0);
                sharpnessSetting = ((IjCsPrinterExtension) printer).getAvailablePrintSettings(this,
                        12, printTarget == 0);
                borderlessSetting = ((IjCsPrinterExtension) printer).getAvailablePrintSettings(this,
                        14, printTarget == 0);
                // 印刷サイズが有効か確認
                if (isSameSizeEnabled(intent)) {
                    // 印刷サイズを設定
                    sameSizeSetting = getSameSizeSettings(this);
                }
            } else if (printer instanceof CanonPrinter) {
                // 自動設定か
                boolean autoBool = (printParam.printMode == 1);
                // 用紙サイズ
                outputSizeSetting = ((CanonPrinter) printer).findPrintSettings(this,
                        0, printTarget == 0, 65535, autoBool);
                // 余白
                borderSetting2 = ((CanonPrinter) printer).getPrintSettings(this,
                        2, printTarget == 0);
                // 印刷色
                colorSetting2 = ((CanonPrinter) printer).getPrintSettings(this,
                        3, printTarget == 0);
                // 給紙装置
                inputBinSetting = ((CanonPrinter) printer).getPrintSettings(this,
                        9, printTarget == 0);

            } else {
                // エラー発生
                showDialog(-1);
                break;
            }
            // 表示作成
            if (printer instanceof IjCsPrinterExtension) {
                // Each printer type gets its own layout. The lookups that follow assume both
                // layouts provide the toolbar, print button area, copies row and settings list
                // ids.
                setContentView(R.layout.activity_ij_print_setting);
            } else if (printer instanceof CanonPrinter) {
                setContentView(R.layout.activity_ij_lfprint_setting);
            }
            // The toolbar title is set before setSupportActionBar installs the toolbar as the
            // action bar.
            Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
            toolBar.setTitle(R.string.n7_2_print_setting);
            setSupportActionBar(toolBar);

            LinearLayout layout = (LinearLayout) findViewById(R.id.printBtnArea);
            final TextView printBtn = (TextView) findViewById(R.id.btn_print);
            TextView printBtnMsg = (TextView) findViewById(R.id.msg_printbtn);

            // 印刷用の場合表示
            if (showPrintButton) {
                // 印刷ボタン領域表示
                layout.setVisibility(View.VISIBLE);
                // The print button is enabled only in print mode; in settings mode it is disabled
                // and its area hidden.
                printBtn.setEnabled(true);

                // 印刷ボタン
                printBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the active target's auto setting is 1, printing starts at once; any
                        // other value first loads the cassette settings, and the print decision is
                        // made when that load's progress dialog is dismissed.
                        int setting = printTarget == 0 ? printer.getImgPrintAutoSetting()
                                : printer.getDocPrintAutoSetting();
                        if (setting == 1) {
                            startPrinting(IJPrintSettingActivity.this);
                        } else {
                            loadCassetteSettings();
                        }
                    }
                });

                // 「上部の説明文」を表示
                printBtnMsg.setVisibility(View.VISIBLE);
            } else {
                // 設定用の場合は印刷ボタン領域表示をしない
                layout.setVisibility(View.GONE);
                printBtn.setEnabled(false);

                // 「上部の説明文」を隠す
                printBtnMsg.setVisibility(View.GONE);
            }

            // 部数エリア
            final LinearLayout copiesLayout = (LinearLayout) findViewById(R.id.id_print_setting_copies_setting);
            // Tapping the copies row opens dialog 5, the 1 to 100 copies chooser.
            copiesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(5);
                }
            });
            // 部数表題
            TextView copiesTitle = (TextView) copiesLayout.findViewById(R.id.large);
            copiesTitle.setText(getString(R.string.n7_12_copies));
            // 部数表示欄
            copiesText = (TextView) copiesLayout.findViewById(R.id.small);
            // The copy count shown comes from the image or document copies field, chosen by
            // printTarget, and refreshSettings keeps it current.
            copiesText.setText(getString(R.string.n7_14_copies_copy,
                    (printTarget == 0 ? printer.getImgPrintCopies() : printer.getDocPrintCopies())));

            // プリンタ設定リスト
            settingsList = (ListView) findViewById(R.id.id_print_setting_print_setting_list);
            // The settings list never shows overscroll effects, matching the option dialogs, which
            // disable it too.
            settingsList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
            // リストにフォーカスを指定
            settingsList.requestFocus();
            settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                    // Rows are identified by their visible label instead of position, because the
                    // set and order of rows depends on printer type, target and which lists exist.
                    TextView item = (TextView) v.findViewById(R.id.large);
                    if (item == null) {
                        int errorCode = ErrorCodes.code;
                        return;
                    }
                    // A single trailing no-break space is stripped before comparing, so a label
                    // ending in U+00A0 still matches its string resource.
                    String itemName = item.getText().toString().replaceFirst("\\u00A0$", "");
                    if (itemName.equals(getString(R.string.n7_7_size))
                            || itemName.equals(getString(R.string.n7_29_output_size))) {
                        // Once the job has been trimmed, the first paper size change goes through
                        // a warning. TrimWarningListener receives dialog id 0 to open after the
                        // user agrees, and once paperSizeChanged is true the warning no longer
                        // appears.
                        if (hasTrimmed && !paperSizeChanged) {
                            showWarningDialog(IJPrintSettingActivity.this,
                                    0,
                                    R.string.n121_14_triming_change_setting_warning);
                        } else {
                            showDialog(0);
                        }
                    } else if (itemName.equals(getString(R.string.n7_8_media))) {
                        showDialog(1);
                    } else if (itemName.equals(getString(R.string.n7_9_border))) {
                        // Border follows the same pattern, keyed on borderChanged, and the warning
                        // leads on to dialog 2.
                        if (hasTrimmed && !borderChanged) {
                            showWarningDialog(IJPrintSettingActivity.this,
                                    2,
                                    R.string.n121_14_triming_change_setting_warning);
                        } else {
                            showDialog(2);
                        }
                    } else if (itemName.equals(getString(R.string.n7_25_color_mode_print))) {
                        showDialog(3);
                    } else if (itemName.equals(getString(R.string.n7_26_duplex_print))) {
                        showDialog(4);
                    } else if (itemName.equals(getString(R.string.n7_30_paper_source))) {
                        // The paper source row is gated by the same borderChanged flag as the
                        // border row, and leads on to dialog 7.
                        if (hasTrimmed && !borderChanged) {
                            showWarningDialog(IJPrintSettingActivity.this,
                                    7,
                                    R.string.n121_14_triming_change_setting_warning);
                        } else {
                            showDialog(7);
                        }
                    } else if (itemName.equals(getString(R.string.n7_31_auto_image_adjustments))) {
                        showDialog(8);
                    } else if (itemName.equals(getString(R.string.n7_32_sharpness))) {
                        showDialog(9);
                    } else if (itemName.equals(getString(R.string.n7_31_margin_minus))) {
                        showDialog(10);
                    } else if (itemName.equals(getString(R.string.n222_1_same_size))) {
                        showDialog(11);
                    } else {
                        int errorCode = ErrorCodes.code;
                    }
                }
            });
            // The "print with the printer's own settings" row exists only for IJ printers; its
            // checked state mirrors auto setting 2 for the current target.
            if (printer instanceof IjCsPrinterExtension) {
                // 自動設定か
                int autoSetting = (printTarget == 0 ? printer.getImgPrintAutoSetting()
                        : printer.getDocPrintAutoSetting());

                // The row is shown only when the bin info set table equals 2; for any other value
                // it is hidden but its checked state is still applied.
                int binInfoSetTable = printer.getBinInfoSetTable();

                printInSettingItem = new PrintSettingItem(this,
                        R.id.id_print_setting_print_in_setting_of_printer,
                        R.string.n70_7_printersettings_print,
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ステータスがチェックありの場合
                        if (printInSettingItem.checked) {
                            // トリミング済みの場合
                            if (hasTrimmed) {
                                // ダイアログ「トリミング情報の変更警告」を表示
                                (DialogFactory.createConfirmDialog(IJPrintSettingActivity.this, null,
                                        IJPrintSettingActivity.this.getString(R.string.n121_15_triming_change_auto_paper_warning),
                                        new ResetPrinterSettingsListener(IJPrintSettingActivity.this))).show();
                            } else {
                                // プリンタの設定値状態へ戻す
                                resetToPrinterSettings();
                            }
                        } else {
                            // Unchecking sets auto setting 1 for the current target and saves the
                            // printer to the print registry or the settings store. It then shows
                            // the list again and marks the result as clearing trimming.
                            if (printTarget == 0) {
                                printer.setImgPrintAutoSetting(1);
                            } else {
                                printer.setDocPrintAutoSetting(1);
                            }
                            if (showPrintButton) {
                                // 印刷用データとして保存
                                printerHolder.printRegistry.save(printer);
                            } else {
                                // 設定用データとして保存
                                printerHolder.saveSettingPrinter(printer);
                            }
                            // 設定項目リストを表示
                            settingsList.setVisibility(View.VISIBLE);
                            // 設定項目リストを有効状態にする。
                            settingsList.setEnabled(true);
                            setClearTrimmingResult();
                        }
                        // 有効無効の反映
                        DeviceRepository.printInPrinterSetting = printInSettingItem.checked;
                    }
                });

                // Auto setting 2 starts the row checked with the list hidden and disabled; any
                // other value starts it unchecked with the list shown.
                if (autoSetting == 2) {
                    // 印刷設定欄にチェック
                    printInSettingItem.setChecked(true);
                    // 設定項目リストが表示されている場合は表示されないようにする
                    settingsList.setVisibility(View.GONE);
                    // 設定項目リストを無効状態にする。
                    settingsList.setEnabled(false);
                } else {
                    // 印刷設定欄のチェックを外す
                    printInSettingItem.setChecked(false);
                    // 設定項目リストを表示する
                    settingsList.setVisibility(View.VISIBLE);
                    // 設定項目リストを有効状態にする。
                    settingsList.setEnabled(true);
                }

                if (binInfoSetTable == 2) {
                    printInSettingItem.setVisible(true);
                } else {
                    printInSettingItem.setVisible(false);
                }

                // 有効無効の反映
                DeviceRepository.printInPrinterSetting = printInSettingItem.checked;
            }
            // Initial fill without saving. It must run after copiesText and settingsList are
            // assigned, because refreshSettings writes to both.
            refreshSettings(false);

            // Observers are registered last, after the UI they update exists; they are tied to
            // this activity's lifecycle.
            viewModel.printerState.observe(this, new PrinterObserver(this));
            viewModel.copyState.observe(this, new CopyObserver(this));
            viewModel.errorState.observe(this, new ErrorObserver(this));
        } while (false);
    }

    /**
     * オプションメニューが作成された場合に呼ばれます.<br>
     * 印刷用に表示された時にはメニューを表示しません。
     *
     * @param menu オプションメニュー
     * @return 表示OKは true, NGは false
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false in print mode suppresses the options menu, so it appears only on the
        // standalone settings screen.
        if (showPrintButton) {
            return false;
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 作成されたダイアログの描画、初期化を行います.<br>
     * ダイアログ生成直後、表示の直前に呼び出されます。
     *
     * @param id 作成済みのダイアログ ID
     */
    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        // Removing each option dialog here drops it from the managed set, so the next showDialog
        // for that id calls onCreateDialog again and the list reflects the current selection. Ids
        // -5, -4, -3, -1 and 6 are not removed and stay cached.
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 0:
                removeDialog(0);
                break;
            case 1:
                removeDialog(1);
                break;
            case 2:
                removeDialog(2);
                break;
            case 3:
                removeDialog(3);
                break;
            case 4:
                removeDialog(4);
                break;
            case 5:
                removeDialog(5);
                break;
            case 7:
                removeDialog(7);
                break;
            case 8:
                removeDialog(8);
                break;
            case 9:
                removeDialog(9);
                break;
            case 10:
                removeDialog(10);
                break;
            case 11:
                removeDialog(11);
                break;
            default:
                break;
        }
    }

    /**
     * ダイアログ生成を行います.
     *
     * @param id 作成するダイアログの ID
     * @return Dialogクラスのインスタンス
     */
    @Override
    public Dialog onCreateDialog(int id) {
        // The superclass result is returned for ids not handled below, and for id 11 when the
        // printer is not an IJ printer.
        Dialog dialog = super.onCreateDialog(id);
        AlertDialog.Builder dialogBuilder;

        switch (id) {
            // プリンタ設定の読み込み中
            case -5: {
                // Progress dialog -5 is shown while the cassette settings load;
                // loadCassetteSettings shows and dismisses it through handler messages 1 and 2.
                ProgressDialog progress =
                        DialogFactory.createProgressDialog(this, getString(R.string.n13_4_msg_wait),
                                true);

                // キャンセルリスナを登録
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        // Cancelling the progress dialog cancels the running load. The dismiss
                        // listener below still runs and routes on whatever result the task then
                        // holds.
                        printTask.cancel();
                    }
                });

                // ダイアログ消去のリスナを登録
                progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        // エラーの場合も情報を反映する
                        if (printTask.result < 0) {
                            applyPrinterSettings(IJPrintSettingActivity.this, false);
                        }

                        // Routing on the load result: -4 does nothing more, -3 reports the paper
                        // selection failure, -1 returns a communication error to the caller, 1
                        // saves and prints, 2 shows the automatic paper feed information, and
                        // anything else shows the application error. Example: result 1 calls
                        // applyPrinterSettings(save=true), then startPrinting.
                        switch (printTask.result) {
                            case -4:
                                break;

                            case -3:
                                // 用紙選択の失敗を表示
                                showDialog(-3);
                                break;

                            case -1: {
                                // 通信エラーの旨を設定し、親に戻る
                                Intent intent = new Intent();
                                // The caller receives RESULT_CANCELED with
                                // "parms.NotCommunication" set to true; finishActivity then
                                // releases any held licence.
                                intent.putExtra("parms.NotCommunication", true);
                                setResult(RESULT_CANCELED, intent);
                                finishActivity(false);
                                break;
                            }

                            case 1:
                                // 設定を保存し、印刷へ進む
                                applyPrinterSettings(IJPrintSettingActivity.this, true);
                                startPrinting(IJPrintSettingActivity.this);
                                break;

                            case 2:
                                // 自動給紙情報を表示
                                showDialog(6);
                                break;

                            default:
                                // エラーを表示
                                showDialog(-1);
                                break;
                        }
                    }
                });
                return progress;
            }

            // ライセンス不足
            case -4: {
                // Shown when CopyCounter refuses a licence in onCreate. OK ends the screen with
                // RESULT_CANCELED and no data.
                dialogBuilder = new AlertDialogBuilder(this)
                        .setMessage(R.string.n17_10_msg_used)
                        .setPositiveButton(R.string.n7_18_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        setResult(RESULT_CANCELED, null);
                                        finishActivity(false);
                                    }
                                });
                return dialogBuilder.create();
            }

            // 用紙選択の失敗
            case -3: {
                // Each dialog records its own screen name both with ScreenTracker and
                // AnalyticsTracker before it is built.
                ScreenTracker.track("PrintingFailedToSelectPaper");
                AnalyticsTracker.logScreen("PrintingFailedToSelectPaper");
                dialogBuilder = new AlertDialogBuilder(this)
                        .setMessage(R.string.n70_12_printersettings_printing_failed)
                        .setPositiveButton(R.string.n7_18_ok,
                                new DialogInterface.OnClickListener() {
                                    // The OK handler is empty, so the dialog only closes and the
                                    // user stays on the settings screen.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                return dialogBuilder.create();
            }

            // アプリケーションエラー
            case -1: {
                Dialog errorDialog = DialogFactory.createErrorDialog(this, getString(R.string.n17_9_app_error),
                        getString(R.string.n17_11_msg_app_error));
                // Any dismissal of the error dialog, including back or OK, ends the activity with
                // RESULT_CANCELED.
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setResult(RESULT_CANCELED, null);
                        finishActivity(false);
                    }
                });
                return errorDialog;
            }

            // 用紙サイズ
            case 0: {
                ScreenTracker.track("PrintSettingsPaperSize");
                AnalyticsTracker.logScreen("PrintSettingsPaperSize");
                // ダイアログ作成
                if (printer instanceof IjCsPrinterExtension) {
                    // A null list makes onCreateDialog return null, and showDialog then shows
                    // nothing for this id.
                    if (paperSizeSetting == null) {
                        int errorCode = ErrorCodes.code;
                        return null;
                    }
                    // The dialog lists the labels of paperSizeSetting with its current selected
                    // index checked; the choice is applied in the click handler, not by a positive
                    // button.
                    dialogBuilder = (new AlertDialogBuilder(this)).setSingleChoiceItems(
                            paperSizeSetting.items.toArray(new String[0]), paperSizeSetting.selected,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 用紙サイズが変更されたか
                                    if (paperSizeSetting.selected != which) {
                                        paperSizeChanged = true;
                                        setClearTrimmingResult();
                                    }
                                    // 選択されている項目の設定へ変更を保存
                                    int prevIndex = paperSizeSetting.selected;
                                    paperSizeSetting.selected = which;
                                    // 用紙サイズが変更された場合、印刷サイズを自動的に変更
                                    if (paperSizeSetting.selected != prevIndex) {
                                        sameSizeAutoChanged = true;
                                    }
                                    // ダイアログを終了
                                    dialog.cancel();
                                    // 表示項目の更新
                                    refreshSettings(true);
                                    // 変更フラグ切り替え
                                    DeviceRepository.settingChanged = true;
                                }
                            }).setNegativeButton(R.string.n6_3_cancel, null);
                } else {
                    // The large-format path marks paperSizeChanged and clears trimming the same
                    // way, but never sets sameSizeAutoChanged or settingChanged.
                    if (outputSizeSetting == null) {
                        int errorCode = ErrorCodes.code;
                        return null;
                    }
                    dialogBuilder = (new AlertDialogBuilder(this)).setSingleChoiceItems(
                            outputSizeSetting.items.toArray(new String[0]), outputSizeSetting.selected,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 用紙サイズが変更されたか
                                    if (outputSizeSetting.selected != which) {
                                        paperSizeChanged = true;
                                        setClearTrimmingResult();
                                    }
                                    // 選択されている項目の設定へ変更を保存
                                    outputSizeSetting.selected = which;
                                    // ダイアログを終了
                                    dialog.cancel();
                                    // 表示項目の更新
                                    refreshSettings(true);
                                }
                            }).setNegativeButton(R.string.n6_3_cancel, null);
                }
                // The dialog is created first so its list view exists, then overscroll is turned
                // off on that list.
                AlertDialog sizeDialog = dialogBuilder.create();
                // 下はバウンスしない様にさせる
                sizeDialog.getListView().setOverScrollMode(ListView.OVER_SCROLL_NEVER);
                return sizeDialog;
            }

            // メディアの種類(IJのみ)
            case 1: {
                ScreenTracker.track("PrintSettingsMediaType");
                AnalyticsTracker.logScreen("PrintSettingsMediaType");
                // 設定値取得
                if (mediaSetting == null) {
                    int errorCode = ErrorCodes.code;
                    return null;
                }
                // ダイアログ作成
                dialogBuilder = (new AlertDialogBuilder(this)).setSingleChoiceItems(
                        mediaSetting.items.toArray(new String[0]), mediaSetting.selected,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 選択されている項目の設定へ変更を保存
                                mediaSetting.selected = which;
                                // ダイアログを終了
                                dialog.cancel();
                                // 表示項目の更新
                                refreshSettings(true);
                                // 変更フラグ切り替え
                                DeviceRepository.settingChanged = true;
                            }
                        }).setNegativeButton(R.string.n6_3_cancel, null);
                AlertDialog mediaDialog = dialogBuilder.create();
                // 下はバウンスしない様にさせる
                mediaDialog.getListView().setOverScrollMode(ListView.OVER_SCROLL_NEVER);
                return mediaDialog;
            }

            // 余白
            case 2: {
                ScreenTracker.track("PrintSettingsBorder");
                AnalyticsTracker.logScreen("PrintSettingsBorder");
                // 設定値取得
                if (borderSetting == null && borderSetting2 == null) {
                    int errorCode = ErrorCodes.code;
                    return null;
                }
                // ダイアログ作成
                if (printer instanceof IjCsPrinterExtension) {
                    dialogBuilder = (new AlertDialogBuilder(this)).setSingleChoiceItems(
                            borderSetting.items.toArray(new String[0]), borderSetting.selected,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 選択されている項目の設定へ変更を保存
                                    borderSetting.selected = which;
                                    // Unlike paper size, any tap here, including the already
                                    // selected entry, marks borderChanged and clears the trimming
                                    // result.
                                    borderChanged = true;
                                    setClearTrimmingResult();
                                    // ダイアログを終了
                                    dialog.cancel();
                                    // 表示項目の更新
                                    refreshSettings(true);
                                }
                            }).setNegativeButton(R.string.n6_3_cancel, null);
                    return dialogBuilder.create();
                }
                dialogBuilder = (new AlertDialogBuilder(this)).setSingleChoiceItems(
                        borderSetting2.items.toArray(new String[0]), borderSetting2.selected,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 選択されている項目の設定へ変更を保存
                                borderSetting2.selected = which;
                                borderChanged = true;
                                setClearTrimmingResult();
                                // ダイアログを終了
                                dialog.cancel();
                                // 表示項目の更新
                                refreshSettings(true);
                            }
                        }).setNegativeButton(R.string.n6_3_cancel, null);
                return dialogBuilder.create();
            }

            // 印刷色
            case 3: {
                ScreenTracker.track("PrintSettingsGlayscale");
                AnalyticsTracker.logScreen("PrintSettingsGlayscale");
                // 設定値取得
                if (colorSetting == null && colorSetting2 == null) {
                    int errorCode = ErrorCodes.code;
                    return null;
                }
                // ダイアログ作成
                if (printer instanceof IjCsPrinterExtension) {
                    // Color uses colorSetting for IJ printers and colorSetting2 otherwise; the
                    // choice only updates selected and refreshes the screen.
                    dialogBuilder = (new AlertDialogBuilder(this)).setSingleChoiceItems(
                            colorSetting.items.toArray(new String[0]), colorSetting.selected,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 選択されている項目の設定へ変更を保存
                                    colorSetting.selected = which;
                                    // ダイアログを終了
                                    dialog.cancel();
                                    // 表示項目の更新
                                    refreshSettings(true);
                                }
                            }).setNegativeButton(R.string.n6_3_cancel, null);
                    return dialogBuilder.create();
                }
                dialogBuilder = (new AlertDialogBuilder(this)).setSingleChoiceItems(
                        colorSetting2.items.toArray(new String[0]), colorSetting2.selected,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 選択されている項目の設定へ変更を保存
                                colorSetting2.selected = which;
                                // ダイアログを終了
                                dialog.cancel();
                                // 表示項目の更新
                                refreshSettings(true);
                            }
                        }).setNegativeButton(R.string.n6_3_cancel, null);
                return dialogBuilder.create();
            }

            // 両面印刷
            case 4: {
                ScreenTracker.track("PrintSettingsTwoSided");
                AnalyticsTracker.logScreen("PrintSettingsTwoSided");
                // 設定値取得
                if (duplexSetting == null) {
                    int errorCode = ErrorCodes.code;
                    return null;
                }
                // ダイアログ作成
                dialogBuilder = (new AlertDialogBuilder(this)).setSingleChoiceItems(
                        duplexSetting.items.toArray(new String[0]), duplexSetting.selected,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 選択されている項目の設定へ変更を保存
                                duplexSetting.selected = which;
                                // ダイアログを終了
                                dialog.cancel();
                                // 表示項目の更新
                                refreshSettings(true);
                            }
                        }).setNegativeButton(R.string.n6_3_cancel, null);
                return dialogBuilder.create();
            }

            // 印刷部数
            case 5: {
                ScreenTracker.track("PrintSettingsCopies");
                AnalyticsTracker.logScreen("PrintSettingsCopies");
                // 選択肢 1～100部
                String[] copiesItems = new String[100];
                for (int i = 0; i < 100; i++) {
                    copiesItems[i] = String.valueOf(i + 1);
                }

                // 範囲外の部数は1部に戻す
                int copies = 0;
                // A stored count outside 1 to 100 is reset to 1 in the printer before the dialog
                // opens, so the checked index copies-1 always lies in 0 to 99. Example: a stored 0
                // or 150 becomes 1, with index 0 checked.
                if (printTarget == 0) {
                    copies = printer.getImgPrintCopies();
                    if (copies < 1 || copies > 100) {
                        printer.setImgPrintCopies(1);
                        copies = 1;
                    }
                } else {
                    copies = printer.getDocPrintCopies();
                    if (copies < 1 || copies > 100) {
                        printer.setDocPrintCopies(1);
                        copies = 1;
                    }
                }
                // ダイアログ作成
                dialogBuilder = (new AlertDialogBuilder(this)).setSingleChoiceItems(
                        copiesItems, copies - 1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 4 stores 5 copies. The range guard skips the write for any
                                // index outside 0 to 99, and refreshSettings(true) then saves and
                                // redraws the count.
                                if (which > -1 && which < 100) {
                                    if (printTarget == 0) {
                                        printer.setImgPrintCopies(which + 1);
                                    } else {
                                        printer.setDocPrintCopies(which + 1);
                                    }
                                }
                                // ダイアログを終了
                                dialog.cancel();
                                // 表示項目の更新
                                refreshSettings(true);
                            }
                        }).setNegativeButton(R.string.n6_3_cancel, null);
                AlertDialog copiesDialog = dialogBuilder.create();
                copiesDialog.getListView().setOverScrollMode(ListView.OVER_SCROLL_NEVER);
                return copiesDialog;
            }

            // 自動給紙情報
            case 6: {
                ScreenTracker.track("PrintingSelectPaper");
                AnalyticsTracker.logScreen("PrintingSelectPaper");
                // The automatic feed information is shown as a fragment dialog carrying
                // cassetteInfo and autoSettingMethod. Returning null means no managed dialog is
                // kept for id 6.
                CassetteInfo info = this.cassetteInfo;
                int method = autoSettingMethod;
                CassetteInfoDialog cassetteDialog = new CassetteInfoDialog(info);
                Bundle args = new Bundle();
                args.putString("fragment_tag", "dialog_cassette_information_dialog");
                args.putInt("args_auto_setting_method", method);
                cassetteDialog.setArguments(args);
                cassetteDialog.show(getSupportFragmentManager(), "dialog_cassette_information_dialog");
                return null;
            }

            // 給紙装置
            case 7: {
                ScreenTracker.track("PrintSettingsPaperSource");
                AnalyticsTracker.logScreen("PrintSettingsPaperSource");
                // 設定値取得
                if (inputBinSetting == null) {
                    int errorCode = ErrorCodes.code;
                    return null;
                }
                // ダイアログ作成
                dialogBuilder = (new AlertDialogBuilder(this)).setSingleChoiceItems(
                        inputBinSetting.items.toArray(new String[0]), inputBinSetting.selected,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 選択されている項目の設定へ変更を保存
                                inputBinSetting.selected = which;
                                // トリミングに関する情報をクリアする
                                if (hasTrimmed) {
                                    setClearTrimmingResult();
                                }
                                // ダイアログを終了
                                dialog.cancel();
                                // 表示項目の更新
                                refreshSettings(true);
                            }
                        }).setNegativeButton(R.string.n6_3_cancel, null);
                return dialogBuilder.create();
            }

            // 画像補正
            case 8: {
                ScreenTracker.track("PrintSettingsImageCorrection");
                AnalyticsTracker.logScreen("PrintSettingsImageCorrection");
                // 設定値取得
                if (imageCorrectionSetting == null) {
                    int errorCode = ErrorCodes.code;
                    return null;
                }
                // ダイアログ作成
                dialogBuilder = (new AlertDialogBuilder(this)).setSingleChoiceItems(
                        imageCorrectionSetting.items.toArray(new String[0]), imageCorrectionSetting.selected,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 選択されている項目の設定へ変更を保存
                                imageCorrectionSetting.selected = which;
                                // ダイアログを終了
                                dialog.cancel();
                                // 表示項目の更新
                                refreshSettings(true);
                            }
                        }).setNegativeButton(R.string.n6_3_cancel, null);
                return dialogBuilder.create();
            }

            // シャープネス
            case 9: {
                ScreenTracker.track("PrintSettingsSharpness");
                AnalyticsTracker.logScreen("PrintSettingsSharpness");
                // 設定値取得
                if (sharpnessSetting == null) {
                    int errorCode = ErrorCodes.code;
                    return null;
                }
                // ダイアログ作成
                dialogBuilder = (new AlertDialogBuilder(this)).setSingleChoiceItems(
                        sharpnessSetting.items.toArray(new String[0]), sharpnessSetting.selected,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 選択されている項目の設定へ変更を保存
                                sharpnessSetting.selected = which;
                                // ダイアログを終了
                                dialog.cancel();
                                // 表示項目の更新
                                refreshSettings(true);
                            }
                        }).setNegativeButton(R.string.n6_3_cancel, null);
                return dialogBuilder.create();
            }

            // はみ出し量
            case 10: {
                ScreenTracker.track("PrintSettingsBorderlessExtension");
                AnalyticsTracker.logScreen("PrintSettingsBorderlessExtension");
                // 設定値取得
                if (borderlessSetting == null) {
                    int errorCode = ErrorCodes.code;
                    return null;
                }
                // ダイアログ作成
                dialogBuilder = (new AlertDialogBuilder(this)).setSingleChoiceItems(
                        borderlessSetting.items.toArray(new String[0]), borderlessSetting.selected,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 選択されている項目の設定へ変更を保存
                                borderlessSetting.selected = which;
                                // ダイアログを終了
                                dialog.cancel();
                                // 表示項目の更新
                                refreshSettings(true);
                            }
                        }).setNegativeButton(R.string.n6_3_cancel, null);
                return dialogBuilder.create();
            }

            // 印刷サイズ
            case 11: {
                ScreenTracker.track("PrintSettingsPrintScaling");
                AnalyticsTracker.logScreen("PrintSettingsPrintScaling");
                // 設定値取得
                if (sameSizeSetting == null) {
                    int errorCode = ErrorCodes.code;
                    return null;
                }
                // ダイアログ作成
                if (printer instanceof IjCsPrinterExtension) {
                    // The checked index comes from the printer's document same-size value, not
                    // from sameSizeSetting.selected. Example: switching from 0 to 1 while the
                    // paper size differs from the original sets scalingChanged, and
                    // refreshSettings then puts the paper size back to originalPaperSize.
                    dialogBuilder = (new AlertDialogBuilder(this)).setSingleChoiceItems(
                            sameSizeSetting.items.toArray(new String[0]),
                            ((IjCsPrinterExtension) printer).getDocSameSize(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 選択されている項目の設定へ変更を保存
                                    if (which != ((IjCsPrinterExtension) printer).getDocSameSize()) {
                                        scalingChanged = true;
                                        ((IjCsPrinterExtension) printer).setDocSameSize(which);
                                    }
                                    // 表示項目の更新
                                    refreshSettings(true);
                                    // ダイアログを終了
                                    dialog.cancel();
                                }
                            }).setNegativeButton(R.string.n6_3_cancel, null);
                    return dialogBuilder.create();
                }
                // For large-format printers there is no same-size dialog; break falls through to
                // the superclass result.
                break;
            }

            default:
                break;
        }
        return dialog;
    }

    /**
     * 読み込んだプリンタ設定を印刷用プリンタに反映します.
     *
     * @param activity 対象のアクティビティ
     * @param save     true=機能設定を保存する
     */
    public static void applyPrinterSettings(IJPrintSettingActivity activity, boolean save) {
        // Works on the print printer returned by printerStore.getPrinter(true), which may be a
        // different object from activity.printer. Same size is set to 1 when that printer's
        // document paper size equals originalPaperSize, and 0 otherwise.
        if (activity.printer != null) {
            IjCsPrinterExtension extension = activity.printerStore.getPrinter(true);
            if (extension == null) {
                int errorCode = ErrorCodes.code;
            } else {
                try {
                    if (extension.getDocPrintPaperSize() == activity.originalPaperSize) {
                        extension.setDocSameSize(1);
                    } else {
                        extension.setDocSameSize(0);
                    }
                    // 用紙種類が35の場合は全ページにフラグを設定
                    if (activity.printTarget == 0 && extension.getImgPrintMedia() == 35) {
                        for (int i = 0; i < activity.printPages.size(); i++) {
                            activity.printPages.get(i).isSpecialMedia = true;
                        }
                    } else if (activity.printTarget != 0 && extension.getDocPrintMedia() == 35) {
                        for (int i = 0; i < activity.printPages.size(); i++) {
                            activity.printPages.get(i).isSpecialMedia = true;
                        }
                    }
                } catch (Exception e) {
                }
                PrinterDevice current = activity.printer;
                if (current instanceof IjCsPrinterExtension) {
                    // The activity's printer is saved to the print registry and its copy count for
                    // the current target is copied onto the print printer. When save is true, that
                    // printer's function settings are written to the private "printerv4_tmp"
                    // preferences.
                    activity.printerHolder.printRegistry.save(current);
                    if (activity.printTarget == 0) {
                        extension.setImgPrintCopies(activity.printer.getImgPrintCopies());
                    } else {
                        extension.setDocPrintCopies(activity.printer.getDocPrintCopies());
                    }
                    if (save) {
                        extension.saveFunctionSettings(
                                activity.printerStore.context.getSharedPreferences("printerv4_tmp", 0));
                    }
                } else {
                    int errorCode = ErrorCodes.code;
                }
            }
        }
    }

    /**
     * 印刷ボタン共通処理
     */
    public static void startPrinting(IJPrintSettingActivity activity) {
        // The licence is released before printing starts and hasLicense is cleared, so a later
        // finishActivity does not release it twice.
        if (activity.hasLicense) {
            // ライセンス開放
            CopyCounter.release();
            activity.hasLicense = false;
        }

        // 印刷アクティビティの起動
        Intent intent = IntentHelper.copy(activity.getIntent());

        intent.setClass(activity, IJPrintingActivity.class);

        PrintParams printParam = IntentHelper.getPrintParams(intent);
        // トリミング済みで用紙サイズを変更した場合、トリミング後のイメージを印刷しないようにさせる。
        if (activity.hasTrimmed && activity.paperSizeChanged) {
            for (ImageData image : activity.printPages) {
                image.setTrimmingEnabled(false);
                image.trimmedImage = null;
            }
        }
        printParam.images = activity.printPages;
        intent.putExtra("params.PRINT", printParam);

        // Request code 1. When the printing screen returns, onActivityResult passes its result on
        // and finishes this screen.
        activity.startActivityForResult(intent, 1);
    }

    /**
     * 警告のダイアログを表示します。
     *
     * @param activity    対象のアクティビティ
     * @param dialogId    了承した際に表示するダイアログID
     * @param warningText 警告のメッセージ
     */
    public static void showWarningDialog(IJPrintSettingActivity activity, final int dialogId, final int warningText) {
        // Confirmation dialog with no title. TrimWarningListener receives dialogId, the dialog to
        // show once the user accepts the warning.
        String title = null;
        String message = activity.getString(warningText);
        DialogFactory.createConfirmDialog(activity, title, message, new TrimWarningListener(activity, dialogId)).show();
    }

    /**
     * アプリ終了共通メソッド
     *
     * @param showInterruptToast 印刷中断のToastを表示するか
     */
    public void finishActivity(boolean showInterruptToast) {
        // The finished flag makes this safe to call more than once, for example from both key-down
        // and key-up of Back; only the first call releases the licence and finishes.
        if (finished) {
            return;
        }
        finished = true;
        // ライセンス開放(確保している場合のみ)
        if (hasLicense) {
            CopyCounter.release();
            hasLicense = false;
        }
        if (showInterruptToast) {
            LayoutHelper.showResourceToast(getApplicationContext(), R.string.n17_14_printing_interrupt);
        }
        // super.finish is called directly, so the shared cleanup above runs once before the
        // activity closes.
        super.finish();
    }

    /**
     * 給紙装置の設定を読み込みます.
     */
    public final void loadCassetteSettings() {
        // A new load task is created on every call; the progress dialog listeners and onPause use
        // whichever task printTask refers to at that moment.
        printTask = new AlmUiMode();

        int settingType;
        if (printTarget == 0) {
            // Image printing loads setting type 2 and document printing loads type 3. The type is
            // also kept in autoSettingMethod for dialog 6, and the other three configuration
            // values are 65535.
            settingType = 2;
        } else {
            settingType = 3;
        }
        autoSettingMethod = settingType;
        CassetteConfig cassetteConfig = new CassetteConfig(settingType, 65535, 65535, 65535);

        // The task reports progress through messages: 1 shows progress dialog -5, 2 dismisses it
        // (which triggers the result routing), and 3 copies the connected apparatus name. Any
        // other code throws IllegalArgumentException.
        Handler events = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        showDialog(-5);
                        break;

                    case 2:
                        try {
                            // Dismissing a dialog that was never shown throws
                            // IllegalArgumentException; it is ignored so a fast load does not
                            // crash.
                            dismissDialog(-5);
                        } catch (IllegalArgumentException e) {
                        }
                        break;

                    case 3: {
                        // 接続機器名を設定用プリンタへ反映
                        PrinterDevice settingPrinter = printerStore.getPrinter(false);
                        PrinterDevice printPrinter = printerStore.getPrinter(true);
                        // The apparatus name is copied only when both the settings printer and the
                        // print printer exist and are equal, and the settings printer is then
                        // saved.
                        if (settingPrinter != null && printPrinter != null) {
                            if (settingPrinter.equals(printPrinter)) {
                                settingPrinter.setConnectedApparatusName(printPrinter.getConnectedApparatusName());
                                printerHolder.saveSettingPrinter(settingPrinter);
                            }
                        }
                        break;
                    }

                    default:
                        throw new IllegalArgumentException();
                }

                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        });

        try {
            boolean isNotReloadBin8 = false;
            // isNotReloadBin8 is true only when trimming is not allowed and the connection type is
            // not 2.
            if (!trimmingAllowed && printer.getConnectionType() != 2) {
                isNotReloadBin8 = true;
            }
            // The printer is cast to IjCsPrinterExtension here. Any exception from the cast or
            // from starting the task is caught and shown as dialog -1.
            printTask.start(this, cassetteConfig, (IjCsPrinterExtension) printer, events, isNotReloadBin8,
                    ParamKeys.get("get_cassette_setting"));
        } catch (Exception e) {
            int errorCode = ErrorCodes.code;
            showDialog(-1);
        }
    }

    /**
     * プリンタの設定値を印刷設定に反映します.
     *
     * @param update true=表示設定値をプリンタに保存する false=保存は行わない
     */
    public final void refreshSettings(boolean update) {
        // With update true, the displayed selections are written to the printer first, so the
        // revalidation below queries the printer with the latest values.
        if (update) {
            // 表示設定値をプリンタに保存
            savePrinterSettings();
        }

        // 変更された場合はtrueに切り替える
        boolean change = false;
        // 設定が変更された際にユーザへ通知するための文字列
        String changeSetting = "";

        // IJのみ、等倍印刷で用紙サイズが元と異なる場合
        if (sameSizeSetting != null) {
            // Runs only for IJ printers with same-size printing available and currently on (value
            // 1), and only when the selected paper size differs from originalPaperSize.
            if (printer instanceof IjCsPrinterExtension
                    && ((IjCsPrinterExtension) printer).getDocSameSize() == 1) {
                IjCsPrinterExtension extension = (IjCsPrinterExtension) printer;
                if (paperSizeSetting.getValue(this) != originalPaperSize) {
                    change = true;
                    // When the paper size was just changed by the user, same-size printing is
                    // turned off (1 becomes 0). The notice shows the same-size heading plus the
                    // old and new labels taken from getSameSizeSettings items 1 and 0.
                    if (sameSizeAutoChanged) {
                        String oldText =
                                getSameSizeSettings(this).items.get(extension.getDocSameSize());
                        String newText;
                        extension.setDocSameSize(0);
                        changeSetting += getString(R.string.n222_1_same_size) + "\n";
                        newText =
                                getSameSizeSettings(this).items.get(extension.getDocSameSize());
                        changeSetting += String.format(getString(R.string.n7_13_msg_auto_change),
                                oldText, newText)
                                + "\n";
                    } else if (scalingChanged) {
                        String oldText = paperSizeSetting.items.get(paperSizeSetting.selected);
                        // 用紙サイズを元のサイズに戻す
                        paperSizeSetting = extension.getAvailablePrintSettings(this, 0,
                                printTarget == 0,
                                originalPaperSize);
                        extension.setDocPrintPaperSize(originalPaperSize);
                        String newText = paperSizeSetting.items.get(paperSizeSetting.selected);
                        changeSetting += String.format(getString(R.string.n7_13_msg_auto_change),
                                oldText, newText)
                                + "\n";
                    }
                }
            }
        }
        // Both one-shot flags are cleared on every call, so they only affect the refresh
        // immediately after the dialog tap that set them.
        sameSizeAutoChanged = false;
        scalingChanged = false;

        // 設定値の取得に失敗した場合は以降の確認を中断する
        checkSettings:
        {
            // 給紙装置
            if (inputBinSetting != null && printer instanceof CanonPrinter) {
                // Paper source is revalidated by asking the printer for the list around the
                // current value. If the rebuilt list selects a different label, the notice gets an
                // entry and the printer's input bin for the current target is updated.
                String oldText = inputBinSetting.items.get(inputBinSetting.selected);
                int oldValue =
                        printTarget == 0 ? inputBinSetting.getValue(this, true)
                                : inputBinSetting.getValue(this, false);
                // プリンタの設定値と選択している設定値が異なる場合は更新
                CanonPrinter.SettingList old =
                        ((CanonPrinter) printer).findPrintSettings(
                                this, 9, printTarget == 0, oldValue, false);

                if (old == null) {
                    break checkSettings;
                }
                String newText = old.items.get(old.selected);

                if (!oldText.equals(newText)) {
                    // Entries after the first get a blank line between them. Example: "A\n"
                    // followed by a second entry gives "A\n\nB\n".
                    if (!changeSetting.equals("")) {
                        // 変更があればここで区切り文字を入れる。
                        changeSetting += "\n";
                    }
                    changeSetting += String.format(getString(R.string.n7_13_msg_auto_change), oldText,
                            newText) + "\n";
                    if (printTarget == 0) {
                        printer.setImgPrintInputBin(old.getValue(this, true));
                    } else {
                        printer.setDocPrintInputBin(old.getValue(this, false));
                    }
                }

                // change is raised whenever the rebuilt list does not equal the old one, even if
                // the visible label is the same.
                if (!inputBinSetting.equals(old)) {
                    change = true;
                }
                inputBinSetting = old;
            }

            // 余白
            if (borderSetting != null && printer instanceof IjCsPrinterExtension) {
                // IJ border is revalidated the same way; a changed label also clears the trimming
                // result, and the printer's border is updated when the lists differ.
                String oldText = borderSetting.items.get(borderSetting.selected);
                int oldValue = borderSetting.getValue(this);
                // プリンタの設定値と選択している設定値が異なる場合は更新
                IjCsPrinterExtension.SettingList old =
                        ((IjCsPrinterExtension) printer).getAvailablePrintSettings(
                                this, 2,
                                printTarget == 0, oldValue);

                if (old == null) {
                    break checkSettings;
                }
                String newText = old.items.get(old.selected);

                if (!oldText.equals(newText)) {
                    changeSetting += String.format(getString(R.string.n7_13_msg_auto_change), oldText,
                            newText) + "\n";
                    setClearTrimmingResult();
                }

                if (!borderSetting.equals(old)) {
                    if (printTarget == 0) {
                        ((IjCsPrinterExtension) printer).setImgPrintBorder(old.getValue(this));
                    } else {
                        ((IjCsPrinterExtension) printer).setDocPrintBorder(old.getValue(this));
                    }
                }
                borderSetting = old;

                // はみ出し量を余白に合わせて更新
                int oldBorderlessExtension = 0;
                if (borderlessSetting == null) {
                    oldBorderlessExtension = 3;
                } else {
                    oldBorderlessExtension = borderlessSetting.getValue(this);
                }
                borderlessSetting =
                        ((IjCsPrinterExtension) printer).getAvailablePrintSettings(
                                this, 14,
                                printTarget == 0, oldBorderlessExtension);
                change = true;
            }

            // オートイメージ補正
            if (imageCorrectionSetting != null && printer instanceof IjCsPrinterExtension) {
                String oldText = imageCorrectionSetting.items.get(imageCorrectionSetting.selected);
                int oldValue = imageCorrectionSetting.getValue(this);
                // プリンタの設定値と選択している設定値が異なる場合は更新
                IjCsPrinterExtension.SettingList old =
                        ((IjCsPrinterExtension) printer).getAvailablePrintSettings(
                                this, 11,
                                printTarget == 0, oldValue);

                if (old == null) {
                    break checkSettings;
                }
                String newText = old.items.get(old.selected);

                // The image correction notice is prefixed with its own heading line before the
                // old/new text.
                if (!oldText.equals(newText)) {
                    String imageCorrection = getString(R.string.n7_31_auto_image_adjustments) + "\n";

                    changeSetting += imageCorrection;
                    changeSetting += String.format(getString(R.string.n7_13_msg_auto_change), oldText,
                            newText) + "\n";
                }

                if (!imageCorrectionSetting.equals(old)) {
                    change = true;
                }
                imageCorrectionSetting = old;
            }

            // 余白(LF)
            if (borderSetting2 != null && printer instanceof CanonPrinter) {
                String oldText = borderSetting2.items.get(borderSetting2.selected);
                int oldValue =
                        printTarget == 0 ? borderSetting2.getValue(this, true)
                                : borderSetting2.getValue(this, false);
                // プリンタの設定値と選択している設定値が異なる場合は更新
                CanonPrinter.SettingList old =
                        ((CanonPrinter) printer).findPrintSettings(
                                this, 2, printTarget == 0, oldValue, false);

                if (old == null) {
                    break checkSettings;
                }
                String newText = old.items.get(old.selected);

                if (!oldText.equals(newText)) {
                    changeSetting += String.format(getString(R.string.n7_13_msg_auto_change), oldText,
                            newText) + "\n";
                    setClearTrimmingResult();
                }

                if (!borderSetting2.equals(old)) {
                    change = true;
                }
                borderSetting2 = old;
            }

            // 印刷色
            if (colorSetting != null && printer instanceof IjCsPrinterExtension) {
                String oldText = colorSetting.items.get(colorSetting.selected);
                int oldValue = colorSetting.getValue(this);
                // プリンタの設定値と選択している設定値が異なる場合は更新
                IjCsPrinterExtension.SettingList old =
                        ((IjCsPrinterExtension) printer).getAvailablePrintSettings(
                                this, 3,
                                printTarget == 0, oldValue);

                if (old == null) {
                    break checkSettings;
                }
                String newText = old.items.get(old.selected);

                if (!oldText.equals(newText)) {
                    // 変更があればここで区切り文字を入れる。
                    if (!changeSetting.equals("")) {
                        changeSetting += "\n";
                    }
                    changeSetting += String.format(getString(R.string.n7_13_msg_auto_change), oldText,
                            newText) + "\n";
                }

                if (!colorSetting.equals(old)) {
                    change = true;
                }
                colorSetting = old;
            }

            // 両面印刷
            if (duplexSetting != null && printer instanceof IjCsPrinterExtension) {
                String oldText = duplexSetting.items.get(duplexSetting.selected);
                int oldValue = duplexSetting.getValue(this);
                // プリンタの設定値と選択している設定値が異なる場合は更新
                IjCsPrinterExtension.SettingList old =
                        ((IjCsPrinterExtension) printer).getAvailablePrintSettings(
                                this, 4,
                                printTarget == 0, oldValue);

                if (old == null) {
                    break checkSettings;
                }
                String newText = old.items.get(old.selected);

                if (!oldText.equals(newText)) {
                    // 変更があればここで区切り文字を入れる。
                    if (!changeSetting.equals("")) {
                        changeSetting += "\n";
                    }
                    changeSetting += String.format(getString(R.string.n7_13_msg_auto_change), oldText,
                            newText) + "\n";
                }

                if (!duplexSetting.equals(old)) {
                    change = true;
                }
                duplexSetting = old;
            }
            // On API 30 and below the notice is a toast; on newer systems a runnable is posted to
            // the main looper with the settings list and the text. Either way, change is forced
            // true.
            if (!changeSetting.equals("")) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                    // API 30 以前の端末
                    LayoutHelper.showToast(getApplicationContext(), changeSetting);
                } else {
                    // API 31 以降の端末
                    ListView list = settingsList;
                    if (list != null) {
                        new Handler(Looper.getMainLooper()).post(
                                new androidx.browser.trusted.c_2(list, changeSetting));
                    }
                }
                change = true;
            }
        }
        // A second save persists values that revalidation replaced; it runs only when update was
        // requested and something changed.
        if (update && change) {
            // 表示設定値をプリンタに保存
            savePrinterSettings();
        }

        // 部数を表示
        copiesText.setText(getString(R.string.n7_14_copies_copy, (printTarget == 0
                ? printer.getImgPrintCopies() : printer.getDocPrintCopies())));
        BitmapFactory.decodeResource(this.getResources(), R.drawable.id1001_04_1);

        // The adapter is rebuilt on every call. Required rows show "error" when their list is
        // null, and optional rows are omitted when their list is null or its value is 65535.
        ScanSettingAdapter resultList = new ScanSettingAdapter(this, false);

        if (printTarget == 0 && printer instanceof IjCsPrinterExtension) {
            // 用紙サイズ
            resultList.addItem(getString(R.string.n7_7_size),
                    paperSizeSetting == null ? "error" : paperSizeSetting.getSelectedName());
            // メディアの種類
            resultList.addItem(getString(R.string.n7_8_media),
                    mediaSetting == null ? "error" : mediaSetting.getSelectedName());
            // 余白
            resultList.addItem(getString(R.string.n7_9_border), borderSetting == null ? "error"
                    : borderSetting.getSelectedName());
            // はみ出し量
            if (borderlessSetting != null && borderlessSetting.getValue(this) != 65535) {
                resultList.addItem(getString(R.string.n7_31_margin_minus), borderlessSetting.getSelectedName());
            }
            // 印刷色
            if (colorSetting != null && colorSetting.getValue(this) != 65535) {
                resultList.addItem(getString(R.string.n7_25_color_mode_print), colorSetting.getSelectedName());
            }
            // オートイメージ補正
            if (imageCorrectionSetting != null
                    && imageCorrectionSetting.getValue(this) != 65535) {
                resultList.addItem(getString(R.string.n7_31_auto_image_adjustments),
                        imageCorrectionSetting.getSelectedName());
            }
            // シャープネス
            if (sharpnessSetting != null && sharpnessSetting.getValue(this) != 65535) {
                resultList.addItem(getString(R.string.n7_32_sharpness), sharpnessSetting.getSelectedName());
            }
        } else if (printTarget == 0 && printer instanceof CanonPrinter) {
            // 給紙装置
            resultList.addItem(getString(R.string.n7_30_paper_source),
                    inputBinSetting == null ? "error" : inputBinSetting.getSelectedName());
            // 用紙サイズ
            resultList.addItem(getString(R.string.n7_29_output_size),
                    outputSizeSetting == null ? "error" : outputSizeSetting.getSelectedName());
            // 余白
            resultList.addItem(getString(R.string.n7_9_border), borderSetting2 == null ? "error"
                    : borderSetting2.getSelectedName());
            // 印刷色
            if (colorSetting2 != null && colorSetting2.getValue(this, true) != 65535) {
                resultList.addItem(getString(R.string.n7_25_color_mode_print), colorSetting2.getSelectedName());
            }
        } else if (printTarget != 0 && printer instanceof IjCsPrinterExtension) {
            // 用紙サイズ
            resultList.addItem(getString(R.string.n7_7_size),
                    paperSizeSetting == null ? "error" : paperSizeSetting.getSelectedName());
            // 印刷サイズを表示
            if (sameSizeSetting != null) {
                // The same-size row label is looked up from getSameSizeSettings by the printer's
                // current document same-size value, not from sameSizeSetting.selected.
                resultList.addItem(getString(R.string.n222_1_same_size),
                        getSameSizeSettings(this).items.get(((IjCsPrinterExtension) printer).getDocSameSize()));
            }
            // メディアの種類
            resultList.addItem(getString(R.string.n7_8_media),
                    mediaSetting == null ? "error" : mediaSetting.getSelectedName());
            // 印刷色
            if (colorSetting != null && colorSetting.getValue(this) != 65535) {
                resultList.addItem(getString(R.string.n7_25_color_mode_print), colorSetting.getSelectedName());
            }
            // 両面印刷
            if (duplexSetting != null && duplexSetting.getValue(this) != 65535) {
                resultList.addItem(getString(R.string.n7_26_duplex_print), duplexSetting.getSelectedName());
            }
        } else if (printTarget != 0 && printer instanceof CanonPrinter) {
            // 給紙装置
            resultList.addItem(getString(R.string.n7_30_paper_source),
                    inputBinSetting == null ? "error" : inputBinSetting.getSelectedName());
            // 用紙サイズ
            resultList.addItem(getString(R.string.n7_29_output_size),
                    outputSizeSetting == null ? "error" : outputSizeSetting.getSelectedName());
            // 印刷色
            if (colorSetting2 != null && colorSetting2.getValue(this, false) != 65535) {
                resultList.addItem(getString(R.string.n7_25_color_mode_print), colorSetting2.getSelectedName());
            }
        }
        // 設定リスト設定
        settingsList.setAdapter(resultList);

    }

    /**
     * 表示設定値を対応するプリンタ印刷設定値にコピーします.
     */
    public final void savePrinterSettings() {
        // IJプリンタ印刷設定値へ保存
        if (printer instanceof IjCsPrinterExtension) {
            // IJ image printing writes eight values and document printing (target 1) writes five;
            // any other printTarget writes none. A null list is stored as 65535.
            if (printTarget == 0) {
                // 用紙サイズ
                printer.setImgPrintPaperSize(
                        paperSizeSetting == null ? 65535 : paperSizeSetting
                                .getValue(this));
                // メディアの種類
                printer.setImgPrintMedia(mediaSetting == null ? 65535 : mediaSetting
                        .getValue(this));
                // 余白
                printer.setImgPrintBorder(borderSetting == null ? 65535 : borderSetting
                        .getValue(this));
                // 印刷色
                printer.setImgPrintColor(colorSetting == null ? 65535 : colorSetting
                        .getValue(this));
                // 両面印刷
                printer.setImgPrintDuplex(duplexSetting == null ? 65535 : duplexSetting
                        .getValue(this));
                // オートイメージ補正
                printer.setImgImagecorrection(imageCorrectionSetting == null ? 65535
                        : imageCorrectionSetting.getValue(this));
                // シャープネス
                printer.setImgSharpness(sharpnessSetting == null ? 65535 : sharpnessSetting
                        .getValue(this));
                // はみ出し量
                printer.setImgBorderlessextension(borderlessSetting == null ? 65535
                        : borderlessSetting.getValue(this));
            } else if (printTarget == 1) {
                // 用紙サイズ
                printer.setDocPrintPaperSize(paperSizeSetting == null ? 65535
                        : paperSizeSetting.getValue(this));
                // メディアの種類
                printer.setDocPrintMedia(mediaSetting == null ? 65535 : mediaSetting
                        .getValue(this));
                // 余白
                printer.setDocPrintBorder(borderSetting == null ? 65535 : borderSetting
                        .getValue(this));
                // 印刷色
                printer.setDocPrintColor(colorSetting == null ? 65535 : colorSetting
                        .getValue(this));
                // 両面印刷
                printer.setDocPrintDuplex(duplexSetting == null ? 65535 : duplexSetting
                        .getValue(this));
            } else {
                int errorCode = ErrorCodes.code;
            }

            // IJ printers are saved to the print registry in print mode and to the settings store
            // otherwise.
            if (showPrintButton) {
                // 印刷用データとして保存
                printerHolder.printRegistry.save(printer);
            } else {
                // 設定用データとして保存
                printerHolder.saveSettingPrinter(printer);
            }
        } else if (printer instanceof CanonPrinter) {
            // Large-format values are read through getValue(this, true) for image printing and
            // getValue(this, false) for documents, with 65535 when a list is null.
            if (printTarget == 0) {
                // 用紙サイズ
                printer.setImgPrintPaperSize(
                        outputSizeSetting == null ? 65535 : outputSizeSetting
                                .getValue(this, true));
                // 余白
                printer.setImgPrintBorder(borderSetting2 == null ? 65535 : borderSetting2
                        .getValue(this, true));
                // 印刷色
                printer.setImgPrintColor(colorSetting2 == null ? 65535 : colorSetting2
                        .getValue(this, true));
                // 給紙装置
                printer.setImgPrintInputBin(inputBinSetting == null ? 65535
                        : inputBinSetting.getValue(this, true));
            } else if (printTarget == 1) {
                // 用紙サイズ
                printer.setDocPrintPaperSize(outputSizeSetting == null ? 65535
                        : outputSizeSetting.getValue(this, false));
                // 余白
                printer.setDocPrintBorder(borderSetting2 == null ? 65535 : borderSetting2
                        .getValue(this, false));
                // 印刷色
                printer.setDocPrintColor(colorSetting2 == null ? 65535 : colorSetting2
                        .getValue(this, false));
                // 給紙装置
                printer.setDocPrintInputBin(inputBinSetting == null ? 65535
                        : inputBinSetting.getValue(this, false));
            } else {
                int errorCode = ErrorCodes.code;
            }

            // 設定用データとして保存
            printerHolder.saveSettingPrinter(printer);
        } else {
            int errorCode = ErrorCodes.code;
        }
    }

    /**
     * トリミング解除を結果に設定する。
     */
    public final void setClearTrimmingResult() {

        // Tells the caller to clear trimming. A later setResult overrides it, for example the
        // cancel results on error paths or the child result passed through onActivityResult.
        Intent result = new Intent();
        result.putExtra("params.RESULT_PARAMS_FLG_CLEAR_TRIMMING", true);
        setResult(RESULT_OK, result);

    }

    /**
     * プリンタ設定値状態に戻す。
     */
    public final void resetToPrinterSettings() {
        // Auto setting 2 is the value onCreate treats as "printer settings" when choosing the
        // checkbox state, so reopening the screen shows the row checked and the list hidden.
        if (printTarget == 0) {
            printer.setImgPrintAutoSetting(2);
        } else {
            printer.setDocPrintAutoSetting(2);
        }
        if (showPrintButton) {
            // 印刷用データとして保存
            printerHolder.printRegistry.save(printer);
        } else {
            // 設定用データとして保存
            printerHolder.saveSettingPrinter(printer);
        }
        // 設定項目リストが表示されている場合は非表示に変更
        settingsList.setVisibility(View.GONE);
        // 設定項目リストを無効状態にする。
        settingsList.setEnabled(false);
    }

    /**
     * キーが押された場合の動作定義.<br>
     *
     * @param keyEvent イベントが発生したキーの情報を持った KeyEventオブジェクト
     * @return 発生したキーイベントを処理した場合は true, 処理しなかった場合は false
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // キーイベントが発生していない場合は処理しない
        if (keyEvent == null) {
            // A null event is reported as not handled.
            return false;
        }

        // BACKキーが押された場合は画面を終了する
        // 終了するときToast呼ばない
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back is handled on any key action and consumes the event. Both the down and the up
            // event reach finishActivity, whose finished flag lets only the first one act.
            finishActivity(false);
            return true;
        }

        // BACKキー以外の動作はデフォルトのイベント処理継続
        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * 起動した子アクティビティの結果が戻ってきた場合に呼び出される。<br>
     *
     * @param activityId 子アクティビティ起動時に渡されたID
     * @param resultCode 子アクティビティの処理結果(RESULT_OK/RESULT_CANCELED など)
     * @param intent     子アクティビティから渡されたデータを保持するインテント
     */
    @Override
    public void onActivityResult(int activityId, int resultCode, Intent intent) {
        // 親クラスのメソッドを呼ぶ
        super.onActivityResult(activityId, resultCode, intent);

        // 印刷が正常に完了した場合、完了フラグを立てる
        if (resultCode == RESULT_OK) {
            // Every request code is handled the same way; on success the child's data is flagged
            // with "printing.result" before being passed up.
            intent.putExtra("printing.result", true);
        }
        // リザルトをセットしてアクティビティを閉じる
        setResult(resultCode, intent);
        // Plain finish is used here; the licence was already released in startPrinting before the
        // child was launched.
        finish();
    }

    /**
     * アクティビティウィンドウがアタッチされる時にコールされる。<br>
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requests a 32-bit RGBA surface for this window once it is attached.
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * 構成の変更時に呼び出される.<br>
     *
     * @param config 変更されたConfigクラス
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // On a handled configuration change the list and copy count are rebuilt from the current
        // lists without saving.
        refreshSettings(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenTracker.track("PrintSettings");
        AnalyticsTracker.logScreen("PrintSettings");

        // Nothing else runs once the screen has begun finishing; otherwise shouldFinish can close
        // it through the shared cleanup path.
        if (finished) {
            return;
        }

        if (shouldFinish()) {
            finishActivity(false);
        }
    }

    @Override
    public void onPause() {
        // Leaving the foreground cancels any running cassette settings load.
        if (printTask != null) {
            printTask.cancel();
        }
        super.onPause();
    }

    /**
     * アクティビティの破棄前に状態を保存します。
     *
     * @param outState 保存された状態
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // トリミングを行ったか、用紙サイズを変更したか、余白を変更したかのフラグを保存
        outState.putBoolean("IJPrintSettingActivity.KEY_HAS_TRIMMED", hasTrimmed);
        // These keys must match the ones read in onCreate, which restores the three flags from the
        // saved state.
        outState.putBoolean("IJPrintSettingActivity.KEY_PAPER_SIZE_CHANGED", paperSizeChanged);
        outState.putBoolean("IJPrintSettingActivity.KEY_BORDER_CHANGED", borderChanged);
        super.onSaveInstanceState(outState);
    }
}
