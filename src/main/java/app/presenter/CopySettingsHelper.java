/*
 * Reads the default copy paper size and paper type of the printer held in SelectionStore as
 * display strings, and builds a copy target for that printer. Both getters return an empty string
 * unless the mode is COPY and the printer is an IjCsPrinterExtension. They also return an empty
 * string when the SDK has no default copy settings for the model. Otherwise they get the supported
 * label array and the index of the printer's current value, and return the label at that index.
 */
package app.presenter;

import androidx.annotation.NonNull;

import app.copy.CopyTargetInfo;
import printer.Printer;
import app.state.SelectionStore;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.BaseActivity;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.CLSSGetCopySettings;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.CLSSCopySettings;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

public final class CopySettingsHelper {
	public SelectionStore settingsProvider;

	@NonNull
	public final String getDefaultPaperSize() {
		Printer printer = SelectionStore.printer;
		String defaultSize = "";
		if (SelectionStore.mode != BaseActivity.COPY || !(printer instanceof IjCsPrinterExtension)) {
			return defaultSize;
		}
		IjCsPrinterExtension ijPrinter = IjCsPrinterExtension.cast(printer);
		CLSSGetCopySettings copySettings = new CLSSGetCopySettings(ijPrinter.getModelName(), ijPrinter.isLetterModel());
		CLSSCopySettings defaultCopySettings = copySettings.getDefaultSettings();
		if (defaultCopySettings == null) {
			return defaultSize;
		}
		String[] sizeStrings = defaultCopySettings.getSupportedPaperSizeStrings(MyApplication.getAppContext());
		int selectedIndex = defaultCopySettings.selectByValue(1, ijPrinter.getCopyPaperSize());
		// selectByValue with category 1 maps the printer's copy paper size to an index into the
		// label array. An index outside sizeStrings throws ArrayIndexOutOfBoundsException.
		return sizeStrings[selectedIndex];
	}

	@NonNull
	public final String getDefaultPaperType() {
		String defaultType = "";
		Printer printer = SelectionStore.printer;
		if (SelectionStore.mode != BaseActivity.COPY || !(printer instanceof IjCsPrinterExtension)) {
			return defaultType;
		}
		IjCsPrinterExtension ijPrinter = IjCsPrinterExtension.cast(printer);
		CLSSGetCopySettings copySettings = new CLSSGetCopySettings(ijPrinter.getModelName(), ijPrinter.isLetterModel());
		CLSSCopySettings defaultCopySettings = copySettings.getDefaultSettings();
		if (defaultCopySettings == null) {
			return defaultType;
		}
		String[] sizeStrings = defaultCopySettings.getSupportedPaperTypeStrings(MyApplication.getAppContext());
		// Category 2 selects paper-type values, matched against the printer's current copy paper
		// type and looked up in the paper-type labels.
		int selectedIndex = defaultCopySettings.selectByValue(2, ijPrinter.getCopyPaperType());
		return sizeStrings[selectedIndex];
	}

	@NonNull
	public final CopyTargetInfo createCopyInfo() {
		Printer target = SelectionStore.printer;
		// No mode or type check is made here, so the copy target may hold null or any Printer
		// type.
		CopyTargetInfo copyInfo = new CopyTargetInfo();
		copyInfo.printer = target;
		return copyInfo;
	}
}
