/*
 * Runs network scan sessions on a background worker thread and reports their progress to a
 * settings controller's scan service. The worker connects (once at start for protocol type 2, per
 * scan for type 0) and waits for the started flag. It then opens a device job with mode-shift and
 * start-job requests, drives the scan command sequence page by page, and streams each page's raw
 * image bytes into a temporary file whose Uri goes to the listener. Failures travel as
 * RequestException messages that run() maps to status codes and progress calls. The started,
 * cancelled and shutdown flags are shared between the caller's thread and the worker.
 */
package app.pdf2;

import app.error.MediaType;
import app.error.RequestException;
import app.media.AppStorage;
import app.net.NetUtils;
import app.net.Throttle;
import app.net.WakeLockController;
import app.scan.ScanParams;
import app.scan.control.ScanSettingsController;
import scanner.ScanCommand;
import scanner.ScanResponse;
import scanner.network.NetScanConnection;
import scanner.network.ScanConnection;

import android.net.Uri;
import android.os.Process;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSMakeCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSResponseCommon;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSEndJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSModeShiftParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSResponseInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStartJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.network.ChmpSocket;
import jp.co.fenrovex.bsd.ad.sdk.extension.service.ScanService;

public final class ScanController extends ScanProgressListener {

    /**
     * The worker polls this between scans and sets it back to false after each scan, so each
     * switch to true starts exactly one scan cycle.
     */
    public AtomicBoolean started;

    /**
     * Seen only while the worker waits between scans; it then closes a type-2 connection and ends
     * the thread.
     */
    public volatile boolean shutdown;

    /**
     * Checked by the connect retry loop, the status and calibration waits, recoverJob and
     * receivePages, and it rewrites statuses in onProgressChanged. run() clears it after every
     * scan, so a cancel does not carry into the next cycle.
     */
    public volatile boolean cancelled;

    /**
     * Receives each finished page through notifyPages; onProgressChanged skips status forwarding
     * when this is null.
     */
    public ScanSettingsController listener;

    public ScanWorker worker;

    /**
     * Taken from the GETSTATUS reply at the start of each scan; BOOK limits a scan to one page and
     * allows job recovery when a page transfer fails.
     */
    public MediaType mediaType;

    /**
     * コールバック
     */
    @Override
    public final void onProgressChanged(int status, int currentPage) {
        // The whole update runs under this object's lock, so the read of the previous pair, the
        // rewrite and the store cannot interleave with calls from another thread.
        synchronized (this) {
            int currentStatus;
            int currentPages;

            synchronized (this) {
                currentStatus = this.pageState;
                currentPages  = this.completedCount;
            }

            // スキャンをキャンセルしていたらステータスを変更
            if (this.cancelled) {
                // Example: with cancelled set, an incoming status 3 is stored as 5 with page 0,
                // while status 2 becomes 4 with page 0.
                switch (status) {
                case 1: case 3: case 5:
                case 6: case 7:
                    status      = 5;
                    currentPage = 0;
                    break;
                default:
                    status      = 4;
                    currentPage = 0;
                    break;
                }
            }

            // The stored pair is what the next call compares against to decide whether anything
            // changed.
            synchronized (this) {
                this.pageState  = status;
                this.completedCount = currentPage;
            }

            // 状態・枚数に変化があればサービスへ通知
            final ScanSettingsController l = this.listener;
            // The service is updated only when status or page differs from the last stored pair.
            // The count it keeps comes from its scan task's current page, not from currentPage,
            // and notifyStatus() runs only when that pair itself changes.
            if (l != null && (status != currentStatus || currentPage != currentPages)) {
                // settingsSource must actually be a ScanService here, or the cast throws
                // ClassCastException.
                final ScanService service = (ScanService) l.settingsSource;
                final int oldState = service.status;
                final int oldCount = service.numScannedPages;
                service.status = status;
                service.numScannedPages = service.scanTask.getCurrentPage();
                if (service.status != oldState || service.numScannedPages != oldCount) {
                    service.notifyStatus();
                }
                // Only states 3, 5 and 7 clear the service's scanning flag; every other state
                // leaves it as it was.
                final int state = service.status;
                if (state == 3 || state == 5 || state == 7) {
                    service.scanning.set(false);
                }
            }
        }
    }


