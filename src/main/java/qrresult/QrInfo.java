package qrresult;

/**
 * What a QR code read for the business module tells: its layout (pattern 2 to 5), maker and
 * division, and the printer's IP address, network (SSID, key) and direct mode.
 */
public class QrInfo {
    public int pattern;
    public String companyName;
    public String division;
    public String ipAddress;
    public String ssid;
    public String password;
    public String directMode;
}
