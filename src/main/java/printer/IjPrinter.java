/*
 * Models a printer of device category 3 that keeps two separate print settings sets, one for image
 * printing and one for document printing, and turns the capability data read from the device into
 * option lists. buildOptions asks buildIdList for the IDs the device reports in a category, can
 * narrow them through resolveInputBin or adjustInputBin, maps each ID to a resource label, and
 * records which label matches the stored setting. updatePaperSize and load write settings back
 * through the preference layer. parseCapabilities derives the protocols from the device ID,
 * re-reads every XML part and decides whether the device meets the minimum conditions.
 */
package printer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import prefs.PrefKey;
import app.net.PrefsBinder;
import app.transport.cct.ProtocolResolver;
import app.support.ResourceHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSConfigurationDeviceInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSInputbinInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPaperSizeInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintSettingsInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterConstants;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterProbe;

/**
 * The base class's image and document print getters and setters at the end of the class read and
 * write imgSettings and docSettings fields directly.
 */
public final class IjPrinter extends PrinterDevice {

    /**
     * Holds one category's choice labels and the position of the current choice; buildOptions
     * never returns an instance whose selectedIndex is still -1.
     */
    public static final class PrintOption {

        public ArrayList<String> labels;

        /**
         * One of the category codes buildIdList accepts (0, 2, 3 or 9), handed back to
         * ResourceHelper when a label is mapped to an ID.
         */
        public int category;

        public int selectedIndex;

        /**
         * Copied from the capability flag isMinimalMarginPrinting so the reverse lookup uses the
         * same label set that built the list.
         */
        public boolean minimalMargin;

        /**
         * Maps the selected label back to its setting ID through ResourceHelper, and a failed
         * lookup gives 65535; selectedIndex must lie inside labels because the get runs outside
         * the try.
         */
        public final int toSettingValue(final PrinterConnectActivity activity, final boolean imgUi) {

            final String label = labels.get(selectedIndex);
            int cid;

            try { cid = ResourceHelper.findClssid(activity, category, label, imgUi, minimalMargin); }
            catch (Exception ex) { cid = 65535; }

            return cid;
        }

        /**
         * Returns the selected label, or the literal "error" when labels is null or selectedIndex
         * is out of range, such as -1.
         */
        public final String getSelectedLabel() {

            String name;

            try { name = labels.get(selectedIndex); }
            catch (Exception ex) { ex.toString(); name = "error"; }

            return name;
        }

        /**
         * Options are equal when selectedIndex matches and labels match element by element;
         * category and minimalMargin are not compared, and a null labels list on either side gives
         * false.
         */
        @Override
        public final boolean equals(final Object obj) {

            if (obj instanceof PrintOption == false) return false;

            final PrintOption opt = (PrintOption) obj;

            if (opt.labels == null || labels == null) return false;

            if (opt.selectedIndex != selectedIndex) return false;
            if (opt.labels.size() != labels.size()) return false;

            for (int i = 0; i < labels.size(); i++)
                if (labels.get(i).equals(opt.labels.get(i)) == false)
                    return false;

            return true;
        }

        /**
         * XORs the index hash with the list hash; a null list contributes -1, so index 0 with null
         * labels hashes to 0 ^ -1 = -1.
         */
        @Override
        public final int hashCode() {

            final int indexHash = Integer.valueOf(selectedIndex).hashCode();
            final int labelsHash = labels != null ? labels.hashCode() : -1;

            return indexHash ^ labelsHash;
        }
    }

    /**
     * Stored under keys prefixed img_ by PrefsBinder; used whenever imgUi is true.
     */
    @PrefKey(key = "img_") public final LfPrintSettings imgSettings = new LfPrintSettings();
    /**
     * Stored under keys prefixed doc_; used whenever imgUi is false.
     */
    @PrefKey(key = "doc_") public final LfPrintSettings docSettings = new LfPrintSettings();

