package jp.co.fenrovex.bsd.ad.pixmaprint.network.scan;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import clss.CLSSMakeCommand;
import clss.CLSSResponseInfo;

import java.io.IOException;
import java.io.OutputStream;

import jp.co.fenrovex.bsd.ad.pixmaprint.common.AppLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.CommUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.ConverterSession;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.FeedMode;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.NetworkChannel;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.ScanJobItem;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.ServiceType;

/**
 * <p>
 * The scan service that runs as an Android service.
 * </p>
 * 
 */
public class ScanService extends Service implements ScanJobItem {

    /**
     * <p>
     * The scan run-state.
     * </p>
     * <p>
     * .stopReq boolean : set when the service is destroyed; cancels the image reception. <br>
     * .duplex boolean : selects the variant of the start-job command. <br>
     * .dev {@link ScanDevice} : Builds the device commands and parses the responses. <br>
     * .ch {@link NetworkChannel} : The network channel being used for communication with
     * the device. <br>
     * .session {@link ConverterSession} : The converter session. <br>
     * .st {@link ScanStatus} : The status block associated with the job. <br>
     * .out {@link ScanOutput} : Opens and closes the streams the scan data is written to. <br>
     * .thrd {@link ScanThread} : The thread that performs the scan. <br>
     * .cmd {@link CLSSMakeCommand} : The command maker. <br>
     * .sbind {@link ScanBinderImpl} : The Binder that interacts with clients. <br>
     * </p>
     * 
     * @see ScanStatus
     */
    volatile boolean stopReq = false;
    boolean duplex = false;
    ScanDevice dev = new ScanDevice();
    NetworkChannel ch = new NetworkChannel(ServiceType.SCAN);
    ConverterSession session = new ConverterSession();
    ScanStatus st;
    private ScanOutput out = new ScanOutput();
    private ScanThread thrd = null;
    private CLSSMakeCommand cmd = new CLSSMakeCommand();
    private final ScanBinder sbind = new ScanBinderImpl(this);

    /**
     * <p>
     * Issues a command to the device and waits until the device accepts it. While the device
     * reports busy, the command is repeated every 500 ms, at most 360 times.
     * </p>
     * 
     * @param code
     *            ScanCommand: The command being issued.
     * 
     * @throws ParamException
     *             "fatal" if the command cannot be built or fails, "network" on a send/receive
     *             failure or busy timeout, "busy" if the device is busy for another reason, or
     *             the device's error text if the device rejected the command.
     * 
     */
    private void cmdSync(ScanCommand code) throws ParamException {
        // Counts consecutive busy replies for this one command. 360 retries with 500 ms sleeps
        // give up after roughly 180 s of waiting.
        int retries = 0;

        // A null command means ScanDevice could not build it. This is reported as "fatal" before
        // anything is sent.
        byte baCmd[] = dev.buildCommand(code);
        if (baCmd == null) {
            AppLog.log("");
            throw new ParamException("fatal");
        }
        while (true) {
            if (ch.write(baCmd, 0, baCmd.length) < 0) {
                throw new ParamException("network");
            }
            // Pauses between sending and reading the reply, as every exchange in this class does.
            CommUtil.pause();
            byte baRsp[] = ch.read();
            if (baRsp == null) {
                throw new ParamException("network");
            }
            ResponseCode internalRetVal = dev.parseResponse(code, baRsp, baRsp.length);
            if (internalRetVal == ResponseCode.OK) {
                return;

            }
            // This check comes before the NG branch, so a failing GETERROR ends as "fatal" instead
            // of calling GETERROR again without end.
            if (code == ScanCommand.GETERROR) {
                throw new ParamException("fatal");

            }
            if (internalRetVal == ResponseCode.ERROR) {
                throw new ParamException("fatal");

            }
            // On NG the device's error text is fetched with GETERROR first, and that text becomes
            // the exception message.
            if (internalRetVal == ResponseCode.NG) {

                cmdSync(ScanCommand.GETERROR);
                throw new ParamException(dev.getErrorMessage());

            }
            if (internalRetVal != ResponseCode.BUSY) {
                throw new ParamException("fatal");

            }
            // Only PC_SCANNING and RETRY are waited out. Any other busy state fails at once as
            // "busy".
            DeviceState state = dev.getDeviceState();
            if (state != DeviceState.PC_SCANNING &&
                    state != DeviceState.RETRY) {
                throw new ParamException("busy");

            }
            if (++retries >= 360) {
                throw new ParamException("network");

            }

            CommUtil.sleep(500);
        }

    }

