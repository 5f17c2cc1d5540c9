/*
 * Bound service that runs one print job at a time for a printer identified by MAC bytes.
 * sendRequest, called through the binder, stores the request, resets the shared status and starts
 * PrintJobThread. stop and onDestroy only raise cancelRequested, which the thread and runPrintJob
 * poll between short sleeps. The thread finds the printer and queries it, then connects with
 * retries. For each image URI it copies the content to a temp file, opens that file in imageLoader
 * and lets runPrintJob answer the printer's data requests until the printer asks for the end
 * command. Progress goes out through fields of status, which getStatus returns as the live object.
 * The static runningPrintTask turns away further requests until the thread finishes.
 */
package icp;

import app.obratia.ImageLoader;
import app.obratia.PrintCommand;
import app.obratia.PrintPayload;
import app.obratia.PrintSettings;
import app.obratia.PrinterSearcher;
import app.obratia.PrinterInfo;
import app.obratia.ProtocolException2;
import app.obratia.StatusResponse;

import app.media.AppStorage;
import app.media.MediaFiles;
import app.media.MimeTypes;

import app.net.NetUtils;
import app.net.Throttle;
import app.net.WakeLockController;

import app.search.PrinterFinder;

import printer.Printer;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

/**
 * Service for ICP printer
 * ICPプリンタ用サービス
 */
public class ICPService extends Service {
    /**
     * Flag of canceling print job
     * 印刷ジョブのキャンセルフラグ
     */
    public boolean cancelRequested = false;
    /**
     * Image loader
     * 画像ローダー
     */
    public final ImageLoader imageLoader = new ImageLoader();

    /**
     * Print job
     * 印刷ジョブ
     */
    public PrintPayload jobRequest = null;
    /**
     * Print session
     * プリントセッション
     */
    public PrinterInfo session = null;

    /**
     * Status of print job
     * 印刷ジョブのステータス
     */
    public final PrintSettings status = new PrintSettings();

    /**
     * True printing
     * 印刷中
     */
    public static boolean runningPrintTask = false;

