package jp.co.fenrovex.android.cnml.gst;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import jp.co.fenrovex.android.cnml.gst.tool.CNMLGSTLine;
import jp.co.fenrovex.android.cnml.gst.tool.CNMLGSTQuadrangle;
import jp.co.fenrovex.android.cnml.gst.type.CNMLGSTPaperType;
import jp.co.fenrovex.android.cnml.gst.type.CNMLGSTTargetType;

/**
 * Static front for CNMLGSTCorrection. It issues an access ID per request and keeps that request's
 * Future in futureMap until the matching finish callback removes it. Each kind of result goes to
 * its own static receiver.
 */
public class CNMLGSTCorrectionService implements CNMLGSTCorrection.ReceiverInterface {

    private final static String ACCESS_ID_PREFIX = "CNMLGSTCorrectionService";

    /**
     * Counter behind issueAccessID; it is read and changed only inside that synchronized method.
     */
    private static long idNumber;

    // inst
    private static CNMLGSTCorrectionService instance;

    // corr
    private static CNMLGSTCorrection gstCorrection;

    // future一貫管理MAP(key:アクセスID value:future)
    private static final Map<String, Future<?>> futureMap = new HashMap<>();

    /** Quadと線検出レシーバー.<br>
     * Receiver for detection of Quad and lines */
    private static CorrectionDetectQuadAndLinesReceiverInterface correctionDetectQuadAndLinesReceiver = null;
    /** 投影変換レシーバー.<br>
     * Projective transformation receivers */
    private static CorrectPerspectiveReceiverInterface correctPerspectiveReceiver = null;
    /** 明度補正レシーバー.<br>
     * Brightness correction receiver */
    private static CorrectBrightnessReceiverInterface correctBrightnessReceiver = null;

    public interface CorrectionDetectQuadAndLinesReceiverInterface {
        /** 処理終了時のコールバック.<br>
         * Processing end callback
         * @param sender 送信者 / sender
         * @param accessId アクセスID / Access ID
         * @param status ステータス / Status
         * @param imageWidth 処理画像幅 / Processing image width
         * @param imageHeight 処理画像高さ / Processing image height
         * @param quadrangle 取得したQuad / Acquired Quad
         * @param topEdges 上辺の線リスト / Top line list
         * @param bottomEdges 下辺の線リスト / Bottom line list
         * @param leftEdges 左辺の線リスト / Left line list
         * @param rightEdges 右辺の線リスト / Right line list
         */
        void gstCorrectionDetectQuadAndLinesFinishNotify(
                @Nullable final CNMLGSTCorrectionService sender,
                @Nullable final String accessId,
                final int status, final int imageWidth, final int imageHeight,
                @Nullable final CNMLGSTQuadrangle quadrangle,
                @Nullable final List<CNMLGSTLine> topEdges, final List<CNMLGSTLine> bottomEdges,
                @Nullable final List<CNMLGSTLine> leftEdges, final List<CNMLGSTLine> rightEdges
        );
    }

    public interface CorrectPerspectiveReceiverInterface {
        /** 処理終了時のコールバック.<br>
         * Processing end callback
         * @param sender 送信者 / sender
         * @param accessId アクセスID / Access ID
         * @param status ステータス / Status
         * @param image 加工image(正規化画像) / Processed image (normalized image)
         */
        void gstCorrectPerspectiveFinishNotify(
                @Nullable final CNMLGSTCorrectionService sender,
                @Nullable final String accessId,
                final int status,
                @Nullable final Bitmap image
        );
    }

    public interface CorrectBrightnessReceiverInterface {
        /** 処理終了時のコールバック.<br>
         * Processing end callback
         * @param sender 送信者 / sender
         * @param accessId アクセスID / Access ID
         * @param status ステータス / Status
         * @param image 補正後画像 / Image after correction
         */
        void gstCorrectBrightnessFinishNotify(
                @Nullable final CNMLGSTCorrectionService sender,
                @Nullable final String accessId,
                final int status,
                @Nullable final Bitmap image
        );
    }

    /**
     * Private, so only initialize() creates the instance. Constructing it also builds a fresh
     * gstCorrection, which means initialize() after terminate() leaves both set.
     */
    private CNMLGSTCorrectionService() {
        gstCorrection = new CNMLGSTCorrection();
    }


    /**
     * 処理キャンセル.<br>
     * Processing cancel
     * @param accessId アクセスID / Access ID
     *
     */
    public static void cancel(
            @Nullable final String accessId
    ) {
        // A null or unknown ID finds no entry and nothing happens, and finished or already
        // cancelled work is left alone. Passing true lets a running task be interrupted, unlike
        // terminate().
        final Future<?> future = futureMap.get(accessId);
        if (future != null && !future.isCancelled() && !future.isDone()) {
            // cancel実行
            // cancel execution
            future.cancel(true);
        }
    }



