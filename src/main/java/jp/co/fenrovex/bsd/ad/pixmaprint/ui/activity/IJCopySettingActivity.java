/*
 * Builds the remote copy settings screen for the current printer, with rows for copies, paper
 * size, media type, magnification, density and quality. onCreate fetches the printer and its
 * default CLSS copy settings, then selects in those settings the values the printer reports. Each
 * onResume rebuilds the list, unless the printer has changed. Tapping a row opens a single-choice
 * or custom dialog whose adapter comes from createSettingAdapter. The listener classes handed this
 * activity handle the choices. The index fields, mCopySettings and mPrinter are shared by
 * onCreate, createSettingAdapter and refreshSettingsList, so onCreate must run before either of
 * the other two.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ae.PrinterManager;
import bb.AnalyticsTracker;
import c4.Printer;
import app.dialog.AlertDialogBuilder;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.CLSSGetCopySettings;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.CLSSCopySettings;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import la.ScreenTracker;
import ld.PrinterInfoLoader;
import qa.DeviceRepository;
import uc.CopySettingsAdapter;
import wa.ConnectionRepository;
import xa.RepositoryAdapter;

import pc.ImagePrintRequest;
import pc.MagnificationDismissListener;
import pc.MagnificationListListener;
import pc.MagnificationOkListener;
import pc.MagnificationShowListener;
import pc.CopiesSelectionListener;
import pc.PaperSizeSelectionListener;
import pc.MediaTypeSelectionListener;
import pc.QualitySelectionListener;
import pc.DensityListListener;
import pc.DensityDismissListener;

/**
 * Each row's dialog reads the index fields and name arrays filled in onCreate, so they are only
 * valid after onCreate has finished.
 */
public class IJCopySettingActivity extends BaseActivity {
    /**
     * Dialog id for the copies row. createSettingAdapter handles it separately, with numbers
     * instead of CLSS names.
     */
    public static final int NO_SETTING = 0;
    
    /**
     * Source of the printer's current copy values, such as copies, size, magnification and
     * density. It is also compared against the stored printer on each resume.
     */
    public IjCsPrinterExtension mPrinter;
    /**
     * Built from the model name and letter flag. It supplies the default settings and later
     * recomputes conflicts in mCopySettings.
     */
    public CLSSGetCopySettings mSettingsLoader;
    
    /**
     * Holds which value of each setting key is selected and which are supported. Keys 1, 2, 3, 6
     * and 8 are the main settings; 4 and 5 are the fixed and manual magnification sub-options; 7
     * is manual density.
     */
    public CLSSCopySettings mCopySettings;
    /**
     * Maps main setting keys 1, 2, 3, 6 and 8 to whether the model supports them. Sub-option keys
     * are never stored and are handled under their parent key.
     */
    public SparseBooleanArray mSupportedSettings;
    
    /**
     * Display names, indexed the same way as the positions returned by selectByValue and checked
     * by isSupported.
     */
    public String[] mPaperSizeNames;
    public String[] mPaperTypeNames;
    public String[] mMagnificationNames;
    public String[] mFixedMagnificationNames;
    public String[] mDensityNames;
    public String[] mQualityNames;
    /**
     * Upper bound for the copies dialog, which lists 1..mMaxCopies.
     */
    public int mMaxCopies;
    
    /**
     * Positions of the printer's current value within the matching name arrays. An unsupported
     * setting leaves its index at the field default of 0.
     */
    public int mPaperSizeIndex;
    public int mPaperTypeIndex;
    public int mMagnificationIndex;
    public int mFixedMagnificationIndex;
    public int mDensityIndex;
    public int mQualityIndex;
    