    /**
     * The instance initializer runs attachInterface, so an in-process queryLocalInterface returns
     * this stub directly.
     */
    public final IICPService.Stub binder = new IICPService.Stub() {
        {
            attachInterface(this, IICPService.class.getName());
        }

        @Override
        public PrintSettings getStatus() {
            // Returns the same object the print thread keeps writing, so callers see the live
            // state rather than a snapshot.
            return status;
        }

        @Override
        public boolean sendRequest(PrintPayload request) {
            if (null == request) {
                return false;
            }

            // Check states and information
            if (null == request.macBytes || null == request.imageUris || runningPrintTask) {
                return false;
            }

            jobRequest = request;

            // Starting new print job.
            runningPrintTask = true;

            // Default description
            if (null == jobRequest.description) {
                jobRequest.description = "";
            }
            cancelRequested = false;

            // Start
            int JobsSize = jobRequest.imageUris.size();
            // Initial status before the thread runs: copies holds state 1, paperSize the current
            // image index, and quality the total. With three URIs, quality is 3 and paperSize then
            // moves through 0, 1 and 2.
            status.copies = 1;
            status.paperSize = 0;// index of image
            status.quality = JobsSize;// total jobs
            status.colorMode = 0;
            // Cleared for the new job. The thread sets it to true when any image cannot be copied
            // or opened, and the job continues with the next image.
            status.selectedFlags[0] = false;
            PrintJobThread job = new PrintJobThread();
            job.start();

            return true;
        }

        @Override
        public boolean stop() {
            // Only raises the flag. The thread notices it at its next poll, which in the wait
            // loops comes within about 100 ms.
            cancelRequested = true;
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when a client binds again after all
        // clients have unbound.
        return true;
    }

    @Override
    public void onDestroy() {
        // Lets a running thread wind down through its cancel checks. The thread itself is not
        // interrupted.
        cancelRequested = true;
        super.onDestroy();
    }

    /**
     * Task of printing
     * 印刷タスク
     */
    public final class PrintJobThread extends Thread {
        @Override
        public void run() {
            // Lock device
            WakeLockController.getInstance(MyApplication.getAppContext()).acquire();

            try {
                // Searching
                status.copies = 2;

                // Search
                PrinterFinder printerSearch = new PrinterFinder();
                // The search is narrowed to the request's MAC address, turned into a string, and
                // runs over the network's broadcast address.
                printerSearch.addAddress(NetUtils.macToString(jobRequest.macBytes));
                printerSearch.addListener(new PrinterSearcher(NetUtils.getBroadcastAddress(ICPService.this)));
                Printer printer = printerSearch.search(null);

                // Found?
                String connectAddress = null;
                if (printer != null) {
                    connectAddress = printer.getIpAddress();
                }
                // Failing to find the printer or its address sets state 11 before throwing. The
                // end-of-thread code keeps 11 as the final state.
                if (connectAddress == null) {
                    status.copies = 11;// printer not found.
                    throw new ProtocolException2("not found printer");
                }

                // query status
                session = imageLoader.queryInfo(connectAddress);
                if (null == session) {
                    status.copies = 11;// connection failed
                    throw new ProtocolException2("connection error (1)");
                }

                // There is no limit on attempts; the loop ends only on a successful connection or
                // a cancel. A result of 0 gives state 3. A result of -1 retries with
                // updateSchedule true and sets state 6 when throttle.tryTick() reports true. Any
                // other result gives state 5 and retries with updateSchedule false.
                Throttle throttle = new Throttle(60000);
                boolean updateSchedule = false;
                while (true) {
                    int connectStatus = imageLoader.connectToServer(connectAddress, updateSchedule);
                    if (connectStatus == 0) {
                        // success to connect printer
                        status.copies = 3;
                        break;
                    } else if (connectStatus == -1) {
                        if (throttle.tryTick()) {
                            // timeout
                            status.copies = 6;
                        }

                        // Trying
                        updateSchedule = true;
                    } else {
                        status.copies = 5;
                        updateSchedule = false;// retry
                    }
                    // Wait a moment, 5 times, exit in between canceling
                    for (int i = 0; i < 5; ++i) {
                        if (cancelRequested) {
                            throw new ProtocolException2("canceled");
                        }
                        NetUtils.sleep(100);
                    }//for
                }//while

                // Print all jobs
                int jobCount = jobRequest.imageUris.size();
                for (int iJob = 0; iJob < jobCount; ++iJob) {
                    // Publishes the index of the image now being printed.
                    status.paperSize = iJob;// notify the job is starting.

                    // Generate temporary file
                    String testName = writeTempFile(ICPService.this, getContentResolver(), jobRequest.imageUris.get(iJob));
                    try {
                        // A copy or open failure only flags the image in selectedFlags[0]. The
                        // loop moves on to the next image instead of ending the job.
                        if (null == testName ||
                                !imageLoader.openImage(testName, jobRequest.description, session)) {
                            status.selectedFlags[0] = true;
                        } else {
                            // print according image file
                            runPrintJob(ICPService.this);
                        }
                    } finally {
                        // Runs even when runPrintJob throws, so the file is closed and the temp
                        // copy deleted before the exception ends the loop.
                        if (null != testName) {
                            // close temporary file
                            imageLoader.closeFile();

                            // delete temporary file
                            MediaFiles.deleteUri(getContentResolver(), Uri.fromFile(new File(testName)));
                        }
                    }

                    // wait, per jobs
                    for (int i = 0; i < 20; ++i) {
                        if (cancelRequested) {
                            throw new ProtocolException2("canceled");
                        }
                        NetUtils.sleep(100);
                    }//for
                }//for
            } catch (ProtocolException2 e) {
                e.toString();
            } catch (Exception e) {
                e.toString();
            } catch (OutOfMemoryError e) {
                e.toString();
            } finally {
                // After a cancel, a successful link check is followed by a 500 ms pause before the
                // file is closed and the connection dropped.
                if (cancelRequested) {
                    // check link state and wait a little
                    if (imageLoader.checkLink()) {
                        NetUtils.sleep(500);
                    }
                }
                imageLoader.closeFile();
                imageLoader.connection.disconnect();
            }

            // Unlock device
            WakeLockController.getInstance(MyApplication.getAppContext()).release();

            // all jobs are done.
            jobRequest = null;
            // The final state is 11 when it is already 11, 12 when the job was canceled, and 4
            // otherwise. The index, total and colorMode fields are reset to -1 in every case.
            if (status.copies == 11) {
                status.copies = 11;// abort
                status.paperSize = -1;
                status.quality = -1;
                status.colorMode = -1;
            } else if (cancelRequested) {
                // status is canceled.
                status.copies = 12;
                status.paperSize = -1;
                status.quality = -1;
                status.colorMode = -1;
            } else {
                status.copies = 4;
                status.paperSize = -1;
                status.quality = -1;
                status.colorMode = -1;
            }
            // Cleared last, so a new request is accepted only after the final status has been
            // written.
            cancelRequested = false;
            runningPrintTask = false;
        }
    }

    /**
     * Do print job
     * 印刷ジョブを実行する
     *
     * @throws ProtocolException2 when the connection fails or the job is canceled
     */
    public static void runPrintJob(ICPService service) throws ProtocolException2 {
        StatusResponse print_status;

        // Query printer status once before the loop
        service.imageLoader.fetchBlock();

        // Outer loop: it waits until a valid status reports data request 65536, polling every 500
        // ms in 100 ms steps. A null status from fetchBlock means the connection failed.
        while (!service.cancelRequested) {
            // query printer status
            print_status = service.imageLoader.fetchBlock();
            if (print_status == null) {
                service.status.copies = 11;// connection failed
                throw new ProtocolException2("connection error (2)");
            }

            if (print_status.valid && print_status.dataRequest == 65536L) {
                // Send prepare command
                ImageLoader loader = service.imageLoader;
                // The border setting used for the prepare command comes from the request's name
                // field.
                String border = service.jobRequest.name;
                byte[] send_command = new byte[64];
                // 64-byte command written as writeLittleEndian(offset, width, value). The one-byte field at
                // offset 18 is 3 only when the border setting (name) is exactly "OFF", and 2 otherwise, null
                // included.
                PrintCommand.writeLittleEndian(0, 2, 0L, send_command);
                PrintCommand.writeLittleEndian(2, 2, 0L, send_command);
                // Offsets 16 and 17, and 19 to 63, are never written and stay 0 from the new
                // array.
                PrintCommand.writeLittleEndian(4, 4, 64L, send_command);
                PrintCommand.writeLittleEndian(8, 4, 0L, send_command);
                PrintCommand.writeLittleEndian(12, 2, 1L, send_command);
                PrintCommand.writeLittleEndian(14, 2, 0L, send_command);
                if ("OFF".equals(border)) {
                    PrintCommand.writeLittleEndian(18, 1, 3L, send_command);
                } else {
                    PrintCommand.writeLittleEndian(18, 1, 2L, send_command);
                }
                loader.connection.sendData(0, 64, send_command);

                // retry_count drives the back-off while the printer asks for no data. The old
                // values remember the last block that was sent, so a repeated request is not sent
                // twice.
                int retry_count = 0;
                long old_retry_count = 0, old_offset = 0, old_length = 0;
                while (!service.cancelRequested) {
                    // query printer status
                    print_status = service.imageLoader.fetchBlock();
                    if (print_status == null) {
                        service.status.copies = 11;// connection error
                        throw new ProtocolException2("connection error (3)");
                    }
                    // A status that is not valid is polled again after 100 ms, without touching
                    // state or retry_count.
                    if (!print_status.valid) {
                        NetUtils.sleep(100);
                        continue;
                    }

                    long dataRequest = print_status.dataRequest;
                    // The normal way out of this method: request 196608 sends the end command,
                    // with 3 at offset 2 and 64 at offset 4, and returns. Every other exit throws.
                    if (dataRequest == 196608L) {
                        // Send end command
                        byte[] end_command = new byte[64];
                        PrintCommand.writeLittleEndian(0, 2, 0L, end_command);
                        PrintCommand.writeLittleEndian(2, 2, 3L, end_command);
                        PrintCommand.writeLittleEndian(4, 4, 64L, end_command);
                        PrintCommand.writeLittleEndian(8, 4, 0L, end_command);
                        loader.connection.sendData(0, 64, end_command);
                        return;
                    }
                    // Request 262144 runs a link check and polls again at once, with no sleep and
                    // no change to retry_count.
                    if (dataRequest == 262144L) {
                        // Carry out link check
                        service.imageLoader.checkLink();
                        continue;
                    }

                    // get result values
                    int state;
                    boolean wait;
                    long status = print_status.errorCode;

                    // The error code picks the published state. Two codes give 7, fourteen codes
                    // give 10, and one code gives 8; none of these wait for data. Any other code
                    // gives state 3 and carries on with the data exchange.
                    switch ((int)status) {
                        case 65793:
                        case 65794:
                            wait = false;
                            state = 7;
                            break;
                        case 65795:
                        case 65797:
                        case 65799:
                        case 66049:
                        case 66050:
                        case 66051:
                        case 66053:
                        case 66306:
                        case 66307:
                        case 66311:
                        case 130819:
                        case 261893:
                        case 16712198:
                        case 16776964:
                            wait = false;
                            state = 10;
                            break;
                        case 16711940:
                            wait = false;
                            state = 8;
                            break;
                        default:
                            wait = true;
                            state = 3;
                            break;
                    }
                    service.status.copies = state;

                    // In an error state the loop only republishes the state every 500 ms, until
                    // the printer reports another code or a cancel arrives.
                    if (!wait) {
                        NetUtils.sleep(500);
                        continue;
                    }

                    // Back-off while no data is requested. Counts 0 to 9 sleep 10 ms each. After
                    // that the wait is 2^(retry_count-9) times 10 ms: count 10 waits 20 ms and
                    // count 15 waits 640 ms. Count 16 would give 1280 ms, so the loop sleeps 1000
                    // ms and skips the increment, which keeps the count at 16 from then on.
                    if (dataRequest != 131072L) {
                        // Back off while no data is requested
                        if (retry_count < 10) {
                            NetUtils.sleep(10);
                        } else {
                            int wait_time = (1 << (retry_count - 10 + 1)) * 10;
                            if (wait_time >= 1000) {
                                NetUtils.sleep(1000);// 1 sec
                                continue;
                            }
                            NetUtils.sleep(wait_time);
                        }
                        retry_count++;
                        continue;
                    }

                    // send image file as indicated area
                    if (print_status.retryCount != old_retry_count ||
                            print_status.offset != old_offset ||
                            print_status.length != old_length) {
                        old_offset = print_status.offset;
                        old_length = print_status.length;

                        long offset = print_status.offset;
                        long length = print_status.length;
                        int send_len;
                        // loader's lock is held while imageBuffer is filled from the file or from
                        // fileData.
                        synchronized (loader) {
                            RandomAccessFile imageFile = loader.file;
                            send_len = -1;
                            // fillCommand writes a 104-byte header and the data follows it. For
                            // offset 4096 and length 2048, total is 2152 and the data fills
                            // imageBuffer[104..2151]. When the buffer is shorter than total,
                            // send_len stays -1 and the job fails with state 11.
                            long total = length + 104L;
                            if (imageFile != null) {
                                // Read the requested area from the file behind the command header
                                if (loader.imageBuffer.length >= total) {
                                    loader.imageInfo.fillCommand(offset, length, loader.imageBuffer);
                                    try {
                                        imageFile.seek(offset);
                                        imageFile.read(loader.imageBuffer, 104, (int) length);
                                        send_len = (int) total;
                                    } catch (IOException e) {
                                        e.toString();
                                    }
                                }
                            } else {
                                // Copy the requested area from memory behind the command header
                                byte[] imageData = loader.fileData;
                                if (loader.imageBuffer.length >= total) {
                                    loader.imageInfo.fillCommand(offset, length, loader.imageBuffer);
                                    int i = 0;
                                    while (true) {
                                        if (i >= length) {
                                            send_len = (int) total;
                                            break;
                                        }
                                        try {
                                            loader.imageBuffer[i + 104] = imageData[(int) (i + offset)];
                                            i++;
                                        } catch (Exception e) {
                                            e.toString();
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        boolean sent = false;
                        if (send_len >= 0) {
                            int len = 0;
                            // Sends in chunks from position len until send_len bytes are out. A
                            // positive return advances, zero tries again at once, and a negative
                            // return stops with nothing marked sent. The lock is taken again for
                            // each chunk.
                            while (true) {
                                synchronized (loader) {
                                    int ret_len = loader.connection.sendData(len, send_len - len, loader.imageBuffer);
                                    if (ret_len > 0) {
                                        len += ret_len;
                                    }
                                    if (ret_len < 0) {
                                        break;
                                    }
                                    if (len >= send_len) {
                                        sent = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!sent) {
                            service.status.copies = 11;// connection failed
                            throw new ProtocolException2("connection error (4)");
                        }
                        // The retry count is recorded only after a full send. A failed send has
                        // already thrown at this point.
                        old_retry_count = print_status.retryCount;
                    } else {
                        NetUtils.sleep(10);
                    }
                    // Any data request that is answered, or found to be a repeat, resets the
                    // back-off to its 10 ms stage.
                    retry_count = 0;
                }
                // The inner loop ends only when a cancel is raised, so reaching this line always
                // means the job was canceled.
                throw new ProtocolException2("canceled");
            }

            for (int i = 0; i < 5; ++i) {
                if (service.cancelRequested) {
                    throw new ProtocolException2("canceled");
                }
                NetUtils.sleep(100);
            }//for
        }
        throw new ProtocolException2("canceled");
    }

    /**
     * Write a temporary file and return the file name
     * 一時ファイルを出力し、ファイル名を返す
     *
     * @param resolver resolver used to read the content
     * @param uri      content to copy
     * @return path of the temporary file, or null on failure
     */
    public static String writeTempFile(ICPService service, ContentResolver resolver, Uri uri) {
        // Returns null with no copy attempted when either argument is null. The caller then flags
        // the image as failed.
        if (null == uri || null == resolver) {
            return null;
        }

        // Generate temporary file name
        final String testName = AppStorage.tempDir + "/" +
                MimeTypes.newTempName() + MimeTypes.getExtensionForMimeType(MediaFiles.getMimeType(resolver, uri));

        // copy from local content to local file
        Uri pathUri = Uri.fromFile(new File(testName));
        // The temp path is the app temp directory, a new temporary name and an extension matched
        // to the content's MIME type. The path is returned only when MediaFiles.copyUri reports
        // success, and null otherwise.
        if (MediaFiles.copyUri(resolver, uri, pathUri)) {
            return testName;
        }
        return null;
    }
}
