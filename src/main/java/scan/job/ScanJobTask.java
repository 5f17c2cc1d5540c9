/*
 * Runs one scan job against a scanner's WSD scan service and reports its progress to a UI
 * listener. run first calls the inherited probe and fetchMetaData. It then polls the scanner
 * status while the scanner is in the Processing state, submits a CreateScanJob built from
 * scanSettings, and waits on operationDone. After reporting the start, it repeatedly sends
 * RetrieveImage requests, turning each retrieved page into a rotated JPEG or a PDF page plus a UI
 * notification, until a pass returns a non-zero result. checkScannerStatus maps the scanner state
 * and state reasons to result codes and is reused before, after and on failure. cancelJob sends
 * CancelJob for the job ID kept in jobResponse, so it depends on a completed create.
 */
package scan.job;

import wsdjob.PageInfo;
import app.measurement.data.Record;
import app.measurement.data.ScanSettings2;

import app.printer.CancelJobRequest;
import app.printer.CreateScanJobRequest;
import app.printer.GetScannerElementsRequest;
import app.printer.MultipartImageResponse;

import app.lantedor.CanonDevice;
import app.units.ClientContext;
import app.document.PrintableFile;
import model.JobParams;

import android.text.TextUtils;

import cpb.jp.co.canon.android.cnml.scan.soap.CNMLSoapEnvelopeWSDScanService;
import cpb.jp.co.canon.android.cnml.scan.soap.response.CNMLSoapEnvelopeScanJobResponse;
import cpb.jp.co.canon.android.cnml.scan.soap.response.CNMLSoapEnvelopeScanTicket;
import cpb.jp.co.canon.android.cnml.scan.soap.response.CNMLSoapEnvelopeScannerStatus;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CmsListFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * Relies on the inherited deviceId, serviceMetaData, execute and cancel flag; its public fields
 * are state shared with the request objects that receive this task as job or session.
 */
public final class ScanJobTask extends WsdOperation {

    /**
     * Save directory copied from scanSettings when the job is created and handed to each
     * RetrieveImage response as saveDir; it is null when scanSettings is null.
     */
    public String targetName;

    /**
     * When null, CreateScanJob is sent with a null ticket and checkScannerStatus skips its Platen
     * check.
     */
    public ScanSettings2 scanSettings;

    /**
     * Cast to Record in run to reach its ClientContext; when null, no start, page or finish
     * notifications are sent.
     */
    public ScanJobListener listener;
    /**
     * Cleared just before the create request is queued; run busy-waits in 100 ms steps until it
     * reads true.
     */
    public boolean operationDone;
    /**
     * Holds the created job's ID and token, read by each RetrieveImage and by cancelJob; set to
     * null before the create and filled only when the create status is 0.
     */
    public CNMLSoapEnvelopeScanJobResponse jobResponse;

    /**
     * Cleared before each RetrieveImage; only a true value after the request makes run process and
     * report a page.
     */
    public boolean pagePending;
    /**
     * Read as the number of the finished page; even numbers drive the 180 degree rotation rules
     * unless the context supplies an override.
     */
    public int pageNumber;

    /**
     * Declares no methods; run reaches the listener only through a cast to Record.
     */
    public interface ScanJobListener {
    }

    /**
     * Passes the three strings to WsdOperation unchanged; scanSettings and listener are assigned
     * separately through their fields.
     */
    public ScanJobTask(String path, String additionalInfo, String jobName) {
        super(path, additionalInfo, jobName);
    }

