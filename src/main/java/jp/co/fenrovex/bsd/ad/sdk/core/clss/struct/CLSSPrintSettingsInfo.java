/*
 * Holds one set of CLSS print settings as public int and long fields. Each field is tagged with a
 * @PrefKey annotation that names its string key and, for most fields, gives a default value. The
 * constructor calls init, which passes fixed values for all 33 fields through set. A new object
 * therefore starts with the annotation default wherever one is given, and with 0xffffffffL for the
 * long fields. Callers then change fields one at a time through the setters, or all at once
 * through set. spotcolor_filter is the only private field and is reached only through
 * getSpotcolorFilter and setSpotcolorFilter.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

import prefs.PrefKey;

/**
 * クラス概要
 * CLSS 印刷設定情報保持クラス
 */
public class CLSSPrintSettingsInfo {

    /**
     * 印刷設定情報の保存キー
     */
    private static final String PREF_CLSSPS_PAPER_SIZE = "_clsscr_paper_size";

    private static final String PREF_CLSSPS_MEDIA_TYPE = "_clsscr_media_type";

    private static final String PREF_CLSSPS_BORDERLESS_PRINT = "_clsscr_borderless_print";

    private static final String PREF_CLSSPS_COLOR_MODE = "_clsscr_color_mode";

    private static final String PREF_CLSSPS_DUPLEX_PRINT = "_clsscr_duplex_print";

    private static final String PREF_CLSSPS_QUALITY = "_clsscr_duplex_quality";

    private static final String PREF_CLSSPS_INPUT_BIN = "_clsscr_duplex_input_bin";

    private static final String PREF_CLSSPS_PAPER_GAP = "_clsscr_duplex_paper_gap";

    private static final String PREF_CLSSPS_LOAD_MEDIA_TYPE = "_clsscr_duplex_load_media_type";

    private static final String PREF_CLSSPS_MULTITRAY_TYPE = "_clsscr_multitray_type";

    private static final String PREF_CLSSPS_MULTITRAY_POS = "_clsscr_multitray_pos";

    /**
     * 機能設定情報の保存キー
     */
    private static final String PREF_CLSSPS_QUALITY_DETAIL_SETTINGS = "_clsscr_available_quality_detail";

    private static final String PREF_CLSSPS_PAPER_ORIENT_SETTINGS = "_clsscr_available_paper_orient";

    private static final String PREF_CLSSPS_SPOTCOLOR_FILTER_SETTINGS = "_clsscr_available_spotcolor_filter";

    private static final String PREF_CLSSPS_PRINT_PURPOSE_SETTINGS = "_clsscr_available_print_purpose";

    private static final String PREF_CLSSPS_PRINTCOLORMODE_INTENT_SETTINGS = "_clsscr_available_printcolormode_intent";

    private static final String PREF_CLSSPS_PRINTAREA_LEFT_SETTINGS = "_clsscr_available_printarea_left";

    private static final String PREF_CLSSPS_PRINTAREA_TOP_SETTINGS = "_clsscr_available_printarea_top";

    private static final String PREF_CLSSPS_PRINTAREA_WIDTH_SETTINGS = "_clsscr_available_printarea_width";

    private static final String PREF_CLSSPS_PRINTAREA_HEIGHT_SETTINGS = "_clsscr_available_printarea_height";

    private static final String PREF_CLSSPS_ROLLFIT_SETTINGS = "_clsscr_available_rollfit";

    private static final String PREF_CLSSPS_PAPER_SAVE_SETTINGS = "_clsscr_available_paper_save";

    private static final String PREF_CLSSPS_GRAYSCALE_THROUGH_MODE_SETTINGS = "_clsscr_available_grayscale_through_mode";

    private static final String PREF_CLSSPS_ROTATE_SETTINGS = "_clsscr_available_rotate";

    private static final String PREF_CLSSPS_FIT_PAGE_SETTINGS = "_clsscr_available_fit_page";

    private static final String PREF_CLSSPS_RENDERING_RESOLUTION_SETTINGS = "_clsscr_available_rendering_resolution";

