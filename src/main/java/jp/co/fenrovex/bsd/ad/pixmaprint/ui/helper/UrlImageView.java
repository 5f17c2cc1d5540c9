/*
 * Shows a thumbnail chosen by a cache key. A cached bitmap appears at once, folder and office or
 * PDF MIME types get a fixed icon, a missing URL gets a default picture, and anything else is
 * downloaded on AsyncTask's thread pool. ImageLoadRequest carries the URL plus the placeholder to
 * return on failure. ImageDownloadTask performs an HTTP GET, decodes the body, and stores the
 * bitmap in the memory cache and as a JPEG file. It then passes the result and the request's key
 * to a DownloadCallback on the main thread. setImage never applies a downloaded bitmap to the view
 * itself; only the callback receives it.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper;

import ag.b0_2;
import ag.v_2;
import ag.w_2;
import ag.z_2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;

import cloud.CloudDownloader;
import cloud.ImageCache;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import errors.ErrorCodes;

/**
 * UrlImageView.
 *
 */
public class UrlImageView extends AppCompatImageView {

    /**
     * コンストラクタ。
     *
     * @param context コンテキスト
     * @param attrs アトリビュート
     */
    public UrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 指定したURLの画像を読み込み設定する。<br>
     * 既にダウンロード済みであれば、キャッシュから読み込む。
     *
     * @param url URL。nullの場合はデフォルト画像を表示する
     * @param key キャッシュから読み出すときのキーとなるString。nullの場合は何もしない
     * @param mimeType mimeType
     * @param progressBar プログレスバー(表示状態の変更に対応)
     * @param callback ダウンロード完了時のコールバック
     */
    public synchronized void setImage(final String url, final Object key, final String mimeType,
                                      final ProgressBar progressBar, final ImageDownloadTask.DownloadCallback callback) {
        // Without a key nothing is tagged, cached or loaded, and the view keeps its current image.
        if (key == null) {
            // setTagを出来なくすると終了
            return;
        }
        // The tag records the key this view was last given; the key is also cast to String for the
        // cache lookup, so a key of another type throws ClassCastException.
        setTag(key);

        Bitmap downloadBitmap = ImageCache.getBitmap((String) key);
        if (downloadBitmap != null) {
            // ダウンロード済み
            this.setImageBitmap(downloadBitmap);
            // progressBar must be non-null on this and every later path.
            progressBar.setVisibility(View.INVISIBLE);
            this.setVisibility(View.VISIBLE);
        } else {
            // 初回ダウンロード時
            Resources resources = this.getResources();

            // A switch on a String throws NullPointerException for a null mimeType, so a type must
            // be passed even when a URL is given; unmatched types fall through to the URL check.
            switch (mimeType) {
                // MIME Type が存在しない場合だけurlがnullの場合アイコンを表示
                case "text/directory":
                    // These types always get a fixed icon, whatever the URL, and are never
                    // downloaded.
                    this.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.id0902_03));
                    progressBar.setVisibility(View.INVISIBLE);
                    this.setVisibility(View.VISIBLE);
                    return;
                case "application/msword":
                case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                    this.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.id0902_08));
                    progressBar.setVisibility(View.INVISIBLE);
                    this.setVisibility(View.VISIBLE);
                    return;
                case "application/vnd.ms-powerpoint":
                case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
                    this.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.id0902_09));
                    progressBar.setVisibility(View.INVISIBLE);
                    this.setVisibility(View.VISIBLE);
                    return;
                case "application/vnd.ms-excel":
                case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
                    this.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.id0902_07));
                    progressBar.setVisibility(View.INVISIBLE);
                    this.setVisibility(View.VISIBLE);
                    return;
                case "application/pdf":
                    this.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.id0902_10));
                    progressBar.setVisibility(View.INVISIBLE);
                    this.setVisibility(View.VISIBLE);
                    return;
                default:
                    break;
            }

            if (url == null) {
                // URLが無い場合はデフォルトの画像を表示
                this.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.id0901_02));
                progressBar.setVisibility(View.INVISIBLE);
                this.setVisibility(View.VISIBLE);
                return;
            }

            // ダウンロード
            this.setImageBitmap(null); // 一度領域をクリア

            // The callback gets this key back with the result, and the task uses the same key to
            // name the cache entries it writes.
            ImageDownloadTask downloadTask = new ImageDownloadTask(key, callback);

            // Decoded here and carried in the request so a failed download hands the callback this
            // placeholder instead of null.
            Bitmap fallbackBitmap = BitmapFactory.decodeResource(resources, R.drawable.id0901_02);
            ImageLoadRequest request = new ImageLoadRequest(url, fallbackBitmap);
            try {
                // If the pool rejects the task, the placeholder is shown and the callback is never
                // called.
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
            } catch (RejectedExecutionException e) {
                this.setImageBitmap(fallbackBitmap);
                progressBar.setVisibility(View.INVISIBLE);
                this.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 画像データダウンロード用リクエスト。<br>
     */
    public static class ImageLoadRequest {
        /** URL */
        public String url;

        /** ダウンロード失敗時にコールバックで返される画像 */
        public Bitmap fallbackBitmap;

        /**
         * コンストラクタ。<br>
         *
         * @param url URL
         * @param fallbackBitmap ダウンロード失敗時にコールバックで返される画像
         */
        public ImageLoadRequest(final String url, final Bitmap fallbackBitmap) {
            super();
            this.url = url;
            this.fallbackBitmap = fallbackBitmap;
       }
    }

    /**
     * 画像ダウンロードタスク。<br>
     *
     */
    public static class ImageDownloadTask extends AsyncTask<ImageLoadRequest, Void, Bitmap> {
        /** キャッシュ用のキー */
        public final Object key;

        /** 完了時のコールバック */
        public final DownloadCallback callback;

        /**
         * 完了時のコールバック。<br>
         *
         */
        public interface DownloadCallback {
            /**
             * 完了時のコールバック。<br>
             *
             * @param key セットしたときのキャッシュ用キー
             * @param downloadedBitmap ダウンロード後の画像
             */
            void onLoaded(Object key, Bitmap downloadedBitmap);
        }

        /**
         * コンストラクタ。<br>
         *
         * @param key キャッシュ用キー
         * @param callback 完了時のコールバック
         */
        public ImageDownloadTask(final Object key, final DownloadCallback callback) {
            // The key must be null or a String, since doInBackground casts it before caching; a
            // null key skips caching.
            this.key = key;
            this.callback = callback;
        }

        @Override
        public Bitmap doInBackground(ImageLoadRequest... params) {
            // ネットワークから画像を取得
            ImageLoadRequest request = params[0];
            String url = request.url;
            String[] entries = CloudDownloader.ENTRIES;
            // Builds a plain GET for the URL and sends it through the shared client held in
            // CloudDownloader.
            w_2.a_2 requestBuilder = new w_2.a_2();
            requestBuilder.f(url);
            requestBuilder.c("GET", null);
            w_2 httpRequest = requestBuilder.a();

            Bitmap downloadBitmap = null;
            z_2 response;
            try {
                // A network failure leaves response null, which skips reading and decoding and
                // ends in the fallback bitmap.
                response = ((v_2) CloudDownloader.HttpClientProvider.InstanceHolder.INSTANCE.client.a(httpRequest)).a();
            } catch (IOException e) {
                response = null;
            }
            if (response != null) {
                byte[] bytes = null;
                try {
                    // 成功レスポンスのボディを1バイトずつ読み込む
                    try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                        // Only a 2xx status with a body is read; any other status leaves bytes
                        // null.
                        int code = response.q;
                        if (code >= 200 && code < 300) {
                            b0_2 body = response.u;
                            if (body != null) {
                                while (true) {
                                    // Bytes are pulled one read call at a time until -1 marks the
                                    // end of the stream.
                                    int read = body.m().T().read();
                                    if (read == -1) {
                                        break;
                                    }
                                    out.write(read);
                                }
                                bytes = out.toByteArray();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any error while reading discards the partial data, so a truncated body is
                    // never decoded.
                    bytes = null;
                } finally {
                    // The response is closed on every path through the read, including non-2xx and
                    // failures.
                    response.close();
                }
                if (bytes != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    options.inSampleSize = 1;
                    options.inJustDecodeBounds = false;
                    // decodeByteArray returns null for data it cannot decode, which again leads to
                    // the fallback.
                    downloadBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
            }

            // キャッシュ保存
            String keyString = (String) key;
            if (keyString != null && downloadBitmap != null) {
                // Only a real download is cached; the placeholder is never stored under the key.
                ImageCache.memoryCache.put(keyString, downloadBitmap);
                // ファイルにもJPEGで保存する
                FileOutputStream stream = null;
                try {
                    // The file lives in the cache directory under a name derived from the key and
                    // is written as JPEG at quality 100, so any transparency is lost.
                    stream = new FileOutputStream(ImageCache.cacheDirPath + ImageCache.toFileName(keyString));
                    downloadBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                } catch (IOException e) {
                    // A failed file write is ignored; the bitmap stays in the memory cache and is
                    // still returned.
                    int code = ErrorCodes.CODE;
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            int code = ErrorCodes.CODE;
                        }
                    }
                }
            }
            // The result is null only if the placeholder itself failed to decode.
            return (downloadBitmap == null) ? request.fallbackBitmap : downloadBitmap;
        }

        /**
         * AsyncTask calls this on the main thread, so the callback may touch views; a null
         * callback throws here.
         */
        @Override
        public void onPostExecute(Bitmap downloadedBitmap) {
            // 完了時に画像を渡す
            this.callback.onLoaded(key, downloadedBitmap);
        }
    }
}
