/*
 * Runs one print job over a Port9100Socket connection while a second thread polls the printer's
 * status over separate ChmpSocket connections. The worker thread connects with retries, starts the
 * status thread, and calls runJob. runJob starts the job, waits for the printer's job ID, sends
 * job and page configuration, and streams each page's data. The two threads share the stopped,
 * started, completed and cancelSent flags, the printed count, remoteJobId and two maps keyed by
 * the session UUID. startLock guards the printed count and carries the wake-up that ends
 * startJob's wait for a job ID. Every outcome goes through setState, which tells the progress
 * listener whenever the state or sub-state changes.
 */
package print.job2;

import app.net.Throttle;
import app.net.NetUtils;
import app.net.WakeLockController;
import app.util.encoding.Charsets;
import print.service.PrintServiceNotifier;
import print.session.PageEntry;
import printer.LfPrintSettings;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Process;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.CipherInputStream;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSMakeCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSCancelJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSEndJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSGetStatusParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSModeShiftParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintSettingsInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSendDataParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetJobConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetPageConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStartJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.network.ChmpSocket;
import jp.co.fenrovex.bsd.ad.sdk.core.network.Port9100Socket;

/**
 * Holds the state of one job run; the worker thread owns the print connection, and the status
 * thread only reads and updates the shared fields.
 */
public final class PrintJobSession {

    /**
     * Written as a single byte to the print socket after each wait for a page, so the connection
     * stays in use while no page data is sent.
     */
    public static final byte[] ZERO_BYTE = {0};

    /**
     * Formats the number 2 as eight zero-padded digits, "00000002". Every command built here uses
     * it as the job ID, except the cancel command, which uses the ID the printer assigned.
     */
    public static final String JOB_ID = String.format(Locale.ENGLISH, "%1$08d", new Object[]{2});

    /**
     * Cleared in the worker thread's finally block, so it is false again after every run, however
     * the run ends.
     */
    public static final AtomicBoolean sInFlight = new AtomicBoolean();
    /**
     * Set to a new random UUID on each runJob call. It keys both maps, is sent in the start-job
     * command, and is given to the status response parser to match responses to this run.
     */
    public String sessionUuid;
    /**
     * Checked by both threads between steps. Once it is set, runJob returns, the page send loop
     * ends, the start wait ends and the status thread sends a cancel.
     */
    public boolean stopped;
    /**
     * Set only by handleStatus when the status is 6. From then on setState folds every new state
     * into 4 or 5.
     */
    public boolean completed;
    /**
     * Set once the start-job command is fully written and cleared after the job ends normally. The
     * status thread sends queries only while it is true.
     */
    public boolean started;
    /**
     * Set when either thread has ended or cancelled the job, so the worker's wait loop and the
     * status thread send this at most once each.
     */
    public boolean cancelSent;
    /**
     * Counts sheets already reported to the listener. Every increment happens under startLock, so
     * the page loop and the status catch-up code never report the same sheet number twice.
     */
    public int printedCount;
    /**
     * Copied from each status response that carries a job ID.
     */
    public String supportCode;
    /**
     * Receives per-sheet progress and state changes. setState skips it when null, but the
     * sheet-count calls do not check for null.
     */
    public PrintServiceNotifier progressListener;
    /**
     * Created for each successful connection. The worker sets its stopRequested flag before
     * closing the print socket.
     */
    public StatusPollThread statusThread;
    /**
     * Holds PageEntry items by page index. runJob reads entry n only after the list holds n+1
     * items and that entry's ready flag is set.
     */
    public ArrayList pages;
    /**
     * state and subState are read under the session's monitor, and setState writes them under the
     * same monitor.
     */
    public int state;
    public int subState;
    /**
     * Guards printedCount. It is also the monitor on which startJob waits and the status thread
     * notifies once a job ID is known.
     */
    public final Object startLock;
    /**
     * runJob waits on this monitor, up to 10 seconds at a time, until the next page entry appears
     * in pages.
     */
    public final Object pagesLock;
    public final CLSSMakeCommand commandBuilder = new CLSSMakeCommand();
    /**
     * Stays -1 until the status thread parses a positive job ID from a response. runJob resets it
     * to -1 at the start, and startJob returns its value.
     */
    public final AtomicInteger remoteJobId = new AtomicInteger(-1);

    /** Per session UUID: whether the last status response matched the job. */
    public final HashMap statusMatched = new HashMap();

    /** Per session UUID: whether the printer has assigned a job ID. */
    public final HashMap jobIdAssigned = new HashMap();
    /**
     * The job's settings, pages, flags and context. The constructor rejects null.
     */
    public final PrintJob job;