    /**
     * Drives the whole job on the calling thread and returns nothing; the outcome reaches the UI
     * only through onScanStarted, onPageFinished and onScanFinished, and only when a listener,
     * context, device and fragment are present.
     */
    @Override
    public final void run() {
        CNMLACmnLog.outObjectMethod(3, this, "run",
                "run start.");
        // Each later stage runs only while result is still 0, so a probe or metadata failure skips
        // straight to the start notification.
        int result  = probe();
        if (result == 0)
            result = fetchMetaData();
        if (result == 0){
            // Poll the scanner state while it is busy, at most 10 times.
            for (int i = 0; i < 10; i++)
            {
                // The first status check happens at once and each retry sleeps one second first,
                // so a busy scanner gets about nine seconds across ten checks.
                if (i > 0)
                {
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt is turned into a cancel, which the check just below acts on
                        // without sleeping again.
                        this.setCancelFlagTrue();
                    }
                    if (this.isCanceled())
                    {
                        // This cancel code is rewritten to 33829122 after the create stage, before
                        // anything is reported.
                        result = 33829120;
                        break;
                    }
                }
                result = checkScannerStatus();
                // Only 33829379, the Processing state, keeps polling; if the tenth check still
                // sees it, result stays non-zero and no job is created.
                if (result != 33829379)
                    break;
            }
        }
        //Starting a JobSession
        if (result == 0) {
            CNMLACmnLog.outObjectMethod(3, this, "requestCreateScanJobWithServiceScanSetting",
                    "requestCreateScanJobWithServiceScanSetting start.");

            // A cancel that arrives after polling skips the create request and reports 33817344.
            if (this.isCanceled())
            {
                result = 33817344;
            }
            else
            {
                CNMLSoapEnvelopeScanTicket ticket = null;

                ScanSettings2 scanSettings = this.scanSettings;
                // Each setting is copied one to one into the SOAP scan ticket; with no settings
                // the ticket stays null.
                if (scanSettings != null)
                {
                    ticket = new CNMLSoapEnvelopeScanTicket();
                    ticket.setImageSource(scanSettings.imageSource);
                    ticket.setDocumentType(scanSettings.documentType);
                    ticket.setColorMode(scanSettings.colorMode);
                    ticket.setResolutionWidth(scanSettings.resolutionWidth);
                    ticket.setResolutionHeight(scanSettings.resolutionHeight);
                    ticket.setMediaSizeWidth(scanSettings.mediaSizeWidth);
                    ticket.setMediaSizeHeight(scanSettings.mediaSizeHeight);
                    ticket.setInputSizeEnabled(scanSettings.inputSizeEnabled);
                    ticket.setInputSizeOffsetX(scanSettings.inputSizeOffsetX);
                    ticket.setInputSizeOffsetY(scanSettings.inputSizeOffsetY);
                    ticket.setInputSizeWidth(scanSettings.inputSizeWidth);
                    ticket.setInputSizeHeight(scanSettings.inputSizeHeight);
                }

                String serviceURI = serviceMetaData.getServiceURI();
                CreateScanJobRequest wsdCreateScanJobRequest = new CreateScanJobRequest(serviceURI);
                wsdCreateScanJobRequest.jobResponse = null;
                wsdCreateScanJobRequest.jobName = null;
                wsdCreateScanJobRequest.job = null;
                CNMLSoapEnvelopeWSDScanService wsdService = new CNMLSoapEnvelopeWSDScanService();
                String soapAction = wsdService.actionURIWithActionName("CreateScanJob");

                // The body is built from the device ID, service URI and ticket; the same deviceId
                // is then stored in the request's jobName.
                String SOAPBody = wsdService.createScanJobWithServiceURI(deviceId, serviceURI, ticket);
                wsdCreateScanJobRequest.soapAction = soapAction;
                wsdCreateScanJobRequest.soapBody = SOAPBody;
                wsdCreateScanJobRequest.jobName = deviceId;

                // Captured now because the retrieval loop reads targetName rather than
                // scanSettings.
                this.targetName = (scanSettings != null) ? scanSettings.saveDirectory : null;
                this.jobResponse = null;
                // The request gets this task as its job, and operationDone is cleared just before
                // queuing so the wait below cannot see a value left from an earlier run.
                wsdCreateScanJobRequest.job = this;
                this.operationDone = false;
                // Unlike the status, image and cancel requests, this one is queued with
                // CNMLOperationManager instead of sent through execute, so run learns that it has
                // finished only by polling operationDone.
                CNMLOperationManager.addOperation("WsdServiceScanJobOperationDisableCancel", wsdCreateScanJobRequest);

                // Wait until the create-scan-job operation reports completion.
                while (this.operationDone == false)
                {
                    try
                    {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupt sets the cancel flag but does not leave the loop; the wait
                        // lasts until operationDone is true.
                        this.setCancelFlagTrue();
                    }
                }


                // statusCode is read only after the wait; jobResponse is copied only on success,
                // so a failed create leaves this.jobResponse null.
                result = wsdCreateScanJobRequest.statusCode;
                if (result == 0) {
                    this.jobResponse = wsdCreateScanJobRequest.jobResponse;
                }

            }


            CNMLACmnLog.outObjectMethod(3, this, "requestCreateScanJobWithServiceScanSetting",
                    "requestCreateScanJobWithServiceScanSetting end. result = " + result);

            // After a failed create the scanner status is checked again, and any non-zero status
            // replaces the create's own code, for example 33829378 when MediaJam is reported.
            if (result != 0)
            {
                int result2 = this.checkScannerStatus();
                if (result2 != 0) {
                    result = result2;
                }
            }

        }


