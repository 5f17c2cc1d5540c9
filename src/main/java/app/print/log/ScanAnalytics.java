/*
 * Turns scan settings and outcomes into usage records and one analytics event. reportScanResult
 * starts a bundle with the printer name and scan type. On success with a settings map, it adds
 * color mode, file format, duplex and input setting, then hands the bundle to reportScanSettings.
 * That method adds connection type, media size and resolution and logs the event. Each recognised
 * setting value is also recorded as a feature key through PrintHelper, while unrecognised or
 * missing values add nothing. Finally, reportScanResult records the result key and releases
 * PrintHelper.
 */
package app.print.log;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.analytics.AnalyticsLogger;
import app.printer4.PrintHelper;
import app.scansettings.ScanSettingsMap;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;

/**
 * Scan result/settings analytics utility.
 */
public final class ScanAnalytics {

    /**
     * Reports scan settings analytics event.
     */
    public static void reportScanSettings(@NonNull final ScanSettingsMap map, final Bundle eventBundle) {
        // eventBundle must be non-null, since it is written to before any check. The connection
        // type is derived from the current default device.
        eventBundle.putString("connection_type",
                app.analytics.PrinterLabels.getDeviceConnectionType(CNMLDeviceManager.getDefaultDevice()));
        String doc = map.getValue("DocSize");
        CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
        if (device != null && device.getModelName() != null) {
            device.getModelName();
        }

        app.print3.FeatureKey scanSizeKeyEnum = null;
        // Document size strings map to size feature keys, and landscape and R-suffixed portrait
        // names share the rotated key. For example, both SIZE_A4R_PORTRAIT and SIZE_A4_LANDSCAPE
        // give SCAN_SIZE_A4R, while an unlisted size leaves the key null and records nothing.
        if (doc != null) {
    		switch (doc) {
	    		case "scanSetting_Auto" :           scanSizeKeyEnum = app.print3.FeatureKey.SCAN_SIZE_AUTO; break;
	    		case "SIZE_LTRR_PORTRAIT" :
                case "SIZE_LETTER_LANDSCAPE":
                    scanSizeKeyEnum = app.print3.FeatureKey.SCAN_SIZE_LETTERR;
                    break;
                case "SIZE_LETTER_PORTRAIT" :scanSizeKeyEnum = app.print3.FeatureKey.SCAN_SIZE_LETTER; break;
	    		case "SIZE_STMT_PORTRAIT" :  scanSizeKeyEnum = app.print3.FeatureKey.SCAN_SIZE_STMT; break;
	    		case "SIZE_STMTR_PORTRAIT" : scanSizeKeyEnum = app.print3.FeatureKey.SCAN_SIZE_STMTR; break;
                case "SIZE_A3_PORTRAIT" :    scanSizeKeyEnum = app.print3.FeatureKey.SCAN_SIZE_A3; break;
                case "SIZE_A4R_PORTRAIT":
                case "SIZE_A4_LANDSCAPE":
                    scanSizeKeyEnum = app.print3.FeatureKey.SCAN_SIZE_A4R;
                    break;
                case "SIZE_A4_PORTRAIT" :    scanSizeKeyEnum = app.print3.FeatureKey.SCAN_SIZE_A4; break;
	    		case "SIZE_B4_PORTRAIT" :    scanSizeKeyEnum = app.print3.FeatureKey.SCAN_SIZE_B4; break;
	    		case "SIZE_B5_PORTRAIT" :    scanSizeKeyEnum = app.print3.FeatureKey.SCAN_SIZE_B5; break;
                case "SIZE_A5R_PORTRAIT":    scanSizeKeyEnum = app.print3.FeatureKey.SCAN_SIZE_A5R; break;
                case "SIZE_A5_PORTRAIT" :    scanSizeKeyEnum = app.print3.FeatureKey.SCAN_SIZE_A5; break;
                case "SIZE_11X17_PORTRAIT" : scanSizeKeyEnum = app.print3.FeatureKey.SCAN_SIZE_11X17; break;
	    		case "SIZE_B5R_PORTRAIT" :   scanSizeKeyEnum = app.print3.FeatureKey.SCAN_SIZE_B5R; break;
                case "SIZE_LEGAL_PORTRAIT" :scanSizeKeyEnum = app.print3.FeatureKey.SCAN_SIZE_LGL; break;
                default:
                    break;
    		}
        }
        
        if (scanSizeKeyEnum != null) {
            PrintHelper.printWithDefault(scanSizeKeyEnum);
        }

        // The media size label is looked up from the same raw document size string and is added
        // only when the lookup returns a value.
        String paperSize = app.analytics.PrinterLabels.getPaperSizeName(doc);
        if (paperSize != null) {
            eventBundle.putString("media_size", paperSize);
        }


        String fileType = map.getValue("FileType");
        app.print3.FeatureKey scanTypeKeyEnum = null;
        // File types Picture, String and StrAndPict map to the photo, document and text-and-photo
        // keys; any other value records nothing.
        if (fileType != null){
        	switch (fileType){
        	case "Picture":
        		scanTypeKeyEnum = app.print3.FeatureKey.SCAN_PHOTO;
        		break;
        	case "String":
        		scanTypeKeyEnum = app.print3.FeatureKey.SCAN_DOCUMENT;
        		break;
        	case "StrAndPict":
        		scanTypeKeyEnum = app.print3.FeatureKey.SCAN_TEXT_PHOTO;
        		break;
            default:
                break;
        	}
        }
        
        if (scanTypeKeyEnum != null) {
            PrintHelper.printWithDefault(scanTypeKeyEnum);
        }

        String resolution = map.getValue("Resolution");
        String resolutionName = null;
        // Only 150, 300 and 600 become a resolution label, so 300 gives 300dpi. Any other value,
        // such as 200, leaves resolution out of the bundle.
        if (resolution != null) {
	        switch (resolution){
        	case "150":
        		resolutionName = "150dpi";
        		break;
        	case "300":
        		resolutionName = "300dpi";
        		break;
        	case "600":
        		resolutionName = "600dpi";
        		break;
            default:
                break;
	        }
        }
        
        if (resolutionName != null) {
            eventBundle.putString("resolution", resolutionName);
        }

        // The event is logged once, here, after both methods have filled the bundle;
        // reportScanResult does not log the event itself.
        AnalyticsLogger.logEvent("ep_scan_2", eventBundle);
    }


