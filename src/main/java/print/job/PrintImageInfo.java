package print.job;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

import jp.co.fenrovex.android.cnml.image.CNMLImageInfoCreator;
import jp.co.fenrovex.android.cnml.image.type.CNMLImageInfoKey;

/**
 * One page of a PrintJobQueue: the image info map (CNMLImageInfoKey keys) of the file at a path.
 */
public final class PrintImageInfo {
    @NonNull
    public final SparseArray<Object> imageInfo;

    /**
     * The map gets a new cache id, the path, its file type and the page number.
     */
    public PrintImageInfo(@Nullable String path, int pageNumber) {
        this.imageInfo = CNMLImageInfoCreator.pathToImageInfo(path, pageNumber);
    }

    @Nullable
    public String getPath() {
        return CNMLImageInfoKey.getStringValue(imageInfo, CNMLImageInfoKey.URL);
    }

    /** The last path component, or null without a path. */
    @Nullable
    public String getFileName() {
        String path = getPath();
        return path == null ? null : new File(path).getName();
    }
}