    /**
     * Connects, runs the job, waits briefly after a failed or stopped run, then maps the result
     * code to a final state.
     */
    public final class JobWorkerThread extends Thread {
        @Override
        public final void run() {
            Port9100Socket port9100Socket = null;
            // Holds -99 when runJob never ran. That value matches none of the result branches in
            // the finally block, so the state already set for the failed connection stands.
            int runJob = -99;
            // 10 is Android's background thread priority.
            Process.setThreadPriority(10);
            PrintJob printJob = PrintJobSession.this.job;
            try {
                // The wake lock is held for the whole run and released in the finally block on
                // every path.
                WakeLockController.getInstance(printJob.context.getApplicationContext()).acquire();
                String address = printJob.printerAddress;
                if (address != null) {
                    PrintJobSession printJobSession = PrintJobSession.this;
                    Port9100Socket connecting = new Port9100Socket();
                    // While open keeps returning -1, the state is set to 6, sub-state 1 only when
                    // the throttle's tryTick allows it. Any other nonzero result sets state 7,
                    // sub-state 6 on every attempt.
                    Throttle throttle = new Throttle(60000);
                    connect:
                    while (true) {
                        // A result of 0 means connected. Only then is the socket kept, and the
                        // loop ends either on success or when stopped is set.
                        int open = connecting.open(address);
                        if (open == 0) {
                            port9100Socket = connecting;
                            break;
                        }
                        if (open != -1) {
                            printJobSession.setState(7, 6);
                        } else if (throttle.tryTick()) {
                            printJobSession.setState(6, 1);
                        }
                        // Retry after a short pause unless the job was stopped
                        for (int i = 0; i < 5; i++) {
                            // Five 100 ms sleeps put about half a second between connection
                            // attempts, and a stop is noticed within one sleep.
                            if (printJobSession.stopped) {
                                break connect;
                            }
                            NetUtils.sleep(100);
                        }
                    }
                }
                // The status thread must be running before runJob, because startJob blocks until
                // that thread reports the printer's job ID.
                if (port9100Socket != null) {
                    PrintJobSession printJobSession2 = PrintJobSession.this;
                    String statusAddress = printJob.printerAddress;
                    printJobSession2.statusThread = printJobSession2.new StatusPollThread(statusAddress);
                    printJobSession2.statusThread.start();
                    runJob = PrintJobSession.runJob(PrintJobSession.this, port9100Socket, printJob.pageCount);
                    if (runJob != 0) {
                        // Give the status thread time to cancel the job; end it here if no job ID was assigned
                        Throttle throttle = new Throttle(5000);
                        while (true) {
                            PrintJobSession session = PrintJobSession.this;
                            // The loop runs only while the session was stopped after the job
                            // started and no cancel or end has been sent yet.
                            if (!session.stopped || !session.started || session.cancelSent) {
                                break;
                            }
                            // Once the printer has assigned an ID, a failed match in the latest
                            // status response ends the wait. A match keeps it going until the
                            // status thread cancels or the throttle expires.
                            if ((Boolean) session.jobIdAssigned.get(session.sessionUuid)) {
                                if (!(Boolean) session.statusMatched.get(session.sessionUuid)) {
                                    break;
                                }
                            }
                            // Without an assigned ID the status thread cannot cancel by ID, so the
                            // worker sends the end-job command itself.
                            if (session.started && !(Boolean) session.jobIdAssigned.get(session.sessionUuid)) {
                                session.endJob(port9100Socket);
                                session.cancelSent = true;
                                break;
                            }
                            if (throttle.tryTick()) {
                                break;
                            }
                            NetUtils.sleep(100);
                        }
                    }
                } else {
                    PrintJobSession.this.setState(7, 6);
                }
            } finally {
                // Stops the poller before closing the print socket. Both happen only when a
                // connection was made.
                if (port9100Socket != null) {
                    PrintJobSession.this.statusThread.stopRequested = true;
                    port9100Socket.close();
                }
                WakeLockController.getInstance(printJob.context.getApplicationContext()).release();
                PrintJobSession printJobSession3 = PrintJobSession.this;
                // A completed job gives state 5, and result 0 gives state 3. Codes -19 and -2 give
                // state 7 with sub-state 9 or 5. Other codes, such as -1, leave the state as it
                // was.
                if (printJobSession3.completed) {
                    printJobSession3.setState(5);
                } else if (runJob == -19) {
                    printJobSession3.setState(7, 9);
                } else if (runJob == -2) {
                    printJobSession3.setState(7, 5);
                } else if (runJob == 0) {
                    // Reports any sheets not yet reported before setting state 3. For example, 3
                    // papers and 2 copies give 6; with printedCount at 4, sheets 5 and 6 are
                    // notified.
                    int copies = printJob.settings.copies;
                    int size = printJob.papers.size() * copies;
                    synchronized (PrintJobSession.this.startLock) {
                        while (true) {
                            PrintJobSession printJobSession4 = PrintJobSession.this;
                            int printed = printJobSession4.printedCount;
                            if (printed >= size) {
                                break;
                            }
                            printJobSession4.progressListener.notifyPrintedSheets(printed + 1);
                            PrintJobSession printJobSession5 = PrintJobSession.this;
                            printJobSession5.printedCount++;
                        }
                    }
                    PrintJobSession.this.setState(3);
                }
                PrintJobSession.sInFlight.set(false);
            }
        }
    }

