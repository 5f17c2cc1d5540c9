package jp.co.fenrovex.android.cnml.gst.operation;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;
import jp.co.fenrovex.android.cnml.gst.tool.CNMLGSTLine;
import jp.co.fenrovex.android.cnml.gst.tool.CNMLGSTQuadrangle;
import jp.co.fenrovex.android.cnml.gst.type.CNMLGSTNativeResultType;

/**
 * 原稿領域(Quad)と各辺の候補線の検出処理。
 */
public class CNMLGSTDetectQuadAndLinesOperation extends CNMLOperation {

    /** 1辺あたりの候補線の最大数. */
    private static final int MAX_LINES = 16;

    /**
     * インターフェイス.
     */
    public interface ReceiverInterface {

        /**
         * 検出処理終了通知.
         *
         * @param operation 終了するオペレーション
         * @param accessId アクセスID
         * @param result 処理結果
         * @param width 処理画像幅
         * @param height 処理画像高さ
         * @param quadrangle 検出したQuad
         * @param topEdges 上辺の候補線
         * @param bottomEdges 下辺の候補線
         * @param leftEdges 左辺の候補線
         * @param rightEdges 右辺の候補線
         */
        void detectQuadAndLinesOperationFinishNotify(CNMLGSTDetectQuadAndLinesOperation operation, String accessId, int result,
                int width, int height, CNMLGSTQuadrangle quadrangle, List<CNMLGSTLine> topEdges,
                List<CNMLGSTLine> bottomEdges, List<CNMLGSTLine> leftEdges, List<CNMLGSTLine> rightEdges);
    }

    /** アクセスID. */
    private final String mAccessId;
    /** 対象画像. */
    private final Bitmap mBitmap;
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
     */
    public CNMLGSTDetectQuadAndLinesOperation(final String accessId, final Bitmap bitmap) {
        this.mAccessId = accessId;
        this.mBitmap = bitmap;
    }

    /**
     * 検出.
     *
     * @param buffer 画像の画素(4バイト/画素)
     * @param width 画像幅
     * @param height 画像高さ
     * @param corners 検出したQuadの頂点 x0, y0 ... x3, y3 (左上、右上、右下、左下)
     * @param lineCounts 上、下、左、右の各辺の候補線の数(各MAX_LINES以下)
     * @param lines 候補線の端点 x1, y1, x2, y2 を辺ごとにMAX_LINES本分ずつ
     * @return 0: 処理成功, 0以外: 失敗
     */
    private native int nativeDetectQuadAndLines(byte[] buffer, int width, int height, int[] corners, int[] lineCounts, int[] lines);

    @Override
    public void run() {
        if (CNMLJCmnUtil.isEmpty(mAccessId) || mBitmap == null) {
            fireFinishNotify(1, 0, 0, null, null);
            return;
        }

        int result = -2;
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        CNMLGSTQuadrangle quadrangle = null;
        List<List<CNMLGSTLine>> edges = null;
        int size = mBitmap.getByteCount();
        if (size > 0 && !super.isCanceled()) {
            ByteBuffer original = ByteBuffer.allocate(size);
            mBitmap.copyPixelsToBuffer(original);
            int[] corners = new int[8];
            int[] lineCounts = new int[4];
            int[] lines = new int[4 * MAX_LINES * 4];
            result = nativeDetectQuadAndLines(original.array(), width, height, corners, lineCounts, lines);
            if (result == 0) {
                PointF[] points = new PointF[4];
                for (int i = 0; i < 4; i++) {
                    points[i] = new PointF(corners[i * 2], corners[i * 2 + 1]);
                }
                quadrangle = new CNMLGSTQuadrangle(points);
                edges = new ArrayList<>();
                for (int side = 0; side < 4; side++) {
                    List<CNMLGSTLine> list = new ArrayList<>();
                    for (int n = 0; n < Math.min(lineCounts[side], MAX_LINES); n++) {
                        int p = (side * MAX_LINES + n) * 4;
                        list.add(new CNMLGSTLine(new PointF(lines[p], lines[p + 1]), new PointF(lines[p + 2], lines[p + 3])));
                    }
                    edges.add(list);
                }
            }
        }

        // ライブラリー側の結果をアプリ側に変換
        fireFinishNotify(CNMLGSTNativeResultType.nativeToJava(result), width, height, quadrangle, edges);
    }

    private void fireFinishNotify(int result, int width, int height, CNMLGSTQuadrangle quadrangle, List<List<CNMLGSTLine>> edges) {
        if (mReceiver != null) {
            mReceiver.detectQuadAndLinesOperationFinishNotify(this, mAccessId, result, width, height, quadrangle,
                    edges != null ? edges.get(0) : null, edges != null ? edges.get(1) : null,
                    edges != null ? edges.get(2) : null, edges != null ? edges.get(3) : null);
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
