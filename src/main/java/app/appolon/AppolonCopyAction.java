package app.appolon;

/**
 * The job a device flow was started for. The home screen keeps it while the selected device is
 * brought up to date, and the device session carries it to the job that follows.
 */
public enum AppolonCopyAction {
    NONE,
    APPOLON_COPY,
    APPOLON_SEND,
    APPOLON_FAX,
    PRINT_RELEASE,
    SCAN_TO,
    PROVIDE_ADDRESS,
    VNC_VIEWER,
    CLOUD
}
