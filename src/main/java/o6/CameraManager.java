package o6;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Timer;

/**
 * The camera of the QR code reading screen. The screen opens, starts and releases the camera
 * itself through the public fields; this class sizes the preview, hands single preview frames to
 * the decoder and gives the framing rectangle that the finder view draws and the decoder reads.
 */
public final class CameraManager {
    @Nullable
    public Camera camera;
    public boolean previewing;
    @Nullable
    public Timer focusTimer;
    @Nullable
    public Rect framingRect;
    @Nullable
    public Rect previewFramingRect;
    public final ConfigManager configManager;
    public final PreviewCallback previewCallback;

    public CameraManager(Context context) {
        configManager = new ConfigManager(context);
        previewCallback = new PreviewCallback(configManager);
    }

    /** Sends the next preview frame to the handler as message what (obj: data, arg1/arg2: size). */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            previewCallback.handler = handler;
            previewCallback.messageWhat = what;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /** The square in screen coordinates where the code is to be held; null without a camera. */
    @Nullable
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            Point screen = configManager.screenResolution;
            if (camera == null || screen == null) {
                return null;
            }
            int size = Math.min(screen.x, screen.y) * 5 / 8;
            int left = (screen.x - size) / 2;
            int top = (screen.y - size) / 2;
            framingRect = new Rect(left, top, left + size, top + size);
        }
        return framingRect;
    }

    /** The framing rectangle in preview frame coordinates. */
    @Nullable
    public synchronized Rect getFramingRectInPreview() {
        if (previewFramingRect == null) {
            Rect frame = getFramingRect();
            Point preview = configManager.cameraResolution;
            Point screen = configManager.screenResolution;
            if (frame == null || preview == null || screen == null) {
                return null;
            }
            previewFramingRect = new Rect(frame.left * preview.x / screen.x, frame.top * preview.y / screen.y,
                    frame.right * preview.x / screen.x, frame.bottom * preview.y / screen.y);
        }
        return previewFramingRect;
    }

    /** Chooses the preview size nearest to the screen's and sets it on the camera. */
    public static final class ConfigManager {
        public final Context context;
        @Nullable
        public Point screenResolution;
        @Nullable
        public Point cameraResolution;

        public ConfigManager(Context context) {
            this.context = context;
        }

        public void initFromCamera(@Nullable Camera camera) {
            if (camera == null) {
                return;
            }
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point screen = new Point();
            display.getSize(screen);
            screenResolution = screen;
            Camera.Size best = null;
            List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
            if (sizes != null) {
                for (Camera.Size size : sizes) {
                    if (best == null || Math.abs(size.width * size.height - screen.x * screen.y)
                            < Math.abs(best.width * best.height - screen.x * screen.y)) {
                        best = size;
                    }
                }
            }
            cameraResolution = best != null ? new Point(best.width, best.height) : new Point(screen);
        }

        public void applyParameters(@Nullable Camera camera, boolean safeMode) {
            if (camera == null || cameraResolution == null) {
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
            camera.setParameters(parameters);
        }
    }

    /** Hands one preview frame to the waiting handler. */
    public static final class PreviewCallback implements Camera.PreviewCallback {
        public final ConfigManager configManager;
        @Nullable
        public Handler handler;
        public int messageWhat;

        public PreviewCallback(ConfigManager configManager) {
            this.configManager = configManager;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Point size = configManager.cameraResolution;
            Handler target = handler;
            if (target != null && size != null) {
                target.obtainMessage(messageWhat, size.x, size.y, data).sendToTarget();
                handler = null;
            }
        }
    }
}
