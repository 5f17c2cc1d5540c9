/*
 * Copies each URI in uris into the directory returned by CNMLPathUtil.getPath(8), gives each copy
 * a name that has an extension, and reports the resulting FileEntry list once through listener.
 * run takes the URIs in order. For each one it takes a name from the local path or the URI lookup,
 * repairs the name with resolveFileName, gets a target path, copies the bytes and, when
 * registerMedia is set and the name is in DialogUtils.heifTypes, converts the copy through
 * ImageSaver. Result codes are 0 for success, 1 for failure and 2 for cancellation, and any
 * nonzero code yields a null list. listener must be set before run starts.
 */
package app.files2;

import print.ui.DialogUtils;

import app.exif.ImageData;
import app.exif.ImageSaver;
import app.document.FileEntry;
import app.document.PrintableFile;

import android.content.ContentResolver;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.fenrovex.android.cnml.common.CNMLACmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

/**
 * 外部から取得したファイルをアプリのディレクトリに
 * 取り込むオペレーション。
 */
public final class ImportFilesOperation extends CNMLOperation
{
	/**
	 * Source URIs are processed in list order; null entries are skipped, and an empty list makes
	 * run report code 1 at once.
	 */
	public final ArrayList<Uri> uris;
	public final boolean registerMedia;
	/**
	 * Only one of the two onResult calls in run is reached, so each run gives at most one
	 * callback; if this is left null, the results are dropped.
	 */
	public ResultListener listener = null;

	public ImportFilesOperation(ArrayList<Uri> uris, boolean registerMedia) {
		this.uris = uris;
		this.registerMedia = registerMedia;
	}

	// Detect file names with a file extension.
	public static boolean isValidFileName(String fileName) {
		if (fileName == null) {
			return false;
		}

		String []fileNames = CNMLFileUtil.convertFileName(fileName);

		// True only when convertFileName returns exactly two parts and neither is empty; a null
		// name is rejected before the call.
		return (fileNames.length == 2) && !CNMLJCmnUtil.isEmpty(fileNames[0])
				&& !CNMLJCmnUtil.isEmpty(fileNames[1]);
	}

	/**
	 * Returns the normalized name when it is already valid. Otherwise it tries a name derived from
	 * the URI, then the name with an extension from the detected file type appended. It returns
	 * null when the input is null or the name is still invalid after those attempts.
	 */
	public final String resolveFileName(Uri fileUri, String uriString, String fileName) {
		if (fileName == null) {
			return null;
		}

		fileName = CNMLFileUtil.normalizeFineName(fileName);
		if (!isValidFileName(fileName)) {
			String uriDummyFileName = CNMLACmnUtil.getUriDummyFileName(MyApplication.getAppContext(), Uri.parse(uriString), fileName);
			// The URI-derived name is used only when it is non-empty and differs from the current
			// name; an identical result falls through to the content-type guess.
			if (!CNMLJCmnUtil.isEmpty(uriDummyFileName) && (fileName != null) && !fileName.equals(uriDummyFileName)) {
				CNMLACmnLog.outObjectInfo(
						2, this, "changeFileName", "MIME Type → 拡張子");
				fileName = uriDummyFileName;
			} else {
				// Falls back to the detected type of the file's bytes: the type is mapped to an
				// extension and appended, and if no extension is found the name is unchanged and
				// the recheck below rejects it.
				String fileTypeExtension = CNMLFileUtil.fileTypeToExt(
						CNMLFileUtil.binaryToFileType(MyApplication.getAppContext(), fileUri));

				if (!CNMLJCmnUtil.isEmpty(fileTypeExtension)) {
					fileName += fileTypeExtension;

					CNMLACmnLog.outObjectInfo(
							2, this, "changeFileName", "バイナリ → 拡張子");
				}
			}
			if (!isValidFileName(fileName)) {
				return null;
			}
		}

		return fileName;
	}

