/*
 * Decodes rendered page data handed to this NotifyCallback into an Android Bitmap and appends it
 * to a caller-supplied list. Only notification 48 with a non-null buffer is handled; the buffer is
 * copied into a byte array in chunks, decoded once for sample-size options against
 * reqWidth/reqHeight, then decoded again into the Bitmap. The list is shared with the caller, who
 * reads the results after rendering.
 */
package pdf.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import jp.co.fenrovex.android.cnml.common.CNMLUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.genie.NotifyCallback;

/**
 * PDFのレンタリング結果Bitmap保持クラス.
 */
public final class PageBitmapCallback implements NotifyCallback
{
    /** 保持Bitmapリスト. */
    public final ArrayList mBitmaps;

    /** 幅. */
    public final int reqWidth;

    /** 高さ. */
    public final int reqHeight;

    /**
     * コンストラクタ.
     * 
     * @param bitmaps
     *            結果bitmap保持コレクション
     * @param reqWidth
     *            幅
     * @param reqHeight
     *            高さ
     */
    public PageBitmapCallback(ArrayList bitmaps, int reqWidth, int reqHeight)
    {
        // The caller's list is stored as given, so bitmaps added here are visible to whoever
        // passed it in.
        mBitmaps = bitmaps;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
    }

    /**
     * レンタリング結果データからBitmapを生成してmBitmapsに保持する.
     */
    @Override
    public final Boolean renderNotifyCallback(int notify, int totalPage,
            int currentPage, ByteBuffer renderedData, Object message)
    {
        switch (notify)
        {
        // Every other notify value falls through to default and is ignored, but true is still
        // returned.
        case 48:
            if (renderedData != null)
            {
                Bitmap bitmap = null;
                // Rewinds to the start so limit() is the full data size regardless of where the
                // caller left the position.
                renderedData.position(0);
                int dataSize = renderedData.limit();
                ByteArrayInputStream byteArrayInputStream = null;
                try
                {
                    // データ保持用のバイト配列生成
                    byte[] byteData = new byte[dataSize];

                    // データ保持用バイト配列にコピー
                    int retainedSize = byteData.length;
                    // 最大数
                    int maxRetained = 1024;
                    // Chunk size is the smaller of 1024 and the data size; e.g. limit 2500 copies
                    // 1024, 1024, then the loop shrinks unit to the 452 bytes remaining.
                    // Zero-length data skips the loop.
                    int unit = (retainedSize >= maxRetained ? maxRetained
                            : retainedSize);
                    int newIndex = 0;
                    for (int i = 0; i < retainedSize;)
                    {
                        if (renderedData.remaining() < unit)
                        {
                            // バッファの残りが、retainDataより少ない場合
                            unit = renderedData.remaining();
                        }
                        renderedData.get(byteData, newIndex, unit);
                        newIndex += unit;
                        i += unit;
                    }
                    // The stream wraps the copied array, so the ByteBuffer is no longer read after
                    // this point.
                    byteArrayInputStream = new ByteArrayInputStream(byteData);

                    // Optionのサイズ情報から、バイト配列をデコードする。
                    BitmapFactory.Options bitmapFactoryOptions = CNMLUtil.getDecodeSampleSizeOptions(
                            byteArrayInputStream, reqWidth, reqHeight);
                    // Rewinds to the stream's default mark at offset 0, so decodeImage reads the
                    // whole data again after the options call has read from it.
                    byteArrayInputStream.reset();
                    bitmap = CNMLUtil.decodeImage(byteArrayInputStream,
                            bitmapFactoryOptions, true, null);
                }
                catch (Exception e)
                {
                    // Any failure while copying or decoding is only logged; bitmap stays null and
                    // null is still added to mBitmaps below.
                    CNMLACmnLog.out(e);
                }
                finally
                {
                    if (byteArrayInputStream != null)
                    {
                        try
                        {
                            byteArrayInputStream.close();
                        }
                        catch (IOException e)
                        {
                            CNMLACmnLog.out(e);
                        }
                    }
                    // Restores position 0 so the buffer is left unconsumed for the caller, whether
                    // decoding succeeded or not.
                    renderedData.position(0);
                }

                // インスタンス変数に保持
                mBitmaps.add(bitmap);
            }
            break;
        default:
            break;
        }
        // Returns true for every notification.
        return true;
    }
}