    /**
     * Category 3 is the same value PrinterFactory.resolve maps to this class.
     */
    public IjPrinter() { super(); setIjDeviceCategory(3); }

    // 画像印刷の用紙サイズを変更し、給紙方法を再計算して保存する。用紙サイズが選択できない場合は元に戻す
    public static boolean updatePaperSize(final Context context, final IjPrinter printer, final int paperSize) {

        if (context == null || printer == null || paperSize < 0) throw new IllegalArgumentException();

        final LfPrintSettings img = printer.imgSettings;
        // Kept so the change can be rolled back when the new size produces no valid option list.
        final int previous = img.paperSize;

        img.paperSize = paperSize;

        // getOptions gives null when capabilities are missing or no listed size ID matches the new
        // size, so the old size is restored and nothing is saved.
        if (printer.getOptions(context, 0, true) == null) { img.paperSize = previous; return false; }

        // A bin of 65535 is left alone; otherwise resolveInputBin may swap in the first bin valid
        // for the new size, and any failure keeps the old bin.
        if (img.inputBin != 65535) {
            try { img.inputBin = printer.resolveInputBin(printer.buildIdList(9), img.paperSize, img.inputBin); }
            catch (Exception ex) { }
        }

        // Document settings get the same bin check against their own paper size, which this method
        // leaves unchanged.
        final LfPrintSettings doc = printer.docSettings;

        if (doc.inputBin != 65535) {
            try { doc.inputBin = printer.resolveInputBin(printer.buildIdList(9), doc.paperSize, doc.inputBin); }
            catch (Exception ex) { }
        }

        // A plain PrinterManager is used here, so IjPrinterManager's useTempPrefs choice plays no
        // part in this save.
        new PrinterManager(context).savePrinter(printer);

        return true;
    }

    /**
     * Passing 65535 as cid takes the selection straight from stored settings and leaves out the
     * borderless actual-size entry.
     */
    public final PrintOption getOptions(final Context context, final int category, final boolean imgUi) {

        return buildOptions(category, 65535, context, imgUi, false);
    }

