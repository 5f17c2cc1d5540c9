/*
 * Extends a print image cache manager so that, for requests with param 1, entries whose info key 7
 * holds 201 are rendered from a PDF page instead of being decoded by the base class. getImageRect
 * sizes a square target, and createBitmap fills it from the PDF renderer or the base decoder. The
 * result is then scaled and rotated and stored in the cache. getInstance installs this class as
 * the shared manager the first time it runs.
 */
package app.print.cache;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;

import jp.co.fenrovex.android.cnml.common.CNMLACmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.image.CNMLImageCacheManager;
import jp.co.fenrovex.android.cnml.image.type.CNMLImageInfoKey;
import jp.co.fenrovex.android.cnml.print.image.CNMLPrintImageCacheManager;

import pdf.render.PageBitmapCallback;
import pdf.render.PdfRenderSession;

public final class PrintImageCache extends CNMLPrintImageCacheManager {
    @Override
    public final boolean canCreateBitmap(@Nullable SparseArray<Object> paramSparseArray, int param) {
        // Only widens the base answer: anything the base accepts stays accepted.
        boolean flag = super.canCreateBitmap(paramSparseArray, param);
        if (!flag && param == 1)
            if (CNMLImageInfoKey.getIntValue(paramSparseArray, 7, 0) == 201)
                flag = true;
        return flag;
    }

    @Override
    @Nullable
    public final Bitmap createBitmap(@Nullable SparseArray<Object> paramSparseArray, String key, int param) {
        Bitmap bitmap;
        String str;
        int i,j,k,m;
        if (paramSparseArray != null)
            m = CNMLImageInfoKey.getIntValue(paramSparseArray, 7, 0);
        else
            m = 0;
        // Both sizes are 0 when no rect comes back, and the PDF route then returns null.
        Rect rect = this.getImageRect(paramSparseArray, param);
        if (rect != null) {
            i = rect.width();
            j = rect.height();
        } else {
            j = i = 0;
        }
        if (param == 1 && m == 201) {
            bitmap = null;
            if (i > 0 && j > 0) {
                // Reads the file path from key 8, a string from key 2 that is passed to the
                // session, and the page number from key 9. An empty path leaves the bitmap null.
                str = CNMLImageInfoKey.getStringValue(paramSparseArray, 8, "");
                String str2 = CNMLImageInfoKey.getStringValue(paramSparseArray, 2, null);
                int pageNumber = CNMLImageInfoKey.getIntValue(paramSparseArray, 9);
                if (!CNMLJCmnUtil.isEmpty(str)) {
                    // 300 on 64-bit ARM devices, 150 otherwise
                    int mode;
                    mode = 0;
                    while (true) {
                        if (mode >= Build.SUPPORTED_64_BIT_ABIS.length) {
                            mode = 150;
                            break;
                        }
                        String str3 = Build.SUPPORTED_64_BIT_ABIS[mode];
                        if ((str3 != null) && (str3.contains("arm64"))) {
                            mode = 300;
                            break;
                        }
                        mode += 1;
                    }
                    PdfRenderSession session = new PdfRenderSession(new File(str), str2, mode, null);
                    CNMLACmnLog.outObjectInfo(0, session, "renderPage",
                            "pageNumber = " + pageNumber);
                    String str3 = session.outputDir;
                    File pdfFile = session.pdfFile;
                    int ki = session.status;
                    // Each rejected case only logs and leaves the bitmap null: a page below 1, a
                    // session without a file, or a session whose status is 1 or 5. Status 5 is the
                    // value this method sets while rendering.
                    if (pageNumber < 1) {
                        CNMLACmnLog.outObjectError(session, "renderPage",
                                "引数不正 : pageNumber = " + pageNumber);
                    }
                    else if (pdfFile == null) {
                        CNMLACmnLog.outObjectError(session, "renderPage",
                                "内部状態不正 : mFile = " + pdfFile + ", mDirPath = " + str3);
                    }
                    else if ((ki == 1) || (ki == 5)) {
                        CNMLACmnLog.outObjectError(session, "renderPage",
                                "二重起動 : mStatus = " + ki);
                    }
                    else {
                        // Status 5 marks the render as in progress until it is set to 2 after
                        // renderCurrentPage returns.
                        session.status = 5;
                        if (str3 != null) {
                            File localFile = new File(str3);
                            if (!localFile.exists()) {
                                localFile.mkdirs();
                            }
                        }

                        ArrayList<Bitmap> bitmapList = new ArrayList<>(1);
                        // The callback gets the target width and height along with the list. The
                        // first element of that list, if there is one, becomes the result.
                        PageBitmapCallback cb = new PageBitmapCallback(bitmapList, i, j);

                        session.currentPage = pageNumber;
                        session.renderCurrentPage(cb);
                        session.status = 2;
                        if (bitmapList.size() > 0) {
                            bitmap = bitmapList.get(0);
                        }
                    }
                }
            }
        } else
            bitmap = super.decodeImageBitmap(paramSparseArray, i, j, param);
        // Only entries whose key 7 equals 100 read an EXIF orientation from the file at key 8.
        // Everything else, PDF pages included, uses 1.
        if ((paramSparseArray != null) && (m == 100))
            k = CNMLACmnUtil.getExifOrientation(CNMLImageInfoKey.getStringValue(paramSparseArray, 8));
        else
            k = 1;
        // Runs on the result of either route before it is stored under key and returned.
        bitmap = scaleAndRotateBitmap(bitmap, k, i, j, param);
        putCacheData(key, bitmap, param);
        return bitmap;
    }

    @Override
    public final Rect getImageRect(@Nullable SparseArray<Object> paramSparseArray, int param) {
        Rect rect;
        if (param == 1) {
            // Example: a display fit of 1000 gives 1500. Key 5 and 6 values of 1200 and 800 shrink
            // the side to 1200, while 3000 and 2000 keep 1500. The rect is always square.
            int displayFit = (int) (getDisplayFit() * 1.5F);
            if (paramSparseArray != null) {
                int i = CNMLImageInfoKey.getIntValue(paramSparseArray, 5, 0);
                int ki = CNMLImageInfoKey.getIntValue(paramSparseArray, 6, 0);
                if ((i > 0) && (ki > 0)) {
                    if (i >= ki) {
                        if (i <= displayFit)
                            displayFit = i;
                    } else if (ki <= displayFit)
                        displayFit = ki;
                }
            }
            rect = new Rect(0, 0, displayFit, displayFit);
        }
        else
            rect = super.getImageRect(paramSparseArray, param);
        return rect;
    }

    @NonNull
    public static CNMLImageCacheManager getInstance() {
        // Created lazily in the base class's shared field. If another manager is already stored
        // there, that one is returned instead.
        if (CNMLImageCacheManager.instance == null)
            CNMLImageCacheManager.instance = new PrintImageCache();
        return CNMLImageCacheManager.instance;
    }
}
