/*
 * Bundles one page's name, bitmap, paper type, mode, size, point arrays and lists into a single
 * value. The constructor stores each argument as given, with no checks or copies, so callers share
 * the arrays and lists, and a passed null is kept. Only name and bitmap can be replaced later.
 */
package app.capture;

import android.graphics.Bitmap;
import android.graphics.PointF;

import androidx.annotation.Nullable;

import java.util.List;

import jp.co.fenrovex.android.cnml.gst.type.CNMLGSTPaperType;

public final class PageData {
    /**
     * The constructor always replaces this empty-string default with its argument, which may be
     * null.
     */
    public String name = "";
    public Bitmap bitmap = null;
    public final CNMLGSTPaperType paperType;
    public final int mode;
    public final int width;
    public final int height;
    public final PointF[] cornerPoints;
    public final PointF[] outlinePoints;
    /**
     * Raw Lists, so their element type is not checked.
     */
    public final List extraPoints;
    public final List horizontalLines;
    public final List verticalLines;
    public final List candidates;
    public final String sourcePath;

    public PageData(@Nullable String name, @Nullable Bitmap bitmap, @Nullable CNMLGSTPaperType paperType, int mode, int width, int height, @Nullable PointF[] cornerPoints, @Nullable List horizontalLines, @Nullable List verticalLines, @Nullable List candidates, @Nullable List extraPoints, @Nullable PointF[] outlinePoints, @Nullable String sourcePath) {
        CNMLGSTPaperType defaultType = CNMLGSTPaperType.AUTO;
        this.name = name;
        this.bitmap = bitmap;
        this.paperType = paperType;
        this.mode = mode;
        this.width = width;
        this.height = height;
        this.cornerPoints = cornerPoints;
        this.horizontalLines = horizontalLines;
        this.verticalLines = verticalLines;
        this.candidates = candidates;
        this.extraPoints = extraPoints;
        this.outlinePoints = outlinePoints;
        this.sourcePath = sourcePath;
    }
}
