/*
 * Holds one print job's settings and printer limits, computes its page layout, and runs it on a
 * PrintJobSession worker thread. The factory fills the public fields first; computeLayout then
 * turns the image size and those limits into paper size, print area, rotation and fit values,
 * writing them back into settings. start creates the worker once, shares the page list with it and
 * launches its thread unless another job is already in flight. getState, getStatus and
 * getDescription read the worker under its monitor and give fixed values before start, and cancel
 * flags the worker and wakes it.
 */
package print.job2;

import android.content.Context;

import print.service.PrintServiceNotifier;
import print.session.BaseSession;
import printer.LfPrintSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.util.CNLFCalcLayoutInformation;
import jp.co.fenrovex.bsd.ad.sdk.core.util.struct.CNLFLayoutInformation;
import jp.co.fenrovex.bsd.ad.sdk.core.util.struct.CNLFPrintsettings;
import jp.co.fenrovex.bsd.ad.sdk.core.util.struct.CNLF_Define;

public final class PrintJob extends BaseSession {
    /**
     * Page list handed over unchanged to the worker as its pages in start; its size is the job's
     * page count.
     */
    public ArrayList papers;
    /**
     * Four bordered margins from the input bin's capabilities; each entry is 0xFFFFFFFFL when the
     * printer reported no usable set.
     */
    public long[] marginBorder;
    public int[] marginBorderless;
    public String capPrintXml;
    public LfPrintSettings settings;
    /**
     * Custom paper size limits; 0xFFFFFFFFL means the printer gave no limit, which computeLayout
     * checks before enforcing the minimum height.
     */
    public long customPaperWidthMin, customPaperWidthMax, customPaperHeightMin, customPaperHeightMax;
    public int pageCount;
    public Context context;
    public boolean hasPrintRotate, hasAutoRotate;
    public int printFormat;
    public boolean hasSetTimeCommand;
    public int nextPageCommand;
    public int hostEnvironment;
    public int binInfoSetMode;
    public int hostAppFlag;
    public String printerAddress;
    public int protocol;
    public boolean saveToBox;
    /**
     * Null until start runs, so every getter and cancel falls back to fixed results while it is
     * null.
     */
    public PrintJobSession worker;
    public boolean started; // start() may be called only once

    @Override
    public final int getStatus() {
        // Copied to a local so the null check and the lock use the same object.
        PrintJobSession worker = this.worker;
        if (worker != null) {
            synchronized (worker) {
                return worker.subState;
            }
        }
        return 0;
    }

    /**
     * Before start there is no worker, so the job reports 1 rather than the worker's state.
     */
    @Override
    public final int getState() {
        PrintJobSession worker = this.worker;
        if (worker != null) {
            synchronized (worker) {
                return worker.state;
            }
        }
        return 1; // ready
    }

    /**
     * Null until start has created a worker, and also whenever the worker has no support code.
     */
    @Override
    public final String getDescription() {
        PrintJobSession worker = this.worker;
        return worker != null ? worker.supportCode : null;
    }

    /**
     * Returns 0 once the worker thread is launched and -1 when another job holds the shared flag
     * or the new session is not in state 1; a second call throws even if the first returned -1.
     */
    @Override
    public final int start(PrintServiceNotifier notifier) {
        if (started) {
            throw new IllegalStateException("this method can be invoked only once");
        }
        started = true;
        PrintJobSession session = new PrintJobSession(this);
        this.worker = session;
        // The worker reads pages from the session, so they are set before its thread can start.
        session.pages = session.job.papers;
        // Static flag shared by all sessions; compareAndSet lets only one caller move it from
        // false to true.
        AtomicBoolean running = PrintJobSession.sInFlight;
        int result = 0;
        // only one job may run at a time
        if (running.compareAndSet(false, true)) {
            int state;
            synchronized (session) {
                state = session.state;
            }
            if (state == 1) {
                // The notifier is attached before the thread starts, so the worker never runs
                // without a listener.
                session.progressListener = notifier;
                session.new JobWorkerThread().start();
                return result;
            }
        }
        return -1;
    }

    /**
     * Sets both flags and notifies startLock so a worker waiting there wakes and sees the cancel;
     * returns -1 when start never ran.
     */
    @Override
    public final int cancel() {
        PrintJobSession worker = this.worker;
        if (worker != null) {
            worker.completed = true;
            worker.stopped = true;
            synchronized (worker.startLock) {
                worker.startLock.notify();
            }
            return 0;
        }
        return -1;
    }