    /**
     * A cid other than 65535 replaces the stored value for categories 0 and 3, while for 9 and 2
     * it triggers resolveInputBin or adjustInputBin, which also cut idList down. Returns null when
     * capabilities are missing, the category is unknown, a helper throws, or no added label
     * matches the selection.
     */
    public final PrintOption buildOptions(final int category, final int cid, final Context context, final boolean imgUi, final boolean includesBorderless) {

        final String names[];

        final CLSSCapabilityResponsePrint cps = getCapPrint();

        if (cps == null) return null;


        final boolean minimalMargin = cps.isMinimalMarginPrinting;
        final PrintOption options = new PrintOption();

        options.category = category;
        options.labels = new ArrayList<String>();
        options.selectedIndex = -1;
        options.minimalMargin = minimalMargin;

        // 対応プリント設定の ID リストを生成

        final ArrayList<Integer> idList = buildIdList(category); if (idList == null) return null;

        // The 61438 entry always sits at index 0, and 61439 at index 1 when added, matching the
        // first one or two label resources read below.
        if (category == 0) {

            // 「実物大」を先頭に追加

            idList.add(0, new Integer(61438));

            // 「ボーダレス実物大」は書類印刷で指定された場合のみ追加

            if (!imgUi && includesBorderless)
                idList.add(1, new Integer(61439));
        }

        final LfPrintSettings settings = imgUi ? imgSettings : docSettings;

        // 選択されているプリント設定の ID を求める
        int selectedValue = -1;

        try
        {
            switch (category)
            {
            case 0:     selectedValue = cid == 65535 ? settings.paperSize : cid; break;
            // resolveInputBin both corrects the stored bin for the stored paper size and rewrites
            // idList to the bins that size allows, so only those become labels.
            case 9:     selectedValue = cid == 65535 ? settings.inputBin : resolveInputBin(idList, settings.paperSize, settings.inputBin); break;
            case 3:     selectedValue = cid == 65535 ? settings.color : cid; break;
            // adjustInputBin may reduce idList to the single ID 1 and force the selection to 1; an
            // exception from either helper makes the method return null.
            case 2:     selectedValue = cid == 65535 ? settings.border : adjustInputBin(settings.inputBin, settings.border, settings.paperSize, idList); break;
            }
        }
        catch (Exception ex) { ex.toString(); return null; }

        // リソースから選択肢のラベルを取得して PrintOption.labels に設定

        final ArrayList<String> sl = new ArrayList<String>();

        // Category 2 picks the margin or border label set by minimalMargin; names can only be null
        // for categories buildIdList already rejected.
        names
            = category == 0         ? ResourceHelper.getStringArrayResource(context, "list_pscale")
            : (category == 9        ? ResourceHelper.getStringArrayResource(context, "list_pinputbin")
            : (category == 2        ? (minimalMargin ? ResourceHelper.getStringArrayResource(context, "list_pmargin") : ResourceHelper.getStringArrayResource(context, "list_pborder"))
            : (category == 3        ? ResourceHelper.getStringArrayResource(context, "list_pcolormode") : null)));

        String name = null;
        int i = 0;

        // The fixed size entries take their labels from the resource array, and i then skips them
        // in idList so the loop starts at device IDs.
        if (category == 0) {

            // 「実物大」「ボーダレス実物大」はリソースから取得

            name = names[0]; sl.add(name); ++i;

            if (!imgUi && includesBorderless)
            {
                name = names[1]; sl.add(name); ++i;
            }
        }

        boolean found = false;
        // labelIndex counts only labels actually added, so IDs with no name do not shift the
        // selection: IDs [61438, A, B, C] with no name for B and C selected give selectedIndex 2.
        int labelIndex = i;

        for (; i < idList.size(); ++i)
        {
            try { name = ResourceHelper.getNameForClssid(category, idList.get(i), context, imgUi, minimalMargin); }
            catch (Exception ex) { name = null; }

            if (name == null) continue;

            sl.add(name);
            // The Integer from idList is unboxed here, so the comparison is by value.
            if (idList.get(i) == selectedValue) { options.selectedIndex = labelIndex; found = true; }
            ++labelIndex;
        }

        options.labels = sl;

        // 「実物大」「ボーダレス実物大」が選択されている場合は固定位置

        if (category == 0)
        {
            // The loop starts after the fixed entries and cannot match them, so their selection is
            // set here; 61439 counts only when it was added to the list.
            if (selectedValue == 61438) { found = true; options.selectedIndex = 0; }
            else if (selectedValue == 61439 && !imgUi && includesBorderless) { found = true; options.selectedIndex = 1; }
        }

        // An empty list or an unmatched selection yields null, which updatePaperSize treats as an
        // invalid size.
        if (sl.size() == 0 || found == false) { options.labels.size(); return null; }

        return options;
    }

    /**
     * Copies the device-reported IDs for a category into a fresh list callers may edit; category 2
     * always offers 1 and 2. Unknown categories, missing capabilities and empty device arrays all
     * give null.
     */
    public final ArrayList<Integer> buildIdList(final int category)
    {
        final CLSSCapabilityResponsePrint cps = getCapPrint();

        if (cps == null) return null;

        ArrayList<Integer> ids = new ArrayList<Integer>();

        switch (category)
        {
        case 0:     for (int i = 0; i < cps.sizeinfo.length; ++i)           ids.add(cps.sizeinfo[i].papersizeID);                    break;
        case 9:     for (int i = 0; i < cps.availableInputBinSettings.length; ++i)  ids.add(cps.availableInputBinSettings[i]);    break;
        case 3:     for (int i = 0; i < cps.availableColorSettings.length; ++i)     ids.add(cps.availableColorSettings[i]);   break;
        case 2:     ids.add(1);
                    ids.add(2); break;
        default:
                        ids = null;
                        break;
        }

        return ids == null ? null : (ids.size() == 0 ? null : ids);
    }

