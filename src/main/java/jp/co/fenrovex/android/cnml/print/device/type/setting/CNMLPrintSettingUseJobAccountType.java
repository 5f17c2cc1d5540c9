package jp.co.fenrovex.android.cnml.print.device.type.setting;

import androidx.annotation.NonNull;

/**
 * ジョブアカウントの設定を扱う<br>
 * Valueとして扱う文字列とNativeとして扱う文字列が異なる時はそれぞれ両方のニーズを満たすように設定する<br>
 *
 * Content:{On}{Off}
 */
@Deprecated
public final class CNMLPrintSettingUseJobAccountType {
    /**
     * ジョブアカウント:ON<br>
     *
     * Value{On}<br>
     */
    @NonNull
    public static final String ON = "On";
    /**
     * ジョブアカウント:OFF<br>
     *
     * Value{Off}<br>
     */
    @NonNull
    public static final String OFF = "Off";

    /**
     * コンストラクタ<br>
     * クラスのインスタンス化不可
     */
    private CNMLPrintSettingUseJobAccountType() {
    }
}
