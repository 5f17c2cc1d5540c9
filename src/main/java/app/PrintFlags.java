package app;

import printsettings.SettingsApplier;

/**
 * 印刷設定の状態です。選択機器が変わったときに reset して、プレビュー画面が次の表示で
 * 新しい機器の印刷設定を作り直すようにします。
 */
public final class PrintFlags {

    public static final PrintFlags instance = new PrintFlags();

    private PrintFlags() {
    }

    public void reset() {
        SettingsApplier.initialized = false;
    }
}
