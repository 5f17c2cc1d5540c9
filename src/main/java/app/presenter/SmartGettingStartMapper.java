/*
 * Converts smart getting-start contents info into a DeviceDetails. Printer state and current
 * support code go straight into deviceName and modelName. serialNumber and ipAddress receive the
 * part name of the last matching selection, and supportedItems lists the parts of state selections
 * with UI type 1. Scene UI infos are scanned first, then the state capability selections, and only
 * when that list is absent the state application selections. Later matches overwrite earlier ones.
 */
package app.presenter;

import java.util.ArrayList;

import app.print.model.DeviceDetails;

import functional.Function2;

import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartGettingStartContentsInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartGettingStartContentsSelection;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartGettingStartContentsUiInfo;

public final class SmartGettingStartMapper implements Function2 {
	/**
	 * Returns the builder's full contents after appending, including any earlier text.
	 */
	public static String appendTwo(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

	@Override
	public Object apply(Object t) {
        CLSSSmartGettingStartContentsInfo info = (CLSSSmartGettingStartContentsInfo) t;
        String deviceName = info.getPrinterState();
        String modelName = info.getCurrentSupportCode();
        String serialNumber = null;
        String ipAddress = null;
        ArrayList<String> supportedItems = null;
        boolean hasPrinterCapabilityWithUiType = false;

        ArrayList<CLSSSmartGettingStartContentsUiInfo> sceneUiInfos = info.getSceneUiInfos();
        CLSSSmartGettingStartContentsUiInfo stateUiInfo = info.getStateUiInfo();
        // Parts "neutral" or "positive" set serialNumber to the part name itself, and "cancel",
        // "back" or "negative" set ipAddress. Selections without a selection string are skipped.
        // Example: scene selections positive then negative, both with strings, give serialNumber
        // "positive" and ipAddress "negative".
        if (sceneUiInfos != null) {
            for (CLSSSmartGettingStartContentsUiInfo sceneUiInfo : sceneUiInfos) {
                ArrayList<CLSSSmartGettingStartContentsSelection> controlTypePrinterCapabilitys = sceneUiInfo.getControlTypePrinterCapabilitys();
                // A scene with no capability list is skipped instead of ending the whole scan.
                if (controlTypePrinterCapabilitys == null) continue;
                for (CLSSSmartGettingStartContentsSelection selection : controlTypePrinterCapabilitys) {
                    // Switching on a null String throws NullPointerException, so null parts are
                    // skipped first.
                    if (selection.getPart() == null) continue;
                    switch (selection.getPart()) {
                        case "neutral":
                        case "positive":
                            if (selection.getSelectionString() == null) break;
                            serialNumber = selection.getPart();
                            break;
                        case "cancel":
                        case "back":
                        case "negative":
                            if (selection.getSelectionString() == null) break;
                            ipAddress = selection.getPart();
                            break;
                    }

                }
            }
        }
        // With no state UI info, supportedItems stays null and only scene matches count.
        if (stateUiInfo != null) {
            ArrayList<CLSSSmartGettingStartContentsSelection> capabilitySelections = stateUiInfo.getControlTypePrinterCapabilitys();
            if (capabilitySelections != null) {
                for (CLSSSmartGettingStartContentsSelection selection : capabilitySelections) {
                    // A single selection with UI type 1 is enough to create the supportedItems
                    // list.
                    if (selection.getUiType() == 1) {
                        hasPrinterCapabilityWithUiType = true;
                    }
                }
            }
            // supportedItems stays null when no selection has UI type 1. It is an empty list when
            // some do but none of them has a selection string.
            if (hasPrinterCapabilityWithUiType) {
                supportedItems = new ArrayList<>();
                if (capabilitySelections != null) {
                    for (CLSSSmartGettingStartContentsSelection selection : capabilitySelections) {
                        if (selection.getUiType() == 1 && selection.getSelectionString() != null) {
                            // A UI-type-1 selection with a null part adds a null entry to the
                            // list.
                            supportedItems.add(selection.getPart());
                        }
                    }
                }
            }
            // These matches run after the scene loop, so they override scene values for
            // serialNumber and ipAddress.
            if (capabilitySelections != null) {
                for (CLSSSmartGettingStartContentsSelection selection : capabilitySelections) {
                     if (selection.getSelectionString() != null && selection.getPart() != null) {
                         String part = selection.getPart();
                         switch (part) {
                             case "neutral":
                             case "positive":
                                 if (selection.getSelectionString() == null) break;
                                 serialNumber = selection.getPart();
                                 break;
                             case "cancel":
                             case "back":
                             case "negative":
                                 if (selection.getSelectionString() == null) break;
                                 ipAddress = selection.getPart();
                                 break;
                         }
                     }

                }
            } else if (stateUiInfo.getControlTypeApplications() != null) {
                // Application selections are read only when the capability list is null. An empty
                // capability list still takes the branch above and skips them.
                for (CLSSSmartGettingStartContentsSelection selection : stateUiInfo.getControlTypeApplications()) {
                    if (selection.getSelectionString() != null && selection.getPart() != null) {
                        String part = selection.getPart();
                        switch (part) {
                            case "neutral":
                            case "positive":
                                if (selection.getSelectionString() == null) break;
                                serialNumber = selection.getPart();
                                break;
                            case "cancel":
                            case "back":
                            case "negative":
                                if (selection.getSelectionString() == null) break;
                                ipAddress = selection.getPart();
                                break;
                        }
                    }
                }
            }
        }
        // Any of serialNumber, ipAddress and supportedItems without a match is left null.
        DeviceDetails deviceDetails = new DeviceDetails();
        deviceDetails.deviceName = deviceName;
        deviceDetails.modelName = modelName;
        deviceDetails.serialNumber = serialNumber;
        deviceDetails.ipAddress = ipAddress;
        deviceDetails.supportedItems = supportedItems;
        return deviceDetails;
    }
}