    private static final String PREF_CLSSPS_PAPERSIZE_CUSTOM_WIDTH_SETTINGS = "_clsscr_available_ papersize_custom_width";

    private static final String PREF_CLSSPS_PAPERSIZE_CUSTOM_HEIGHT_SETTINGS = "_clsscr_available_papersize_custom_height";

    private static final String PREF_CLSSPS_CUSTOM_PAPERTYPE_SETTINGS = "_clsscr_available_custom_papertype";

    private static final String PREF_CLSSPS_IMAGECORRECTION = "_clsscr_imagecorrection";

    private static final String PREF_CLSSPS_SHARPNESS = "_clsscr_sharpness";

    private static final String PREF_CLSSPS_PRINTSCALING = "_clsscr_printscaling";

    private static final String PREF_CLSSPS_BORDERLESSEXTENSION = "_clsscr_borderlessextension";

    /**
     * Most int fields share defInt 0xffff (65535). This is the same value init assigns to them, so
     * the annotation default and a freshly constructed object agree.
     */
    @PrefKey(key = PREF_CLSSPS_PAPER_SIZE, defInt = 0xffff)
    public int papersize;

    @PrefKey(key = PREF_CLSSPS_MEDIA_TYPE, defInt = 0xffff)
    public int mediatype;

    @PrefKey(key = PREF_CLSSPS_BORDERLESS_PRINT, defInt = 0xffff)
    public int borderlessprint;

    @PrefKey(key = PREF_CLSSPS_COLOR_MODE, defInt = 0xffff)
    public int colormode;

    @PrefKey(key = PREF_CLSSPS_DUPLEX_PRINT, defInt = 0xffff)
    public int duplexprint;

    @PrefKey(key = PREF_CLSSPS_QUALITY, defInt = 0xffff)
    public int quality;

    @PrefKey(key = PREF_CLSSPS_INPUT_BIN, defInt = 0xffff)
    public int inputbin;

    @PrefKey(key = PREF_CLSSPS_PAPER_GAP, defInt = 0xffff)
    public int papergap;

    @PrefKey(key = PREF_CLSSPS_LOAD_MEDIA_TYPE, defInt = 0xffff)
    public int loadmediatype;

    @PrefKey(key = PREF_CLSSPS_MULTITRAY_TYPE, defInt = 0xffff)
    public int multitraytype;

    @PrefKey(key = PREF_CLSSPS_MULTITRAY_POS, defInt = 0xffff)
    public int multitraypos;

    @PrefKey(key = PREF_CLSSPS_QUALITY_DETAIL_SETTINGS, defInt = 0xffff)
    public int quality_detail;

    @PrefKey(key = PREF_CLSSPS_CUSTOM_PAPERTYPE_SETTINGS, defInt = 0xffff)
    public int custom_papertype;

    @PrefKey(key = PREF_CLSSPS_PRINT_PURPOSE_SETTINGS, defInt = 0xffff)
    public int print_purpose;

    @PrefKey(key = PREF_CLSSPS_PRINTCOLORMODE_INTENT_SETTINGS, defInt = 0xffff)
    public int printcolormode_intent;

    @PrefKey(key = PREF_CLSSPS_PAPER_ORIENT_SETTINGS, defInt = 0xffff)
    public int paper_orient;

    /**
     * printarea_left and printarea_top use defInt 0x7fffffff instead of 0xffff. That value equals
     * Integer.MAX_VALUE (2147483647), which is what init passes for these two fields.
     */
    @PrefKey(key = PREF_CLSSPS_PRINTAREA_LEFT_SETTINGS, defInt = 0x7fffffff)
    public int printarea_left;

    @PrefKey(key = PREF_CLSSPS_PRINTAREA_TOP_SETTINGS, defInt = 0x7fffffff)
    public int printarea_top;

    /**
     * Long fields carry no defInt. init sets them to 0xffffffffL (4294967295), a value that does
     * not fit in an int; cast to int it would read as -1.
     */
    @PrefKey(key = PREF_CLSSPS_PRINTAREA_WIDTH_SETTINGS)
    public long printarea_width;

    @PrefKey(key = PREF_CLSSPS_PRINTAREA_HEIGHT_SETTINGS)
    public long printarea_height;