    /**
     * <p>
     * Receives the image data of one page from the device with "RID" commands and writes it
     * to the given stream, until the device marks the end of the data.
     * </p>
     * 
     * @param os
     *            <p>
     *            OutputStream : The IO stream where the received scan data is written.
     *            </p>
     * @return boolean: Whether the 0x10 bit is set in the flags of the last block.
     * @throws ParamException
     *             "cancel" when the service is stopped, "storage" when writing fails, "network",
     *             "fatal", or the device's error text.
     * 
     */
    private boolean receiveImage(OutputStream os) throws ParamException {
        // Consecutive busy replies. The counter is cleared after every OK block, so the 360-try
        // limit applies to one stretch of waiting, not to the whole page.
        int wbusy = 0;
        byte baRsp[];

        byte baCmd[] = dev.buildCommand(ScanCommand.RID);
        if (baCmd == null) {
            throw new ParamException("fatal");
        }
        for (;;) {
            // A stop is noticed only here, between block requests, so a stop during a read takes
            // effect at the next request.
            if (stopReq) {

                throw new ParamException("cancel");

            }

            if (ch.write(baCmd, 0, baCmd.length) < 0) {
                throw new ParamException("network");
            }
            baRsp = ch.read();
            if (baRsp == null) {
                throw new ParamException("network");
            }

            // The first reply already holds the header and possibly part of the block, so counting
            // starts at its full length.
            int offset = baRsp.length;
            ResponseCode retVal = dev.parseResponse(ScanCommand.RID, baRsp, baRsp.length);

            if (retVal != ResponseCode.OK) {

                if (retVal == ResponseCode.BUSY) {
                    DeviceState state = dev.getDeviceState();
                    // Unlike cmdSync, an unexpected busy state here is reported as "network".
                    if (state != DeviceState.PC_SCANNING &&
                            state != DeviceState.RETRY) {
                        throw new ParamException("network");

                    }
                    if(++wbusy >= 360) {
                        throw new ParamException("network");

                    }

                    CommUtil.sleep(500);
                    continue;
                }
                if (retVal == ResponseCode.NG) {

                    cmdSync(ScanCommand.GETERROR);
                    throw new ParamException(dev.getErrorMessage());

                }
                throw new ParamException("fatal");
            }
            // reset busy-counter after one successful block-transaction
            wbusy = 0;
            long rawBlockLength = dev.getBlockLength();
            // The Integer.MAX_VALUE - 16 bound keeps blockLength + 16 from overflowing in the read
            // loop. Negative lengths are rejected too.
            if (rawBlockLength < 0 || rawBlockLength > Integer.MAX_VALUE - 16) {
                throw new ParamException("fatal");
            }
            int blockLength = (int)rawBlockLength;

            byte flag = dev.getBlockFlags();

            if (blockLength != 0) {

                // the block follows a 16-byte header; read until it is complete
                while (offset < blockLength + 16) {

                    byte baNext[] = ch.read();

                    if (baNext == null) {
                        throw new ParamException("network");

                    }
                    baRsp = ch.append(baRsp, baNext, baNext.length);
                    offset += baNext.length;

                }
                try {
                    // Writes only the payload. For a 1000-byte block the buffer holds at least
                    // 1016 bytes, and bytes 16 to 1015 are written; anything past that is dropped.
                    os.write(baRsp, 16, blockLength);

                } catch (IOException e) {
                    throw new ParamException("storage");

                }
                // Flag 0x08 ends the page and bit 0x10 becomes the return value. For example,
                // flags 0x18 return true and 0x08 returns false.
                if (hasFlagEight(flag)) {
                    return hasFlagSixteen(flag);
                }
                wbusy = 0;
                continue;
            }
            if (hasFlagEight(flag)) {
                return hasFlagSixteen(flag);
            }

            // An empty block without the end flag means no data yet, so it polls again after 50
            // ms.
            CommUtil.sleep(50);
            wbusy = 0;
        }

    }

