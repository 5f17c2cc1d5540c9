/*
 * Looks up configuration strings from native code by numeric index, with StrType naming each
 * index.
 */
package jp.co.fenrovex.ij.libeishelper.tools;

public class FxStrUtil {
    // 文字列種類
    public enum StrType {
        StrTypeRedirectServerURL,
        StrTypeRedirectServerURLForCpc,
        StrTypePrinterIDServerURL,
        StrTypePrinterIDServerClientID,
        StrTypePrinterIDKey,
        StrTypeConnectIDURL,
        StrTypeTokenServerURL_CMJ,
        StrTypeTokenKey_CMJ,
        StrTypeKeyBase_CMJ,
        StrTypeIvBase_CMJ,
        StrTypeTokenServerURL_CEL,
        StrTypeTokenKey_CEL,
        StrTypeKeyBase_CEL,
        StrTypeIvBase_CEL,
        StrTypeTokenServerURL_CUSA,
        StrTypeTokenKey_CUSA,
        StrTypeKeyBase_CUSA,
        StrTypeIvBase_CUSA
    }

    // 文字列の取得
    public static native String getString(int storeType);

    public static String getString(StrType storeType){
        // Passes the constant's ordinal, so the enum order is the index. Inserting or reordering
        // constants changes which string comes back.
        return getString(storeType.ordinal());
    }
}
