/*
 * Fetches a scanner's configuration over WSD and reports it to the job's client context. run
 * chains the inherited probe and fetchMetaData steps. It then sends a GetScannerElements request
 * to the service address those steps found and copies the returned platen and feeder capabilities
 * into a ParsedTable held in deviceConfiguration. Each step runs only while the previous one
 * returned 0, and a cancel replaces the result with the cancel code. The outcome then goes to
 * jobHolder's context: in the job-start phase it decides whether the job moves on or is torn down,
 * and otherwise it becomes a ScanSettingsHolder passed to the context's device.
 */
package scan.job;

import app.lantedor.CanonDevice;
import app.measurement.data.ParsedTable;
import app.measurement.data.Record;
import app.printer.GetScannerElementsRequest;
import app.scansettings.ScanSettingsHolder;
import app.units.ClientContext;

import cpb.jp.co.canon.android.cnml.scan.soap.CNMLSoapEnvelopeWSDScanService;
import cpb.jp.co.canon.android.cnml.scan.soap.response.CNMLSoapEnvelopeScannerConfiguration;

import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

public final class ScanDeviceConfigOperation extends WsdOperation {
    /**
     * Cleared before each configuration request and left null when the transport or SOAP status
     * fails; the notify step turns a null table with a zero result into an error.
     */
    public ParsedTable deviceConfiguration;
    /**
     * When this holder or its context is null, run still makes every request but notifies nobody.
     */
    public Record jobHolder;

