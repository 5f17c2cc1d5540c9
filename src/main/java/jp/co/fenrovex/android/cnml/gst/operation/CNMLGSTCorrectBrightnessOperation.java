package jp.co.fenrovex.android.cnml.gst.operation;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLUtil;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.gst.type.CNMLGSTNativeResultType;
import jp.co.fenrovex.android.cnml.gst.type.CNMLGSTTargetType;

/**
 * 明度補正処理。
 */
public class CNMLGSTCorrectBrightnessOperation extends CNMLOperation {

    /**
     * インターフェイス.
     */
    public interface ReceiverInterface {

        /**
         * 明度補正処理終了通知.
         *
         * @param operation 終了するオペレーション
         * @param accessId アクセスID
         * @param result 処理結果
         * @param pic 結果画像
         */
        void correctBrightnessOperationFinishNotify(CNMLGSTCorrectBrightnessOperation operation, String accessId, int result, Bitmap pic);
    }

    /** アクセスID. */
    private final String mAccessId;
    /** 対象画像. */
    private final Bitmap mBitmap;
    /** ターゲット. */
    private final CNMLGSTTargetType mTarget;
    /** リスナー. */
    private ReceiverInterface mReceiver = null;

    // Nativeライブラリ読み込み
    static {
        System.loadLibrary("gst");
    }

    /**
     * コンストラクタ.
     *
     * @param accessId アクセスID
     * @param bitmap 対象画像
     * @param target ターゲット
     */
    public CNMLGSTCorrectBrightnessOperation(final String accessId, final Bitmap bitmap, final CNMLGSTTargetType target) {
        this.mAccessId = accessId;
        this.mBitmap = bitmap;
        this.mTarget = target;
    }

    /**
     * 明度補正.
     *
     * @param buffer 元画像の画素(4バイト/画素)
     * @param width 画像幅
     * @param height 画像高さ
     * @param target ターゲット
     * @param pixels 補正後の画素が入ります(元画像と同じサイズ)
     * @return 0: 処理成功, 0以外: 失敗
     */
    private native int nativeCorrectBrightness(byte[] buffer, int width, int height, int target, byte[] pixels);

    @Override
    public void run() {
        if (CNMLJCmnUtil.isEmpty(mAccessId) || mBitmap == null || mTarget == null) {
            fireFinishNotify(1, null);
            return;
        }

        int result = -2;
        Bitmap target = null;
        int size = mBitmap.getByteCount();
        if (size > 0 && !super.isCanceled()) {
            int width = mBitmap.getWidth();
            int height = mBitmap.getHeight();
            ByteBuffer original = ByteBuffer.allocate(size);
            mBitmap.copyPixelsToBuffer(original);
            byte[] dst = new byte[size];
            result = nativeCorrectBrightness(original.array(), width, height, mTarget.toNative(), dst);
            if (result == 0) {
                try {
                    target = CNMLUtil.createBlankBitmap(width, height, true);
                    target.copyPixelsFromBuffer(ByteBuffer.wrap(dst));
                } catch (OutOfMemoryError e) {
                    CNMLACmnLog.out(e);
                    target = null;
                    result = -1;
                }
            }
        }

        // ライブラリー側の結果をアプリ側に変換
        fireFinishNotify(CNMLGSTNativeResultType.nativeToJava(result), target);
    }

    private void fireFinishNotify(int result, Bitmap pic) {
        if (mReceiver != null) {
            mReceiver.correctBrightnessOperationFinishNotify(this, mAccessId, result, pic);
        }
    }

    /**
     * リスナとして渡すオブジェクトを設定する.
     *
     * @param obj リスナのオブジェクト
     */
    public void setReceiver(ReceiverInterface obj) {
        mReceiver = obj;
    }
}