    @PrefKey(key = PREF_CLSSPS_ROLLFIT_SETTINGS, defInt = 0xffff)
    public int rollfit;

    @PrefKey(key = PREF_CLSSPS_PAPER_SAVE_SETTINGS, defInt = 0xffff)
    public int paper_save;

    @PrefKey(key = PREF_CLSSPS_GRAYSCALE_THROUGH_MODE_SETTINGS, defInt = 0xffff)
    public int grayscale_through_mode;

    @PrefKey(key = PREF_CLSSPS_ROTATE_SETTINGS, defInt = 0xffff)
    public int rotate;

    @PrefKey(key = PREF_CLSSPS_FIT_PAGE_SETTINGS, defInt = 0xffff)
    public int fit_page;

    @PrefKey(key = PREF_CLSSPS_RENDERING_RESOLUTION_SETTINGS, defInt = 0xffff)
    public int rendering_resolution;

    @PrefKey(key = PREF_CLSSPS_PAPERSIZE_CUSTOM_WIDTH_SETTINGS)
    public long papersize_custom_width;

    @PrefKey(key = PREF_CLSSPS_PAPERSIZE_CUSTOM_HEIGHT_SETTINGS)
    public long papersize_custom_height;

    @PrefKey(key = PREF_CLSSPS_IMAGECORRECTION, defInt = 0xffff)
    public int imagecorrection;

    @PrefKey(key = PREF_CLSSPS_SHARPNESS, defInt = 0xffff)
    public int sharpness;

    @PrefKey(key = PREF_CLSSPS_PRINTSCALING, defInt = 0xffff)
    public int printscaling;

    @PrefKey(key = PREF_CLSSPS_BORDERLESSEXTENSION, defInt = 0xffff)
    public int borderlessextension;

    /**
     * The initializer gives 0xffffffffL, but the constructor's call to init reassigns the same
     * value through set. The initializer therefore only holds between field initialization and the
     * end of the constructor.
     */
    @PrefKey(key = PREF_CLSSPS_SPOTCOLOR_FILTER_SETTINGS)
    private long spotcolor_filter = 0xffffffffL;

    /**
     * コンストラクタ
     */
    public CLSSPrintSettingsInfo() {
        // init hands set 33 positional arguments in set's parameter order, not field declaration
        // order. They are: sixteen 0xffff values up to paper_orient, then Integer.MAX_VALUE for
        // printarea_left and printarea_top, then 0xffffffffL for printarea_width and
        // printarea_height. Next come six 0xffff values for rollfit through rendering_resolution,
        // then 0xffffffffL for both custom paper dimensions. Last are four 0xffff values for
        // imagecorrection through borderlessextension, and 0xffffffffL for spotcolor_filter. A new
        // field needs both a parameter in set and a value at the same position in init.
        init();
    }

    /**
     * Returns the int field widened to long, so 0xffff reads back as 65535L and a negative value
     * keeps its sign. The matching setter still takes an int.
     */
    public long getBorderlessextension() {
        return borderlessextension;
    }

    public int getBorderlessprint() {
        return borderlessprint;
    }

    public int getColormode() {
        return colormode;
    }

    public int getCustom_papertype() {
        return custom_papertype;
    }

    public int getDuplexprint() {
        return duplexprint;
    }

    public int getFit_page() {
        return fit_page;
    }

    public int getGrayscale_through_mode() {
        return grayscale_through_mode;
    }

    /**
     * Widens the int field to long in the same way as getBorderlessextension.
     */
    public long getImagecorrection() {
        return imagecorrection;
    }

    public int getInputbin() {
        return inputbin;
    }

    public int getLoadmediatype() {
        return loadmediatype;
    }

    public int getMediatype() {
        return mediatype;
    }

    public int getMultitraypos() {
        return multitraypos;
    }

    public int getMultitraytype() {
        return multitraytype;
    }

    public int getPaper_orient() {
        return paper_orient;
    }

    public int getPaper_save() {
        return paper_save;
    }

    public int getPapergap() {
        return papergap;
    }

    public int getPapersize() {
        return papersize;
    }

