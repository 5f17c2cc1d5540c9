/*
 * Shows one image from a Uri on an ImageSurfaceView, decodes it on a background HandlerThread, and
 * keeps the visible region so it can be exported as a PrintJob and restored later. showImageData
 * or a lifecycle restore records the Uri, orientation and saved frame. reloadImage counts a
 * pending load and posts an ImageLoadTask, which reads the full image size, decodes a bitmap for
 * the view size and posts LoadSuccess or LoadFailure to the main thread. pendingLoads is shared
 * between threads under the fragment's monitor and lets only the newest queued load finish.
 * isSurfaceReady together with LayoutWatcher.ready gates every frame computation. The visible
 * region travels in full-image pixels: computeDisplayedRect produces it on pause or export, and
 * restoreFrameRect converts it back after a reload, resize or resume.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcelable;
import android.os.Process;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import ac.DialogFactory;
import ad.PrintJob;
import bd.ImageDecoder;
import cc.ViewerGestureListener;
import cc.ViewerScaleListener;
import cc.ViewerTouchListener;
import xc.AppConstants;

import java.io.InputStream;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper.ImageSurfaceView;

/**
 * State is kept in instance fields rather than in the view, so it outlives onDestroyView;
 * onCreateView pushes bitmap, matrix, aspect ratio and orientation back into each new
 * ImageSurfaceView.
 */
public class PreviewViewerFragment extends Fragment {

    /**
     * 表示イメージ<br>
     * このクラスライフサイクルと同じインスタンス
     */
    public Bitmap bitmap = null;

    /**
     * 画像データ<br>
     * ペンディングとして或いは復元情報を保持する
     */
    public Uri imageUri = null;

    /**
     * イメージ表示フレーム
     */
    public ImageSurfaceView surfaceView = null;

    /**
     * プログレスバー
     */
    public ProgressBar progressBar = null;

    /**
     * 遅延処理用のイメージフレーム<br>
     * OnPause/OnResumeの前後で状態を保持する
     */
    public RectF pendingFrame = null;

    /**
     * イメージ自体をフレームに対して変換する際のマトリクス
     */
    public Matrix imageMatrix = null;

    /**
     * 拡大率
     */
    public float scale = 0.0F;

    /**
     * アスペクト比<br>
     * ペンディングとして保持
     */
    public float aspectRatio = 0.0F;

    /**
     * 回転情報<br>
     * ペンディングとして保持
     */
    public int orientation = -1;

    /**
     * フィッティングモード
     */
    public int fitMode = 65535;

    /**
     * Activity と接続されているか
     */
    public boolean attached = false;

    /**
     * レイアウト監視用
     */
    public LayoutWatcher layoutWatcher = null;

    /**
     * イメージ境界（イメージ自体の幅）
     */
    public RectF imageBounds = null;

    /**
     * 表示イメージ境界（読み込んだビットマップの幅）
     */
    public RectF viewBounds = null;

    /**
     * イメージフレーム
     */
    public RectF frameRect = null;

    /**
     * 保存フレーム
     */
    public RectF savedFrameRect = null;

    /**
     * 最終イメージフレーム
     */
    public RectF lastFrameRect = null;

    /**
     * ジェスチャーイベント
     */
    public ScaleGestureDetector scaleDetector = null;
    /**
     * Both detectors are created in onCreateView with listeners that receive this fragment; quick
     * scale is turned off on the scale detector.
     */
    public GestureDetector gestureDetector = null;

    /**
     * イメージロード要求
     */
    public boolean loadRequested = false;

    /**
     * マトリクス操作アニメーション
     */
    public ValueAnimator matrixAnimator = null;

    /**
     * イメージロードスレッド
     */
    public HandlerThread loadThread = null;

    /**
     * 未処理イメージロード数<br>
     * 同時ロード数を制限するために利用する
     */
    public int pendingLoads = 0;

    /**
     * 表示イメージ変換取得<br>
     * イメージ規模変換をイメージ表示規模行列に変換する
     */
    public MatrixProvider matrixProvider = new FrameMatrixProvider();

    public static final int DEFAULT_INDEX = 0;