    // ボーダレス非対応の給紙方法、または「ボーダレス実物大」の場合はフチありのみ選択可能
    public final int adjustInputBin(final int inputBin, final int border, final int paperSize, @NonNull final ArrayList<Integer> idList) throws Exception {

        final CLSSInputbinInfo[] bins = getCapPrint().inputbininfo;

        final int index = CLSSUtility.CLSSSearchInputbinInfoIndexByInputbinId(bins, inputBin);

        // An unknown bin throws instead of falling back, so buildOptions returns null for it.
        if (index == 65535) throw new Exception("setting bin is not available");

        final int mg = bins[index].getMargin_borderless()[0];

        int result = border;

        if (mg == 0)
        {
            idList.clear(); idList.add(0, Integer.valueOf(1));
            result = 1;
        }

        if (paperSize == 61439)
        {
            idList.clear(); idList.add(0, Integer.valueOf(1));
            result = 1;
        }

        return result;
    }

    /**
     * Returns a bin ID valid for paperSize and, except for size 61439, rewrites idList to the bins
     * that may be chosen with it. Size 61439 returns inputBin unchanged; size 61438 keeps 39 or
     * 40, defaults anything else to 39, and removes 37 and 2 from the list.
     */
    public final int resolveInputBin(ArrayList<Integer> idList, int paperSize, int inputBin) throws Exception
    {
        final CLSSCapabilityResponsePrint cps = getCapPrint();

        if (idList == null) throw new Exception("input idList is null");
        if (paperSize == 61439) return inputBin;

        if (paperSize == 61438)
        {
            if (inputBin != 39 && inputBin != 40) inputBin = 39;
            idList.remove(Integer.valueOf(37));
            idList.remove(Integer.valueOf(2));
        }
        else
        {
            // paperSize に対応した現在の入力ソースを検索
            int sizeGid = 0;

            // A search that runs off the end means the device lists no such size, which throws.
            for (sizeGid = 0; sizeGid < cps.sizeinfo.length; ++sizeGid) if (cps.sizeinfo[sizeGid].papersizeID == paperSize) break;

            if (sizeGid == cps.sizeinfo.length) throw new Exception();

            // currently available input sources
            final int bins[] = cps.sizeinfo[sizeGid].getAvailableinputbin();
            final CLSSInputbinInfo availableCaps[] = cps.inputbininfo;
        
            // convert the selected input bin id to its bin value
            final int currentInputBin = CLSSUtility.CLSSConvertInputbinId2Inputbin(availableCaps, inputBin);

            if (currentInputBin == 65535) throw new Exception("setting bin is not available");

            int i;

            // If the current bin is absent for this size, the next line picks the first entry that
            // is neither 1 nor 65535 and converts it to an ID, and stays 39 when none qualifies.
            for (i = 0; i < bins.length; ++i) if (bins[i] == currentInputBin) break;

            // 選択済み入力ソースが対応していない場合は最初の有効値を取得
            if (i == bins.length) { inputBin = 39; for (i = 0; i < bins.length; ++i) if (bins[i] != 1 && bins[i] != 65535) { inputBin = CLSSUtility.CLSSConvertInputbin2InputbinId(availableCaps, bins[i]); break; } }

            // 現在の値に対応する取り得る入力ソースを求めて idList に設定
            idList.clear();

            // Reading stops at the first 65535 or the first value with no ID, so bins [a, 65535,
            // b] add only a's ID.
            for (i = 0; i < bins.length; ++i)
            {
                if (bins[i] == 65535) break;

                final int binId = CLSSUtility.CLSSConvertInputbin2InputbinId(availableCaps, bins[i]);

                if (binId == 65535) break;

                idList.add(binId);
            }
        }

        idList.toString();

        return inputBin;
    }