    /**
     * Built from connection and device repositories wrapped in RepositoryAdapter.
     */
    public rb.CopyUseCase mSettingsPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ij_copy_setting);

        // Set ToolBar
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n108_1_title_remotecopy);
        setSupportActionBar(toolbar);

        // Get Printer Information.
        PrinterManager pm = new PrinterManager(this, 0);
        // The screen cannot work without a printer, so a missing one fails fast with a
        // RuntimeException.
        mPrinter = pm.getPrinter();
        if (mPrinter == null) {
            throw new RuntimeException("mPrinter cannot be null");
        }

        // Get printer capabilities and initial configuration
        String modelName = mPrinter.getModelName();
        mSettingsLoader = new CLSSGetCopySettings(modelName, mPrinter.isLetterModel());
        
        // All later steps read from these defaults, so a null result also aborts creation.
        mCopySettings = mSettingsLoader.getDefaultSettings();
        if (mCopySettings == null) {
            throw new RuntimeException("settings cannot be null");
        }
        
        mSupportedSettings = new SparseBooleanArray();
        // Only the five main keys are probed; the sub-options 4, 5 and 7 follow their parent's
        // support.
        mSupportedSettings.append(1, mCopySettings.supports(1));
        mSupportedSettings.append(2, mCopySettings.supports(2));
        mSupportedSettings.append(3, mCopySettings.supports(3));
        mSupportedSettings.append(6, mCopySettings.supports(6));
        mSupportedSettings.append(8, mCopySettings.supports(8));

        // retrieve all available settings and their name
        mPaperSizeNames = mCopySettings.getSupportedPaperSizeStrings(this);
        mPaperTypeNames = mCopySettings.getSupportedPaperTypeStrings(this);
        mMagnificationNames = mCopySettings.getSupportedMagnificationStrings(this);
        mFixedMagnificationNames = mCopySettings.getSupportedFixedMagnificationStrings(this);
        mDensityNames = mCopySettings.getSupportedDensityStrings(this);
        mQualityNames = mCopySettings.getSupportedQualityStrings(this);
        mMaxCopies = mCopySettings.getMaxCopies();

        /* UseCase and Repository instances */
        mSettingsPresenter = new rb.CopyUseCase(
                new RepositoryAdapter(new ConnectionRepository(this)),
                new RepositoryAdapter(new DeviceRepository())
        );
        // disable automatic refresh of the device repository
        DeviceRepository.autoRefresh = false;
        
        
        // For each supported key, the printer's current value is selected and its position is kept
        // for the dialogs. For an unsupported key, every value is deselected so it takes no part
        // in conflict checks.
        if (mSupportedSettings.get(1)) {
            // create the "paper size" setting, and retrieve printer reference value
            mPaperSizeIndex = mCopySettings.selectByValue(1, mPrinter.getCopyPaperSize());
            
        } else {
            mCopySettings.deselectAll(1);
        }
        
        if (mSupportedSettings.get(2)) {
            // create the "paper type" setting, and retrieve printer reference value
            mPaperTypeIndex = mCopySettings.selectByValue(2, mPrinter.getCopyPaperType());
            
        } else {
            mCopySettings.deselectAll(2);
        }

        if (mSupportedSettings.get(3)) {
            // Magnification value 1 means manual mode and 2 means fixed mode, as the branches
            // below show. Any other value deselects both sub-options.
            final int magnification = mPrinter.getCopyMagnification();
            // create the "magnification" setting, and retrieve printer reference value
            // this setting also contains 2 additional options: FixedMagnification and ManualMagnification
            mMagnificationIndex = mCopySettings.selectByValue(3, magnification);
            
            // select the manual mode if it's selected in the printer
            if (magnification == 1) {
                // Marks manual magnification as active, which later makes useManualMagnification
                // true.
                mCopySettings.selectByValue(5, 1);
            } else {
                mCopySettings.deselectAll(5);
            }
            
            // if "fixed mode" is selected in the printer, retrieve the fixed value
            if (magnification == 2) {
                // The fixed index is set only in fixed mode. Otherwise it keeps its old value, 0
                // on a fresh activity.
                mFixedMagnificationIndex = mCopySettings.selectByValue(4, mPrinter.getCopyFixMagnification());
            } else {
                mCopySettings.deselectAll(4);
            }

        } else {
            mCopySettings.deselectAll(3);
        }

        // Density value 1 turns on manual density (key 7), in the same way that magnification
        // value 1 turns on key 5.
        if (mSupportedSettings.get(6)) {
            final int density = mPrinter.getCopyDensity();
            // create the "density" setting, and retrieve printer reference value
            // this setting also contains 1 additional option: ManualDensity
            mDensityIndex = mCopySettings.selectByValue(6, density);
            
            // select the manual mode if it's selected in the printer
            if (density == 1) {
                mCopySettings.selectByValue(7, 1);
            } else {
                mCopySettings.deselectAll(7);
            }

        } else {
            mCopySettings.deselectAll(6);
        }

        // Quality has no sub-options, so only the main key is selected or cleared.
        if (mSupportedSettings.get(8)) {
            // create the "quality" setting, and retrieve printer reference value
            mQualityIndex = mCopySettings.selectByValue(8, mPrinter.getCopyQuality());
            
        } else {
            mCopySettings.deselectAll(8);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Runs on each return to the screen, so the list also reflects changes made while another
        // screen was on top.
        super.onResume();
        ScreenTracker.trackScreen("CopySettings");
        AnalyticsTracker.trackEvent("CopySettings");

        // Check Printer has not changed
        PrinterInfoLoader loader = new PrinterInfoLoader(this);
        // Reloads the printer info saved by the app, to detect a switch made elsewhere.
        Printer p = loader.load();

        // When the printer differs, onPrinterChanged takes over and the list is not rebuilt in
        // this call.
        if (!mPrinter.equals(p)) {
            onPrinterChanged();
        } else {
            refreshSettingsList();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        Window w = getWindow();
        // Requests a 32-bit RGBA surface for this activity's window.
        w.setFormat(PixelFormat.RGBA_8888);
    }
    
    /**
     * Maps a dialog id (the row position: 0 copies, 1 size, 2 media, 3 magnification, 4 density, 5
     * quality, 6 fixed magnification) to a name array, a checked position and a CLSS key. For
     * example, id 4 uses mDensityNames and key 6. Unknown ids throw IllegalArgumentException.
     */
    public final CopySettingAdapter createSettingAdapter(int settingId) {
        // object that will position a check on the item that is already set in the printer
        int checkedPosition;
        int settingKey;
        String[] names;
        
        if (settingId == NO_SETTING) {
            // Copies are 1-based and positions 0-based. For example, 3 copies gives checked
            // position 2. A count outside 1..mMaxCopies leaves no item checked. Every number is
            // enabled.
            checkedPosition = mPrinter.getCopyCopies() - 1;
            CopySettingAdapter numberAdapter = new CopySettingAdapter(this);
            for (int i = 0; i < mMaxCopies; i++) {
                numberAdapter.addItem(String.valueOf(i + 1), true, i == checkedPosition);
            }
            return numberAdapter;
        }
        
        switch (settingId) {
        case 1:
            names = mPaperSizeNames;
            checkedPosition = mPaperSizeIndex;
            settingKey = 1;
            break;

        case 2:
            names = mPaperTypeNames;
            checkedPosition = mPaperTypeIndex;
            settingKey = 2;
            break;

        case 3:
            names = mMagnificationNames;
            checkedPosition = mMagnificationIndex;
            settingKey = 3;
            break;

        case 4:
            names = mDensityNames;
            checkedPosition = mDensityIndex;
            // Here the dialog id and the CLSS key differ: dialog 4 is density, key 6.
            settingKey = 6;
            break;

        case 5:
            names = mQualityNames;
            checkedPosition = mQualityIndex;
            settingKey = 8;
            break;

        case 6:
            names = mFixedMagnificationNames;
            checkedPosition = mFixedMagnificationIndex;
            // Id 6 has no row of its own; it is used only for the fixed list inside the
            // magnification dialog.
            settingKey = 4;
            break;

        default:
            throw new IllegalArgumentException("Invalid settingId");
        }

        CopySettingAdapter adapter = new CopySettingAdapter(this);
        for (int i = 0; i < names.length; i++) {
            // An item is enabled only if the settings report that index as supported for the key.
            // The flag controls the unsupported icon in getView.
            adapter.addItem(names[i], mCopySettings.isSupported(settingKey, i), i == checkedPosition);
        }
        return adapter;
    }
    
    public final void refreshSettingsList() {
        /* Update conflicts between settings */
        try {
            // Recomputes conflicts in mCopySettings so that hasConflict below reflects the current
            // selections. If the call throws, the exception is caught and the list is still built.
            mSettingsLoader.updateConflicts(mCopySettings);
        } catch (CLSS_Exception e) {
            e.toString();
            int logLevel = od.AppLog.level;
        }
        
        // Rows are added in a fixed order (copies, size, media, magnification, density, quality).
        // The positions 0 to 5 used by setConflictState and the click switch follow that order.
        CopySettingsAdapter adapter = new CopySettingsAdapter(this, false);
        // The copies count comes straight from the printer, formatted into the localized copies
        // string.
        adapter.addRow(getString(R.string.n7_12_copies), getString(R.string.n7_14_copies_copy, Integer.valueOf(mPrinter.getCopyCopies())));
        adapter.addRow(getString(R.string.n7_7_size), mPaperSizeNames[mPaperSizeIndex]);
        adapter.addRow(getString(R.string.n7_8_media), mPaperTypeNames[mPaperTypeIndex]);

        // Magnification is displayed here in order for it to take into account settings selections
        // ie: is the ManualMagnification selected, etc
        if (mCopySettings.useFixMagnification()) {
            // In fixed mode the row shows the fixed-magnification name instead of the general
            // magnification name.
            adapter.addRow(getString(R.string.n108_2_setting_title_magnification), mFixedMagnificationNames[mFixedMagnificationIndex]);
            
        } else if (mCopySettings.useManualMagnification()) {
            // For Turkish (ISO 639-2 "tur") the percent string goes before the number. Every other
            // language puts it after, for example 150 followed by the percent string.
            if (Locale.getDefault().getISO3Language().equals("tur")) {
                adapter.addRow(getString(R.string.n108_2_setting_title_magnification), getString(R.string.n109_27_percent)
                        + String.valueOf(mPrinter.getCopyManualMagnification()));
                        
            } else {
                adapter.addRow(getString(R.string.n108_2_setting_title_magnification), String.valueOf(mPrinter.getCopyManualMagnification())
                        + getString(R.string.n109_27_percent));
            }
            
        } else {
            adapter.addRow(getString(R.string.n108_2_setting_title_magnification), mMagnificationNames[mMagnificationIndex]);
        }
        
        // In manual density the row shows the printer's numeric level (−4 to +4, per the dialog's
        // list) instead of a density name.
        if (mCopySettings.useManualDensity()) {
            adapter.addRow(getString(R.string.n108_5_setting_value_density), String.valueOf(mPrinter.getCopyManualDensity()));
        } else {
            adapter.addRow(getString(R.string.n108_5_setting_value_density), mDensityNames[mDensityIndex]);
        }

        adapter.addRow(getString(R.string.n109_16_setting_title_quality), mQualityNames[mQualityIndex]);

        // display conflict/not supported
        if (mSupportedSettings.get(1)) {
            // A supported row gets its conflict flag from the recomputed settings. An unsupported
            // row is passed to setUnsupported instead.
            adapter.setConflictState(1, mCopySettings.hasConflict(1));

        } else {
            adapter.setUnsupported(1, false);
        }

        if (mSupportedSettings.get(2)) {
            adapter.setConflictState(2, mCopySettings.hasConflict(2));

        } else {
            adapter.setUnsupported(2, false);
        }

        if (mSupportedSettings.get(3)) {
            // The magnification row shows a conflict if the main value, the fixed sub-option or
            // the manual sub-option conflicts.
            adapter.setConflictState(3, mCopySettings.hasConflict(3) 
                                  || mCopySettings.hasConflict(4)
                                  || mCopySettings.hasConflict(5));

        } else {
            adapter.setUnsupported(3, false);
        }

        if (mSupportedSettings.get(6)) {
            // Likewise, the density row combines the main density key with manual density.
            adapter.setConflictState(4, mCopySettings.hasConflict(6) 
                                  || mCopySettings.hasConflict(7));

        } else {
            adapter.setUnsupported(4, false);
        }

        if (mSupportedSettings.get(8)) {
            adapter.setConflictState(5, mCopySettings.hasConflict(8));

        } else {
            adapter.setUnsupported(5, false);
        }

        // Notifies the adapter before it is attached to the list below.
        adapter.notifyDataSetChanged();
        ListView list = (ListView) findViewById(R.id.id_copy_setting_copy_setting_list);
        list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        list.requestFocus();
        // A fresh adapter and click listener are attached on every refresh, replacing those from
        // the previous resume.
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id, narrowed to int, chooses the dialog. Ids 0 to 5 are handled; any
                // other id leaves dlg null.
                int _id = (int) id;
                AlertDialog dlg = null;

                switch (_id) {
                case 0: {
                    // Copies
                    ScreenTracker.trackScreen("CopySettingsCopies");
                    AnalyticsTracker.trackEvent("CopySettingsCopies");

                    CopySettingAdapter adap = createSettingAdapter(_id);

                    // The preselected item is the printer's copies minus 1, matching the checked
                    // position in createSettingAdapter.
                    dlg = new AlertDialogBuilder(IJCopySettingActivity.this)
                            .setSingleChoiceItems(adap, mPrinter.getCopyCopies() - 1, new CopiesSelectionListener(IJCopySettingActivity.this))
                            .setNegativeButton(R.string.n6_3_cancel, null)
                            .create();
                    dlg.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
                    break;
                }
                case 1: {
                    // paper size
                    ScreenTracker.trackScreen("CopySettingsPaperSize");
                    AnalyticsTracker.trackEvent("CopySettingsPaperSize");

                    CopySettingAdapter adap = createSettingAdapter(_id);

                    dlg = new AlertDialogBuilder(IJCopySettingActivity.this)
                            .setSingleChoiceItems(adap, mPaperSizeIndex, new PaperSizeSelectionListener(IJCopySettingActivity.this))
                            .setNegativeButton(R.string.n6_3_cancel, null)
                            .create();
                    dlg.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
                    break;
                }
                case 2: {
                    // media type
                    ScreenTracker.trackScreen("CopySettingsMediaType");
                    AnalyticsTracker.trackEvent("CopySettingsMediaType");

                    CopySettingAdapter adap = createSettingAdapter(_id);

                    dlg = new AlertDialogBuilder(IJCopySettingActivity.this)
                            .setSingleChoiceItems(adap, mPaperTypeIndex, new MediaTypeSelectionListener(IJCopySettingActivity.this))
                            .setNegativeButton(R.string.n6_3_cancel, null)
                            .create();
                    dlg.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
                    break;
                }
                case 3: {
                    // magnification
                    ScreenTracker.trackScreen("CopySettingsMagnification");
                    AnalyticsTracker.trackEvent("CopySettingsMagnification");

                    // Magnification uses a custom layout: a main list, a fixed-magnification list
                    // and a manual entry area, shown or hidden according to the printer's mode.
                    View detailsView = getLayoutInflater().inflate(R.layout.dialog_copy_magnification, null);
                    ListView fixedMagList = (ListView) detailsView.findViewById(R.id.dialog_copy_mag_fixed_mag_list);
                    LinearLayout manualMagArea = (LinearLayout) detailsView.findViewById(R.id.dialog_copy_mag_manual_mag_area);
                    EditText manualMagText = (EditText) detailsView.findViewById(R.id.dialog_copy_mag_manual_mag_text);

                    fixedMagList.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    // The dialog is created before its lists are wired, so the item listeners can
                    // receive it. OK reads the manual value from manualMagText.
                    dlg = new AlertDialogBuilder(IJCopySettingActivity.this)
                            .setPositiveButton(R.string.n7_18_ok, new MagnificationOkListener(IJCopySettingActivity.this, manualMagText))
                            .setNegativeButton(R.string.n6_3_cancel, null)
                            .create();
                    // Single choice mode lets setItemChecked highlight the current fixed
                    // magnification.
                    fixedMagList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    fixedMagList.setOnItemClickListener(new MagnificationListListener(IJCopySettingActivity.this, dlg));
                    fixedMagList.setAdapter(createSettingAdapter(6));
                    fixedMagList.setItemChecked(mFixedMagnificationIndex, true);
                    // The fixed list is visible only when the printer is in fixed mode (2), and
                    // the manual area only in manual mode (1). MagnificationListener receives both
                    // views for the main list.
                    fixedMagList.setVisibility((mPrinter.getCopyMagnification() == 2) ?
                            View.VISIBLE : View.GONE);

                    manualMagArea.setVisibility((mPrinter.getCopyMagnification() == 1) ?
                            View.VISIBLE : View.GONE);
                    manualMagText.setText(String.valueOf(mPrinter.getCopyManualMagnification()));

                    TextView manualMagRangeText = (TextView) detailsView.findViewById(R.id.dialog_copy_mag_manual_mag_range);
                    // The range text is formatted with 25 and 400 as its two arguments.
                    manualMagRangeText.setText(getString(R.string.n109_15_value_range, new Object[]{Integer.valueOf(25), Integer.valueOf(400)}));

                    ListView magList = (ListView) detailsView.findViewById(R.id.dialog_copy_mag_list);
                    magList.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    magList.setAdapter(createSettingAdapter(3));
                    magList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    magList.setItemChecked(mMagnificationIndex, true);
                    // The main list's listener receives the dialog, the manual area, the text
                    // field and the fixed list, so a tap there can affect all of them.
                    magList.setOnItemClickListener(new MagnificationListener(IJCopySettingActivity.this, dlg, manualMagArea, manualMagText, fixedMagList));

                    // Attaches the custom layout with zero spacing. This is done before show runs
                    // at the end of the click handler.
                    dlg.setView(detailsView, 0, 0, 0, 0); // custom view augementation
                    dlg.setOnDismissListener(new MagnificationDismissListener(IJCopySettingActivity.this));
                    dlg.setOnShowListener(new MagnificationShowListener(IJCopySettingActivity.this, dlg));
                    break;
                }
                case 4: {
                    // density
                    ScreenTracker.trackScreen("CopySettingsIntensity");
                    AnalyticsTracker.trackEvent("CopySettingsIntensity");

                    // Density uses a main list plus a manual list, with the dialog created first
                    // for the same reason as in magnification.
                    View detailsView = getLayoutInflater().inflate(R.layout.dialog_copy_density, null);

                    // create dialog first to allow access to object in callbacks
                    dlg = new AlertDialogBuilder(IJCopySettingActivity.this)
                            .setNegativeButton(R.string.n6_3_cancel, null)
                            .create();

                    //Load manual density adapter (-4 ~ +4)
                    CopySettingAdapter mdAdap = new CopySettingAdapter(IJCopySettingActivity.this);
                    // The manual list has nine fixed levels, −4 to +4, all enabled. The printer's
                    // level is flagged as selected.
                    int manualDensity = mPrinter.getCopyManualDensity();
                    for (int i = -4; i <= 4; i++) {
                        mdAdap.addItem(String.valueOf(i), true, i == manualDensity);
                    }

                    ListView mdList = (ListView) detailsView.findViewById(R.id.dialog_copy_density_manual_density_list);
                    mdList.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    mdList.setAdapter(mdAdap);
                    mdList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    // Converts a level to a position by adding 4. For example, −4 gives 0, 0 gives
                    // 4 and +2 gives 6.
                    mdList.setItemChecked(mPrinter.getCopyManualDensity() - (-4), true);
                    mdList.setOnItemClickListener(new DensityListListener(IJCopySettingActivity.this, dlg));
                    // The manual list is shown only when the printer's density mode is manual (1).
                    mdList.setVisibility((mPrinter.getCopyDensity() == 1) ? View.VISIBLE : View.GONE);

                    ListView densityList = (ListView) detailsView.findViewById(R.id.dialog_copy_density_list);
                    densityList.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    densityList.setAdapter(createSettingAdapter(_id));
                    densityList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    densityList.setItemChecked(mDensityIndex, true);
                    // Tapping the main density list is handled by ImagePrintRequest, which
                    // receives the manual list and the dialog.
                    densityList.setOnItemClickListener(new ImagePrintRequest(IJCopySettingActivity.this, mdList, dlg));

                    dlg.setView(detailsView, 0, 0, 0, 0); // custom view augementation
                    dlg.setOnDismissListener(new DensityDismissListener(IJCopySettingActivity.this));
                    break;
                }
                case 5: {
                    // quality
                    ScreenTracker.trackScreen("CopySettingsQuality");
                    AnalyticsTracker.trackEvent("CopySettingsQuality");

                    CopySettingAdapter adap = createSettingAdapter(_id);

                    dlg = new AlertDialogBuilder(IJCopySettingActivity.this)
                            .setSingleChoiceItems(adap, mQualityIndex, new QualitySelectionListener(IJCopySettingActivity.this))
                            .setNegativeButton(R.string.n6_3_cancel, null)
                            .create();
                    // The quality dialog does not change over-scroll on its list, unlike the
                    // copies, size and media dialogs.
                    break;
                }
                }
                // Each of ids 0 to 5 builds a dialog, which is shown here; other ids show nothing.
                if (dlg != null)
                    dlg.show();
            }
        });

        // Passes the current printer to the inherited helper after each rebuild.
        mPrinterHelper.setPrinter(mPrinter);

    }

    /**
     * List adapter for the choices inside a setting dialog. Each item has a label, an enabled flag
     * and a selected flag, stored at the same index in three parallel lists.
     */
    public static class CopySettingAdapter extends BaseAdapter {
        public LayoutInflater inflater;

        /**
         * addItem appends to all three lists together, which keeps them the same length.
         */
        public List<String> values;
        public List<Boolean> enabledFlags;
        public List<Boolean> selectedFlags;

        public CopySettingAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.values = new ArrayList<String>();
            this.enabledFlags = new ArrayList<Boolean>();
            this.selectedFlags = new ArrayList<Boolean>();
        }

        /**
         * Items keep the order they are added in, so an item's position equals its index in the
         * caller's name array.
         */
        public void addItem(String name, boolean isEnabled, boolean isSelected) {
            this.values.add(name);
            this.enabledFlags.add(isEnabled);
            this.selectedFlags.add(isSelected);
        }

        @Override
        public int getCount() {
            return this.values.size();
        }

        /**
         * The item and its id are both the position. The dialog listeners can therefore treat a
         * click position as an index into the name arrays.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the view-holder pattern: a new row is inflated and its children cached in the tag.
         * A recycled row reuses the cached children.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            CopySettingAdapter.ViewHolder holder;

            // A recycled row is assumed to carry a ViewHolder tag, which holds because only this
            // branch creates rows.
            if (view == null) {
                view = this.inflater.inflate(R.layout.list_item_copy_setting_value, null);

                holder = new CopySettingAdapter.ViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.copy_value_item_name);
                holder.unsupportedIcon = (ImageView) view.findViewById(R.id.copy_value_item_unsupported);

                view.setTag(holder);
            } else {
                holder = (CopySettingAdapter.ViewHolder) view.getTag();
            }

            holder.nameView.setText(this.values.get(position));

            boolean isEnabled = this.enabledFlags.get(position);
            // The icon stays invisible rather than gone for enabled items, so every row keeps the
            // same width. It becomes visible for unsupported values.
            holder.unsupportedIcon.setVisibility(isEnabled ? View.INVISIBLE : View.VISIBLE);

            return view;
        }

        /**
         * Caches a row's label and icon so that recycled rows skip findViewById.
         */
        public static class ViewHolder {
            public TextView nameView;
            public ImageView unsupportedIcon;
        }
    };
}