        // 33829120 can come from a cancel during polling, a non-idle state or AttentionRequired;
        // all of these are reported as 33829122.
        if (result == 33829120)
        {
            result = 33829122;
        }

        if (this.listener != null)
        {
            // The cast to Record throws ClassCastException for a listener of another type; a null
            // context skips the notification.
            final ClientContext clientCtx = ((Record) this.listener).context;
            if (clientCtx != null)
            {
                CNMLACmnLog.outObjectInfo(2, clientCtx, "wsdServiceStartJobNotify",
                        "Start Job. result = " + result);


                // An error already stored in the context takes precedence; only when it is 0 is
                // this run's result converted, and only a converted 0 moves the phase to SCANNING.
                int error = clientCtx.errorResult;
                if (error == 0)
                {
                    error = ClientContext.convertResult(result);
                }

                if (error == 0)
                {
                    clientCtx.phase = ClientContext.JobPhase.SCANNING;
                }

                // The fragment must implement ScanUiListener for the cast in the callback to
                // succeed.
                CanonDevice device = clientCtx.device;
                if (device != null)
                {
                    CNMLACmnLog.outObjectInfo(2, device, "scanServiceStartScanNotify",
                            "result = " + error);

                    CmsListFragment uiListener = device.scanFragment;
                    if (uiListener != null)
                    {
                        ((CanonDevice.ScanUiListener) uiListener).onScanStarted(error);
                    }
                }
            }
        }