    /**
     * Returns the position of settings.inputBin in the device's bin info array, or 65535 when it
     * is absent.
     */
    public final int findInputBinIndex(@NonNull final LfPrintSettings settings)
    {
        int index;

        for (index = 0; index < getCapPrint().inputbininfo.length; ++index)
            if (getCapPrint().inputbininfo[index].getInputbinid() == settings.inputBin)
                break;

        return index == getCapPrint().inputbininfo.length ? 65535 : index;
    }

    @Override
    public final int fetchCapabilities(final boolean forceRefresh)
    {
        // The probe runs only after the base fetch succeeds and only while the scanner type is
        // still -1; a failing probe returns its status without recording a type, so the next call
        // probes again.
        final int res = super.fetchCapabilities(forceRefresh);
        if (res != 0) return res;
        if (!(super.getScannerType() == -1)) return 0;
        final PrinterProbe prober = new PrinterProbe(getProtocolGettingStatus(), getIpAddress(), getModelName());
        final int status = prober.probe();
        if (status != 0) return status;
        setScannerType(prober.status);
        return status;
    }

    @Override
    public final List<CLSSPaperSizeInfo> getAvailablePrintSizeDetails() {

        // Arrays.asList wraps the capability array, giving a fixed-size list backed by it.
        return Arrays.asList(getCapPrint().sizeinfo);
    }

    @Override
    @Nullable
    public final List<Integer> getAvailablePrintSizeSettings() {

        final CLSSCapabilityResponsePrint cps = getCapPrint();
        ArrayList<Integer> sizes = null;

        // Yields null rather than an empty list when the device lists no size settings.
        if (cps != null && cps.availableSizeSettings != null && cps.availableSizeSettings.length != 0) {

            sizes = new ArrayList<Integer>();

            for (int i = 0; i < cps.availableSizeSettings.length; ++i) sizes.add(cps.availableSizeSettings[i]);
        }

        return sizes;
    }

    /**
     * Returns 0 when all required XML parts parsed and the device reports input bin 39 and media
     * 27, otherwise -5; an unrecognised protocol type throws instead.
     */
    public final int parseCapabilities()
    {
        final int printingType = ProtocolResolver.resolveProtocol(getDeviceId());

        // Type 1 maps to 0 for printing and scanning alike, while type 2 maps to 3 for printing
        // and 2 for scanning.
        if      (printingType == 1)        setProtocolPrinting(0);
        else if (printingType == 2)        setProtocolPrinting(3);
        else    throw new IllegalArgumentException("unknown protocol");

        final int scanningType = ProtocolResolver.resolveProtocol(getDeviceId());

        if      (scanningType == 1)        setProtocolScanning(0);
        else if (scanningType == 2)        setProtocolScanning(2);
        else    throw new IllegalArgumentException("unknown protocol");

        {
            // Clearing every parsed flag makes each IfNecessary call below parse again instead of
            // reusing earlier results.
            mXmlCapEisParsed = mXmlConfDeviceParsed = mXmlCapDeviceParsed = mXmlConfPrintParsed = mXmlCapPrintParsed = false;
            parseXmlCapPrintIfNecessary(2);         // 印刷関連の共通 XML をパース
            parseXmlCapDeviceIfNecessary();             // デバイス情報を入手
            parseXmlCapEisIfNecessary();                // EIS デバイス情報を入手
            parseXmlConfPrintIfNecessary(2);        // 印刷設定情報を入手
            parseXmlConfDeviceIfNecessary();            // 本体設定情報を入手
        }

        if (mXmlCapPrintParsed == false || getCapPrint().availableInputBinSettings == null) return -5;

        // 最低条件の判定
        boolean bin = false, fmt = false;

        for (int i = 0; i < getCapPrint().availableInputBinSettings.length; ++i)
            if (getCapPrint().availableInputBinSettings[i] == 39)
                { bin = true; break; }

        for (int i = 0; i < getCapPrint().availableMediaSettings.length; ++i)
            if (getCapPrint().availableMediaSettings[i] == 27)
                { fmt = true; break; }

        // PDR ID or HRI ID は値無しも許容
        if (getCapDevice() == null) return -5;
        // Missing or empty IDs are written as "0" into the capability object itself, so later
        // readers see a value.
        if (getCapDevice().pdrID == null || getCapDevice().pdrID.equals("")) getCapDevice().pdrID = "0";
        if (getCapDevice().hriID == null || getCapDevice().hriID.equals("")) getCapDevice().hriID = "0";

        if (mXmlCapPrintParsed == false
            ||  mXmlConfPrintParsed == false
            ||  mXmlCapDeviceParsed == false
            ||  mXmlConfDeviceParsed == false
            ||  bin == false
            ||  fmt == false)    { return -5; }

        return 0;
    }

