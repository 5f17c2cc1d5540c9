/*
 * Android bound service that turns a list of images, trimmed or converted from a document when
 * needed, into a print job and reports progress by local broadcasts. startPrint builds
 * ImageSources (with a decrypting stream factory when a password is given), runs ImageConverter to
 * trim pages to printer margins, starts an ImageWriteThread that writes edited images to their
 * destination URIs, resolves the printer IP, and takes the first PrintJobRegistry factory that
 * supports the printer. The job listener maps job statuses to app status codes and broadcasts them
 * through notifyStatus, which shares the service monitor with the listener. The write thread
 * reaches back into the service through ImageWriteCallback to record pages replaced by a white
 * page.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.network.print;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import converter.ImageConverter;

import capdata.ListPrintSource;

import job.ImageSource;
import job.PrintDataSource;
import job.PrintJob;
import job.PrintJobListener;
import job.PrintJobRegistry;

import jobbase.JobIdCounter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

import jp.co.fenrovex.android.genie.TrimmingBox;
import jp.co.fenrovex.android.genie.pdf.PDFException;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPaperSizeInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

import capprint.CapPrinter;
import capprint.PrinterRequest;

import device.PrintParams;
import device.PrinterDevice;

import util.ErrorCodes;
import util.IpAddressHelper;
import util.NetworkSecurityUtils;

import storage.CacheDirs;
import storage.DocumentUtil;

import image.BitmapWriter;
import image.ExifInfo;
import image.ExifUtils;
import image.ImageData;

import bitmap.BitmapLoader;
import bitmap.TrimmedBitmapLoader;
import bitmap.UntrimmedBitmapLoader;

import analytics.AnalyticsEvent;
import analytics.ScreenTracker;

import files.FileUtils;

import settings.PrintSettings;

import ijprint.DuplexPrintSource;

/**
 * Print service to converting & printing images.
 * <p/>
 * ## Status update
 * Status of printer while Operation(e.g. PDF analysis, Printing) is notified with LocalBroadcast.<p/>
 * Receiver side can register the intent action <b>action.print_service.notify_status</b>,
 * and get the supportCode from extras if needed.<p/>
 * If status equalled to prev status and supportCode is not updated, no notification will be occurred.
 * <p/>
 */
public class PrintService extends Service implements ImageConverter.ConvertListener {

    /**
     * Local binder
     */
    public class LocalBinder extends Binder {
    }

    /**
     * Bind to service
     */
    public final IBinder binder = new LocalBinder();

