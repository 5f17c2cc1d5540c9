package jp.co.fenrovex.android.genie.pdf;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import jp.co.fenrovex.android.genie.MediaInchBox;

/**
 * Information for determining the PDF file.
 *
 */
public class PDFDocument {
	private static final int IDX_ENCRYPTION_HQ_OK = 0;
	private static final int IDX_ENCRYPTION_LQ_LIMIT = 1;
	private static final int IDX_ENCRYPTION_NOT_ALLOWED = 2;
	private static final int IDX_ENCRYPTION_UNDEFINED = -1;

	private File file_;
	private int numPages_;
	private String password_;
	private List<MediaInchBox> mediaInchBoxArray_;
	private boolean aes256_;
	private boolean needUserPassword_;
	private PrintableFlag printableFlag_;

	static {
		// Loaded once, when the class loads, so the jni* methods are bound before any constructor
		// can call them.
		System.loadLibrary("genie");
	}

	/**
	 * Constructor.
	 * Simple check of the target file.
	 * And it is confirmed that the file with a PASSWORD is not.
	 * @param file - target file.
	 * @throws PDFException
	 *
	 */
	public PDFDocument(File file) throws PDFException {
		if (file == null ||
			!file.isFile() ||
			file.length() <= 0 ||
			!file.canRead()) {
			throw new PDFException(PDFException.ErrorCode.CNPL_ERROR_INVALID_ARGUMENT, "Invalid file.");
		}
		this.numPages_ = 0;

		// This constructor never succeeds for a password-protected file; both branches throw.
		// isPrintNotAllowed() is false while printableFlag_ is still null, so that case gives
		// OPEN_PASSWORD_NEEDED.
		if (jniHasPasswordSecurity(file.getAbsolutePath())) {
			if (isPrintNotAllowed()) {
				throw new PDFException(PDFException.ErrorCode.CNPL_ERROR_PRINT_NOT_ALLOWED,
									   "Print not allowed without owner password.");
			}
			else {
				throw new PDFException(PDFException.ErrorCode.CNPL_ERROR_OPEN_PASSWORD_NEEDED,
						   			   "need user password for open.");
			}
		}
		else {
			// file_ is assigned only on success. A thrown constructor leaves no object behind.
			this.file_ = file;
			this.password_ = null;
		}
	}

	/**
	 * Constructor.
	 * The file and the PASSWORD to be set.
	 * @param file - target file.
	 * @param pass - password.
	 * @throws PDFException
	 */
	public PDFDocument(File file, String pass)  throws PDFException {
		if (file == null ||
			!file.isFile() ||
			file.length() <= 0 ||
			!file.canRead()) {
			throw new PDFException(PDFException.ErrorCode.CNPL_ERROR_INVALID_ARGUMENT, "Invalid file.");
		}
		// Only null is rejected. An empty password is passed on to the native check.
		if (pass == null) {
			throw new PDFException(PDFException.ErrorCode.CNPL_ERROR_INVALID_ARGUMENT, "Invalid password.");
		}

		this.numPages_ = 0;

		if (!jniIsCorrectPassword(file.getAbsolutePath(), pass)) {
			throw new PDFException(PDFException.ErrorCode.CNPL_ERROR_PASSWORD_WRONG, "Wrong password.");
		}
		else {
			this.file_ = file;
			this.password_ = pass;
		}
	}

	/**
	 * Calculated the size of all the pages.
	 * Native method through the native layer.
	 * @throws PDFException
	 */
	private void calcMediaInchBox() throws PDFException {
		// The list is filled at most once. Later calls reuse it until the object is dropped.
		if (mediaInchBoxArray_ != null) {                   // already done
			return;
		}
		if (!jniCalcAllPageSize(file_.getAbsolutePath(), password_)) {
			throw new PDFException(PDFException.ErrorCode.CNPL_ERROR_GENERAL, "Can't get page info");
		}
	}

	/**
	 * Check AES256 encryption.
	 * @return true: AES256
	 *         false: not AES256
	 */
	private boolean isAes256() {
		return aes256_;
	}
	private void setAes256(boolean aes256) {
		this.aes256_ = aes256;
	}

	/**
	 * Setting the value in the form of the size of the page.
	 * Native method in the native layer to.
	 * @param mediaInchBoxArray - Information for each page of the specified MediaInchBox array.
	 *                            MediaInchBox array.
	 */
	private void setMediaInchBoxArrayNative(MediaInchBox[] mediaInchBoxArray) {
		// Copies the array into a new list, so later changes to the array do not affect
		// mediaInchBoxArray_.
		mediaInchBoxArray_ = new ArrayList<>(mediaInchBoxArray.length);
		for (int i = 0; i < mediaInchBoxArray.length; ++i) {
			mediaInchBoxArray_.add(i, mediaInchBoxArray[i]);
		}
	}

	/**
	 * Check the need for entering PASSWORD.
	 * @return true: Need for entering PASSWORD.
	 *         false: Do not want to enter PASSWORD.
	 */
	public boolean isNeedUserPassword() {
		return needUserPassword_;
	}
	private void setNeedUserPassword(boolean dataChange) {
		this.needUserPassword_ = dataChange;
	}


	/**
	 * Set the page number.
	 * @param page - Page number.
	 */
	private void setNumPages(int page) {
		this.numPages_ = page;
	}