    /**
     * Loads base fields and then the annotated fields; when the stored sdk_version differs from
     * 40000 it reparses capabilities, re-encrypts serial numbers, applies the pre-35000 step and
     * writes both the version and the whole object back.
     */
    @Override
    public final void load(final SharedPreferences prefs) {

        super.load(prefs); if (prefs == null) throw new IllegalArgumentException("prefs and printer cannot be null");

        PrefsBinder.loadFromPrefs(prefs, "", this);

        final String currentVersionKey = "sdk_version";
        final int current = 40000;
        final int existing = prefs.getInt(currentVersionKey, 0);

        // 最低限度のアップグレード処理
        // パース済 XML の再定義
        // SDK バージョン値の更新
        
        if (existing == current) return;

        parseCapabilities();

        encryptAllSerialnumber();

        final SharedPreferences.Editor editor = prefs.edit();

        if (existing < 35000) {

            // Only stores older than 35000 have a stage of -1 raised to 0.
            if (this.getZenleVanStatusCheckStage() == -1)
                setZenleVanStatusCheckStage(0);
        }

        editor.putInt(currentVersionKey, current);
        editor.apply();

        PrefsBinder.saveObject(prefs, this);
    }

    @Override
    @Nullable
    public final PrinterConstants getStatus() {

        // The status fetch goes through ConfigSender to the printer's IP address, so a call on the
        // main looper's thread is rejected before it starts.
        if (Looper.myLooper() == Looper.getMainLooper())
            throw new IllegalStateException("This method must not be called on the main thread");

        return new ConfigSender(getIpAddress(), getProtocolGettingStatus(), 2).fetchStatus();
    }

    /**
     * True unless the first job copies entry is 65535.
     */
    public final boolean hasJobCopies() { return mCapPrint.setJobCapabilityInfo.jobcopies[0] != 65535; }
    public final boolean hasHdd() { return mCapDevice.flg_hdd; }

    @Override
    public final int getImgPrintCopies(){return imgSettings.copies;}
    @Override
    public final void setImgPrintCopies(final int copies){imgSettings.copies=copies;}

    @Override
    public final int getImgPrintQuality(){return imgSettings.quality;}
    @Override
    public final void setImgPrintQuality(final int quality){imgSettings.quality=quality;}

    @Override
    public final int getImgPrintPaperSize(){return imgSettings.paperSize;}
    @Override
    public final void setImgPrintPaperSize(final int paperSize){imgSettings.paperSize=paperSize;}

    @Override
    public final int getImgPrintBorder(){return imgSettings.border;}
    @Override
    public final void setImgPrintBorder(final int border){imgSettings.border=border;}

    @Override
    public final int getImgPrintColor(){return imgSettings.color;}
    @Override
    public final void setImgPrintColor(final int color){imgSettings.color=color;}

