/*
 * Mutable holder for one File, which stays null until a caller sets it.
 */
package app.printer.select;

import java.io.File;

public final class FileHolder {

    public File file = null;
}
