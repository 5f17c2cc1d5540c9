package app.braverix;

import java.util.ArrayList;

/**
 * The settings of one MEAP scan job, in the device's own values: MeapScanService.getSetting
 * fills them from the screen's choices and MeapScanJobOperation sends them.
 */
public final class ScanSettings2 {
    public String jobName;
    public String timestamp;
    public String docSize;
    public String resolution;
    public String colorMode;
    public String fileFormat;
    public String fileType;
    public String bothSides;
    public String concentration;
    public ArrayList<String> ocrOptions;
    public String encryption;
    public boolean pdfUserPasswordEnabled;
    public String pdfUserPassword;
    public String webdavHostName;
}
