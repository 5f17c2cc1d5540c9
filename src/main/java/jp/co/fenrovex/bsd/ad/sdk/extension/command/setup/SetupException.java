/*
 * Checked exception carrying a setup error code limited to -4 through 2; any other code, and the
 * message form, give -1.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.command.setup;

/**
 * セットアップ拡張コマンドライブラリ関連のエラー受け渡し用 SetupException.
 */
public final class SetupException extends Exception {

    /** エラーコード. */
    public final int errorCode;

    /**
     * コンストラクタ.
     * 
     * @param msg エラーメッセージ
     */
    public SetupException(String msg) {
        super(msg);
        errorCode = -1;
    }

    /**
     * コンストラクタ.
     * 
     * @param errorCode エラーコード (-4～2 以外は -1 として扱う)
     */
    public SetupException(int errorCode) {
        // E.g. 2 is kept as 2, while 5 or -7 become -1.
        switch (errorCode) {
            case -4:
            case -3:
            case -2:
            case -1:
            case 0:
            case 1:
            case 2:
                this.errorCode = errorCode;
                break;
            default:
                this.errorCode = -1;
                break;
        }
    }
}
