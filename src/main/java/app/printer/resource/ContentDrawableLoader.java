/*
 * Loads an image from the selected printer's contents directory as a Drawable, returning null when
 * no path is given or decoding fails.
 */
package app.printer.resource;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import java.io.File;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

/**
 * <p>選択されたプリンタの contents ディレクトリに保存された画像を読み込むローダです。</p>
 */
public final class ContentDrawableLoader {

    @Nullable
    public static Drawable loadDrawable(String path) {
        Context context = MyApplication.getAppContext();
        context.getAssets();

        // A null or empty path skips decoding and returns null.
        if (path != null && !"".equals(path)) {

            // Backslashes become forward slashes, so "img\a.png" resolves to the contents
            // directory plus "/img/a.png".
            path = path.replace("\\", "/");
            // This call sits outside the try, so the IllegalStateException for a printer that is
            // not a PrinterDevice reaches the caller.
            String fullPath = PrinterPaths.getContentsDirectory(context) + "/" + path;

            try {
                ImageDecoder.Source source = ImageDecoder.createSource(new File(fullPath));
                // ImageDecoder needs API level 28; any decode or file error is swallowed and null
                // is returned.
                return ImageDecoder.decodeDrawable(source);
            } catch (Exception ignored) {
            }
        }

        return null;
    }
}
