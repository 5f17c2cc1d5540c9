/*
 * Plain mutable holder for a device's model, address and name, with no behavior.
 */
package app.webarchive;

public final class DeviceInfo {
    public String model;
    public String address;
    public String name;
}