	@Override
	public final void run() {
		ArrayList<FileEntry>fileRecords = new ArrayList<>();
		String cacheDirPath = CNMLPathUtil.getPath(8);
		// Starts as failure and becomes 0 only when a target directory exists and there is at
		// least one URI; otherwise the listener gets a null list with code 1.
		int resultCode = 1;
		if ((cacheDirPath != null) && !CNMLJCmnUtil.isEmpty(this.uris)) {
			resultCode = 0;
		}

		if (resultCode != 0) {
			if (this.listener != null) {
				this.listener.onResult(null, resultCode);
			}

			return;
		}

		try {
			for (Uri fileUri : this.uris) {
				// Cancellation is checked before each URI, so a file already being copied finishes
				// first; code 2 then discards every entry collected so far.
				if (isCanceled()) {
					resultCode = 2;
					break;
				}

				if (fileUri == null) {
					continue;
				}

				String uriString = fileUri.toString();
				String filePath;
				// A content URI is resolved to a file path where possible; any other URI is used
				// in its string form.
				if (uriString.startsWith("content://")) {
					filePath = CNMLACmnUtil.getUriPath(
							MyApplication.getAppContext(), Uri.parse(uriString));
				} else {
					filePath = uriString;
				}

				// URIのパスのファイルが存在する場合、パスからファイル名を作成する
				String fileName = "";
				if ((filePath != null) && !filePath.startsWith("content://") &&
						CNMLACmnUtil.isFileExists(MyApplication.getAppContext(), Uri.parse(Uri.encode(filePath)))) {
					// lastIndexOf returns -1 when there is no separator, which leaves the name
					// empty and sends it to the URI name lookup below.
					int index = filePath.lastIndexOf(File.separator);
					if ((0 <= index) && (index < filePath.length())) {
						fileName = filePath.substring(index + 1);
					}
				}

				// ファイル名がない場合 CNMLACmnUtil.getUriFileName からファイル名を取得する
				if (fileName.length() == 0) {
					fileName = CNMLACmnUtil.getUriFileName(MyApplication.getAppContext(),
							Uri.parse(uriString), MyApplication.getAppContext().getResources().getString(R.string.CNXB_COPY_FILE_NAME));
				}

				fileName = this.resolveFileName(fileUri, uriString, fileName);
				// One file that cannot be named fails the whole batch with code 1 rather than
				// being skipped.
				if (CNMLJCmnUtil.isEmpty(fileName)) {
					resultCode = 1;
					break;
				}

				String createdFilePath = cacheDirPath + File.separator + fileName;
				// A null path from createEmptyFilePath stops the batch with code 1 before any
				// bytes are copied.
				createdFilePath = CNMLFileUtil.createEmptyFilePath(createdFilePath);
				if (createdFilePath == null) {
					resultCode = 1;
					break;
				}

				// copyFile's own return value becomes the result code, so a copy failure ends the
				// batch with whatever nonzero value it returns.
				resultCode = CNMLFileUtil.copyFile(MyApplication.getAppContext(), Uri.parse(uriString), createdFilePath);
				if (resultCode != 0) {
					break;
				}

				File targetFile = new File(createdFilePath);
				FileEntry resultFileItem = new PrintableFile(targetFile);
				resultFileItem.cachedName = fileName;
				// Conversion runs only when registerMedia is set and the copied file's lowercased
				// name is contained in DialogUtils.heifTypes.
				if (this.registerMedia && (resultFileItem.fileInfo != null) &&
						DialogUtils.heifTypes.contains(resultFileItem.fileInfo.name.toLowerCase())) {
					ContentResolver contentResolver = MyApplication.getAppContext().getContentResolver();
					ImageSaver imageSaver = new ImageSaver(contentResolver);

					File rawCapture = new File(resultFileItem.getCanonicalPath());
					Uri inputUri = Uri.fromFile(rawCapture);
					ImageData data = new ImageData(inputUri);

					data.load(contentResolver);

					// saveImage must succeed and must set data.outputUri; if either fails, the
					// batch ends with code 1.
					if (!imageSaver.saveImage(data)) {
						resultCode = 1;
						break;
					}

					Uri outputUri = data.outputUri;
					if (outputUri == null) {
						resultCode = 1;
						break;
					}

					String outputFilePath = outputUri.getPath();
					// The output path must map to a known file type with an extension, otherwise
					// the converted file is rejected.
					String fileTypeExtension = CNMLFileUtil.fileTypeToExt(CNMLFileUtil.pathToFileType(outputFilePath));
					if ((outputFilePath == null) || CNMLJCmnUtil.isEmpty(fileTypeExtension)) {
						resultCode = 1;
						break;
					}

					try {
						String sourceFilePath = data.outputUri.getPath();
						// The date tag is read from inputUri's file, which is the copy, and
						// written into outputUri's file, which is the conversion, despite the
						// source and destination names.
						String destinationFilePath = inputUri.getPath();

						if ((destinationFilePath != null) && (sourceFilePath != null)) {
							ExifInterface inExif  = new ExifInterface(destinationFilePath);
							ExifInterface outExif = new ExifInterface(sourceFilePath);

							String inTagDate = inExif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
							// Only DateTimeOriginal is carried across, and saveAttributes runs
							// only when the copy has that tag.
							if (inTagDate != null) {
								outExif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, inTagDate);
								outExif.saveAttributes();
							}
						}
					} catch (IOException e) {
						e.toString();
					}

					File outputFile = new File(outputFilePath);
					// The entry is replaced by one for the converted file, but it keeps the name
					// resolved for the copy.
					resultFileItem = new PrintableFile(outputFile);
					resultFileItem.cachedName = fileName;
					// fileInfo.timestamp holds the file length, see FileEntry.
					long lastModified = rawCapture.length();
					if (resultFileItem.fileInfo != null) {
						resultFileItem.fileInfo.timestamp = lastModified;
					}
				}
				fileRecords.add(resultFileItem);
			}
		} catch (Exception e) {
			resultCode = 1;
			CNMLACmnLog.out(e);
		}

		// Checked again after the loop, so a cancel during the last file still reports 2 even if
		// that file was copied successfully.
		if (isCanceled()) {
			resultCode = 2;
		}

		if (resultCode != 0) {
			fileRecords = null;
		}

		if (this.listener != null) {
			this.listener.onResult(fileRecords, resultCode);
		}
	}

	/**
	 * Receives the entries in URI order, without the null URIs, together with code 0, or null
	 * together with a nonzero code.
	 */
	public interface ResultListener
	{
		void onResult(ArrayList<FileEntry> fileRecords, int errorCode);
	}
}
