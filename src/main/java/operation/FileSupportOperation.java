package operation;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import filetype.FileTypeUtil;
import j8.AppContextHolder;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;

/**
 * Checks whether every picked document is of a kind the app prints (PDF and the image kinds of
 * FileTypeUtil), by its MIME type, and reports on the main thread.
 */
public final class FileSupportOperation extends CNMLOperation {

    public interface FileSupportListener {
        void onFileSupportChecked(@NonNull FileSupportOperation operation, @NonNull List<Uri> uriList,
                boolean isAllSupport);
    }

    @NonNull
    public final List<Uri> uriList;
    @Nullable
    public FileSupportListener listener;

    public FileSupportOperation(@NonNull List<Uri> uriList) {
        this.uriList = uriList;
    }

    @Override
    public void run() {
        boolean allSupported = true;
        Context context = AppContextHolder.appContext;
        for (Uri uri : uriList) {
            String mimeType = (context == null || uri == null) ? null : context.getContentResolver().getType(uri);
            if (!isSupported(mimeType)) {
                allSupported = false;
                break;
            }
        }
        final boolean result = allSupported;
        final FileSupportListener current = listener;
        if (current != null && !isCanceled()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    current.onFileSupportChecked(FileSupportOperation.this, uriList, result);
                }
            });
        }
    }

    private static boolean isSupported(@Nullable String mimeType) {
        if (mimeType == null) {
            return false;
        }
        for (FileTypeUtil.FileType type : FileTypeUtil.FileType.values()) {
            if (mimeType.equals(FileTypeUtil.getMimeType(type))) {
                return true;
            }
        }
        return false;
    }
}
