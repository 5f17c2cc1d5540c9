package app.printsettings;

import lombok.SneakyThrows;
import prefs.PrefKey2;

import app.net.PrefsBinder;
import app.net.NetUtils;

import app.transport.cct.ProtocolResolver;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPaperSizeInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintSettingsInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.CapabilityContract;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

/**
 * Print function device management class<br>
 * <br>
 * Manages various information about printing feature on a devices and provides PrintSettings and device control.<br>
 * This class extends PrinterDevice and holds some additional information for standard printing feature.<br>
 *
 */
public class PrintDevice extends PrinterDevice {

	private static final String PREF_IMG_PRINT_SETTINGS = "img_";
	private static final String PREF_DOC_PRINT_SETTINGS = "doc_";
	private static final String PREF_SCANNER_TYPE = "duplex_type";
	private static final String PREF_PRINTER_SDK_VERSION = "sdk_version";

	/**
	 * This is below 2300, so preferences without a stored version get default settings reapplied.
	 */
	private static final int UNKNOWN_VERSION = 0;

	/**
	 * Image print settings
	 */
	@PrefKey2(key = PREF_IMG_PRINT_SETTINGS)
	private PrintSettings mImgPrintSettings;
	/**
	 * Document print settings
	 */
	@PrefKey2(key = PREF_DOC_PRINT_SETTINGS)
	private PrintSettings mDocPrintSettings;

	/**
	 * Constructor
	 */
	public PrintDevice() {
		super();

		// Save the value of category to be easy to process in each class.
		setIjDeviceCategory(1);

		// Init print setting.
		mImgPrintSettings = new PrintSettings();
		// Both settings objects exist from construction, because applyDefaultPrintSettings writes
		// into them without a null check.
		mDocPrintSettings = new PrintSettings();
	}

	/**
	 * This constructor is not supported and always fails.
	 *
	 * @throws IllegalArgumentException always
	 */
	public PrintDevice(CapabilityContract contract, String name, String value) {
		throw new IllegalArgumentException("invalid parameter");
	}

	/**
	 * Apply default value as possible.<br>
	 * Modified default value is as follows, others use default value of XML.<br>
	 * in the case of mediatype or papersize = unkown. appply first element.<br>
	 * image print settings. border: borderless > border<br>
	 * doc print setting. border: border > borderless<br>
	 *
	 * @param image
	 *            current print function (true:image, false:document)
	 * @return 0 if processes without error, -1 otherwise.
	 */
	private int applyDefaultPrintSettings(boolean image) {
		CLSSPrintSettingsInfo setting;
		CLSSCapabilityResponsePrint capPrint;

		setting = getConfPrint();
		capPrint = getCapPrint();
		// Both arrays must be non-empty because the unknown fallback below reads element 0 of
		// each.
		if (setting == null || capPrint == null || capPrint.sizeinfo == null || capPrint.mediainfo == null
				|| capPrint.sizeinfo.length == 0 || capPrint.mediainfo.length == 0) {
			return -1;
		}

		PrintSettings printSettings;
		if (image) {
			printSettings = mImgPrintSettings;
		} else {
			printSettings = mDocPrintSettings;
		}

		// Copies and auto setting are always reset, whatever the configuration holds.
		printSettings.copies = 1;

		// Defaults start from the device's current configuration and are then corrected against
		// the capability.
		printSettings.paperSize = setting.papersize;
		printSettings.media = setting.mediatype;
		printSettings.border = setting.borderlessprint;
		printSettings.color = setting.colormode;
		printSettings.duplex = setting.duplexprint;
		printSettings.autoSetting = 1;
		printSettings.quality = setting.quality;
		printSettings.inputBin = setting.inputbin;
		printSettings.paperGap = setting.papergap;
		printSettings.loadMediaType = setting.loadmediatype;
		printSettings.multitrayType = setting.multitraytype;
		printSettings.multitrayPos = setting.multitraypos;

		// 65535 marks a setting as unknown / not specified
		printSettings.imageCorrection = 65535;
		printSettings.sharpness = 65535;
		printSettings.printScaling = 65535;
		printSettings.borderlessExtension = 65535;

		if (!image) {
			// documents use a fixed default paper size and media
			printSettings.paperSize = isLetterModel() ? 1 : 4;

			printSettings.media = 1;
		}

		// Document settings always hold fixed non-65535 values by now, so only image settings can
		// fall back to the first size and media the capability lists; both fields are replaced
		// together even if only one was unknown.
		boolean unknown = printSettings.paperSize == 65535 || printSettings.media == 65535;
		if (unknown) {
			printSettings.paperSize = capPrint.sizeinfo[0].papersizeID;
			printSettings.media = capPrint.mediainfo[0].papertypeID;
		}

		// Paper size and media must be final before this block because each default below resolves
		// them to capability indexes. Border must be set before borderless extension, which
		// depends on it.
		try {
			// A setting the configuration already reports as 65535 stays unknown and its default
			// lookup is skipped.
			if (printSettings.border != 65535) {
				printSettings.border = getDefaultBorderSetting(printSettings.paperSize, printSettings.media,
						printSettings.border, image ? 2 : 1);
			}

			if (printSettings.color != 65535) {
				printSettings.color = getDefaultColorSetting(printSettings.media, printSettings.color);
			}

			// This guard is required because getDefaultDuplexSetting throws when given 65535.
			if (printSettings.duplex != 65535) {
				printSettings.duplex = getDefaultDuplexSetting(printSettings.paperSize, printSettings.media,
						printSettings.duplex);
			}

			if (image) {
				printSettings.imageCorrection = getDefaultImageCorrection(image, 2);
				printSettings.sharpness = getDefaultSharpness(image, 2);
			} else {
				// Documents request scaling 1.
				printSettings.printScaling = getDefaultPrintScaling(1);
			}

			// Any border other than 2 yields an unknown extension.
			printSettings.borderlessExtension = getDefaultBorderlessExtension(printSettings.border, 3);
		} catch (Exception e) {
			e.toString();
			printSettings.border = 65535;
			printSettings.color = 65535;
			printSettings.duplex = 65535;
			printSettings.imageCorrection = 65535;
			printSettings.sharpness = 65535;
			printSettings.borderlessExtension = 65535;
		}

		return 0;
	}

