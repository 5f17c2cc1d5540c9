package app.device.settings;

import androidx.annotation.NonNull;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;

// Update process finished notification receiver class
// (更新処理終了通知レシーバクラス)
public final class DeviceUpdateReceiver implements CNMLDevice.UpdateReceiverInterface {

    /** Corresponding setting screen fragment (対応する設定画面フラグメント) */
    public final DeviceDetailFragment fragment;

    /**
     * <P>生成子</P>
     * @param currentFragment DeviceDetailFragment
     */
    public DeviceUpdateReceiver(DeviceDetailFragment currentFragment) {

        // Holds the fragment strongly until the device's update receiver is cleared, which
        // beforeSwitchFragment and onTrackingFinished do.
        fragment = currentFragment;
    }

    /**
     * <P>ステータス更新終了通知<BR>
     * 追加更新処理が終わった場合に呼ばれる、</P>
     * (Status update end notification
     * This is called when additional update processing is finished)
     *
     * @param updateDevice Target device (対象デバイス)
     * @param errorCode Error code (エラーコード)
     */
    @Override
    public void updateFinishNotify(@NonNull CNMLDevice updateDevice, int errorCode) {

        // Process on the UI thread (UIスレッドで処理を行う)
        fragment.mainHandler.post(new PostUpdateTask(this, errorCode, updateDevice));
    }
}
