package jp.co.fenrovex.android.cnml.file.type;

import androidx.annotation.NonNull;

/**
 * ファイルスキームの種別一覧.<br>
 * List of file scheme types.
 */
public final class CNMLFileSchemeType {

    /** ローカルファイル / local file. */
    @NonNull
    public static final String FILE = "file";

    /** Google Drive ファイル / Google Drive file. */
    @NonNull
    public static final String GOOGLE_DRIVE = "cnml-googledrive";

    /** Dropbox ファイル / Dropbox file. */
    @NonNull
    public static final String DROPBOX = "cnml-dropbox";

    /**
     * プライベートコンストラクタ.<br>
     *
     * @attention インスタンス化防止
     */
    private CNMLFileSchemeType() {
    }
}
