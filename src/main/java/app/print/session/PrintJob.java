/*
 * Drives one print job over a raw port-9100 socket while a second thread polls job status over a
 * separate status socket. open starts StartThread, which connects, starts StatusThread and calls
 * runJob to send the start-job command, the job and page configuration, each page's data and the
 * end-job command. StatusThread reads the printer's job ID and status, passes them back through
 * shared fields (remoteJobId, jobStarted, jobResults, cancelled) and wakes the sender through
 * lock. States and statuses go to the listener only through onExecute, which remaps them once a
 * stop has been requested.
 */
package app.print.session;

import app.net.NetUtils;
import app.net.Throttle;
import app.net.WakeLockController;
import app.util.encoding.Charsets;
import print.session.PageEntry;
import print.service.PrintServiceNotifier;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import androidx.annotation.NonNull;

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
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSCancelJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSEndJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSGetStatusParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSModeShiftParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSendDataParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetJobConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetPageConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStartJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.network.ChmpSocket;
import jp.co.fenrovex.bsd.ad.sdk.core.network.Port9100Socket;

public final class PrintJob extends ProtocolHandler {
    /**
     * A single zero byte that runJob writes to the print socket from time to time while it waits
     * for the printer to finish the job.
     */
    public static final byte[] zeroByte = new byte[1];
    /**
     * Set by open and cleared when StartThread finishes or open does not start the job.
     */
    public static final AtomicBoolean sRunning = new AtomicBoolean();

    /**
     * Monitor for the wait in sendStartJob, which cancel and StatusThread wake with notify, and
     * for progress updates from both threads.
     */
    public final Object lock = new Object();
    /**
     * Set only by cancel and by a printer status of 6. Unlike cancelled, it makes onExecute remap
     * every state to 4 or 5 and makes StartThread call start3(5) at the end.
     */
    public volatile boolean stopRequested;
    /**
     * Checked by every send and wait loop. Once true, runJob and sendPage stop at their next check
     * and StartThread may send a final end-job command.
     */
    public volatile boolean cancelled;
    /**
     * Set by StatusThread when a status-request write returns a negative count, so the wait in
     * sendStartJob ends without a job ID.
     */
    public boolean writeFailed;
    /**
     * True when CLSSUtility.getTray reports tray 1, 2 or 3. It picks between the nextPage and
     * preparation values in sendPageConfig.
     */
    public boolean singleTray;
    /**
     * Set once the start-job command is fully written. StatusThread polls the printer only while
     * this is true, and runJob clears it when the job ends.
     */
    public boolean jobSent;
    /**
     * Ensures the cancel or end-job command for a cancelled job is sent at most once, whether
     * StatusThread or StartThread sends it.
     */
    public boolean cancelSent;
    public StatusThread statusThread;
    /**
     * Holds job.documents (set in open). runJob may append one blank entry, so the list can hold
     * one more entry than there are documents.
     */
    public ArrayList pageItems;
    public Object tag;
    /**
     * Count of sheets already reported through notifyPrintedSheets. It only increases, so a status
     * report with fewer impressions repeats nothing.
     */
    public int progress;
    public PrintServiceNotifier listener;
    /**
     * Fresh random UUID for each runJob call. It keys jobStarted and jobResults and goes to the
     * printer so status replies can be matched to this job.
     */
    public String jobUuid;
    public String supportCode;

    public final CLSSMakeCommand commandBuilder = new CLSSMakeCommand();
    /**
     * Printer-side job ID, -1 until StatusThread parses a positive ID from a status reply.
     */
    public final AtomicInteger remoteJobId = new AtomicInteger(-1);
    /**
     * Per-UUID flag. StatusThread sets it true when the printer's job ID arrives and false on any
     * status reply whose result is not 0. runJob waits after end-job until it turns false.
     */
    public final HashMap jobResults = new HashMap();
    /**
     * Per-UUID flag for whether the printer's job ID has been received. Until then StatusThread
     * treats replies as ID replies rather than progress.
     */
    public final HashMap jobStarted = new HashMap();

    public PrintJob(PrintJob2 pj) {
        super(pj);
    }

