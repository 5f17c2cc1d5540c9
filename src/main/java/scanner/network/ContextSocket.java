package scanner.network;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.ByteArrayOutputStream;

/**
 * Connection to a printer on the USB host port, found through the Context's UsbManager.
 * open returns -1 while permission for the device is not granted yet (the callers retry),
 * and -2 when no printer-class device can be opened.
 */
public final class ContextSocket implements ScanConnection {

    private static final int TIMEOUT = 3000;

    private final Context context;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint endpointIn;
    private UsbEndpoint endpointOut;

    public ContextSocket(Context context) {
        this.context = context;
    }

    /**
     * @param s the device name of the printer; when no device has this name, the first printer-class device is used
     */
    @Override
    public int open(String s) {
        if (context == null) return -2;
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null) return -2;
        UsbDevice device = manager.getDeviceList().get(s);
        if (device == null || findPrinterInterface(device) == null) {
            device = null;
            for (UsbDevice d : manager.getDeviceList().values()) {
                if (findPrinterInterface(d) != null) {
                    device = d;
                    break;
                }
            }
        }
        if (device == null) return -2;
        if (!manager.hasPermission(device)) return -1;

        UsbInterface intf = findPrinterInterface(device);
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
            if (ep.getDirection() == UsbConstants.USB_DIR_IN) endpointIn = ep;
            else endpointOut = ep;
        }
        if (endpointIn == null || endpointOut == null) return -2;

        UsbDeviceConnection conn = manager.openDevice(device);
        if (conn == null) return -2;
        if (!conn.claimInterface(intf, true)) {
            conn.close();
            return -2;
        }
        connection = conn;
        usbInterface = intf;
        return 0;
    }

    private static UsbInterface findPrinterInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) return intf;
        }
        return null;
    }

    @Override
    public void close() {
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }
    }

    /**
     * Reads until a transfer comes back shorter than the endpoint's packet size; null when nothing was read.
     */
    @Override
    public byte[] read() {
        if (connection == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        for (;;) {
            int n = connection.bulkTransfer(endpointIn, buffer, buffer.length, TIMEOUT);
            if (n > 0) out.write(buffer, 0, n);
            if (n <= 0 || n % endpointIn.getMaxPacketSize() != 0) break;
        }
        return out.size() > 0 ? out.toByteArray() : null;
    }

    /**
     * @return the number of bytes written, or -1 on failure
     */
    @Override
    public int write(byte[] data, int offset, int count) {
        if (connection == null) return -1;
        int written = 0;
        while (written < count) {
            int n = connection.bulkTransfer(endpointOut, data, offset + written, count - written, TIMEOUT);
            if (n < 0) return -1;
            written += n;
        }
        return written;
    }

    /** write returns only once bulkTransfer has sent every byte, so nothing is ever left queued. */
    public boolean hasPendingData() {
        return false;
    }
}