    // Overrides

    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder onBind(Intent intent) {
        // The same LocalBinder instance is returned for every bind; it declares no members of its
        // own.
        return binder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // cancel print job
        PrintJob printJob = this.printJob;
        // The field is read once into a local so the null check and the cancel call act on the
        // same job reference.
        if (printJob != null)
            printJob.cancel();

        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageProgress(int current, int max) {
        int procedure = ErrorCodes.code;
    }

    @Override
    public void onProgress(int current, int max) {
        int procedure = ErrorCodes.code;
    }

    /**
     * Called when the converter stops the conversion.
     */
    @Override
    public void onConvertStopped() {
        int procedure = ErrorCodes.code;
        // startPrint reads this flag only after the whole conversion has finished and the page
        // list is built; it then broadcasts status 10 and returns -1.
        stopRequested = true;
    }

    /**
     * WorkerThread for ImageWrite
     */
    public static class ImageWriteThread extends Thread {
        /**
         * Cancellation flag.
         */
        public volatile boolean cancelled;

        /**
         * ContentResolver.
         */
        public ContentResolver resolver;

        /**
         * The list of {@linkplain ImageSource}.
         */
        public List<ImageSource> sources;

        /**
         * The list of {@linkplain ImageData} to write.
         */
        public List<ImageData> images;

        /**
         * True to keep untrimmed images as they are instead of re-encoding them.
         */
        public final boolean overwriteOriginal;

        /**
         * Callback used to report pages replaced by a white page.
         */
        public WriteCallback callback;

        public Context appContext;

        /**
         * Initialize.
         * Runs as BACKGROUND priority.
         *
         * @param resolver  content resolver
         * @param sources   ImageSource list
         * @param images    ImageData to write
         * @param overwrite true to keep untrimmed images as they are
         * @param callback  write callback
         */
        public ImageWriteThread(ContentResolver resolver, List<ImageSource> sources, List<ImageData> images, boolean overwrite, WriteCallback callback) {
            // sources and images are parallel lists: run uses the same index i for images.get(i)
            // and sources.get(i), so their sizes must match.
            if (resolver == null || sources.size() != images.size()) {
                throw new IllegalArgumentException("there is invalid argument(s)");
            }

            this.resolver = resolver;
            this.sources = sources;
            this.images = images;
            this.overwriteOriginal = overwrite;
            this.callback = callback;
            // Used only to open the white page asset when a page could not be written.
            this.appContext = MyApplication.getAppContext();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            boolean success;
            ImageData data;
            ContentResolver contentResolver = this.resolver;
            // Walks from the last index to the first. Cancellation is checked only at the top of
            // each iteration, so a page already being written is finished before the thread stops.
            for (int i = this.sources.size() - 1; i >= 0; i--) {
                if (cancelled) {
                    break; // break on task is cancelled
                }
                success = false;
                data = images.get(i);

                // write trimmed image or cached bitmap
                if (data.trimmed) {
                    // A trimmed entry must carry bounds; otherwise the exception ends run and the
                    // remaining lower indices are never processed. roundOut widens the float
                    // rectangle to the smallest enclosing integer Rect.
                    if (data.trimmed && data.bounds != null) {
                        Rect bounds = new Rect();
                        data.bounds.roundOut(bounds);
                        BitmapLoader loader = new BitmapLoader(contentResolver, data.sourceUri);
                        // keep trimming
                        Bitmap bitmap = loader.load(new TrimmedBitmapLoader(loader, bounds, data.sampleSize, data.converted));
                        // A null bitmap or a write exception leaves success false, so this page
                        // falls through to the white page replacement.
                        if (bitmap != null) {
                            try {
                                // write to file
                                BitmapWriter.write(contentResolver, data.destUri, bitmap, 100);
                                success = true; // success flag
                            } catch (Exception e) {
                                e.toString();
                                int recovery = ErrorCodes.code;
                            }
                        }
                    } else {
                        // invalid ImageData
                        throw new IllegalArgumentException("Invalid ImageData to write trimmed file.");
                    }
                } else if (data.type != 1 || this.overwriteOriginal) {
                    // copy raw stream
                    success = true;
                } else {

                    // Only type 1 images reach here, and only when overwriteOriginal is false;
                    // every other untrimmed entry is counted as a success without writing. In
                    // startPrint, overwriteOriginal is the password flag, so type 1 images of a
                    // password-protected document are never re-encoded.
                    try {

                        if (data.type == 0) {
                            int recovery = ErrorCodes.code;
                        }

                        // rewrite using internal codec
                        BitmapLoader loader = new BitmapLoader(contentResolver, data.sourceUri);
                        // The untrimmed bitmap is re-encoded at quality 100 to destUri, replacing
                        // whatever file was there.
                        Bitmap bitmap = loader.load(new UntrimmedBitmapLoader(loader));
                        if (bitmap != null) {
                            // write to file
                            Uri dest = data.destUri;
                            BitmapWriter.write(contentResolver, dest, bitmap, 100);
                            // success is set only inside this branch, so a null destination sends
                            // the page to the white page path even after the bitmap loaded.
                            if (dest != null) {
                                // update exif
                                ExifInfo exif = data.exif;
                                // An orientation of -1 is skipped; otherwise the value is written
                                // as a decimal string into the Orientation tag of the new file,
                                // which the re-encode does not carry over.
                                if (exif != null && exif.orientation != -1) {
                                    ExifInterface exifInterface = ExifUtils.open(contentResolver, dest, "rw");
                                    if (exifInterface != null) {
                                        exifInterface.setAttribute("Orientation", Integer.toString(exif.orientation));
                                        exifInterface.saveAttributes();
                                    }
                                }
                                success = true; // success flag
                            }
                        }
                    } catch (OutOfMemoryError | Exception exception) {
                        // Catching OutOfMemoryError as well keeps a very large image from ending
                        // the thread; the page becomes a white page instead.
                        exception.toString();
                        int recovery = ErrorCodes.code;
                    }

                    // analytics: image format conversion ("State","State","Count")
                    String result;
                    {
                        String format;
                        // The format label comes from the source path extension, passed through
                        // normalizeFormat with dots removed; a null or empty extension gives
                        // "unknown".
                        String path = DocumentUtil.resolvePath(this.resolver, data.sourceUri);
                        format = DocumentUtil.getExtension(path);
                        if (format != null && !format.equals("")) {
                            result = AnalyticsEvent.normalizeFormat(format).replace(".", "");
                        } else {
                            // unknown extension
                            result = "unknown";
                        }
                    }

                    AnalyticsEvent analyticsEvent = AnalyticsEvent.create();

                    String actionType = "ChangeImgFormat";

                    int count = 1;

                    // One ChangeImgFormat entry is added per re-encoded image, but send is called
                    // only in the failure branch, which also adds ChangeImgFormatError with the
                    // same label.
                    analyticsEvent.put(actionType, result, count);

                    // Error
                    if (!success) {
                        analyticsEvent.put("ChangeImgFormatError", result, count);
                        analyticsEvent.send();
                    }

                }

                // A written page is marked done and skips the white page step.
                if (success) {
                    this.sources.get(i).done.set(true);
                    continue;
                }

                // writing failed, 'white_page.jpg' is inserted instead.
                InputStream stream = null;
                try {
                    // The bundled white page is copied to destUri. Any failure here is swallowed,
                    // yet the source is still marked done and its index still recorded in the
                    // service's whitePageIndices.
                    stream = this.appContext.getAssets().open("images/white_page.jpg");
                    DocumentUtil.writeStream(this.resolver, stream, data.destUri);
                } catch (Exception e) {
                    int recovery = ErrorCodes.code;
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            int procedure = ErrorCodes.code;
                        }
                    }
                }

                // inserted white page
                this.sources.get(i).done.set(true);
                ((ImageWriteCallback) callback).service.whitePageIndices.add(i);
            }
        }

