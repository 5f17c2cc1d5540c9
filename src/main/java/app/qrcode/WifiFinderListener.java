package app.qrcode;

import androidx.annotation.NonNull;

import jp.co.fenrovex.android.cnml.device.CNMLDeviceFinderInterface;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceWifiFinder;

/**
 * Wi-Fi プリンタ検索結果通知を受け取るリスナークラス<br>
 *
 */
public final class WifiFinderListener
        implements CNMLDeviceWifiFinder.ReceiverInterface
{
    /**
     * NOTE: Handler#post を使うので DialogFragment2 を保持する必要がある<br>
     */
    public final DialogFragment2 fragment;

    /**
     * コンストラクタ<br>
     *
     * @param f Handler#post を使うので DialogFragment2 を保持する必要がある
     */
    public WifiFinderListener(final DialogFragment2 f)
    {
        fragment = f;
    }

    /**
     * 検索終了通知
     *
     * @param finder 検出器
     * @param resultCode 結果コード
     */
    @Override
    public void findDeviceFinishNotify(@NonNull final CNMLDeviceFinderInterface finder, final int resultCode)
    {
        // 本クラスでは不使用
    }

    /**
     * デバイス検出通知<br>
     * 検索を停止し、メインスレッドで検出結果を処理する
     *
     * @param finder 検出器
     * @param resultCode 結果コード
     */
    @Override
    public void foundDevicesNotify(@NonNull final CNMLDeviceFinderInterface finder, final int resultCode)
    {
        // The search is stopped first so that no further notifications arrive. Result handling is
        // posted to the fragment's handler, not run on the finder's callback thread. Only this
        // notification acts; finish and IPv6 notifications are ignored.
        DialogFragment2.stopSearch(fragment);
        fragment.handler.post( new DeviceFoundTask(this, resultCode, finder) );
    }

    /**
     * IPv6 デバイス検出通知
     *
     * @param finder 検出器
     * @param resultCode 結果コード
     */
    @Override
    public void foundDevicesV6Notify(
            @NonNull final CNMLDeviceWifiFinder finder, final int resultCode)
    {
        // 本クラスでは不使用
    }
}
