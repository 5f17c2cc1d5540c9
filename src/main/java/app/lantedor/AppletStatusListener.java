package app.lantedor;

/** Told the MEAP applet status that a status check found, as a device result code. */
public interface AppletStatusListener {
    void onStatusChanged(int status);
}