    /**
     * Takes the image size in pixels and returns 0 or the calcLayout error code; on success or
     * fallback it overwrites paper size, custom size, print area, fit, rotation, roll fit and
     * orientation in settings.
     */
    public final int computeLayout(int w, int h) {
        try {
            CNLFPrintsettings s = new CNLFPrintsettings();
            CNLFLayoutInformation i = new CNLFLayoutInformation();
            s.imagePixelWidth = w;
            s.imagePixelHeight = h;
            s.borderless = settings.border;
            Arrays.toString(marginBorder);
            Arrays.toString(marginBorderless);
            s.setMarginBorder(marginBorder);
            s.setMarginBorderless(marginBorderless);
            // Roll-Fit is only laid out for input bins 39 and 40; for any other bin the settings
            // get the same fixed paper size 4 and print area as the exception path, and the method
            // returns 0 without calling calcLayout.
            if (settings.paperSizeKind == 61438) {
                // Roll-Fit
                if (settings.inputBin == 39 || settings.inputBin == 40) {
                    s.paperSizeType = CNLF_Define.CNLF_PAPERSIZE_TYPE_ROLLFIT;
                    s.rollPaperWidth = settings.rollPaperWidth;
                } else {
                    settings.paperSize = 4;
                    settings.customPaperWidth = 0;
                    settings.customPaperHeight = 0;
                    settings.printAreaLeft = 300;
                    settings.printAreaTop = 300;
                    settings.printAreaWidth = 20400;
                    settings.printAreaHeight = 29100;
                    return 0;
                }
            } else if (settings.paperSizeKind == 61439) {
                // Use original image size
                s.paperSizeType = CNLF_Define.CNLF_PAPERSIZE_TYPE_ACTUAL;
            } else {
                // fixed size
                s.paperSizeType = CNLF_Define.CNLF_PAPERSIZE_TYPE_FIXED;
                s.paperSize = settings.paperSize;
            }

            s.rotateManual = settings.rotateManual;
            s.autoRotateSet = settings.autoRotate;
            s.customPaperHeightMin = customPaperHeightMin;
            s.customPaperHeightMax = customPaperHeightMax;
            s.customPaperWidthMin = customPaperWidthMin;
            s.customPaperWidthMax = customPaperWidthMax;

            // Fills the layout information from the settings built above; a nonzero code is
            // returned as is and leaves settings untouched.
            int errorCode = CNLFCalcLayoutInformation.calcLayout(s, i);

            if (errorCode != 0) {
                return errorCode;
            }

            // rotated roll-fit layout: keep the paper height at least at the minimum the printer reports
            if (i.rollfit == 1 && i.rotate == 3 && customPaperHeightMin != 0xFFFFFFFFL
                    && customPaperHeightMin > i.customPaperHeight) {
                i.customPaperHeight = customPaperHeightMin;
                i.printAreaHeight = (i.customPaperHeight - (i.printAreaLeft * 2));
            }

            long customPaperHeight = i.customPaperHeight;
            long customPaperWidth = i.customPaperWidth;
            long printAreaHeight = i.printAreaHeight;
            long printAreaWidth = i.printAreaWidth;
            settings.paperSize = i.paperSize;
            // Sizes above Integer.MAX_VALUE are not narrowed; settings then keep their earlier
            // custom size, and the print area check below works the same way.
            if (customPaperWidth <= Integer.MAX_VALUE && customPaperHeight <= Integer.MAX_VALUE) {
                settings.customPaperWidth = (int) customPaperWidth;
                settings.customPaperHeight = (int) customPaperHeight;
            }
            if (printAreaWidth <= Integer.MAX_VALUE && printAreaHeight <= Integer.MAX_VALUE) {
                settings.printAreaLeft = i.printAreaLeft;
                settings.printAreaTop = i.printAreaTop;
                settings.printAreaWidth = (int) printAreaWidth;
                settings.printAreaHeight = (int) printAreaHeight;
            }
            settings.fitPage = i.fitpage;
            settings.rotation = i.rotate;
            settings.rollFit = i.rollfit;
            settings.paperOrientation = i.paperOrient;

            return 0;

        } catch (CLSS_Exception e) {
            settings.paperSize = 4;
            settings.customPaperWidth = 0;
            settings.customPaperHeight = 0;
            settings.printAreaLeft = 300;
            settings.printAreaTop = 300;
            settings.printAreaWidth = 20400;
            settings.printAreaHeight = 29100;
            return 0;
        }
    }

}
