/*
 * Base for attachment stores that copy files into a directory and track the copies as
 * PrintJobQueue entries. The String constructor sets up an empty list and a directory path; the
 * EntryList constructor keeps the given list and a PrinterValidator built from it. The casts in
 * addAttachment and removeAttachments assume the String constructor's field types. addAttachment
 * copies a file into the directory and appends a successful copy to the list; removeAttachments
 * deletes every listed file and empties the list.
 */
package print.attachments;

import android.content.res.Resources;
import android.net.Uri;

import barcode.ChecksumException;
import barcode.NotFoundException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.fenrovex.android.cnml.common.CNMLACmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import print.job.PrintJobQueue;

import validation.PrinterValidator;

public abstract class AttachmentStore {

	/**
	 * Each subclass shown returns the directory path given to its constructor.
	 */
	public abstract String getDirectory() throws ChecksumException, NotFoundException;


	// Holds the attachment list, or the entry list passed to the other constructor.
	public final Cloneable entries;
	// Holds the directory path, or a validator built from the entry list.
	public final Object directory;

	public AttachmentStore(geometry.EntryList entries) {
		this.entries = entries;
		this.directory = new PrinterValidator(entries);
	}

	public AttachmentStore(String directory) {
		this.entries = new ArrayList<PrintJobQueue>();
		this.directory = directory;
	}

	@SuppressWarnings("unchecked")
	public int removeAttachments() {
		ArrayList<PrintJobQueue> list = (ArrayList<PrintJobQueue>) entries;
		int result = -1;
		try {
			result = 0;
			for (Iterator<PrintJobQueue> iterator = list.iterator(); iterator.hasNext();) {
				PrintJobQueue info = iterator.next();
				boolean f = CNMLFileUtil.removeFile(info.currentPath);
				if (f) {
					iterator.remove();
				}
				else {
					result = -1;
				}
			}

		}
		catch (Exception e) {
			CNMLACmnLog.out(e);
			result = -1;
		}
		finally {
			list.clear();
		}

		return result;
	}

	@SuppressWarnings("unchecked")
	public int addAttachment(PrintJobQueue item) {
		int result = -1;
		if (item == null) {
			return result;
		}
		String dirPath = (String) this.directory;
		if (dirPath == null) {
			return result;
		}

		try {
			int status = 0;
			switch (item.code) {
				// Only attachments with this code are copied into the local directory.
				case 101:
					PrintJobQueue info = new PrintJobQueue(item.code, item.count, item.name);
					String localPath = null;
					String path = item.currentPath;
					// A content URI is resolved to a file path first so a file name can be taken
					// from it.
					if (path != null && path.startsWith("content://")) {
						Uri orgUri = Uri.parse(path);
						path = CNMLACmnUtil.getUriPath(MyApplication.getAppContext(), orgUri);
					}
					String localName = "";

					// Taken from the last separator onward, so the name keeps a leading separator:
					// "/sdcard/a.pdf" gives "/a.pdf", which baseName trims to "a.pdf".
					if (path != null && !path.startsWith("content://")) {
						boolean f = CNMLACmnUtil.isFileExists(MyApplication.getAppContext(), Uri.parse(Uri.encode(path)));
						if (f) {
							int pos = path.lastIndexOf(File.separator);
							if (pos >= 0 && pos < path.length()) {
								localName = path.substring(pos);
							}
						}
					}
					// Falls back to the file name the URI reports, with the resource default name
					// as its fallback.
					if (localName == null || localName.length() <= 0) {
						Resources resources = MyApplication.getAppContext().getResources();
						String defFileName = resources.getString(R.string.attachment_store_def_file_name);
						localName = CNMLACmnUtil.getUriFileName(MyApplication.getAppContext(), Uri.parse(item.currentPath), defFileName);
					}

					// Strips any directory part and rejects "." and "..", so the name stays a
					// single entry inside dirPath.
					localName = baseName(localName);
					if (localName.length() <= 0) {
						localName = MyApplication.getAppContext().getResources().getString(R.string.attachment_store_def_file_name);
					}

					localPath = dirPath + File.separator + localName;
					localPath = CNMLFileUtil.createEmptyFilePath(localPath);

					// A null path from createEmptyFilePath counts as a failure.
					if (localPath != null){
						// copyFile reports failure with a nonzero result; for content URIs a
						// second copy through the app context is tried.
						boolean isPathCopyFalse = (CNMLFileUtil.copyFile(item.currentPath, localPath) != 0);
						if (isPathCopyFalse && item.currentPath != null && item.currentPath.startsWith("content://")){
							isPathCopyFalse = (CNMLFileUtil.copyFile(MyApplication.getAppContext(), Uri.parse(item.currentPath), localPath) != 0);
						}

						if(isPathCopyFalse){
							status = -1;
						}
						else
						{
							((ArrayList<PrintJobQueue>) this.entries).add(info);
						}
					}
					else{
						status = -1;
					}

					info.addJob(localPath);

					break;
				default:
					break;
			}
			result = status;
		}
		catch (Exception e) {
			CNMLACmnLog.out(e);
		}
		return result;
	}

	/**
	 * Returns the last path element, or "" for null, "." or ".."; for example "../x" gives "x".
	 */
	private static String baseName(String name) {
		if (name == null) {
			return "";
		}
		String base = new File(name).getName();
		if (base.equals(".") || base.equals("..")) {
			return "";
		}
		return base;
	}

}