    /**
     * <p>
     * This does the actual scan, as a thread. Pages are scanned until the feed mode is BOOK or
     * the image reception reports the last page. STOP is sent to the device afterwards, except
     * after a network failure.
     * </p>
     * 
     * @throws ParamException
     *             ("network") Failed for some reason related to the network.<br>
     *             ("cancel") The service was stopped during receiveImage().<br>
     *             ("storage") Read / write error at some point.<br>
     *             ("overcount") More than 100 pages were scanned.<br>
     *             ("jpegadfbothonpaper") Reported by the device on the first page.<br>
     *             ("fatal"), ("busy") or the device's error text, from cmdSync().
     * 
     */
    final void runScan() throws ParamException {
        boolean trapNetwork = false;
        boolean stopSent = false; // true once STOP was sent or must not be sent
        OutputStream os = null;

        try {

            int curpage = 0;
            boolean rvBook;
            String str;
            int pgs;

            // S2H and GETSTATUS run once per job, and the feed mode read afterwards applies to
            // every page.
            cmdSync(ScanCommand.S2H);
            cmdSync(ScanCommand.GETSTATUS);
            // Get feed mode

            FeedMode feedMode = dev.getFeedMode();

            st.setResult(feedMode);

            // At most 100 pages. A job still running after that ends with "overcount", and STOP is
            // then sent by the finally block.
            int pgCap = 100;

            while (curpage < pgCap) {
                cmdSync(ScanCommand.SETPARAMS);
                cmdSync(ScanCommand.STARTSCAN);

                // Polls GETCALIBRATION every 100 ms until the device reports SCANNING. Apart from
                // that, only an exception from cmdSync leaves the loop.
                while (true) {

                    cmdSync(ScanCommand.GETCALIBRATION);
                    ScanState sstate = dev.getScanState();
                    if (sstate == ScanState.SCANNING) {
                        break;
                    }

                    CommUtil.sleep(100);
                    continue;
                }
                cmdSync(ScanCommand.GETSCANLINE);

                str = dev.getFileName();

                // Only the first page is checked. ADF-both with no file name from the device is
                // refused before any stream is opened.
                if (curpage == 0 && str == null && dev.isAdfBoth()) {
                    throw new ParamException("jpegadfbothonpaper");

                }
                pgs = dev.getPageNumber();
                // Without a device file name, the stream is opened with the loop counter instead
                // of the device page number.
                if (str != null)
                    os = out.open(str, pgs);
                else {
                    os = out.open(null, curpage);
                }

                rvBook = receiveImage(os);
                // A finished page is closed with true and an aborted one with false in the finally
                // block. os is cleared so that block does not close it twice.
                str = out.close(os, true);
                os = null;

                st.setTotalPages(out.getFileCount());
                // The page index kept in the status is one-based, so device page 0 becomes 1.
                st.setPageIndex(pgs + 1);

                st.setEndFlag(rvBook);
                st.addPage(str);

                // STOP is sent here and its failure ignored. stopSent keeps the finally block from
                // sending it a second time.
                if (feedMode == FeedMode.BOOK || rvBook) {
                    stopSent = true;
                    try {
                        cmdSync(ScanCommand.STOP);
                    }
                    catch (ParamException e) {

                    }
                    return;
                }
                curpage++;
            }
            throw new ParamException("overcount");

        } catch (IOException localIOException) {
            // A storage failure still sends STOP in the finally block.
            stopSent = false;
            throw new ParamException("storage");

        } catch (ParamException localParamException) {

            // Every other ParamException, including "overcount" and "cancel", leaves stopSent
            // false, so STOP is sent in the finally block.
            trapNetwork = localParamException.getMessage().equals("network");
            // no STOP after a network failure
            stopSent = trapNetwork;
            throw localParamException;
        } finally {
            // os is only set while a page is being received, so this closes an aborted page's
            // stream with false.
            if (os != null) {
                out.close(os, false);
            }

            // Errors from this STOP are swallowed so that the original exception is the one the
            // caller sees.
            if (!stopSent) {
                try {
                    cmdSync(ScanCommand.STOP);
                }
                catch (ParamException e) {

                }
            }
        }

    }

    /**
     * <p>
     * Tests whether the 0x08 bit is set in the block flags.
     * </p>
     * 
     */
    private boolean hasFlagEight(int in) {
        // The flags arrive as a sign-extended byte. That leaves bits 0x08 and 0x10 unchanged.
        return (in & 8) == 8;

    }

    /**
     * <p>
     * Tests whether the 0x10 bit is set in the block flags.
     * </p>
     * 
     */
    private boolean hasFlagSixteen(int in) {
        return (in & 16) == 16;

    }

    /**
     * <p>
     * Builds the start-job command of the print family, alters it to scanning, sends it.
     * </p>
     * 
     * @return the job ID from the response, or -1 on any failure or if the response is not
     *         a start-job response.
     * 
     */
    final int startJob() {
        try {
            final int CLSS_OPE_STARTJOB = 8;
            int jobId;

            // The third argument is 1 for duplex and 0 otherwise; the other arguments are the
            // same.
            String cmd1 = duplex ? cmd.getStartJob(2, null, 1) :
                    cmd.getStartJob(2, null, 0);
            // String.replace changes every "print" in the command, not just the first.
            cmd1 = cmd1.replace("print", "scan");

            byte bytesOut[] = CommUtil.toBytes(cmd1);

            if (bytesOut == null) {
                throw new Exception();
            }
            if (ch.write(bytesOut, 0, bytesOut.length) < 0) {
                throw new Exception();
            }

            CommUtil.pause();
            byte bytesIn[] = ch.read();
            if (bytesIn == null) {
                throw new Exception();
            }

            String strIn = new String(bytesIn, 0, bytesIn.length, "UTF-8");
            CLSSResponseInfo clssResponse = new CLSSResponseInfo(strIn);

            // Any reply whose operation ID is not 8 counts as failure, even if it parses.
            if (clssResponse.operationID != CLSS_OPE_STARTJOB) {
                throw new Exception();
            }

            // A missing or non-numeric job ID throws NumberFormatException, which the catch turns
            // into -1 like every other failure.
            jobId = Integer.valueOf(clssResponse.jobID);
            return jobId;

        } catch (Exception e) {
            return -1;
        }

    }

