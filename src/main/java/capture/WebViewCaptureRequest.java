package capture;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.document.PrintableFile;
import app.network.SessionState;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.top.CNDEUrlShareFragment;
import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import l7.ScreenRouter;

/**
 * Saves the image of a shared web page into the temporary folder and then opens the print
 * preview with it (SessionState.pendingItemList), or shows the URL share error.
 */
public final class WebViewCaptureRequest extends jp.co.fenrovex.android.cnml.common.operation.CNMLOperation {

    /** The screen waiting for the capture; when it is cleared, the result is dropped. */
    public interface CaptureListener {
    }

    @Nullable
    public CaptureListener captureListener;
    @NonNull
    public final CNDEUrlShareFragment fragment;
    @NonNull
    public final Bitmap image;

    public WebViewCaptureRequest(@NonNull CNDEUrlShareFragment fragment, @NonNull Bitmap image) {
        this.fragment = fragment;
        this.image = image;
    }

    @Override
    public void run() {
        File saved = null;
        String dir = CNMLPathUtil.getPath(CNMLPathUtil.Key.TEMP_TEMP);
        if (dir != null && !isCanceled()) {
            File file = new File(dir, "UrlShare.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (image.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    saved = file;
                }
            } catch (IOException e) {
                CNMLACmnLog.out(e);
            }
        }
        image.recycle();
        final File result = saved;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (captureListener == null || isCanceled()) {
                    return;
                }
                ArrayList<PrintableFile> files = new ArrayList<>();
                try {
                    if (result != null) {
                        files.add(new PrintableFile(result));
                    }
                } catch (IOException e) {
                    CNMLACmnLog.out(e);
                }
                if (files.isEmpty()) {
                    fragment.showErrorDialog("URL_SHARE_ERROR_TAG", R.string.ms_CreateBrowserImageError, R.string.gl_Ok, 0);
                    return;
                }
                SessionState.pendingItemList = files;
                fragment.switchFragment(ScreenRouter.ScreenType.MAIN_PREVIEW_VIEW);
            }
        });
    }
}
