package app.concurrent;

import java.util.List;

/** Shared print setting choices; previewMethods is filled on first use by GeniePrintSetting. */
public final class SettingsHolder {
    public static List<String> previewMethods;

    /** ImageLoader keeps one instance as a guard object. */
    public final int kind;

    public SettingsHolder(int kind) {
        this.kind = kind;
    }
}