	/**
	 * Version 40000 marks preferences already in the current format. Any other stored value,
	 * including a missing key read as 0, triggers a reparse, an optional reset of defaults, serial
	 * encryption, a version stamp and a full save, so the next load returns early.
	 */
	private void convertObsoletePreferences(SharedPreferences prefs) {
		int version = prefs.getInt(PREF_PRINTER_SDK_VERSION, UNKNOWN_VERSION);
		if (version == 40000) {
			return;
		}

		// Capabilities must be parsed first because the default settings read the parsed
		// capability and configuration data.
		parseCapabilities();

		// A missing version counts as 0, so it also gets fresh default settings.
		if (version < 2300) {
			applyDefaultFunctionSettings();
		}

		encryptAllSerialnumber();

		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(PREF_PRINTER_SDK_VERSION, 40000);
		edit.apply();

        PrefsBinder.saveObject(prefs, this);
	}

	/**
	 * Convert a sequence to a list
	 *
	 * @param arr converted sequence
	 * @return result array list of integer, or null if the sequence is null or empty
	 */
	private List<Integer> convertToList(@Nullable int[] arr) {
		// Both null and empty input give null, never an empty list.
		List<Integer> result = null;
		if (arr != null && arr.length != 0) {
			result = new ArrayList<>();
			for (int i = 0; i < arr.length; i++) {
				result.add(arr[i]);
			}
		}
		return result;
	}

	/**
	 * Connection type 1 maps to printing and scanning protocol 0. Type 2 maps to printing 3 and
	 * scanning 2. Any other type throws, and the exception propagates out of parseCapabilities and
	 * load.
	 */
	private void setProtocols() {
		int printingProtocol;
		switch (ProtocolResolver.resolveProtocol(getDeviceId())) {
			case 1:
				printingProtocol = 0;
				break;
			case 2:
				printingProtocol = 3;
				break;
			default:
				throw new IllegalArgumentException("unknown protocol");
		}
		setProtocolPrinting(printingProtocol);

		int scanningProtocol;
		switch (ProtocolResolver.resolveProtocol(getDeviceId())) {
			case 1:
				scanningProtocol = 0;
				break;
			case 2:
				scanningProtocol = 2;
				break;
			default:
				throw new IllegalArgumentException("unknown protocol");
		}
		setProtocolScanning(scanningProtocol);
	}