            // Retrieval starts only after a create that returned 0; each pass asks for one image,
            // and the loop ends at the first non-zero result.
            if (result == 0)
            {
                boolean loop = true;
                do
                {
                    CNMLACmnLog.outObjectMethod(3, this, "requestRetrieveImage", "requestRetrieveImage start.");

                    // A cancel between pages ends the loop with 33817344, which later leads to
                    // cancelJob.
                    if (this.isCanceled())
                    {
                        result = 33817344;
                    }
                    else
                    {

                        // The job ID and token from the create response are sent with every
                        // RetrieveImage of this job.
                        String jobID = this.jobResponse.getJobID();
                        String jobToken = this.jobResponse.getJobToken();
                        String serviceURI = serviceMetaData.getServiceURI();
                        String saveDir = this.targetName;
                        MultipartImageResponse scanResponse=new MultipartImageResponse(serviceURI);
                        scanResponse.session=null;
                        scanResponse.jobId=null;
                        scanResponse.boundary=null;
                        scanResponse.startId=null;
                        scanResponse.saveDir=null;
                        scanResponse.savedPath=null;
                        CNMLSoapEnvelopeWSDScanService wsdService=new CNMLSoapEnvelopeWSDScanService();
                        String soapAction = wsdService.actionURIWithActionName("RetrieveImage");
                        String soapBody= wsdService.retrieveImageWithServiceURI(deviceId, serviceURI, jobID, jobToken, "Test");
                        scanResponse.soapAction=soapAction;
                        scanResponse.soapBody=soapBody;
                        scanResponse.jobId=deviceId;
                        // deviceId is stored in jobId, and targetName tells the response where to
                        // write the image file.
                        scanResponse.saveDir=saveDir;
                        this.pagePending = false;
                        scanResponse.session=this;
                        // The return value of execute is ignored here; statusCode and savedPath on
                        // the response are read right after it returns.
                        this.execute(scanResponse, "WsdServiceScanJobOperation", true);


                        // filePath stays null unless the request returned 0 with a non-empty saved
                        // path; the page handling below treats null as a missing image.
                        PageInfo pageInfo = new PageInfo();
                        pageInfo.filePath = null;
                        result = scanResponse.statusCode;
                        if (result == 0)
                        {
                            String path = scanResponse.savedPath;
                            if (!TextUtils.isEmpty(path)) {
                                pageInfo.filePath = path;
                            }
                        }
                        else if (result == 33829121)
                        {
                            // After 33829121, CancelJob is sent, and because result is non-zero
                            // the loop still ends after this pass.
                            this.cancelJob();
                        }

                        // A page is reported only when one is pending and the result is not
                        // 33817345, the code that ends retrieval and is turned into 0 after the
                        // loop.
                        if (this.pagePending && (result != 33817345))
                        {
                            if (this.isCanceled())
                            {
                                // A cancel still reports the pending page, but with 33817344 as
                                // its result.
                                result = 33817344;
                            }

                            int pageNumber = this.pageNumber;



                            if (this.listener != null)
                            {
                                ClientContext clientCtx = ((Record) this.listener).context;
                                if (clientCtx != null)
                                {
                                    CNMLACmnLog.outObjectInfo(2, clientCtx, "wsdServiceFinishPageNotify",
                                            "Finish Page. result = " + result + ", pageNumber = " + pageNumber + ", pageInfo = " + pageInfo);

                                    // Despite its name, rotation holds the error code sent to
                                    // onPageFinished: the stored context error if there is one,
                                    // otherwise the converted result, and later any non-zero
                                    // pageResult.
                                    int rotation = clientCtx.errorResult;
                                    if (rotation == 0)
                                    {
                                        rotation = ClientContext.convertResult(result);
                                    }

                                    String strSrcImg = (String) pageInfo.filePath;
                                    int pageResult;
                                    // pageResult is 0 only when a file was saved; with no file it
                                    // takes the error code, or 84087040 when there is no error to
                                    // report.
                                    if (strSrcImg == null)
                                    {
                                        if (rotation == 0)
                                        {
                                            pageResult = 84087040;
                                        }
                                        else
                                        {
                                            pageResult = rotation;
                                        }
                                    }
                                    else
                                    {
                                        pageResult = 0;
                                    }

                                    // The override replaces the page number used both by the
                                    // even-page rotation rules and in the UI notification.
                                    if (clientCtx.hasPageOverride)
                                    {
                                        pageNumber = clientCtx.pageOverride;
                                    }

                                    if (pageResult == 0)
                                    {
                                        boolean isConsidRotation = clientCtx.considerRotation;
                                        ClientContext.Rotation inRotate = ClientContext.Rotation.ROTATE_180;
                                        ClientContext.FileFormat jpgF = ClientContext.FileFormat.JPEG;
                                        ClientContext.FileFormat pdfF = ClientContext.FileFormat.PDF;
                                        ClientContext.Rotation resultRotate = ClientContext.Rotation.ROTATE_NONE;


                                        // With considerRotation, the angle is the image's own
                                        // rotation (PDF only) plus 180 on even pages when
                                        // rotateEvenPages is set; for example, PDF page 4 with
                                        // image rotation 90 gives 270 and ROTATE_270. JPEG pages
                                        // rotate only on even pages, by 180 plus the image
                                        // rotation.
                                        if (isConsidRotation)
                                        {
                                            int swapPage = 0;
                                            ClientContext.FileFormat fileFmt = clientCtx.fileFormat;
                                            if (fileFmt == pdfF)
                                            {
                                                swapPage = ClientContext.getImageRotation(strSrcImg);
                                                if ((clientCtx.rotateEvenPages) && (pageNumber % 2 == 0)) {
                                                    swapPage += 180;
                                                }
                                            }
                                            else if ((fileFmt == jpgF) && (clientCtx.rotateEvenPages) && (pageNumber % 2 == 0))
                                            {
                                                swapPage = 180 + ClientContext.getImageRotation(strSrcImg);
                                            }


                                            if (swapPage > 0)
                                            {
                                                // Angles are reduced modulo 360, so 540 maps to 180
                                                // and 360 to 0; 0, or an angle that is not a
                                                // multiple of 90, leaves ROTATE_NONE.
                                                switch (swapPage % 360)
                                                {
                                                    case 90:
                                                        resultRotate = ClientContext.Rotation.ROTATE_90;
                                                        break;
                                                    case 270:
                                                        resultRotate = ClientContext.Rotation.ROTATE_270;
                                                        break;
                                                    case 180:
                                                        resultRotate = inRotate;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                            else{
                                                resultRotate=ClientContext.Rotation.ROTATE_NONE;
                                            }
                                        }
                                        else
                                        {
                                            // Without considerRotation, the image rotation counts
                                            // only when needsRotation accepts the file, and 180 is
                                            // added for even pages of a duplex LEFT_RIGHT job with
                                            // no page override; only a total of exactly 180 yields
                                            // ROTATE_180, and any other total leaves ROTATE_NONE.
                                            int zoomDuplex = 0;
                                            if (clientCtx.needsRotation(strSrcImg)){
                                                zoomDuplex = ClientContext.getImageRotation(strSrcImg);
                                            }
                                            if ((!clientCtx.hasPageOverride) && (clientCtx.isDuplex)
                                                    && (clientCtx.pageOrientation == ClientContext.PageOrientation.LEFT_RIGHT)
                                                    && pageNumber % 2 == 0) {
                                                zoomDuplex += 180;
                                            }
                                            if (zoomDuplex == 0){
                                                resultRotate=ClientContext.Rotation.ROTATE_NONE;
                                            }
                                            else if (zoomDuplex == 180){
                                                resultRotate=inRotate;
                                            }
                                        }
                                        CNMLACmnLog.outObjectInfo(2, clientCtx, "wsdServiceFinishPageNotify",
                                                "rotate:" + resultRotate);



                                        // The page is added to the context's PDF document with
                                        // kind set to 1, 2 or 3 for 90, 180 or 270 degrees and 0
                                        // otherwise, height 1 for the grayscale modes and 0
                                        // otherwise, and width taken from resolutionHeight;
                                        // checkAddPage decides the new pageResult.
                                        if (clientCtx.fileFormat == pdfF)
                                        {
                                            JobParams jobParams = new JobParams();
                                            jobParams.title=strSrcImg;
                                            switch (resultRotate)
                                            {
                                                case ROTATE_90:
                                                    jobParams.kind=1;
                                                    break;
                                                case ROTATE_180:
                                                    jobParams.kind=2;
                                                    break;
                                                case ROTATE_270:
                                                    jobParams.kind=3;
                                                    break;
                                                default:
                                                    jobParams.kind = 0;
                                                    break;
                                            }
                                            String strColorMode = clientCtx.settings.colorMode;
                                            if (strColorMode.equals("RGB24")) {
                                                jobParams.height = 0;
                                            } else if (strColorMode.equals("Grayscale4")
                                                    || strColorMode.equals("Grayscale8")
                                                    || strColorMode.equals("Grayscale16")) {
                                                jobParams.height = 1;
                                            } else {
                                                jobParams.height = 0;
                                            }
                                            jobParams.width = clientCtx.settings.resolutionHeight;
                                            pageResult = clientCtx.checkAddPage(clientCtx.pdfDocument.addPage(jobParams, true), jobParams);
                                        }
                                        else if ((clientCtx.fileFormat == jpgF) && (((clientCtx.needsRotation(strSrcImg)) && (!clientCtx.considerRotation)) || (resultRotate != ClientContext.Rotation.ROTATE_NONE)))
                                        {
                                            // These are EXIF orientation tag values: 6, 3 and 8
                                            // for 90, 180 and 270 degrees, and 1 for none.
                                            int exifOri=1;
                                            switch (resultRotate)
                                            {
                                                case ROTATE_90:
                                                    exifOri = 6;
                                                    break;
                                                case ROTATE_180:
                                                    exifOri = 3;
                                                    break;
                                                case ROTATE_270:
                                                    exifOri = 8;
                                                    break;
                                                default:
                                                    exifOri = 1;
                                                    break;
                                            }
                                            if (!ClientContext.writeExifOrientation(exifOri, strSrcImg)){
                                                // A failed EXIF write marks the page with 33829121
                                                // instead of 0.
                                                pageResult = 33829121;
                                            }
                                        }
                                    }

                                    PrintableFile fileInfo = null;

                                    // A good page is wrapped as a PrintableFile for the UI; an
                                    // IOException while wrapping gives 84095232. Progress is set
                                    // to 100 whenever a path exists, even if wrapping fails.
                                    if (pageResult == 0)
                                    {
                                        if (strSrcImg != null)
                                        {
                                            File fileSrc = new File(strSrcImg);
                                            try {
                                                fileInfo = new PrintableFile(fileSrc);
                                            } catch (IOException e) {
                                                CNMLACmnLog.out(e);
                                                pageResult = 84095232;
                                            }
                                            clientCtx.notifyProgress(100);
                                        }
                                        else
                                        {
                                            pageResult = 84095232;
                                        }
                                    }

                                    // Only pages that pass every step are counted and have their
                                    // paths collected; a failed page's code replaces the error
                                    // sent to the UI.
                                    if (pageResult == 0)
                                    {
                                        clientCtx.pageCount += 1;
                                        clientCtx.savedPaths.add(strSrcImg);
                                    }
                                    else
                                    {
                                        rotation = pageResult;
                                    }

                                    CanonDevice device = clientCtx.device;
                                    if (device != null)
                                    {
                                        CNMLACmnLog.outObjectInfo(2, device, "scanServiceFinishPageNotify",
                                                "result = " + rotation + " pageNumber = " + pageNumber);
                                        // fileInfo is null for any page that failed.
                                        CmsListFragment uiListener = device.scanFragment;
                                        if (uiListener != null)
                                        {
                                            ((CanonDevice.ScanUiListener)uiListener).onPageFinished(pageNumber, rotation, fileInfo);
                                        }
                                    }

                                }
                            }

                            // Cleared after handling so the same page is not reported on a later
                            // pass.
                            this.pagePending = false;
                        }
                    }

                    // A pass that returns 0 goes on to request the next image; any non-zero code,
                    // including 33817345, ends retrieval.
                    if (result != 0) {
                        loop = false;
                    }

                    CNMLACmnLog.outObjectMethod(3, this, "requestRetrieveImage", "requestRetrieveImage end. result = " + result);
                } while (loop);

                // A cancel ends with CancelJob. Otherwise a final status check replaces the result
                // unless the scanner reports 0, Processing (33829379) or an empty tray (33829377).
                if (result == 33817344)
                {
                    this.cancelJob();
                }
                else
                {
                    int result2 = this.checkScannerStatus();
                    if ((result2 != 0) && (result2 != 33829379)
                            && (result2 != 33829377)) {
                        result = result2;
                    }
                }

                // 33817345 ends retrieval without being an error, so it becomes 0 here; a cancel
                // flag set at any point still overrides it with 33817344.
                if (result == 33817345)
                {
                    result = 0;
                }
                if (this.isCanceled())
                {
                    result = 33817344;
                }


                if (this.listener != null)
                {
                    ClientContext clientCtx = ((Record) this.listener).context;
                    if (clientCtx != null)
                    {
                        CNMLACmnLog.outObjectInfo(2, clientCtx, "wsdServiceFinishJobNotify",
                                "Finish Job. result = " + result);

                        int error =  clientCtx.errorResult;
                        if (error == 0)
                        {
                            error = ClientContext.convertResult(result);
                        }
                        // The phase returns to START_JOB whatever the outcome, and the finish
                        // notice carries the stored context error when there is one.
                        clientCtx.phase = ClientContext.JobPhase.START_JOB;

                        CanonDevice device = clientCtx.device;
                        if (device != null)
                        {
                            CNMLACmnLog.outObjectInfo(2, device, "scanServiceFinishScanNotify",
                                    "result = " + error);

                            CmsListFragment uiListener = device.scanFragment;
                            if (uiListener != null) {
                                ((CanonDevice.ScanUiListener)uiListener).onScanFinished(error);
                            }
                        }
                    }
                }
            }


            CNMLACmnLog.outObjectMethod(3, this, "run", "run end. result = " + result);
        }

    /**
     * Sends CancelJob for the job in jobResponse and only logs the outcome, so callers get no
     * result; run calls it only during retrieval, after a create that returned 0.
     */
    public final void cancelJob()
    {
        CNMLACmnLog.outObjectMethod(3, this, "requestCancelJob",
                "requestCancelJob start.");

        String jobID = this.jobResponse.getJobID();

        String serviceURI = serviceMetaData.getServiceURI();
        CancelJobRequest wsdCancelJobRequest = new CancelJobRequest(serviceURI);
        wsdCancelJobRequest.jobId = null;
        CNMLSoapEnvelopeWSDScanService wsdService = new CNMLSoapEnvelopeWSDScanService();
        String soapAction = wsdService.actionURIWithActionName("CancelJob");
        String SOAPBody=wsdService.cancelJobWithServiceURI(deviceId,serviceURI, jobID);
        wsdCancelJobRequest.soapAction=soapAction;
        wsdCancelJobRequest.soapBody=SOAPBody;
        wsdCancelJobRequest.jobId=deviceId;
        // execute is called with false here, unlike the status and image requests; the request's
        // statusCode is read only when execute itself returns 0.
        int result  = this.execute(wsdCancelJobRequest, "WsdServiceScanJobOperation", false);
        if (result == 0)
        {
            result = wsdCancelJobRequest.statusCode;
        }


        CNMLACmnLog.outObjectMethod(3, this, "requestCancelJob", "requestCancelJob end. result = " + result);
    }

    /**
     * Returns 33817344 when canceled, otherwise the execute result or request status when either
     * is non-zero, and otherwise a code derived from the scanner state: 33829379 for Processing, 0
     * for Idle and 33829120 for any other state.
     */
    public final int checkScannerStatus()
    {
        CNMLACmnLog.outObjectMethod(3, this, "requestScannerStatus", "requestScannerStatus start.");

        int result = 0;
        if (this.isCanceled()) {
            result = 33817344;
        }
        else
        {
            String strElementName = CNMLSoapEnvelopeWSDScanService.scannerStatusElementName();

            String serviceURI = serviceMetaData.getServiceURI();
            GetScannerElementsRequest wsdScannerElementsRequest = new GetScannerElementsRequest(deviceId, strElementName, serviceURI);
            result = this.execute(wsdScannerElementsRequest, "WsdServiceScanJobOperation", true);
            CNMLSoapEnvelopeScannerStatus scannerStatus;
            ArrayList<String> scannerStateReasons;
            if (result == 0){
                result = wsdScannerElementsRequest.statusCode;
                if (result == 0){
                    scannerStatus = wsdScannerElementsRequest.scannerStatus;
                    String devState = scannerStatus.getScannerState();

                    switch (devState){
                        case "Processing":
                            result = 33829379;
                            break;
                        case "Idle":
                            result = 0;
                            break;
                        default:
                            result = 33829120;
                            break;
                    }
                    // State reasons are checked in three passes, each overriding the previous one:
                    // InputTrayEmpty gives 33829377, then AttentionRequired gives 33829120, then
                    // MediaJam gives 33829378. So reasons holding both InputTrayEmpty and MediaJam
                    // yield 33829378, even over an Idle state.
                    scannerStateReasons = scannerStatus.getScannerStateReasons();
                    if (scannerStateReasons != null){
                        for(String state:scannerStateReasons){
                            if (state.equals("InputTrayEmpty")){
                                result=33829377;
                                break;
                            }
                        }
                        Iterator<String> iterator = scannerStateReasons.iterator();
                        while (iterator.hasNext()){
                            if (iterator.next().equals("AttentionRequired")){
                                result=33829120;
                                break;
                            }
                        }
                        iterator = scannerStateReasons.iterator();
                        while (iterator.hasNext()){
                            if (iterator.next().equals("MediaJam")){
                                result=33829378;
                                break;
                            }
                        }
                    }

                    // For a Platen source, an InputTrayEmpty result is cleared to 0, but only when
                    // no later reason has replaced it.
                    if (result == 33829377 && this.scanSettings != null && this.scanSettings.imageSource.equals("Platen")){
                        result=0;
                    }
                }
            }
        }
        CNMLACmnLog.outObjectMethod(3, this, "requestScannerStatus", "requestScannerStatus end. result = " + result);
        return result;
    }



}
