package app.dialog;

/**
 * Tags of the dialogs that the device and job settings screens show; each dialog is shown and
 * found again under its constant's name().
 */
public enum InputDialogTag {
    IKKYU_PROGRESS_FETCHING_CONFIG_TAG,
    IKKYU_CANT_OPEN_WEB_BROWSER_TAG,
    IKKYU_IP_CONNECTION_ERROR_TAG,
    JOB_EXEC_USERNAME_TAG,
    JOB_EXEC_DOMAINNAME_TAG
}