    /**
     * Returns 0 when the job finishes with a state other than 7, or -1 on cancellation or failure.
     * A CLSS_Exception sets state 7 status 6 (unless status is already 5) and cancels. The pages
     * argument is the number of leading pageItems entries to send for each copy.
     */
    public static int runJob(PrintJob pj, Port9100Socket port9100Socket, int pages) {
        PrintJob2 printJob2 = pj.job;
        try {
            // Resetting the UUID, the started flag and remoteJobId here keeps a reply from an
            // earlier job from passing for this one.
            pj.jobUuid = UUID.randomUUID().toString();
            pj.jobStarted.put(pj.jobUuid, Boolean.FALSE);
            pj.remoteJobId.set(-1);
            // Blocks until StatusThread reports the printer's job ID, or until the job is
            // cancelled or a status write fails. In the last two cases the result is not positive
            // and the job is abandoned.
            int jobId = pj.sendStartJob(port9100Socket, printJob2.colorMode, printJob2.inputTray, printJob2.outputTray);
            if (jobId <= 0) {
                throw new CLSS_Exception();
            }
            if (pj.cancelled) {
                return -1;
            }
            pj.start3(2);
            int tray = CLSSUtility.getTray(printJob2.createPrintSettingsInfo());
            // Example: getTray returns 2, so singleTray is true. With a non-zero quality the
            // reused tray variable becomes 1, which forces the job configuration command even for
            // a simplex job.
            pj.singleTray = tray == 1 || tray == 2 || tray == 3;
            tray = (pj.singleTray && printJob2.quality != 0) ? 1 : 0;
            if (printJob2.duplex || tray != 0) {
                // Type 3 builds the job configuration command (date stamp, side guide, media
                // detection) and type 4 builds the print settings command. See sendCommand.
                pj.sendCommand(port9100Socket, 3, jobId);
                if (pj.cancelled) {
                    return -1;
                }
            }
            pj.sendCommand(port9100Socket, 4, jobId);
            if (pj.cancelled) {
                return -1;
            }
            // An odd page count gets a blank page appended for duplex printing
            if (pages % 2 == 1 && pj.isDuplex()) {
                pj.pageItems.add(new PageEntry(null, true));
                pages++;
            }
            int copies = printJob2.settings.copies;
            // Runs once per copy: remaining is the number of copies still to go after this one,
            // and a copies value of 0 or less sends no pages at all.
            while (true) {
                int remaining = copies - 1;
                if (copies <= 0) {
                    break;
                }
                // Pages go from the last index down to index 0.
                for (int page = pages - 1; page >= 0; page--) {
                    if (pj.cancelled) {
                        return -1;
                    }
                    // Wait until the page is ready to be sent
                    while (!((PageEntry) pj.pageItems.get(page)).ready.get()) {
                        NetUtils.pauseShort();
                        if (pj.cancelled) {
                            return -1;
                        }
                    }
                    // hasNextPage is false only for page 0 of the final copy. Example: 2 copies of
                    // 3 pages send pages 2,1,0,2,1,0, and only the sixth send passes false.
                    pj.sendPageConfig(port9100Socket, jobId, remaining != 0 || page != 0);
                    // sendPage reports its own failures by setting cancelled instead of throwing,
                    // so the check that follows is what ends the job.
                    pj.sendPage(port9100Socket, jobId, (PageEntry) pj.pageItems.get(page));
                    if (pj.cancelled) {
                        return -1;
                    }
                }
                copies = remaining;
            }
            pj.sendEndJob(port9100Socket, jobId);
            // Throttle with a 15000 argument. Each time tryTick allows it, one zero byte is
            // written to the print socket while the loop waits.
            Throttle throttle = new Throttle(15000);
            while (true) {
                if (!pj.cancelled) {
                    // The loop ends when StatusThread stores false for this UUID, which happens
                    // when a status reply has a non-zero result.
                    if (!((Boolean) pj.jobResults.get(pj.jobUuid)).booleanValue()) {
                        pj.jobSent = false;
                        break;
                    }
                    if (throttle.tryTick()) {
                        port9100Socket.write(zeroByte, 0, 1);
                    }
                    NetUtils.pauseShort();
                } else {
                    return -1;
                }
            }
        } catch (CLSS_Exception e) {
            if (pj.getStatus() != 5) {
                pj.onExecute(7, 6);
            }
            pj.cancelled = true;
            return -1;
        }
        // onExecute may already have been called with state 7 by the status thread, so a job that
        // reached end-job can still fail here.
        return pj.getState() != 7 ? 0 : -1;
    }

    @Override
    public final String getDescription() {
        // Holds the support code from the latest status reply that carried a job ID, or null
        // before any.
        return supportCode;
    }

