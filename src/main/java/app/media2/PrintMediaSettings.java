/*
 * Builds the list of media loaded in the selected printer's paper bins, and applies automatic
 * print settings for one entry of that list. The loader parses the printer's status XML, walks the
 * bins in parallel arrays, and keeps only bins that have a usable name and, where needed, a
 * media-map entry. It returns the kept entries together with matching display strings. Both other
 * methods rebuild this list on every call and pick an entry by its position in it.
 */
package app.media2;

import app.presenter.DependencyHolder;
import app.presenter.PrinterListRepository;

import app.printing.PrintOptionsHolder;
import app.printing.PrintSettingsApplier;
import app.printing.PushMessageProcessor;

import android.text.TextUtils;

import androidx.collection.SparseArrayCompat;

import app.printsetting.PrintSettingContext;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.ijprintsetting.IJPrintSettingActivity;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponsePrintMediaMap;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintMediaMapInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintSettingsInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStatusPrintInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

import resource.ListResources;
import app.scan.control.ScanSettingsController;

public final class PrintMediaSettings {
    public DependencyHolder dependencyHolder;
    public PrinterListRepository printerListRepository;

    /**
     * Throws IllegalStateException when there is no selected printer, no status XML, or the XML
     * cannot be parsed. Otherwise it returns the kept bins in the factory field and their display
     * strings, in the same order, in the cache field.
     */
    public final PushMessageProcessor loadMediaSettings() {
        DependencyHolder holder = this.dependencyHolder;
        PrinterDevice printer = holder.printerHolder.printer.getSelectedPrinter(true);
        if (printer == null) {
            throw new IllegalStateException("Temporary Printer is null");
        }
        String xmlStatus = printer.getXmlStatusPrint();
        if (TextUtils.isEmpty(xmlStatus)) {
            throw new IllegalStateException("StatusPrint xml is null");
        }
        CLSSStatusPrintInfo info = null;
        try {
            info = new CLSSStatusResponsePrint(xmlStatus, 1);
        } catch (CLSS_Exception e) {
            // XML parse failure
        }
        if (info == null) {
            throw new IllegalStateException("Response error.");
        }
        String xmlCapPrint = printer.getXmlCapPrint();
        ScanSettingsController controller = holder.scanSettingsController;
        int[] sizeIds = info.bininfo_papersizeID;
        int[] typeIds = info.bininfo_papertypeID;
        int[] confirms = info.confirm_media;
        SparseArrayCompat mediaCache = null;
        if (sizeIds != null && typeIds != null && confirms != null) {
            mediaCache = new SparseArrayCompat();
            // The size, type and confirm arrays are indexed together, so typeIds and confirms must
            // be at least as long as sizeIds.
            for (int i = 0; i < sizeIds.length; i++) {
                int sizeId = sizeIds[i];
                int typeId = typeIds[i];
                if (sizeId == 65535 || typeId == 65535) {
                    // stop at the first unset bin
                    break;
                }
                // The bin's confirm flag is stored in the field named dpi and chooses both the
                // media-map check and the list used for the type name.
                int dpi = confirms[i];
                PrintSettingContext paperTypes = (PrintSettingContext) controller.settingsSource;
                // A bin with flag 1 is kept only if the capability XML has a media-map entry for
                // its type whose front and back type ids are both set, meaning neither is 65535.
                if (dpi == 1) {
                    CLSSPrintMediaMapInfo mediaMapInfo = null;
                    try {
                        mediaMapInfo = new CLSSCapabilityResponsePrintMediaMap(xmlCapPrint).get(typeId);
                    } catch (Exception e) {
                        // treated as a missing media map entry
                    }
                    if (mediaMapInfo == null || mediaMapInfo.papertypeID_back == 65535 || mediaMapInfo.papertypeID_front == 65535) {
                        continue;
                    }
                }
                String typeName;
                String sizeName;
                try {
                    if (dpi == 1) {
                        // With flag 1 the type name comes from list 7, otherwise from list 1; the
                        // size name always comes from list 0.
                        typeName = ListResources.getDisplayName((IJPrintSettingActivity) paperTypes.activity, 7, typeId);
                    } else {
                        typeName = ListResources.getDisplayName((IJPrintSettingActivity) paperTypes.activity, 1, typeId);
                    }
                    sizeName = ListResources.getDisplayName((IJPrintSettingActivity) paperTypes.activity, 0, sizeId);
                } catch (Exception e) {
                    // a failed name lookup discards the whole list
                    mediaCache = null;
                    break;
                }
                if (typeName == null || sizeName == null) {
                    continue;
                }
                PrintOptionsHolder printMediaInfo = new PrintOptionsHolder();
                printMediaInfo.title = typeName;
                printMediaInfo.description = sizeName;
                printMediaInfo.widthPx = typeId;
                printMediaInfo.heightPx = sizeId;
                printMediaInfo.dpi = dpi;
                // Entries are keyed by bin index, so skipped bins leave gaps: if bins 0 and 2 are
                // kept, the keys are 0 and 2 and the list positions are 0 and 1.
                mediaCache.put(i, printMediaInfo);
            }
        }
        ArrayList<String> descriptions = new ArrayList<>();
        // keyAt walks the keys in ascending order, so each description sits at the same position
        // as its entry in the map.
        for (int i = 0; i < mediaCache.size(); i++) {
            PrintOptionsHolder media = (PrintOptionsHolder) mediaCache.get(mediaCache.keyAt(i));
            descriptions.add(String.format(MyApplication.getAppContext().getString(R.string.print_media_settings_title), media.title, media.description));
        }
        PushMessageProcessor result = new PushMessageProcessor();
        result.factory = mediaCache;
        result.cache = descriptions;
        return result;
    }

