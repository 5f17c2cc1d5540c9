package b6;

/**
 * Opens the printing app for inkjet printers, or its store page; the steps run at the caller,
 * which logs them under this class.
 */
public class IJAppLauncher {
}