    /**
     * Returns the long field directly, so the 0xffffffffL default from init comes back unchanged
     * as 4294967295.
     */
    public long getPapersize_custom_height() {
        return papersize_custom_height;
    }

    public long getPapersize_custom_width() {
        return papersize_custom_width;
    }

    public int getPrint_purpose() {
        return print_purpose;
    }

    public long getPrintarea_height() {
        return printarea_height;
    }

    public int getPrintarea_left() {
        return printarea_left;
    }

    public int getPrintarea_top() {
        return printarea_top;
    }

    public long getPrintarea_width() {
        return printarea_width;
    }

    public int getPrintcolormode_intent() {
        return printcolormode_intent;
    }

    /**
     * Widens the int field to long, like getBorderlessextension and getImagecorrection.
     */
    public long getPrintscaling() {
        return printscaling;
    }

    public int getQuality() {
        return quality;
    }

    public int getQuality_detail() {
        return quality_detail;
    }

    public int getRendering_resolution() {
        return rendering_resolution;
    }

    public int getRollfit() {
        return rollfit;
    }

    public int getRotate() {
        return rotate;
    }

    /**
     * Widens the int field to long, like the other long-returning getters of int fields.
     */
    public long getSharpness() {
        return sharpness;
    }

    /**
     * The only read path for the private spotcolor_filter field.
     */
    public long getSpotcolorFilter() { return spotcolor_filter; }

    /**
     * 設定値の初期化
     */
    public void init() {
        set(0xffff, 0xffff, 0xffff, 0xffff, 0xffff, 0xffff, 0xffff, 0xffff, 0xffff, 0xffff, 0xffff, 0xffff, 0xffff, 0xffff, 0xffff, 0xffff,
            Integer.MAX_VALUE, Integer.MAX_VALUE, 0xffffffffL, 0xffffffffL, 0xffff, 0xffff, 0xffff, 0xffff, 0xffff, 0xffff, 0xffffffffL,
            0xffffffffL, 0xffff, 0xffff, 0xffff, 0xffff, 0xffffffffL);
    }

    /**
     * 全パラメータの一括設定
     */
    public void set(int papersize, int mediatype, int borderlessprint, int colormode, int duplexprint,
            int quality, int inputbin, int papergap, int loadmediatype, int multitraytype,
            int multitraypos, int quality_detail, int custom_papertype, int print_purpose, int printcolormode_intent,
            int paper_orient, int printarea_left, int printarea_top, long printarea_width, long printarea_height,
            int rollfit, int paper_save, int grayscale_through_mode, int rotate, int fit_page,
            int rendering_resolution, long papersize_custom_width, long papersize_custom_height,
            int imagecorrection, int sharpness, int printscaling, int borderlessextension, long  spotcolor_filter) {
        // Plain assignments with no range or consistency checks. Each parameter goes to the field
        // of the same name, so any value is stored as given, including the 0xffff and 0xffffffffL
        // defaults.
        this.papersize = papersize;
        this.mediatype = mediatype;
        this.borderlessprint = borderlessprint;
        this.colormode = colormode;
        this.duplexprint = duplexprint;
        this.quality = quality;
        this.inputbin = inputbin;
        this.papergap = papergap;
        this.loadmediatype = loadmediatype;
        this.multitraytype = multitraytype;
        this.multitraypos = multitraypos;
        this.quality_detail = quality_detail;
        this.custom_papertype = custom_papertype;
        this.print_purpose = print_purpose;
        this.printcolormode_intent = printcolormode_intent;
        this.paper_orient = paper_orient;
        this.printarea_left = printarea_left;
        this.printarea_top = printarea_top;
        this.printarea_width = printarea_width;
        this.printarea_height = printarea_height;
        this.rollfit = rollfit;
        this.paper_save = paper_save;
        this.grayscale_through_mode = grayscale_through_mode;
        this.rotate = rotate;
        this.fit_page = fit_page;
        this.rendering_resolution = rendering_resolution;
        this.papersize_custom_width = papersize_custom_width;
        this.papersize_custom_height = papersize_custom_height;
        // spotcolor_filter is the last parameter but is assigned before the final four int fields.
        // The order has no effect because each assignment touches only its own field.
        this.spotcolor_filter = spotcolor_filter;
        this.imagecorrection = imagecorrection;
        this.sharpness = sharpness;
        this.printscaling = printscaling;
        this.borderlessextension = borderlessextension;
    }