    /**
     * One temporary file per page under AppStorage.tempDir, named SCN-yyyyMMdd-HHmmss.tmp from
     * the current time, with a numeric suffix added when that name is already taken.
     */
    public static final class OutputFile {

        /**
         * Absolute path of the current temporary file; finishFile builds its returned Uri from
         * this value.
         */
        public String path;

        public File file;

        /**
         * A fixed English locale keeps the file name independent of the device's default locale.
         */
        public static final SimpleDateFormat fileNameFormat =
                new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH);

        /**
         * createNewFile succeeds only when the name is free, so the loop keeps trying suffixes -1,
         * -2 and so on. Example: a second page finished in the same second as the first gets the
         * -1 name. A missing or unwritable temp directory throws IOException, which runScan
         * reports as "storage".
         */
        public final FileOutputStream createFile() throws IOException {
            final String fileName = "SCN-"
                                  + OutputFile.fileNameFormat.format(new Date());
            this.path = AppStorage.tempDir +  "/" + fileName + ".tmp";
            this.file = new File(this.path);
            for (int n = 1; !this.file.createNewFile(); n++) {
                this.path = AppStorage.tempDir +  "/" + fileName + "-" + n + ".tmp";
                this.file = new File(this.path);
            }
            return new FileOutputStream(this.file);
        }