	/**
	 *  Set the PDF information.
	 * @param numPages - numPages
	 * @param printableFlag - printableFlag
	 * @param aes256 - aes256
	 * @param needUserPassword - needUserPassword
	 */
	private void setPdfInfoByNative(int numPages, int printableFlag, boolean aes256, boolean needUserPassword) {
		setNumPages(numPages);
		setPrintableFlag(printableFlag);
		setAes256(aes256);
		setNeedUserPassword(needUserPassword);
	}

	/**
	 * Set the printable flags.
	 * @param printableFlagValue
	 */
	private void setPrintableFlag(int printableFlagValue) {
		// Checked first so that an unknown value gives the "Invalid printableFlag" message.
		// Example: 3 is not in the map and throws.
		if (PrintableFlagUtil.containsValue(printableFlagValue)) {
			printableFlag_ = PrintableFlagUtil.enumOf(printableFlagValue);
		}
		else {
			throw new IllegalArgumentException("Invalid printableFlag");
		}
	}

	/**
	 * Get the file object.
	 * @return file.
	 */
	public File getFile() {
		return file_;
	}

	/**
	 * Obtain the MediaInchBox from the specified page.</br>
	 * Page start with 1 as the origin.
	 * @param pageNum - specified page number.
	 * @return mediaInchBox - a specified page mediaInchBox.
	 * @throws PDFException
	 */
	public MediaInchBox getMediaInchBox(int pageNum) throws PDFException {
		// Pages are 1-based. Example: with numPages_ = 3, pages 1 to 3 are valid and page 3 reads
		// index 2. With numPages_ still 0, every page number is rejected.
		if (pageNum <= 0 || numPages_ < pageNum) {
			throw new PDFException(PDFException.ErrorCode.CNPL_ERROR_INVALID_ARGUMENT, "Invalid page num.");
		}
		calcMediaInchBox();
		return mediaInchBoxArray_.get(pageNum - 1);
	}

	/**
	 * Get all the pages of the MediaInchBox.
	 * @return List mediaInchBox - MediaInchBox array.
	 * @throws PDFException
	 */
	public List<MediaInchBox> getMediaInchBoxAllPages() throws PDFException {
		calcMediaInchBox();
		// Returns the internal list itself, so callers that modify it change what later calls see.
		return mediaInchBoxArray_;
	}

	/**
	 * Get the number of pages.
	 * @return int pagNum - Page count.
	 */
	public int getNumPages() {
		return numPages_;
	}

	/**
	 * Get the PASSWORD.
	 * @return String password - File password.
	 */
	public String getPassword() {
		return password_;
	}

	/**
	 * Get the printable flags.
	 * @return enum PrintableFlag - printable flag.
	 */
	public PrintableFlag getPrintableFlag() {
		return printableFlag_;
	}

	/**
	 * Get whether the printing is not authorized.
	 * @return boolean - true: The not authorization printing.
	 *                   false: The authorization printing possible.
	 */
	public  boolean isPrintNotAllowed() {
		// false while printableFlag_ is null, that is, before the flag has been set.
		return (printableFlag_ == PrintableFlag.ENCRYPTION_NOT_ALLOWED);
	}

	/**
	 * Native layer access: page size calculation, password security check
	 * and password verification.
	 * @return true:  Success.
	 *         false: Failure.
	 */
	private native boolean jniCalcAllPageSize(String pdfFilePath, String password);
	private native boolean jniHasPasswordSecurity(String pdfFilePath);
	private native boolean jniIsCorrectPassword(String filePath, String password);



	/* -------------------------------------------------------------------------*/
	// Printable Flag
	/* -------------------------------------------------------------------------*/
	/**
	 * Printable flags.
	 */
	public enum PrintableFlag {
		ENCRYPTION_HQ_OK,
		ENCRYPTION_LQ_LIMIT,
		ENCRYPTION_NOT_ALLOWED,
	}
	/**
	 *  Translation class for printable flags enum.
	 */
	static public class PrintableFlagUtil {
		/**
		 * Every enum constant needs an entry with a distinct value. enumOf() calls
		 * get(v).equals(), which needs a non-null value for each constant.
		 */
		private static EnumMap<PrintableFlag, Integer> PrintableFlagMap = new EnumMap<>(PrintableFlag.class);
		static {
			PrintableFlagMap.put(PrintableFlag.ENCRYPTION_HQ_OK, IDX_ENCRYPTION_HQ_OK);
			PrintableFlagMap.put(PrintableFlag.ENCRYPTION_LQ_LIMIT, IDX_ENCRYPTION_LQ_LIMIT);
			PrintableFlagMap.put(PrintableFlag.ENCRYPTION_NOT_ALLOWED, IDX_ENCRYPTION_NOT_ALLOWED);
		}
		public static boolean containsValue(Integer value) {
			return PrintableFlagMap.containsValue(value);
		}
		/**
		 * Linear scan over the enum constants. Any value other than 0, 1 or 2 throws.
		 */
		public static PrintableFlag enumOf(Integer type) {
			for (PrintableFlag v : PrintableFlag.values()) {
				if (PrintableFlagMap.get(v).equals(type)) {
					return v;
				}
			}
			throw new IllegalArgumentException("Input Value not found in PrintableFlag.");
		}
	}
}
