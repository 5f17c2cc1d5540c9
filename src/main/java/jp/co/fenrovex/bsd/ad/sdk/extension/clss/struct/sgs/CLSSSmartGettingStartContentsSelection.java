package jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs;

/**
 * One selection of a UI: its part (positive, negative ...), its text and its UI type.
 */
public class CLSSSmartGettingStartContentsSelection {
	public String part;
	public String selectionString;
	public int uiType;

	public String getPart() {
		return part;
	}

	public String getSelectionString() {
		return selectionString;
	}

	public int getUiType() {
		return uiType;
	}
}
