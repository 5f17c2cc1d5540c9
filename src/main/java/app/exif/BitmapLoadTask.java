/*
 * Loads one image at a time on an AsyncTask thread for a list of content URIs, and keeps only the
 * most recent result for the UI. start copies the URIs, sets running and launches the task.
 * enqueue replaces any queued request with the newest one and wakes the worker through the pending
 * flag. doInBackground pops each request, decodes it, stores it as lastResult and publishes
 * progress, which becomes a handler message; it sleeps on this object's monitor while nothing is
 * pending and ends once stop sets stopped, notifies and cancels. loadBitmap is a separate
 * synchronous path with a per-index SoftReference cache and EXIF rotation.
 */
package app.exif;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;

/**
 * Loads the bitmap in background.
 */
public class BitmapLoadTask extends AsyncTask<Object, Object, Object> {
    /**
     * Load Request.
     */
    public static final class LoadRequest {
        /** インデックス */
        public int index;

        /** 幅 */
        public int width;

        /** 高さ */
        public int height;

        /** 画像生成の基準 */
        public int mode;
    }

    /**
     * Cached bitmap.
     */
    public static final class CachedBitmap {
        /** インデックス */
        public int index;

        /** 回転済みならtrue */
        public boolean rotated;

        /** キャッシュ画像 */
        public Bitmap bitmap;
    }

    // 停止指示
    public boolean stopped;

    // 保留中
    public boolean pending;

    // 実行中の場合はtrue
    public boolean running;

    // Activity
    public PrinterConnectActivity activity;

    // Handler
    public Handler handler;

    // 画像読み込み要求
    public Stack<LoadRequest> requests;

    // URIのリスト
    public ArrayList<Uri> uris;

    // Lastの回転済み結果
    public CachedBitmap lastResult;

    // Legacy Mode..
    public boolean legacy;

    // Bitmap Cache
    public HashMap<Integer, SoftReference<Bitmap>> cache;

    // Path given to the loader
    public String storagePath;

    // ERROR
    private static final int STATUS_ERROR_OCCURED = 2;

    // 画像更新
    private static final int STATUS_IMAGE_UPDATED = 1;

    /**
     * Creates the request stack, URI list and cache that start, enqueue and loadBitmap use;
     * handler and activity stay null until start.
     */
    public BitmapLoadTask() {
        handler = null;
        requests = new Stack<>();
        uris = new ArrayList<>();
        lastResult = null;
        legacy = false;
        cache = new HashMap<>();
        storagePath = null;
    }

    // Creates an instance without initializing its fields.
    public BitmapLoadTask(int ignored) {
    }

