package app.concurrent;

import java.util.List;

/** Shared print setting choices; previewMethods is filled on first use by GeniePrintSetting. */
public final class SettingsHolder {
    public static List<String> previewMethods;
}
