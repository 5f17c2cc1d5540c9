package previewdata;

import java.io.File;

import app.print.document.DocumentManager;
import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import print.service.CloudAccessHelper;

/**
 * Where the preview's rendered pages are kept: the document store PrintRenderManager fills, and
 * the folders the renderers write PDF and office pages to.
 */
public final class PreviewFiles {
    private PreviewFiles() {
    }

    public static DocumentManager getPreviewHolder() {
        return CloudAccessHelper.getDocumentStore();
    }

    public static String getPdfDirectory() {
        return getDirectory("pdf");
    }

    public static String getOfficeDirectory() {
        return getDirectory("office");
    }

    /** A folder under the print source folder, made when missing; null before the paths are set. */
    private static String getDirectory(String name) {
        String root = CNMLPathUtil.getPath(CNMLPathUtil.Key.TEMP_PRINTSOURCE);
        if (root == null) {
            return null;
        }
        File directory = new File(root, name);
        directory.mkdirs();
        return directory.getPath();
    }
}