    @Override
    public final int getImgPrintInputBin(){return imgSettings.inputBin;}
    @Override
    public final void setImgPrintInputBin(final int inputBin){imgSettings.inputBin=inputBin;}


    @Override
    public final int getDocPrintCopies(){return docSettings.copies;}
    @Override
    public final void setDocPrintCopies(final int copies){docSettings.copies=copies;}

    @Override
    public final int getDocPrintQuality(){return docSettings.quality;}
    @Override
    public final void setDocPrintQuality(final int quality){docSettings.quality=quality;}

    @Override
    public final int getDocPrintPaperSize(){return docSettings.paperSize;}
    @Override
    public final void setDocPrintPaperSize(final int paperSize){docSettings.paperSize=paperSize;}

    @Override
    public final int getDocPrintBorder(){return docSettings.border;}
    @Override
    public final void setDocPrintBorder(final int border){docSettings.border=border;}

    @Override
    public final int getDocPrintColor(){return docSettings.color;}
    @Override
    public final void setDocPrintColor(final int color){docSettings.color=color;}

    @Override
    public final int getDocPrintInputBin(){return docSettings.inputBin;}
    @Override
    public final void setDocPrintInputBin(final int inputBin){docSettings.inputBin=inputBin;}

    /**
     * Copies the PLI agreement only when device configuration exists, and ignores a failure to
     * resolve PLI support, keeping the earlier value; the connection fields below are reset
     * regardless, and 0 is always returned.
     */
    @Override
    public final int applyDefaultDeviceSettings() {

        final CLSSConfigurationDeviceInfo cd = getConfDevice();

        if (cd != null) setPliAgreement(cd.pli_agreement);

        try { setPliSupport(CLSSUtility.hasPLI(getDeviceId())); }
        catch (CLSS_Exception ex) { }

        setWiredMacAddress(null);
        setSettingByApMode(1);
        setConnectedApparatusName(null);

        return 0;
    }

    @Override
    public final int applyDefaultFunctionSettings() {

        // The || short-circuits: if the image defaults fail, the document defaults are not tried,
        // and -1 is returned before any scan setting changes.
        if (applyDefaultPrintSettings(true) != 0 || applyDefaultPrintSettings(false) != 0)
            return -1;

        setScanType(0);
        setScanColor(0);

        int paperSize = 11;
        int paperSourceSize = 0;

        // Letter models get book size 13 and ADF size 1; other models keep 11 and 0.
        if (isLetterModel()) { paperSize = 13; paperSourceSize = 1; }

        setScanPaperSizeForBook(paperSize);
        setScanPaperSizeForAdf(paperSourceSize);

        setScanDuplex(0);
        setScanFormat(0);

        return 0;
    }

    /**
     * Resets one settings set from device configuration, and returns -1 with nothing changed when
     * configuration, capabilities, size info or media info is missing or empty.
     */
    public final int applyDefaultPrintSettings(final boolean imgUi) {

        final CLSSPrintSettingsInfo cp = getConfPrint();
        final CLSSCapabilityResponsePrint cps = getCapPrint();
        final LfPrintSettings settings = imgUi ? imgSettings : docSettings;

        if (cp == null || cps == null || cps.sizeinfo == null || cps.mediainfo == null
        ||  cps.sizeinfo.length == 0 || cps.mediainfo.length == 0)
            return -1;

        settings.copies = 1;
        settings.paperSize = cp.papersize;
        settings.border = 1; settings.color = 1;
        // 0xffffffffL sets all 32 low bits of flags.
        settings.inputBin = 39; settings.flags = 0xffffffffL;

        // 用紙サイズが定義されていない場合は対応サイズの先頭を取得

        if (settings.paperSize == 65535) settings.paperSize = cps.sizeinfo[0].papersizeID;

        try { settings.border = 1; settings.color = 1; }
        catch (Exception ex) { ex.toString(); settings.border = 65535; settings.color = 65535; }

        return 0;
    }
}
