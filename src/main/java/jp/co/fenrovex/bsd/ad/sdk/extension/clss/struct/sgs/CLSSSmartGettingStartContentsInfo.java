package jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs;

import java.util.ArrayList;

/**
 * Smart getting-start contents of a printer: its state, support code and the UI of each scene
 * and of the state.
 */
public class CLSSSmartGettingStartContentsInfo {
	public String printerState;
	public String currentSupportCode;
	public ArrayList<CLSSSmartGettingStartContentsUiInfo> sceneUiInfos;
	public CLSSSmartGettingStartContentsUiInfo stateUiInfo;

	public String getPrinterState() {
		return printerState;
	}

	public String getCurrentSupportCode() {
		return currentSupportCode;
	}

	public ArrayList<CLSSSmartGettingStartContentsUiInfo> getSceneUiInfos() {
		return sceneUiInfos;
	}

	public CLSSSmartGettingStartContentsUiInfo getStateUiInfo() {
		return stateUiInfo;
	}
}
