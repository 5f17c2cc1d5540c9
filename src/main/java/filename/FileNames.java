package filename;

import android.content.Context;

/**
 * Display names of the bundled documents.
 */
public final class FileNames {

    private FileNames() {
    }

    /**
     * The name shown for a document file: its last path part without the extension.
     */
    public static String getDisplayName(Context context, String fileName) {
        if (fileName == null) {
            return "";
        }
        String name = fileName.substring(fileName.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