    /**
     * <p>
     * Builds the mode-shift command of the print family, alters it to scanning, sends it.
     * </p>
     * 
     * @return true if the mode-shift response reports success, false otherwise.
     * 
     */
    final boolean switchMode(int m) {
        try {
            final int CLSS_OPE_MODESHIFT = 22;
            final int CLSS_RESPONSE_OK = 1;
            final int CLSS_RESPONSE_IJCONTROL_OPERATION_ID_SETTING = 2;
            String cmd1;

            // Zero and negative modes use the string overload with a single space instead of a
            // number.
            if (m <= 0) {
                cmd1 = cmd.getModeShift(" ", "1"); // no mode given: a single space
            } else {
                cmd1 = cmd.getModeShift(m, "1");
            }

            cmd1 = cmd1.replace("print", "scan");

            byte shOut[] = CommUtil.toBytes(cmd1);
            if (shOut == null) {
                throw new Exception();
            }
            if (ch.write(shOut, 0, shOut.length) < 0) {
                throw new Exception();
            }

            CommUtil.pause();
            byte shIn[] = ch.read();
            if (shIn == null) {
                throw new Exception();
            }

            String _s = new String(shIn, 0, shIn.length, "UTF-8");

            CLSSResponseInfo ri = new CLSSResponseInfo(_s);

            if (ri.operationID != CLSS_OPE_MODESHIFT) {
                throw new Exception();
            }
            // Success needs all three: response OK, IJ operation ID 2 and IJ response OK. A
            // well-formed reply with any other value returns false.
            if (ri.response == CLSS_RESPONSE_OK &&
                    ri.ijoperationID == CLSS_RESPONSE_IJCONTROL_OPERATION_ID_SETTING &&
                    ri.ijresponse == CLSS_RESPONSE_OK) {
                return true;
            }
            else {
                return false;
            }

        } catch (Exception _x) {
            return false;
        }

    }

    /**
     * <p>
     * Builds the end-job command of the print family, alters it to scanning, sends it.
     * </p>
     * 
     * @return true if the response is an end-job response for the given job ID and reports
     *         success, false otherwise.
     * 
     */
    final boolean endJob(int jobId) {
        try {
            final int CLSS_OPE_ENDJOB = 10;
            final int CLSS_RESPONSE_OK = 1;

            byte bytesOut[] = CommUtil.toBytes(cmd.getEndJob(jobId).replace("print", "scan"));
            if (bytesOut == null) {
                throw new Exception();
            }
            if (ch.write(bytesOut, 0, bytesOut.length) < 0) {
                throw new Exception();
            }

            CommUtil.pause();
            byte bytesIn[] = ch.read();
            if (bytesIn == null) {
                throw new Exception();
            }

            String strIn = new String(bytesIn, 0, bytesIn.length, "UTF-8");

            CLSSResponseInfo ri = new CLSSResponseInfo(strIn);

            if (ri.operationID != CLSS_OPE_ENDJOB) {
                throw new Exception();
            }
            // A reply for a different job ID is treated as failure.
            if (Integer.valueOf(ri.jobID) != jobId) {
                throw new Exception();
            }
            if (ri.response != CLSS_RESPONSE_OK) {
                throw new Exception();
            }
            return true;

        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Clears stopReq so that a stop left over from before does not cancel the next image
     * reception.
     */
    void resetState() {
        dev.setParams((ScanParams)null);
        stopReq = false;

    }

    /**
     * Creates a fresh ScanStatus per scan, so pages of an earlier job are not carried over. It
     * always returns true.
     */
    boolean initScan(ScanParams sp) {
        dev.setParams(sp);
        st = new ScanStatus();
        return true;

    }

    /**
     * <p>
     * Starts the scan thread unless one is still running.
     * </p>
     * 
     */
    boolean startScanThread(ScanParams sp) {
        // Checked before initScan, because initScan replaces st and the params that a running
        // thread still uses.
        if (thrd != null && thrd.isAlive()) {
            return false;
        }
        if (initScan(sp)) {
            thrd = new ScanThread(this);
            thrd.start();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return sbind;
    }

    @Override
    public void onRebind(Intent arg0) {
    }

    @Override
    public boolean onUnbind(Intent arg0) {
        // Returning true makes Android call onRebind when a client binds again later.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The scan thread sees this only in receiveImage, between blocks. Other steps run on until
        // they reach it.
        stopReq = true;
        super.onDestroy();
    }
}