    /**
     * スキャン設定解析分ログ処理.
     */
    public static void reportScanResult(@Nullable ScanSettingsMap map, int scanResult) {
        // The printer name falls back to an empty string when there is no default device or the
        // device reports no model name.
        CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
        String modelName = "";
        if (device != null && device.getModelName() != null) {
            modelName = device.getModelName();
        }

        Bundle eventBundle = new Bundle();
        eventBundle.putString("printer_name", modelName);
        eventBundle.putString("scan_type", "wsd");
        app.print3.FeatureKey scanResultKeyEnum = null;
        // Result 0 is the success path and the only one that reports settings. Results 2 and
        // 33817344 both count as a cancel, and any other value counts as an error.
        switch (scanResult) {
        case 0:
            scanResultKeyEnum = app.print3.FeatureKey.CMS_SCAN_TIMES;
            
            // A null map still counts the scan but skips every setting report, so no analytics
            // event is logged for that scan.
            if (map != null) {
                CNMLDevice dev = CNMLDeviceManager.getDefaultDevice();
                if (dev != null && dev.getModelName() != null) {
                    dev.getModelName();
                }

                // Color and GrayScale each produce both a feature key and a bundle label; other
                // modes add neither.
                String colorMode = map.getValue("ColorMode");
                if (colorMode != null) {
                    app.print3.FeatureKey colorFeature = null;
                    String colorModeName = null;
                    switch (colorMode) {
                        case "Color":
                            colorFeature = app.print3.FeatureKey.CMS_SCAN_COLOR;
                            colorModeName = "color";
                            break;
                        case "GrayScale":
                            colorFeature = app.print3.FeatureKey.CMS_SCAN_MONO;
                            colorModeName = "gray_scale";
                            break;
                        default:
                            break;
                    }
                    if (colorFeature != null) {
                        PrintHelper.printWithDefault(colorFeature);
                    }
                    if (colorModeName != null) {
                        eventBundle.putString("color_mode", colorModeName);
                    }
                }

                // File formats follow the same rule: PDF gives pdf, JPEG gives jpg, and anything
                // else is skipped.
                String fileFormat = map.getValue("FileFormat");
                if (fileFormat != null) {
                    app.print3.FeatureKey fileFormatFeature = null;
                    String fileFormatName = null;
                    switch (fileFormat) {
                        case "PDF":
                            fileFormatFeature = app.print3.FeatureKey.SCAN_PDF;
                            fileFormatName = "pdf";
                            break;
                        case "JPEG":
                            fileFormatFeature = app.print3.FeatureKey.SCAN_JPEG;
                            fileFormatName = "jpg";
                            break;
                        default:
                            break;
                    }
                    if (fileFormatFeature != null) {
                        PrintHelper.printWithDefault(fileFormatFeature);
                    }
                    if (fileFormatName != null) {
                        eventBundle.putString("file_format", fileFormatName);
                    }
                }

                String pickup = map.getValue("InputSetting");
                // Duplex is always written: on only for ADFDuplex, and off for every other value,
                // including a missing setting.
                if ("ADFDuplex".equals(pickup)) {
                    PrintHelper.printWithDefault(app.print3.FeatureKey.SCAN_DUPLEX);
                    eventBundle.putString("duplex", "on");
                } else {
                    eventBundle.putString("duplex", "off");
                }

                // The same pickup value is also named on its own, so ADFDuplex yields both duplex
                // on and input_setting adf_duplex.
                if (pickup != null) {
                    String pickupName = null;
                    switch (pickup) {
                        case "Auto":
                            pickupName = "auto";
                            break;
                        case "ADF":
                            pickupName = "adf";
                            break;
                        case "ADFDuplex":
                            pickupName = "adf_duplex";
                            break;
                        case "Platen":
                            pickupName = "platen";
                            break;
                        default:
                            break;
                    }
                    if (pickupName != null) {
                        eventBundle.putString("input_setting", pickupName);
                    }
                }

                // Settings are reported after the success-only fields, so the single logged event
                // carries all of them.
                reportScanSettings(map, eventBundle);
            }
            break;
        case 2:
        case 33817344:
            scanResultKeyEnum = app.print3.FeatureKey.CMS_SCAN_CANCEL;
            break;
        default:
            scanResultKeyEnum = app.print3.FeatureKey.CMS_SCAN_ERROR;
            break;
        }

        // The result key is recorded for every outcome, after any setting keys, and releasing
        // PrintHelper is the final step.
        PrintHelper.printWithDefault(scanResultKeyEnum);
        PrintHelper.release();
    }
}
