package jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs;

import java.util.ArrayList;

/**
 * The UI of a scene or state: its printer-capability and application selections and its auto-reply.
 */
public class CLSSSmartGettingStartContentsUiInfo {
	public ArrayList<CLSSSmartGettingStartContentsSelection> controlTypePrinterCapabilitys;
	public ArrayList<CLSSSmartGettingStartContentsSelection> controlTypeApplications;
	public CLSSSmartGettingStartContentsAutoReply autoReply;

	public ArrayList<CLSSSmartGettingStartContentsSelection> getControlTypePrinterCapabilitys() {
		return controlTypePrinterCapabilitys;
	}

	public ArrayList<CLSSSmartGettingStartContentsSelection> getControlTypeApplications() {
		return controlTypeApplications;
	}

	public CLSSSmartGettingStartContentsAutoReply getAutoReply() {
		return autoReply;
	}
}