    /**
     * 明度補正呼び出し.<br>
     * Brightness correction call.
     * @param bitmap 元画像 / Original image
     * @param targetJPEG ターゲットJPEG / Target JPEG
     * @return アクセスID / Access ID
     */
    @Nullable
    public static String correctBrightness(
            @Nullable final Bitmap bitmap,
            @Nullable final CNMLGSTTargetType targetJPEG
    ) {
        // A null image returns null before any ID is issued; a null targetJPEG is passed on.
        if (bitmap == null) {
            return null;
        }

        // terminate() nulls gstCorrection, so this check also revives the service after
        // termination.
        if (gstCorrection == null) {
            // イニシャライズ
            // initialize
            initialize();
        }

        String accessId;
        // The ID is used up even if the request then fails, so IDs handed to callers may skip
        // numbers.
        accessId = issueAccessID();
        // Re-attached on every request because terminate() sets the receiver to null.
        gstCorrection.setReceiver(instance);
        final Future<?> fu = gstCorrection.correctBrightnessOperation(accessId, bitmap, targetJPEG);
        if (fu != null) {
            putMap(accessId, fu);
        } else {
            // futureを持っていないなら不正なのでnullで抜ける。
            // Exit with null because illegal if it does not have future.
            accessId = null;
        }
        // Null means nothing was queued and nothing was added to futureMap.
        return accessId;
    }



    /**
     * 射影補正呼び出し.<br>
     * Perspective correction call.
     * @param bitmap 元画像 / Original image
     * @param quadrangle Quadrangle
     * @param paperType 用紙タイプ / Paper Type
     * @return アクセスID / Access ID
     */
    @Nullable
    public static String correctPerspective(
            @Nullable final Bitmap bitmap,
            @Nullable final CNMLGSTQuadrangle quadrangle,
            @Nullable final CNMLGSTPaperType paperType
    ) {
        // All three inputs are required; any null returns null before an ID is issued.
        if (bitmap == null || quadrangle == null || paperType == null) {
            return null;
        }

        if (gstCorrection == null) {
            initialize();
        }

        String accessId;
        accessId = issueAccessID();
        gstCorrection.setReceiver(instance);
        final Future<?> fu = gstCorrection.correctPerspective(accessId, bitmap, quadrangle, paperType);
        if (fu != null) {
            putMap(accessId, fu);
        } else {
            // futureを持っていないなら不正なのでnullで抜ける。
            // Exit with null because illegal if it does not have future.
            accessId = null;
        }

        return accessId;
    }

    /**
     * Quadと線検出起動.<br>
     * Quad Lines detection activation
     * @param bitmap 元画像 / Original image
     * @return アクセスID / Access ID
     */
    @Nullable
    public static String detectQuadAndLines(
            @Nullable final Bitmap bitmap
    ) {
        if (bitmap == null) {
            return null;
        }

        if (gstCorrection == null) {
            initialize();
        }

        String accessId;
        accessId = issueAccessID();
        // Re-attached on every request because terminate() detaches it.
        gstCorrection.setReceiver(instance);
        final Future<?> fu = gstCorrection.detectQuadAndLines(accessId, bitmap);
        if (fu != null) {
            putMap(accessId, fu);
        } else {
            // futureを持っていないなら不正なのでnullで抜ける。
            // Exit with null because illegal if it does not have future.
            accessId = null;
        }

        // Null here means no entry was put into futureMap for this request.
        return accessId;
    }

    /**
     * 初期化.<br>
     * Initialization
     */
    public static void initialize() {
        // イニシャライズ
        // initialize
        if (instance == null) {
            instance = new CNMLGSTCorrectionService();
        }

        // Needed when instance exists but gstCorrection does not. Both checks are independent, so
        // repeated calls create nothing new.
        if (gstCorrection == null) {
            gstCorrection = new CNMLGSTCorrection();
        }
    }

    /**
     * アクセスID発行.<br>
     * Access ID issuance
     * @return generate accessId
     */
    private static synchronized String issueAccessID() {
        // Builds "CNMLGSTCorrectionService:<n>"; the first ID is "CNMLGSTCorrectionService:0" and
        // the next ends in ":1".
        String accessId = ACCESS_ID_PREFIX;
        accessId += ":";
        accessId += idNumber ;

        // After Long.MAX_VALUE has been issued, the counter restarts at 0 instead of overflowing
        // to a negative number. The numeric part therefore never goes negative.
        if (idNumber >= Long.MAX_VALUE) {
            idNumber = 0;
        } else {
            idNumber++;
        }

        return accessId;
    }

    /**
     * futureMapに一貫管理されたFutureを追加.<br>
     * Added Future consistently managed to futureMap
     * @param accessID アクセスID / Access ID
     * @param fu Future
     */
    private static void putMap(@NonNull final String accessID, @NonNull final Future<?> fu) {
        // A put with an existing ID replaces the earlier Future; unique IDs keep one entry per
        // request.
        futureMap.put(accessID, fu);
    }