    /**
     * Polls the printer's status on a fresh ChmpSocket each round. It records the job ID, tracks
     * progress and completion, and sends a cancel once the session is stopped.
     */
    public final class StatusPollThread extends Thread {

        /**
         * Set by the worker thread's finally block. The thread checks it after every 100 ms sleep
         * and at the top of each round.
         */
        public boolean stopRequested = false;

        /**
         * In milliseconds and slept in 100 ms steps, so 4000 means up to 40 sleeps. handleStatus
         * raises it to 1000 or 4000, and it returns to 100 whenever no job is started.
         */
        public int pollInterval = 100;

        public final String address;

        public StatusPollThread(String address) {
            this.address = address;
        }

        @Override
        public final void run() {
            Process.setThreadPriority(10);
            // Polling goes on until stopRequested is set.
            while (!this.stopRequested) {
                // Wait one poll interval, leaving early when no job has been started
                int ticks = this.pollInterval / 100;
                while (ticks-- > 0) {
                    NetUtils.sleep(100);
                    if (this.stopRequested) {
                        return;
                    }
                    // Breaking early here lets the thread go idle quickly once the job has ended.
                    if (!PrintJobSession.this.started) {
                        break;
                    }
                }
                // With no job started, nothing is queried; the thread only waits at the short
                // interval.
                if (!PrintJobSession.this.started) {
                    this.pollInterval = 100;
                    continue;
                }
                // A new connection is opened and closed each round; a failed open is retried after
                // the next interval.
                ChmpSocket chmpSocket = new ChmpSocket(0);
                if (chmpSocket.open(this.address) != 0) {
                    continue;
                }
                try {
                    // Read before the request, so a cancel sent in this round uses the ID that the
                    // query itself used.
                    int currentJobId = PrintJobSession.this.remoteJobId.get();
                    CLSSGetStatusParam cLSSGetStatusParam = new CLSSGetStatusParam();
                    cLSSGetStatusParam.setServiceType(0);
                    // The job ID is left out of the query until the printer has assigned one.
                    cLSSGetStatusParam.setJobID(currentJobId < 0 ? null : PrintJobSession.JOB_ID);
                    String status = PrintJobSession.this.commandBuilder.getGetStatus(cLSSGetStatusParam);
                    if (status != null) {
                        byte[] bytes = status.getBytes(Charsets.UTF_8);
                        if (chmpSocket.write(bytes, 0, bytes.length) == bytes.length) {
                            byte[] response = chmpSocket.read();
                            if (response != null) {
                                String responseText = new String(response, 0, response.length, Charsets.UTF_8);
                                PrintJobSession printJobSession = PrintJobSession.this;
                                String uuid = printJobSession.sessionUuid;
                                // The session UUID is passed so the parser can tell whether the
                                // response belongs to this run; result 0 is treated as a match.
                                CLSSStatusResponsePrint cLSSStatusResponsePrint = new CLSSStatusResponsePrint(responseText, uuid, 2);
                                if (cLSSStatusResponsePrint.result == 0) {
                                    // Before an ID is assigned, a status other than 3, 4 or 9 is
                                    // read for the job ID. A positive ID is stored, both maps are
                                    // set, and startJob is woken. Non-positive or non-numeric IDs
                                    // change nothing.
                                    if (!((Boolean) printJobSession.jobIdAssigned.get(uuid)).booleanValue() && cLSSStatusResponsePrint.status != 3 && cLSSStatusResponsePrint.status != 4 && cLSSStatusResponsePrint.status != 9) {
                                        try {
                                            int parseInt = Integer.parseInt(cLSSStatusResponsePrint.jobID);
                                            if (parseInt > 0) {
                                                PrintJobSession.this.remoteJobId.set(parseInt);
                                                PrintJobSession.this.statusMatched.put(uuid, Boolean.TRUE);
                                                PrintJobSession.this.jobIdAssigned.put(uuid, Boolean.TRUE);
                                                synchronized (PrintJobSession.this.startLock) {
                                                    PrintJobSession.this.startLock.notify();
                                                }
                                            }
                                        } catch (NumberFormatException e) {
                                            // a non-numeric job ID is ignored
                                        }
                                    } else {
                                        // Applies the status, then sends one cancel if the session
                                        // was stopped and no cancel or end has gone out yet.
                                        handleStatus(cLSSStatusResponsePrint);
                                        PrintJobSession printJobSession2 = PrintJobSession.this;
                                        if (printJobSession2.stopped && !printJobSession2.cancelSent) {
                                            CLSSCancelJobParam cLSSCancelJobParam = new CLSSCancelJobParam();
                                            cLSSCancelJobParam.setServiceType(0);
                                            // Unlike the other commands, the cancel carries the
                                            // printer's ID; for example, 123 becomes "00000123".
                                            cLSSCancelJobParam.setJobID(String.format(Locale.ENGLISH, "%1$08d", new Object[]{Integer.valueOf(currentJobId)}));
                                            String cancelJob = PrintJobSession.this.commandBuilder.getCancelJob(cLSSCancelJobParam);
                                            chmpSocket.write(cancelJob.getBytes(Charsets.UTF_8), 0, cancelJob.length());
                                            // Lets the worker's wait loop end on its next check.
                                            PrintJobSession.this.cancelSent = true;
                                        }
                                    }
                                } else {
                                    // A response that does not match this run marks the map false,
                                    // and the worker's wait loop reads that.
                                    PrintJobSession.this.statusMatched.put(uuid, Boolean.FALSE);
                                    // Result 1 before an ID is assigned is parsed again without
                                    // the UUID, and its detail code is mapped to a state.
                                    if (cLSSStatusResponsePrint.result == 1) {
                                        boolean booleanValue = ((Boolean) PrintJobSession.this.jobIdAssigned.get(uuid)).booleanValue();
                                        if (!booleanValue) {
                                            CLSSStatusResponsePrint cLSSStatusResponsePrint2 = new CLSSStatusResponsePrint(responseText, 2);
                                            int result = cLSSStatusResponsePrint2.result;
                                            if (result == 0) {
                                                // This is the same detail mapping as in
                                                // handleStatus, except that unknown codes give state
                                                // 6, sub-state 1 rather than sub-state 7.
                                                switch (cLSSStatusResponsePrint2.statusDetail) {
                                                    case 1:
                                                    case 2:
                                                    case 3:
                                                    case 4:
                                                    case 7:
                                                        PrintJobSession.this.setState(6, 7);
                                                        break;
                                                    case 6:
                                                        PrintJobSession.this.setState(2);
                                                        break;
                                                    case 65535:
                                                        PrintJobSession.this.setState(2);
                                                        break;
                                                    default:
                                                        PrintJobSession.this.setState(6, 1);
                                                        break;
                                                }
                                            } else {
                                                String.valueOf(result);
                                                PrintJobSession.this.setState(6, 1);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (CLSS_Exception e2) {
                    // the status is polled again on the next round
                } catch (Throwable th) {
                    // Closes the socket before rethrowing, because the close after the try is
                    // skipped on this path.
                    chmpSocket.close();
                    throw th;
                }
                chmpSocket.close();
            }
        }

        /**
         * Acts only on responses that carry a job ID. Status 6 marks the job stopped and
         * completed. Statuses 3, 4 and 9 slow polling to 1 second and map the detail code to a
         * state. Any other status sets state 2, slows polling to 4 seconds and reports sheets up
         * to complete_impression; for example, printedCount 2 and complete_impression 4 report
         * sheets 3 and 4.
         */
        public final void handleStatus(CLSSStatusResponsePrint cLSSStatusResponsePrint) {
            if (cLSSStatusResponsePrint.jobID != null) {
                PrintJobSession printJobSession = PrintJobSession.this;
                printJobSession.supportCode = cLSSStatusResponsePrint.support_codeID;
                if (cLSSStatusResponsePrint.status == 6) {
                    printJobSession.stopped = true;
                    printJobSession.completed = true;
                    printJobSession.setState(4);
                } else if (cLSSStatusResponsePrint.status == 3 || cLSSStatusResponsePrint.status == 4 || cLSSStatusResponsePrint.status == 9) {
                    this.pollInterval = 1000;
                    switch (cLSSStatusResponsePrint.statusDetail) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 7:
                            PrintJobSession.this.setState(6, 7);
                            return;
                        case 6:
                            PrintJobSession.this.setState(2);
                            return;
                        case 65535:
                            PrintJobSession.this.setState(2);
                            return;
                        default:
                            PrintJobSession.this.setState(6, 7);
                            return;
                    }
                } else {
                    printJobSession.setState(2);
                    this.pollInterval = 4000;
                    int completeImpression = cLSSStatusResponsePrint.complete_impression;
                    synchronized (PrintJobSession.this.startLock) {
                        while (true) {
                            PrintJobSession printJobSession2 = PrintJobSession.this;
                            int printed = printJobSession2.printedCount;
                            if (printed < completeImpression) {
                                printJobSession2.progressListener.notifyPrintedSheets(printed + 1);
                                PrintJobSession printJobSession3 = PrintJobSession.this;
                                printJobSession3.printedCount++;
                            } else {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts in state 1, sub-state 0, with all flags cleared. A null job throws
     * IllegalArgumentException.
     */
    public PrintJobSession(PrintJob printJob) {
        boolean z = true;
        this.state = 1;
        this.subState = 0;
        this.cancelSent = false;
        this.stopped = false;
        this.completed = false;
        this.started = false;
        this.startLock = new Object();
        this.pagesLock = new Object();
        if (printJob == null) {
            z = false;
        }
        if (!z) {
            throw new IllegalArgumentException("job cannot be null");
        }
        this.job = printJob;
    }

    /**
     * Returns 0 when all pages were sent and the state is not 7. It returns a nonzero
     * computeLayout result when layout fails, and -1 for a stop or any other failure. Command
     * failures land in the CLSS_Exception handler, which sets state 7, sub-state 6 unless
     * sub-state 5 is already set, and stops the session.
     */
    public static int runJob(PrintJobSession session, Port9100Socket socket, int pageCount) {
        int result = -1;
        try {
            PrintJob printJob = session.job;
            // Each call starts a fresh UUID entry set to false before the start command, so the
            // status thread finds an entry from the first query.
            String uuid = session.sessionUuid = UUID.randomUUID().toString();
            session.jobIdAssigned.put(uuid, Boolean.FALSE);
            session.remoteJobId.set(-1);
            // startJob blocks until the status thread reports an ID or the session stops. A
            // non-positive result, including the -1 left by a stop, takes the exception path.
            int jobId = session.startJob(socket, printJob.binInfoSetMode, printJob.hostEnvironment, printJob.hostAppFlag);
            if (jobId <= 0) {
                throw new CLSS_Exception();
            }
            if (session.stopped) {
                return result;
            }
            session.setState(2);
            // Stage 3 sends the job configuration once, before any page.
            session.sendStageCommand(socket, 3);
            if (session.stopped) {
                return result;
            }
            // When the job configuration carries the copy count, the pages are sent only once
            int copiesLeft = printJob.hasPrintRotate ? 1 : printJob.settings.copies;
            // For example, with 3 copies and no hasPrintRotate, the whole page range is sent 3
            // times. With hasPrintRotate it is sent once, and the job configuration carries the
            // count 3.
            while (copiesLeft-- > 0) {
                int page = 0;
                while (page < pageCount) {
                    if (session.stopped) {
                        return result;
                    }
                    int next;
                    synchronized (session.pagesLock) {
                        while (true) {
                            next = page + 1;
                            // Waits until pages holds this page's entry. Each timed wait of up to
                            // 10 seconds is followed by a keep-alive byte.
                            if (session.pages.size() >= next || session.stopped) {
                                break;
                            }
                            try {
                                session.pagesLock.wait(10000L);
                                // keeps the printer connection alive while the page is prepared
                                socket.write(ZERO_BYTE, 0, 1);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                    if (session.stopped) {
                        return result;
                    }
                    // After the entry exists, its ready flag is polled with short pauses, and a
                    // stop is checked on each turn.
                    while (!((PageEntry) session.pages.get(page)).ready.get()) {
                        NetUtils.pauseShort();
                        if (session.stopped) {
                            return result;
                        }
                    }
                    if (session.stopped) {
                        return result;
                    }
                    InputStream stream = null;
                    CipherInputStream decrypted = null;
                    try {
                        Uri uri = ((PageEntry) session.pages.get(page)).uri;
                        ContentResolver contentResolver = session.job.context.getContentResolver();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Only the bounds are decoded, to get the width and height for
                        // computeLayout. Encrypted entries are decoded through their decryptor.
                        options.inJustDecodeBounds = true;
                        stream = contentResolver.openInputStream(uri);
                        if (stream == null) {
                            return result;
                        }
                        PageEntry entry = (PageEntry) session.pages.get(page);
                        if (entry.key != null) {
                            decrypted = entry.decryptor.decrypt(stream, entry);
                            if (decrypted == null) {
                                return -1;
                            }
                            BitmapFactory.decodeStream(decrypted, null, options);
                        } else {
                            BitmapFactory.decodeStream(stream, null, options);
                        }
                        result = session.job.computeLayout(options.outWidth, options.outHeight);
                        // A nonzero layout result ends the job with that code, and the worker maps
                        // it to a final state.
                        if (result != 0) {
                            return result;
                        }
                    } catch (Exception e) {
                        return -1;
                    } finally {
                        closeQuietly(decrypted);
                        closeQuietly(stream);
                    }
                    // Each page gets stage 4 print settings, then the page configuration, then the
                    // data.
                    session.sendStageCommand(socket, 4);
                    // hasNextPage is false only for the last page of the last copy. With 2 pages
                    // and 2 copies, copiesLeft is 1 and then 0 inside the loop, so only copiesLeft
                    // 0 and page 1 pass false.
                    session.sendPageConfig(socket, copiesLeft != 0 || page != pageCount - 1);
                    if (session.stopped) {
                        return -1;
                    }
                    session.sendPage(socket, jobId, (PageEntry) session.pages.get(page));
                    if (session.stopped) {
                        return -1;
                    }
                    synchronized (session.startLock) {
                        session.progressListener.notifyPrintedSheets(++session.printedCount);
                        page = next;
                        // Resetting result to -1 makes any later stop return -1 rather than the
                        // layout code 0.
                        result = -1;
                    }
                }
            }
            // Clearing started after the end command stops the status thread from querying.
            session.endJob(socket);
            session.started = false;
            int finalState;
            synchronized (session) {
                finalState = session.state;
            }
            // State 7 set during the run, for example by a failed page send, turns the run into a
            // failure.
            if (finalState != 7) {
                return 0;
            }
            return -1;
        } catch (CLSS_Exception e) {
            int currentSubState;
            synchronized (session) {
                currentSubState = session.subState;
            }
            if (currentSubState != 5) {
                session.setState(7, 6);
            }
            session.stopped = true;
            return -1;
        }
    }

    /**
     * Closes the stream, ignoring a null stream or a close failure.
     */
    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.toString();
            }
        }
    }

    /**
     * Works out the page's byte count, sends the data header, then copies the stream to the socket
     * in 4096-byte chunks. A normal end of stream returns without changing stopped. A failure sets
     * state 7, sub-state 6 and stops the session.
     */
    public final void sendPage(Port9100Socket socket, int jobId, PageEntry entry) {
        CipherInputStream decrypted = null;
        InputStream stream = null;
        int dataSize;
        PrintJob printJob = this.job;
        try {
            Uri uri = entry.uri;
            if (uri == null) {
                // No source image: a blank white page is sent
                Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.argb(255, 255, 255, 255));
                // ARGB_8888 uses 4 bytes per pixel, so the blank page is 100 rows of 400 bytes, or
                // 40,000 bytes.
                ByteBuffer buffer = ByteBuffer.allocate(bitmap.getHeight() * bitmap.getRowBytes());
                bitmap.copyPixelsToBuffer(buffer);
                stream = new ByteArrayInputStream(buffer.array());
                // For a byte array stream, available() is the full remaining length.
                dataSize = stream.available();
            } else {
                ContentResolver contentResolver = printJob.context.getContentResolver();
                stream = contentResolver.openInputStream(uri);
                if (stream == null) {
                    throw new Exception("");
                }
                if (entry.key != null) {
                    decrypted = entry.decryptor.decrypt(stream, entry);
                    if (decrypted == null) {
                        throw new Exception("");
                    }
                    // The decrypted size is only known after reading the stream once
                    dataSize = 0;
                    while (decrypted.read() > -1) {
                        dataSize++;
                    }
                    decrypted.close();
                    stream.close();
                    // The first pass consumed the stream, so it is opened and decrypted again for
                    // sending.
                    stream = contentResolver.openInputStream(uri);
                    if (stream == null) {
                        throw new Exception("");
                    }
                    decrypted = entry.decryptor.decrypt(stream, entry);
                    if (decrypted == null) {
                        throw new Exception("");
                    }
                } else {
                    // Unencrypted data uses the stream's available() count as its size.
                    dataSize = stream.available();
                }
            }
        } catch (Exception e) {
            e.toString();
            if (decrypted != null) {
                try {
                    decrypted.close();
                } catch (IOException e1) {
                    e1.toString();
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e1) {
                    e1.toString();
                }
            }
            setState(7, 6);
            this.stopped = true;
            return;
        }
        try {
            try {
                // The header declares the size and format, and it must be fully written before the
                // page bytes.
                if (!sendDataHeader(socket, dataSize, printJob.printFormat)) {
                    throw new Exception();
                }
                byte[] buffer = new byte[4096];
                Throttle throttle = new Throttle(1000);
                while (!this.stopped) {
                    // The throttle decides when the loop pauses briefly between chunks.
                    if (throttle.tryTick()) {
                        NetUtils.pauseShort();
                    }
                    int read;
                    if (decrypted == null) {
                        read = stream.read(buffer);
                    } else {
                        read = decrypted.read(buffer);
                    }
                    // End of stream is the normal exit, and the finally block still closes the
                    // streams.
                    if (read <= 0) {
                        return;
                    }
                    int offset = 0;
                    // Repeats partial writes until the whole chunk is sent; a negative write count
                    // is a failure.
                    do {
                        int write = socket.write(buffer, offset, read - offset);
                        if (write < 0) {
                            throw new Exception();
                        }
                        offset += write;
                    } while (offset < read);
                }
            } catch (Exception e) {
                setState(7, 6);
            }
            // Reached only when the loop ended because of a stop, or after a failure.
            this.stopped = true;
        } finally {
            try {
                stream.close();
                if (decrypted != null) {
                    decrypted.close();
                }
            } catch (IOException e) {
                e.toString();
            }
        }
    }

    /**
     * Builds one command for the given stage and writes it in a single call; only a negative write
     * count counts as failure. Stages 1 and 2 are not used by runJob, which sends stages 3 and 4
     * and uses endJob for the end.
     */
    public final void sendStageCommand(Port9100Socket port9100Socket, int stage) throws CLSS_Exception {
        byte[] bytes;
        String setConfiguration;
        CLSSModeShiftParam cLSSModeShiftParam;
        switch (stage) {
            case 1:
                cLSSModeShiftParam = new CLSSModeShiftParam();
                cLSSModeShiftParam.setServiceType(0);
                cLSSModeShiftParam.setIjMode("1");
                cLSSModeShiftParam.setJobID(JOB_ID);
                setConfiguration = this.commandBuilder.getModeShift(cLSSModeShiftParam);
                break;
            case 2:
                CLSSEndJobParam cLSSEndJobParam = new CLSSEndJobParam();
                cLSSEndJobParam.setJobID(JOB_ID);
                cLSSEndJobParam.setServiceType(0);
                setConfiguration = this.commandBuilder.getEndJob(cLSSEndJobParam);
                break;
            case 3:
                String dateTime = null;
                // When hasSetTimeCommand is set, the current local time is sent as 14 digits from
                // year to second; otherwise the date-time is null.
                if (this.job.hasSetTimeCommand) {
                    dateTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date());
                }
                CLSSSetJobConfigurationParam cLSSSetJobConfigurationParam = new CLSSSetJobConfigurationParam();
                cLSSSetJobConfigurationParam.setjobID(JOB_ID);
                cLSSSetJobConfigurationParam.setDateTime(dateTime);
                cLSSSetJobConfigurationParam.setDeviceSideGuide(0);
                cLSSSetJobConfigurationParam.setMediaDetec(0);
                cLSSSetJobConfigurationParam.setMismatchMode(1);
                // The copy count goes in the job configuration only with hasPrintRotate; this
                // matches runJob sending the pages once in that case.
                cLSSSetJobConfigurationParam.setJobCopies(this.job.hasPrintRotate ? this.job.settings.copies : 1);
                setConfiguration = this.commandBuilder.getSetJobConfiguration(cLSSSetJobConfigurationParam, this.job.capPrintXml);
                break;
            case 4:
                CLSSSetConfigurationParam cLSSSetConfigurationParam = new CLSSSetConfigurationParam();
                cLSSSetConfigurationParam.setJobID(JOB_ID);
                cLSSSetConfigurationParam.setServiceType(0);
                CLSSPrintSettingsInfo cLSSPrintSettingsInfo = new CLSSPrintSettingsInfo();
                LfPrintSettings settings = this.job.settings;
                // Fields are passed in the order set expects; 65535 leaves a setting unspecified.
                cLSSPrintSettingsInfo.set(settings.paperSize, 27, settings.border, settings.color, 65535,
                        settings.quality, settings.inputBin, 65535, 65535, 65535,
                        65535, 65535, 65535, 65535, 65535,
                        settings.paperOrientation, settings.printAreaLeft, settings.printAreaTop, settings.printAreaWidth, settings.printAreaHeight,
                        settings.rollFit, settings.saveRollPaper, 65535, settings.rotation, settings.fitPage,
                        65535, settings.customPaperWidth, settings.customPaperHeight,
                        65535, settings.sharpness, 65535, 65535, settings.flags);
                cLSSSetConfigurationParam.setPrintSettings(cLSSPrintSettingsInfo);
                setConfiguration = this.commandBuilder.getSetConfiguration(cLSSSetConfigurationParam, 2, this.job.capPrintXml);
                break;
            default:
                throw new CLSS_Exception();
        }
        bytes = setConfiguration.getBytes(Charsets.UTF_8);
        if (port9100Socket.write(bytes, 0, bytes.length) < 0) {
            throw new CLSS_Exception();
        }
    }

    /**
     * Builds the end-job command and writes it until every byte is sent. A null conversion or a
     * negative write sets state 7, sub-state 6 and stops the session instead of throwing.
     */
    public final void endJob(Port9100Socket port9100Socket) {
        try {
            CLSSEndJobParam cLSSEndJobParam = new CLSSEndJobParam();
            cLSSEndJobParam.setJobID(JOB_ID);
            cLSSEndJobParam.setServiceType(0);
            byte[] bytes = NetUtils.toBytes(this.commandBuilder.getEndJob(cLSSEndJobParam));
            if (bytes != null) {
                int i = 0;
                while (i < bytes.length) {
                    int write = port9100Socket.write(bytes, i, bytes.length - i);
                    if (write >= 0) {
                        i += write;
                    } else {
                        throw new Exception();
                    }
                }
                return;
            }
            throw new Exception();
        } catch (Exception e) {
            setState(7, 6);
            this.stopped = true;
        }
    }

    /**
     * Sends a page configuration only when another page follows and the job's nextPageCommand is
     * nonzero; otherwise it writes nothing.
     */
    public final void sendPageConfig(Port9100Socket port9100Socket, boolean hasNextPage) throws CLSS_Exception {
        int nextPage = 0;
        if (hasNextPage) {
            nextPage = this.job.nextPageCommand;
        }
        if (nextPage != 0) {
            CLSSSetPageConfigurationParam cLSSSetPageConfigurationParam = new CLSSSetPageConfigurationParam();
            cLSSSetPageConfigurationParam.setjobID(JOB_ID);
            cLSSSetPageConfigurationParam.setNextPage(nextPage);
            cLSSSetPageConfigurationParam.setPreraration(0);
            byte[] bytes = this.commandBuilder.getSetPageConfiguration(cLSSSetPageConfigurationParam).getBytes(Charsets.UTF_8);
            if (port9100Socket.write(bytes, 0, bytes.length) < 0) {
                throw new CLSS_Exception();
            }
        }
    }

    /**
     * Returns true only after the whole header is written. Format 2 is sent as 2 and every other
     * value as 3. A negative write or a stop mid-write returns false.
     */
    public final boolean sendDataHeader(Port9100Socket socket, int dataSize, int format) {
        boolean sent = false;
        try {
            CLSSSendDataParam param = new CLSSSendDataParam();
            param.setDataSize(dataSize);
            param.setJobID(JOB_ID);
            if (format == 2) {
                param.setFormat(2);
            } else {
                param.setFormat(3);
            }
            byte[] bytes = this.commandBuilder.getSendData(param).getBytes(Charsets.UTF_8);
            int offset = 0;
            do {
                int write = socket.write(bytes, offset, bytes.length - offset);
                if (write < 0) {
                    throw new Exception();
                }
                if (this.stopped) {
                    throw new Exception();
                }
                offset += write;
            } while (offset < bytes.length);
            sent = true;
        } catch (Exception e) {
            e.toString();
        }
        return sent;
    }

    /**
     * Sends the start-job command, sets started, then blocks until the status thread supplies a
     * positive job ID or the session stops, and returns remoteJobId. Command building failures
     * return -1.
     */
    public final int startJob(Port9100Socket port9100Socket, int detectionFlags, int hostEnvId, int applicationId) {
        String startJob;
        try {
            CLSSStartJobParam cLSSStartJobParam = new CLSSStartJobParam();
            cLSSStartJobParam.setServiceType(0);
            cLSSStartJobParam.setHostEnvID(hostEnvId);
            cLSSStartJobParam.setJobID(JOB_ID);
            cLSSStartJobParam.setBidi("0");
            // Bits 0 and 1 of detectionFlags are passed as masked values; for example, 3 gives 1
            // and 2.
            cLSSStartJobParam.setKeyMisdetection(detectionFlags & 1);
            cLSSStartJobParam.setForcepmdetection(detectionFlags & 2);
            cLSSStartJobParam.setUuid(this.sessionUuid);
            // saveToBox switches the execution mode from 1 to 2, the timing from 0 to 1 and the
            // box from 65535 to 0.
            cLSSStartJobParam.setJobExecutionMode(!this.job.saveToBox ? 1 : 2);
            cLSSStartJobParam.setJobExecutionTiming(this.job.saveToBox ? 1 : 0);
            cLSSStartJobParam.setBox(this.job.saveToBox ? 0 : 65535);
            cLSSStartJobParam.setApplicationID(applicationId);
            cLSSStartJobParam.setJkey1("0507A66E");
            cLSSStartJobParam.setJobName(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
            startJob = this.commandBuilder.getStartJob(cLSSStartJobParam);
        } catch (CLSS_Exception e) {
            return -1;
        }
        byte[] bytes = startJob.getBytes(Charsets.UTF_8);
        while (true) {
            // Short writes are retried every 100 ms until one call writes the whole command; a
            // negative count or a stop returns -1.
            int write = port9100Socket.write(startJob.getBytes(Charsets.UTF_8), 0, bytes.length);
            if (write == bytes.length) {
                break;
            }
            if (write < 0) {
                return -1;
            }
            if (this.stopped) {
                return -1;
            }
            NetUtils.sleep(100);
        }
        // Setting started lets the status thread begin querying, which is how the job ID gets
        // found.
        this.started = true;
        // The status thread reports the printer's job ID and wakes this wait
        synchronized (this.startLock) {
            // The loop re-checks its condition after every wake-up; the status thread's notify
            // ends it once the ID is positive.
            while (!this.stopped && this.remoteJobId.get() <= 0) {
                try {
                    this.startLock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        return this.remoteJobId.get();
    }

    /**
     * Sets the state with sub-state 0.
     */
    public final synchronized void setState(int newState) {
        setState(newState, 0);
    }

    /**
     * Once the job is completed, states 1, 3, 5, 6 and 7 become 5, and all others become 4, each
     * with sub-state 0; for example, setState(7, 6) after completion stores 5/0. The listener is
     * told only when the state or sub-state pair changes, and it receives only the state.
     */
    public final void setState(int newState, int newSubState) {
        synchronized (this) {
            int previousState;
            synchronized (this) {
                previousState = this.state;
            }
            int previousSubState;
            synchronized (this) {
                previousSubState = this.subState;
            }
            if (this.completed) {
                switch (newState) {
                    case 1:
                    case 3:
                    case 5:
                    case 6:
                    case 7:
                        newState = 5;
                        newSubState = 0;
                        break;
                    default:
                        newState = 4;
                        newSubState = 0;
                        break;
                }
            }
            this.state = newState;
            this.subState = newSubState;
            PrintServiceNotifier listener = this.progressListener;
            if (listener != null && (newState != previousState || newSubState != previousSubState)) {
                listener.updateStatus(newState);
            }
        }
    }
}
