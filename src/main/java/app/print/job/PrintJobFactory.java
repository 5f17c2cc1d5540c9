/*
 * Turns a printer, its settings and a file list into a PrintJob2 session. isSupported checks the
 * three argument types, and createSession then casts them, validates the file list and copy count,
 * copies each print setting into a new PrintSettings, and fills the remaining job fields from
 * values queried on the PrintDevice.
 */
package app.print.job;

import android.content.Context;

import print.session.BaseSession;
import print.session.JobPayload;
import app.print.session.EmptyCallback;
import app.print.session.PrintJob2;
import app.printsettings.PrintDevice;
import app.printsettings.PrintSettings;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterMarker;

/**
 * Both methods trust isSupported: createSession casts its arguments without checking them, so callers
 * must get true from isSupported first.
 */
public final class PrintJobFactory extends EmptyCallback {
	@Override 
	public final boolean isSupported(PrinterDevice printer, PrinterMarker marker, JobPayload data) {
		// Null arguments fail instanceof, so they are rejected here rather than failing in
		// createSession.
		return printer instanceof PrintDevice && marker instanceof PrintSettings && data instanceof PrintJobPayload;
	}
	
	/**
	 * Throws IllegalArgumentException for an empty file list or for a copy count of zero or less.
	 */
	@Override 
	public final BaseSession createSession(Context context, PrinterDevice printer, PrinterMarker marker, JobPayload data) {
		PrintDevice p = (PrintDevice) printer;
		PrintSettings s = (PrintSettings) marker;
		// The payload value is cast to a raw ArrayList, and its element types are not checked
		// here.
		ArrayList files = (ArrayList) data.value;

		if (p == null || s == null) {
			throw new IllegalArgumentException("printer and settings cannot be null");
		} else if (files.size() == 0) {
			throw new java.lang.IllegalArgumentException("files must contain at least one file");
		} else if (s.copies <= 0) {
			throw new java.lang.IllegalArgumentException("Invalid print settings: copies must be larger than 0");
		}

		PrintJob2 job = new PrintJob2();

		job.context = context;
		job.protocolType = p.getInterfaceType();
		job.protocolId = p.getProtocolPrinting();
		job.address = p.getIpAddress();
		// job.copies takes the number of files, while the requested copy count goes into
		// job.settings.copies.
		job.copies = files.size();
		// A separate PrintSettings object is built, so later changes to the caller's settings do
		// not reach the job.
		job.settings = new PrintSettings(0);
		{
			// Defaults first, then every value is copied from the given settings.
			job.settings.copies = 1;
			job.settings.paperSize = -1;
			job.settings.media = -1;
			job.settings.border = -1;
			job.settings.color = -1;
			job.settings.duplex = -1;
			job.settings.autoSetting = -1;
			job.settings.quality = -1;
			job.settings.inputBin = -1;
			job.settings.paperGap = -1;
			job.settings.loadMediaType = -1;
			job.settings.multitrayType = -1;
			job.settings.multitrayPos = -1;
			job.settings.imageCorrection = 65535;
			job.settings.sharpness = 65535;
			job.settings.printScaling = 65535;
			job.settings.borderlessExtension = 65535;
			job.settings.colorModeIntent = 65535;
			job.settings.sameSize = 0;
			job.settings.copies = s.copies;
			job.settings.paperSize = s.paperSize;
			job.settings.media = s.media;
			job.settings.border = s.border;
			job.settings.color = s.color;
			job.settings.duplex = s.duplex;
			job.settings.autoSetting = s.autoSetting;
			job.settings.quality = s.quality;
			job.settings.inputBin = s.inputBin;
			job.settings.paperGap = s.paperGap;
			job.settings.loadMediaType = s.loadMediaType;
			job.settings.multitrayType = s.multitrayType;
			job.settings.multitrayPos = s.multitrayPos;
			job.settings.imageCorrection = s.imageCorrection;
			job.settings.sharpness = s.sharpness;
			job.settings.printScaling = s.printScaling;
			job.settings.borderlessExtension = s.borderlessExtension;
			job.settings.colorModeIntent = s.colorModeIntent;
			job.settings.sameSize = s.sameSize;
		}
		// The list object from the payload is stored itself, not a copy.
		job.documents = files;
		job.pageCount = p.getPrintFormat();
		job.jobName = p.getXmlCapPrint();
		job.inputTray = p.getHostEnvironment();
		// colorMode is 2 only when getBinInfoSetTable() returns 2; any other value gives 0.
		job.colorMode = (p.getBinInfoSetTable() == 2) ? 2 : 0;
		// duplex is true only when the query returns 2.
		job.duplex = (p.getSetTimeCommandCapability() == 2);
		job.paperSize = p.getNextPageCommandCapability();
		job.quality = p.getDiscDeviceGuideCommandCapability();
		job.orientation = p.getDiscPrintPreparationCommandCapability();
		job.collate = p.supportsMediaDetectionCommand();
		// The value is 2000 when hasHostApplication(2000) holds, otherwise 0xffff (65535).
		job.outputTray = p.hasHostApplication(2000) ? 2000 : 0xffff;

		return job;
	}
}