    /**
     * futureMapからFutureを削除.<br>
     * Remove Future from futureMap
     * @param accessId アクセスID / Access ID
     */
    private static void removeMap(
            @NonNull final String accessId
    ) {
        // Removing an absent key, or null, leaves the HashMap unchanged.
        futureMap.remove(accessId);
    }

    /**
     * 明度補正レシーバー設定.<br>
     * Brightness correction receiver setting
     * @param receiver レシーバー / Receiver
     */
    public static void setCorrectBrightnessReceiver(
            @Nullable final CorrectBrightnessReceiverInterface receiver
    ) {
        correctBrightnessReceiver = receiver;
    }

    /**
     * 投影変換レシーバー設定.<br>
     * Projective transformation receiver setting
     * @param receiver レシーバー / Receiver
     */
    public static void setCorrectPerspectiveReceiver(
            @Nullable final CorrectPerspectiveReceiverInterface receiver
    ) {
        correctPerspectiveReceiver = receiver;
    }

    /**
     * Quadと線検出レシーバー設定.<br>
     * Quad and line detection receiver setting
     * @param receiver レシーバー / Receiver
     */
    public static void setCorrectionDetectQuadAndLinesReceiver(
            @Nullable final CorrectionDetectQuadAndLinesReceiverInterface receiver
    ) {
        correctionDetectQuadAndLinesReceiver = receiver;
    }

    /**
     * ターミネート.<br>
     * Terminate
     */
    public static void terminate() {
        // Detaching first means operations that finish during cancellation no longer reach this
        // service's callbacks.
        if (gstCorrection != null) {
            // 外部からの参照を早期開放
            // Early release of external reference
            gstCorrection.setReceiver(null);

            // 全cancel発行
            // Issue all cancels
            Future<?> future;
            // cancel(false) does not interrupt tasks already running, it only marks them
            // cancelled. Tasks not yet started never run.
            for (final Map.Entry<String, Future<?>> entry : futureMap.entrySet()) {
                future = entry.getValue();
                if (future != null && !future.isCancelled() && !future.isDone()) {
                    // すでにcancelされているか完了しているものは必要なし
                    // Skip ones already cancelled or done
                    future.cancel(false);
                }
            }
        }

        // MAPクリア
        // Clear MAP
        futureMap.clear();

        // 参照開放
        // Release references
        instance = null;
        // Both are nulled so the next request or initialize() builds new objects. The receivers
        // set through the static setters are kept.
        gstCorrection = null;
    }


    @Override
    public void gstCorrectBrightnessOperationFinishNotify(
            @NonNull final CNMLGSTCorrection sender,
            @Nullable final String accessId,
            final int status,
            @Nullable final Bitmap image
    ) {
        // A local copy means a concurrent set to null cannot slip in between the check and the
        // call.
        final CorrectBrightnessReceiverInterface receiver = correctBrightnessReceiver;
        if (receiver != null) {
            receiver.gstCorrectBrightnessFinishNotify(this, accessId, status, image);
        }
        // The entry is removed even when no receiver is set, so finished Futures do not stay in
        // futureMap. Removal happens only after the receiver returns.
        removeMap(accessId);
    }

    @Override
    public void gstCorrectPerspectiveFinishNotify(
            @NonNull final CNMLGSTCorrection sender,
            @Nullable final String accessId,
            final int status,
            @Nullable final Bitmap image
    ) {
        final CorrectPerspectiveReceiverInterface receiver = correctPerspectiveReceiver;
        if (receiver != null) {
            receiver.gstCorrectPerspectiveFinishNotify(this, accessId, status, image);
        }
        // Same notify-then-remove order as the brightness callback.
        removeMap(accessId);
    }

    @Override
    public void gstCorrectionDetectQuadAndLinesFinishNotify(
            @NonNull final CNMLGSTCorrection sender,
            @Nullable final String accessId,
            final int status, final int imageWidth, final int imageHeight,
            @Nullable final CNMLGSTQuadrangle quadrangle,
            @Nullable final List<CNMLGSTLine> topEdges, final List<CNMLGSTLine> bottomEdges,
            @Nullable final List<CNMLGSTLine> leftEdges, final List<CNMLGSTLine> rightEdges
    ) {
        final CorrectionDetectQuadAndLinesReceiverInterface receiver = correctionDetectQuadAndLinesReceiver;
        if (receiver != null) {
            receiver.gstCorrectionDetectQuadAndLinesFinishNotify(this,
                    accessId, status, imageWidth, imageHeight, quadrangle,
                    topEdges, bottomEdges, leftEdges, rightEdges);
        }
        // Same notify-then-remove order as the brightness callback.
        removeMap(accessId);
    }

}
