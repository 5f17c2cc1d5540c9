/*
 * Edits the copy settings of the selected printer. onCreate loads the printer and gets default
 * CLSSCopySettings for its model. It then stores which of the setting items 1, 2, 3, 6 and 8 the
 * model supports, fetches the label arrays, and selects each supported item by the printer's
 * current value, keeping the returned index. onResume restarts to the tabs when the current
 * printer has changed; otherwise it rebuilds the summary list, whose clicks go to
 * CopySettingItemClickListener2, and buildSettingAdapter supplies the choice list for one setting.
 * The printer, the COPY mode and a change flag are written into shared static state.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.analytics.AnalyticsLogger;
import app.di2.PrintSettingModule;
import app.state.SelectionStore;
import app.ui.handlers.CopySettingItemClickListener2;
import tracker.ChangeTracker;
import app.printer.ui.CheckableListAdapter;
import usecase.ManualSettingUseCase;

import java.util.ArrayList;
import java.util.Locale;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.CLSSGetCopySettings;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.CLSSCopySettings;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjPrinterManager;

import printer.Printer;

public class IJCopySettingActivity extends PrinterConnectActivity {

    public static final int sharedFlag = 0;

    /**
     * Selected printer: set in onCreate, compared with the current printer in onResume, and the
     * source of every current copy value.
     */
    public IjCsPrinterExtension copyParams;
    public CLSSGetCopySettings getCopySettings;
    public CLSSCopySettings copySettings;
    /**
     * Keyed by CLSS item numbers 1, 2, 3, 6 and 8, the same numbers showSummaryList checks before
     * each row.
     */
    public SparseBooleanArray supported;
    public int maxCopies;
    public String[] paperSizes;
    /**
     * Each index field holds the position in its label array that selectByValue returned in
     * onCreate. An index stays 0 when its item is unsupported or its branch was not taken.
     */
    public int paperSizeIndex;
    public String[] paperTypes;
    public int paperTypeIndex;
    public String[] magnifications;
    public int magnificationIndex;
    public String[] magnificationsRange;
    public int fixedMagnificationIndex;
    public String[] density;
    public int densityIndex;
    public String[] quality;
    public int qualityIndex;
    public ManualSettingUseCase configHolder;

    /*
     * Builds the list of choices for one setting; 0 is the number of copies.
     */
    public final SettingAdapter buildSettingAdapter(int settingId) {
        if (settingId == 0) {
            // Copy counts are shown from 1, so the stored count maps to index count minus one.
            // With maxCopies 5 and 3 copies, rows "1" to "5" are added and index 2 is selected.
            // Every count row is marked supported.
            int selectedIndex = copyParams.getCopyCopies() - 1;
            SettingAdapter adapter = new SettingAdapter(this);
            for (int i = 0; i < maxCopies; i++) {
                adapter.addItem(String.valueOf(i + 1), true, i == selectedIndex);
            }
            return adapter;
        }
        String[] labels;
        int selectedIndex;
        int itemId;
        switch (settingId) {
            case 1:
                labels = paperSizes;
                selectedIndex = paperSizeIndex;
                itemId = 1;
                break;
            case 2:
                labels = paperTypes;
                selectedIndex = paperTypeIndex;
                itemId = 2;
                break;
            case 3:
                labels = magnifications;
                selectedIndex = magnificationIndex;
                itemId = 3;
                break;
            case 4:
                labels = density;
                selectedIndex = densityIndex;
                itemId = 6;
                break;
            case 5:
                labels = quality;
                selectedIndex = qualityIndex;
                itemId = 8;
                break;
            case 6:
                labels = magnificationsRange;
                selectedIndex = fixedMagnificationIndex;
                itemId = 4;
                break;
            default:
                throw new IllegalArgumentException("Invalid settingId");
        }
        SettingAdapter adapter = new SettingAdapter(this);
        for (int i = 0; i < labels.length; i++) {
            // Each choice is flagged through isSupported for its CLSS item and position, which
            // feeds the icon shown in getView.
            adapter.addItem(labels[i], copySettings.isSupported(itemId, i), i == selectedIndex);
        }
        return adapter;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        Window window = getWindow();
        // Switches the window to a 32-bit RGBA format once it is attached.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ij_copy_settings);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.MC001);
        setSupportActionBar(toolbar);

        IjPrinterManager ijPrinterManager = new IjPrinterManager(this);
        copyParams = ijPrinterManager.getSelectedPrinter(false);
        // Without a selected printer or default settings the screen cannot be built, so both cases
        // throw RuntimeException rather than continuing.
        if (copyParams == null) {
            throw new RuntimeException("mPrinter cannot be null");
        }
        SelectionStore.printer = copyParams;
        SelectionStore.mode = COPY;

        getCopySettings =
                new CLSSGetCopySettings(copyParams.getModelName(), copyParams.isLetterModel());
        copySettings = getCopySettings.getDefaultSettings();
        if (copySettings == null) {
            throw new RuntimeException("settings cannot be null");
        }

        supported = new SparseBooleanArray();
        supported.append(1, copySettings.supports(1));
        supported.append(2, copySettings.supports(2));
        supported.append(3, copySettings.supports(3));
        supported.append(6, copySettings.supports(6));
        supported.append(8, copySettings.supports(8));

        paperSizes = copySettings.getSupportedPaperSizeStrings(this);
        paperTypes = copySettings.getSupportedPaperTypeStrings(this);
        magnifications = copySettings.getSupportedMagnificationStrings(this);
        magnificationsRange = copySettings.getSupportedFixedMagnificationStrings(this);
        density = copySettings.getSupportedDensityStrings(this);
        quality = copySettings.getSupportedQualityStrings(this);
        maxCopies = copySettings.getMaxCopies();

        PrintSettingModule module = PrintSettingModule.create(this);
        configHolder = module.buildUseCase();
        // Clears the shared change flag each time the screen is created.
        ChangeTracker.changed = false;

        if (supported.get(1)) {
            paperSizeIndex =
                    copySettings.selectByValue(1, copyParams.getCopyPaperSize());
        } else {
            copySettings.deselectAll(1);
        }

        if (supported.get(2)) {
            paperTypeIndex =
                    copySettings.selectByValue(2, copyParams.getCopyPaperType());
        } else {
            copySettings.deselectAll(2);
        }

        // Magnification pulls in two more items. Item 5 is selected with value 1 only when the
        // magnification value is 1, and item 4, the fixed magnification list, is selected only
        // when it is 2; otherwise each is deselected. For example, magnification 2 sets
        // fixedMagnificationIndex from the printer's fixed value and clears item 5.
        if (supported.get(3)) {
            int magnification = copyParams.getCopyMagnification();
            magnificationIndex = copySettings.selectByValue(3, magnification);
            if (magnification == 1) {
                copySettings.selectByValue(5, 1);
            } else {
                copySettings.deselectAll(5);
            }
            if (magnification == 2) {
                fixedMagnificationIndex =
                        copySettings.selectByValue(4, copyParams.getCopyFixMagnification());
            } else {
                copySettings.deselectAll(4);
            }
        } else {
            copySettings.deselectAll(3);
        }

        // Density likewise drives item 7, which is selected with value 1 only when the density
        // value is 1.
        if (supported.get(6)) {
            int density = copyParams.getCopyDensity();
            densityIndex = copySettings.selectByValue(6, density);
            if (density == 1) {
                copySettings.selectByValue(7, 1);
            } else {
                copySettings.deselectAll(7);
            }
        } else {
            copySettings.deselectAll(6);
        }

        if (supported.get(8)) {
            qualityIndex = copySettings.selectByValue(8, copyParams.getCopyQuality());
        } else {
            copySettings.deselectAll(8);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsLogger.logScreenView("CopySettings");

        Printer current = printerManager.getCurrentPrinter();
        // If the current printer no longer equals copyParams, these settings do not belong to it.
        // The activity then restarts to the tabs instead of showing the list.
        if (!copyParams.equals(current)) {
            restartToTabs();
            return;
        }
        showSummaryList();
    }

    /*
     * Shows the current copy settings and marks conflicting items.
     */
    public final void showSummaryList() {
        // Conflicts are refreshed before drawing. A CLSS_Exception is caught, so the list is still
        // built when the update fails.
        try {
            getCopySettings.updateConflicts(copySettings);
        } catch (CLSS_Exception e) {
            e.toString();
        }
        // Rows are added in a fixed order: 0 copies, 1 paper size, 2 paper type, 3 magnification,
        // 4 density, 5 quality. The icon and disable calls below address rows by these positions.
        CheckableListAdapter adapter = new CheckableListAdapter(this, false);
        adapter.addItem(getString(R.string.MC002),
                getString(R.string.MC004, copyParams.getCopyCopies()));
        adapter.addItem(getString(R.string.PSETTING_05), paperSizes[paperSizeIndex]);
        adapter.addItem(getString(R.string.PSETTING_06), paperTypes[paperTypeIndex]);
        // The magnification row shows the fixed label, the manual value or the plain magnification
        // label, checked in that order.
        if (copySettings.useFixMagnification()) {
            adapter.addItem(getString(R.string.SMT021),
                    magnificationsRange[fixedMagnificationIndex]);
        } else if (copySettings.useManualMagnification()) {
            // In Turkish the text goes before the number; in other languages it goes after, so a
            // manual value of 150 reads as 150 followed by the text.
            if (Locale.getDefault().getISO3Language().equals("tur")) {
                adapter.addItem(getString(R.string.SMT021),
                        getString(R.string.ij_copy_setting_activity_text) + String.valueOf(
                                copyParams.getCopyManualMagnification()));
            } else {
                adapter.addItem(getString(R.string.SMT021),
                        String.valueOf(copyParams.getCopyManualMagnification())
                                + getString(R.string.ij_copy_setting_activity_text));
            }
        } else {
            adapter.addItem(getString(R.string.SMT021), magnifications[magnificationIndex]);
        }
        if (copySettings.useManualDensity()) {
            adapter.addItem(getString(R.string.SMT022),
                    String.valueOf(copyParams.getCopyManualDensity()));
        } else {
            adapter.addItem(getString(R.string.SMT022), density[densityIndex]);
        }
        adapter.addItem(getString(R.string.SMT030), quality[qualityIndex]);

        // Each supported row shows its icon when any of its CLSS items conflicts: row 3 combines
        // items 3, 4 and 5, and row 4 combines 6 and 7. An unsupported item disables its row
        // instead.
        if (supported.get(1)) {
            adapter.setIconVisible(1, copySettings.hasConflict(1));
        } else {
            adapter.disableItem(1);
        }
        if (supported.get(2)) {
            adapter.setIconVisible(2, copySettings.hasConflict(2));
        } else {
            adapter.disableItem(2);
        }
        if (supported.get(3)) {
            boolean isConflict =
                    copySettings.hasConflict(3)
                            || copySettings.hasConflict(4)
                            || copySettings.hasConflict(5);
            adapter.setIconVisible(3, isConflict);
        } else {
            adapter.disableItem(3);
        }
        if (supported.get(6)) {
            boolean isConflict =
                    copySettings.hasConflict(6)
                            || copySettings.hasConflict(7);
            adapter.setIconVisible(4, isConflict);
        } else {
            adapter.disableItem(4);
        }
        if (supported.get(8)) {
            adapter.setIconVisible(5, copySettings.hasConflict(8));
        } else {
            adapter.disableItem(5);
        }
        adapter.notifyDataSetChanged();

        ListView listView = findViewById(R.id.listView);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.requestFocus();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new CopySettingItemClickListener2(this));

        // Marks this printer as current again once the list is in place.
        printerManager.setCurrentPrinter(copyParams);
    }

    /**
     * Keeps parallel lists of label, supported flag and selected flag, one entry per addItem call,
     * all indexed by list position.
     */
    public static final class SettingAdapter extends BaseAdapter {
        public final LayoutInflater inflater;
        public final ArrayList<String> labels;
        public final ArrayList<Boolean> supportedFlags;
        public final ArrayList<Boolean> selectedFlags;

        public SettingAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            labels = new ArrayList<>();
            supportedFlags = new ArrayList<>();
            selectedFlags = new ArrayList<>();
        }

        public final void addItem(String label, boolean supported, boolean selected) {
            labels.add(label);
            supportedFlags.add(Boolean.valueOf(supported));
            selectedFlags.add(Boolean.valueOf(selected));
        }

        @Override
        public final int getCount() {
            return labels.size();
        }

        @Override
        public final Object getItem(int position) {
            // Items are identified only by position, so getItem returns the position itself.
            return position;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through a ViewHolder tag, so findViewById runs only when a row is
            // first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_ij_copy_setting, null);
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.label);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.label.setText(labels.get(position));
            boolean isSupported = supportedFlags.get(position);
            // The icon is shown only for entries that are not supported
            holder.icon.setVisibility(isSupported ? View.INVISIBLE : View.VISIBLE);
            return convertView;
        }

        public static final class ViewHolder {
            public TextView label;
            public ImageView icon;
        }
    }
}
