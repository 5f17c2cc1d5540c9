package jp.co.fenrovex.android.cnml.print.setting;

import androidx.annotation.NonNull;

/**
 * Information management class for init().
 *
 * カスタマイズ切り替え用cmnInitのキー一覧
 */
public final class CNMLPrintCustomizeInitKey {

    /** Directory use key. */
    @NonNull
    public static final String USE_DIR_KEY_LIST                 = "use_dirs_key_list";

    /** Temporary file path prefix key. */
    @NonNull
    public static final String TEMPORARY_FILEPATH_PREFIX_DIR    = "temporary_filepath_prefix";

    /** Optional device preference key. */
    @NonNull
    public static final String OPTIONAL_DEVICE_PREFERENCE_KEY   = "optional_device_preference_key";
    /** Optional operation key. */
    @NonNull
    public static final String OPTIONAL_OPERATION_KEY           = "optional_operation_key";

    /** デバイス検索時に絞り込みを行う為のキー.     */
    @NonNull
    public static final String DEVICE_FILTER                    = "device_filter";

    /** 検索結果中にデバイスの情報を更新する事を表すキー. */
    @NonNull
    public static final String DEVICE_UPDATE_KEY    = "device_update_key";

    /** 検索したデバイスのインスタンスからプリントプロパティロードを行う為に使用.     */
    @NonNull
    public static final String DEVICE_FACTORY                   = "device_factory";
    /** プリントプレビュー進捗画面をスキップ.     */
    @NonNull
    public static final String USE_SKIP_PRINT_PROGRESS_PREVIEW    = "use_skip_print_progress_preview";

    /**
     * private.
     */
    private CNMLPrintCustomizeInitKey() {

    }
}
