/*
 * Converts the user management setting between the app's value strings and the device's native
 * strings, which differ here. ManagementOff corresponds to "Off", ManagementJobAccount to "Dept"
 * and ManagementUserAuthentication to "User". nativeToValue and valueToNative hold this same
 * three-way table in opposite directions, and each returns null for input outside it. The default
 * is ManagementOff.
 */
package jp.co.fenrovex.android.cnml.print.device.type.setting;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * ユーザ管理方法の設定を扱う<br>
 * Valueとして扱う文字列とNativeとして扱う文字列が異なる時はそれぞれ両方のニーズを満たすように設定する<br>
 *
 * Content:{ManagementOff}{ManagementJobAccount}{ManagementUserAuthentication}
 *
 * Default:{ManagementOff}
 */
public final class CNMLPrintSettingUserManagementType {
    /**
     * 設定値の意味を文字列で表す<br>
     *<br>
     * ユーザ管理方法:Off<br>
     *
     *Native{"Off"}<br>
     */
    @NonNull
    private static final String NATIVE_OFF = "Off";

    /**
     * 設定値の意味を文字列で表す<br>
     *<br>
     * ユーザ管理方法:Dept<br>
     *
     *Native{"Dept"}<br>
     */
    @NonNull
    private static final String NATIVE_DEPT = "Dept";

    /**
     * 設定値の意味を文字列で表す<br>
     *<br>
     * ユーザ管理方法:User<br>
     *
     *Native{"User"}<br>
     */
    @NonNull
    private static final String NATIVE_USER = "User";

    /**
     * ユーザ管理方法:しない<br>
     *<br>
     * Value{ManagementOff}<br>
     */
    @NonNull
    public static final String OFF = "ManagementOff";

    /**
     * ユーザ管理方法:ジョブアカウントIDで管理<br>
     *<br>
     * Value{ManagementJobAccount}<br>
     */
    @NonNull
    public final static String JOB_ACCOUNT = "ManagementJobAccount";

    /**
     * ユーザ管理方法:ユーザ認証で管理<br>
     *<br>
     * Value{ManagementUserAuthentication}<br>
     */
    @NonNull
    public final static String USER_AUTHENTICATION = "ManagementUserAuthentication";

    /**
     * コンストラクタ
     */
    private CNMLPrintSettingUserManagementType() {
    }

    /**
     * デフォルト値の取得
     *
     * @return "ManagementOff"
     */
    @NonNull
    public static String getDefault() {
        // Returns the value-side string "ManagementOff". To send it to the device, pass it through
        // valueToNative, which gives "Off".
        return CNMLPrintSettingUserManagementType.OFF;
    }

    /**
     * nativeからvalueへの変換<br>
     *
     * @param nativeExpression Native表記の設定値
     * @return 設定値
     */
    @Nullable
    public static String nativeToValue(@Nullable String nativeExpression) {
        // ret stays null when nothing matches. So null, an empty string, or a value-side string
        // passed by mistake (for example "ManagementOff" instead of "Off") all return null.
        String ret = null;
        if (CNMLPrintSettingUserManagementType.NATIVE_OFF.equals(nativeExpression)) {
            ret = CNMLPrintSettingUserManagementType.OFF;
        } else if (CNMLPrintSettingUserManagementType.NATIVE_DEPT.equals(nativeExpression)) {
            // The native "Dept" maps to the job-account value. For example, nativeToValue("Dept")
            // returns "ManagementJobAccount".
            ret = CNMLPrintSettingUserManagementType.JOB_ACCOUNT;
        } else if (CNMLPrintSettingUserManagementType.NATIVE_USER.equals(nativeExpression)) {
            ret = CNMLPrintSettingUserManagementType.USER_AUTHENTICATION;
        }

        return ret;
    }

    /**
     * valueからNativeへの変換<br>
     *
     * @param value 設定値
     * @return Native表記の設定値
     */
    @Nullable
    public static String valueToNative(@Nullable String value) {
        // This reverses the table above. For example,
        // valueToNative("ManagementUserAuthentication") gives "User", and a native string such as
        // "Off" passed here returns null because it is not a value-side string.
        String ret = null;
        if (CNMLPrintSettingUserManagementType.OFF.equals(value)) {
            ret = CNMLPrintSettingUserManagementType.NATIVE_OFF;
        } else if (CNMLPrintSettingUserManagementType.JOB_ACCOUNT.equals(value)) {
            // The job-account value is sent to the device as "Dept", matching the native-to-value
            // branch, so the pair round-trips.
            ret = CNMLPrintSettingUserManagementType.NATIVE_DEPT;
        } else if (CNMLPrintSettingUserManagementType.USER_AUTHENTICATION.equals(value)) {
            ret = CNMLPrintSettingUserManagementType.NATIVE_USER;
        }

        return ret;
    }
}
