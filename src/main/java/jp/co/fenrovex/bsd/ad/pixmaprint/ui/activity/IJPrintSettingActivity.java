/*
 * Shows and edits the print settings of one print job for either of two printer kinds, an
 * IjCsPrinterExtension or an LfPrinter. onCreate loads the printer, fetches each setting's option
 * list into fields and builds a list whose rows open single-choice dialogs. Each choice goes back
 * through refreshSettingList, which saves, lets applyAutoChanges adjust linked settings, and
 * rebuilds the rows. Printing goes straight to startPrinting or first through
 * queryCassetteSettings, whose PrintTask result is handled when the loading dialog is dismissed.
 * In direct-print mode an app-wide AppSession2 session is held and released before printing or
 * finishing.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.AppSession2;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.Analytics;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.CommandKeys;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.IntentOptions;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.PrintJobParams;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.callback.Callbacks;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.DialogFactory;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper.SettingListAdapter;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper.ToastHelper;
import printer.Printer;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterFactory;
import jp.co.fenrovex.bsd.ad.sdk.extension.print.PrintCallback;
import jp.co.fenrovex.bsd.ad.sdk.extension.print.image.PrintImage;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.PrintTask;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.PrinterExtensionManager;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.PrinterSettingsState;
import jp.co.fenrovex.bsd.ad.sdk.extension.ui.dialog.Dialogs;
import jp.co.fenrovex.bsd.ad.sdk.lf.printer.LfPrinter;

/**
 * プリンター設定画面
 */
public class IJPrintSettingActivity extends BaseActivity {
    /* ダイアログ */
    /**
     * 用紙サイズダイアログ表示用ID
     **/
    private final static int DLG_PAPERSIZE                  = 0;
    /**
     * メディアダイアログ表示用ID
     **/
    private final static int DLG_MEDIA                      = 1;
    /**
     * 余白ダイアログ表示用ID
     **/
    private final static int DLG_BORDER                     = 2;
    /**
     * カラーダイアログ表示用ID
     **/
    private final static int DLG_COLOR                      = 3;
    /**
     * 両面印刷ダイアログ表示用ID
     **/
    private final static int DLG_DUPLEX                     = 4;
    /**
     * コピー数ダイアログ表示用ID
     **/
    private final static int DLG_COPIES                     = 5;
    /**
     * 用紙選択ダイアログ表示用ID
     **/
    private final static int DLG_PAPER_PROGRESS             = 6;
    /**
     * 給紙ダイアログ表示用ID
     **/
    private final static int DLG_PAPERSOURCE                = 7;
    /**
     * 画像補正ダイアログ表示用ID
     **/
    private final static int DLG_IMAGECORRECTION            = 8;
    /**
     * 文字・線ダイアログ表示用ID
     **/
    private final static int DLG_SHARPNESS                  = 9;
    /**
     * 余白なしダイアログ表示用ID
     **/
    private final static int DLG_BORDERLESS                 = 10;
    /**
     * 印刷スケーリングダイアログ表示用ID
     **/
    private final static int DLG_PRINTSCALING               = 11;
    /* プログレスダイアログ */
    /**
     * 情報取得中のダイアログ表示用ID
     **/
    private final static int PRG_LOADING                    = -5;
    /* アラートダイアログ */
    /**
     * 使用不可のダイアログ表示用ID
     **/
    private final static int DLG_ALT_CANNOTREFERENCE        = -4;
    /**
     * 印刷に用紙選択実行時のエラーダイアログ表示用ID
     **/
    private final static int DLG_ALT_NOT_SELECTED_CASSETTE  = -3;
    /**
     * アプリ内部エラー発生時のダイアログ表示用ID
     **/
    private final static int DLG_ALT_UNKNOWN                = -1;

    /* プリントモード */
    /**
     * 写真印刷モード
     **/
    private final static int PRINT_MODE_PICTURE = 0;
    /**
     * 文書印刷モード
     **/
    private final static int PRINT_MODE_DOCUMENT = 1;

    /**
     * 印刷スケーリング(フルサイズ)
     **/
    private static final int SLID_FULLSIZE_PRINT = 0x02;

    /* 状態保存用キー */
    private static final String KEY_HAS_TRIMMED = "IJPrintSettingActivity.KEY_HAS_TRIMMED";
    /**
     * Saved with the other two flags in onSaveInstanceState and read back in onCreate, so a
     * paper-size change made before the activity is recreated still suppresses the trimming
     * confirmation afterwards.
     */
    private static final String KEY_PAPER_SIZE_CHANGED = "IJPrintSettingActivity.KEY_PAPER_SIZE_CHANGED";
    /**
     * Restored the same way; once set, the border and paper-source rows open their dialogs without
     * the trimming confirmation.
     */
    private static final String KEY_BORDER_CHANGED = "IJPrintSettingActivity.KEY_BORDER_CHANGED";

    /* インテント用キー */
    private static final String PARAMS_RESULT_PARAMS_FLG_CLEAR_TRIMMING = "params.RESULT_PARAMS_FLG_CLEAR_TRIMMING";
    /**
     * Extra set to true on the data returned by the printing screen when it reports RESULT_OK,
     * just before that data becomes this screen's own result.
     */
    private static final String RESULT_PRINTING_RESULT = "printing.result";
    /**
     * Extra set when the cassette query ends with result -1; the screen then closes with
     * RESULT_CANCELED carrying this flag and the two NFC-related extras below.
     */
    private static final String PARAMS_NOT_COMMUNICATION = "parms.NotCommunication";
    /**
     * Carries activeNfc in that same cancel result; it is written on every -1 result, not only for
     * NFC launches.
     */
    private static final String PARAMS_ACTIVE_NFC = "parms.ActiveNfc";
    /**
     * Carries the inherited leHandoverEnabled value in that cancel result.
     */
    private static final String PARAMS_LE_HANDOVER_ENABLED = "parms.isLeHandoverEnabled";

    /**
     * 印刷モード
     **/
    private int printMode;
    /**
     * NFCからの起動か
     **/
    private boolean fromNfc;
    /**
     * NFCがアクティブか
     **/
    private boolean activeNfc;

    //ipp連携、または、KeyCmdライブラリ利用時の起動か
    private boolean directPrint;

    /**
     * Row text with the current copy count; written in onCreate and again on every
     * refreshSettingList call, from the image or document count according to printMode.
     */
    private TextView copiesText;
    /**
     * Setting rows; hidden and disabled while the printer-setting button is checked and shown
     * otherwise. Its adapter is replaced on each refresh rather than updated in place.
     */
    private ListView list;

    /**
     * Created only when the printer is an IjCsPrinterExtension, so it stays null for an LfPrinter;
     * its click listener reads the checked flag, which the button flips before calling the
     * listener.
     */
    PrinterSettingButton pPrinterSettingButton;

    /* 印刷設定画面の遷移元画面切り替え用 */
    private boolean switchSourceScreen;
    /* 共有元から渡された印刷フローの判定 */
    private boolean sharedPrintFlow;
    /**
     * 接続チェックをスキップするか
     **/
    private boolean skipConnectionCheck;
    /**
     * トリミング処理をしたか
     **/
    private boolean hasTrimmed;
    /**
     * 用紙サイズが変更されたか
     **/
    private boolean paperSizeChanged = false;
    /**
     * 余白が変更されたか
     **/
    private boolean borderChanged = false;

    /* 印刷スケーリング(プリンター設定値)保持用メンバ */
    private int lastPrintScaling = 0xffff;

    /**
     * 用紙サイズ、設定値保持用メンバ
     **/
    private IjCsPrinterExtension.PrintSetting lastPaperSizeSetting = null;
    /**
     * メディア、設定値保持用メンバ
     **/
    private IjCsPrinterExtension.PrintSetting lastMediaSetting = null;
    /**
     * 余白、設定値保持用メンバ
     **/
    private IjCsPrinterExtension.PrintSetting lastBorderSetting = null;
    /**
     * 印刷色、設定値保持用メンバ
     **/
    private IjCsPrinterExtension.PrintSetting lastColorSetting = null;
    /**
     * 両面印刷、設定値保持用メンバ
     **/
    private IjCsPrinterExtension.PrintSetting lastDuplexSetting = null;

    /**
     * Option lists used in place of the IjCsPrinterExtension ones when the printer is an
     * LfPrinter; for that printer the IJ fields stay null, and for an IJ printer these stay null.
     * Each is fetched in onCreate and may be replaced by applyAutoChanges.
     */
    private LfPrinter.LfSetting lfPaperSizeSetting = null;
    private LfPrinter.LfSetting lfBorderSetting = null;
    private LfPrinter.LfSetting lfColorSetting = null;
    /**
     * Only an LfPrinter has a paper-source list; it is fetched with key 9 and its current value
     * drives the paper-source re-fetch in applyAutoChanges.
     */
    private LfPrinter.LfSetting lfPaperSourceSetting = null;

    /**
     * 画像補正、設定値保持用メンバ
     **/
    private IjCsPrinterExtension.PrintSetting lastImageCorrection = null;
    /**
     * 文字・線、設定値保持用メンバ
     **/
    private IjCsPrinterExtension.PrintSetting lastSharpness = null;
    /**
     * 余白なし、設定値保持用メンバ
     **/
    private IjCsPrinterExtension.PrintSetting lastBorderlessSetting = null;
    /**
     * 印刷スケーリング、設定値保持用メンバ
     **/
    private IjCsPrinterExtension.PrintSetting lastPrintScalingSetting = null;

    /* サービス関連 */
    /**
     * プリンタコントロールクライアント
     **/
    private Printer lastPrinter = null;
    /**
     * プリンタコントロール：接続プリンター情報管理クラス
     **/
    private PrinterExtensionManager printerManager = null;
    /**
     * 前回設定情報
     **/
    private PrinterSettingsState lastSettings;
    /**
     * 設定情報取得時の印刷モード
     **/
    private int settingMode;
    /**
     * 印刷設定取得タスク
     **/
    private PrintTask printTask = null;
    /**
     * Activityの実行結果保有判定用
     **/
    private boolean hasResult = false;
    /**
     * セッション所有の有無
     **/
    private boolean ownsSession = false;
    /**
     * ファイル形式
     **/
    private int fileFormat;

    /**
     * 共有元から渡されたファイル名
     **/
    private String fileName = null;

    /**
     * 用紙サイズ
     **/
    private int paperSize;

    /**
     * 終了処理中判定
     **/
    private boolean isClosing = false;

