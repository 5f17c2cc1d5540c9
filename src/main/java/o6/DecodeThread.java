package o6;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import barcode.ResultPoint;
import barcode.ResultPointCallback;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Decodes QR codes from preview frames on its own looper: R.id.decode (obj: frame data, arg1/arg2:
 * its size) reads the framing rectangle and answers the host with decode_succeeded (obj: the
 * text) or decode_failed; R.id.quit ends the thread.
 */
public final class DecodeThread extends Thread {
    public final Handler hostHandler;
    public final ResultPointCallback pointCallback;
    public final CameraManager cameraManager;
    public final MultiFormatReader reader = new MultiFormatReader();
    public final CountDownLatch handlerReady = new CountDownLatch(1);
    @Nullable
    public Handler handler;

    public DecodeThread(DecodeHost host, ResultPointCallback pointCallback, CameraManager cameraManager) {
        this.hostHandler = new Handler(Looper.getMainLooper(), host);
        this.pointCallback = pointCallback;
        this.cameraManager = cameraManager;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, (com.google.zxing.ResultPointCallback)
                point -> pointCallback.onPointFound(new ResultPoint(point.getX(), point.getY())));
        reader.setHints(hints);
    }

    /** The handler of this thread's looper, once the thread has started it. */
    public Handler getHandler() {
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper(), message -> {
            if (message.what == R.id.decode) {
                decode((byte[]) message.obj, message.arg1, message.arg2);
            } else if (message.what == R.id.quit) {
                Looper.myLooper().quit();
            }
            return true;
        });
        handlerReady.countDown();
        Looper.loop();
    }

    public void decode(byte[] data, int width, int height) {
        Rect rect = cameraManager.getFramingRectInPreview();
        String text = null;
        if (data != null && rect != null) {
            try {
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                        rect.left, rect.top, rect.width(), rect.height(), false);
                Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                text = result.getText();
            } catch (ReaderException | IllegalArgumentException e) {
                text = null;
            } finally {
                reader.reset();
            }
        }
        if (text != null) {
            Message.obtain(hostHandler, R.id.decode_succeeded, text).sendToTarget();
        } else {
            Message.obtain(hostHandler, R.id.decode_failed).sendToTarget();
        }
    }
}
