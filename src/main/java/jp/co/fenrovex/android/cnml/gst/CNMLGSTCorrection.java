package jp.co.fenrovex.android.cnml.gst;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.Future;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.gst.operation.CNMLGSTCorrectBrightnessOperation;
import jp.co.fenrovex.android.cnml.gst.operation.CNMLGSTCorrectPerspectiveOperation;
import jp.co.fenrovex.android.cnml.gst.operation.CNMLGSTDetectQuadAndLinesOperation;
import jp.co.fenrovex.android.cnml.gst.tool.CNMLGSTLine;
import jp.co.fenrovex.android.cnml.gst.tool.CNMLGSTQuadrangle;
import jp.co.fenrovex.android.cnml.gst.type.CNMLGSTPaperType;
import jp.co.fenrovex.android.cnml.gst.type.CNMLGSTTargetType;

/**
 * Adapter between the three GST operations and one ReceiverInterface. Each request builds an
 * operation, registers this object as its receiver and queues it. Each finish callback is
 * forwarded with this object as sender.
 */
class CNMLGSTCorrection implements CNMLGSTDetectQuadAndLinesOperation.ReceiverInterface,
        CNMLGSTCorrectPerspectiveOperation.ReceiverInterface,
        CNMLGSTCorrectBrightnessOperation.ReceiverInterface {

    /**
     * One receiver serves all three kinds of result. Callbacks read this field when they fire, so
     * replacing it also redirects results of operations already queued.
     */
    private ReceiverInterface mReceiver = null;

    public interface ReceiverInterface {
        /** Quadと線検出処理完了通知.<br>
         * Quad and line detection processing completion notification
         * @param sender CNMLGSTCorrection
         * @param accessId アクセスID / Access ID
         * @param status 処理結果ステータス / Processing result status
         * @param imageWidth 画像幅 / Image width
         * @param imageHight 画像高さ / Image height
         * @param quadrangle Quadrangle
         * @param topLines 上辺の線 / Top lines
         * @param bottomLines 下辺の線 / Bottom lines
         * @param leftLines 左辺の線 / Left lines
         * @param rightLines 右辺の線 / Right lines
         */
        void gstCorrectionDetectQuadAndLinesFinishNotify(
                final CNMLGSTCorrection sender,
                @NonNull final String accessId,
                final int status,
                final int imageWidth,
                final int imageHight,
                @Nullable final CNMLGSTQuadrangle quadrangle,
                @Nullable final List<CNMLGSTLine> topLines,
                @Nullable final List<CNMLGSTLine> bottomLines,
                @Nullable final List<CNMLGSTLine> leftLines,
                @Nullable final List<CNMLGSTLine> rightLines
        );

        /** 射影補正処理完了通知.<br>
         * Perspective correction processing completion notification
         * @param sender CNMLGSTCorrection
         * @param accessId アクセスID / Access ID
         * @param status 処理結果ステータス / Processing result status
         * @param image 補正後画像 / Image after correction
         */
        void gstCorrectPerspectiveFinishNotify(
                final CNMLGSTCorrection sender,
                @NonNull final String accessId,
                final int status,
                @Nullable final Bitmap image
        );

        /** 明度補正処理完了通知.<br>
         * Brightness correction process completion notification
         * @param sender CNMLGSTCorrection
         * @param accessId アクセスID / Access ID
         * @param status 処理結果ステータス / Processing result status
         * @param image 補正後画像 / Image after correction
         */
        void gstCorrectBrightnessOperationFinishNotify(
                final CNMLGSTCorrection sender,
                @NonNull final String accessId,
                final int status,
                @Nullable final Bitmap image
        );
    }

    public CNMLGSTCorrection() {
    }

    /**
     * 射影補正呼び出し.<br>
     * Perspective correction call.
     * @param accessId アクセスID / Access ID
     * @param image 元画像 / Original image
     * @param quadrangle Quadrangle
     * @param paperType 用紙タイプ / Paper Type
     * @return Future
     */
    @Nullable
    public Future<?> correctPerspective(
            @Nullable final String accessId,
            @Nullable final Bitmap image,
            @Nullable final CNMLGSTQuadrangle quadrangle,
            @Nullable final CNMLGSTPaperType paperType
    ) {
        // Returns null instead of a Future when the ID is empty or any input is null, so callers
        // must treat null as "not started".
        if (CNMLJCmnUtil.isEmpty(accessId) || image == null
                || quadrangle == null || paperType == null) {
            // アクセスIDもしくは画像もしくはQuadrangleもしくは用紙タイプが不正な場合、
            // 射影補正処理を行わない
            // Don't do perspective correction if access ID or image or Quadrangle or paper type is invalid
            return null;
        }

        // The tag is fixed per operation kind and shared by every perspective request; only the
        // access ID tells their results apart.
        final String operationTag = "GSTCorrectPerspective";
        final CNMLGSTCorrectPerspectiveOperation operation
                = new CNMLGSTCorrectPerspectiveOperation(accessId, image, quadrangle, paperType);
        // The receiver is set before queuing, so the operation already has it when it starts
        // running.
        operation.setReceiver(this);

        // Returns whatever the manager gives back, null included, unchanged.
        return CNMLOperationManager.addOperation(operationTag, operation);
    }

    /**
     * Quadと線検出処理呼び出し.<br>
     * Call Quad and Line Detection Processing
     * @param accessId アクセスID / Access ID
     * @param image 元画像 / Original image
     * @return Future
     */
    @Nullable
    public Future<?> detectQuadAndLines(
            @Nullable final String accessId,
            @Nullable final Bitmap image
    ) {
        // Detection needs only a non-empty ID and an image.
        if (CNMLJCmnUtil.isEmpty(accessId) || image == null) {
            // アクセスIDもしくは画像が不正な場合、処理を行わない
            // If access ID or image is invalid, do not process
            return null;
        }

        final String operationTag = "GSTDetectQuadAndLines";
        final CNMLGSTDetectQuadAndLinesOperation operation
                = new CNMLGSTDetectQuadAndLinesOperation(accessId, image);
        operation.setReceiver(this);

        return CNMLOperationManager.addOperation(operationTag, operation);
    }

    /**
     * Forwards the brightness result; the operation argument is not passed on.
     */
    @Override
    public void correctBrightnessOperationFinishNotify(
            @NonNull final CNMLGSTCorrectBrightnessOperation operation,
            @Nullable final String accessId,
            final int status,
            @Nullable final Bitmap image
    ) {
        // The field is read once into a local, so a concurrent setReceiver(null) between the check
        // and the call cannot cause a NullPointerException.
        final ReceiverInterface receiver = mReceiver;
        if (receiver == null) {
            return;
        }

        receiver.gstCorrectBrightnessOperationFinishNotify(this, accessId, status, image);
    }

    /**
     * 明度補正処理呼び出し.<br>
     * Brightness Correction Process Call
     * @param accessId アクセスID / Access ID
     * @param image 元画像 / Original image
     * @param targetJPEG ターゲットJPEG / Target JPEG
     * @return Future
     */
    @Nullable
    public Future<?> correctBrightnessOperation(
            @Nullable final String accessId,
            @Nullable final Bitmap image,
            @Nullable final CNMLGSTTargetType targetJPEG
    ) {
        // targetJPEG is not checked here and may reach the operation as null; only the ID and the
        // image are required.
        if (CNMLJCmnUtil.isEmpty(accessId) || image == null) {
            // アクセスIDもしくは画像が不正な場合、処理を行わない
            // If the access ID or image is invalid, do not process
            return null;
        }

        final String operationTag = "GSTCorrectBrightness";
        final CNMLGSTCorrectBrightnessOperation operation
                = new CNMLGSTCorrectBrightnessOperation(accessId, image, targetJPEG);
        operation.setReceiver(this);

        return CNMLOperationManager.addOperation(operationTag, operation);
    }

    /**
     * Forwards every detection result unchanged, with this object in place of the operation as
     * sender.
     */
    @Override
    public void detectQuadAndLinesOperationFinishNotify(
            @NonNull final CNMLGSTDetectQuadAndLinesOperation operation,
            @Nullable final String accessId,
            final int status,
            final int width, final int height,
            @Nullable final CNMLGSTQuadrangle quadrangle,
            @Nullable final List<CNMLGSTLine> topEdges,
            @Nullable final List<CNMLGSTLine> bottomEdges,
            @Nullable final List<CNMLGSTLine> leftEdges,
            @Nullable final List<CNMLGSTLine> rightEdges
    ) {
        // Same single read of mReceiver as in the brightness callback.
        final ReceiverInterface receiver = mReceiver;
        if (receiver == null) {
            return;
        }

        receiver.gstCorrectionDetectQuadAndLinesFinishNotify(this, accessId, status,
                width, height, quadrangle, topEdges, bottomEdges, leftEdges, rightEdges);
    }

    @Override
    public void correctPerspectiveOperationFinishNotify(
            @NonNull final CNMLGSTCorrectPerspectiveOperation operation,
            @Nullable final String accessId,
            final int status,
            @Nullable final Bitmap image
    ) {
        // Same single read of mReceiver as in the brightness callback.
        final ReceiverInterface receiver = mReceiver;
        if (receiver == null) {
            return;
        }

        receiver.gstCorrectPerspectiveFinishNotify(this, accessId, status, image);
    }

    /**
     * Null detaches the receiver; results that finish afterwards are dropped.
     */
    public void setReceiver(@Nullable final ReceiverInterface receiver) {
        mReceiver = receiver;
    }
}