    /**
     * Runs on the calling thread inside executeOnExecutor, before doInBackground, and resets the
     * stop and pending flags.
     */
    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        this.stopped = false;
        synchronized (this) {
            // ペンディングフラグの初期化
            this.pending = false;
        }
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // 実行中の場合のみループ
        if (!running) {
            // start sets running before execution; without it the worker returns FALSE at once.
            return Boolean.FALSE;
        }
        // Outer loop: drain all queued requests, then wait; this repeats until stopped is set.
        while (!stopped) {
            // リクエストが存在如何に関わらず、ループ
            while (true) {
                // 画像読み込みキューが0の場合は抜ける
                if (requests.size() == 0) {
                    break;
                }
                // 停止指示があった場合はtrueを返却して終了
                if (stopped) {
                    // A stop seen between requests ends the worker with TRUE rather than a failure
                    // value.
                    return Boolean.TRUE;
                }
                // 画像読み込みキューの先頭をPOP
                LoadRequest request;
                // The size check above is unsynchronized, so the pop re-checks under the lock and
                // a null result just loops again.
                synchronized(this) {
                    request = requests.size() == 0 ? null : requests.pop();
                }

                if (request == null) {
                    continue;
                }
                // 結果格納Bitmap
                Bitmap bitmap = null;

                // Is rotateed?
                boolean rotated = false;

                // Legacy mode decodes inline and also applies EXIF orientation; the other branch
                // delegates to loadRequest, which does not rotate.
                if (legacy) {
                    try {
                        ContentResolver cr = activity.getContentResolver();
                        app.bitmap.BitmapLoader loader = new app.bitmap.BitmapLoader(cr, uris.get(request.index), storagePath);
                        // Mode 0 decodes directly with loadSized; every other mode goes through
                        // decodeBlocking with a SizedCreator. enqueue only accepts non-negative
                        // modes.
                        switch (request.mode) {
                            case 0:
                                bitmap = loader.loadSized(request.width, request.height);
                                break;
                            default:
                                bitmap = app.bitmap.BitmapLoader.decodeBlocking(new app.bitmap.SizedCreator(loader, request.width, request.height));
                                break;
                        }
                        if (bitmap != null) {
                            // Orientation is read from a second stream on the same URI; if that
                            // read throws, the catch below drops the decoded bitmap and the whole
                            // task ends with FALSE.
                            int orientation = readOrientation(request.index);
                            if (orientation != ExifInterface.ORIENTATION_UNDEFINED &&
                                    orientation != ExifInterface.ORIENTATION_NORMAL) {
                                Matrix m = BitmapLoadTask.orientationMatrix(orientation);
                                // createBitmap returns a transformed copy, e.g. a 400x300 image
                                // tagged ROTATE_90 becomes 300x400.
                                bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                        bitmap.getWidth(), bitmap.getHeight(), m, true);
                            }
                        }
                        // ビットマップ無効の場合はエラーアイコンを取得
                        if (bitmap == null) {
                            // A null decode is replaced by the platform delete icon so the UI
                            // still gets an image; only a real decode is marked rotated, even when
                            // its orientation was NORMAL.
                            bitmap = BitmapFactory.decodeResource(activity.getResources(),
                                    android.R.drawable.ic_delete);
                        } else {
                            rotated = true;
                        }
                    } catch (OutOfMemoryError e) {
                        bitmap = null;
                        System.gc();
                    } catch (Exception e) {
                        bitmap = null;
                        System.gc();
                    }
                    if (bitmap == null) {
                        // Any failure in this branch ends the worker with FALSE, which
                        // onPostExecute reports as STATUS_ERROR_OCCURED unless the activity is
                        // finishing.
                        return Boolean.FALSE;
                    }
                    // ビットマップをキャッシュします。
                    storeResult(request.index, bitmap, rotated);
                }
                else {
                    // 画像読み込み処理を実行します。
                    if (!loadRequest(request)) {
                        return Boolean.FALSE;
                    }
                }
                // ステータスを更新します。
                publishProgress();
            }
            // リクエストが無い場合は保留します。
            try {
                // Blocks until enqueue sets pending or stop sets stopped; the loop re-checks after
                // each wakeup, and pending is consumed so the next wait blocks again. cancel(true)
                // from stop interrupts this wait, and the outer loop then sees stopped.
                synchronized (this) {
                    while (!pending && !stopped) {
                        this.wait();
                    }
                    pending = false;
                }
            } catch (InterruptedException ex) {
                // Nop
            }
        }
        return Boolean.TRUE;
    }

    /**
     * 画像読み込みリクエストを処理します。
     * @param request リクエスト
     * @return 処理結果
     */
    public boolean loadRequest(LoadRequest request) {
        // Same decode rules as the legacy branch without the EXIF step: a real decode is stored
        // with rotated true, a null decode becomes the delete icon with rotated false. Only an
        // OutOfMemoryError or exception leaves bitmap null and makes this return false.
        Bitmap bitmap = null;
        boolean rotated = false;
        try {
            app.bitmap.BitmapLoader loader = new app.bitmap.BitmapLoader(activity.getContentResolver(), uris.get(request.index), storagePath);
            switch (request.mode) {
                case 0:
                    bitmap = loader.loadSized(request.width, request.height);
                    break;
                default:
                    bitmap = app.bitmap.BitmapLoader.decodeBlocking(new app.bitmap.SizedCreator(loader, request.width, request.height));
                    break;
            }
            // ビットマップ無効の場合はエラーアイコンを取得
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(activity.getResources(),
                        android.R.drawable.ic_delete);
            } else {
                rotated = true;
            }
        }
        catch (OutOfMemoryError e) {
            System.gc();
        }
        catch (Exception e) {
            System.gc();
        }

        if (bitmap == null) {
            return false;
        }

        // ビットマップをキャッシュします。
        storeResult(request.index, bitmap, rotated);
        return true;
    }

    /**
     * Runs on the UI thread for each publishProgress and forwards STATUS_IMAGE_UPDATED; nothing is
     * sent once stopped or without a handler.
     */
    @Override
    public final void onProgressUpdate(Object[] values) {
        if (!stopped && handler != null) {
            // メッセージ送信
            handler.sendEmptyMessage(STATUS_IMAGE_UPDATED);
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        Boolean boolResult = (Boolean) result;
        super.onPostExecute(boolResult);
        // 実行状態をクリア
        synchronized (this) {
            // Clearing running makes isRotated and getCachedBitmap return false and null from now
            // on, and later enqueue calls are ignored.
            running = false;
            requests.clear();
        }
        // 処理終了
        if (!boolResult &&
                !activity.isFinishing() && handler != null) {
            // メッセージ送信
            handler.sendEmptyMessage(STATUS_ERROR_OCCURED);
        }
    }

    /**
     * AsyncTask calls this instead of onPostExecute after stop cancels the task, so no error
     * message is sent.
     */
    @Override
    public final void onCancelled() {
        super.onCancelled();
        // リクエストクリア
        synchronized (this) {
            // 実行状態をクリア
            running = false;
            requests.clear();
        }
    }

    /**
     * 画像の回転状態を問い合わせます。
     * @param index インデックス
     * @return 回転済みならtrue
     */
    public final synchronized boolean isRotated(int index) {
        // Only the single most recent result is kept: after index 3 is stored, isRotated(3) gives
        // its flag and isRotated(2) is false.
        if (!running || lastResult == null) {
            return false;
        }
        return (index == lastResult.index && lastResult.rotated);
    }

    /**
     * 直近の読み込み済みイメージを取得します。
     * @param index インデックス
     * @return 画像
     */
    public final synchronized Bitmap getCachedBitmap(int index) {
        if (!running || lastResult == null) {
            return null;
        }
        // Returns the same bitmap object stored by storeResult, and only for its own index.
        return (index == lastResult.index ? lastResult.bitmap : null);
    }

    /**
     * 読み込み結果を保持します。
     * @param index インデックス
     * @param bitmap 画像
     * @param rotated 回転済みならtrue
     */
    public final synchronized void storeResult(int index, Bitmap bitmap, boolean rotated) {
        // Synchronized with the two readers so they never see a half-filled result; each call
        // replaces the previous one.
        CachedBitmap result = new CachedBitmap();
        lastResult = result;
        result.index = index;
        result.bitmap = bitmap;
        result.rotated = rotated;
    }

    /**
     * Starts.
     * @param context アクティビティコンテキスト
     * @param h ハンドラ
     * @param srcUris 画像URI一覧
     */
    public void start(Activity context, Handler h, ArrayList<Uri> srcUris) {
        // The context must be a PrinterConnectActivity or this cast throws ClassCastException.
        this.activity = (PrinterConnectActivity) context;
        // ハンドラー設定
        this.handler = h;
        // URI設定
        uris.clear();
        // The URIs are copied into this task's own list, so later changes to srcUris do not shift
        // the indexes that requests use.
        for (int i = 0; i < srcUris.size(); i++) {
            uris.add(srcUris.get(i));
        }
        // リクエストキューを初期化
        requests.clear();
        // 開始フラグを設定
        running = true;

        // An AsyncTask runs only once, so calling start again on this instance throws
        // IllegalStateException here.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 読み込みを停止します。
     */
    public final void stop() {
        if (!running) {
            return;
        }
        try {
            synchronized (this) {
                // The check under the lock makes repeat calls return early, so notify and cancel
                // run once.
                if (stopped) {
                    return;
                }
                stopped = true;
                this.notifyAll();
            }
        } catch (Exception e) {
            // Nop.
        }
        if (!isCancelled()) {
            // cancel(true) interrupts the worker thread, ending any wait in doInBackground, and
            // leads to onCancelled instead of onPostExecute.
            cancel(true);
        }
    }

    /**
     * イメージを読み込みます。
     * @param index インデックス
     * @param width 幅
     * @param height 高さ
     * @param mode 生成モード
     */
    public final void enqueue(int index, int width, int height, int mode) {
        synchronized(this) {
            if (!running) {
                return;
            }
            // Invalid requests are dropped silently: negative index or mode, or a zero or negative
            // size.
            if (index < 0 || width <= 0 || height <= 0 || mode < 0) {
                return;
            }
            // リクエスト追加
            LoadRequest request = new LoadRequest();
            request.index = index;
            request.width = width;
            request.height = height;
            request.mode = mode;
            // Clearing first keeps at most one request: enqueue(1, ...) then enqueue(2, ...)
            // before the worker pops loads only index 2.
            requests.clear();
            requests.push(request);
        }

        try {
            synchronized (this) {
                // ペンディング設定
                pending = true;
                this.notifyAll();
            }
        } catch (Exception e) {
            // Nop.
        }
    }

    /**
     * ビットマップを読み込み、キャッシュします。
     * @param index インデックス
     * @param width 幅
     * @param height 高さ
     * @return 画像
     */
    public final Bitmap decodeAndCache(int index, int width, int height) {
        // Always decodes with loadSized and stores the result only when its index has no entry
        // yet, so the first stored bitmap for an index is kept whatever width and height later
        // calls pass.
        app.bitmap.BitmapLoader loader = new app.bitmap.BitmapLoader(activity.getContentResolver(), uris.get(index), storagePath);
        Bitmap bitmap = loader.loadSized(width, height);
        if (bitmap == null) {
            return null;
        }
        Integer key = index;
        if (!cache.containsKey(key)) {
            cache.put(key, new SoftReference<>(bitmap));
        }
        return bitmap;
    }

    /**
     * キャッシュまたは読み込みで画像を取得し、Orientationに従って回転します。
     * @param index インデックス
     * @param width 幅
     * @param height 高さ
     * @return 画像 (メモリ不足時はエラーアイコン、失敗時はnull)
     */
    public final Bitmap loadBitmap(int index, int width, int height) {
        // The index is checked only against the list size; a negative index fails in the list
        // lookup and ends in the Exception branch as null.
        ArrayList<Uri> uris = this.uris;
        if (uris == null || activity == null) {
            return null;
        }
        if (uris.size() <= index) {
            return null;
        }
        try {
            // キャッシュから取得
            Bitmap bitmap = null;
            // A cached bitmap is reused while its soft reference is uncleared; otherwise the image
            // is decoded again.
            SoftReference<Bitmap> reference = cache.get(index);
            if (reference != null) {
                bitmap = reference.get();
            }
            if (bitmap == null) {
                bitmap = decodeAndCache(index, width, height);
            }
            if (bitmap == null) {
                return null;
            }
            int orientation = readOrientation(index);
            if (orientation != ExifInterface.ORIENTATION_UNDEFINED &&
                    orientation != ExifInterface.ORIENTATION_NORMAL) {
                Matrix m = BitmapLoadTask.orientationMatrix(orientation);
                // The cached bitmap stays unrotated; each call makes a fresh rotated copy.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), m, true);
            }
            return bitmap;
        } catch (OutOfMemoryError e) {
            System.gc();
            // Memory exhaustion returns the delete icon; any other exception returns null.
            return BitmapFactory.decodeResource(activity.getResources(),
                    android.R.drawable.ic_delete);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns a matrix of orientation.
     * @param ori Orientation translated from EXIF.
     * @return Orientation matrix.
     */
    @NonNull
    public static Matrix orientationMatrix(int ori) {
        // Unlisted values, including UNDEFINED and NORMAL, leave rotate 0 and no flip, giving an
        // identity matrix.
        int rotate = 0;
        boolean xflip = false;

        switch (ori) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;

            case ExifInterface.ORIENTATION_TRANSPOSE:
                rotate = 270;
                xflip = true;
                break;

            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                rotate = 180;
                xflip = true;
                break;

            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                xflip = true;
                break;

            case ExifInterface.ORIENTATION_TRANSVERSE:
                rotate = 90;
                xflip = true;
                break;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        if (xflip) {
            // The flip scales y by -1 after the rotation. For FLIP_HORIZONTAL, rotating 180 maps
            // (x, y) to (-x, -y) and the flip gives (-x, y), a mirror across the vertical axis.
            matrix.postScale(1f, -1f);
        }
        return matrix;
    }

    /** The EXIF orientation of the image at index, read from a stream that is closed afterwards. */
    private int readOrientation(int index) throws IOException {
        // A missing orientation tag reads as ORIENTATION_NORMAL, which both callers treat as no
        // rotation.
        InputStream is = activity.getContentResolver().openInputStream(uris.get(index));
        try {
            ExifInterface ei = new ExifInterface(is);
            return ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } finally {
            is.close();
        }
    }
}