    @Override
    public void run() {
        CNMLACmnLog.outObjectMethod(3, this, "run", "run start.");
        int result = probe();
        if (result == 0) {
            result = fetchMetaData();
        }

        if (result == 0) {
            CNMLACmnLog.outObjectMethod(3, this, "requestDeviceConfiguration", "requestDeviceConfiguration start.");
            // A cancel raised after fetchMetaData returned stops the request before it is sent.
            if (isCanceled()) {
                result = 33817344;
            } else if (this.serviceMetaData != null) {
                String elementName = CNMLSoapEnvelopeWSDScanService.scannerConfigurationElementName();
                String wsdServiceURI = this.serviceMetaData.getServiceURI();
                GetScannerElementsRequest getScannerElementsRequest = new GetScannerElementsRequest(this.deviceId, elementName, wsdServiceURI);
                this.deviceConfiguration = null;
                // A transport failure leaves result non-zero; otherwise the SOAP status code
                // decides, and the configuration is read only when that status is 0.
                result = execute(getScannerElementsRequest, "WsdServiceDeviceConfigurationOperation", true);
                if (result == 0) {
                    result = getScannerElementsRequest.statusCode;
                    if (result == 0) {
                        CNMLSoapEnvelopeScannerConfiguration scannerConfiguration = getScannerElementsRequest.scannerConfiguration;
                        ParsedTable table;
                        if (scannerConfiguration != null) {
                            // The table's fields hold device values whatever their names say: keys
                            // holds the image sources, values the document types, labels and names
                            // the platen and feeder colour lists, sizes and indexes their
                            // resolution widths, and the four length and four count fields the
                            // platen and feeder minimum and maximum width and height.
                            table = new ParsedTable();
                            table.keys = null;
                            table.values = null;
                            table.labels = null;
                            table.sizes = null;
                            table.keyLength = 0;
                            table.valueLength = 0;
                            table.labelLength = 0;
                            table.sizeLength = 0;
                            table.names = null;
                            table.indexes = null;
                            table.nameCount = 0;
                            table.indexCount = 0;
                            table.rowCount = 0;
                            table.columnCount = 0;
                            table.keys = scannerConfiguration.getImageSourceSupported();
                            table.values = scannerConfiguration.getDocumentTypeSupported();
                            table.labels = scannerConfiguration.getPlatenColorSupported();
                            table.sizes = scannerConfiguration.getPlatenResolutionWidths();
                            scannerConfiguration.getPlatenResolutionHeights();
                            table.keyLength = scannerConfiguration.getPlatenMinimumWidth();
                            table.valueLength = scannerConfiguration.getPlatenMinimumHeight();
                            table.labelLength = scannerConfiguration.getPlatenMaximumWidth();
                            table.sizeLength = scannerConfiguration.getPlatenMaximumHeight();
                            table.names = scannerConfiguration.getAdfColorSupported();
                            table.indexes = scannerConfiguration.getAdfResolutionWidths();
                            scannerConfiguration.getAdfResolutionHeights();
                            table.nameCount = scannerConfiguration.getAdfMinimumWidth();
                            table.indexCount = scannerConfiguration.getAdfMinimumHeight();
                            table.rowCount = scannerConfiguration.getAdfMaximumWidth();
                            table.columnCount = scannerConfiguration.getAdfMaximumHeight();
                        } else {
                            table = null;
                        }
                        this.deviceConfiguration = table;
                    }
                }
            } else {
                // Reached when fetchMetaData succeeded but no listed service matched the scanner
                // service type, so there is no address to query.
                result = 33829120;
            }

            CNMLACmnLog.outObjectMethod(3, this, "requestDeviceConfiguration", new StringBuilder().append("requestDeviceConfiguration end. result = ").append(result).toString());
        }

        // A cancel overrides every result, including a successful one, so the notify step sees the
        // cancel code.
        if (isCanceled()) {
            result = 33817344;
        }

        {
            ParsedTable deviceConfiguration = this.deviceConfiguration;
            Record record = this.jobHolder;
            if (record != null) {
                ClientContext clientContext = record.context;
                boolean hasContext = clientContext != null;
                if (hasContext) {
                    CNMLACmnLog.outObjectInfo(2, clientContext, "wsdServiceReceiveDeviceConfigurationNotify", "Receive Device Configuration. result = " + result + ", deviceConfiguration = " + deviceConfiguration);
                }

                // The 0 fallback is never read, because every later use of jobResult is guarded by
                // hasContext.
                int jobResult = hasContext ? ClientContext.convertResult(result) : 0;
                if (hasContext) {
                    ClientContext.JobPhase jobPhase = clientContext.phase;
                    if (jobPhase == ClientContext.JobPhase.STARTING_JOB) {
                        // An error already recorded on the context takes priority over this
                        // request's result, and a successful request that produced no table still
                        // fails the start with its own code.
                        int startResult = clientContext.errorResult;
                        if (startResult == 0) {
                            startResult = jobResult;
                        }

                        if (startResult == 0 && deviceConfiguration == null) {
                            startResult = 84095232;
                        }

                        if (startResult == 0) {
                            int maxHeight = deviceConfiguration.sizeLength;
                            int maxWidth = deviceConfiguration.labelLength;
                            // The shorter of the platen's maximum width and height is compared
                            // with the A4 portrait size; for a 300 by 200 platen the 200 side is
                            // tested.
                            int shortSide = maxHeight <= maxWidth ? maxHeight : maxWidth;
                            if (shortSide >= ClientContext.sizeConstant("SIZE_A4_PORTRAIT", false)) {
                                clientContext.sizeAccepted = true;
                            }

                            clientContext.phase = ClientContext.JobPhase.START_JOB;
                        } else {
                            if (clientContext.fileFormat == ClientContext.FileFormat.PDF) {
                                clientContext.task.cancel(true);
                            }

                            CNMLPathUtil.clearFiles(7, true);
                            clientContext.settings = null;
                            clientContext.task = null;
                            clientContext.phase = ClientContext.JobPhase.NONE;
                        }

                        // The device receives the start result in both branches, after the phase
                        // has already been updated.
                        CanonDevice canonDevice = clientContext.device;
                        if (canonDevice != null) {
                            canonDevice.notifyStartJob(startResult);
                        }
                    } else {
                        // Outside the start phase the configuration becomes selectable scan
                        // settings; a failed result leaves the holder null and keeps its error
                        // code.
                        ScanSettingsHolder scanSettingsHolder = null;
                        if (jobResult == 0) {
                            if (deviceConfiguration == null) {
                                scanSettingsHolder = null;
                            } else {
                                ScanSettingsHolder settings = new ScanSettingsHolder();
                                // sizeRange takes minimum width, minimum height, maximum width and
                                // maximum height in that order, for the feeder here and for the
                                // platen on the next line.
                                settings.docSizeAdf = ClientContext.sizeRange(deviceConfiguration.nameCount, deviceConfiguration.indexCount, deviceConfiguration.rowCount, deviceConfiguration.columnCount);
                                settings.docSizePlaten = ClientContext.sizeRange(deviceConfiguration.keyLength, deviceConfiguration.valueLength, deviceConfiguration.labelLength, deviceConfiguration.sizeLength);
                                settings.resolutionAdf = deviceConfiguration.indexes;
                                settings.resolutionPlaten = deviceConfiguration.sizes;
                                settings.colorModeAdf = ClientContext.colorModes(deviceConfiguration.names);
                                settings.colorModePlaten = ClientContext.colorModes(deviceConfiguration.labels);
                                // Each colour list yields both the gradation colour and the grey
                                // scale options, chosen by the boolean flag.
                                settings.gradationColorAdf = ClientContext.gradationColor(deviceConfiguration.names, true);
                                settings.gradationColorPlaten = ClientContext.gradationColor(deviceConfiguration.labels, true);
                                settings.grayScaleAdf = ClientContext.gradationColor(deviceConfiguration.names, false);
                                settings.grayScalePlaten = ClientContext.gradationColor(deviceConfiguration.labels, false);
                                settings.inputSettings = ClientContext.toSettingValue(deviceConfiguration.keys);
                                settings.fileTypes = ClientContext.toSettingValue(deviceConfiguration.values);
                                scanSettingsHolder = settings;
                            }

                            // This guarantees the device never receives a null holder together
                            // with a zero result.
                            if (scanSettingsHolder == null) {
                                jobResult = 84095232;
                            }
                        }

                        CanonDevice canonDevice = clientContext.device;
                        if (canonDevice != null) {
                            canonDevice.notifyScanSettings(scanSettingsHolder, jobResult);
                        }
                    }
                }
            }
        }
        CNMLACmnLog.outObjectMethod(3, this, "run", "run end. result = " + result);
    }

    /**
     * The device type and host are used by the probe, and the device id by the metadata and
     * configuration requests.
     */
    public ScanDeviceConfigOperation(String deviceType, String deviceId, String host) {
        super(deviceType, deviceId, host);
    }
}