    @Override
    public final void onExecute(int state, int status) {
        // Synchronized because both StartThread and StatusThread report states here.
        synchronized (this) {
            int oldState = getState();
            int oldStatus = getStatus();

            // After a stop request, states 1, 3, 5, 6 and 7 become 5 and every other state becomes
            // 4, always with status 0. Example: onExecute(7, 6) after cancel records (5, 0).
            if (stopRequested) {
                switch (state) {
                case 1:
                case 3:
                case 5:
                case 6:
                case 7:
                    state = 5;
                    status = 0;
                    break;
                default:
                    state = 4;
                    status = 0;
                    break;
                }
            }

            this.state = state;
            this.status = status;

            PrintServiceNotifier listener = this.listener;

            // Only the state goes to the listener, and only when state or status changed. A
            // status-only change such as (6, 1) to (6, 4) still triggers a call with state 6.
            if ((listener != null) && ((state != oldState) || (status != oldStatus))) {
                listener.updateStatus(state);
            }
        }
    }

    @Override
    public final int open(@NonNull PrintServiceNotifier listener) {
        // sRunning is static, so a second job anywhere in the process gets -1 while one is
        // running.
        if (!sRunning.compareAndSet(false, true)) {
            return -1;
        }

        pageItems = job.documents;

        // Only state 1 starts the job. Otherwise the running flag is released again so a later
        // open can proceed.
        if (getState() == 1) {
            this.listener = listener;
            new StartThread().start();
            return 0;
        }

        sRunning.set(false);
        return -1;
    }

    @Override
    public final void cancel() {
        stopRequested = true;
        cancelled = true;

        synchronized (lock) {
            lock.notify();
        }
    }

    /**
     * Example: a duplex setting of 2 returns true, and 1 or 65535 returns false.
     */
    public final boolean isDuplex() {
        int i = job.settings.duplex;
        // Any duplex value other than 1 or 65535 counts as duplex.
        return i != 1 && i != 65535;
    }

    /**
     * Sends one page as a data header carrying the exact byte count, followed by the page bytes. A
     * page whose stream cannot be opened or decrypted, or a send failure, reports state 7 status 6
     * and cancels the job.
     */
    public final void sendPage(Port9100Socket port9100Socket, int jobId, PageEntry pageEntry) {
        PrintJob2 printJob2 = job;
        CipherInputStream cipherInputStream = null;
        InputStream openInputStream = null;
        int available;
        try {
            Uri uri = pageEntry.uri;
            if (uri == null) {
                // Blank white page
                Bitmap createBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                createBitmap.eraseColor(Color.argb(255, 255, 255, 255));
                ByteBuffer byteBuffer = ByteBuffer.allocate(createBitmap.getHeight() * createBitmap.getRowBytes());
                createBitmap.copyPixelsToBuffer(byteBuffer);
                openInputStream = new ByteArrayInputStream(byteBuffer.array());
                available = openInputStream.available();
            } else {
                ContentResolver contentResolver = printJob2.context.getContentResolver();
                openInputStream = contentResolver.openInputStream(uri);
                if (openInputStream == null) {
                    throw new Exception("");
                }

                if (!(pageEntry.key != null)) {
                    // The plain stream's available() count is used as the page size sent in the
                    // data header, so the data header depends on available() returning the full
                    // stream length.
                    available = openInputStream.available();
                } else {
                    // The decrypted size is only known after reading the stream once, so it is opened twice
                    cipherInputStream = pageEntry.decryptor.decrypt(openInputStream, pageEntry);
                    if (cipherInputStream == null) {
                        throw new Exception("");
                    }

                    available = 0;

                    // Counts the decrypted length one byte at a time, because the header must
                    // carry the exact byte count before any data is written.
                    while (cipherInputStream.read() > -1) {
                        available++;
                    }

                    cipherInputStream.close();
                    openInputStream.close();
                    openInputStream = contentResolver.openInputStream(uri);

                    if (openInputStream == null) {
                        throw new Exception("");
                    }

                    cipherInputStream = pageEntry.decryptor.decrypt(openInputStream, pageEntry);
                    if (cipherInputStream == null) {
                        throw new Exception("");
                    }
                }
            }
        } catch (Exception e) {
            // Any failure to open or decrypt ends up here. Both streams are closed quietly, then
            // the job is failed with state 7 status 6.
            e.toString();

            if (cipherInputStream != null) {
                try {
                    cipherInputStream.close();
                } catch (IOException e2) {
                    e2.toString();
                }
            }

            if (openInputStream != null) {
                try {
                    openInputStream.close();
                } catch (IOException e2) {
                    e2.toString();
                }
            }
            onExecute(7, 6);
            cancelled = true;
            return;
        }

        try {
            // The job's pageCount chooses the header's format field: 2 stays 2 and every other
            // value becomes 3.
            if (!sendDataHeader(port9100Socket, jobId, available, printJob2.pageCount)) {
                throw new Exception();
            }
            byte[] buffer = new byte[4096];
            Throttle throttle = new Throttle(1000);

            // Copies 4096-byte chunks from the decrypted stream when there is one, else from the
            // plain stream. When the throttle allows, roughly once a second, it pauses briefly to
            // pace the socket.
            while (!cancelled) {
                if (throttle.tryTick()) {
                    NetUtils.pauseShort();
                }
                int read;
                if (cipherInputStream == null) {
                    read = openInputStream.read(buffer);
                } else {
                    read = cipherInputStream.read(buffer);
                }
                // The normal exit at end of stream. The finally block still closes both streams.
                if (read <= 0) {
                    return;
                }
                int offset = 0;
                do {
                    // The socket may accept fewer bytes than offered, so the rest of the chunk is
                    // written in further calls.
                    int write = port9100Socket.write(buffer, offset, read - offset);
                    if (write < 0) {
                        throw new Exception();
                    }
                    offset += write;
                } while (offset < read);
            }
            // Reached only when the loop saw cancelled, so the page was cut short.
            cancelled = true;
        } catch (Exception e) {
            onExecute(7, 6);
            cancelled = true;
        } finally {
            try {
                openInputStream.close();
                if (cipherInputStream != null) {
                    cipherInputStream.close();
                }
            } catch (IOException e) {
                e.toString();
            }
        }
    }