    /**
     * Takes an int even though getBorderlessextension returns long. Only int-range values can be
     * stored, and they read back widened.
     */
    public void setBorderlessextension(int borderlessextension) {
        this.borderlessextension = borderlessextension;
    }

    public void setBorderlessprint(int borderlessprint) {
        this.borderlessprint = borderlessprint;
    }

    public void setColormode(int colormode) {
        this.colormode = colormode;
    }

    public void setCustom_papertype(int custom_papertype) {
        this.custom_papertype = custom_papertype;
    }

    public void setDuplexprint(int duplexprint) {
        this.duplexprint = duplexprint;
    }

    public void setFit_page(int fit_page) {
        this.fit_page = fit_page;
    }

    public void setGrayscale_through_mode(int grayscale_through_mode) {
        this.grayscale_through_mode = grayscale_through_mode;
    }

    public void setImagecorrection(int imagecorrection) {
        this.imagecorrection = imagecorrection;
    }

    public void setInputbin(int inputbin) {
        this.inputbin = inputbin;
    }

    public void setLoadmediatype(int loadmediatype) {
        this.loadmediatype = loadmediatype;
    }

    public void setMediatype(int mediatype) {
        this.mediatype = mediatype;
    }

    public void setMultitraypos(int multitraypos) {
        this.multitraypos = multitraypos;
    }

    public void setMultitraytype(int multitraytype) {
        this.multitraytype = multitraytype;
    }

    public void setPaper_orient(int paper_orient) {
        this.paper_orient = paper_orient;
    }

    public void setPaper_save(int paper_save) {
        this.paper_save = paper_save;
    }

    public void setPapergap(int papergap) {
        this.papergap = papergap;
    }

    public void setPapersize(int papersize) {
        this.papersize = papersize;
    }

    /**
     * The long setter keeps values above Integer.MAX_VALUE, such as the 0xffffffffL default from
     * init, without truncation.
     */
    public void setPapersize_custom_height(long papersize_custom_height) {
        this.papersize_custom_height = papersize_custom_height;
    }

    public void setPapersize_custom_width(long papersize_custom_width) {
        this.papersize_custom_width = papersize_custom_width;
    }

    public void setPrint_purpose(int print_purpose) {
        this.print_purpose = print_purpose;
    }

    public void setPrintarea_height(long printarea_height) {
        this.printarea_height = printarea_height;
    }

    /**
     * printarea_left is an int whose init value is Integer.MAX_VALUE. Any int can be stored here,
     * and adding to the stored maximum would overflow to a negative number.
     */
    public void setPrintarea_left(int printarea_left) {
        this.printarea_left = printarea_left;
    }

    public void setPrintarea_top(int printarea_top) {
        this.printarea_top = printarea_top;
    }

    /**
     * A long setter like setPrintarea_height, so the width can hold 0xffffffffL while left and top
     * stay int.
     */
    public void setPrintarea_width(long printarea_width) {
        this.printarea_width = printarea_width;
    }

    public void setPrintcolormode_intent(int printcolormode_intent) {
        this.printcolormode_intent = printcolormode_intent;
    }

    public void setPrintscaling(int printscaling) {
        this.printscaling = printscaling;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setQuality_detail(int quality_detail) {
        this.quality_detail = quality_detail;
    }

    public void setRendering_resolution(int rendering_resolution) {
        this.rendering_resolution = rendering_resolution;
    }

    public void setRollfit(int rollfit) {
        this.rollfit = rollfit;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public void setSharpness(int sharpness) {
        this.sharpness = sharpness;
    }

    /**
     * Besides set, this is the only writer of spotcolor_filter. An int argument is sign-extended
     * on the way in, so passing -1 stores 0xffffffffffffffffL rather than 0xffffffffL.
     */
    public void setSpotcolorFilter(long spotcolor_filter) { this.spotcolor_filter = spotcolor_filter; }

}
