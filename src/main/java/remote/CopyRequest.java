package remote;

/**
 * Copy settings and printer address sent with a remote copy job.
 */
public class CopyRequest {
    public String ipAddress;
    public int copies;
    public String paperSize;
    public String paperType;
    public String magnification;
    public String fixedMagnification;
    public int manualMagnification;
    public String density;
    public int manualDensity;
    public String quality;
    public String colorMode;
}