        /**
         * With finished false, the file is deleted before the stream is closed. A failing close
         * returns null; otherwise the result is a file-scheme Uri built from path.
         */
        public final Uri finishFile(FileOutputStream s, boolean finished) {

            if (!finished) {
                if (this.file != null) {
                    this.file.delete();
                }
            }

            try {
                s.close();
            } catch (IOException e) {
                return null;
            }

            final File f = new File(this.path);
            return Uri.fromFile(f);
        }
    }


    /**
     * Owns the connection and the command codec, and does all device I/O for the session; run() is
     * its entry point and the other methods are called only from it.
     */
    public final class ScanWorker extends Thread {

        /**
         * Replaced per scan for protocol type 0, created once at thread start for type 2, and
         * replaced again by recoverJob.
         */
        public ScanConnection connection;

        /**
         * A one-byte packet that keeps an idle type-2 connection alive.
         */
        public final byte[] pingPacket = {0};

        /**
         * Encodes each request and keeps state decoded from the last reply (calibration, reason,
         * flags, dataLength, printer state), which the loops below read right after each send.
         */
        public ScanCommand protocol;

        public final OutputFile output;

        /**
         * Builds the text of the mode-shift, start-job and end-job requests.
         */
        public final CLSSMakeCommand command;

        // Job ID currently open on the device; recoverJob replaces it with the new one.
        private int activeJobId = -1;

        /**
         * コンストラクタ
         */
        public ScanWorker() {
            this.protocol = new ScanCommand();
            this.output = new OutputFile();
            this.command = new CLSSMakeCommand();
        }

        /**
         * 接続できるまで繰り返す (キャンセル時は -1)
         */
        public final int connect(ScanConnection c, String host) {

            // Each failed attempt is followed by five 100 ms sleeps, with a cancel check before
            // each one, so a cancel is noticed within about 100 ms. There is no attempt limit: the
            // method returns only on success (0) or cancellation (-1).
            final int connectionRetryMax = 5;
            final int interval = 100;

            for (;;) {
                // 中断チェック
                if (ScanController.this.cancelled) {
                    return -1;
                }

                int result = -1;
                if (c instanceof NetScanConnection) {
                    result = ((NetScanConnection) c).connect(8612, host);
                } else {
                    result = c.open(host);
                }

                if (result == 0) {
                    return 0;
                }
                for (int i = 0; i < connectionRetryMax; i++) {
                    if (ScanController.this.cancelled) {
                        return -1;
                    }
                    NetUtils.sleep(interval);
                }
            }
        }

        /**
         * リカバリ処理: ジョブを終了して接続しなおし、スキャンを再開する
         */
        public final void recoverJob(int jobId) {
            // STOP and end-job are sent on the old connection first. A failed STOP is ignored,
            // because the link may already be broken, and sendEndJob swallows its own failures.
            try {
                this.sendCommand(ScanCommand.Type.STOP);
                this.sendEndJob(jobId);
            } catch (RequestException e) {
            }

            // 切断
            if (this.connection != null) {
                // Type 2 connections are closed and type 0 ones disconnected with true before the
                // reference is dropped.
                if (ScanController.this.job.protocolType == 2) {
                    this.connection.close();
                } else if (ScanController.this.job.protocolType == 0) {
                    ((NetScanConnection) this.connection).disconnect(true);
                }
                this.connection = null;
            }
            // Waits one second before reconnecting.
            NetUtils.sleep(1000);

            // スキャンの再開
            this.protocol = new ScanCommand();
            this.protocol.params = new ScanParams(
                ScanController.this.job.scanSettings,
                ScanController.this.job.scanMode);
            if (ScanController.this.job.protocolType == 0) {
                this.connection = new NetScanConnection(0);
                if (connect(this.connection, ScanController.this.job.host) != 0) { return; }
            } else if (ScanController.this.job.protocolType == 2) {
                this.connection = new ChmpSocket(1);
                if (connect(this.connection, ScanController.this.job.host) != 0) { return; }
            }

            NetUtils.sleep(1000);
            // Mode-shift without a job ID, then GETSTATUS once a second until the printer reports
            // IDLE; a cancel or a send failure ends recovery early.
            if (!sendModeShift(-1)) {
                return;
            }

            try {
                this.sendCommand(ScanCommand.Type.GETSTATUS);
            } catch (Exception e) {
                return;
            }
            while (this.protocol.getState() != ScanResponse.PrinterState.IDLE) {
                if (ScanController.this.cancelled) {
                    return;
                }
                NetUtils.sleep(1000);
                try {
                    this.sendCommand(ScanCommand.Type.GETSTATUS);
                } catch (Exception e) {
                    return;
                }
            }

            // A new job is opened; only when its ID is at least 1 is activeJobId replaced, and
            // runScan reads that field back after this method returns.
            final int jobId2 = sendStartJob(
                ScanController.this.job.pageWidth,
                ScanController.this.job.pageHeight);
            if (jobId2 < 1) {
                return;
            }
            this.activeJobId = jobId2;

            if (!sendModeShift(jobId2)) {
                return;
            }

            // Repeats runScan's start sequence for the page: S2H, GETSTATUS, media type,
            // SETPARAMS, STARTSCAN, then calibration polling every 100 ms until code 3 and
            // GETSCANLINE.
            try {
                this.sendCommand(ScanCommand.Type.S2H);
                this.sendCommand(ScanCommand.Type.GETSTATUS);
                ScanController.this.mediaType = this.protocol.getMediaType(
                    ScanController.this.job.isDuplex);
                this.sendCommand(ScanCommand.Type.SETPARAMS);
                this.sendCommand(ScanCommand.Type.STARTSCAN);

                for (;;) {
                    this.sendCommand(ScanCommand.Type.GETCALIBRATION);
                    ScanCommand.State calibration
                        = ScanCommand.State.OTHER_STATE;
                    switch (this.protocol.calibration) {
                    case 1:
                        calibration = ScanCommand.State.MAKE_SHADING_DATA_JUDGEMENT;
                        break;
                    case 2:
                        calibration = ScanCommand.State.MAKE_SHADING_DATA;
                        break;
                    case 3:
                        calibration = ScanCommand.State.SCANNING;
                        break;
                    default:
                    case 0:
                        calibration = ScanCommand.State.OTHER_STATE;
                        break;
                    }
                    if (calibration == ScanCommand.State.SCANNING) {
                        this.sendCommand(ScanCommand.Type.GETSCANLINE);
                        break;
                    } else {
                        NetUtils.sleep(100);
                    }
                }
                this.protocol.encode(ScanCommand.Type.RID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * スキャンを実行する
         */
        public final void runScan(int jobId) throws RequestException {
            // request stays STOP and is sent from the finally block after every outcome except a
            // "network" error, since the link is then unusable.
            ScanCommand.Type request;

            boolean scannerError = false;
            OutputFile f;
            int index = 0;
            FileOutputStream fos = null;

            request = ScanCommand.Type.STOP;
            f = this.output;

            try {

                // S2H
                this.sendCommand(ScanCommand.Type.S2H);

                // ステータスを取得する
                this.sendCommand(ScanCommand.Type.GETSTATUS);

                ScanController.this.mediaType = this.protocol.getMediaType(ScanController.this.job.isDuplex);
                // index counts pages from 0, so with maxPages 3 the pages at index 0, 1 and 2 are
                // scanned and a fourth iteration throws "overcount".
                final int nrPages = ScanController.this.job.maxPages;
                for (;;) {

                    // 枚数の上限チェック
                    if (index >= nrPages) {
                        throw new RequestException("overcount");
                    }

                    // スキャンループ
                    this.sendCommand(ScanCommand.Type.SETPARAMS);
                    this.sendCommand(ScanCommand.Type.STARTSCAN);

                    // くりかえし
                    for (;;) {
                        // Calibration codes 1 and 2 are intermediate states and are polled again
                        // after 100 ms; code 3 means scanning has begun. Any other value also
                        // keeps the loop waiting, and there is no time limit.
                        this.sendCommand(ScanCommand.Type.GETCALIBRATION);
                        ScanCommand.State calibration;
                        switch (this.protocol.calibration) {
                        case 1:
                            calibration = ScanCommand.State.MAKE_SHADING_DATA_JUDGEMENT;
                            break;
                        case 2:
                            calibration = ScanCommand.State.MAKE_SHADING_DATA;
                            break;
                        case 3:
                            calibration = ScanCommand.State.SCANNING;
                            break;
                        default:
                            calibration = ScanCommand.State.OTHER_STATE;
                            break;
                        }

                        if (calibration == ScanCommand.State.SCANNING) {
                            this.sendCommand(ScanCommand.Type.GETSCANLINE);
                            break;
                        } else {
                            NetUtils.sleep(100);
                        }
                    }

                    // ストリームの作成
                    fos = f.createFile();

                    // ページを受信
                    int x = this.receivePages(fos);
                    boolean recovered = false;
                    // A failed transfer ends the scan with the device's error text unless the
                    // media is BOOK. For BOOK the partial file is deleted, the job is recovered,
                    // and the new job ID is adopted; the page is then received into a fresh file,
                    // repeating for as long as the result stays -1.
                    while (x == -1) {

                        // BOOK の場合のみリカバリして受信しなおす
                        if (ScanController.this.mediaType != MediaType.BOOK) {
                            throw new RequestException(this.protocol.getErrorText());
                        }
                        f.finishFile(fos, false);
                        this.recoverJob(jobId);
                        jobId = this.activeJobId;
                        if (ScanController.this.cancelled) {
                            throw new RequestException("cancel");
                        }
                        fos = f.createFile();

                        // ページを受信
                        x = this.receivePages(fos);
                        recovered = true;
                    }

                    // ファイルの用意
                    boolean lastPage = (x == 1);
                    Uri fileUri = f.finishFile(fos, true);
                    // Clearing fos keeps the finally block from deleting a file that was already
                    // delivered.
                    fos = null;

                    // イベント通知
                    ScanController.this.listener.notifyPages(fileUri, index + 1,
                        lastPage || ScanController.this.mediaType == MediaType.BOOK);

                    // BOOK または最終ページなら終了、それ以外は次のページへ
                    if (ScanController.this.mediaType == MediaType.BOOK || lastPage) {
                        return;
                    }
                    index++;
                }
            } catch (IOException e) {
                // File creation or close problems surface as "storage", which run() maps to status
                // code 5.
                throw new RequestException("storage");
            } catch (RequestException e) {
                // A "network" failure sets scannerError so the finally block skips STOP on a dead
                // link; the exception is rethrown either way.
                if (e.getMessage().equals("network")) {
                    scannerError = true;
                }
                throw e;
            } finally {

                // 破棄
                if (fos != null) {
                    // Deletes the file of a page interrupted by an exception.
                    f.finishFile(fos, false);
                }

                // コマンド送信
                if (!scannerError) {
                    try {
                        this.sendCommand(request);
                    } catch (RequestException e) {
                    }
                }
            }
        }

        /**
         * ページを受信する (-1: 失敗, 0: 受信完了, 1: 最終ページ)
         */
        public final int receivePages(FileOutputStream s) throws RequestException {

            // Sends RID repeatedly. Each reply carries a 16-byte header followed by dataSize image
            // bytes, and more chunks are read until the whole block is present. Example: with
            // dataSize 1000 and a first read of 600 bytes, reading continues until length is at
            // least 1016, then bytes 16 to 1015 are written. Only image bytes reach the file,
            // never the header.
            final ScanCommand.Type request = ScanCommand.Type.RID;
            final byte[] packet = this.protocol.encode(request);
            byte[] response;
            int length;

            int flags;
            int dataSize;

            if (packet == null) {
                throw new RequestException("fatal");
            }

            while (!ScanController.this.cancelled) {

                // コマンドを送信
                if (this.connection.write(packet, 0, packet.length) < 0) {
                    return -1;
                }

                // レスポンス
                response   = this.connection.read();
                if (response == null) {
                    return -1;
                }
                length = response.length;

                // パースする
                ScanResponse.Result result = this.protocol.decode(request, response, response.length);

                // BUSY with reason PC_SCANNING or RETRY waits 500 ms and asks again; BUSY for any
                // other reason returns -1. NG fetches the error text and throws it, and any other
                // non-OK result returns -1.
                if (result != ScanResponse.Result.OK) {
                    if (result == ScanResponse.Result.BUSY) {

                        // スキャン中もしくは紙詰まり解除を待機
                        if (this.protocol.reason != ScanResponse.Reason.PC_SCANNING
                            && this.protocol.reason != ScanResponse.Reason.RETRY) {
                            return -1;
                        }
                        NetUtils.sleep(500);
                        continue;
                    }
                    if (result == ScanResponse.Result.NG) {
                        this.sendCommand(ScanCommand.Type.GETERROR);
                        throw new RequestException(this.protocol.getErrorText());
                    }
                    return -1;
                }

                dataSize = (int) this.protocol.dataLength;
                flags    = this.protocol.flags;

                // イメージの受信
                if (dataSize != 0) {

                    // 足りなければ受信する
                    while (length < (16 + dataSize)) {
                        byte[] next = this.connection.read();
                        if (next == null) {
                            return -1;
                        }
                        response   = NetUtils.appendBytes(response, next, next.length);
                        length += next.length;
                    }

                    // 書く
                    if (response != null) {
                        // 生データをそのまま書き込む
                        try {
                            s.write(response, 16, dataSize);
                        } catch (IOException e) {
                            return -1;
                        }
                    }

                    // 終了かチェックする
                    if ((flags & 8) == 0x8) {

                        // 頁が終了しているかチェック
                        if ((flags & 0x10) == 0x10) {
                            return 1;
                        }
                        return 0;
                    }
                    continue;
                }

                // データがなく終了でもなければ待機して再送
                if ((flags & 0x8) != 8) {
                    NetUtils.sleep(50);
                    continue;
                }

                // 頁が終了しているかチェック
                if ((flags & 0x10) != 0x10) {
                    return 0;
                }
                return 1;
            }

            // The loop ends only when cancelled is set, which becomes the "cancel" message.
            throw new RequestException("cancel");
        }

        /**
         * コマンドを送信する
         */
        public final void sendCommand(final ScanCommand.Type request) throws RequestException {
            // The same packet is resent for as long as writes succeed; a failed write ends the
            // loop with "network", and a null read throws it at once. NG makes one recursive
            // GETERROR call to fetch the error text, then throws that text. NG or BUSY on GETERROR
            // itself throws "fatal", which stops the recursion. BUSY with PC_SCANNING or RETRY
            // sleeps 500 ms and resends; any other BUSY reason throws "busy".
            final byte[] packet = this.protocol.encode(request);
            byte[] response;

            if (packet == null) {
                throw new RequestException("fatal");
            }

            while (this.connection.write(packet, 0, packet.length) >= 0) {
                // A short pause between writing a request and reading its reply.
                NetUtils.pauseShort();
                response = this.connection.read();
                if (response == null) {
                    throw new RequestException("network");
                }

                final ScanResponse.Result result = this.protocol.decode(request, response, response.length);
                switch (result) {
                case OK:
                    return;
                case ERROR:
                    throw new RequestException("fatal");
                case NG:
                    if (request == ScanCommand.Type.GETERROR) {
                        throw new RequestException("fatal");
                    }
                    this.sendCommand(ScanCommand.Type.GETERROR);
                    throw new RequestException(this.protocol.getErrorText());
                case BUSY:
                    if (request == ScanCommand.Type.GETERROR) {
                        throw new RequestException("fatal");
                    }

                    // スキャン中もしくは紙詰まり解除を待機
                    switch (this.protocol.reason) {
                    case PC_SCANNING:
                    case RETRY:
                        break;
                    default:
                        throw new RequestException("busy");
                    }

                    long t = 500;
                    NetUtils.sleep((int) t);
                    break;
                default:
                    throw new RequestException("fatal");
                }
            }

            throw new RequestException("network");
        }


        /**
         * A job ID of zero or less sends a single space; otherwise the ID is zero-padded to eight
         * digits, so 42 becomes "00000042". The reply is parsed as UTF-8 text and counts as
         * success only with operationID 22 and response, ijoperationID and ijresponse equal to 1,
         * 2 and 1. Any exception, including a null command or reply, returns false.
         */
        public final boolean sendModeShift(int jobId) {
            boolean success = false;

            try {
                // CLSS: プロトコルコントロールコマンドを作成
                CLSSModeShiftParam param = new CLSSModeShiftParam();
                param.setServiceType(2);
                param.setIjMode("1");
                if(jobId <= 0) {
                    param.setJobID(" ");
                } else {
                    param.setJobID(String.format(Locale.ENGLISH, "%1$08d", jobId));
                }
                String cmdf = this.command.getModeShift(param);
                byte[] cmd = NetUtils.toBytes(cmdf);

                // CLSS: Send command
                if(cmd == null || ( this.connection.write(cmd, 0, cmd.length) < 0)) { throw new Exception(); }

                // CLSS: Wait for the fixed time, and then receive data
                NetUtils.pauseShort();
                String rspf;
                byte[] rsp = this.connection.read();
                if(rsp == null) { throw new Exception(); }
                rspf = new String(rsp, 0, rsp.length, "UTF-8");

                // CLSS: Analyze the received data.
                CLSSResponseInfo res = new CLSSResponseCommon(rspf);
                if(res.operationID != 22) {
                    throw new Exception();
                }
                if(res.response == 1
                    && res.ijoperationID == 2
                    && res.ijresponse == 1) {
                    // Succeeded
                    success = true;
                }

            } catch (Exception e) {
                success = false;
            }
            return success;
        }


        /**
         * Returns the job ID parsed from a reply with operationID 8, and -1 otherwise; a
         * non-numeric jobID throws NumberFormatException, which is caught and gives -1. pageWidth
         * goes into setHostEnvID and pageHeight into setApplicationID as given, and the request's
         * job ID field is fixed at "00000002".
         */
        public final int sendStartJob(int pageWidth, int pageHeight) {
            int jobId = -1;
            try {
                // CLSS: プロトコルコントロールコマンドを作成
                CLSSStartJobParam param = new CLSSStartJobParam();
                param.setServiceType(2);
                param.setHostEnvID(pageWidth);
                param.setJobID(String.format(Locale.ENGLISH, "%1$08d", 2));
                param.setBidi("1");
                param.setKeyMisdetection(0);
                param.setApplicationID(pageHeight);

                String cmdf = this.command.getStartJob(param);
                byte[] cmd = NetUtils.toBytes(cmdf);
                // CLSS: Send command
                if(cmd == null || ( this.connection.write(cmd, 0, cmd.length) < 0)) { throw new Exception(); }
                // CLSS: Wait for the fixed time, and then receive data
                NetUtils.pauseShort();
                String rspf;
                byte[] rsp = this.connection.read();
                if(rsp == null) { throw new Exception(); }
                rspf = new String(rsp, 0, rsp.length, "UTF-8");

                // CLSS: Analyze the received data.
                CLSSResponseInfo res = new CLSSResponseCommon(rspf);
                if(res.operationID == 8) {
                    // Succeeded
                    jobId = Integer.valueOf(res.jobID);
                }

            } catch (Exception e) {
                jobId = -1;
            }
            return jobId;
        }

        /**
         * Best effort: every failure is swallowed and no result is returned, so callers cannot
         * tell whether the device closed the job.
         */
        public final void sendEndJob(int jobId) {
            try {
                // CLSS: プロトコルコントロールコマンドを作成
                CLSSEndJobParam param = new CLSSEndJobParam();
                param.setJobID(String.format(Locale.ENGLISH, "%1$08d", jobId));
                param.setServiceType(2);
                String cmdf = this.command.getEndJob(param);
                byte[] cmd = NetUtils.toBytes(cmdf);
                // CLSS: Send command
                if(cmd == null || ( this.connection.write(cmd, 0, cmd.length) < 0)) { throw new Exception(); }
                // CLSS: Wait for the fixed time, and then receive data
                NetUtils.pauseShort();
                String rspf;
                byte[] rsp = this.connection.read();
                if(rsp == null) { throw new Exception(); }
                rspf = new String(rsp, 0, rsp.length, "UTF-8");

                // CLSS: Analyze the received data.
                CLSSResponseInfo res = new CLSSResponseCommon(rspf);
                if(res.operationID == 10) {
                    Integer.valueOf(res.jobID).intValue();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public final void run() {
            // Background priority keeps device I/O from competing with the UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            final int protocolType = ScanController.this.job.protocolType;
            // Type 2 connects once before waiting. If that fails, progress 5 is reported when
            // cancelled, else status 7 with 6, and the thread ends.
            if ((protocolType == 2) && (0 != connect(this.connection = new ChmpSocket(1), ScanController.this.job.host))) {
                if (ScanController.this.cancelled) {
                    ScanController.this.reportProgress(5);
                } else {
                    ScanController.this.onProgressChanged(7, 6);
                }
                return;
            }
            // Each pass waits for started or shutdown, then runs at most one scan.
            for (;;) {
                if (protocolType == 0) {
                    // Type 0 holds no connection while idle, so it only polls the flags.
                    while (!ScanController.this.started.get() && !ScanController.this.shutdown) {
                        NetUtils.pauseShort();
                    }
                } else if (protocolType == 2) {
                    // 待機中は定期的に送信して接続を維持する
                    Throttle elapsed = new Throttle(15000);
                    while (!ScanController.this.started.get() && !ScanController.this.shutdown) {
                        if (elapsed.isExpired()) {
                            this.connection.write(this.pingPacket, 0, this.pingPacket.length);
                            this.connection.read();
                            elapsed = new Throttle(15000);
                        }
                        NetUtils.pauseShort();
                    }
                } else {
                    throw new IllegalStateException("invalid protocol " + protocolType);
                }

                if (ScanController.this.shutdown) {
                    if (ScanController.this.job.protocolType == 2) {
                        this.connection.close();
                        this.connection = null;
                    }
                    return;
                }

                if (!ScanController.this.started.get()) {
                    continue;
                }

                // Parameters are rebuilt from the job for each scan, so settings changed between
                // scans take effect.
                this.protocol.params = new ScanParams(ScanController.this.job.scanSettings, ScanController.this.job.scanMode);
                final ScanJob job = ScanController.this.job;
                // A wake lock is held for the whole scan and released after cleanup.
                WakeLockController.getInstance(job.context.getApplicationContext()).acquire();
                int jobId = -1;
                // 3 is the code left in place for an "adf" message, which therefore reports status
                // 7 with 102.
                int statusCode = 3;
                boolean disconnect = false;
                boolean keepConnection = false;
                try {
                    ScanController.this.reportProgress(2);

                    // プロトコル 0 の場合はここで接続する
                    if (job.protocolType == 0) {
                        this.connection = new NetScanConnection(0);
                        if (0 != connect(this.connection, job.host)) {
                            if (ScanController.this.cancelled) {
                                throw new RequestException("cancel");
                            }
                            throw new RequestException("network");
                        }
                        disconnect = true;
                    }

                    // スキャンジョブ開始
                    for (;;) {
                        if (ScanController.this.cancelled) {
                            throw new RequestException("cancel");
                        }
                        if (!sendModeShift(-1)) {
                            throw new RequestException("network");
                        }

                        this.sendCommand(ScanCommand.Type.GETSTATUS);
                        if (this.protocol.getState() == ScanResponse.PrinterState.IDLE) {

                            // CLSS: StartJob
                            jobId = sendStartJob(job.pageWidth, job.pageHeight);
                            this.activeJobId = jobId;
                            break;
                        } else {
                            for (int i = 0; i < 5; i++) {
                                if (ScanController.this.cancelled) {
                                    throw new RequestException("cancel");
                                }
                                NetUtils.sleep(100);
                            }
                        }
                    }
                    // A start-job failure returns -1 and is reported as a network error.
                    if (jobId < 1) {
                        throw new RequestException("network");
                    }

                    // CLSS: ModeShift
                    if (!sendModeShift(jobId)) {
                        throw new RequestException("network");
                    }

                    // スキャン実行
                    this.runScan(jobId);

                    // スキャン終了(成功)
                    ScanController.this.reportProgress(3);
                } catch (RequestException e) {

                    // スキャン終了(失敗)
                    switch (e.getMessage()) {
                    case "checkprinter":
                        statusCode = 7;
                        break;
                    case "storage":
                        statusCode = 5;
                        break;
                    case "cancel":
                        statusCode = 1;
                        break;
                    case "overcount":
                        statusCode = 2;
                        break;
                    case "adf":
                        break;
                    case "busy":
                        statusCode = 6;
                        break;
                    case "printercancel":
                        statusCode = 0;
                        break;
                    case "network":
                        statusCode = 4;
                        break;
                    default:
                        statusCode = -1;
                        break;
                    }

                    // 通信ステータスを通知
                    switch (statusCode) {
                    case 0:
                        ScanController.this.onProgressChanged(7, 104);
                        break;
                    case 1:
                        ScanController.this.reportProgress(5);
                        break;
                    case 2:
                        ScanController.this.onProgressChanged(7, 101);
                        break;
                    case 3:
                        ScanController.this.onProgressChanged(7, 102);
                        break;
                    case 4:
                        ScanController.this.onProgressChanged(7, 6);
                        keepConnection = true;
                        break;
                    case 5:
                        ScanController.this.onProgressChanged(7, 105);
                        break;
                    case 6:
                        ScanController.this.onProgressChanged(7, 1);
                        break;
                    case 7:
                        ScanController.this.onProgressChanged(7, 7);
                        break;
                    default:
                        ScanController.this.onProgressChanged(7, 8);
                        break;
                    }
                } catch (Exception e) {

                    // 異常終了
                    e.toString();
                    ScanController.this.onProgressChanged(7, 8);
                } finally {

                    // CLSS: End Job (ネットワークエラー時は送らない)
                    if (!keepConnection && jobId > 0) {
                        sendEndJob(this.activeJobId);
                    }
                }

                // セッションを明示切断
                if (disconnect && (this.connection instanceof NetScanConnection)) {
                    ((NetScanConnection) this.connection).disconnect(keepConnection);
                    this.connection = null;
                }

                WakeLockController.getInstance(job.context.getApplicationContext()).release();
                // Clearing params, cancelled and started returns the worker to waiting for the
                // next scan request.
                this.protocol.params = null;
                ScanController.this.cancelled = false;
                ScanController.this.started.set(false);
            }
        }
    }
}