    /**
     * Builds one CLSS command as text and writes its UTF-8 bytes fully. Types 1 to 4 pick the
     * command and any other type throws. Job IDs are zero-padded to eight digits, so 42 becomes
     * "00000042".
     */
    public final void sendCommand(Port9100Socket port9100Socket, int type, int jobId) throws CLSS_Exception {
        String command;
        PrintJob2 printJob2 = job;
        switch (type) {
            case 1:
                CLSSModeShiftParam clssModeShiftParam = new CLSSModeShiftParam();
                clssModeShiftParam.setServiceType(0);
                clssModeShiftParam.setIjMode("1");
                clssModeShiftParam.setJobID(String.format(Locale.ENGLISH, "%1$08d", jobId));
                command = this.commandBuilder.getModeShift(clssModeShiftParam);
                break;
            case 2:
                CLSSEndJobParam endJobParam = new CLSSEndJobParam();
                endJobParam.setJobID(String.format(Locale.ENGLISH, "%1$08d", jobId));
                endJobParam.setServiceType(0);
                command = this.commandBuilder.getEndJob(endJobParam);
                break;
            case 3:
                String dateTime;
                // A date stamp is sent only for duplex jobs and is null otherwise.
                if (printJob2.duplex) {
                    Date date = new Date();
                    dateTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(date);
                } else {
                    dateTime = null;
                }
                int tray = CLSSUtility.getTray(printJob2.createPrintSettingsInfo());
                int deviceSideGuide;
                int mediaDetect;
                // Tray 1 gives side guide 2 and no media detection. Trays 2 and 3 give side guide
                // 3, with detection 2 when collate is set, except for media 24, which always gets
                // 0. Other trays send 0 for both.
                if (tray == 1) {
                    deviceSideGuide = 2;
                    mediaDetect = 0;
                } else if (tray == 2 || tray == 3) {
                    deviceSideGuide = 3;
                    if (printJob2.settings.media == 24) {
                        mediaDetect = 0;
                    } else {
                        mediaDetect = printJob2.collate ? 2 : 0;
                    }
                } else {
                    deviceSideGuide = 0;
                    mediaDetect = 0;
                }
                CLSSSetJobConfigurationParam clss = new CLSSSetJobConfigurationParam();
                clss.setjobID(String.format(Locale.ENGLISH, "%1$08d", jobId));
                clss.setDateTime(dateTime);
                clss.setDeviceSideGuide(deviceSideGuide);
                clss.setMediaDetec(mediaDetect);
                command = this.commandBuilder.getSetJobConfiguration(clss, printJob2.jobName);
                break;
            case 4:
                CLSSSetConfigurationParam clssSetConfigurationParam = new CLSSSetConfigurationParam();
                clssSetConfigurationParam.setJobID(String.format(Locale.ENGLISH, "%1$08d", jobId));
                clssSetConfigurationParam.setServiceType(0);
                clssSetConfigurationParam.setPrintSettings(printJob2.createPrintSettingsInfo());
                // Carries the full print settings from createPrintSettingsInfo and the job name.
                command = this.commandBuilder.getSetConfiguration(clssSetConfigurationParam, 1, printJob2.jobName);
                break;
            default:
                throw new CLSS_Exception();
        }
        byte[] bytes = command.getBytes(Charsets.UTF_8);
        writeFully(port9100Socket, bytes);
    }

