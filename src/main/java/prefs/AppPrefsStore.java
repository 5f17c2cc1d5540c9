package prefs;

import androidx.annotation.NonNull;

import java.util.HashMap;

/**
 * 連携元アプリから受け取った起動情報（連携元のパッケージ・クラス・パラメーター、連携モード）。
 */
public final class AppPrefsStore {
    private static final AppPrefsStore instance = new AppPrefsStore();

    /** 連携元の情報（SourcePackage, SourceClass, SourceParam など） */
    @NonNull
    public final HashMap<String, String> extras = new HashMap<>();
    /** 連携モード（0:連携なし） */
    public int cooperationMode;
    /** 起動モード */
    public int mode;

    @NonNull
    public static AppPrefsStore getInstance() {
        return instance;
    }

    /** 連携元アプリが設定されているか */
    public boolean isCooperating() {
        return extras.get("SourcePackage") != null;
    }

    /** 連携情報を消去する */
    public void clear() {
        extras.clear();
        cooperationMode = 0;
        mode = 0;
    }
}
