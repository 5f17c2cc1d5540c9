package jp.co.fenrovex.android.cnml.print.spool;

import androidx.annotation.NonNull;

/**
 * スプールファイルへの出力
 */
public abstract class CNMLPrintSpooler {

    /** BUFFERサイズ(1K) */
    protected static final int FILE_IO_BUFFER = 1024;
    /** スプールファイルのバージョン情報 */
    @NonNull
    protected static final String VERSION = "3.00";
    /** スペーサ */
    @NonNull
    protected static final String SPACER = "|";
}