    /**
     * Failures do not propagate: they set state 7 status 6 and cancel. StartThread also calls this
     * with the fixed ID 2 to close a job the printer never confirmed.
     */
    public final void sendEndJob(Port9100Socket port9100Socket, int jobId) {
        try {
            CLSSEndJobParam endJobParam = new CLSSEndJobParam();
            endJobParam.setJobID(String.format(Locale.ENGLISH, "%1$08d", jobId));
            endJobParam.setServiceType(0);
            // The command is converted with NetUtils.toBytes, and a null result counts as a
            // failure.
            byte[] bytes = NetUtils.toBytes(commandBuilder.getEndJob(endJobParam));
            if (bytes == null) {
                throw new Exception();
            }
            writeFully(port9100Socket, bytes);
        } catch (Exception e) {
            onExecute(7, 6);
            cancelled = true;
        }
    }

    public final void sendPageConfig(Port9100Socket port9100Socket, int jobId, boolean hasNextPage) throws CLSS_Exception {
        PrintJob2 printJob2 = job;
        // Not single tray and more pages to follow: nextPage carries paperSize. Single tray:
        // preparation carries orientation. Example: singleTray false, hasNextPage true, paperSize
        // 4 sends nextPage 4 with preparation 0.
        int nextPage = (singleTray || !hasNextPage) ? 0 : printJob2.paperSize;
        int preparation = singleTray ? printJob2.orientation : 0;
        // When both values are 0 there is nothing to configure and no command is sent for this
        // page.
        if (nextPage != 0 || preparation != 0) {
            CLSSSetPageConfigurationParam clssSetPageConfigurationParam = new CLSSSetPageConfigurationParam();
            clssSetPageConfigurationParam.setjobID(String.format(Locale.ENGLISH, "%1$08d", jobId));
            clssSetPageConfigurationParam.setNextPage(nextPage);
            clssSetPageConfigurationParam.setPreraration(preparation);
            byte[] bytes = commandBuilder.getSetPageConfiguration(clssSetPageConfigurationParam).getBytes(Charsets.UTF_8);
            writeFully(port9100Socket, bytes);
        }
    }

    /** Writes all the bytes, continuing after partial writes; a negative write result throws. */
    private static void writeFully(Port9100Socket port9100Socket, byte[] bytes) throws CLSS_Exception {
        // Loops until offset reaches the array length. An empty array writes nothing.
        int offset = 0;
        while (offset < bytes.length) {
            int write = port9100Socket.write(bytes, offset, bytes.length - offset);
            if (write < 0) {
                throw new CLSS_Exception();
            }
            offset += write;
        }
    }

    /**
     * Returns true only when the whole header was written. A write error, a cancellation seen
     * after any write, or a CLSS_Exception returns false.
     */
    public final boolean sendDataHeader(Port9100Socket port9100Socket, int jobId, int dataSize, int format) {
        try {
            CLSSSendDataParam clssSendDataParam = new CLSSSendDataParam();
            clssSendDataParam.setDataSize(dataSize);
            clssSendDataParam.setJobID(String.format(Locale.ENGLISH, "%1$08d", jobId));
            if (format == 2) {
                clssSendDataParam.setFormat(2);
            } else {
                clssSendDataParam.setFormat(3);
            }
            byte[] bytes = commandBuilder.getSendData(clssSendDataParam).getBytes(Charsets.UTF_8);
            int offset = 0;
            do {
                int write = port9100Socket.write(bytes, offset, bytes.length - offset);
                if (write < 0) {
                    throw new Exception();
                } else if (cancelled) {
                    throw new Exception();
                }
                offset += write;
            } while (offset < bytes.length);
            return true;
        } catch (Exception e) {
            e.toString();
        }
        return false;
    }