    /**
     * 最適化
     * フレームにマトリクスを合わせる
     */
    public final void resetToFrame() {
        // 表示フレームを取得
        this.frameRect = ((FrameMatrixProvider) matrixProvider).currentFrame();
        // フレームから計算した適切なマトリクスを適用する
        this.applyMatrix(((FrameMatrixProvider) matrixProvider).computeFitMatrix());
        // 拡大率を初期化
        this.scale = 1.0F;
    }

    /**
     * 最適化
     * フレームにマトリクスをアニメーションさせる
     */
    public final void animateToFrame() {
        // イメージマトリクスがまだ準備出来てない
        if (this.imageMatrix == null) {
            // Matrix の最適化を行う
            this.resetToFrame();
        }
        // 表示フレーム情報を取り出す
        this.frameRect = ((FrameMatrixProvider) matrixProvider).currentFrame();
        // Matrixにアニメーションを行う
        this.animateMatrix(((FrameMatrixProvider) matrixProvider).computeFitMatrix());
        // 拡大率を1に戻す
        this.scale = 1.0F;
    }

    /**
     * 準備完了の判定
     *
     * @return 準備完了ならtrue
     */
    public boolean isSurfaceReady() {
        // A positive pendingLoads means a decode is queued or running, so the shown content may be
        // about to change; every frame, restore and export path checks this first.
        if (this.pendingLoads == 0) {
            // Surface が無いか、Bitmap がセットされていなければ何もしない
            if (this.surfaceView != null && this.surfaceView.bitmap != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * マルチスレッドによるイメージ読み込み
     */
    public class ImageLoadTask implements Runnable {

        public Handler handler;

        // ロードしたイメージ
        public Bitmap loadedBitmap = null;


        @Override
        public void run() {
            // The view size is read on the loader thread; a width or height of 0, including when
            // surfaceView is null, makes the task give up below.
            int width = 0;
            if (surfaceView != null) {
                width = surfaceView.getWidth();
            }
            int height = 0;
            if (surfaceView != null) {
                height = surfaceView.getHeight();
            }

            synchronized (PreviewViewerFragment.this) {
                // Only the newest request decodes: with two loads queued, the first task sees 2,
                // lowers the count to 1 and returns, and the second sees 1 and proceeds. A
                // zero-sized view also drops the request without a failure dialog; a later layout
                // change that gives the view a size makes LayoutWatcher call reloadImage again.
                if (pendingLoads >= 2 || width < 1 || height < 1) {
                    --pendingLoads;

                    return;
                }
            }

            // 描画スレッドのためメインスレッドのHandlerを取得
            handler = new Handler(Looper.getMainLooper());
            // Results go to the main looper because LoadSuccess and LoadFailure change views and
            // show a dialog.
            try {
                // イメージファイル情報の読み込み
                readImageBounds();
                // Without a surface nothing is decoded, so loadedBitmap stays null and the failure
                // dialog is posted further down.
                if (surfaceView == null) {
                    int logLevel = AppConstants.logLevel;
                } else {
                    try {
                        // イメージの読み込み
                        ImageDecoder decoder = new ImageDecoder(getActivity().getContentResolver(), imageUri);

                        // The request carries the current view size, so viewBounds (the decoded
                        // bitmap) may differ from imageBounds (the source); computeDisplayedRect
                        // and restoreFrameRect scale by the ratio between the two.
                        ImageDecoder.DecodeRequest request = new ImageDecoder.DecodeRequest(decoder, width, height);
                        loadedBitmap = decoder.decode(request);
                    } catch (Exception e) {
                        // A decode exception ends the task with the error dialog, whose dismissal
                        // finishes the activity.
                        handler.post(new LoadFailure());

                        return;
                    }
                }
            } catch (Exception e) {
                handler.post(new LoadFailure());

                return;
            }

            // On success the count is lowered under the same lock as the check above; if another
            // request was queued meanwhile, this bitmap is not shown and the display is left to
            // the newer task.
            if (loadedBitmap != null) {
                int remaining;
                synchronized (PreviewViewerFragment.this) {
                    remaining = --pendingLoads;
                }

                // リクエストが全て終わっていれば描画する
                if (remaining == 0) {
                    handler.post(new LoadSuccess());
                }
            } else {
                handler.post(new LoadFailure());
            }
        }

        /**
         * イメージ情報の読み込み
         */
        public final void readImageBounds() throws Exception {
            // イメージの大きさだけを読み込むようにオプションを設定する
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // inJustDecodeBounds makes decodeStream fill only outWidth and outHeight without
            // allocating pixels, so imageBounds records the full-resolution size of the source.
            opt.inJustDecodeBounds = true;
            InputStream is = null;
            try {
                // イメージを開きなおす
                is = getActivity().getContentResolver().openInputStream(imageUri);
                // イメージの大きさを取得する
                BitmapFactory.decodeStream(is, null, opt);
                // ストリームを閉じる
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                throw e;
            }

            // イメージ境界を設定
            imageBounds = new RectF(0.0F, 0.0F, (float) opt.outWidth, (float) opt.outHeight);
        }

        /**
         * LoadFailure
         */
        private class LoadFailure implements Runnable {
            public LoadFailure() {
            }

            @Override
            public void run() {
                // 読み込みエラーダイアログを表示する
                if (getFragmentManager() != null) {
                    // getFragmentManager is null once the fragment is detached, and the dialog is
                    // then skipped.
                    new LoadErrorDialogFragment().show(getFragmentManager(), null);
                }
            }
        }

        /**
         * LoadSuccess
         */
        private class LoadSuccess implements Runnable {
            public LoadSuccess() {
            }

            @Override
            public void run() {
                // イメージを update する
                surfaceView.bitmap = loadedBitmap;
                // setImageData runs after surfaceView.bitmap is assigned because captureFrameRects
                // and restoreFrameRect inside it require isSurfaceReady, which checks that bitmap.
                setImageData();
                progressBar.setVisibility(View.GONE);
            }

            /**
             * イメージデータを設定する
             */
            private void setImageData() {
                // 読み込んだビットマップの境界を設定する
                viewBounds = new RectF(0.0F, 0.0F, (float) loadedBitmap.getWidth(), (float) loadedBitmap.getHeight());

                // recycle
                if (bitmap != null && bitmap != loadedBitmap) {
                    // The old bitmap is recycled only when a different one replaces it; a repeat
                    // delivery of the same object leaves it intact.
                    bitmap.recycle();
                }
                bitmap = loadedBitmap;

                // imageMatrix を設定する
                imageMatrix = new Matrix();
                // A fresh identity matrix is shared with the surface; applyMatrix later replaces
                // both references together.
                surfaceView.imageMatrix = imageMatrix;

                // frameRect 等の情報を更新する
                captureFrameRects();
                // 復元フレームが有るなら復元する
                if (pendingFrame != null) {
                    // A frame saved by onPause or carried in a PrintJob is restored; otherwise the
                    // bitmap is fitted to the frame according to fitMode.
                    restoreFrameRect(pendingFrame);
                } else {
                    // イメージをフレームに合わせる
                    resetToFrame();
                }

                // reloadImage hid the surface; it is shown again only once bitmap and matrix
                // match.
                surfaceView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * イメージをロードする
     */
    public final void reloadImage() {
        // 自身が既に閉じているなら、何もしない
        if (this.getView() == null) {
            // A call from onCreate lands here before any view exists; onResume then finds no
            // surface bitmap and reloads.
            return;
        }

        // ロードスレッドが無い場合
        if (loadThread == null) {
            // loadThread is created in onCreate after the showImageData calls made there.
            return;
        }

        // The request is counted before it is posted, so the task's own check in run includes
        // itself.
        synchronized (this) {
            // リクエスト数を１足す
            ++pendingLoads;
        }

        progressBar.setVisibility(View.VISIBLE);
        // Clearing the surface bitmap keeps isSurfaceReady false until LoadSuccess sets the new
        // one.
        surfaceView.bitmap = null;
        surfaceView.setVisibility(View.INVISIBLE);

        Looper looper = this.loadThread.getLooper();
        // HandlerThread.getLooper returns null when the thread is not alive, for example after
        // onDetach quits it; the request is then dropped.
        if (looper != null) {
            Handler loadHandler = new Handler(looper);
            loadHandler.post(new ImageLoadTask());
        } else {
            int logLevel = AppConstants.logLevel;
        }
    }

    /**
     * パラメータを設定する
     *
     * @param matrix 設定マトリクス
     */
    public final void applyMatrix(Matrix matrix) {
        // The matrix is copied so the caller may change or reuse its own matrix afterwards; this
        // fragment and the surface share the copy.
        this.imageMatrix = new Matrix(matrix);

        this.surfaceView.imageMatrix = this.imageMatrix;

        this.surfaceView.redraw();
    }

    /**
     * 画像情報を出力する
     *
     * @return 画像情報 PrintJob
     */
    public PrintJob buildImageData() {
        // Returns null while a load is pending or nothing is shown, and onSaveInstanceState stores
        // that null as it is.
        if (!isSurfaceReady()) {
            return null;
        }

        // The frame is in full-image pixels, the same space that restoreFrameRect expects when the
        // job comes back through showImageData.
        return new PrintJob(imageUri, true, this.computeDisplayedRect(), orientation);
    }

    /**
     * アスペクト比を設定する
     *
     * @param aspectRatio 設定アスペクト比
     */
    public void setAspectRatio(float aspectRatio) {
        // 回転方向に合わせてアスペクト比の修正を行う
        if ((this.orientation == 0) && (aspectRatio > 1.0F)) {
            // Orientation 0 forces a ratio of at most 1 and orientation 1 a ratio of at least 1:
            // with orientation 0, 1.5 becomes 1/1.5 ≈ 0.667 while 0.667 is kept. Other
            // orientations keep the value as given.
            aspectRatio = 1.0F / aspectRatio;
        } else if ((this.orientation == 1) && (aspectRatio < 1.0F)) {
            aspectRatio = 1.0F / aspectRatio;
        }

        // 主にペンディングとして保存
        this.aspectRatio = aspectRatio;

        // フレームのアスペクト比の変更を行う
        if (this.surfaceView != null) {
            // The stored ratio is also applied by onCreateView when the surface is recreated.
            this.surfaceView.setAspectRatio(this.aspectRatio);

            // 回転情報を更新する
            this.surfaceView.updateOrientation(orientation);

            // 遷移完了済みなら即時
            if (isSurfaceReady() && this.layoutWatcher.ready) {
                // With a loaded image and a laid-out view, the frame is read again and the image
                // animates to fit it; otherwise any saved frame is dropped, so the next load fits
                // afresh.
                this.captureFrameRects();
                this.animateToFrame();
            }

            // でなければ無効
            else {
                this.pendingFrame = null;
            }
        }
    }

    /**
     * 矩形情報を保存する
     */
    public final void captureFrameRects() {
        // 画像読み込み完了後の処理
        if (isSurfaceReady() && this.layoutWatcher.ready) {
            // frameRect is the on-screen fit target; savedFrameRect and lastFrameRect are separate
            // copies, so changing one leaves the other and the surface's rect untouched.
            this.frameRect = ((FrameMatrixProvider) matrixProvider).currentFrame();
            this.savedFrameRect = new RectF(this.surfaceView.getFrameRect());
            this.lastFrameRect = new RectF(this.surfaceView.getFrameRect());
        }
    }

    /**
     * 画像情報を表示する
     *
     * @param data 画像データ PrintJob
     */
    public void showImageData(@NonNull PrintJob data) {
        // ビューに関連付けられてなければ pending に遷移させる
        if (!this.attached) {
            // 直接のセットアップは許されていない
            Bundle args = getArguments();
            // Before onAttach the data is stored in the arguments under the key onCreate reads, so
            // it is applied once the fragment is created.
            if (args == null) {
                args = new Bundle();
            }

            // 復帰用データを登録する
            args.putParcelable("ViewerFragment.ARGS_IMAGE_DATA", data);

            this.setArguments(args);

            return;
        }

        // 単に回転させる
        if ((this.imageUri != null) && (this.imageUri == data.uri)) {
            // 単に回転させる
            this.applyOrientation(data.orientation);

            // 復元フレームの更新
            this.pendingFrame = data.frame;
        }
        // あるいは初期化/ロードを含んでセットアップする
        else {
            // 情報を更新する
            this.imageUri = data.uri;
            // A different Uri drops both bitmap references, so nothing of the old image is drawn
            // or exported while the new one loads.
            this.bitmap = null;
            if (this.surfaceView != null) {
                this.surfaceView.bitmap = null;
            }

            // 回転情報の更新
            this.applyOrientation(data.orientation);

            // 復元フレームの更新
            this.pendingFrame = data.frame;

            // 画像ロード
            this.reloadImage();
        }
    }

    /**
     * 指定の回転方向でイメージを回転させる<br>
     * イメージが回転された場合は {@link ImageSurfaceView#updateOrientation(int)} にて回転される
     *
     * @param orientation 回転方向
     */
    public void applyOrientation(int orientation) {
        // The orientation is stored first so that a surface created later picks it up in
        // onCreateView.
        this.orientation = orientation;

        // 即時的に回転をかける
        if (this.surfaceView != null) {
            // 回転状態が変化した場合
            if (this.surfaceView.updateOrientation(orientation)) {
                // 回転後の適切位置へ変更する
                if (isSurfaceReady() && this.layoutWatcher.ready) {
                    // Only a real orientation change on the surface triggers a refit; if the image
                    // or layout is not ready, the saved frame is dropped instead.
                    this.captureFrameRects();
                    this.animateToFrame();
                }

                // 復元情報は無効化される
                else {
                    this.pendingFrame = null;
                }
            }
        }
    }

    /**
     * フレームの復元を行う
     *
     * @param frame 復元フレーム
     */
    public final void restoreFrameRect(RectF frame) {
        // Needs a loaded image, a laid-out view, and frameRect set by captureFrameRects; otherwise
        // the frame is kept in pendingFrame for LoadSuccess, onResume or the layout listener.
        if (this.isSurfaceReady() && this.layoutWatcher.ready) {
            // 拡大率を復元する
            if (this.fitMode == 2) {
                // 縦幅を優先で計算するケース
                if ((float) (this.imageBounds.height() / this.frameRect.height()) >
                        (float) (this.imageBounds.width() / this.frameRect.width())) {
                    // scale is the full-image size divided by the restored frame size along one
                    // axis, chosen by comparing image-to-frame ratios. Example for fitMode 2 with
                    // image 4000x3000 and frame 400x400: 7.5 > 10 is false, so scale = 3000 /
                    // saved frame height, and a 1500-tall saved frame gives 2. fitMode 1 picks the
                    // opposite axis for the same comparison, and other modes leave scale as it
                    // was.
                    this.scale = this.imageBounds.width() / frame.width();
                }
                // 横幅を優先で計算するケース
                else {
                    this.scale = this.imageBounds.height() / frame.height();
                }
            } else if (this.fitMode == 1) {
                // 縦幅を優先で計算するケース
                if ((float) (this.imageBounds.height() / this.frameRect.height()) >
                        (float) (this.imageBounds.width() / this.frameRect.width())) {
                    this.scale = this.imageBounds.height() / frame.height();
                }
                // 横幅を優先で計算するケース
                else {
                    this.scale = this.imageBounds.width() / frame.width();
                }
            }

            // 矩形をサーフェイスにマッピングする
            frame.right /= (float) (this.imageBounds.width() / this.viewBounds.width());
            // The frame arrives in full-image pixels and is divided by the image-to-bitmap ratio
            // on each axis to give bitmap pixels: with an image 4000 wide and a bitmap 1000 wide,
            // left 800 becomes 200. The passed RectF is changed in place.
            frame.left /= (float) (this.imageBounds.width() / this.viewBounds.width());
            frame.top /= (float) (this.imageBounds.height() / this.viewBounds.height());
            frame.bottom /= (float) (this.imageBounds.height() / this.viewBounds.height());

            // 現在の矩形から復帰させる矩形へのマッピング
            Matrix matrix = new Matrix();
            // setRectToRect with CENTER maps the on-screen frame into the wanted bitmap region
            // while keeping the aspect ratio. Its inverse scales that region to cover the frame,
            // centred on it, which is what the image matrix has to do.
            matrix.setRectToRect(this.frameRect, frame, Matrix.ScaleToFit.CENTER);
            // 逆行列にする
            Matrix invert = new Matrix();
            matrix.invert(invert);
            // 復帰用の行列を適用する
            this.applyMatrix(invert);
            // The saved frame is used once; onPause stores a fresh one.
            this.pendingFrame = null;
        } else {
            // 復帰行列をセットする
            this.pendingFrame = frame;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // attached decides whether showImageData applies data directly or stores it in the
        // arguments.
        this.attached = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // データを復元させる
        Bundle arguments = this.getArguments();
        // Arguments are applied first and saved state second, so after recreation the saved
        // PrintJob and its frame win. No view exists yet, so these calls only record Uri,
        // orientation and frame, and loading starts in onResume.
        if (arguments != null) {
            Parcelable parcelable = arguments.getParcelable("ViewerFragment.ARGS_IMAGE_DATA");
            if (parcelable instanceof PrintJob) {
                // イメージ情報の更新
                this.showImageData((PrintJob) parcelable);
            }
        }
        if (savedInstanceState != null) {
            Parcelable parcelable = savedInstanceState.getParcelable("ViewerFragment.KEY_IMAGE_DATA");
            if (parcelable instanceof PrintJob) {
                // イメージ情報の更新
                this.showImageData((PrintJob) parcelable);
            }
        }

        // スレッドの開始
        loadThread = new HandlerThread("ImageLoadThread", Process.THREAD_PRIORITY_BACKGROUND);
        // Started before any load can be posted, because reloadImage drops requests while
        // loadThread is null.
        loadThread.start();

        // アニメーションの準備
        this.matrixAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        // One animator is reused by animateMatrix, which replaces its update listener on each
        // call.
        this.matrixAnimator.setDuration(300L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // View の生成
        View view;
        // is_tablet selects the tablet layout; both layouts must contain the surface and progress
        // bar ids used below.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            view = inflater.inflate(R.layout.fragment_viewer_tablet, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_viewer, container, false);
        }

        // 関連付け
        this.surfaceView = (ImageSurfaceView) view.findViewById(R.id.viewer_fragment_main_view);

        // イメージの再セットアップ
        this.surfaceView.bitmap = this.bitmap;

        // マトリクスの再セットアップ
        this.surfaceView.imageMatrix = this.imageMatrix;

        // アスペクト比のセットアップ
        this.surfaceView.setAspectRatio(this.aspectRatio);

        // 拡大のモードを設定
        this.surfaceView.setTrimmingEnabled(true);

        // 向きの復元
        this.surfaceView.updateOrientation(this.orientation);
        this.surfaceView.setZOrderOnTop(false);

        // プログレスバーの生成
        this.progressBar = (ProgressBar) view.findViewById(R.id.viewer_fragment_progress_bar);
        this.progressBar.setVisibility(View.GONE);

        // レイアウト変更監視を追加
        layoutWatcher = new LayoutWatcher(new ViewerCallback() {
        });

        // 初回処理
        gestureDetector = new GestureDetector(getActivity(), new ViewerGestureListener(PreviewViewerFragment.this));
        scaleDetector = new ScaleGestureDetector(getActivity(), new ViewerScaleListener(PreviewViewerFragment.this));
        scaleDetector.setQuickScaleEnabled(false);
        // Touches on the whole fragment view go to ViewerTouchListener together with this
        // fragment.
        view.setOnTouchListener(new ViewerTouchListener(PreviewViewerFragment.this));

        return view;
    }

    @Override
    public void onDestroy() {
        // イメージを無効化
        if (this.bitmap != null) {
            // The bitmap belongs to the fragment rather than the view, so it is released here and
            // not in onDestroyView.
            this.bitmap.recycle();
            this.bitmap = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (loadThread != null) {
            // quit discards load tasks that have not started yet; a task already running still
            // posts its result to the main thread.
            loadThread.quit();
        }
    }

    @Override
    public void onPause() {
        // 表示フレームを保持する
        if (this.isSurfaceReady()) {
            // The visible region is kept in full-image pixels, so onResume can restore it even if
            // the view size changes in between.
            this.pendingFrame = computeDisplayedRect();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.imageUri == null) {
            return;
        }

        // No surface bitmap means no finished load for this view, so loading starts. Otherwise the
        // frame is restored or refitted if layout allows; if it does not, LayoutWatcher does this
        // when sizes arrive.
        if (this.surfaceView.bitmap == null) {
            this.reloadImage();
        } else if (isSurfaceReady() && this.layoutWatcher.ready) {
            this.captureFrameRects();
            if (this.pendingFrame != null) {
                this.restoreFrameRect(this.pendingFrame);
            } else {
                this.resetToFrame();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 画像情報を保持する
        outState.putParcelable("ViewerFragment.KEY_IMAGE_DATA", buildImageData());

        super.onSaveInstanceState(outState);
    }

    /**
     * マトリクス
     * アニメーションを適用する
     *
     * @param matrix マトリクス
     */
    public final void animateMatrix(final Matrix matrix) {
        // Start and end values are taken as plain 9-float arrays because applyMatrix replaces
        // imageMatrix on every frame. imageMatrix must be set before this call, which
        // animateToFrame ensures.
        final float[] from = new float[9];
        final float[] to = new float[9];
        this.imageMatrix.getValues(from);
        matrix.getValues(to);

        if (matrixAnimator.isRunning()) {
            matrixAnimator.cancel();
        }
        // Without this, listeners would pile up across calls, and each frame would apply every
        // earlier target in turn.
        matrixAnimator.removeAllUpdateListeners();
        matrixAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // アニメーションの遷移を取得
                float t = (Float) animation.getAnimatedValue();
                // 変換後のマトリクスを生成
                float[] values = new float[9];
                for (int i = 0; i < values.length; i++) {
                    // Each entry is interpolated linearly: at t = 0.5, a scale entry going from 1
                    // to 3 is 2. Translation is blended the same way over the 300 ms set in
                    // onCreate.
                    values[i] = from[i] * (1.0F - t) + to[i] * t;
                }
                Matrix matrix = new Matrix();
                matrix.setValues(values);
                applyMatrix(matrix);
            }
        });
        matrixAnimator.start();
    }

    /**
     * 表示領域を推定して返す
     *
     * @return 推定矩形
     */
    public RectF computeDisplayedRect() {
        // Needs a surface, a matrix and a frame, plus imageBounds and viewBounds from a completed
        // load; the callers check isSurfaceReady first.
        if (this.surfaceView == null || this.imageMatrix == null) {
            return null;
        }

        // フレームが無いなら何もしない
        if (this.surfaceView.getFrameRect() == null) {
            return null;
        }

        // フレームをイメージ矩形に変換
        RectF displayedRect = new RectF();
        Matrix matrix = new Matrix();
        // The inverse of imageMatrix takes screen points back to bitmap points, so mapping the
        // frame gives the bitmap region visible in it.
        this.imageMatrix.invert(matrix);
        matrix.mapRect(displayedRect, this.surfaceView.getFrameRect());

        // 拡大率分を適用
        displayedRect.right *= (float) (this.imageBounds.width() / this.viewBounds.width());
        // Bitmap pixels are multiplied by the image-to-bitmap ratio to give full-image pixels:
        // with a bitmap 1000 wide and an image 4000 wide, left 200 becomes 800. restoreFrameRect
        // divides by the same ratio.
        displayedRect.left *= (float) (this.imageBounds.width() / this.viewBounds.width());
        displayedRect.top *= (float) (this.imageBounds.height() / this.viewBounds.height());
        displayedRect.bottom *= (float) (this.imageBounds.height() / this.viewBounds.height());

        return displayedRect;
    }

    /**
     * ImageView のレイアウト変更を監視する
     */
    public class LayoutWatcher {

        /**
         * ready is recomputed on every bounds change, and the fragment checks it together with
         * isSurfaceReady before any frame work.
         */
        public boolean ready = false;

        public ViewerCallback callback;

        public View.OnLayoutChangeListener layoutListener = null;

        /**
         * コンストラクタ
         *
         * @param callback コールバック
         */
        public LayoutWatcher(ViewerCallback callback) {
            this.callback = callback;

            this.layoutListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top,
                                           int right, int bottom,
                                           int oldLeft, int oldTop,
                                           int oldRight, int oldBottom) {
                    // 変更が無ければ何もしない
                    if (left == oldLeft &&
                            right == oldRight &&
                            top == oldTop &&
                            bottom == oldBottom) {
                        // Layout passes that leave the bounds unchanged are ignored, so a refit
                        // happens only on a real size or position change.
                        return;
                    }

                    // Once the view is ready, a loaded image is restored to the pending frame or
                    // refitted. Without a loaded image the load is retried, which covers tasks
                    // that gave up on a zero-sized view.
                    ready = isViewReady(surfaceView);

                    // 準備が出来ている場合のみ実行する
                    if (ready) {
                        // ロード完了済み、保存されたフレームへの変更
                        if (isSurfaceReady()) {
                            captureFrameRects();
                            if (pendingFrame != null) {
                                restoreFrameRect(pendingFrame);
                            } else {
                                resetToFrame();
                            }
                        }

                        // 画像を再ロードする
                        else {
                            reloadImage();
                        }
                    }
                }
            };

            // The initial value reflects the view at construction time, before the listener has
            // seen any layout pass.
            this.ready = this.isViewReady(surfaceView);
            if (surfaceView != null) {
                surfaceView.addOnLayoutChangeListener(this.layoutListener);
            }
        }

        /**
         * 指定された View が利用可能かを調べる
         *
         * @param view 対象 View
         * @return 非表示であるか、表示可能サイズを持っていれば true
         */
        public final boolean isViewReady(View view) {
            // View が無いのであれば表示不可能
            if (view == null) {
                return false;
            }

            // 表示状態でないなら無視すべきなので true
            if (view.getVisibility() != View.VISIBLE) {
                // An invisible or gone view counts as ready; reloadImage hides the surface, so
                // during a load this returns true whatever the size.
                return true;
            }

            // 表示サイズがないなら表示不可能
            return (view.getWidth() != 0 && view.getHeight() != 0);
        }
    }

    /**
     * コールバック
     */
    public static interface ViewerCallback {

    }

    public static interface MatrixProvider {
    }

    public class FrameMatrixProvider implements MatrixProvider {

        public RectF currentFrame() {
            // Returns a copy, so callers may change the result without moving the surface's frame.
            return new RectF(surfaceView.getFrameRect());
        }

        public Matrix computeFitMatrix() {
            Matrix matrix = new Matrix();
            // fitMode 2 covers the frame and any other mode fits the bitmap inside it. For a
            // 1000x500 bitmap and a 400x400 frame, the default scale is min(0.4, 0.8) = 0.4,
            // giving 400x200 centred. In mode 2 the frame fits into the bitmap at min(2.5, 1.25) =
            // 1.25, and the inverse scales the bitmap by 0.8 to 800x400, filling the frame's
            // height and overflowing its width.
            if (fitMode == 2) {
                // Frame -> View の Matrix を計算して、逆行列にする
                Matrix tmp = new Matrix();
                tmp.setRectToRect(frameRect, viewBounds,
                        Matrix.ScaleToFit.CENTER);
                tmp.invert(matrix);
            } else {
                // そのまま View -> Frame の Matrix を計算する
                matrix.setRectToRect(viewBounds, frameRect,
                        Matrix.ScaleToFit.CENTER);
            }
            return matrix;
        }
    }

    public static class LoadErrorDialogFragment extends DialogFragment {

        /**
         * コンストラクタ
         * 引数なし
         */
        public LoadErrorDialogFragment() {
        }

        /**
         * ダイアログの作成
         *
         * @param savedInstanceState 状態保持
         * @return Dialog
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // ダイアログ生成
            return DialogFactory.createMessageDialog(getActivity(), getString(R.string.n15_1_load_error));
        }

        /**
         * ダイアログが破棄された際の処理
         *
         * @param dialog ダイアログ
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);

            // 親activityのfinishを実行します。
            if (LoadErrorDialogFragment.this.getActivity() != null) {
                // Dismissing the load-error dialog finishes the host activity, so a failed load
                // closes the whole screen.
                LoadErrorDialogFragment.this.getActivity().finish();
            }
        }
    }
}
