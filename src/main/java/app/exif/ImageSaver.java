/*
 * Decodes the image at data.uri at full size, writes it at quality 100 to data.outputUri through
 * BitmapFiles.writeBitmap, then stores data.orientation in that file's EXIF. saveImage turns any
 * exception or OutOfMemoryError in these steps into false.
 */
package app.exif;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.io.IOException;

import app.bitmap.BitmapLoader;
import app.bitmap.FullSizeBitmapCreator;

/**
 * Saves images.
 */
public final class ImageSaver {
    // コンテンツリゾルバ
    public final ContentResolver resolver;

    /**
     * Constructor.
     * @param resolver コンテンツリゾルバ
     */
    public ImageSaver(@NonNull ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * 画像を保存します。
     * @param data 保存画像情報
     * @return 処理結果
     */
    @WorkerThread
    public final boolean saveImage(@NonNull final ImageData data) {
        Bitmap bitmap;
        try {
            // 画像を生成します。
            BitmapLoader loader = new BitmapLoader(resolver, data.uri);
            // A null result from the high-priority full-size decode means nothing is written.
            bitmap = BitmapLoader.decodeHighPriority(new FullSizeBitmapCreator(loader));
            if (bitmap == null) {
                return false;
            }

            // 画像を保存します。
            Uri uri = data.outputUri;
            // writeBitmap throws on every failure, and the catch below turns that into false.
            BitmapFiles.writeBitmap(resolver, uri, bitmap, 100);
            if (uri == null) {
                return false;
            }

            // Orientationを書き込みます。
            writeOrientation(uri, data.orientation);
        } catch (OutOfMemoryError | Exception e) {
            return false;
        }

        return true;
    }

    /**
     * 画像のOrientationを画像ファイルに書き込みます。
     * @param uri URI
     * @param ori 角度情報
     * @throws IOException 読み込みエラー
     */
    public final void writeOrientation(@NonNull Uri uri,
                                       int ori)
            throws IOException {
        // Orientationが無効な場合
        if (ori == -1) {
            // -1 marks no orientation, so the file's EXIF is left untouched.
            return;
        }

        // ExifInterfaceを生成します。
        ExifInterface eif = ExifLoader.openExif(this.resolver, uri);
        // When openExif cannot open the file, the orientation is skipped without error.
        if (eif == null) {
            return;
        }

        // Orientation値を設定します。
        eif.setAttribute(ExifInterface.TAG_ORIENTATION,
                Integer.toString(ori));
        // The value is stored as decimal text, e.g. 6 becomes "6"; saveAttributes rewrites the
        // file, and its IOException reaches saveImage, which returns false.
        eif.saveAttributes();
    }
}