    /**
     * The three int arguments fill the misdetection bits, host environment ID and application ID.
     * runJob passes colorMode, inputTray and outputTray. Returns the printer's job ID, or -1 or
     * another non-positive value on failure.
     */
    public final int sendStartJob(Port9100Socket port9100Socket, int detectionFlags, int hostEnvId, int applicationId) {
        String startJob;
        try {
            CLSSStartJobParam startJobParam = new CLSSStartJobParam();
            startJobParam.setServiceType(0);
            startJobParam.setHostEnvID(hostEnvId);
            // The start command always carries job ID 2, formatted as "00000002". The printer's
            // own ID arrives later through StatusThread.
            startJobParam.setJobID(String.format(Locale.ENGLISH, "%1$08d", 2));
            startJobParam.setBidi("1");
            // Bit 0 of detectionFlags becomes the key misdetection value and bit 1 the forced
            // detection value, so a flags value of 3 yields 1 and 2.
            startJobParam.setKeyMisdetection(detectionFlags & 1);
            startJobParam.setForcepmdetection(detectionFlags & 2);
            startJobParam.setUuid(jobUuid);
            startJobParam.setApplicationID(applicationId);
            startJob = commandBuilder.getStartJob(startJobParam);
        } catch (CLSS_Exception e) {
            return -1;
        }
        byte[] bytes = startJob.getBytes(Charsets.UTF_8);
        // After a partial write the rest of the command is sent after 100 ms. The loop ends once
        // the whole command has been written.
        int offset = 0;
        while (true) {
            int write = port9100Socket.write(bytes, offset, bytes.length - offset);
            if (write < 0) {
                return -1;
            }
            offset += write;
            if (offset >= bytes.length) {
                break;
            } else {
                if (cancelled) {
                    return -1;
                }
                NetUtils.sleep(100);
            }
        }
        // From here StatusThread starts sending status requests that include this job's UUID.
        jobSent = true;
        // Wait until the status thread reports the printer's job ID
        synchronized (lock) {
            while (!cancelled && !writeFailed && remoteJobId.get() <= 0) {
                try {
                    // An interrupt is ignored and the wait resumes, so only a cancel, a failed
                    // status write or a positive job ID ends it.
                    lock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        return remoteJobId.get();
    }

    public final class StartThread extends Thread {
        @Override
        public final void run() {
            // Runs at Android background priority.
            android.os.Process.setThreadPriority(10);
            PrintJob2 printJob2 = job;
            Port9100Socket port9100Socket = null;
            boolean runJob = false;
            try {
                // The wake lock is held for the whole connection and job, and the finally block
                // releases it on every path.
                WakeLockController.getInstance(printJob2.context.getApplicationContext()).acquire();
                String address = printJob2.address;
                // With no address the job fails at once with state 7 status 6.
                if (address != null) {
                    Port9100Socket socket = new Port9100Socket();
                    Throttle throttle = new Throttle(60000);
                    retry:
                    while (true) {
                        // A result of 0 means connected. -1 reports state 6 status 1, at most once
                        // per 60-second throttle window. Any other result reports state 7 status
                        // 6. Retries continue every half second until the socket opens or the job
                        // is cancelled.
                        int open = socket.open(address);
                        if (open == 0) {
                            port9100Socket = socket;
                            break;
                        }
                        if (open == -1) {
                            if (throttle.tryTick()) {
                                onExecute(6, 1);
                            }
                        } else {
                            onExecute(7, 6);
                        }
                        // Waits 500 ms in 100 ms steps so a cancel stops the retries quickly.
                        for (int i = 0; i < 5; i++) {
                            if (cancelled) {
                                break retry;
                            }
                            NetUtils.sleep(100);
                        }
                    }
                    if (port9100Socket == null) {
                        onExecute(7, 6);
                        return;
                    }

                    // The status poller starts only after the print socket is open, and runJob
                    // depends on it to learn the printer's job ID.
                    statusThread = new StatusThread(printJob2.address);
                    statusThread.start();

                    // Passes printJob2.copies as runJob's page count.
                    if (runJob(PrintJob.this, port9100Socket, printJob2.copies) == 0) {
                        runJob = true;
                        return;
                    }

                    // Let a pending cancel reach the printer before the connection is closed
                    Throttle throttle2 = new Throttle(5000);
                    // After a failed or cancelled job, waits up to the 5-second throttle while the
                    // printer has been sent the job, no cancel has gone out, and the job is either
                    // unconfirmed or still marked active. An unconfirmed job gets an end-job
                    // command with ID 2 right away. A confirmed one is left for StatusThread to
                    // cancel.
                    while (cancelled && jobSent && !cancelSent
                            && (!((Boolean) jobStarted.get(jobUuid)).booleanValue()
                                    || ((Boolean) jobResults.get(jobUuid)).booleanValue())) {
                        if (jobSent && !((Boolean) jobStarted.get(jobUuid)).booleanValue()) {
                            sendEndJob(port9100Socket, 2);
                            cancelSent = true;
                            break;
                        }
                        if (throttle2.tryTick()) {
                            break;
                        }
                        NetUtils.sleep(100);
                    }
                    return;
                }

                onExecute(7, 6);
            } finally {
                // The status thread exists exactly when the socket opened, so it is stopped before
                // the socket closes.
                if (port9100Socket != null) {
                    statusThread.stopped = true;
                    port9100Socket.close();
                }

                WakeLockController.getInstance(printJob2.context.getApplicationContext()).release();
                // A stop request reports state 5 through start3. A successful run first reports
                // the full totals, then state 3. A failure without a stop request reports nothing
                // more here.
                if (stopRequested) {
                    start3(5);
                } else if (runJob) {
                    // Example: 2 copies of 3 documents give 6 pages, and with duplex the sheet
                    // target is 3, so progress rises to 3.
                    int size = job.settings.copies * job.documents.size();
                    int i = isDuplex() ? size / 2 : size;
                    synchronized (lock) {
                        if (listener != null) {
                            listener.notifyPrintedPages(size);
                        }
                        while (progress < i) {
                            progress++;
                            listener.notifyPrintedSheets(progress);
                        }
                    }
                    start3(3);
                }
                // Cleared last, after every report, so a new open cannot overlap this job's
                // cleanup.
                sRunning.set(false);
            }
        }
    }

    /**
     * Polls the printer for job status over a fresh status socket on each cycle while jobSent is
     * true, and feeds the results back into the job's shared fields.
     */
    public final class StatusThread extends Thread {
        public final String address;
        public boolean stopped = false;
        /**
         * Time between polls in milliseconds: 100 while idle, 1000 after a status of 3 or 4, and
         * 4000 after other printing statuses.
         */
        public int pollDelay = 100;

        public StatusThread(String address) {
            this.address = address;
        }

        /**
         * Replies without a job ID are ignored. Status 6 means the job was cancelled on the
         * printer. Statuses other than 3 and 4 count as printing and update progress. Statuses 3
         * and 4 map statusDetail to an onExecute state and status.
         */
        public final void handleStatus(CLSSStatusResponsePrint response) {
            if (response.jobID == null) {
                return;
            }
            supportCode = response.support_codeID;

            if (response.status == 6) {
                cancelled = true;
                stopRequested = true;
                start3(4);
                return;
            }
            if (response.status != 3 && response.status != 4) {
                start3(2);
                pollDelay = 4000;
                // Example: 7 completed impressions on a duplex job give 3 sheets by integer
                // division, while the listener still gets 7 as the printed page count.
                int i = isDuplex() ? response.complete_impression / 2 : response.complete_impression;
                synchronized (lock) {
                    if (listener != null) {
                        listener.notifyPrintedPages(response.complete_impression);
                    }
                    while (progress < i) {
                        progress++;
                        listener.notifyPrintedSheets(progress);
                    }
                }
                return;
            }
            pollDelay = 1000;
            switch (response.statusDetail) {
            case 1:
                onExecute(6, 7);
                return;
            case 2:
                // statusDetail 2 gives state 7 status 3 and also cancels the job, so runJob's
                // loops stop.
                onExecute(7, 3);
                cancelled = true;
                return;
            case 3:
                onExecute(6, 4);
                return;
            case 4:
                onExecute(6, 2);
                return;
            case 5:
                onExecute(6, 7);
                return;
            case 6:
                onExecute(6, 1);
                return;
            case 7:
                onExecute(7, 5);
                return;
            case 65535:
                // statusDetail 65535 goes to start3(2) like a printing status, with no onExecute
                // call.
                start3(2);
                return;
            default:
                onExecute(6, 7);
                return;
            }
        }

        @Override
        public final void run() {
            android.os.Process.setThreadPriority(10);
            while (true) {
                // Sleeps pollDelay in 100 ms steps. It exits the thread as soon as stopped is set
                // and ends the wait early when no job has been sent.
                int i = this.pollDelay / 100;
                while (i > 0) {
                    i--;
                    NetUtils.sleep(100);
                    if (this.stopped) {
                        return;
                    }
                    if (!jobSent) {
                        break;
                    }
                }
                if (jobSent) {
                    ChmpSocket chmpSocket = new ChmpSocket(0);
                    if (chmpSocket.open(address) == 0) {
                        try {
                            int currentJobId = remoteJobId.get();
                            CLSSGetStatusParam getStatusParam = new CLSSGetStatusParam();
                            getStatusParam.setServiceType(0);
                            // Before the printer's ID is known the request carries no job ID, and
                            // the reply is matched by this job's UUID.
                            if (currentJobId < 0) {
                                getStatusParam.setJobID(null);
                            } else {
                                getStatusParam.setJobID(String.format(Locale.ENGLISH, "%1$08d", currentJobId));
                            }
                            String command = commandBuilder.getGetStatus(getStatusParam);
                            if (command != null) {
                                byte[] bytes = command.getBytes(Charsets.UTF_8);
                                int write = chmpSocket.write(bytes, 0, bytes.length);
                                // A short write skips this cycle. Only a negative result marks
                                // writeFailed and wakes sendStartJob.
                                if (write != bytes.length) {
                                    if (write < 0) {
                                        writeFailed = true;
                                        synchronized (lock) {
                                            lock.notify();
                                        }
                                    }
                                } else {
                                    byte[] read = chmpSocket.read();
                                    if (read != null) {
                                        String text = new String(read, 0, read.length, Charsets.UTF_8);
                                        String uuid = jobUuid;
                                        CLSSStatusResponsePrint response = new CLSSStatusResponsePrint(text, uuid, 1);
                                        if (response.result == 0) {
                                            // The first good reply for an unconfirmed job only
                                            // supplies the printer's job ID. A non-numeric or
                                            // non-positive ID leaves the job waiting for the next
                                            // poll.
                                            if (!((Boolean) jobStarted.get(uuid)).booleanValue()) {
                                                try {
                                                    int jobId = Integer.valueOf(response.jobID);
                                                    if (jobId > 0) {
                                                        remoteJobId.set(jobId);
                                                        jobResults.put(uuid, Boolean.TRUE);
                                                        jobStarted.put(uuid, Boolean.TRUE);
                                                        synchronized (lock) {
                                                            lock.notify();
                                                        }
                                                    }
                                                } catch (NumberFormatException e) {
                                                }
                                            } else {
                                                // Once the job is confirmed, replies become progress
                                                // and state updates. If the job was cancelled
                                                // locally, one cancel command goes out on this same
                                                // socket, using the job ID read at the start of this
                                                // cycle.
                                                handleStatus(response);
                                                if (cancelled && !cancelSent) {
                                                    CLSSCancelJobParam cancelJobParam = new CLSSCancelJobParam();
                                                    cancelJobParam.setServiceType(0);
                                                    cancelJobParam.setJobID(String.format(Locale.ENGLISH, "%1$08d", currentJobId));
                                                    command = commandBuilder.getCancelJob(cancelJobParam);
                                                    chmpSocket.write(command.getBytes(Charsets.UTF_8), 0, command.length());
                                                    cancelSent = true;
                                                }
                                            }
                                        } else {
                                            // Any non-zero result marks the job inactive, which
                                            // ends runJob's final wait loop.
                                            jobResults.put(uuid, Boolean.FALSE);
                                            // Result 1 before confirmation is parsed again without
                                            // the UUID to read the error detail. The mapping
                                            // follows handleStatus, except that 65535 reports
                                            // state 6 status 1 and detail 2 also wakes
                                            // sendStartJob.
                                            if (response.result == 1 && !((Boolean) jobStarted.get(uuid)).booleanValue()) {
                                                CLSSStatusResponsePrint errorResponse = new CLSSStatusResponsePrint(text, 1);
                                                if (errorResponse.result == 0) {
                                                    switch (errorResponse.statusDetail) {
                                                    case 1:
                                                        onExecute(6, 7);
                                                        break;
                                                    case 2:
                                                        onExecute(7, 3);
                                                        cancelled = true;
                                                        synchronized (lock) {
                                                            lock.notify();
                                                        }
                                                        break;
                                                    case 3:
                                                        onExecute(6, 4);
                                                        break;
                                                    case 4:
                                                        onExecute(6, 2);
                                                        break;
                                                    case 5:
                                                        onExecute(6, 7);
                                                        break;
                                                    case 6:
                                                        onExecute(6, 1);
                                                        break;
                                                    case 7:
                                                        onExecute(7, 5);
                                                        break;
                                                    case 65535:
                                                        onExecute(6, 1);
                                                        break;
                                                    default:
                                                        onExecute(6, 1);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (CLSS_Exception e) {
                        } finally {
                            chmpSocket.close();
                        }
                    }
                } else {
                    // With no job sent, the next cycle waits 100 ms, so polling begins soon after
                    // the start-job command is written.
                    this.pollDelay = 100;
                }
            }
        }
    }
}