    /**
     * 印刷画像リスト
     **/
    private List<PrintImage> pageItems = null;

    /**
     * Sets the window to a 32-bit RGBA pixel format as soon as it is attached, so this screen is
     * drawn with full colour depth and an alpha channel.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Sets the screen up in a fixed order: session, launch parameters, saved state, printer,
     * option lists, layout, listeners, printer-setting button and first list build. Each early
     * exit (busy session, no printer, unknown printer kind) returns after showDialog and before
     * setContentView, so the error dialog is what later closes the screen. When saved settings
     * came with the launch, the cassette query starts at the very end without waiting for the
     * print button.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Copies the inherited printModeArg, directPrintArg, fromNfcArg, activeNfcArg and
        // lastSettingsArg values into this screen's fields; directPrint must be set before the
        // session check below.
        printMode = printModeArg;
        directPrint = directPrintArg;
        fromNfc = fromNfcArg;
        activeNfc = activeNfcArg;
        lastSettings = lastSettingsArg;

        /* セッション状態判定 */
        ownsSession = false;
        // Only direct printing takes the app-wide session; for other launches ownsSession stays
        // false, so closeSettings and startPrinting leave the session alone. If acquire fails, the
        // busy dialog is shown and its OK button cancels and closes the screen.
        if (directPrint) {
            /* 非共有の場合のみセッション生成 */
            if (!AppSession2.acquire()) {
                /* セッション生成失敗(他印刷処理中状態) */
                showDialog(DLG_ALT_CANNOTREFERENCE);
                // Returns before any printer or layout is set up, leaving lastPrinter, list and
                // copiesText null; the busy dialog's OK button is the way out.
                return;
            } else {
                /* セッション生成成功 */
                ownsSession = true;
            }
        }

        /* 渡された値の格納 */
        Intent intent = getIntent();
        // Job parameters and intent options come from base-class helpers; the file format, file
        // name, job paper size and page list are all taken from here.
        PrintJobParams params = getPrintJobParams(intent);
        new StringBuilder().append("printSettingActivity ___ File Format --- ").append(params.fileFormat);
        final IntentOptions options = getIntentOptions(intent);

        switchSourceScreen = params.switchSourceScreen;
        fileFormat = params.fileFormat;
        fileName = params.fileName;
        // paperSize is the job's own paper size; applyAutoChanges compares the printer's
        // paper-size value against it, and restorePrinterSettings compares the saved printer's
        // document paper size with it.
        paperSize = params.paperSize;

        /* 共有元から渡された印刷フローの判定 */
        sharedPrintFlow = options.sharedPrintFlow;

        /* 接続チェックをスキップするか */
        skipConnectionCheck = options.skipConnectionCheck;
        // Starts from the intent's trimming flag; a saved instance state below overrides it,
        // because the flag is written out in onSaveInstanceState.
        hasTrimmed = options.hasTrimmed;

        /* 設定情報を復元 */
        if (savedInstanceState != null) {
            // Absent keys read as false, which brings the trimming confirmations back.
            hasTrimmed = savedInstanceState.getBoolean(KEY_HAS_TRIMMED, false);
            paperSizeChanged = savedInstanceState.getBoolean(KEY_PAPER_SIZE_CHANGED,
                    false);
            borderChanged = savedInstanceState.getBoolean(KEY_BORDER_CHANGED, false);
        }

        // A page list is required; a launch without one fails at once with IllegalStateException,
        // before any printer is loaded.
        pageItems = params.pageItems;
        if (pageItems == null) {
            throw new IllegalStateException();
        }

        /* プリンターコントロールクライアントを接続 */
        printerManager = new PrinterExtensionManager(this);
        // Direct printing reads the printer through the manager; other launches load it through
        // PrinterFactory, and the checks below accept either an IjCsPrinterExtension or an
        // LfPrinter. A null printer ends in the unknown-error dialog, whose dismissal cancels and
        // closes the screen.
        if (directPrint) {
            lastPrinter = printerManager.getPrinter(directPrint);
        } else {
            lastPrinter = (Printer) new PrinterFactory(this).load();
        }
        if (lastPrinter == null) {
            showDialog(DLG_ALT_UNKNOWN);
            return;
        }

        /* 設定項目の取得 */
        if (lastPrinter instanceof IjCsPrinterExtension) {
            // Each IJ option list is queried by key with a flag that is true in picture mode: key
            // 0 fills paper size, 1 media, 2 border, 3 color, 4 duplex, 11 image correction, 12
            // sharpness, 14 borderless. A null result leaves the field null, so the list shows
            // "error" or hides that row, and onCreateDialog returns null for its dialog.
            lastPaperSizeSetting = ((IjCsPrinterExtension) lastPrinter).getAvailablePrintSettings(
                    IJPrintSettingActivity.this, 0, printMode == PRINT_MODE_PICTURE);
            lastMediaSetting = ((IjCsPrinterExtension) lastPrinter).getAvailablePrintSettings(
                    IJPrintSettingActivity.this, 1, printMode == PRINT_MODE_PICTURE);
            lastBorderSetting = ((IjCsPrinterExtension) lastPrinter).getAvailablePrintSettings(
                    IJPrintSettingActivity.this, 2, printMode == PRINT_MODE_PICTURE);
            lastColorSetting = ((IjCsPrinterExtension) lastPrinter).getAvailablePrintSettings(
                    IJPrintSettingActivity.this, 3, printMode == PRINT_MODE_PICTURE);
            lastDuplexSetting = ((IjCsPrinterExtension) lastPrinter).getAvailablePrintSettings(
                    IJPrintSettingActivity.this, 4, printMode == PRINT_MODE_PICTURE);

            lastImageCorrection = ((IjCsPrinterExtension) lastPrinter).getAvailablePrintSettings(
                    IJPrintSettingActivity.this, 11, printMode == PRINT_MODE_PICTURE);
            lastSharpness = ((IjCsPrinterExtension) lastPrinter).getAvailablePrintSettings(
                    IJPrintSettingActivity.this, 12, printMode == PRINT_MODE_PICTURE);
            lastBorderlessSetting = ((IjCsPrinterExtension) lastPrinter).getAvailablePrintSettings(
                    IJPrintSettingActivity.this, 14, printMode == PRINT_MODE_PICTURE);
            // Print scaling (key 13) is fetched only when hasPrintScaling allows it; otherwise
            // lastPrintScalingSetting stays null, its row never appears and the scaling rule in
            // applyAutoChanges is skipped.
            if (hasPrintScaling(intent)) {
                lastPrintScalingSetting = ((IjCsPrinterExtension) lastPrinter).getAvailablePrintSettings(
                        IJPrintSettingActivity.this, 13, printMode == PRINT_MODE_PICTURE);
            }
        } else if (lastPrinter instanceof LfPrinter) {
            // isJpeg is true only for fileFormat 1 and goes into the LfPrinter paper-size query
            // together with 0xffff; the other LF lists use key 2 for border, 3 for color and 9 for
            // paper source.
            boolean isJpeg = false;
            if (params.fileFormat == 1) {
                isJpeg = true;
            }
            lfPaperSizeSetting = ((LfPrinter) lastPrinter).getAvailableSettingsFor(IJPrintSettingActivity.this,
                    0, printMode == PRINT_MODE_PICTURE, 0xffff, isJpeg);
            lfBorderSetting = ((LfPrinter) lastPrinter).getAvailableSettings(IJPrintSettingActivity.this,
                    2, printMode == PRINT_MODE_PICTURE);
            lfColorSetting = ((LfPrinter) lastPrinter).getAvailableSettings(IJPrintSettingActivity.this,
                    3, printMode == PRINT_MODE_PICTURE);
            lfPaperSourceSetting = ((LfPrinter) lastPrinter).getAvailableSettings(IJPrintSettingActivity.this,
                    9, printMode == PRINT_MODE_PICTURE);
        } else {
            /* 想定外のプリンター種別 */
            showDialog(DLG_ALT_UNKNOWN);
            return;
        }

        // The layout depends on the printer kind; the unknown-kind case has already returned, so
        // one of the two layouts is always set before the findViewById calls below.
        if (lastPrinter instanceof IjCsPrinterExtension) {
            setContentView(R.layout.activity_ij_print_setting);
        } else if (lastPrinter instanceof LfPrinter) {
            setContentView(R.layout.activity_ij_lfprint_setting);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n7_2_print_setting);
        setSupportActionBar(toolbar);

        LinearLayout printBtnArea = (LinearLayout) findViewById(R.id.printBtnArea);
        TextView btnPrint = (TextView) findViewById(R.id.btn_print);
        TextView msgPrintBtn = (TextView) findViewById(R.id.msg_printbtn);