        /**
         * The callback interface of the write thread.
         */
        public interface WriteCallback {
            // No function defined
        }
    }

    /**
     * run casts its callback to this class to reach the service's whitePageIndices, so a thread
     * created with any other WriteCallback would raise ClassCastException on its first failed
     * page.
     */
    private class ImageWriteCallback implements ImageWriteThread.WriteCallback {
        final PrintService service = PrintService.this;
    }

    // pixmaprint app status. synchronized
    public int status;

    /**
     * Synchronized on the service, the same monitor the job listener takes in onStatusChanged. It
     * broadcasts on every call, even when the value is unchanged; the duplicate filtering lives in
     * the listener. The manager is fetched lazily in case startPrint has not run yet.
     */
    public final synchronized void notifyStatus(int statusValue) {
        status = statusValue;

        Intent intent = new Intent("action.print_service.notify_status");
        intent.putExtra("extra.status", status);
        intent.putExtra("extra.support_code", supportCode);

        if (broadcastManager == null)
            broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

        broadcastManager.sendBroadcast(intent);
    }

    // Print Service work values

    /**
     * LocalBroadcast manager
     */
    public LocalBroadcastManager broadcastManager;

    /**
     * True if printing is cancelled before the job starts.
     */
    public boolean cancelRequested;

    /**
     * Set when the converter stops the conversion.
     */
    public boolean stopRequested;

    /**
     * ImageConverter for converting images.
     */
    public ImageConverter imageConverter;

    /**
     * Indexes of pages replaced by a white page.
     */
    @NonNull
    public final List<Integer> whitePageIndices = new ArrayList<>();

    /**
     * Job to be executed.
     */
    public PrintJob printJob;

    /**
     * Support code of the last status.
     */
    public String supportCode;

    /**
     * If IP resolving is done, it's set TRUE.
     */
    public boolean ipResolved;

    /**
     * Number of printed sheets
     * Updated by {@link PrintJob} via {@link PrintJobListener#onSheetsPrinted(int)}
     */
    public int printedSheets;

    /**
     * Converts a length in mil to pixels.
     *
     * @param value length in mil
     * @param dpi   resolution
     * @return pixels
     */
    public static int toPixels(float value, int dpi) {
        // Example: 117.9 at 300 dpi gives 117.9 / 1000 × 300 = 35.37, rounded to 35.
        return Math.round(value / 1000.0F * dpi);
    }

    /**
     * Starts printing
     *
     * @param printer      Printer object
     * @param request      Print request object
     * @param images       Image list
     * @param duplex       duplex flag for the print data
     * @param useCurrentIp True to use the current IP address of the printer if it has one
     * @return 0 on success, -1 on error
     */
    public int startPrint(PrinterDevice printer, PrintParams request, List<ImageData> images, String password,
                          boolean duplex, Uri originalFileUri, int startPageNumber, int endPageNumber,
                          boolean useCurrentIp, String fileExtension) {
        // check the password length
        boolean isPdfWithPassword = (password != null && !password.equals(""));

        this.broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

        final int PRINT_START_ERROR = -1;

        // The factory exists only when a non-empty password is given; otherwise it stays null and
        // no source gets a decryptor.
        ImageSource.StreamDecryptorFactory streamDecryptorFactory = null;
        // Create a StreamDecryptorFactory when isPdfWithPassword is true
        if (isPdfWithPassword) {
            // Creating an anonymous class of streamDecryptorFactory
            streamDecryptorFactory = new ImageSource.StreamDecryptorFactory() {
                @Override
                public CipherInputStream decrypt(InputStream ins, ImageSource source) {

                    Cipher cipher;
                    // The key is taken from the source's own password, not from startPrint's
                    // argument; the source loop below gives every source the same one. If the
                    // cipher cannot be created or initialised, null is returned instead of a
                    // stream.
                    String password = source.password;
                    boolean errorFlag = false;

                    try {
                        cipher = Cipher.getInstance("ARC4");
                        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(NetworkSecurityUtils.toBytes(password), "RC4"));
                    } catch (Throwable e) {
                        errorFlag = true;
                        cipher = null;
                    }

                    if (errorFlag) {
                        return null;
                    }

                    // wrap the stream unless it is already buffered
                    if (!(ins instanceof BufferedInputStream)) {
                        ins = new BufferedInputStream(ins);
                    }
                    // Bytes are decrypted as they are read from the buffered input.
                    return new CipherInputStream(ins, cipher);
                }
            };
        }

        boolean doImageTrimming = false;
        TrimmingBox trimmingBox = null;
        // Trimming for CapPrinter devices is turned on only when the request's inputBin equals
        // 61439; the trimming box is then built from the margin_border of the bin chosen by
        // getInputBinIndex.
        if (printer instanceof CapPrinter && request instanceof PrinterRequest) {
            PrinterRequest p = (PrinterRequest) request;

            if (p.inputBin == 61439) {
                // get appropriate input bin info
                CapPrinter capPrinter = (CapPrinter) printer;
                int binNo = capPrinter.getInputBinIndex(p);

                // get margin_border
                long[] Margins = capPrinter.getCapPrint().inputbininfo[binNo].getMargin_border();

                // convert to pixels
                int left = toPixels(Margins[0] * 0.0393F / 100.0F * 1000.0F, 300);
                // Example: a raw margin of 300 gives 300 × 0.0393 = 11.79, / 100 = 0.1179, × 1000
                // = 117.9, which toPixels turns into 35 px. Indices 0 to 3 are passed to
                // TrimmingBox as left, right, top and bottom.
                int right = toPixels(Margins[1] * 0.0393F / 100.0F * 1000.0F, 300);
                int top = toPixels(Margins[2] * 0.0393F / 100.0F * 1000.0F, 300);
                int bottom = toPixels(Margins[3] * 0.0393F / 100.0F * 1000.0F, 300);

                // first instantiate a TrimmingBox
                trimmingBox = new TrimmingBox(left, right, top, bottom);
                doImageTrimming = true;
            }
        }

        int[] parameters = null;
        // For IjCs printers trimming applies only in mode 1, with duplex margins requested
        // whenever param.duplex is not 1. Any exception from getPrintMargins, such as an
        // unexpected paper size, returns -1 without a status broadcast.
        if (printer instanceof IjCsPrinterExtension && request instanceof PrintSettings) {
            if (((PrintSettings) request).mode == 1) {
                try {
                    PrintSettings param = (PrintSettings) request;
                    IjCsPrinterExtension ijCsPrinter = (IjCsPrinterExtension) printer;

                    parameters = getPrintMargins(ijCsPrinter, param.paperSize, param.duplex != 1);
                    doImageTrimming = true;

                } catch (Exception e) {
                    return PRINT_START_ERROR;
                }
            }
        }

        // sourceImages stays the caller's list unless trimming runs and conversion succeeds.
        List<ImageData> sourceImages = images;
        if (doImageTrimming) {
            // =--------= Trimming Process =--------=
            imageConverter = new ImageConverter(PrintService.this);

            try {
                // trimmingBox is null on the IjCs path; those margins are passed to
                // convertWithMargins instead.
                imageConverter.load(getContentResolver(), originalFileUri, fileExtension, trimmingBox);

                // convert pdf and trim if needed
                String cDir = CacheDirs.tempDir + "/" + System.currentTimeMillis();
                // A directory named after the current time in milliseconds keeps each run's
                // converted pages apart under the temp dir.
                FileUtils.makeDirs(cDir, false);

                int result;
                if (printer instanceof CapPrinter) {
                    result = imageConverter.convert(getApplicationContext(), cDir);
                } else {
                    result = imageConverter.convertWithMargins(getApplicationContext(), cDir, parameters);
                }

                List<Uri> uris = imageConverter.results;
                // Conversion counts as successful only with result 0 and at least one output URI;
                // anything else broadcasts status 15, logs the parameters and returns -1.
                if (result == 0 && uris != null && uris.size() != 0) {
                    // delete existing images
                    for (ImageData data : images) {
                        // The caller's ImageData are released here, but their converted flags are
                        // still read below through images.get(n).
                        data.release();
                    }
                    List<ImageData> convertedImages = new ArrayList<>();
                    sourceImages = convertedImages;

                    // convert all ImageData
                    int size = uris.size(), n = 0;
                    for (int i = 0; i < size; i++) {
                        ImageData data = new ImageData(uris.get(i));
                        // Both page numbers at -1 keep every page. Otherwise index i is dropped
                        // when outside start..end: with start 1, end 2 and four URIs, indices 0
                        // and 3 are released and 1 and 2 are kept.
                        if ((startPageNumber != -1 || endPageNumber != -1) && (i < startPageNumber || i > endPageNumber)) {
                            // release unselected page data
                            data.release();
                            continue;
                        }
                        // n counts kept pages, so the k-th kept page inherits the converted flag
                        // of the caller's k-th image; images must hold at least as many entries as
                        // there are kept pages.
                        data.converted = images.get(n).converted;
                        convertedImages.add(data);
                        n++;
                    }

                    // Set by onConvertStopped during conversion; checked only once the converted
                    // list is complete.
                    if (stopRequested) {
                        notifyStatus(10);
                        return PRINT_START_ERROR;
                    }
                } else {
                    // initialize failed
                    notifyStatus(15);
                    status = 15;

                    try {
                        String emsg = "Trimming Param is null";
                        if (trimmingBox != null) {
                            // The tracked label joins the model name, four margin values and
                            // whether a file extension was given with underscores, from the
                            // trimming box or else the IjCs parameters; any failure while tracking
                            // is ignored.
                            emsg = printer.getModelName()
                                    + "_" +
                                    new Integer(trimmingBox.getOffsetLeft()).toString()
                                    + "_" +
                                    new Integer(trimmingBox.getOffsetRight()).toString()
                                    + "_" +
                                    new Integer(trimmingBox.getOffsetTop()).toString()
                                    + "_" +
                                    new Integer(trimmingBox.getOffsetBottom()).toString()
                                    + "_" +
                                    new Boolean((fileExtension != null)).toString();
                        } else if (parameters != null) {
                            emsg = printer.getModelName()
                                    + "_" +
                                    new Integer(parameters[0]).toString()
                                    + "_" +
                                    new Integer(parameters[1]).toString()
                                    + "_" +
                                    new Integer(parameters[2]).toString()
                                    + "_" +
                                    new Integer(parameters[3]).toString()
                                    + "_" +
                                    new Boolean((fileExtension != null)).toString();
                        }

                        ScreenTracker.getInstance().trackEvent("TrimmingForSamesizeParamCheck", emsg, 1L);
                    } catch (Exception e) {
                    }

                    return PRINT_START_ERROR;
                }
            } catch (PDFException exception) {
                // A PDFException from load or conversion broadcasts status 10 and returns -1.
                notifyStatus(10);
                return PRINT_START_ERROR;
            }
        }

        // =--------= ImageSource Initialization =--------=

        // from each ImageData, create ImageSource
        List<ImageSource> sources = new ArrayList<>();
        ContentResolver contentResolver = this.getContentResolver();
        boolean requiresBitmapWriting = false;
        for (ImageData img : sourceImages) {
            int recovery = ErrorCodes.code;
            // Loading fills in type, which the branch below reads.
            img.load(contentResolver);

            ImageSource source;
            int type = img.type;
            // Trimmed or converted images, and type 1 images without a password, are read from
            // destUri, which the write thread must produce, so requiresBitmapWriting is set.
            // Untrimmed ones among them are marked edited and given freshly computed bounds.
            if (img.trimmed || img.converted || (type == 1 && !isPdfWithPassword)) {
                source = new ImageSource(img.destUri, false);
                requiresBitmapWriting = true;
                if (!img.trimmed) {
                    img.setEdited(true);
                    img.bounds = img.computeBounds(getApplicationContext());
                }
            } else {
                // Everything else is read straight from its original URI, which includes every
                // untrimmed, unconverted image of a password-protected document.
                source = new ImageSource(img.sourceUri);
            }

            // if original file is encrypted pdf, set password to all ImageSource
            if (isPdfWithPassword) {
                // When a password is given the factory was created above, so both values are
                // present for each source.
                if (password != null && streamDecryptorFactory != null) {
                    source.password = password;
                    source.decryptorFactory = streamDecryptorFactory;
                } else {
                    throw new IllegalArgumentException("password and provider cannot be null");
                }
            }

            sources.add(source);
        }

        // cancel check
        if (cancelRequested) {
            // This check runs before the write thread is started, so nothing needs stopping on
            // this return.
            notifyStatus(12);
            return PRINT_START_ERROR;
        }

        // create & start task
        ImageWriteThread task = null;
        if (requiresBitmapWriting) {
            // The write thread runs alongside IP resolution and job creation; its overwrite flag
            // is the password flag, which controls whether type 1 images are re-encoded.
            task = new ImageWriteThread(contentResolver, sources, sourceImages, isPdfWithPassword, new ImageWriteCallback());
            task.start();
        }

        // resolve ip
        ipResolved = false;
        // The update is skipped only when useCurrentIp is true and the printer already has an
        // address. Otherwise connection type 2 re-submits the printer's own normalised address and
        // other types submit the device's IP; a non-zero result from updateIpAddress is a failure.
        if (
                (!useCurrentIp || printer.getIpAddress() == null) &&
                        (printer.updateIpAddress(
                                (printer.getConnectionType() == 2)
                                        ? IpAddressHelper.normalize(printer.getIpAddress())
                                        : NetworkSecurityUtils.getDeviceIp(this)) != 0)
                ) {
            // On failure status 11 is broadcast and the write thread, if any, is flagged to stop
            // at its next page.
            notifyStatus(11);

            if (task != null)
                task.cancelled = true;

            return PRINT_START_ERROR;
        } else {
            // set ip resolved successfully
            ipResolved = true;
            broadcastManager.sendBroadcast(new Intent("action.print_service.notify_ip_resolved"));
        }

        PrintJobRegistry registry = new PrintJobRegistry(getApplicationContext());

        PrintDataSource data = null;
        // IjCs printers get a DuplexPrintSource carrying the duplex flag, CapPrinter devices a
        // ListPrintSource; any other printer passes null data to the factories.
        if (printer instanceof IjCsPrinterExtension) {
            data = new DuplexPrintSource(sources);
            ((DuplexPrintSource) data).duplex = duplex;
        } else if (printer instanceof CapPrinter) {
            data = new ListPrintSource(sources);
        }

        // Create print job with the first factory supporting the printer
        int jobId = JobIdCounter.counter.addAndGet(1);
        PrintJob job = null;
        // The first factory in registry order whose supports returns true builds the job. The job
        // id comes from a shared counter, incremented once per call even when no factory matches.
        Iterator<?> iterator = ((ArrayList<?>) PrintJobRegistry.factories).iterator();
        while (iterator.hasNext()) {
            PrintJobRegistry.JobFactory factory = (PrintJobRegistry.JobFactory) iterator.next();
            if (factory.supports(printer, request, data)) {
                job = factory.create(registry.context, jobId, printer, request, data, 2000, true, false);
                break;
            }
        }

        // set job
        printJob = job;

        // cancel check
        if (cancelRequested) {
            // printJob has already been assigned, so onDestroy can still cancel the job after this
            // early return.
            if (task != null)
                task.cancelled = true;
            notifyStatus(12);
            return PRINT_START_ERROR;
        }

        // No supporting factory broadcasts status 10 and stops the write thread.
        if (job == null) {
            if (task != null)
                task.cancelled = true;
            notifyStatus(10);
            return PRINT_START_ERROR;
        }

        PrintJobListener printJobListener = new PrintJobListener() {

            @Override
            public void onPagesPrinted(int count) {
                Intent intent = new Intent("action.print_service.notify_pages");
                intent.putExtra("extra.num_printed_pages", count);
                // Uses the manager assigned at the start of startPrint.
                broadcastManager.sendBroadcast(intent);
            }

            @Override
            public void onSheetsPrinted(int count) {
                // The count is stored before broadcasting so the field matches the last
                // notification.
                printedSheets = count;
                Intent intent = new Intent("action.print_service.notify_sheets");
                intent.putExtra("extra.num_printed_sheets", count);
                broadcastManager.sendBroadcast(intent);
            }

            @Override
            public void onStatusChanged(int statusCode) {
                // Takes the same monitor as notifyStatus, so status and supportCode are read and
                // updated together.
                synchronized (PrintService.this) {
                    // The previous values decide the broadcast: it fires when the status changes,
                    // or when the status is the same but a non-null support code differs. Example:
                    // prev 3 with code "A" and new 3 with code "B" notifies; new 3 with "A" does
                    // not.
                    int prevStatus = status;
                    String prevSupport = supportCode;
                    // supportCode is refreshed before mapping so the broadcast below carries the
                    // job's current code.
                    supportCode = printJob.getSupportCode();
                    // Job codes map to app codes: 1 to 1, 2 and 4 to 3, 3 to 4, 5 to 12; codes 6
                    // and 7 are resolved by the job's error type instead.
                    switch (statusCode) {
                        case 6:
                        case 7:
                            // Error types map as 1 to 6, 2 to 7, 3 to 8, 4 to 9, 5 to 13, 6 to 11,
                            // 7 and 8 to 10, 9 to 16.
                            switch (printJob.getErrorType()) {
                                case 1:
                                    status = 6;
                                    break;
                                case 2:
                                    status = 7;
                                    break;
                                case 3:
                                    status = 8;
                                    break;
                                case 4:
                                    status = 9;
                                    break;
                                case 5:
                                    status = 13;
                                    break;
                                case 6:
                                    status = 11;
                                    break;
                                case 7:
                                case 8:
                                    status = 10;
                                    break;
                                case 9:
                                    status = 16;
                                    break;
                                default:
                                    throw new IllegalStateException("Unknown error");
                            }
                            break;
                        case 2:
                            status = 3;
                            break;
                        case 1:
                            status = 1;
                            break;
                        case 3:
                            status = 4;
                            break;
                        case 4:
                            status = 3;
                            break;
                        case 5:
                            status = 12;
                            break;
                        default:
                            // Unknown codes throw from inside the listener callback, after
                            // supportCode has already been replaced.
                            throw new IllegalStateException("Unknown status");
                    }

                    // notify again if support code is changed with same status
                    if (status != prevStatus)
                        notifyStatus(status);
                    else if (supportCode != null && !supportCode.equals(prevSupport))
                        notifyStatus(status);
                }
            }
        };
        // The listener is attached only after all checks pass; a return of 0 means the job exists
        // and reports through this listener.
        job.setListener(printJobListener);

        // success
        return 0;
    }

    /**
     * Index order is 0 to 3 as consumed by getPrintMargins; the values are converted to pixel
     * parameters at its end.
     */
    public static final int[] MARGINS_STANDARD = {300, 340, 500, 340};
    public static final int[] MARGINS_STANDARD_ALT = {500, 340, 500, 340};

    public static final int[] MARGINS_DOUBLE_A = {300, 640, 500, 630};
    public static final int[] MARGINS_DOUBLE_ALT = {500, 640, 500, 630};

    public static final int[] MARGINS_LONG_A = {300, 340, 1670, 340};
    public static final int[] MARGINS_LONG_B = {300, 640, 1670, 630};

    public int[] getPrintMargins(IjCsPrinterExtension ijCsPrinterExtension, int paperSize, boolean duplex) {
        List<CLSSPaperSizeInfo> l = ijCsPrinterExtension.getAvailablePrintSizeDetails();
        int[] result = new int[]{0, 0, 0, 0};

        for (CLSSPaperSizeInfo i : l) {
            // Entries are matched against the printer's getDocPrintPaperSize, not the paperSize
            // argument, which only chooses the fallback table.
            if (i.papersizeID != ijCsPrinterExtension.getDocPrintPaperSize())
                continue;
            // For duplex, marginDuplex is taken when its first value is non-zero; otherwise
            // marginBorder is used. The first matching entry ends the loop, and no match leaves
            // all zeros.
            if (duplex) {
                result = i.marginDuplex;
                if (result[0] != 0) {
                    break;
                }
            }
            result = i.marginBorder;
            break;
        }

        // A zero first value, from the printer data or from no match, selects a fallback table.
        if (result[0] == 0) {
            // use fallback
            if (CLSSUtility.isSamesizeConfigSupportPrinter(ijCsPrinterExtension.getModelName())) {
                // Same-size capable models pick by paper size 1 or 4 and by duplex; any other size
                // throws.
                switch (paperSize) {
                    case 1:
                        if (duplex)
                            result = MARGINS_DOUBLE_ALT;
                        else
                            result = MARGINS_DOUBLE_A;
                        break;
                    case 4:
                        if (duplex)
                            result = MARGINS_STANDARD_ALT;
                        else
                            result = MARGINS_STANDARD;
                        break;
                    default:
                        throw new IllegalStateException("Unexpected size value: " + paperSize);
                }
            } else {
                // Other models ignore duplex and pick only by paper size 1 or 4; any other size
                // throws.
                switch (paperSize) {
                    case 1:
                        result = MARGINS_LONG_B;
                        break;
                    case 4:
                        result = MARGINS_LONG_A;
                        break;
                    default:
                        throw new IllegalStateException("Unexpected size value: " + paperSize);
                }
            }
        }

        // A fresh array is filled, so the shared static tables are never modified by the caller.
        int[] parameters = new int[]{0, 0, 0, 0};
        // Example: 300 / 25.4 / 100 × 300 = 35.43, rounded to 35, plus 1 gives 36; 340 gives 41,
        // 500 gives 60 and 1670 gives 198.
        for (int i = 0; i < result.length; i++) {
            // +1 for additional margin in parameters px.
            parameters[i] = Math.round(
                    result[i] / 25.4F / 100.0F * 300.0F
            ) + 1;
        }
        return parameters;
    }
}
