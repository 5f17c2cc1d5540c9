/*
 * Plain mutable record of a printer's identifying strings and its list of supported item strings.
 */
package app.print.model;

import java.util.ArrayList;

/**
 * Printer details.
 */
public final class DeviceDetails {
    public String deviceName;
    public String modelName;
    public String serialNumber;
    public String ipAddress;
    public ArrayList<String> supportedItems;
}