        // The print button area exists only in direct printing; otherwise it is hidden and
        // disabled, and the job is started from this screen only through the cassette query that
        // saved settings trigger at the end of onCreate.
        if (directPrint) {
            printBtnArea.setVisibility(View.VISIBLE);
            btnPrint.setEnabled(true);

            /* 印刷ボタン押下処理 */
            btnPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /* ボタンON/OFFに応じた処理を行う */
                    int status = (printMode == PRINT_MODE_PICTURE) ?
                            lastPrinter.getImgPrintAutoSetting() : lastPrinter.getDocPrintAutoSetting();
                    // With auto setting 1 for the current mode, printing starts at once with the
                    // settings already stored; any other value first runs the cassette query,
                    // whose result decides whether to print, ask for paper or stop.
                    if (status == 1) {
                        /* 印刷中画面へ遷移(印刷指示を行う) */
                        startPrinting();
                    } else {
                        // プリンター設定実行処理
                        queryCassetteSettings();
                    }
                }
            });
            msgPrintBtn.setVisibility(View.VISIBLE);
        } else {
            printBtnArea.setVisibility(View.GONE);
            btnPrint.setEnabled(false);
            msgPrintBtn.setVisibility(View.GONE);
        }

        /* コピー数：初期表示＆押下処理 */
        LinearLayout copiesSetting = (LinearLayout) findViewById(R.id.id_print_setting_copies_setting);
        // The copies row sits outside the setting list, so copies stay editable even while the
        // list is hidden by the printer-setting button.
        copiesSetting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(DLG_COPIES);
            }
        });
        TextView title = (TextView) copiesSetting.findViewById(R.id.large);
        title.setText(getString(R.string.n7_12_copies));

        copiesText = (TextView) copiesSetting.findViewById(R.id.small);
        // The copy count is formatted into a string resource here and again in refreshSettingList,
        // which runs further down.
        copiesText.setText(getString(R.string.n7_14_copies_copy,
                (printMode == PRINT_MODE_PICTURE) ? lastPrinter.getImgPrintCopies()
                        : lastPrinter.getDocPrintCopies()));

        /* リスト表示 */
        list = (ListView) findViewById(R.id.id_print_setting_print_setting_list);
        // Rows are told apart by their title text, not their position, because the rows present
        // vary with mode, printer kind and which values are 65535. A new row needs a title that
        // matches one of the branches below.
        list.requestFocus();
        list.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView setting = (TextView) view.findViewById(R.id.large);
                // A row without a large title view is ignored.
                if (setting == null) {
                    return;
                }
                final String name = setting.getText().toString();

                // Both the IJ size title and the LF output-size title open the same paper-size
                // dialog, which picks its list by printer kind.
                if (name.equals(getString(R.string.n7_7_size))
                        || name.equals(getString(R.string.n7_29_output_size))) {
                    // After trimming, the first paper-size change asks for confirmation; once
                    // paperSizeChanged is true, later visits open the dialog directly. Only the
                    // positive answer opens it.
                    if (hasTrimmed && !paperSizeChanged) {
                        DialogFactory.createConfirmDialog(IJPrintSettingActivity.this,
                                getString(R.string.n121_14_triming_change_setting_warning),
                                new PrintCallback() {
                                    @Override
                                    public void onPositive() {
                                        showDialog(DLG_PAPERSIZE);
                                    }
                                }
                        ).show();
                    } else {
                        showDialog(DLG_PAPERSIZE);
                    }
                } else if (name.equals(getString(R.string.n7_8_media))) {
                    showDialog(DLG_MEDIA);
                } else if (name.equals(getString(R.string.n7_9_border))) {
                    // Same pattern for the border: confirmation only while hasTrimmed is true and
                    // borderChanged is false, and any border choice sets borderChanged.
                    if (hasTrimmed
                            && !borderChanged) {
                        DialogFactory.createConfirmDialog(IJPrintSettingActivity.this,
                                        getString(R.string.n121_14_triming_change_setting_warning),
                                        new PrintCallback() {
                                            @Override
                                            public void onPositive() {
                                                showDialog(DLG_BORDER);
                                            }
                                        }
                        ).show();
                    } else {
                        showDialog(DLG_BORDER);
                    }
                } else if (name.equals(getString(R.string.n7_25_mono_print))) {
                    showDialog(DLG_COLOR);
                } else if (name.equals(getString(R.string.n7_26_duplex_print))) {
                    showDialog(DLG_DUPLEX);
                } else if (name.equals(getString(R.string.n7_30_paper_source))) {
                    // The paper-source row uses the same borderChanged check as the border row;
                    // its own dialog does not set that flag, so after trimming the confirmation
                    // shows on each visit until a border choice is made.
                    if (hasTrimmed
                            && !borderChanged) {
                        DialogFactory.createConfirmDialog(IJPrintSettingActivity.this,
                                        getString(R.string.n121_14_triming_change_setting_warning),
                                        new PrintCallback() {
                                            @Override
                                            public void onPositive() {
                                                showDialog(DLG_PAPERSOURCE);
                                            }
                                        }
                        ).show();
                    } else {
                        showDialog(DLG_PAPERSOURCE);
                    }
                } else if (name.equals(getString(R.string.n7_31_auto_image_adjustments))) {
                    showDialog(DLG_IMAGECORRECTION);
                } else if (name.equals(getString(R.string.n7_32_sharpness))) {
                    showDialog(DLG_SHARPNESS);
                } else if (name.equals(getString(R.string.n7_31_margin_minus))) {
                    showDialog(DLG_BORDERLESS);
                } else if (name.equals(getString(R.string.n222_1_same_size))) {
                    showDialog(DLG_PRINTSCALING);
                }
            }

        });

        /* 自動設定項目の処理 */
        if (lastPrinter instanceof IjCsPrinterExtension) {
            // The printer-setting button exists only for an IjCsPrinterExtension; an auto setting
            // of 2 starts it checked with the list hidden, and it is offered at all only when
            // getBinInfoSetTable returns 2.
            int autoSetting = (printMode == PRINT_MODE_PICTURE) ? lastPrinter.getImgPrintAutoSetting() : lastPrinter.getDocPrintAutoSetting();
            int binInfoSetTable = lastPrinter.getBinInfoSetTable();

            pPrinterSettingButton = new PrinterSettingButton(IJPrintSettingActivity.this,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The button has already flipped its checked flag before this listener
                            // runs, so true here means it has just been turned on.
                            if (pPrinterSettingButton.checked) {
                                // Turning it on with a trimmed image asks first: a positive answer
                                // stores auto setting 2 and hides the list, a negative one only
                                // unchecks the button, leaving the stored setting as it was.
                                if (hasTrimmed) {
                                    final PrintCallback callback = new PrintCallback() {
                                        @Override
                                        public void onPositive() {
                                            resetAutoSetting();
                                        }

                                        @Override
                                        public void onNegative() {
                                            pPrinterSettingButton.setChecked(false);
                                        }
                                    };
                                    DialogFactory.createConfirmDialog(IJPrintSettingActivity.this,
                                            getString(R.string.n121_15_triming_change_auto_paper_warning),
                                            callback).show();
                                } else {
                                    resetAutoSetting();
                                }
                            } else {
                                // Turning it off stores auto setting 1 for the current mode, saves
                                // the printer, shows the list and sets a RESULT_OK result carrying
                                // the clear-trimming flag.
                                if (printMode == PRINT_MODE_PICTURE) {
                                    lastPrinter.setImgPrintAutoSetting(1);
                                } else {
                                    lastPrinter.setDocPrintAutoSetting(1);
                                }
                                printerManager.savePrinter((IjCsPrinterExtension) lastPrinter, directPrint);
                                list.setVisibility(View.VISIBLE);
                                list.setEnabled(true);

                                Intent intent = new Intent();
                                intent.putExtra(PARAMS_RESULT_PARAMS_FLG_CLEAR_TRIMMING, true);

                                setResult(RESULT_OK, intent);
                            }
                        }
                    }
            );

            // The initial state follows the stored auto setting; only the value 2 hides the list,
            // any other value leaves it visible and enabled.
            if (autoSetting == 2) {
                pPrinterSettingButton.setChecked(true);
                list.setVisibility(View.GONE);
                list.setEnabled(false);
            } else {
                pPrinterSettingButton.setChecked(false);
                list.setVisibility(View.VISIBLE);
                list.setEnabled(true);
            }

            // setAvailable hides and disables the whole button layout for any table value other
            // than 2.
            if (binInfoSetTable == 2) {
                pPrinterSettingButton.setAvailable(true);
            } else {
                pPrinterSettingButton.setAvailable(false);
            }
        }

        // lastPrintScaling starts at 0xffff and takes the current scaling value here, before the
        // first refresh, so applyAutoChanges can tell whether scaling or paper size was changed
        // last.
        if (lastPrintScalingSetting != null) {
            lastPrintScaling = lastPrintScalingSetting.getValue(IJPrintSettingActivity.this.getApplicationContext());
        }

        // The first build passes false, so saveSettingsToPrinter does not run; applyAutoChanges
        // may still replace option lists and, in some branches, set values directly on the printer
        // object.
        refreshSettingList(false);

        // A launch with saved settings starts the cassette query right away, and a result of 1
        // starts printing without any button press.
        if (lastSettings != null) {
            // プリンター設定コントロール取得処理
            queryCassetteSettings();
        }
    }

    /**
     * Handles the return from the printing screen started with request code 1, though any request
     * code is treated the same. hasResult is set first because onPause checks it; the result code
     * and data are then forwarded as this screen's own result and the screen finishes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        hasResult = true;

        // Successful data is marked with printing.result = true before being forwarded.
        if (resultCode == IJPrintSettingActivity.RESULT_OK) {
            data.putExtra(RESULT_PRINTING_RESULT, true);
        }

        setResult(resultCode, data);
        finish();
    }

    /**
     * 給紙段の情報(プリントサービスへ事前に要求する情報)を取得する
     */
    private void queryCassetteSettings() {
        // A new PrintTask is made for every query and kept in printTask, so onPause and the
        // loading dialog's cancel and dismiss listeners act on the latest one.
        printTask = new PrintTask();

        // Without saved settings, a request is built for the current mode: mode 2 for picture, 3
        // for document, the other three values 65535. settingMode keeps the mode used, so the
        // paper-selection dialog shown after result 2 matches the request.
        PrinterSettingsState requesting = lastSettings;
        if (requesting == null) {
            settingMode = (printMode == PRINT_MODE_PICTURE) ? 2 : 3;
            requesting = new PrinterSettingsState(settingMode, 65535, 65535, 65535);
        } else {
            settingMode = requesting.mode;
        }
        // The Handler is bound to the calling thread, the UI thread here, so PrintTask messages
        // run dialog calls there: 1 shows the loading dialog, 2 dismisses it, 3 copies the
        // connected device name between printers. Any other message throws.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message arg0) {
                switch (arg0.what) {
                    case 1: {
                        // 情報取得プログレスダイアログ開始
                        showDialog(PRG_LOADING);
                        break;
                    }
                    case 2: {
                        // 情報取得プログレスダイアログ停止
                        try {
                            // dismissDialog throws IllegalArgumentException when the loading
                            // dialog was never shown through showDialog; that case is ignored. A
                            // real dismissal runs the PRG_LOADING dismiss listener, which acts on
                            // printTask.result.
                            dismissDialog(PRG_LOADING);
                        } catch (IllegalArgumentException e) {}
                        break;
                    }
                    case 3: {
                        // 印刷設定取得終了：保存済みプリンターの接続機器名を引き継ぐ
                        IjCsPrinterExtension printer = printerManager.getPrinter(false);
                        IjCsPrinterExtension savedPrinter = printerManager.getPrinter(true);
                        if ((printer != null) && (savedPrinter != null) && printer.equals(savedPrinter)) {
                            printer.setConnectedApparatusName(savedPrinter.getConnectedApparatusName());
                            new PrinterExtensionManager(IJPrintSettingActivity.this).updatePrinter(printer);
                        }
                        break;
                    }
                    default: {
                        // 基本的にここには来ない
                        throw new IllegalArgumentException();
                    }
                }
                // Returning false lets the Handler fall through to its own handleMessage, which
                // does nothing for a plain Handler.
                return false;
            }

        });
        try {
            // Communication is requested unless the connection check is skipped or the printer's
            // connection type is 2. Any exception while starting the task shows the unknown-error
            // dialog, which closes the screen when dismissed.
            boolean bComm = (!skipConnectionCheck)
                    && (lastPrinter.getConnectionType() != 2);
            printTask.start(IJPrintSettingActivity.this, requesting,
                    (IjCsPrinterExtension) lastPrinter, handler, bComm,
                    CommandKeys.get("get_cassette_setting"));
        } catch (Exception e) {
            // このへんのExceptionは発生してはならない
            showDialog(DLG_ALT_UNKNOWN);
        }
    }

    /**
     * 画面の状態を保存します。
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only these three flags are saved; option lists and the printer are rebuilt from the
        // intent and the printer store in onCreate.
        outState.putBoolean(KEY_HAS_TRIMMED, hasTrimmed);
        outState.putBoolean(KEY_PAPER_SIZE_CHANGED, paperSizeChanged);
        outState.putBoolean(KEY_BORDER_CHANGED, borderChanged);
        super.onSaveInstanceState(outState);
    }

    /**
     * 再開通知時に呼び出されます。
     */
    @Override
    public void onResume() {
        // Records the screen view, then skips the close check once closeSettings has run;
        // otherwise the inherited needsClose may close the screen without the NFC interruption
        // toast.
        super.onResume();

        /* google anaytics用：画面の表示状態を記録する */
        Analytics.trackScreen("PrintSettings");

        // 終了処理中の時は、特に対応しなくても問題ないので処理しない
        if (isClosing) {
            return;
        }

        if (needsClose()) {
            closeSettings(false);
        }
    }

    /**
     * 一時停止時に呼び出されます。
     */
    @Override
    public void onPause() {
        // Any running cassette query is cancelled whenever the screen pauses.
        if (printTask != null) {
            printTask.cancel();
        }
        // For an NFC launch without LE handover, a pause that is not part of launching, finishing
        // or coming back with a result ends the screen with the interruption toast. Other launches
        // are not closed on pause.
        if (fromNfc && !leHandoverEnabled) {
            // NFCでの起動の場合
            if (!launching && !isFinishing() && !hasResult) {
                // 終了処理
                closeSettings(true);
            }
        }
        super.onPause();
    }

    /**
     * 表示方向を変更ときに呼び出されます。
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the list after a configuration change without saving, so the adapter is
        // recreated and applyAutoChanges runs again.
        super.onConfigurationChanged(newConfig);
        // 印刷スケーリングの自動設定の再設定も含めてリスト内容を再設定
        refreshSettingList(false);
    }

    /**
     * Builds each managed dialog by id. onPrepareDialog drops the setting dialogs from the cache
     * right after, so these builders run on every showDialog and read the current selections. A
     * setting id returns null when its option list is null, and showDialog then shows nothing.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = super.onCreateDialog(id);
        switch (id) {
            case DLG_PAPERSIZE: {
                /* 用紙サイズ */
                Analytics.trackScreen("PrintSettingsPaperSize");
                // The IJ and LF paper-size lists are separate fields; which one is shown depends
                // only on the printer kind.
                if (lastPrinter instanceof IjCsPrinterExtension) {
                    if (lastPaperSizeSetting == null) {
                        dialog = null;
                        break;
                    }
                    dialog = new Dialogs.AlertDialogBuilder(IJPrintSettingActivity.this)
                            .setSingleChoiceItems(
                                    lastPaperSizeSetting.items.toArray(new String[0]),
                                    lastPaperSizeSetting.selected,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int item) {
                                            // Only a different item counts as a change: it sets
                                            // paperSizeChanged and a RESULT_OK result with the
                                            // clear-trimming flag. Picking the item already
                                            // selected only saves and refreshes again.
                                            if (lastPaperSizeSetting.selected != item) {
                                                paperSizeChanged = true;

                                                Intent intent = new Intent();
                                                intent.putExtra(PARAMS_RESULT_PARAMS_FLG_CLEAR_TRIMMING, true);

                                                setResult(RESULT_OK, intent);
                                            }
                                            // The selection is stored before
                                            // refreshSettingList(true), which saves it and then
                                            // lets applyAutoChanges adjust scaling or paper size
                                            // against it.
                                            lastPaperSizeSetting.selected = item;
                                            dialog.cancel();
                                            refreshSettingList(true);
                                        }
                                    })
                            .setNegativeButton(R.string.n6_3_cancel, null)
                            .create();
                } else {
                    if (lfPaperSizeSetting == null) {
                        dialog = null;
                        break;
                    }
                    dialog = new Dialogs.AlertDialogBuilder(IJPrintSettingActivity.this)
                            .setSingleChoiceItems(
                                    lfPaperSizeSetting.items.toArray(new String[0]),
                                    lfPaperSizeSetting.selected,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int item) {
                                            if (lfPaperSizeSetting.selected != item) {
                                                paperSizeChanged = true;

                                                Intent intent = new Intent();
                                                intent.putExtra(PARAMS_RESULT_PARAMS_FLG_CLEAR_TRIMMING, true);

                                                setResult(RESULT_OK, intent);
                                            }
                                            lfPaperSizeSetting.selected = item;
                                            dialog.cancel();
                                            refreshSettingList(true);
                                        }
                                    })
                            .setNegativeButton(R.string.n6_3_cancel, null)
                            .create();
                }
                break;
            }
            case DLG_MEDIA: {
                /* メディア */
                Analytics.trackScreen("PrintSettingsMediaType");
                if (lastMediaSetting == null) {
                    dialog = null;
                    break;
                }
                dialog = new Dialogs.AlertDialogBuilder(IJPrintSettingActivity.this)
                        .setSingleChoiceItems(
                                lastMediaSetting.items.toArray(new String[0]),
                                lastMediaSetting.selected,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        // Media has no trimming flag and no section in
                                        // applyAutoChanges; the choice is stored, saved and the
                                        // list rebuilt.
                                        lastMediaSetting.selected = item;
                                        dialog.cancel();
                                        refreshSettingList(true);
                                    }
                                })
                        .setNegativeButton(R.string.n6_3_cancel, null)
                        .create();
                break;
            }
            case DLG_BORDER: {
                /* 余白 */
                Analytics.trackScreen("PrintSettingsBorder");
                // The border dialog is skipped only when both the IJ and LF lists are null; which
                // list is used then depends on the printer kind.
                if ((lastBorderSetting == null) && (lfBorderSetting == null)) {
                    dialog = null;
                    break;
                }
                if (lastPrinter instanceof IjCsPrinterExtension) {
                    dialog = new Dialogs.AlertDialogBuilder(IJPrintSettingActivity.this)
                            .setSingleChoiceItems(
                                    lastBorderSetting.items.toArray(new String[0]),
                                    lastBorderSetting.selected,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int item) {
                                            lastBorderSetting.selected = item;
                                            // Any border choice, even the current one, sets
                                            // borderChanged and the clear-trimming result, unlike
                                            // the paper-size dialog, which compares first.
                                            borderChanged = true;

                                            Intent intent = new Intent();
                                            intent.putExtra(PARAMS_RESULT_PARAMS_FLG_CLEAR_TRIMMING, true);

                                            setResult(RESULT_OK, intent);
                                            dialog.cancel();
                                            refreshSettingList(true);
                                        }
                                    })
                            .setNegativeButton(R.string.n6_3_cancel, null)
                            .create();
                } else {
                    dialog = new Dialogs.AlertDialogBuilder(IJPrintSettingActivity.this)
                            .setSingleChoiceItems(
                                    lfBorderSetting.items.toArray(new String[0]),
                                    lfBorderSetting.selected,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int item) {
                                            lfBorderSetting.selected = item;
                                            borderChanged = true;

                                            Intent intent = new Intent();
                                            intent.putExtra(PARAMS_RESULT_PARAMS_FLG_CLEAR_TRIMMING, true);

                                            setResult(RESULT_OK, intent);
                                            dialog.cancel();
                                            refreshSettingList(true);
                                        }
                                    })
                            .setNegativeButton(R.string.n6_3_cancel, null)
                            .create();
                }
                break;
            }
            case DLG_COLOR: {
                /* 印刷色 */
                Analytics.trackScreen("PrintSettingsGlayscale");
                if ((lastColorSetting == null) && (lfColorSetting == null)) {
                    dialog = null;
                    break;
                }
                // Color uses the IJ or LF list by printer kind and touches no trimming flags.
                if (lastPrinter instanceof IjCsPrinterExtension) {
                    dialog = new Dialogs.AlertDialogBuilder(IJPrintSettingActivity.this)
                            .setSingleChoiceItems(
                                    lastColorSetting.items.toArray(new String[0]),
                                    lastColorSetting.selected,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int item) {
                                            lastColorSetting.selected = item;
                                            dialog.cancel();
                                            refreshSettingList(true);
                                        }
                                    })
                            .setNegativeButton(R.string.n6_3_cancel, null)
                            .create();
                } else {
                    dialog = new Dialogs.AlertDialogBuilder(IJPrintSettingActivity.this)
                            .setSingleChoiceItems(
                                    lfColorSetting.items.toArray(new String[0]),
                                    lfColorSetting.selected,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int item) {
                                            lfColorSetting.selected = item;
                                            dialog.cancel();
                                            refreshSettingList(true);
                                        }
                                    })
                            .setNegativeButton(R.string.n6_3_cancel, null)
                            .create();
                }
                break;
            }
            case DLG_DUPLEX: {
                /* 両面・とじ代 */
                Analytics.trackScreen("PrintSettingsTwoSided");
                // Duplex exists only as an IJ list, and its row appears only in document mode.
                if (lastDuplexSetting == null) {
                    dialog = null;
                    break;
                }
                dialog = new Dialogs.AlertDialogBuilder(IJPrintSettingActivity.this)
                        .setSingleChoiceItems(
                                lastDuplexSetting.items.toArray(new String[0]),
                                lastDuplexSetting.selected,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        lastDuplexSetting.selected = item;
                                        dialog.cancel();
                                        refreshSettingList(true);
                                    }
                                })
                        .setNegativeButton(R.string.n6_3_cancel, null)
                        .create();
                break;
            }
            case DLG_COPIES: {
                /* コピー数 */
                Analytics.trackScreen("PrintSettingsCopies");
                // A fixed list of 100 entries, "1" to "100"; list index i stands for i + 1 copies.
                String[] copies = new String[100];
                for (int i = 0; i < 100; i++) {
                    copies[i] = String.valueOf(i + 1);
                }

                // The stored count for the current mode selects the checked entry as target - 1; a
                // stored 3 checks index 2.
                int target = 0;
                if (printMode == PRINT_MODE_PICTURE) {
                    target = lastPrinter.getImgPrintCopies();
                    // An out-of-range stored count is reset to 1 on the printer and in the
                    // checked row.
                    if ((target <= 0) || (target > 100)) {
                        lastPrinter.setImgPrintCopies(1);
                        target = 1;
                    }
                } else {
                    target = lastPrinter.getDocPrintCopies();
                    if ((target <= 0) || (target > 100)) {
                        lastPrinter.setDocPrintCopies(1);
                        target = 1;
                    }
                }

                dialog = new Dialogs.AlertDialogBuilder(IJPrintSettingActivity.this)
                        .setSingleChoiceItems(copies, target - 1,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        // The index check keeps the stored count within 1 to 100;
                                        // refreshSettingList(true) then saves it and rewrites the
                                        // copies text.
                                        if ((item >= 0) && (item < 100)) {
                                            if (printMode == PRINT_MODE_PICTURE) {
                                                lastPrinter.setImgPrintCopies(item + 1);
                                            } else {
                                                lastPrinter.setDocPrintCopies(item + 1);
                                            }
                                        }
                                        dialog.cancel();
                                        refreshSettingList(true);
                                    }
                                })
                        .setNegativeButton(R.string.n6_3_cancel, null)
                        .create();
                break;
            }
            case DLG_PAPER_PROGRESS: {
                /* 用紙選択ダイアログ */
                IjCsPrinterExtension printer = printerManager.getPrinter(true);
                Analytics.trackScreen("PrintingSelectPaper");
                dialog = DialogFactory.createSelectPaperDialog(IJPrintSettingActivity.this,
                        settingMode,
                        printer,
                        new PrintCallback() {
                            @Override
                            public void onPositive() {
                                // 設定を保存して印刷へ進む
                                restorePrinterSettings(true);
                                startPrinting();
                            }

                            @Override
                            public void onNegative() {
                                // この画面のライフサイクルのみで必要なので保存しない
                                restorePrinterSettings(false);
                            }
                        }
                );
                break;
            }
            case DLG_PAPERSOURCE: {
                // 給紙段
                Analytics.trackScreen("PrintSettingsPaperSource");
                if (lfPaperSourceSetting == null) {
                    dialog = null;
                    break;
                }
                dialog = new Dialogs.AlertDialogBuilder(IJPrintSettingActivity.this)
                        .setSingleChoiceItems(
                                lfPaperSourceSetting.items.toArray(new String[0]),
                                lfPaperSourceSetting.selected,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        // The clear-trimming result is set only when the image was
                                        // trimmed; unlike the border dialog, this one does not set
                                        // borderChanged.
                                        lfPaperSourceSetting.selected = item;
                                        if (hasTrimmed) {
                                            Intent intent = new Intent();
                                            intent.putExtra(PARAMS_RESULT_PARAMS_FLG_CLEAR_TRIMMING, true);

                                            setResult(RESULT_OK, intent);
                                        }
                                        dialog.cancel();
                                        refreshSettingList(true);
                                    }
                                })
                        .setNegativeButton(R.string.n6_3_cancel, null)
                        .create();
                break;
            }
            case DLG_IMAGECORRECTION: {
                /* 画像補正 */
                Analytics.trackScreen("PrintSettingsImageCorrection");
                if (lastImageCorrection == null) {
                    dialog = null;
                    break;
                }

                dialog = new Dialogs.AlertDialogBuilder(IJPrintSettingActivity.this)
                        .setSingleChoiceItems(
                                lastImageCorrection.items.toArray(new String[0]),
                                lastImageCorrection.selected,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        // Image correction, sharpness and borderless choices are
                                        // stored and saved the same way; their rows appear only in
                                        // picture mode on an IJ printer and only when the value is
                                        // not 65535.
                                        lastImageCorrection.selected = item;
                                        dialog.cancel();
                                        refreshSettingList(true);
                                    }
                                })
                        .setNegativeButton(R.string.n6_3_cancel, null)
                        .create();
                break;
            }
            case DLG_SHARPNESS: {
                /* 文字・線 */
                Analytics.trackScreen("PrintSettingsSharpness");
                if (lastSharpness == null) {
                    dialog = null;
                    break;
                }

                dialog = new Dialogs.AlertDialogBuilder(IJPrintSettingActivity.this)
                        .setSingleChoiceItems(
                                lastSharpness.items.toArray(new String[0]),
                                lastSharpness.selected,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        lastSharpness.selected = item;
                                        dialog.cancel();
                                        refreshSettingList(true);
                                    }
                                })
                        .setNegativeButton(R.string.n6_3_cancel, null)
                        .create();
                break;
            }
            case DLG_BORDERLESS: {
                /* 余白なし */
                Analytics.trackScreen("PrintSettingsBorderlessExtension");
                if (lastBorderlessSetting == null) {
                    dialog = null;
                    break;
                }

                dialog = new Dialogs.AlertDialogBuilder(IJPrintSettingActivity.this)
                        .setSingleChoiceItems(
                                lastBorderlessSetting.items.toArray(new String[0]),
                                lastBorderlessSetting.selected,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        lastBorderlessSetting.selected = item;
                                        dialog.cancel();
                                        refreshSettingList(true);
                                    }
                                })
                        .setNegativeButton(R.string.n6_3_cancel, null)
                        .create();
                break;
            }
            case DLG_PRINTSCALING: {
                /* 印刷スケーリング */
                Analytics.trackScreen("PrintSettingsPrintScaling");
                // Scaling can be chosen only from document mode, where its row appears; after this
                // choice applyAutoChanges may move the paper size back to the job's paperSize.
                if (lastPrintScalingSetting == null) {
                    dialog = null;
                    break;
                }

                dialog = new Dialogs.AlertDialogBuilder(IJPrintSettingActivity.this)
                        .setSingleChoiceItems(
                                lastPrintScalingSetting.items.toArray(new String[0]),
                                lastPrintScalingSetting.selected,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        // Choosing value 2 while the paper size differs from
                                        // paperSize makes applyAutoChanges re-fetch the paper
                                        // size, because lastPrintScaling still holds the previous
                                        // scaling value.
                                        lastPrintScalingSetting.selected = item;
                                        refreshSettingList(true);
                                        dialog.cancel();
                                    }
                                })
                        .setNegativeButton(R.string.n6_3_cancel, null)
                        .create();
                break;
            }
            case DLG_ALT_NOT_SELECTED_CASSETTE: {
                /* 未選択エラーダイアログ */
                Analytics.trackScreen("PrintingFailedToSelectPaper");

                // OK only closes this alert; the screen stays open, so settings can be changed and
                // printing tried again.
                dialog = new Dialogs.AlertDialogBuilder(IJPrintSettingActivity.this)
                        .setMessage(R.string.n70_12_printersettings_printing_failed)
                        .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        }).create();
                break;
            }
            case DLG_ALT_CANNOTREFERENCE: {
                /* ほかタスクから呼び出された場合 */
                dialog = new Dialogs.AlertDialogBuilder(IJPrintSettingActivity.this)
                        .setMessage(R.string.n17_10_msg_used)
                        .setPositiveButton(R.string.n7_18_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Cancels with no data and closes; this is the way out
                                        // after the session could not be acquired.
                                        setResult(RESULT_CANCELED, null);
                                        closeSettings(false);
                                    }
                                }).create();
                break;

            }
            // The loading dialog drives the end of a cassette query: cancelling it cancels the
            // task, and its dismissal, whether from the task's stop message or from a cancel,
            // reads printTask.result to decide what follows.
            case PRG_LOADING: {
                ProgressDialog progressDialog = DialogFactory.createProgressDialog(IJPrintSettingActivity.this,
                        getString(R.string.n13_4_msg_wait),
                        true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        printTask.cancel();
                    }
                });
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        // Any negative result first restores this screen's settings onto the saved
                        // printer without storing them; case 1 restores with storing.
                        if (printTask.result < 0) {
                            // 中止・失敗時はこの画面のライフサイクルのみで必要なので保存しない
                            restorePrinterSettings(false);
                        }

                        // Results: 1 saves and prints, 2 asks for paper, -3 shows the not-selected
                        // alert, -4 does nothing more, -1 cancels the screen with the
                        // no-communication flag, any other value shows the unknown-error dialog.
                        switch (printTask.result) {
                        case 1: {
                            /* 正しく情報取得できている場合 */
                            restorePrinterSettings(true);
                            startPrinting();
                            break;
                        }
                        // -4 leaves the screen open; the negative check above has already restored
                        // settings without storing.
                        case -4:
                            //強制停止が発行された場合
                            break;
                        case 2: {
                            /* 設定情報取得失敗(状態不正を除く) */
                            showDialog(DLG_PAPER_PROGRESS);
                            break;
                        }
                        case -3: {
                            /* 設定情報取得失敗(状態不正時) */
                            showDialog(DLG_ALT_NOT_SELECTED_CASSETTE);
                            break;
                        }
                        default:
                            /* アプリ内部エラー */
                            showDialog(DLG_ALT_UNKNOWN);
                            break;
                        // The default label sits before this case, but Java still matches -1 here
                        // regardless of label order.
                        case -1: {
                            Intent intent = new Intent();
                            intent.putExtra(PARAMS_NOT_COMMUNICATION, true);
                            // NFCでの起動の場合だけ使うが一応設定
                            intent.putExtra(PARAMS_ACTIVE_NFC, activeNfc);
                            intent.putExtra(PARAMS_LE_HANDOVER_ENABLED, leHandoverEnabled);
                            setResult(RESULT_CANCELED, intent);
                            closeSettings(false);
                            break;
                        }
                        }
                    }
                });
                dialog = progressDialog;
                break;
            }
            case DLG_ALT_UNKNOWN: {
                /* アプリ内部エラー用ダイアログ */
                String messageTitle = getString(R.string.n17_9_app_error);
                String messageBody = getString(R.string.n17_11_msg_app_error);

                // Dismissing the error dialog always cancels and closes the screen, so every path
                // that shows it ends this screen.
                final Dialog dlg = DialogFactory.createErrorDialog(this, messageTitle, messageBody);
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setResult(RESULT_CANCELED, null);
                        closeSettings(false);
                    }
                });
                dialog = dlg;
                break;
            }
            default:
                break;
        }
        return dialog;
    }

    /***
     * 動的に生成されたダイアログの状態を変えるためのメソッドです。
     * onCreateDialog(int id)はダイアログがはじめて生成された時のみコールバックされるため、
     * ダイアログの再表示を行なう場合には、このonPrepareDialog()を使用します
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Removing a setting dialog while it is being prepared drops it from the managed-dialog
        // cache, while the instance already in hand is still shown; the next showDialog then calls
        // onCreateDialog again with current items and selection. Alert, progress and error dialogs
        // stay cached.
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DLG_PAPERSIZE:
                removeDialog(DLG_PAPERSIZE);
                break;
            case DLG_MEDIA:
                removeDialog(DLG_MEDIA);
                break;
            case DLG_BORDER:
                removeDialog(DLG_BORDER);
                break;
            case DLG_COLOR:
                removeDialog(DLG_COLOR);
                break;
            case DLG_DUPLEX:
                removeDialog(DLG_DUPLEX);
                break;
            case DLG_COPIES:
                removeDialog(DLG_COPIES);
                break;
            case DLG_PAPER_PROGRESS:
                removeDialog(DLG_PAPER_PROGRESS);
                break;
            case DLG_PAPERSOURCE:
                removeDialog(DLG_PAPERSOURCE);
                break;
            case DLG_IMAGECORRECTION:
                removeDialog(DLG_IMAGECORRECTION);
                break;
            case DLG_SHARPNESS:
                removeDialog(DLG_SHARPNESS);
                break;
            case DLG_BORDERLESS:
                removeDialog(DLG_BORDERLESS);
                break;
            case DLG_PRINTSCALING:
                removeDialog(DLG_PRINTSCALING);
                break;
            default:
                break;
        }
    }

    /**
     * 項目ごとの連動/自動設定を行い、変更内容をトーストで通知する
     *
     * @return 設定が変更されたか
     */
    private boolean applyAutoChanges() {
        // Runs on every list build. Each section re-fetches one option list using its current
        // value, replaces the field with the result and adds a toast line when the selected label
        // changes. The return value tells refreshSettingList to save a second time.
        boolean changed = false;
        String message = "";

        // The scaling rule applies only when scaling is present with value 2 and the paper-size
        // value differs from the job's paperSize. lastPrintScaling shows which side moved: if it
        // equals the current scaling, the paper size changed, so scaling is re-fetched; otherwise
        // scaling was just set, so paper size is re-fetched.
        if (lastPrintScalingSetting != null
                && lastPrintScalingSetting.getValue(this) == 2) {
            if (lastPaperSizeSetting.getValue(this) != paperSize) {
                if (lastPrintScaling == lastPrintScalingSetting.getValue(this)) {
                    {
                        // oldPaperSize here holds the scaling label before the change, used as the
                        // from-text of the toast line.
                        String oldPaperSize = lastPrintScalingSetting.items.get(lastPrintScalingSetting.selected);

                        // Re-fetches key 13 with the extra value 1, writes the new value to the
                        // printer's document scaling, and adds the scaling title and the label
                        // change to the message.
                        lastPrintScalingSetting = ((IjCsPrinterExtension) lastPrinter).getAvailablePrintSettings(
                                IJPrintSettingActivity.this, 13, printMode == PRINT_MODE_PICTURE, 1);
                        ((IjCsPrinterExtension) lastPrinter).setDocPrintscaling(lastPrintScalingSetting.getValue(this));

                        message += !"".equals(message) ? "\n" : "";
                        message += getString(R.string.n222_1_same_size) + "\n";
                        String autoSetting = lastPrintScalingSetting.items.get(lastPrintScalingSetting.selected);
                        message += String.format(
                                getString(R.string.n7_13_msg_auto_change),
                                oldPaperSize,
                                autoSetting) + "\n";
                    }
                    // Records the new scaling value, so a later refresh with the paper size still
                    // differing is read as a paper-size change again.
                    lastPrintScaling = lastPrintScalingSetting.getValue(IJPrintSettingActivity.this.getApplicationContext());
                } else {
                    // Scaling was just set to 2: the paper-size list is re-fetched for the job's
                    // paperSize and that size is written to the printer's document paper size,
                    // then lastPrintScaling catches up.
                    String oldPaperSize = lastPaperSizeSetting.items.get(lastPaperSizeSetting.selected);
                    lastPaperSizeSetting = ((IjCsPrinterExtension) lastPrinter).getAvailablePrintSettings(
                            this, 0, printMode == PRINT_MODE_PICTURE, paperSize);
                    ((IjCsPrinterExtension) lastPrinter).setDocPrintPaperSize(paperSize);
                    message += !"".equals(message) ? "\n" : "";
                    String autoSetting = lastPaperSizeSetting.items.get(lastPaperSizeSetting.selected);
                    message += String.format(
                            getString(R.string.n7_13_msg_auto_change),
                            oldPaperSize,
                            autoSetting) + "\n";
                    /* グローバル変数を変更 */
                    lastPrintScaling = lastPrintScalingSetting.getValue(IJPrintSettingActivity.this.getApplicationContext());
                }
                // Either branch reports a change, so refreshSettingList(true) saves the adjusted
                // values.
                changed = true;
            }
        }

        // For an LfPrinter, the paper-source list is re-fetched with key 9 for the current bin
        // value; when its label differs, the new bin value is written to the printer for the
        // current mode.
        if (lfPaperSourceSetting != null) {
            if ((lastPrinter instanceof LfPrinter)) {
                String oldPaperSource = lfPaperSourceSetting.items.get(lfPaperSourceSetting.selected);
                int paperSize =
                        (printMode == PRINT_MODE_PICTURE) ?
                                lfPaperSourceSetting.getValue(this, true) :
                                lfPaperSourceSetting.getValue(this, false);
                LfPrinter.LfSetting setting = ((LfPrinter) lastPrinter).getAvailableSettingsFor(IJPrintSettingActivity.this,
                        9,
                        (printMode == PRINT_MODE_PICTURE),
                        paperSize,
                        false);

                // A null re-fetch returns at once: later sections are skipped and no toast is
                // shown for lines gathered so far. The same holds for each null check below.
                if (setting == null) {
                    return changed;
                }

                String autoSetting = setting.items.get(setting.selected);
                if (!oldPaperSource.equals(autoSetting)) {
                    if (!"".equals(message)) {
                        message += "\n";
                    }
                    message += String.format(
                            getString(R.string.n7_13_msg_auto_change),
                            oldPaperSource,
                            autoSetting) + "\n";

                    if (printMode == PRINT_MODE_PICTURE) {
                        lastPrinter.setImgPrintInputBin(setting.getValue(this, true));
                    } else {
                        lastPrinter.setDocPrintInputBin(setting.getValue(this, false));
                    }
                }

                // changed follows equals on the old and new setting objects, not the label
                // comparison above.
                if (!lfPaperSourceSetting.equals(setting)) {
                    changed = true;
                }
                lfPaperSourceSetting = setting;
            }
        }
        // For an IjCsPrinterExtension the border list is re-fetched with key 2 for the current
        // border value; the border is written to the printer only when the new setting object is
        // not equal to the old one.
        if (lastBorderSetting != null) {
            if (lastPrinter instanceof IjCsPrinterExtension) {
                String oldBorder = lastBorderSetting.items.get(lastBorderSetting.selected);
                int border = lastBorderSetting.getValue(this);
                IjCsPrinterExtension.PrintSetting newBorder = ((IjCsPrinterExtension) lastPrinter).getAvailablePrintSettings(
                        this, 2, (printMode == PRINT_MODE_PICTURE), border);
                if (newBorder == null) {
                    return changed;
                }

                String autoSetting = newBorder.items.get(newBorder.selected);
                if (!oldBorder.equals(autoSetting)) {
                    message += String.format(
                            getString(R.string.n7_13_msg_auto_change),
                            oldBorder,
                            autoSetting) + "\n";
                }

                if (!lastBorderSetting.equals(newBorder)) {
                    if (printMode == PRINT_MODE_PICTURE) {
                        ((IjCsPrinterExtension) lastPrinter).setImgPrintBorder(newBorder.getValue(this));
                    } else {
                        ((IjCsPrinterExtension) lastPrinter).setDocPrintBorder(newBorder.getValue(this));
                    }
                }
                lastBorderSetting = newBorder;

                // Borderless is re-fetched with key 14 after every border check, using its current
                // value or 3 without a list. This section sets changed unconditionally, so for an
                // IJ printer with a border list this method always returns true.
                int borderLess = (lastBorderlessSetting != null) ?
                        lastBorderlessSetting.getValue(this) :
                        3;
                IjCsPrinterExtension.PrintSetting newBorderless = ((IjCsPrinterExtension) lastPrinter).getAvailablePrintSettings(
                        this, 14, (printMode == PRINT_MODE_PICTURE), borderLess);
                lastBorderlessSetting = newBorderless ;
                changed = true;
            }
        }
        if (lastImageCorrection != null) {
            if (lastPrinter instanceof IjCsPrinterExtension) {
                // Image correction is re-fetched with key 11 for its current value; its toast line
                // is preceded by its own title.
                String oldPaperSize = lastImageCorrection.items.get(lastImageCorrection.selected);
                int paperSize = lastImageCorrection.getValue(this);
                IjCsPrinterExtension.PrintSetting setting = ((IjCsPrinterExtension) lastPrinter).getAvailablePrintSettings(
                        this, 11, (printMode == PRINT_MODE_PICTURE), paperSize);
                if (setting == null) {
                    return changed;
                }
                String autoSetting = setting.items.get(setting.selected);
                if (!oldPaperSize.equals(autoSetting)) {
                    message += getString(R.string.n7_31_auto_image_adjustments) + "\n";
                    message += String.format(
                            getString(R.string.n7_13_msg_auto_change),
                            oldPaperSize,
                            autoSetting) + "\n";
                }
                if (!lastImageCorrection.equals(setting)) {
                    changed = true;
                }
                lastImageCorrection = setting;
            }
        }
        // For an LfPrinter the border list is re-fetched with key 2 and a false flag, keyed by its
        // value for the current mode.
        if (lfBorderSetting != null) {
            if ((lastPrinter instanceof LfPrinter)) {
                String oldPaperSource = lfBorderSetting.items.get(lfBorderSetting.selected);
                int border =
                        (printMode == PRINT_MODE_PICTURE) ?
                                lfBorderSetting.getValue(this, true) :
                                lfBorderSetting.getValue(this, false);
                LfPrinter.LfSetting setting =
                        ((LfPrinter) lastPrinter).getAvailableSettingsFor(IJPrintSettingActivity.this,
                                2,
                                (printMode == PRINT_MODE_PICTURE),
                                border,
                                false
                        );
                if (setting == null) {
                    return changed;
                }
                String autoSetting = setting.items.get(setting.selected);
                if (!oldPaperSource.equals(autoSetting)) {
                    message += String.format(
                            getString(R.string.n7_13_msg_auto_change),
                            oldPaperSource,
                            autoSetting) + "\n";
                }
                if (!lfBorderSetting.equals(setting)) {
                    changed = true;
                }
                lfBorderSetting = setting;
            }
        }
        // Color and duplex follow the same pattern with keys 3 and 4: re-fetch, add a line when
        // the label changed, and set changed only when the objects differ.
        if (lastColorSetting != null) {
            if ((lastPrinter instanceof IjCsPrinterExtension)) {
                String oldColor = lastColorSetting.items.get(lastColorSetting.selected);
                int color = lastColorSetting.getValue(this);
                IjCsPrinterExtension.PrintSetting newColor = ((IjCsPrinterExtension) lastPrinter).getAvailablePrintSettings(
                        this, 3, (printMode == PRINT_MODE_PICTURE), color);
                if (newColor == null) {
                    return changed;
                }

                String autoSetting = newColor.items.get(newColor.selected);
                if (!oldColor.equals(autoSetting)) {
                    if (!"".equals(message)) {
                        message += "\n";
                    }
                    message += String.format(
                            getString(R.string.n7_13_msg_auto_change),
                            oldColor,
                            autoSetting) + "\n";
                }

                if (!lastColorSetting.equals(newColor)) {
                    changed = true;
                }
                lastColorSetting = newColor;
            }
        }

        if (lastDuplexSetting != null) {
            if ((lastPrinter instanceof IjCsPrinterExtension)) {
                String oldDuplex = lastDuplexSetting.items.get(lastDuplexSetting.selected);
                int duplex = lastDuplexSetting.getValue(this);
                IjCsPrinterExtension.PrintSetting newDuplex = ((IjCsPrinterExtension) lastPrinter).getAvailablePrintSettings(
                        this, 4, (printMode == PRINT_MODE_PICTURE), duplex);
                if (newDuplex == null) {
                    return changed;
                }

                String autoSetting = newDuplex.items.get(newDuplex.selected);
                if (!oldDuplex.equals(autoSetting)) {
                    if (!"".equals(message)) {
                        message += "\n";
                    }
                    message += String.format(
                            getString(R.string.n7_13_msg_auto_change),
                            oldDuplex,
                            autoSetting) + "\n";
                }

                if (!lastDuplexSetting.equals(newDuplex)) {
                    changed = true;
                }
                lastDuplexSetting = newDuplex;
            }
        }

        // Any gathered line is shown as one toast and forces changed to true, even when the
        // setting objects compared equal.
        if (!"".equals(message)) {
            ToastHelper.showText(IJPrintSettingActivity.this.getApplicationContext(), message);
            changed = true;
        }

        return changed;
    }

    /**
     * リスト内の設定項目を再構築する
     *
     * @param isUpdate true:更新する false:更新しない
     */
    private void refreshSettingList(boolean isUpdate) {
        // The first save writes the user's new choice; applyAutoChanges may then adjust other
        // lists against it, and the second save writes those adjustments. A plain rebuild with
        // false runs neither save.
        if (isUpdate) {
            saveSettingsToPrinter();
        }

        // 項目ごとの連動/自動設定判定
        boolean changed = applyAutoChanges();

        if (isUpdate && changed) {
            saveSettingsToPrinter();
        }

        // The copies text is refreshed here because copy changes also come through
        // refreshSettingList.
        int status = (printMode == PRINT_MODE_PICTURE) ?
                lastPrinter.getImgPrintCopies() : lastPrinter.getDocPrintCopies();
        copiesText.setText(getString(R.string.n7_14_copies_copy, status));

        BitmapFactory.decodeResource(getResources(), R.drawable.id1001_04_1);

        // A fresh adapter is built each time; which rows appear depends on printMode and the
        // printer kind.
        SettingListAdapter adapter = new SettingListAdapter(IJPrintSettingActivity.this, false);

        if (printMode == PRINT_MODE_PICTURE) {
            // Picture mode on an IJ printer: size, media and border rows always appear ("error"
            // when the list is null); borderless, color, image correction and sharpness only when
            // their list exists and its value is not 65535.
            if( lastPrinter instanceof IjCsPrinterExtension) {
                adapter.addItem(
                        getString(R.string.n7_7_size),
                        (lastPaperSizeSetting == null) ? "error" : lastPaperSizeSetting.getLabel());
                adapter.addItem(
                        getString(R.string.n7_8_media),
                        (lastMediaSetting == null) ? "error" : lastMediaSetting.getLabel());
                adapter.addItem(
                        getString(R.string.n7_9_border),
                        (lastBorderSetting == null) ? "error" : lastBorderSetting.getLabel());
                if (lastBorderlessSetting != null && lastBorderlessSetting.getValue(this) != 65535) {
                    adapter.addItem(
                            getString(R.string.n7_31_margin_minus),
                            lastBorderlessSetting.getLabel());
                }
                if (lastColorSetting != null && lastColorSetting.getValue(this) != 65535) {
                    adapter.addItem(
                            getString(R.string.n7_25_mono_print),
                            lastColorSetting.getLabel());
                }
                if (lastImageCorrection != null && lastImageCorrection.getValue(this) != 65535) {
                    adapter.addItem(
                            getString(R.string.n7_31_auto_image_adjustments),
                            lastImageCorrection.getLabel());
                }
                if (lastSharpness != null && lastSharpness.getValue(this) != 65535) {
                    adapter.addItem(
                            getString(R.string.n7_32_sharpness),
                            lastSharpness.getLabel());
                }
            } else if( lastPrinter instanceof LfPrinter) {
                // Picture mode on an LfPrinter: paper source, output size and border always
                // appear; color only when its picture value is not 65535.
                adapter.addItem(
                        getString(R.string.n7_30_paper_source),
                        (lfPaperSourceSetting == null) ? "error" : lfPaperSourceSetting.getLabel()
                        );
                adapter.addItem(
                        getString(R.string.n7_29_output_size),
                        (lfPaperSizeSetting == null) ? "error" : lfPaperSizeSetting.getLabel()
                );
                adapter.addItem(
                        getString(R.string.n7_9_border),
                        (lfBorderSetting == null) ? "error" : lfBorderSetting.getLabel()
                        );
                if (lfColorSetting != null && lfColorSetting.getValue(this, true) != 65535) {
                    adapter.addItem(
                            getString(R.string.n7_25_mono_print),
                            lfColorSetting.getLabel()
                            );
                }
            }
        } else {
            // Document mode on an IJ printer: size and media always appear; scaling, color and
            // duplex only when present and not 65535, with scaling placed right after size.
            if( lastPrinter instanceof IjCsPrinterExtension) {
                adapter.addItem(
                        getString(R.string.n7_7_size),
                        (lastPaperSizeSetting == null) ? "error" : lastPaperSizeSetting.getLabel());
                if (lastPrintScalingSetting != null && lastPrintScalingSetting.getValue(this) != 65535) {
                    adapter.addItem(
                            getString(R.string.n222_1_same_size),
                            lastPrintScalingSetting.getLabel());
                }
                adapter.addItem(
                        getString(R.string.n7_8_media),
                        (lastMediaSetting == null) ? "error" : lastMediaSetting.getLabel());
                if (lastColorSetting != null && lastColorSetting.getValue(this) != 65535) {
                    adapter.addItem(
                            getString(R.string.n7_25_mono_print),
                            lastColorSetting.getLabel());
                }
                if (lastDuplexSetting != null && lastDuplexSetting.getValue(this) != 65535) {
                    adapter.addItem(
                            getString(R.string.n7_26_duplex_print),
                            lastDuplexSetting.getLabel());
                }
            } else if( lastPrinter instanceof LfPrinter) {
                // Document mode on an LfPrinter: paper source and output size always appear, color
                // only when its document value is not 65535; there is no border row here.
                adapter.addItem(
                        getString(R.string.n7_30_paper_source),
                        (lfPaperSourceSetting == null) ? "error" : lfPaperSourceSetting.getLabel()
                );
                adapter.addItem(
                        getString(R.string.n7_29_output_size),
                        (lfPaperSizeSetting == null) ? "error" : lfPaperSizeSetting.getLabel()
                );
                if (lfColorSetting != null && lfColorSetting.getValue(this, false) != 65535) {
                    adapter.addItem(
                            getString(R.string.n7_25_mono_print),
                            lfColorSetting.getLabel()
                    );
                }
            }
        }
        // Replacing the adapter discards the old rows, so row clicks see the titles of the current
        // build.
        list.setAdapter(adapter);
    }

    /**
     * プリンタ設定情報を反映します。
     * オブジェクト内のプリンター設定データから関連する情報を取
     * 得しプリンタへ保存します。
     */
    private void saveSettingsToPrinter() {
        // Writes every option for the current mode onto lastPrinter, using 65535 for any null
        // list, then persists it: an IjCsPrinterExtension through printerManager with the
        // directPrint flag, an LfPrinter through PrinterFactory. A mode other than picture or
        // document writes nothing but still saves.
        if( lastPrinter instanceof IjCsPrinterExtension) {
            int value;
            if (printMode == PRINT_MODE_PICTURE) {
                value = (lastPaperSizeSetting == null)
                        ? 65535
                        : lastPaperSizeSetting.getValue(this);
                lastPrinter.setImgPrintPaperSize(value);

                value = (lastMediaSetting == null)
                        ? 65535
                        : lastMediaSetting.getValue(this);
                lastPrinter.setImgPrintMedia(value);

                value = (lastBorderSetting == null)
                        ? 65535
                        : lastBorderSetting.getValue(this);
                lastPrinter.setImgPrintBorder(value);

                value = (lastColorSetting == null)
                        ? 65535
                        : lastColorSetting.getValue(this);
                lastPrinter.setImgPrintColor(value);

                value = (lastDuplexSetting == null)
                        ? 65535
                        : lastDuplexSetting.getValue(this);
                lastPrinter.setImgPrintDuplex(value);

                value = (lastImageCorrection == null)
                        ? 65535
                        : lastImageCorrection.getValue(this);
                lastPrinter.setImgImagecorrection(value);

                value = (lastSharpness == null)
                        ? 65535
                        : lastSharpness.getValue(this);
                lastPrinter.setImgSharpness(value);

                // Borderless is written only in picture mode, and print scaling only in document
                // mode.
                value = (lastBorderlessSetting != null)
                        ? lastBorderlessSetting.getValue(this)
                        : 65535;
                lastPrinter.setImgBorderlessextension(value);
            } else if (printMode == PRINT_MODE_DOCUMENT) {
                value = (lastPaperSizeSetting == null)
                        ? 65535
                        : lastPaperSizeSetting.getValue(this);
                lastPrinter.setDocPrintPaperSize(value);

                value = (lastMediaSetting == null)
                        ? 65535
                        : lastMediaSetting.getValue(this);
                lastPrinter.setDocPrintMedia(value);

                value = (lastBorderSetting == null)
                        ? 65535
                        : lastBorderSetting.getValue(this);
                lastPrinter.setDocPrintBorder(value);

                value = (lastColorSetting == null)
                        ? 65535
                        : lastColorSetting.getValue(this);
                lastPrinter.setDocPrintColor(value);

                value = (lastDuplexSetting == null)
                        ? 65535
                        : lastDuplexSetting.getValue(this);
                lastPrinter.setDocPrintDuplex(value);

                value = (lastPrintScalingSetting != null)
                        ? lastPrintScalingSetting.getValue(this)
                        : 65535;
                lastPrinter.setDocPrintscaling(value);
            }
            printerManager.savePrinter((IjCsPrinterExtension) lastPrinter, directPrint);
        } else if (lastPrinter instanceof LfPrinter) {
            int value;
            if (printMode == PRINT_MODE_PICTURE) {
                value = (lfPaperSizeSetting == null)
                        ? 65535
                        : lfPaperSizeSetting.getValue(this, true);
                lastPrinter.setImgPrintPaperSize(value);

                value = (lfBorderSetting == null)
                        ? 65535
                        : lfBorderSetting.getValue(this, true);
                lastPrinter.setImgPrintBorder(value);

                value = (lfColorSetting == null)
                        ? 65535
                        : lfColorSetting.getValue(this, true);
                lastPrinter.setImgPrintColor(value);

                value = (lfPaperSourceSetting != null)
                        ? lfPaperSourceSetting.getValue(this, true)
                        : 65535;
                lastPrinter.setImgPrintInputBin(value);
            } else if (printMode == PRINT_MODE_DOCUMENT) {
                value = (lfPaperSizeSetting == null)
                        ? 65535
                        : lfPaperSizeSetting.getValue(this, false);
                lastPrinter.setDocPrintPaperSize(value);

                value = (lfBorderSetting == null)
                        ? 65535
                        : lfBorderSetting.getValue(this, false);
                lastPrinter.setDocPrintBorder(value);

                value = (lfColorSetting == null)
                        ? 65535
                        : lfColorSetting.getValue(this, false);
                lastPrinter.setDocPrintColor(value);

                value = (lfPaperSourceSetting != null)
                        ? lfPaperSourceSetting.getValue(this, false)
                        : 65535;
                lastPrinter.setDocPrintInputBin(value);
            }
            // LfPrinter settings are persisted through a new PrinterFactory instead of
            // printerManager.
            new PrinterFactory(this).save(lastPrinter);
        }
    }

    /**
     * 自動設定項目をリセットする
     */
    final void resetAutoSetting() {
        // Stores auto setting 2 for the current mode, saves the printer and hides the list;
        // afterwards the print button goes through queryCassetteSettings, since only 1 prints
        // directly. It is reached only from the printer-setting button, which exists only for an
        // IjCsPrinterExtension.
        if (printMode == PRINT_MODE_PICTURE) {
            lastPrinter.setImgPrintAutoSetting(2);
        } else {
            lastPrinter.setDocPrintAutoSetting(2);
        }
        printerManager.savePrinter((IjCsPrinterExtension) lastPrinter, directPrint);

        list.setVisibility(View.GONE);
        list.setEnabled(false);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A null event is reported as not handled. The back key goes to closeSettings on both
        // press and release, and the isClosing guard makes the second call a no-op.
        if (event == null) {
            return false;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closeSettings(false);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // In direct printing no options menu is created.
        if (directPrint) {
            /* メニューは表示しない */
            return false;
        }
        /* メニュー生成 */
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * プリンター設定画面を終わるために必要な処理を行います。
     */
    public final void closeSettings(boolean nfcInterrupt) {
        // isClosing lets closing run once; it is never reset, so onResume also stops checking
        // needsClose afterwards.
        if (isClosing) {
            return;
        }
        isClosing = true;

        // The interruption toast appears only for the NFC pause path in onPause.
        if (nfcInterrupt) {
            ToastHelper.showTextRes(
                    IJPrintSettingActivity.this.getApplicationContext(),
                    R.string.n17_14_printing_interrupt);
        }

        // The session is released and the activity finished only when prepareFinish calls back,
        // not at once.
        prepareFinish(
                nfcInterrupt,
                false,
                new Callbacks.FinishCallback() {
                    @Override
                    public void onFinished() {
                        if (ownsSession) {
                            /* セッションを所有している場合のみ破棄 */
                            AppSession2.release();
                            ownsSession = false;
                        }
                        IJPrintSettingActivity.super.finish();
                    }
                });
    }

    /**
     * 印刷中画面へ遷移する(印刷指示を行う)
     */
    private void startPrinting() {
        // ownsSession is cleared after the release, so a later closeSettings does not release the
        // session a second time.
        if (ownsSession) {
            /* セッションを所有している場合のみ破棄 */
            AppSession2.release();
            ownsSession = false;
        }
        // The printing intent is derived from this screen's launch intent, and its job parameters
        // receive the page list, possibly with trimming cleared.
        Intent intent = createPrintingIntent(getIntent());
        intent.setClass(IJPrintSettingActivity.this, IJPrintingActivity.class);
        PrintJobParams params = getPrintJobParams(intent);

        // For launches that are neither NFC nor LE handover, a trimmed job whose paper size
        // changed has trimming removed from every page before it is sent; NFC and handover
        // launches keep it.
        if (!(fromNfc || leHandoverEnabled)) {
            /* 共有でない場合はトリミングサムネイルを破棄する */
            if (hasTrimmed && paperSizeChanged) {
                for (PrintImage pageItem : pageItems) {
                    pageItem.setTrimmed(false);
                    pageItem.trimmingInfo = null;
                }
            }
        }
        params.pageItems = pageItems;
        putPrintJobParams(intent, params);
        // Request code 1; the outcome comes back in onActivityResult, which forwards it and
        // finishes.
        startActivityForResult(intent, 1);
    }

    /**
     * 保存済みプリンターへこの画面の設定内容を戻す
     *
     * @param save true:保存済みプリンターを更新する
     */
    private void restorePrinterSettings(boolean save) {
        // Works on the printer returned by getPrinter(true). If its document paper size equals the
        // job's paperSize, its scaling is reset to its default for SLID_FULLSIZE_PRINT; any
        // exception there leaves it unchanged.
        if (lastPrinter != null) {
            IjCsPrinterExtension printer = printerManager.getPrinter(true);
            if (printer != null) {

                //印刷スケーリング、またはコピー部数が印刷設定画面に持たせたままの情報になっている為、DBの情報へ戻す
                try {
                    if (printer.getDocPrintPaperSize() == paperSize) {
                        printer.setDocPrintscaling(printer.getDefaultPrintScaling(SLID_FULLSIZE_PRINT));
                    }
                } catch (Exception e) {
                    // 取得できない場合はそのまま
                }
                // An LfPrinter stops here, so nothing is saved or stored for it.
                if (!(lastPrinter instanceof IjCsPrinterExtension)) {
                    return;
                }
                // lastPrinter is saved with true, then the copy count for the current mode is set
                // on the other printer object, which storePrinter persists only when save is true.
                printerManager.savePrinter((IjCsPrinterExtension) lastPrinter, true);
                if (printMode == PRINT_MODE_PICTURE) {
                    printer.setImgPrintCopies(lastPrinter.getImgPrintCopies());
                } else {
                    printer.setDocPrintCopies(lastPrinter.getDocPrintCopies());
                }
                if (save) {
                    printerManager.storePrinter(printer);
                }
            }
        }
    }

    /**
     * 「プリンターの設定で印刷」ボタン
     */
    static final class PrinterSettingButton {
        /**
         * Fields stay null when the layout is missing, which makes setChecked and setAvailable do
         * nothing; checked is read directly by the activity's listener.
         */
        LinearLayout layout = null;
        ImageView iconView = null;
        boolean checked = false;

        /**
         * コンストラクタ
         *
         * @param activity ベースとなるActivity
         * @param listener 押下時に呼び出すリスナー
         */
        public PrinterSettingButton(Activity activity, final View.OnClickListener listener) {
            // If the layout has no button view, the constructor stops here and no click listener
            // is installed.
            layout = (LinearLayout) activity.findViewById(R.id.id_print_setting_print_in_setting_of_printer);
            if (layout == null) {
                return;
            }

            final TextView textView = (TextView) layout.findViewById(R.id.text);
            iconView = (ImageView) layout.findViewById(R.id.icon);
            textView.setText(R.string.n70_7_printersettings_print);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag and icon flip before the listener runs, so the listener sees the
                    // new state and can flip it back.
                    setChecked(!checked);

                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }

        /**
         * チェック状態を設定し、アイコンを切り替える
         *
         * @param checked チェック状態
         */
        public void setChecked(boolean checked) {
            // Without an icon view the checked flag is not updated either.
            if (iconView == null) {
                return;
            }
            this.checked = checked;
            if (this.checked) {
                iconView.setImageResource(R.drawable.id0016_1);
            } else {
                iconView.setImageResource(R.drawable.id0016_2);
            }
        }

        /**
         * ボタンの表示・有効状態を設定する
         *
         * @param available true:表示する false:表示しない
         */
        public void setAvailable(boolean available) {
            if (layout == null) {
                return;
            }

            // Unavailable sets GONE, so the button takes no space in the layout.
            if (available) {
                layout.setVisibility(View.VISIBLE);
                layout.setEnabled(true);
            } else {
                layout.setVisibility(View.GONE);
                layout.setEnabled(false);
            }
        }
    }
}
