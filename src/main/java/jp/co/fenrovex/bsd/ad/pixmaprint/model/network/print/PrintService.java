/*
 * Prints a list of images, or PDF pages rendered to image files, by handing page entries to a
 * print session. A bound client calls startPrint, which may first render the PDF and then builds
 * one PageEntry per image. It starts an ImageWriterThread for entries whose output file must still
 * be written and resolves the printer's IP address by discovery. It then starts the first session
 * that a SessionRegistry listener accepts. Progress is reported as local broadcasts carrying
 * status and supportCode. The stopRequested, cancelled and pendingPageIndexes fields are shared
 * between renderer callbacks, the caller and the writer thread.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.model.network.print;

import app.pdf.PdfPageRenderer;

import app.net.NetworkUtils;

import app.net.NetUtils;

import app.media.PrinterNameUtil;

import app.media.MediaFiles;

import app.media.AppStorage;

import app.exif.ImageData;

import app.exif.ImageSaver;

import app.exif.BitmapFiles;

import app.bitmap.BitmapLoader;

import app.bitmap.RegionBitmapCreator;

import app.printsettings.PrintSettings;

import app.print.job.PrintJobPayload;

import app.printer.discovery.PrinterSearchUtil;

import print.job2.PrintJobData;

import printer.IjPrinter;

import printer.LfPrintSettings;

import print.session.PageEntry;

import print.session.BaseSession;

import print.session.JobPayload;

import app.pdf2.ContextScanJob;

import print.session.SessionRegistry;

import app.target.ContextScanJobBase;

import print.service.CloudAccessHelper;

import print.service.PrintServiceNotifier;

import app.printer.notify.PrinterSettings;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.fenrovex.android.genie.TrimmingBox;
import jp.co.fenrovex.android.genie.pdf.PDFException;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPaperSizeInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterMarker;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

public class PrintService extends Service implements PdfPageRenderer.Listener {

    /**
     * Status codes sent through sendStatus; clients read them from EXTRA_STATUS.
     */
    private static final int STATUS_CANCELED = 10;
    private static final int STATUS_CANCELED_BY_OTHER = 12;
    private static final int STATUS_EXEC_ERROR = 15;
    private static final int STATUS_CONNECT_ERROR = 11;

    private static final String EXTRA_STATUS = "extra.status";
    private static final String EXTRA_SUPPORT_CODE = "extra.support_code";

    private static final String ACTION_NOTIFY_STATUS =
            "action.print_service.notify_status";
    private static final String ACTION_NOTIFY_IP_RESOLVED =
            "action.print_service.notify_ip_resolved";

    /**
     * Four margin values each, used by computeMarginPixels when the printer reports none. Each is
     * converted as value / 25.4 / 100 * 300 dpi, rounded, plus 1. For example, 300 becomes
     * round(35.43) + 1 = 36 pixels.
     */
    public static final int[] defaultBorderMarginsA = new int[]{300, 340, 500, 340};
    public static final int[] defaultDuplexMarginsA = new int[]{500, 340, 500, 340};
    public static final int[] defaultBorderMarginsB = new int[]{300, 640, 500, 630};
    public static final int[] defaultDuplexMarginsB = new int[]{500, 640, 500, 630};

    public static final int[] wideBorderMargins = new int[]{300, 340, 1670, 340};
    public static final int[] wideDuplexMargins = new int[]{300, 640, 1670, 630};

    /**
     * Handed out by onBind so that clients in the same process can call startPrint directly.
     */
    public final LocalBinder binder = new LocalBinder();
    public LocalBroadcastManager broadcastManager;

    public int status;
    public PdfPageRenderer pdfLoader;

    /**
     * Filled by the writer thread with the indexes of pages whose output could not be created and
     * were replaced by a blank page.
     */
    public ArrayList<Integer> pendingPageIndexes = new ArrayList<>();

    public String supportCode;
    public BaseSession currentTask;
    /**
     * Set by the renderer's finished callback; startPrint reports STATUS_CANCELED if it is set
     * once the rendered pages have been collected.
     */
    public boolean stopRequested;
    /**
     * Read at two points in startPrint; when true, the job stops with STATUS_CANCELED_BY_OTHER.
     */
    public boolean cancelled;
    public int progress;
    public boolean ipResolved;

    @Override
    public final void onRenderProgress(final int pageNum, final int max) {
    }

    @Override
    public final void onRenderFinished() {
        // Once this is set, the check after page collection in startPrint ends the job as
        // canceled.
        this.stopRequested = true;
    }

    @Override
    public final void onPageReady(final int index, final int max) {
        // 実装しない
    }

    /**
     * Synchronized so that status and the broadcast stay paired when several threads report. The
     * manager is fetched lazily because this can run before startPrint has assigned it.
     */
    public final synchronized void sendStatus(int status) {
        this.status = status;

        final Intent intent = new Intent(ACTION_NOTIFY_STATUS);
        intent.putExtra(EXTRA_STATUS, this.status);
        intent.putExtra(EXTRA_SUPPORT_CODE, this.supportCode);

        if (broadcastManager == null) {
            broadcastManager = LocalBroadcastManager.getInstance(this.getApplicationContext());
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * images must hold ImageData. firstPage and lastPage are inclusive 0-based indexes into the
     * rendered pages, and -1 for both keeps every page. On the PDF path, images needs at least as
     * many entries as pages kept, because their rotation flags are copied in order.
     */
    public final void startPrint(
            final PrinterDevice device,
            final PrinterMarker settings,
            final List images,
            final String password,
            final Uri pdfUri,
            final int firstPage,
            final int lastPage,
            final boolean ipResolved,
            final String title
    ) {
        int[] imageSize = null;
        boolean isPdf = false;
        // An empty password counts as no password, so no decryptor is attached.
        final boolean hasPassword = password != null && !password.equals("");
        TrimmingBox trimming = null;

        broadcastManager = LocalBroadcastManager.getInstance(this.getApplicationContext());
        // Create cloud print provider in order to set password.
        final CloudAccessHelper provider = hasPassword ? new CloudAccessHelper(0) : null;

        final boolean isLegacyPrinter = device instanceof IjPrinter;
        // Get trimming data if necessary
        if (isLegacyPrinter
                && settings instanceof LfPrintSettings) {
            final LfPrintSettings lfSettings = (LfPrintSettings)settings;
            // Only this input source id takes the trimming path, which renders the PDF with the
            // bin's border margins cut off.
            if (lfSettings.inputSourcePaperId == 61439) {
                final IjPrinter ijPrinter = (IjPrinter)device;
                final int inputBinIndex = ijPrinter.findInputBinIndex(lfSettings);

                final long[] margin = ijPrinter.getCapPrint().inputbininfo[inputBinIndex].getMargin_border();

                final float dpi = 300;
                final float unit_0_1mm = 100.0f;
                final float mm = 0.0393f;
                // Each margin is multiplied by 0.0393, divided by 100 and multiplied by 300 dpi;
                // the *1000/1000 cancels out. For example, 300 gives 300 * 0.0393 / 100 * 300 =
                // 35.37, which rounds to 35 pixels.
                trimming = new TrimmingBox(
                        Math.round(margin[0] * mm / unit_0_1mm * 1000.0f / 1000.0f * dpi),
                        Math.round(margin[1] * mm / unit_0_1mm * 1000.0f / 1000.0f * dpi),
                        Math.round(margin[2] * mm / unit_0_1mm * 1000.0f / 1000.0f * dpi),
                        Math.round(margin[3] * mm / unit_0_1mm * 1000.0f / 1000.0f * dpi));
                isPdf = true;
            }
        }

        final boolean isIjCsPrinterExtension = device instanceof IjCsPrinterExtension;
        if (isIjCsPrinterExtension
                && settings instanceof PrintSettings) {
            // printer extension
            PrintSettings printSettings = (PrintSettings)settings;
            // A duplex value other than 1 is passed as isDuplex = true. A thrown exception,
            // including the IllegalStateException for an unknown size, ends the job here.
            if (printSettings.sameSize == 1) {
                try {
                    // Any failure here, including an unsupported print size, ends the job with an
                    // error status broadcast.
                    imageSize = computeMarginPixels(
                            (IjCsPrinterExtension)device,
                            printSettings.paperSize,
                            printSettings.duplex != 1);
                    isPdf = true;
                } catch (Exception e) {
                    sendStatus(STATUS_EXEC_ERROR);
                    return;
                }
            }
        }

        // handle PDF or trim operation
        List convertedList = images;
        // isPdf is set only by the two branches above; otherwise the caller's images are printed
        // as given.
        if (isPdf) {

            pdfLoader = new PdfPageRenderer(this);
            boolean isSuccess = false;
            try {
                pdfLoader.openDocumentWithTrim(getContentResolver(), pdfUri, title, trimming);
                // The timestamp gives each job its own output directory for rendered pages.
                final String outputDir = AppStorage.tempDir + '/'
                        + System.currentTimeMillis();
                PrinterNameUtil.ensureDirectory(outputDir, false);
                int result = 0;
                // Legacy printers get full pages, with the trimming applied when the document was
                // opened. Other printers render to the pixel margins from computeMarginPixels.
                if (device instanceof IjPrinter) {
                    result = pdfLoader.renderWhole(
                            getApplicationContext(), outputDir);
                } else {
                    result = pdfLoader.renderPages(
                            getApplicationContext(), outputDir, imageSize);
                }
                final ArrayList<Uri> fileUris = pdfLoader.outputUris;

                // A render failure leaves isSuccess false, so the block below returns without
                // printing.
                if (result != 0 || fileUris == null || fileUris.size() == 0) {
                    sendStatus(STATUS_EXEC_ERROR);
                    status = STATUS_EXEC_ERROR;
                } else {
                    // release ImageData
                    for (ImageData image : (List<ImageData>)images) {
                        image.release();
                    }
                    final List<ImageData> tmpList = new ArrayList<ImageData>();

                    int idx = 0;
                    // For example, with 4 rendered pages, firstPage 1 and lastPage 2, pages 1 and
                    // 2 are kept and take the flags of images[0] and images[1]. Pages 0 and 3 are
                    // released.
                    for (int n = 0; n < fileUris.size(); n++) {
                        final ImageData imageData = new ImageData(fileUris.get(n));
                        if ((firstPage == -1 && lastPage == -1)
                                || (n >= firstPage && n <= lastPage)) {
                            //ImageDataにも回転処理が必要であることのフラグを設定する。
                            imageData.needsRotation = ((ImageData)images.get(idx++)).needsRotation;
                            tmpList.add(imageData);
                        } else {
                            // release ImageData
                            imageData.release();
                        }
                    }

                    if (stopRequested) {
                        sendStatus(STATUS_CANCELED);
                        return;
                    }
                    isSuccess = true;
                    convertedList = (List)tmpList;
                }
            } catch (final PDFException e) {
                // pdf open failed
                sendStatus(STATUS_CANCELED);
                return;
            }

            // STATUS_EXEC_ERROR has already been broadcast; the job ends at the return below.
            if (!isSuccess) {
                try {
                    // pdf is not to print due to a rendering failure.
                    if (trimming != null) {
                        device.getModelName();
                        trimming.getOffsetLeft();
                        trimming.getOffsetRight();
                        trimming.getOffsetTop();
                        trimming.getOffsetBottom();
                    } else if (imageSize != null) {
                        device.getModelName();
                    }
                } catch (final Exception ignored) {
                }
                return;
            }
        }

        boolean hasImagesToBeWritten = false;
        final ArrayList requestList = new ArrayList();
        // request IP address resolution and issue print job
        final ContentResolver cr = getContentResolver();
        // One request entry is built per image, so requestList and convertedList keep the same
        // size and index order that the writer thread relies on.
        for (int index = 0; index < convertedList.size(); index++) {
            final ImageData image = (ImageData)convertedList.get(index);
            image.load(cr);
            final int format = image.format;
            final PageEntry entry;
            // && binds tighter than ||, so a format-1 image needs rewriting only when there is no
            // password. Such entries point at outputUri and are created with false; the writer
            // thread sets their ready flag later.
            if (image.trimmed || image.needsRotation || format == 1 && !hasPassword) {
                entry = new PageEntry(image.outputUri, false);
                // Giving untrimmed images a trim rect means every entry the writer must produce
                // takes its region-decoding branch.
                if (!image.trimmed) {
                    image.trimmed = true;
                    image.trimRect = image.computeTrimRect(getApplicationContext());
                }
                hasImagesToBeWritten = true;
            } else {
                entry = new PageEntry(image.uri, true);
            }

            if (!hasPassword) {
                requestList.add(entry);
            } else {
                // hasPassword guarantees both values here; the check only guards the invariant.
                if (password == null || provider == null) {
                    throw new IllegalArgumentException("password and provider cannot be null");
                }
                entry.key = password;
                entry.decryptor = provider;
                requestList.add(entry);
            }
        }

        // Checked before the writer starts, so a cancel here leaves no background work behind.
        if (cancelled) {
            sendStatus(STATUS_CANCELED_BY_OTHER);
            return;
        }

        ImageWriterThread writer = null;
        // The writer is started before discovery so that file writing overlaps the IP lookup.
        if (hasImagesToBeWritten) {
            writer = new ImageWriterThread(cr, requestList, (List)convertedList, hasPassword, new PrintServiceHolder(this));
            writer.start();
        }

        // The field is reset, and set to true only after an address is confirmed; the parameter
        // only says whether discovery may be skipped.
        this.ipResolved = false;
        boolean versionResult;
        // Discovery runs when the caller has no resolved address or the device has no IP. For
        // connection type 2, the broadcast address is derived from the device's own IP; otherwise
        // it comes from the current network.
        if (!ipResolved || device.getIpAddress() == null) {
            // IP address is not gotten already.
            // Execute discovery to resolve IP address.
            final String ipAddr = (device.getConnectionType() == 2) ?
                    NetworkUtils.getBroadcastAddress(device.getIpAddress()) :
                    NetUtils.getBroadcastAddress(this);
            final int result = PrinterSearchUtil.applyIpAddress(20000, ipAddr, device);
            boolean found = true;
            // Any non-zero result from applyIpAddress counts as not found and ends the job with a
            // connection error.
            if (result != 0) {
                found = false;
            }

            versionResult = found;
        } else {
            versionResult = true;
        }

        if (!versionResult) {
            sendStatus(STATUS_CONNECT_ERROR);
            // Stopping the writer leaves files already written in place; it checks the flag before
            // each page.
            if (writer != null) {
                writer.stopped = true;
            }
            return;
        }
        this.ipResolved = true;
        broadcastManager.sendBroadcast(new Intent(ACTION_NOTIFY_IP_RESOLVED));

        final ContextScanJobBase holder = new ContextScanJob(this.getApplicationContext());
        final JobPayload payload = null;
        JobPayload sessionPayload = payload;

        // The payload type depends on the printer class; for any other device it stays null.
        if (isIjCsPrinterExtension)
        {
            sessionPayload = new PrintJobPayload(requestList);
        }
        else if (isLegacyPrinter)
        {
            sessionPayload = new PrintJobData(requestList);
        }

        BaseSession session;
        // The counter is incremented before the search, even when no session is found.
        ContextScanJobBase.sessionCount.addAndGet(1);
        Iterator iterator = SessionRegistry.listeners.iterator();
        session = null;
        // Listeners are tried in registry order and the first that accepts the device, settings
        // and payload creates the session.
        while (iterator.hasNext())
        {
            final SessionRegistry.SessionCallback callback = (SessionRegistry.SessionCallback)iterator.next();
            if (callback.isSupported(device, settings, sessionPayload))

            {
                session = callback.createSession(holder.context, device, settings, sessionPayload);
                break;
            }
        }


        // Stored before the cancel checks so that onDestroy can cancel a session that was created.
        currentTask = session;

        if (cancelled) {
            if (writer != null) {
                writer.stopped = true;
            }
            sendStatus(STATUS_CANCELED_BY_OTHER);
            return;
        }

        // No listener accepted the job, which is reported as canceled.
        if (session == null) {
            if (writer != null) {
                writer.stopped = true;
            }
            sendStatus(STATUS_CANCELED);
            return;
        }

        session.start(new PrintServiceNotifier(this));
    }

    @Override
    public final IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public final void onDestroy() {
        // Read into a local so that the null check and cancel act on the same session.
        final BaseSession task = currentTask;
        if (task != null) {
            task.cancel();
        }
        super.onDestroy();
    }

    /**
     * Looks up the printer's document paper size among its size details. The duplex margins are
     * used when isDuplex is true and their first value is non-zero, and the border margins
     * otherwise. A first value of 0 then selects defaults by printMediaSize, with 4 and 1 accepted
     * and any other value throwing. Each value becomes round(v / 25.4 / 100 * 300) + 1 pixels. For
     * example, 1670 gives round(197.24) + 1 = 198.
     */
    public static int[] computeMarginPixels(
            final IjCsPrinterExtension printer,
            final int printMediaSize,
            final boolean isDuplex) {
        final int dpi = 300;
        final List<CLSSPaperSizeInfo> infos = printer.getAvailablePrintSizeDetails();
        int[] margins = {0, 0, 0, 0};

        for (CLSSPaperSizeInfo info : infos) {
            if (info.papersizeID == printer.getDocPrintPaperSize()) {
                // In duplex mode, a zero first value falls through to the border margins below.
                margins = isDuplex ? info.marginDuplex : info.marginBorder;
                if (!isDuplex || margins[0] != 0) {
                    break;
                }
                margins = info.marginBorder;
                break;
            }
        }

        // Use default margin values.
        if (margins[0] == 0) {
            // Without same-size config support, size 4 takes wideBorderMargins and size 1 takes
            // wideDuplexMargins whatever isDuplex is.
            if (CLSSUtility.isSamesizeConfigSupportPrinter(printer.getModelName())) {
                switch (printMediaSize) {
                    case 4:
                        margins = isDuplex ? defaultDuplexMarginsA : defaultBorderMarginsA;
                        break;
                    case 1:
                        margins = isDuplex ? defaultDuplexMarginsB : defaultBorderMarginsB;
                        break;
                    default:
                        throw new IllegalStateException("Unexpected size value: " + printMediaSize);
                }
            } else {
                switch (printMediaSize) {
                    case 4:
                        margins = wideBorderMargins;
                        break;
                    case 1:
                        margins = wideDuplexMargins;
                        break;
                    default:
                        throw new IllegalStateException("Unexpected size value: " + printMediaSize);
                }
            }
        }

        // Convert the margins to pixels at 300 dpi.
        int[] ret = {0, 0, 0, 0};
        for (int i = 0; i < margins.length; ++i) {
            ret[i] = (Math.round((margins[i] / 25.4f) / 100.f * dpi) + 1);
        }
        return ret;
    }

    /**
     * Produces the output files for entries that need them, walking from the last page to the
     * first. Every page visited gets its ready flag set, even when creation failed; a failed page
     * is replaced by a blank image and its index is recorded on the service.
     */
    public static final class ImageWriterThread extends Thread {
        public final ContentResolver resolver;
        public final ArrayList items;
        public final List<ImageData> imageData;
        public final boolean skipConversion;
        public final Context context;
        public final PrintServiceHolder holder;
        public volatile boolean stopped;

        public ImageWriterThread(
                final ContentResolver cr,
                final ArrayList requestList,
                final List<ImageData> data,
                final boolean passwordProtected,
                final PrintServiceHolder serviceHolder) {
            super();
            // Entries and images are paired by index, so both lists must be the same size.
            if (cr == null || requestList.size() != data.size()) {
                throw new IllegalArgumentException("there is invalid argument(s)");
            }
            resolver = cr;
            items = requestList;
            imageData = data;
            // With a password, format conversion is skipped and such entries count as created.
            skipConversion = passwordProtected;
            context = MyApplication.getAppContext();
            holder = serviceHolder;
        }

        @Override
        public final void run() {
            // Runs at background priority so decoding does not compete with the UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            final ImageSaver saver = new ImageSaver(resolver);
            boolean creationResult;
            ImageData data;

            // print last page first
            for (int n = items.size() - 1; n >= 0 && !this.stopped; --n) {
                data = imageData.get(n);

                if (data.trimmed) {
                    if (!data.trimmed || data.trimRect == null)
                    {
                        throw new IllegalArgumentException("Invalid ImageData to write trimmed file.");
                    }

                    final Rect rect = new Rect();
                    // roundOut expands the float trim rect to the smallest integer Rect that
                    // contains it.
                    data.trimRect.roundOut(rect);
                    final ContentResolver saverResolver = saver.resolver;
                    final BitmapLoader loader = new BitmapLoader(saverResolver, data.uri);
                    final RegionBitmapCreator creator = new RegionBitmapCreator(
                            loader, rect, data.rotation, data.needsRotation);
                    final Bitmap bmp = BitmapLoader.decodeHighPriority(creator);

                    creationResult = false;
                    // A failed decode or write leaves creationResult false, which triggers the
                    // blank-page fallback below.
                    if (bmp != null) {
                        try {
                            BitmapFiles.writeBitmap(
                                    saverResolver, data.outputUri, bmp, 100);
                            creationResult = true;
                        } catch (Exception e) {
                            e.toString();
                        }
                    }
                } else {
                    if (data.format == 1 && !skipConversion) {
                        // Change the image format.
                        creationResult =
                            saver.saveImage(data);
                        final String fileName = MediaFiles.getDisplayName(resolver,
                                data.uri);
                        final String ext = MediaFiles.getFileExtension(fileName);
                        String modelName = "unknown";
                        // The history label comes from the file extension with dots removed, or
                        // "unknown" when there is none.
                        if (ext != null && !ext.equals("")) {
                            modelName = PrinterSettings.sanitizeModel(ext);
                            modelName = modelName.replace(".", "");
                        }
                        final PrinterSettings pref = PrinterSettings.getInstance();
                        pref.addHistory(1, "ChangeImgFormat", modelName);
                        if (!creationResult) {
                            pref.addHistory(1, "ChangeImgFormatError", modelName);
                            pref.initStorage();
                        }
                    } else {
                        creationResult = true;
                    }
                }

                // In both outcomes the entry's ready flag is set.
                if (creationResult) {
                    ((PageEntry)items.get(n)).ready.set(true);
                } else {
                    // Write a dummy jpeg if creation fails.
                    InputStream is = null;
                    try {
                        is = context.getAssets()
                                .open("images/white_page.jpg");
                        MediaFiles.copyStreamToUri(resolver, is, data.outputUri);
                    } catch (final Exception e) {
                        // Do nothing.
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (final IOException ioe) {
                                // Do nothing.
                            }
                        }
                    }

                    ((PageEntry)items.get(n)).ready.set(true);

                    final PrintService service = holder.service;
                    // The list is recreated if something set it to null before the failed index is
                    // recorded.
                    if (service.pendingPageIndexes == null) {
                        service.pendingPageIndexes = new ArrayList();
                    }
                    service.pendingPageIndexes.add(n);
                }
            }
        }
    }

    /**
     * Gives clients in the same process a direct reference to the running service.
     */
    public final class LocalBinder extends Binder {
        public PrintService getService() {
            return PrintService.this;
        }
    }
}
