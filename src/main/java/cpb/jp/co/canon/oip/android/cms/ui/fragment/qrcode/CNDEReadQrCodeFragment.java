/*
 * Reads QR codes from the camera preview. onResume creates a CameraManager, a Handler on the
 * current looper and a DecodeThread. It then starts the camera at once if the surface already
 * exists, or waits for surfaceCreated. startCamera opens the camera, starts the preview, schedules
 * a repeating focus task and asks for a preview frame to go to the decode thread with R.id.decode.
 * Results come back to handleMessage: success stops decoding and opens the result screen with the
 * text, and failure asks for another frame. stopDecoding, called from onPause, undoes all of this.
 * Start and stop both lock cameraManager, so they cannot interleave.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.qrcode;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cpb.jp.co.canon.oip.android.cms.qrcode.CNDEFinderView;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseRenderingErrorHandlingFragment;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import util.ViewUtil;

import j8.AppContextHolder;

import java.io.IOException;
import java.util.Timer;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import l7.ScreenRouter;

import o6.CameraManager;
import o6.CameraTimerTask;
import o6.DecodeHost;
import o6.DecodeThread;

/**
 * QRコード読み込み画面
 */
public class CNDEReadQrCodeFragment extends CNDEBaseRenderingErrorHandlingFragment
        implements View.OnClickListener, Handler.Callback, SurfaceHolder.Callback, DecodeHost {
    /**
     * プレビューサーフェイス.
     */
    @Nullable
    public SurfaceView previewSurface;
    /**
     * ファインダーサーフェイス.
     */
    @Nullable
    public CNDEFinderView finderView;
    /**
     * ハンドラ
     */
    @Nullable
    public Handler captureHandler = null;
    /**
     * デコードスレッド
     */
    @Nullable
    public DecodeThread decodeThread = null;
    /**
     * カメラアクセスマネージャ
     */
    @Nullable
    public CameraManager cameraManager;
    /**
     * デコード完了フラグ
     */
    public boolean decoded = false;
    /**
     * サーフェイスが作成済みか
     */
    public Boolean surfaceReady;

    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.QRCODE_READING;
    }

    /**
     * デコード停止処理
     */
    public final void stopDecoding() {
        // カメラプレビュー終了
        if (cameraManager != null) {
            //プレビュー終了
            synchronized (cameraManager) {
                // Everything in this block runs under the cameraManager lock, so startCamera
                // cannot reopen the camera halfway through teardown.
                cameraManager.previewing = false;
                //スケジューラ破棄
                if (cameraManager.focusTimer != null) {
                    // Cancelling and clearing the timer lets the next startCamera schedule a fresh
                    // focus task; it only creates one when focusTimer is null.
                    cameraManager.focusTimer.cancel();
                    cameraManager.focusTimer = null;
                }

                //カメラをnullにする前に、リスナー("コールバック"と表現しているが挙動的にリスナー)を止める。
                //プレビューフレーム
                if (cameraManager.previewCallback != null) {
                    //ここで、リスナーとしてnullを与える事でリスナーの機能使用が出来ないようにする。
                    cameraManager.previewCallback.handler = null;
                    // With no handler and a what of 0, a frame callback that is already queued has
                    // nowhere to deliver its frame.
                    cameraManager.previewCallback.messageWhat = 0;
                }

                if (cameraManager.camera != null) {
                    //リスナーとしてnullを与える事でリスナーの機能使用が出来ないようにする。
                    cameraManager.camera.setOneShotPreviewCallback(null);
                    // The camera is stopped, released and nulled. startCamera opens a camera only
                    // when this field is null, so the next start opens a new one.
                    cameraManager.camera.stopPreview();
                    cameraManager.camera.release();
                    cameraManager.camera = null;
                }
                // The framing rectangles are cleared with the camera so they are worked out again
                // for the next camera.
                cameraManager.framingRect = null;
                cameraManager.previewFramingRect = null;

            }
        }
        // Clearing captureHandler is what makes onResume create a new handler and decode thread
        // next time.
        captureHandler = null;
        if (decodeThread != null) {
            // The quit message asks the decode thread to end. The join waits at most 500 ms, so a
            // slow decode cannot hold up onPause for longer.
            Message.obtain(decodeThread.getHandler(),
                    R.id.quit).sendToTarget();
            try {
                if (decodeThread != null) {
                    decodeThread.join(500L);
                }
            } catch (InterruptedException e) {
                CNMLACmnLog.out(e);
            }
            decodeThread = null;
        }
        // The surface callback added in onResume is removed only while the surface has not been
        // created; after surfaceCreated it stays registered.
        if (previewSurface != null && !surfaceReady) {
            previewSurface.getHolder().removeCallback(this);
        }
    }

    /**
     * デバイスのカメラ起動処理
     */
    public final void startCamera() {
        if (previewSurface == null) {
            return;
        }
        // サーフェイスホルダー取得
        SurfaceHolder mHolder = previewSurface.getHolder();
        if (mHolder == null || cameraManager == null) {
            return;
        }
        // result 0 means no failure yet, 1 started, 2 open returned null, and 3 open threw. If the
        // camera is already open, no open is tried and result stays 0.
        int result = 0;
        // カメラプレビュー開始.
        synchronized (cameraManager) {
            if (cameraManager.camera == null) {
                try {
                    cameraManager.camera = Camera.open();
                } catch (Throwable e) {
                    result = 3;
                }
                // カメラのオープンに失敗した場合
                if (result == 0 && cameraManager.camera == null) {
                    result = 2;
                }
            }
            // Past this check the preview is started even if attaching the display throws; that
            // IOException is only logged.
            if (result == 0) {
                try {
                    if (cameraManager.camera != null) {
                        cameraManager.camera.setPreviewDisplay(mHolder);
                    }

                } catch (IOException e) {
                    CNMLACmnLog.out(e);
                }

                // The configuration is first read from the camera and then applied back to it.
                if (cameraManager.configManager != null) {
                    cameraManager.configManager.initFromCamera(cameraManager.camera);
                    cameraManager.configManager.applyParameters(cameraManager.camera, false);
                }
                if (cameraManager.camera != null) {
                    cameraManager.camera.startPreview();
                    // The focus timer is created only when none exists, so repeated starts do not
                    // stack timers. Its first run comes after 500 ms and then every 2000 ms.
                    if (cameraManager.focusTimer == null) {
                        cameraManager.focusTimer = new Timer(false);
                        cameraManager.focusTimer.schedule(new CameraTimerTask(cameraManager, cameraManager.camera),
                                500L, 2000L);
                    }
                }
                cameraManager.previewing = true;
                result = 1;
            }
        }
        // カメラの起動処理エラー判定
        switch (result - 1) {
            case 0:     // 正常
                // デコードSTART
                if (decodeThread != null) {
                    // cameraManager was checked for null at the top, so it can be used here
                    // without a second check.
                    cameraManager.requestPreviewFrame(decodeThread.getHandler(),
                            R.id.decode);
                }
                break;
            case 1:
            case 2:
                // エラー画面
                y7.QrCodeResultBundle resultBundle = new y7.QrCodeResultBundle(2,
                        null);
                ScreenRouter.appStateHolder.changeScreen(ScreenRouter.ScreenType.QRCODE_RESULT,
                        "CNDEQrCodeResultBundle", resultBundle);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean handleMessage(@Nullable final Message message) {
        if (message == null) {
            return false;
        }
        if (message.what == R.id.decode_succeeded) {
            // On success the decoded text arrives in message.obj as a String.
            String value = (String) message.obj;
            //QRコード読み込みを停止する
            stopDecoding();
            // decoded stays true for this instance, so a later onResume does not restart reading.
            decoded = true;
            y7.QrCodeResultBundle resultBundle = new y7.QrCodeResultBundle(1, value);
            ScreenRouter.appStateHolder.changeScreen(ScreenRouter.ScreenType.QRCODE_RESULT,
                    "CNDEQrCodeResultBundle", resultBundle);

        } else if (message.what == R.id.decode_failed) {
            // A retry is asked for only while both still exist; after stopDecoding they are null,
            // so a late failure message is dropped.
            if (cameraManager != null && decodeThread != null) {
                // もう一度
                cameraManager.requestPreviewFrame(decodeThread.getHandler(),
                        R.id.decode);
            }
        } else {
            // 状態が定義したもの以外の場合は何もしない。
        }
        // Every message, handled or not, returns false.
        return false;
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // サーフェスViewインスタンス
        previewSurface = getActivity().findViewById(R.id.readqrcode_reading_surface_preview);
        // QRファインダー
        finderView = getActivity().findViewById(R.id.readqrcode_reading_viewfinder_view);
        // 横向きに固定
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Taps and back stay blocked until onResume or surfaceCreated lowers the flag.
        mClickedFlg = true;
        decoded = false;
        // surfaceReady starts false, so the first onResume waits for surfaceCreated before
        // starting the camera.
        surfaceReady = false;
    }

    @Override
    public boolean onBackKey() {
        // Back is ignored while blocked; otherwise the flag is raised and the router returns to
        // the previous screen.
        if (getClickedFlg()) {
            return true;
        } else {
            setClickedFlg(true);
            return ScreenRouter.appStateHolder.backTo(AppContextHolder.previousScreen);
        }
    }

    @Override
    public void onClick(final View view) {
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.qrcode02_reading, container, false);
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onDestroy() {
        super.onDestroy();
        // 画面の向きの固定を戻す
        if (MainActivity.isTablet()) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        previewSurface = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // ファインダのセンサー監視を止める
        if (finderView != null) {
            // Sensor listening stops before decoding does, so the finder stops reacting while the
            // screen is paused.
            SensorManager sensorManager = finderView.sensorManager;
            if (sensorManager != null) {
                sensorManager.unregisterListener(finderView.sensorHandler);
            }
        }
        // デコードを停止する
        stopDecoding();

        //QRコード読み取り画面を離れる時は、画面常時点灯解除
        ViewUtil.setKeepScreenOn(getActivity(), false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Taps and back are blocked while the camera and decode thread are being set up.
        mClickedFlg = true;
        //QRコード読み取り画面表示時は、画面常時点灯
        ViewUtil.setKeepScreenOn(getActivity(), true);

        // カメラ制御インスタンスを生成する.
        cameraManager = new CameraManager(
                AppContextHolder.context);
        // カメラ制御インスタンスをFinderViewに設定する.
        if (finderView != null) {
            // A new CameraManager is made on every resume, so the finder view is given the new one
            // each time.
            finderView.setCameraManager(cameraManager);
        }
        // デコード中でない場合.
        if (!decoded) {
            // スレッド生成
            if (captureHandler == null) {
                // The handler uses the looper of the thread calling onResume. A new handler and
                // decode thread are made only when captureHandler is null, which means on the
                // first resume or after stopDecoding.
                captureHandler = new Handler(Looper.myLooper(), this);
                decodeThread = new DecodeThread(this, new
                        CNDEFinderView.PointCallback(
                        finderView), cameraManager);
                decodeThread.start();
            }
            // SurfaceViewが生成済みの場合
            if (previewSurface != null) {
                SurfaceHolder holder = previewSurface.getHolder();
                // If the surface already exists the camera starts now; otherwise surfaceCreated
                // starts it once the callback fires.
                if (surfaceReady) {
                    // カメラ起動
                    startCamera();
                } else if (holder != null) {
                    // Surfaceのリスナ登録.
                    holder.addCallback(this);
                }
            }
        }
        // The flag is lowered here even when the camera still waits for the surface, so back works
        // during that wait.
        mClickedFlg = false;
        // ファインダのセンサー監視を再開する.
        if (finderView != null) {
            SensorManager sensorManager = finderView.sensorManager;
            if (sensorManager != null) {
                // Each sensor type is registered only when the device lists at least one sensor of
                // that type.
                if (!CNMLJCmnUtil.isEmpty(sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER))) {
                    sensorManager.registerListener(finderView.sensorHandler,
                            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                            SensorManager.SENSOR_DELAY_UI);
                }
                if (!CNMLJCmnUtil.isEmpty(sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD))) {
                    sensorManager.registerListener(finderView.sensorHandler,
                            sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                            SensorManager.SENSOR_DELAY_UI);
                }
            }
        }
    }

    @Override
    public void surfaceChanged(@Nullable final SurfaceHolder holder, final int format, final int width,
            final int height) {
        CNMLACmnLog.outObjectMethod(3, this, "surfaceChanged");
    }

    @Override
    public void surfaceCreated(@Nullable final SurfaceHolder holder) {
        CNMLACmnLog.outObjectMethod(3, this, "surfaceCreated");
        // A null holder is only logged; startCamera takes its holder from previewSurface, not from
        // this argument.
        if (holder == null) {
            CNMLACmnLog.outObjectInfo(2, this, "surfaceCreated",
                    "SurfaceHolder is null.");
        }
        // The guard makes the camera start once per surface lifetime; surfaceDestroyed clears it
        // so a recreated surface starts it again.
        if (!surfaceReady) {
            surfaceReady = true;
            // カメラ起動.
            startCamera();
            mClickedFlg = false;
        }
    }

    @Override
    public void surfaceDestroyed(@Nullable final SurfaceHolder holder) {
        CNMLACmnLog.outObjectMethod(3, this, "surfaceDestroyed");
        // Clearing the flag makes the next onResume wait for surfaceCreated instead of starting
        // the camera on a surface that is gone.
        surfaceReady = false;
    }
}