    /**
     * The index is a position in the rebuilt list, not a bin number. An index out of range, or any
     * failure while loading, gives false.
     */
    public final boolean isConfirmMedia(int index) {
        try {
            SparseArrayCompat mediaCache = (SparseArrayCompat) loadMediaSettings().factory;
            PrintOptionsHolder media = (PrintOptionsHolder) mediaCache.get(mediaCache.keyAt(index));
            int dpi = media.dpi;
            return dpi == 1;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Any exception in this method is swallowed, so a failure leaves the printer unchanged and is
     * not reported.
     */
    public final void applyAutoPrintSettings(int quality, int pointIndex, int copies) {
        try {
            IjCsPrinterExtension printer = dependencyHolder.printerHolder.printer.getSelectedPrinter(true);
            PrintSettingsApplier applier = new PrintSettingsApplier();
            applier.printer = printer;
            SparseArrayCompat mediaCache = (SparseArrayCompat) loadMediaSettings().factory;
            // heightPx carries the bin's paper size id, which is passed as the media argument.
            int media2 = ((PrintOptionsHolder) mediaCache.get(mediaCache.keyAt(pointIndex))).heightPx;
            // Quality 0, 1, 2 and 65535 map to 2, quality 3 maps to 3, and any other value maps to
            // 0; for example, quality 5 gives 0.
            int val2 = 2;
            if (quality != 0) {
                if (quality != 1) {
                    if (quality != 2) {
                        if (quality != 3) {
                            if (quality != 65535) {
                                val2 = 0;
                            }
                        } else {
                            val2 = 3;
                        }
                    }
                }
            }
            String xmlCapPrint = printer.getXmlCapPrint();
            CLSSPrintSettingsInfo settingsInfo = null;
            try {
                settingsInfo = CLSSUtility.getAutoPrintSettings(val2, copies, media2, 65535, xmlCapPrint);
            } catch (CLSS_Exception e) {
                // the settings stay null
            }
            // Settings are applied and the printer saved only when the capability lookup produced
            // a result.
            if (settingsInfo != null) {
                applier.applySettings(settingsInfo);
                printerListRepository.savePrinter(printer);
            }
        } catch (Exception e) {
        }
    }
}