	/**
	 * Check if border is supported
	 *
	 * @param paperSize  paper size
	 * @param media      media type
	 * @param borderType border type:Unknown, border, borderless
	 * @return Usable:true, Not usable(red):false
	 */
	private boolean supportsPrintBorderSetting(int paperSize, int media, int borderType) {
		boolean ret = false;
		boolean isBorderlessSupported = false;
		boolean isBorderSupported = false;

		// Returns false when the capability is missing or either argument is negative.
		if (getCapPrint() != null && getCapPrint().sizeinfo != null && getCapPrint().mediainfo != null && paperSize >= 0 && media >= 0) {
			int sizeID;
			int mediaID;
			try {
				sizeID = getSizeID(paperSize);
				mediaID = getMediaID(media);
			} catch (Exception ignored) {
				return false;
			}

			// A mode counts as supported only when the size has both a non-zero length and width
			// for it and the media allows it.
			if (getCapPrint().sizeinfo[sizeID].borderlessprintLength != 0 && getCapPrint().sizeinfo[sizeID].borderlessprintWidth != 0
					&& getCapPrint().mediainfo[mediaID].borderlessprintAvailable) {
				isBorderlessSupported = true;
			}

			if (getCapPrint().sizeinfo[sizeID].borderprintLength != 0 && getCapPrint().sizeinfo[sizeID].borderprintWidth != 0
					&& getCapPrint().mediainfo[mediaID].borderprintAvailable) {
				isBorderSupported = true;
			}

			if (borderType == 2) {
				ret = isBorderlessSupported;
			} else if (borderType == 1) {
				ret = isBorderSupported;
			} else if (borderType == 65535 && !isBorderlessSupported && !isBorderSupported) {
				ret = true;
			} else {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Check if color mode is supported
	 *
	 * @param media     media type
	 * @param colorMode color mode
	 * @return Usable:true, Not usable(red):false
	 */
	private boolean supportsPrintColorSetting(int media, int colorMode) {
		boolean ret = false;

		if (getCapPrint() != null && getCapPrint().mediainfo != null && media >= 0) {
			int mediaID;
			try {
				mediaID = getMediaID(media);
			} catch (Exception ignored) {
				return false;
			}

			// Media with no color mode list accepts only the unknown mode.
			if (getCapPrint().mediainfo[mediaID].colormodeID == null || getCapPrint().mediainfo[mediaID].colormodeID.length == 0) {
				if (colorMode == 65535) {
					ret = true;
				} else {
					ret = false;
				}
			} else {
				ret = false;
				for (int i = 0; i < getCapPrint().mediainfo[mediaID].colormodeID.length; i++) {
					if (getCapPrint().mediainfo[mediaID].colormodeID[i] == colorMode) {
						ret = true;
						break;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Check if duplex print is supported
	 *
	 * @param paperSize  paper size
	 * @param media      media type
	 * @param duplexMode duplex mode
	 * @return Usable:true, Not usable(red):false
	 */
	private boolean supportsPrintDuplexSetting(int paperSize, int media, int duplexMode) {
		boolean ret = false;

		if (getCapPrint() != null && getCapPrint().sizeinfo != null && getCapPrint().mediainfo != null && paperSize >= 0 && media >= 0) {
			int sizeID;
			int mediaID;
			try {
				sizeID = getSizeID(paperSize);
				mediaID = getMediaID(media);
			} catch (Exception ignored) {
				return false;
			}

			if (getCapPrint().mediainfo[mediaID].duplexID == null || getCapPrint().mediainfo[mediaID].duplexID.length == 0) {
				if (duplexMode == 65535) {
					ret = true;
				} else {
					ret = false;
				}
			} else {
				ret = false;
				for (int i = 0; i < getCapPrint().mediainfo[mediaID].duplexID.length; i++) {
					if (getCapPrint().mediainfo[mediaID].duplexID[i] == duplexMode) {
						// Modes other than 65535 and 1 also need non-zero duplex length and width
						// for the size. A matching entry that fails this is skipped, and the scan
						// goes on to later entries.
						if (duplexMode != 65535
								&& duplexMode != 1
								&& (getCapPrint().sizeinfo[sizeID].duplexprintLength == 0 || getCapPrint().sizeinfo[sizeID].duplexprintWidth == 0)) {
							continue;
						}
						ret = true;
						break;
					}
				}
			}
		}
		return ret;
	}

	@Override
	public int applyDefaultDeviceSettings() {
		CLSSCapabilityResponsePrint capPrint = getCapPrint();
		if (capPrint != null) {
			// Format 3 is preferred over 2. With neither, -1 is returned and the format is left
			// unchanged. A missing capability returns 0.
			if (capPrint.jpegpage) {
				setPrintFormat(3);
			} else if (capPrint.jpeg) {
				setPrintFormat(2);
			} else {
				return -1;
			}
		}
		return 0;
	}

	/**
	 * Apply the default value of document print setting information<br>
	 *
	 * @return 0 if processes without error, -1 otherwise.
	 */
	public int applyDefaultDocPrintSettings() {
		return applyDefaultPrintSettings(false);
	}

	/**
	 * Set default feature settings
	 *
	 * @return 0 if processes without error, -1 otherwise.
	 */
	@Override
	public int applyDefaultFunctionSettings() {
		int ret = 0;
		// Document defaults are applied only if image defaults succeed.
		if (applyDefaultImgPrintSettings() != 0) {
			ret = -1;
		} else if (applyDefaultDocPrintSettings() != 0) {
			ret = -1;
		}
		return ret;
	}

	/**
	 * Apply default image print settings.<br>
	 *
	 * @return 0 if processes without error, -1 otherwise.
	 */
	public int applyDefaultImgPrintSettings() {
		return applyDefaultPrintSettings(true);
	}

	/**
	 * Get print function available border settings
	 *
	 * @return available border settings
	 */
	@Nullable
	public List<Integer> getAvailablePrintBorderSettings() {
		CLSSCapabilityResponsePrint capPrint = getCapPrint();
		if (capPrint != null) {
			return convertToList(capPrint.availableBorderSettings);
		} else {
			return null;
		}
	}

	/**
	 * Get print function available color settings
	 *
	 * @return available color settings
	 */
	@Nullable
	public List<Integer> getAvailablePrintColorSettings() {
		CLSSCapabilityResponsePrint capPrint = getCapPrint();
		if (capPrint != null) {
			return convertToList(capPrint.availableColorSettings);
		} else {
			return null;
		}
	}

	/**
	 * Get print function available duplex settings
	 *
	 * @return available duplex settings
	 */
	@Nullable
	public List<Integer> getAvailablePrintDuplexSettings() {
		CLSSCapabilityResponsePrint capPrint = getCapPrint();
		if (capPrint != null) {
			return convertToList(capPrint.availableDuplexSettings);
		} else {
			return null;
		}
	}

	/**
	 * Get print function available input bin settings
	 *
	 * @return available input bin settings
	 */
	@Nullable
	public List<Integer> getAvailablePrintInputBinSettings() {
		CLSSCapabilityResponsePrint capPrint = getCapPrint();
		if (capPrint != null) {
			return convertToList(capPrint.availableInputBinSettings);
		} else {
			return null;
		}
	}

	/**
	 * Get print function available load media settings
	 *
	 * @return available load media settings
	 */
	@Nullable
	public List<Integer> getAvailablePrintLoadMediaTypeSettings() {
		CLSSCapabilityResponsePrint capPrint = getCapPrint();
		if (capPrint != null) {
			return convertToList(capPrint.availableLoadMediaTypeSettings);
		} else {
			return null;
		}
	}

	/**
	 * Get print function available media settings
	 *
	 * @return available media settings
	 */
	@Nullable
	public List<Integer> getAvailablePrintMediaSettings() {
		CLSSCapabilityResponsePrint capPrint = getCapPrint();
		if (capPrint != null) {
			return convertToList(capPrint.availableMediaSettings);
		} else {
			return null;
		}
	}

	/**
	 * Get print function available paper gap settings
	 *
	 * @return available paper gap settings
	 */
	@Nullable
	public List<Integer> getAvailablePrintPaperGapSettings() {
		CLSSCapabilityResponsePrint capPrint = getCapPrint();
		if (capPrint != null) {
			return convertToList(capPrint.availablePaperGapSettings);
		} else {
			return null;
		}
	}

	/**
	 * Get total print function available quality setting
	 *
	 * @return available quality settings
	 */
	@Nullable
	public List<Integer> getAvailablePrintQualitySettings() {
		CLSSCapabilityResponsePrint capPrint = getCapPrint();
		if (capPrint != null) {
			return convertToList(capPrint.availableQualitySettings);
		} else {
			return null;
		}
	}

	/**
	 * Get print function available size settings details
	 *
	 * @return paper size details
	 */
	@Override
	public List<CLSSPaperSizeInfo> getAvailablePrintSizeDetails() {
		// The list is a fixed-size view backed by sizeinfo, so set() on it writes into the
		// capability data.
		return Arrays.asList(getCapPrint().sizeinfo);
	}

	/**
	 * Get total print function available size setting, regardless to other attribute setting (ex. media type, print border))
	 *
	 * @return available size settings
	 */
	@Override
	@Nullable
	public List<Integer> getAvailablePrintSizeSettings() {
		CLSSCapabilityResponsePrint capPrint = getCapPrint();
		if (capPrint != null) {
			return convertToList(capPrint.availableSizeSettings);
		} else {
			return null;
		}
	}

	/**
	 * Get default colormode in current configuration
	 *
	 * @return colormode settings(Unknown if it does not specified).
	 */
	public int getConfColormode() {
		// Returns 65535 when no configuration has been parsed.
		CLSSPrintSettingsInfo current;

		current = getConfPrint();
		if (current == null) {
			return 65535;
		}

		return current.colormode;
	}

	/**
	 * Get default border setting by specified conditions (papersize and mediatype) if exist.<br>
	 * Use this method to decide default border settings for border check box.
	 *
	 * @param paperSize  paper size
	 * @param media      media type
	 * @param borderType border type:Unknown, border, borderless
	 * @param terminalID term id:IMAGE or DOCUMENT
	 * @return default border settings
	 */
	public int getDefaultBorderSetting(int paperSize, int media, int borderType, int terminalID) throws Exception {
		int result = 65535;
		int sizeID;
		int mediaID;

		if (getCapPrint() == null || getCapPrint().sizeinfo == null || getCapPrint().mediainfo == null || paperSize < 0 || media < 0) {
			throw new Exception();
		}

		sizeID = getSizeID(paperSize);
		mediaID = getMediaID(media);
		// Image (2) prefers borderless, then border. Any other terminal prefers border, then
		// borderless. If neither is available, this throws.
		if (terminalID == 2) {
			if (getCapPrint().sizeinfo[sizeID].borderlessprintLength != 0 && getCapPrint().sizeinfo[sizeID].borderlessprintWidth != 0
					&& getCapPrint().mediainfo[mediaID].borderlessprintAvailable) {
				result = 2;
			} else if (getCapPrint().sizeinfo[sizeID].borderprintLength != 0 && getCapPrint().sizeinfo[sizeID].borderprintWidth != 0
					&& getCapPrint().mediainfo[mediaID].borderprintAvailable) {
				result = 1;
			} else {
				throw new Exception();
			}
		} else {
			if (getCapPrint().sizeinfo[sizeID].borderprintLength != 0 && getCapPrint().sizeinfo[sizeID].borderprintWidth != 0
					&& getCapPrint().mediainfo[mediaID].borderprintAvailable) {
				result = 1;
			} else if (getCapPrint().sizeinfo[sizeID].borderlessprintLength != 0 && getCapPrint().sizeinfo[sizeID].borderlessprintWidth != 0
					&& getCapPrint().mediainfo[mediaID].borderlessprintAvailable) {
				result = 2;
			} else {
				throw new Exception();
			}
		}

		// setting
		if (borderType == 1) {
			result = 1;
		}

		return result;
	}

	/**
	 * Get default borderless extension settings<br>
	 *
	 * @param borderType          border type
	 * @param borderlessExtension requested borderless extension
	 * @return default borderless extension
	 */
	public int getDefaultBorderlessExtension(int borderType, int borderlessExtension) throws Exception {
		int result = borderlessExtension;
		int i;

		if (getCapPrint() == null || getCapPrint().borderInfo == null) {
			throw new Exception();
		}

		// An unknown first entry means the device has no extension support. Only borderless
		// printing (2) gets an extension.
		if (getCapPrint().borderInfo[0].extension == 65535) {
			return 65535;
		}

		if (borderType != 2) {
			return 65535;
		}

		for (i = 0; i < getCapPrint().borderInfo.length; i++) {
			if (getCapPrint().borderInfo[i].extension == borderlessExtension) {
				break;
			}
		}

		// A requested value the device does not list falls back to the first entry. For example, a
		// request of 3 against entries {1, 2} returns 1.
		if (i == getCapPrint().borderInfo.length) {
			result = getCapPrint().borderInfo[0].extension;
		}

		return result;
	}

	/**
	 * Get default color setting by specified media type, that is supported color mode.
	 *
	 * @param media    media type
	 * @param colorIn  if supported: input color setting, else: color setting default
	 * @return default color setting
	 */
	public int getDefaultColorSetting(int media, int colorIn) throws Exception {
		int result = 65535;
		int mediaID;

		if (getCapPrint() == null || getCapPrint().mediainfo == null || media < 0) {
			throw new Exception();
		}

		mediaID = getMediaID(media);
		// Media with no color mode list yields unknown. A requested mode that is not listed yields
		// the first listed mode.
		if (getCapPrint().mediainfo[mediaID].colormodeID == null || getCapPrint().mediainfo[mediaID].colormodeID.length == 0) {
			result = 65535;
		} else {
			int i;
			for (i = 0; i < getCapPrint().mediainfo[mediaID].colormodeID.length; i++) {
				if (getCapPrint().mediainfo[mediaID].colormodeID[i] == colorIn) {
					break;
				}
			}
			if (i == getCapPrint().mediainfo[mediaID].colormodeID.length) {
				result = getCapPrint().mediainfo[mediaID].colormodeID[0];
			} else {
				result = colorIn;
			}
		}

		return result;
	}

	/**
	 * Get default duplex setting by specified paper size and media type, that is supported duplex mode.
	 *
	 * @param paperSize     paper size
	 * @param media         media type
	 * @param duplexModeIn  if supported: input duplex mode, else: duplex mode default
	 * @return default duplex mode
	 */
	public int getDefaultDuplexSetting(int paperSize, int media, int duplexModeIn) throws Exception {
		int result = 65535;
		int sizeID, mediaID;

		if (getCapPrint() == null || getCapPrint().sizeinfo == null || getCapPrint().mediainfo == null || paperSize < 0 || media < 0
				|| duplexModeIn == 65535) {
			throw new Exception();
		}

		sizeID = getSizeID(paperSize);
		mediaID = getMediaID(media);
		if (getCapPrint().mediainfo[mediaID].duplexID == null || getCapPrint().mediainfo[mediaID].duplexID.length == 0) {
			result = 65535;
		} else if (getCapPrint().mediainfo[mediaID].duplexID[0] == 65535) {
			result = 65535;
		} else {
			int i;
			for (i = 0; i < getCapPrint().mediainfo[mediaID].duplexID.length; i++) {
				if (getCapPrint().mediainfo[mediaID].duplexID[i] == duplexModeIn) {
					// A listed mode counts only when the size has non-zero duplex dimensions.
					// Otherwise the result falls back to 1, not to the first entry.
					if (getCapPrint().sizeinfo[sizeID].duplexprintLength != 0 && getCapPrint().sizeinfo[sizeID].duplexprintWidth != 0) {
						break;
					}
				}
			}
			if (i == getCapPrint().mediainfo[mediaID].duplexID.length) {
				result = 1;
			} else {
				result = duplexModeIn;
			}
		}

		return result;
	}

	/**
	 * Get default image correction setting
	 *
	 * @param image current print function (true:image, false:document)
	 * @param correctionIn if supported: input image correction setting, else: image correction default
	 * @return default image correction
	 */
	public int getDefaultImageCorrection(boolean image, int correctionIn) throws Exception {
		int result = 65535;

		if (getCapPrint() == null || getCapPrint().imageProcessPhoto == null || correctionIn == 65535) {
			throw new Exception();
		}

		// An unknown first entry means the device does not support the setting. Documents always
		// get unknown.
		if (getCapPrint().imageProcessPhoto.imagecorrection[0] == 65535) {
			result = 65535;
		} else if (!image) {
			result = 65535;
		} else {
			int i;
			for (i = 0; i < getCapPrint().imageProcessPhoto.imagecorrection.length; i++) {
				if (getCapPrint().imageProcessPhoto.imagecorrection[i] == correctionIn) {
					break;
				}
			}
			if (i == getCapPrint().imageProcessPhoto.imagecorrection.length) {
				result = getCapPrint().imageProcessPhoto.imagecorrection[0];
			} else {
				result = correctionIn;
			}
		}

		return result;
	}

	/**
	 * Get default print scaling setting<br>
	 *
	 * @param printScalingIn
	 *            default print scaling settings (1 or 2)
	 * @return default scaling setting
	 */
	public int getDefaultPrintScaling(int printScalingIn) throws Exception {
		int result = 65535;

		if (getCapPrint() == null) {
			throw new Exception();
		}

		if (!getCapPrint().availableFitToPaper) {
			result = 65535;
		} else if (printScalingIn == 2 || printScalingIn == 1) {
			result = printScalingIn;
		}

		return result;
	}

	/**
	 * Get default shapness setting
	 *
	 * @param image current print function (true:image, false:document)
	 * @param sharpnessIn if supported: input sharpness setting, else: sharpness default
	 * @return default sharpness
	 */
	public int getDefaultSharpness(boolean image, int sharpnessIn) throws Exception {
		int result = 65535;

		if (getCapPrint() == null || getCapPrint().imageProcessPhoto == null || sharpnessIn == 65535) {
			throw new Exception();
		}

		// An unknown first entry means the device does not support the setting. Documents always
		// get unknown.
		if (getCapPrint().imageProcessPhoto.sharpness[0] == 65535) {
			result = 65535;
		} else if (!image) {
			result = 65535;
		} else {
			int i;
			for (i = 0; i < getCapPrint().imageProcessPhoto.sharpness.length; i++) {
				if (getCapPrint().imageProcessPhoto.sharpness[i] == sharpnessIn) {
					break;
				}
			}
			if (i == getCapPrint().imageProcessPhoto.sharpness.length) {
				result = getCapPrint().imageProcessPhoto.sharpness[0];
			} else {
				result = sharpnessIn;
			}
		}

		return result;
	}

    @Override
    public String getDeviceHash() {
        // The hash depends only on model name and MAC address, so a change to either gives a
        // different hash. The bytes use the platform default charset.
        String id = getModelName() + "_" + getMacAddress();

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Returns null when MD5 is unavailable.
            return null;
        }
        md.update(id.getBytes());

        StringBuilder result = new StringBuilder();
        byte[] bytes = md.digest();
        for (byte b : bytes) {
            // Masking avoids sign extension, and zero padding keeps each byte at two lowercase hex
            // digits, so the 16-byte MD5 digest becomes 32 characters.
            result.append(String.format("%1$02x", b & 0xFF));
        }

        return result.toString();
    }

	/**
	 * Get print settings for document Printer setting information<br>
	 *
	 * @return current document print settings
	 */
	public PrintSettings getDocPrintSettings() {
		return mDocPrintSettings;
	}

	/**
	 * Get image print settings for image Printer setting information<br>
	 *
	 * @return current image print settings
	 */
	public PrintSettings getImgPrintSettings() {
		return mImgPrintSettings;
	}

    @Override
    public byte[] getMacAddressBinary() {
        return NetUtils.parseMac(getMacAddress());
    }

	/**
	 * Get media type ID for specified media type.<br>
	 *
	 * @param media
	 *            media type
	 * @return media type ID
	 */
	public int getMediaID(int media) throws Exception {
		// Returns the index into mediainfo, not the media value; the first match wins. It throws
		// when the media is not listed.
		int i;

		for (i = 0; i < getCapPrint().mediainfo.length; i++) {
			if (getCapPrint().mediainfo[i].papertypeID == media) {
				break;
			}
		}
		if (i == getCapPrint().mediainfo.length) {
			throw new Exception();
		}

		return i;
	}

	/**
	 * Get paper size ID for specified paper size.<br>
	 *
	 * @param size
	 *            size paper size
	 * @return paper size ID
	 */
	public int getSizeID(int size) throws Exception {
		// Returns the index into sizeinfo, not the size value; the first match wins. It throws
		// when the size is not listed.
		int i;

		for (i = 0; i < getCapPrint().sizeinfo.length; i++) {
			if (getCapPrint().sizeinfo[i].papersizeID == size) {
				break;
			}
		}
		if (i == getCapPrint().sizeinfo.length) {
			throw new Exception();
		}

		return i;
	}

	/**
	 * Check whether this object is consistent with the specific printable setting<br>
	 *
	 * @param settings print settings to check
	 * @return true: print setting is printable, false: print setting is not printable
	 */
	@SneakyThrows
	public boolean isPrintableSettings(PrintSettings settings) {
		if (settings == null) {
			throw new IllegalArgumentException("settings cannot be null");
		}

		boolean ret = false;
		// Zero or negative copies are never printable, and the capability is not consulted.
		if (settings.copies > 0) {
			CLSSCapabilityResponsePrint capPrint = getCapPrint();

			if (capPrint != null) {
				CLSSPrintSettingsInfo info = new CLSSPrintSettingsInfo();

				// Fields that PrintSettings does not carry get fixed filler values. 4294967295L is
				// the largest unsigned 32-bit value.
				info.set(settings.paperSize, settings.media, settings.border, settings.color, settings.duplex, settings.quality, settings.inputBin,
						settings.paperGap, settings.loadMediaType, settings.multitrayType, settings.multitrayPos,
						65535, 65535, 65535, settings.colorModeIntent, 65535,
						Integer.MAX_VALUE, Integer.MAX_VALUE, 4294967295L, 4294967295L, 65535,
						65535, 65535, 65535, 65535, 65535,
						4294967295L, 4294967295L,
						settings.imageCorrection, settings.sharpness, settings.printScaling, settings.borderlessExtension, 4294967295L);

				ret = capPrint.isPrintableSettings(info, 1, mXmlCapPrint) == 1;
			}
		}
		return ret;
	}

	@Override
	public void load(SharedPreferences prefs) {
		super.load(prefs);

		if (prefs == null) {
			throw new IllegalArgumentException("prefs and printer cannot be null");
		}

		// Stored fields are loaded first, and conversion may then overwrite them with fresh
		// defaults and save again.
		PrefsBinder.loadFromPrefs(prefs, "", this);

		convertObsoletePreferences(prefs);
	}

	/**
     * Parse the saved Xml Print information<br>
     *
     * @return 0 if processes without error, -5 otherwise.
     */
	public int parseCapabilities() {
		setProtocols();

		// Clearing every flag makes each parse call below run again instead of reusing earlier
		// results.
		mXmlCapEisParsed = mXmlConfDeviceParsed = mXmlCapDeviceParsed = mXmlConfPrintParsed = mXmlCapPrintParsed = false;

    	parseXmlCapPrintIfNecessary(1);
    	parseXmlCapDeviceIfNecessary();
    	parseXmlCapEisIfNecessary();
    	parseXmlConfPrintIfNecessary(1);
    	parseXmlConfDeviceIfNecessary();

		if (getCapPrint() != null && getCapPrint().availableInputBinSettings != null) {
			// A device offering input bin 39 is reported as an error
			for (int settings : getCapPrint().availableInputBinSettings) {
				if (settings == 39) {
					return -5;
				}
			}
		}
		// The extension flag is not required for success.
		if (mXmlCapPrintParsed && mXmlConfPrintParsed && mXmlCapDeviceParsed && mXmlConfDeviceParsed) {
			return 0;
		}

		return -5;
	}

	@Override
	public void save(SharedPreferences prefs) {
		super.save(prefs);
		SharedPreferences.Editor edit = prefs.edit();
		// save stamps the current version as well, so saved preferences skip conversion on the
		// next load.
		edit.putInt(PREF_PRINTER_SDK_VERSION, 40000);
		edit.apply();
	}

	public void saveFunctionSettings(SharedPreferences prefs) {
		if (prefs == null) {
			throw new IllegalArgumentException("prefs and printer cannot be null");
		}
		SharedPreferences.Editor e = prefs.edit();
		// Only fields of this class are written, with an empty key prefix.
		PrefsBinder.saveValue(e, "", this.getClass(), this, 2);
		e.apply();
	}
}
