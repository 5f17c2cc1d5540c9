/*
 * Runs one print job over a command/response connection on a background thread. open() claims the
 * process-wide running flag and starts WorkerThread2. The worker opens a connection and, for
 * non-duplex jobs, does a ModeShift/SetTime exchange first. It then sends the pages either as one
 * device job per sheet (sendPages) or as a single job tagged with a random UUID
 * (sendPagesWithUuid). Each command method writes its bytes and reads replies until the expected
 * operation ID arrives; operation-14 status replies go through handleStatus, which updates state
 * and may set cancelled. The volatile cancelled and aborted flags are polled between steps and end
 * the run with a CancelException.
 */
package app.print.session;

import app.net.NetUtils;
import app.net.Throttle;
import app.net.WakeLockController;

import print.session.PageEntry;

import app.util.encoding.Charsets;

import print.service.PrintServiceNotifier;

import scanner.network.ContextSocket;
import scanner.network.NetScanConnection;
import scanner.network.ScanConnection;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.CipherInputStream;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSMakeCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSResponseCommon;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSEndJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSModeShiftParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSResponseInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSendDataParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetJobConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetPageConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStartJobParam;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public final class PrintJobController extends ProtocolHandler {
    /**
     * Process-wide guard so only one worker runs at a time: open() sets it with compareAndSet, and
     * the worker clears it on each exit path, including the early return when there is no address.
     */
    public static final AtomicBoolean running = new AtomicBoolean();

    /**
     * Thrown for connection-level failures: a negative count from a socket write, or a null
     * response from readResponse.
     */
    public static final class ProtocolException2 extends Exception { public ProtocolException2() { super(); } public ProtocolException2(String message){ super(message); } }
    /**
     * Thrown whenever a loop sees cancelled; the worker catches it and lets the finally block
     * choose the final state.
     */
    public static final class CancelException extends Exception {}

    /**
     * Builds the text of every command; each command is then sent as its UTF-8 bytes.
     */
    public final CLSSMakeCommand commandMaker = new CLSSMakeCommand();
    /**
     * Set by open() before the worker starts; receives state changes and printed-sheet counts.
     */
    public PrintServiceNotifier listener;
    /**
     * Polled by every send and receive loop. It is set by cancel(), by status replies that end in
     * state 7 or report an abort, and by the worker's error handlers.
     */
    public volatile boolean cancelled;
    /**
     * Set only by cancel() and by status 0x06. While true, onExecute rewrites every requested
     * state, and the worker finishes in state 5.
     */
    public volatile boolean aborted;
    /**
     * Number of sheets already reported to the listener; status handling reports only counts above
     * it, so no sheet number is reported twice.
     */
    public int pagesDone;
    /**
     * Holds the support code of the most recent status reply, so it stays empty until the first
     * status arrives.
     */
    public String supportCode = "";

    public PrintJobController(@NonNull PrintJob2 job) {
        super(job);
    }

    @Override
    public final String getDescription() {
        return supportCode;
    }

    @Override
    public final synchronized void start3(int state) {
        // Shorthand for a state change with status 0, taken under the object lock.
        this.onExecute(state, 0);
    }

    @Override
    public final void onExecute(int state, int status) {
        // Records the new state and status, and notifies the listener only if either one changed.
        // When aborted, states 1, 3, 5, 6 and 7 become 5 and any other state becomes 4, always
        // with status 0. For example, after cancel() a status reply that calls onExecute(6, 4)
        // stores (5, 0), and start3(2) stores (4, 0).
        synchronized(this) {
            int oldState = getState();
            int oldStatus = getStatus();
            if (aborted) {
                if (state != 1 && state != 3 && state != 5 && state != 6 && state != 7) {
                    state = 4;
                    status = 0;
                }
                else {
                    status = 0;
                    state = 5;
                }
            }
            // Java monitors are reentrant, so this inner block re-enters the lock already held by
            // the outer one.
            synchronized(this) {
                this.state = state;
                this.status = status;
            }
            PrintServiceNotifier listener = this.listener;
            // The listener receives only the state, so a change of status alone still causes a
            // call with an unchanged state.
            if (listener != null && (state != oldState || status != oldStatus)) {
                listener.updateStatus(state);
            }
        }
    }

    /**
     * Returns -1 unless the job is in state 1 and no other controller's worker is running;
     * otherwise it stores the listener, starts the worker and returns 0.
     */
    @Override
    public final int open(@NonNull PrintServiceNotifier listener) {
        if (getState() != 1) {
            return -1;
        }
        // Only one concurrent caller can win the swap; the loser returns before touching the
        // listener or starting a thread.
        if (!running.compareAndSet(false, true)) {
            return -1;
        }
        this.listener = listener;
        (new WorkerThread2()).start();
        return 0;
    }

    @Override
    public final void cancel() {
        // Both flags are set: cancelled stops the loops at their next check, and aborted makes the
        // final state 5 and rewrites later state changes.
        cancelled = true;
        aborted = true;
    }

    /**
     * Any duplex setting other than 1 or 65535 counts as two-sided. That decides whether the page
     * list is padded, how many pages go into each job in sendPages, and whether impression counts
     * are halved.
     */
    public final boolean hasDuplex() {
        int mode = job.settings.duplex;
        return mode != 1 && mode != 65535;
    }

    /**
     * Sends EndJob and waits for an operation-10 reply with response 1 that echoes the job ID. The
     * ID is formatted to eight digits, so job 2 becomes "00000002". A write can be partial, so
     * each pass writes the rest and then reads one reply; once every byte is sent, toWrite is 0
     * and passes only read.
     */
    public final void endJob(@NonNull ScanConnection socket, int jobId, @Nullable String uuid) throws CancelException, ProtocolException2, CLSS_Exception  {
        String response;
        int toWrite;
        int offset;
        int written;
        CLSSEndJobParam endJobParam = new CLSSEndJobParam();
        endJobParam.setServiceType(0);
        endJobParam.setJobID(String.format(Locale.ENGLISH, "%1$08d", jobId));
        String command = commandMaker.getEndJob(endJobParam);
        byte[] data = command.getBytes(Charsets.UTF_8);
        offset = 0;
        boolean abortAtEnd = false;
        while (!cancelled) {
            toWrite = data.length - offset;
            if (toWrite > 0) {
                written = socket.write(data, offset, toWrite);
                if (written < 0) {
                    throw new ProtocolException2("Failed to send EndJob command");
                }
                offset += written;
            }
            response = readResponse(socket);
            if (response == null) {
                throw new ProtocolException2();
            }
            CLSSResponseInfo responseCommon = new CLSSResponseCommon(response);
            if (responseCommon.operationID == 10) {
                if (responseCommon.response != 1 || jobId != Integer.parseInt(responseCommon.jobID)) {
                    throw new CLSS_Exception("EndJob error.");
                }
                // A status reply that set state 7 while waiting does not stop the EndJob exchange;
                // the job is still closed, and only then is the cancellation raised.
                if (abortAtEnd) {
                    cancelled = true;
                    throw new CancelException();
                }
                return;
            }
            // Status replies that arrive while waiting are applied, so the state and page counts
            // stay current during the wait.
            if (responseCommon.operationID == 14) {
                handleStatus(response, uuid);
                if (getState() == 7) {
                    abortAtEnd = true;
                }
            }
            NetUtils.sleep(100);
        }
        throw new CancelException();
    }

    /**
     * Opens the page source and works out its byte count, announces that size with SendData, then
     * streams the bytes in 512-byte chunks. While streaming it polls the device status about every
     * two seconds. Streams are closed on every exit, either in the catch block or in the finally
     * block.
     */
    public final void sendPageImage(@NonNull ScanConnection socket, int jobId, @NonNull PageEntry page, @Nullable String uuid) throws CancelException, ProtocolException2, IOException, CLSS_Exception {
        InputStream stream = null;
        CipherInputStream cipherStream = null;
        int totalSize;
        PrintJob2 printJob = this.job;
        try {
            Uri uri = page.uri;
            ContentResolver resolver;
            if (uri != null) {
                resolver = printJob.context.getContentResolver();
                stream = resolver.openInputStream(uri);
            }
            else {
                // Blank white page
                Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                // Assuming 4 bytes per ARGB_8888 pixel, 100 rows of 400 bytes give a 40,000-byte
                // all-white payload, and available() on the byte array stream reports exactly that
                // size.
                bitmap.eraseColor(Color.argb(255, 255, 255, 255));
                ByteBuffer buffer = ByteBuffer.allocate(bitmap.getHeight() * bitmap.getRowBytes());
                bitmap.copyPixelsToBuffer(buffer);
                resolver = null;
                stream = new ByteArrayInputStream(buffer.array());
            }

            if (stream == null) {
                throw new IOException();
            }
            // Counting the bytes uses up the decrypting stream, so the URI is opened again and a
            // fresh decryptor is built; the send then starts from the first byte, and its length
            // matches the announced size.
            if (uri != null && page.key != null) {
                cipherStream = page.decryptor.decrypt(stream, page);
                if (cipherStream == null) {
                    throw new IOException();
                }
                // The decrypted size is only known after reading the whole stream
                totalSize = 0;
                while (cipherStream.read() > -1) {
                    totalSize++;
                }
                cipherStream.close();
                stream.close();
                stream = resolver.openInputStream(uri);
                if (stream != null) {
                    cipherStream = page.decryptor.decrypt(stream, page);
                    if (cipherStream == null) {
                        throw new IOException();
                    }
                } else {
                    throw new IOException();
                }
            } else {
                // For unencrypted pages the announced size is whatever the stream reports as
                // available, which for the blank page is the whole array.
                totalSize = stream.available();
            }
        }
        catch (Exception e) {
            e.toString();
            if (cipherStream != null) {
                try {
                    cipherStream.close();
                }
                catch (IOException e1) {
                    e1.toString();
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (IOException e1) {
                    e1.toString();
                }
            }
            // Any failure while opening or sizing the page closes whatever was opened and is
            // reported to the caller as an IOException, without sending anything for this page.
            throw new IOException(e);
        }

        try {
            // The size is announced before any page bytes are sent; the job's page count picks
            // data format 2 when it is 2 and format 3 otherwise.
            sendPageData(socket, jobId, totalSize, printJob.pageCount, uuid);

            byte[] buffer = new byte[512];

            // The two throttles are built with 1000 and 2000 as intervals; checklock gates a short
            // pause, and checkstatus gates the status poll inside the write loop.
            Throttle checklock = new Throttle(1000);
            Throttle checkstatus = new Throttle(2000);

            while (!cancelled) {
                if (checklock.tryTick()) {
                    NetUtils.pauseShort();
                }
                int readSize = (cipherStream == null) ? stream.read(buffer) : cipherStream.read(buffer);
                // End of stream is the normal exit; the finally block then closes the streams, and
                // the caller continues with the next step.
                if (readSize <= 0) {
                    return;
                }
                int writtenSize = 0;
                // Keeps writing the same chunk until all of it is sent, since the socket may
                // accept fewer bytes than requested.
                while (writtenSize < readSize) {
                    if (cancelled) {
                        throw new CancelException();
                    }
                    int sentSize = socket.write(buffer, writtenSize, readSize - writtenSize);
                    if (sentSize < 0) {
                        throw new ProtocolException2();
                    }
                    // Check the status
                    if (checkstatus.tryTick()) {
                        // Reads replies until a status reply arrives, skipping anything else with
                        // a 100 ms wait. A state of 7 after handling it sets cancelled, so the
                        // outer loop then ends with a CancelException.
                        while (!cancelled) {
                            String response = readResponse(socket);
                            if (response == null) {
                                throw new ProtocolException2();
                            }
                            if (new CLSSResponseCommon(response).operationID != 14) {
                                NetUtils.sleep(100);
                                continue;
                            }

                            handleStatus(response, uuid);

                            if (getState() == 7) {
                                cancelled = true;
                            }
                            break;
                        }

                        // The interval is set back to 2000 after every poll.
                        checkstatus.intervalMillis = 2000L;
                    }
                    writtenSize += sentSize;
                }
            }

            // Reached only when the outer loop sees cancelled at its top.
            throw new CancelException();
        }
        finally {
            // Close both the plain and the decrypting stream
            try {
                if (stream != null) {
                    stream.close();
                }
                if (cipherStream != null) {
                    cipherStream.close();
                }
            }
            catch (IOException e) {
                e.toString();
            }
        }
    }

    public final void setPageConfiguration(@NonNull ScanConnection socket, int jobId, boolean changeTray, boolean pending, @Nullable String uuid) throws CancelException, ProtocolException2, CLSS_Exception {
        PrintJob2 job;
        String command;
        String response;
        int toWrite;
        int offset;
        int written;

        job = this.job;
        // Paper size is sent only when the tray is not changing and more pages follow, and
        // orientation only when the tray is changing. For example, with changeTray false and
        // pending false both are 0, so the last page gets no SetPageConfiguration at all.
        int paperSize = (!changeTray && pending) ? job.paperSize : 0;
        int orientation = changeTray ? job.orientation : 0;

        if (paperSize == 0 && orientation == 0) {
            return;
        }

        CLSSSetPageConfigurationParam pageConfigurationParam = new CLSSSetPageConfigurationParam();
        pageConfigurationParam.setjobID(String.format(Locale.ENGLISH, "%1$08d", jobId));
        pageConfigurationParam.setNextPage(paperSize);
        pageConfigurationParam.setPreraration(orientation);
        command = commandMaker.getSetPageConfiguration(pageConfigurationParam);
        byte[] data = command.getBytes(Charsets.UTF_8);
        offset = 0;
        while (!cancelled) {
            toWrite = data.length - offset;
            if (toWrite > 0) {
                written = socket.write(data, offset, toWrite);
                if (written < 0) {
                    throw new ProtocolException2("Failed to send SetPageConfiguration command");
                }
                offset += written;
            }
            response = readResponse(socket);
            if (response == null) {
                throw new ProtocolException2();
            }
            CLSSResponseInfo responseCommon = new CLSSResponseCommon(response);
            // Only an operation-22 reply with sub-operation 6 ends the wait; other operation-22
            // replies are ignored like any other unrelated reply.
            if (responseCommon.operationID == 22 && responseCommon.ijoperationID == 6) {
                try {
                    if (responseCommon.response != 1 || jobId != Integer.parseInt(responseCommon.jobID)) {
                        throw new CLSS_Exception("SetPageConfiguration error.");
                    }
                    return;
                }
                catch (NumberFormatException e) {
                    throw new CLSS_Exception("Unexpected response of SetPageConfiguration command.");
                }
            }
            if (responseCommon.operationID == 14) {
                handleStatus(response, uuid);
                if (getState() == 7) {
                    cancelled = true;
                }
            }
            NetUtils.sleep(100);
        }
        throw new CancelException();
    }

    public final void setJobConfiguration(@NonNull ScanConnection socket, int jobId, @Nullable String uuid) throws CancelException, ProtocolException2, CLSS_Exception {
        PrintJob2 job;
        String response;
        int toWrite;
        int written;

        job = this.job;
        int deviceSideGuide = 0x02;
        int mediaDetec = 0x00;

        // The tray derived from the job's settings picks the values: tray 1 keeps side guide 2 and
        // detection 0. Trays 2 and 3 use side guide 3, with detection 2 only when collate is set.
        // Any other tray sends side guide 0.
        switch(CLSSUtility.getTray(job.createPrintSettingsInfo())) {
            case 0x01: {
                break;
            }
            case 0x02:
            case 0x03: {
                mediaDetec = job.collate ? 0x02 : 0x00;
                deviceSideGuide = 0x03;
                break;
            }
            default: {
                deviceSideGuide = 0x00;
                break;
            }
        }

        CLSSSetJobConfigurationParam jobConfigurationParam = new CLSSSetJobConfigurationParam();
        jobConfigurationParam.setjobID(String.format(Locale.ENGLISH, "%1$08d", jobId));
        // A 14-digit local timestamp is attached only for duplex jobs; otherwise the date-time is
        // null.
        jobConfigurationParam.setDateTime(job.duplex ?
                new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date()) : null);
        jobConfigurationParam.setDeviceSideGuide(deviceSideGuide);
        jobConfigurationParam.setMediaDetec(mediaDetec);
        String command = commandMaker.getSetJobConfiguration(jobConfigurationParam, job.jobName);
        byte[] data = command.getBytes(Charsets.UTF_8);
        for (int offset = 0; !cancelled; ) {
            toWrite = data.length - offset;
            if (toWrite > 0) {
                written = socket.write(data, offset, toWrite);
                if (written < 0) {
                    throw new ProtocolException2("Failed to send SetJobConfiguration command");
                }
                offset += written;
            }
            response = readResponse(socket);
            if (response == null) {
                throw new ProtocolException2();
            }
            CLSSResponseInfo responseCommon = new CLSSResponseCommon(response);
            // An operation-24 reply with response 1 is accepted without comparing its job ID,
            // unlike the EndJob and SetConfiguration checks.
            if (responseCommon.operationID == 24) {
                if (responseCommon.response != 1) {
                    throw new CLSS_Exception("SetJobConfiguration error.");
                }
                return;
            }
            if (responseCommon.operationID == 14) {
                handleStatus(response, uuid);
                if (getState() == 7) {
                    cancelled = true;
                }
            }
            NetUtils.sleep(100);
        }
        throw new CancelException();
    }

    /**
     * Always asks for job ID 2 and returns the job ID in the device's operation-8 reply, which
     * every later command for that job uses. Bit 0 of settings goes to key misdetection, and bit 1
     * is passed unshifted, so settings 3 gives 1 and 2. Callers pass the job's color mode as
     * settings and the input tray as the host environment ID.
     */
    public final int startJob(@NonNull ScanConnection socket, int settings, int tray, @Nullable String uuid) throws CancelException, ProtocolException2, CLSS_Exception {
        int jobId = 2;
        String response;
        CLSSStartJobParam startJobParam = new CLSSStartJobParam();
        startJobParam.setServiceType(0);
        startJobParam.setJobID(String.format(Locale.ENGLISH, "%1$08d", jobId));
        startJobParam.setHostEnvID(tray);
        startJobParam.setBidi("1");
        startJobParam.setKeyMisdetection(settings & 1);
        startJobParam.setForcepmdetection(settings & 2);
        if (uuid != null) {
            startJobParam.setUuid(uuid);
        }
        String command = commandMaker.getStartJob(startJobParam);
        byte[] data = command.getBytes(Charsets.UTF_8);
        for (int offset = 0; !cancelled;) {
            int written;
            int toWrite = data.length - offset;
            if (toWrite > 0) {
                written = socket.write(data, offset, toWrite);
                if (written < 0) {
                    throw new ProtocolException2("Failed to send StartJob command");
                }
                offset += written;
            }
            response = readResponse(socket);
            if (response == null) {
                throw new ProtocolException2();
            }
            CLSSResponseInfo responseCommon = new CLSSResponseCommon(response);
            if (responseCommon.operationID == 8) {
                try {
                    // Any numeric job ID is accepted here; the reply's response code is not
                    // checked.
                    return Integer.parseInt(responseCommon.jobID);
                } catch (NumberFormatException e) {
                    throw new CLSS_Exception("Unexpected response of StartJob command. response = " + responseCommon.response + "jobId = \"" + responseCommon.jobID + "\"");
                }
            }
            if (responseCommon.operationID == 14) {
                handleStatus(response, uuid);
                if (getState() == 7) {
                    cancelled = true;
                }
            }
            NetUtils.sleep(100);
        }
        throw new CancelException();
    }

    /**
     * Unlike the other commands, this loop ends as soon as all header bytes are written; it reads
     * exactly one reply after each write and does not wait for a particular operation ID.
     * Cancellation is checked before each write and raises at once.
     */
    public final void sendPageData(@NonNull ScanConnection socket, int jobId, int size, int pageCount, @Nullable String uuid) throws CancelException, ProtocolException2, CLSS_Exception {
        String response;
        int toWrite;
        int offset;
        int written;
        CLSSSendDataParam sendDataParam = new CLSSSendDataParam();
        sendDataParam.setJobID(String.format(Locale.ENGLISH, "%1$08d", jobId));
        sendDataParam.setDataSize(size);
        // A page count of 2 selects format 2; every other count, including 0 and 1, selects format
        // 3.
        sendDataParam.setFormat(pageCount != 2 ? 3 : 2);
        String command = commandMaker.getSendData(sendDataParam);
        byte[] data = command.getBytes(Charsets.UTF_8);
        offset = 0;
        while (offset < data.length) {
            if (cancelled) {
                throw new CancelException();
            }
            toWrite = data.length - offset;
            written = socket.write(data, offset, toWrite);
            if (written < 0) {
                throw new ProtocolException2("Failed to send SendData command");
            }
            offset += written;
            response = readResponse(socket);
            if (response == null) {
                throw new ProtocolException2();
            }
            if (new CLSSResponseCommon(response).operationID == 14) {
                handleStatus(response, uuid);
                if (getState() == 7) {
                    cancelled = true;
                }
            }
            NetUtils.sleep(100);
        }
    }

    public final void setConfiguration(@NonNull ScanConnection socket, int jobId, @Nullable String uuid) throws CancelException, ProtocolException2, CLSS_Exception  {
        String response;
        int toWrite;
        int offset;
        int written;
        CLSSSetConfigurationParam configurationParam = new CLSSSetConfigurationParam();
        configurationParam.setServiceType(0);
        configurationParam.setJobID(String.format(Locale.ENGLISH, "%1$08d", jobId));
        // The print settings sent here come from the same job settings that setJobConfiguration
        // and sendPagesWithUuid use to derive the tray.
        configurationParam.setPrintSettings(this.job.createPrintSettingsInfo());
        String command = commandMaker.getSetConfiguration(configurationParam, 1, this.job.jobName);
        byte[] data = command.getBytes(Charsets.UTF_8);
        offset = 0;
        while (!cancelled) {
            toWrite = data.length - offset;
            if (toWrite > 0) {
                written = socket.write(data, offset, toWrite);
                if (written < 0) {
                    throw new ProtocolException2("Failed to send SetConfiguration command");
                }
                offset += written;
            }
            response = readResponse(socket);
            if (response == null) {
                throw new ProtocolException2();
            }
            CLSSResponseInfo responseCommon = new CLSSResponseCommon(response);
            if (responseCommon.operationID == 6) {
                try {
                    if (responseCommon.response != 1 || jobId != Integer.parseInt(responseCommon.jobID)) {
                        // A failed reply with detail 2 becomes an IllegalArgumentException, which
                        // the worker maps to state 7, status 5. The NumberFormatException handler
                        // below does not catch it, because it is not a NumberFormatException.
                        if (responseCommon.responseDetail == 2) {
                            throw new IllegalArgumentException("Parameter error.");
                        }
                        throw new CLSS_Exception("SetConfiguration error.");
                    }
                    return;
                }
                catch (NumberFormatException e) {
                    throw new CLSS_Exception("Unexpected response of SetConfiguration command.");
                }
            }
            if (responseCommon.operationID == 14) {
                handleStatus(response, uuid);
                if (getState() == 7) {
                    cancelled = true;
                }
            }
            NetUtils.sleep(100);
        }
        throw new CancelException();
    }

    /**
     * Parses a status reply (with the job UUID when one exists) and applies it through
     * updateFromStatus. Only UUID jobs report printed sheets from the impression count here.
     * Duplex halves that count, so 5 impressions give 2 sheets, and with pagesDone at 0 the
     * listener gets 1 and then 2.
     */
    public final void handleStatus(@NonNull String response, @Nullable String uuid) throws CLSS_Exception {
        CLSSStatusResponsePrint statusResponse;
        if (uuid != null) {
            statusResponse = new CLSSStatusResponsePrint(response, uuid, 1);
        }
        else {
            statusResponse = new CLSSStatusResponsePrint(response, 1);
        }
        updateFromStatus(statusResponse);
        if (uuid != null) {
            int printedPages = hasDuplex() ? statusResponse.complete_impression / 2 : statusResponse.complete_impression;
            while (pagesDone < printedPages) {
                listener.notifyPrintedSheets(++pagesDone);
            }
        }
    }

    public final void updateFromStatus(@NonNull CLSSStatusResponsePrint statusResponse) {
        // Overwritten on every status reply, so getDescription always reflects the latest one.
        supportCode = statusResponse.support_codeID;

        // Statuses 3 and 4 are mapped by detail to state 6 or 7 with a specific status code.
        // Details 0x02 and 0x07 also set cancelled, detail 0xffff returns to state 2, and unknown
        // details give state 6, status 7. Status 6 aborts the job, and any other status means
        // state 2.
        switch(statusResponse.status) {
            case 0x03:
            case 0x04: {
                switch(statusResponse.statusDetail) {
                    case 0x01: {
                        onExecute(6, 7);
                        break;
                    }
                    case 0x02: {
                        onExecute(7, 3);
                        cancelled = true;
                        break;
                    }
                    case 0x03: {
                        onExecute(6, 4);
                        break;
                    }
                    case 0x04: {
                        onExecute(6, 2);
                        break;
                    }
                    case 0x06: {
                        onExecute(6, 1);
                        break;
                    }
                    case 0x07: {
                        onExecute(7, 5);
                        cancelled = true;
                        break;
                    }
                    default: {
                        if (statusResponse.statusDetail == 0xffff) {
                            start3(2);
                        }
                        else {
                            onExecute(6, 7);
                        }
                        break;
                    }
                }
                break;
            }
            case 0x06: {
                cancelled = true;
                aborted = true;
                // Because aborted is already set, onExecute stores this as state 4 with status 0.
                start3(4);
                break;
            }
            default: {
                start3(2);
                break;
            }
        }
    }

    /**
     * Runs the whole job at background priority: it connects, sends, maps each kind of exception
     * to a final state, then releases resources. The wake lock acquired before the try is released
     * in the finally block, so every path that acquires it also releases it.
     */
    public final class WorkerThread2 extends Thread {
        @Override
        public final void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            ScanConnection socket = null;
            PrintJob2 job = PrintJobController.this.job;
            String address = job.address;
            // Without an address the job fails with state 7, status 6 before the wake lock is
            // taken, so only the running flag needs clearing.
            if (address == null) {
                PrintJobController.this.onExecute(7, 6);
                running.set(false);
                return;
            }

            Context context = PrintJobController.this.job.context;
            WakeLockController.getInstance(context.getApplicationContext()).acquire();
            try {
                socket = openConnection(PrintJobController.this, context, address);
                if (socket != null) {
                    // The ModeShift and SetTime exchange is done only for jobs whose duplex flag
                    // is false.
                    if (!job.duplex) {
                        if (PrintJobController.this.cancelled) {
                            throw new CancelException();
                        }
                        sendSetTime(PrintJobController.this, socket);
                    }
                    if (PrintJobController.this.cancelled) {
                        throw new CancelException();
                    }
                    // Protocol 3 sends everything as one UUID-tagged job; any other protocol ID
                    // uses one job per sheet.
                    if (job.protocolId == 3) {
                        sendPagesWithUuid(PrintJobController.this, socket, UUID.randomUUID().toString());
                    }
                    else {
                        sendPages(PrintJobController.this, socket);
                    }
                }
            } catch (CancelException e) {
                e.toString();
                PrintJobController.this.onExecute(4, 0);
            } catch (CLSS_Exception | IOException e) {
                e.toString();
                PrintJobController.this.onExecute(7, 8);
                PrintJobController.this.cancelled = true;
            } catch (ProtocolException2 e) {
                e.toString();
                // If the status is already 5, the failure keeps that state instead of replacing it
                // with status 6.
                if (PrintJobController.this.getStatus() != 5) {
                    PrintJobController.this.onExecute(7, 6);
                }
                PrintJobController.this.cancelled = true;
            } catch (IllegalArgumentException e) {
                e.toString();
                PrintJobController.this.onExecute(7, 5);
                PrintJobController.this.cancelled = true;
            }
            finally {
                if (socket != null) {
                    // After a cancellation, a ContextSocket that still has pending data gets 500
                    // ms before it is closed.
                    if (PrintJobController.this.cancelled && socket instanceof ContextSocket && ((ContextSocket) socket).hasPendingData()) {
                        NetUtils.sleep(500);
                    }
                    socket.close();
                }
                WakeLockController.getInstance(context.getApplicationContext()).release();

                // Aborted runs end in state 5; otherwise any state other than 7 becomes 3. This
                // also replaces the state 4 set by a plain CancelException and covers a null
                // connection after a cancel.
                if (PrintJobController.this.aborted) {
                    PrintJobController.this.start3(5);
                }
                else if (PrintJobController.this.getState() != 7) {
                    PrintJobController.this.start3(3);
                }
                // Cleared last, so a new open() cannot start a worker before this one's final
                // state is set.
                running.set(false);
            }
        }
    }

    /**
     * Sends each copy as a series of small jobs, walking the pages from last to first. Each job
     * does StartJob, SetJobConfiguration for duplex jobs, and SetConfiguration, then sends one
     * page, or two when duplex, and finishes with EndJob and a sheet notification. For example, 3
     * duplex pages are padded to 4, so each copy runs two jobs, with pages 3 and 2 and then 1 and
     * 0.
     */
    public static void sendPages(@NonNull PrintJobController controller, @NonNull ScanConnection socket)
            throws CancelException, ProtocolException2, IOException, CLSS_Exception {
        PrintJob2 job = controller.job;
        ArrayList<PageEntry> pages = job.documents;

        // Pad to an even page count with a blank page
        boolean extra = pages.size() % 2 == 1;
        if (extra && controller.hasDuplex()) {
            // The blank page is added to the job's own list, so the list stays padded after this
            // call.
            pages.add(new PageEntry(null, true));
        }

        int jobId;
        int count;
        for (count = job.settings.copies; count-- > 0;) {
            for (int i = pages.size() - 1; i >= 0;) {
                if (controller.cancelled) {
                    throw new CancelException();
                }
                // Waits until the page's ready flag is set, checking for a cancel after each short
                // pause.
                while (!pages.get(i).ready.get()) {
                    NetUtils.pauseShort();
                    if (controller.cancelled) {
                        throw new CancelException();
                    }
                }

                jobId = controller.startJob(socket, job.colorMode, job.inputTray, null);
                if (controller.cancelled) {
                    throw new CancelException();
                }
                if (job.duplex) {
                    controller.setJobConfiguration(socket, jobId, null);
                    if (controller.cancelled) {
                        throw new CancelException();
                    }
                }

                controller.setConfiguration(socket, jobId, null);

                int remaining = controller.hasDuplex() ? 2 : 1;
                while (remaining-- > 0) {
                    if (controller.cancelled) {
                        throw new CancelException();
                    }
                    controller.setPageConfiguration(socket, jobId,
                            false, count != 0 || i != 0, null);
                    controller.sendPageImage(socket, jobId, pages.get(i), null);
                    --i;

                    // Pause 1s
                    for (int t = 0; t < 10; t++) {
                        if (!controller.cancelled) {
                            NetUtils.sleep(100);
                        } else break;
                    }
                }

                if (controller.cancelled) {
                    throw new CancelException();
                }

                controller.endJob(socket, jobId, null);
                // One sheet is counted per completed job, whether it held one page or two.
                final int pagesDone = ++controller.pagesDone;

                PrintServiceNotifier listener = controller.listener;
                if (listener != null) {
                    listener.notifyPrintedSheets(pagesDone);
                }
            }
        }
    }

    /**
     * Sends all copies as one job tagged with the UUID. StartJob, the optional SetJobConfiguration
     * and SetConfiguration are each sent once, then each page of each copy goes out, last page
     * first. After EndJob it polls status until the device reports a non-zero result.
     */
    public static void sendPagesWithUuid(
            @NonNull PrintJobController controller, @NonNull ScanConnection socket, @NonNull String uuid)
            throws CancelException, ProtocolException2, IOException, CLSS_Exception {
        PrintJob2 job = controller.job;
        ArrayList<PageEntry> pages = job.documents;

        // Pad to an even page count with a blank page
        boolean extra = pages.size() % 2 == 1;
        if (extra && controller.hasDuplex()) {
            pages.add(new PageEntry(null, true));
        }

        final int jobId = controller.startJob(socket, job.colorMode, job.inputTray, uuid);
        if (controller.cancelled) {
            throw new CancelException();
        }

        int tray = CLSSUtility.getTray(job.createPrintSettingsInfo());

        // Trays 1 to 3 make t true, which makes every SetPageConfiguration carry orientation
        // rather than paper size. SetJobConfiguration is sent when the job is duplex, or when t is
        // true and quality is non-zero.
        boolean t = (tray == 1 || tray == 2 || tray == 3);
        final boolean manualFeed = t && job.quality != 0;

        if (job.duplex || manualFeed) {
            controller.setJobConfiguration(socket, jobId, uuid);
            if (controller.cancelled) {
                throw new CancelException();
            }
        }

        if (controller.cancelled) {
            throw new CancelException();
        }

        controller.setConfiguration(socket, jobId, uuid);

        for (int count = job.settings.copies; count-- > 0;) {
            for (int i = pages.size(); i-- > 0;) {
                if (controller.cancelled) {
                    throw new CancelException();
                }
                while (!pages.get(i).ready.get()) {
                    NetUtils.pauseShort();
                    if (controller.cancelled) {
                        throw new CancelException();
                    }
                }

                controller.setPageConfiguration(socket, jobId, t,
                        count != 0 || i != 0, uuid);
                controller.sendPageImage(socket, jobId, pages.get(i), uuid);
                if (controller.cancelled) {
                    throw new CancelException();
                }
            }
        }

        controller.endJob(socket, jobId, uuid);

        // The worker always passes a random UUID, so on that path the status polling always runs
        // after EndJob.
        if (uuid != null) {
            // Keep polling the job status while its result is 0
            while (!controller.cancelled) {
                final String response = readResponse(socket);
                if (response == null) {
                    throw new ProtocolException2();
                }

                if (new CLSSResponseCommon(response).operationID == 14) {
                    CLSSStatusResponsePrint statusResponse = new CLSSStatusResponsePrint(response, uuid, 1);
                    // A non-zero result ends the job normally without applying that final status,
                    // and the worker then sets state 3.
                    if (statusResponse.result != 0) {
                        return;
                    }
                    controller.updateFromStatus(statusResponse);
                    // Same impression-to-sheet conversion as handleStatus, reporting each new
                    // sheet number in order.
                    int printedPages = controller.hasDuplex() ? statusResponse.complete_impression / 2 : statusResponse.complete_impression;
                    while (controller.pagesDone < printedPages) {
                        controller.listener.notifyPrintedSheets(++controller.pagesDone);
                    }
                }

                NetUtils.sleep(100);
            }

            throw new CancelException();
        }
    }
    /**
     * Opens a job on tray 0 and sends ModeShift. Once an operation-22 reply arrives, it sends the
     * framed SetTime text and then closes the job with EndJob. Status replies that arrive while
     * waiting for that reply are applied but do not end the wait.
     */
    public static void sendSetTime(@NonNull PrintJobController controller, @NonNull ScanConnection socket)
            throws CancelException, ProtocolException2, CLSS_Exception {
        int offset;
        int toWrite;
        int written;

        final int jobId = controller.startJob(socket, controller.job.colorMode, 0, null);

        CLSSModeShiftParam modeShiftParam = new CLSSModeShiftParam();
        modeShiftParam.setServiceType(0);
        modeShiftParam.setJobID(String.format(Locale.ENGLISH, "%1$08d", jobId));
        modeShiftParam.setIjMode("1");

        String response, command = controller.commandMaker.getModeShift(modeShiftParam);
        byte[] data = command.getBytes(Charsets.UTF_8);
        offset = 0;

        while (!controller.cancelled) {
            toWrite = data.length - offset;
            if (toWrite > 0) {
                written = socket.write(data, offset, toWrite);
                if (written < 0) {
                    throw new ProtocolException2("Failed to send ModeShift command");
                }
                offset += written;
            }

            response = readResponse(socket);
            if (response == null) {
                throw new ProtocolException2();
            }

            switch (new CLSSResponseCommon(response).operationID) {
                case 22: {
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
                    // The text holds two newline-terminated key=value lines, with the time as a
                    // 14-digit local timestamp.
                    String setTimeCommand = "ControlMode=Common\nSetTime="
                            + format.format(new Date()) + "\n";

                    // BJL command frame: start marker, command text, end marker
                    byte[] MDS = new byte[] { 27, '[', 'K', 0x02, 0x00, 0x00, 31, 66, 74, 76, 83, 84, 65, 82, 84, 0x0a };
                    byte[] MDE = new byte[] { 66, 74, 76, 69, 78, 68, 0x0a };
                    byte[] COM = setTimeCommand.getBytes(StandardCharsets.US_ASCII);
                    // The frame is sized for the three parts exactly, and the copies fill it in
                    // order, so the bytes after the text are the end marker.
                    byte[] dataBJL = new byte[MDS.length + COM.length + MDE.length];

                    offset = 0;
                    System.arraycopy(MDS, 0, dataBJL, offset, MDS.length);
                    offset += MDS.length;

                    System.arraycopy(COM, 0, dataBJL, offset, COM.length);
                    offset += COM.length;

                    System.arraycopy(MDE, 0, dataBJL, offset, MDE.length);
                    offset = 0;

                    // Like sendPageData, this reads exactly one reply after each write and ends
                    // once every byte of the frame is written.
                    for (; offset < dataBJL.length;) {
                        toWrite = dataBJL.length - offset;
                        written = socket.write(dataBJL, offset, toWrite);
                        if (written < 0) {
                            throw new ProtocolException2("Failed to send BJL SetTime command.");
                        }

                        offset += written;
                        response = readResponse(socket);
                        if (response == null) {
                            throw new ProtocolException2();
                        }

                        if (new CLSSResponseCommon(response).operationID == 14) {
                            controller.handleStatus(response, null);
                            if (controller.getState() == 7) {
                                controller.cancelled = true;
                            }
                        }

                        NetUtils.sleep(100);
                    }

                    // Closes the job opened by startJob at the top of this method.
                    controller.endJob(socket, jobId, null);
                    return;
                }
                case 14: {
                    controller.handleStatus(response, null);
                    break;
                }
            }

            NetUtils.sleep(100);
        }

        throw new CancelException();
    }

    /**
     * A return value of 0 from open means connected. A value of -1 sets state 6, status 1 and
     * retries after about 500 ms, without limit, until a cancel makes it return null. Any other
     * value sets state 7, status 6 and returns null.
     */
    @Nullable
    public static ScanConnection openConnection(@NonNull PrintJobController controller, @NonNull Context context, @NonNull String address) {
        // USB jobs (protocol type 1) go to the device; network jobs of protocol 0 use port 8611.
        ScanConnection socket = controller.job.protocolType == 1 ? new ContextSocket(context) : new NetScanConnection();
        int rv;

        do {
            if ((rv = socket.open(address)) == 0) {
                break;
            }
            else if (rv == -1) {
                controller.onExecute(6, 1);
                for (int i = 0; i < 5; i++) {
                    if (!controller.cancelled) {
                        NetUtils.sleep(100);
                    } else {
                        return null;
                    }
                }
            }
            else {
                controller.onExecute(7, 6);
                socket = null;
                break;
            }
        }
        while (true);

        return socket;
    }

    /**
     * Decodes the whole buffer as UTF-8; a null read returns null, and every caller in this class
     * turns that into a ProtocolException2.
     */
    @Nullable
    public static String readResponse(@NonNull ScanConnection socket) {
        byte[] buffer = socket.read();
        if (buffer != null) {
            return new String(buffer, 0, buffer.length, Charsets.UTF_8);
        }
        return null;
    }
}
