/*
 * Serializable holder for the auto-setting code that PrintSettingTask switches on.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.printer;

import java.io.Serializable;

/**
 * 自動設定の値を保持するクラス。
 */
public final class AutoSettingValue implements Serializable {
    /**
     * 値
     */
    public final int value;

    public AutoSettingValue(int value) {
        this.value = value;
    }

}
