/*
 * Keeps shared static state for applying print settings and restores saved preference values into
 * a GeniePrintSetting. restoreSettings replays every persistent key. applySettings replays every
 * dependent key with syncEnabled off; it skips values the current device or job cannot take and
 * overwrites their saved preference with the setting's current value.
 */
package printsettings;

import device.DeviceDefinitions;
import settings.SettingKeys;
import print.ui.DialogUtils;
import app.printpreview2.PrintJobState;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrinter;

/** coordinates applying print settings */
public final class SettingsApplier {
  public static DeviceDefinitions definitions;
  public static GeniePrintSetting currentSetting;
  /**
   * Raw map from setting key to requested value; GeniePrintSetting.setValue fills it for override
   * keys.
   */
  public static final HashMap overrides = new HashMap();
  public static boolean isApplying = false;
  public static boolean colorAllowed = true;
  /** The printer the preview's setting was built for; a plain CanonDevice when none is chosen. */
  public static CNMLPrinter printer;
  /** Whether the preview screen has built its first setting. */
  public static boolean initialized;
  /** Whether the current setting offers "AutoColor" under ColorMode. */
  public static boolean autoColorIncluded;

  /**
   * Each key's preference is read with the setting's current value as the default, so a missing
   * preference re-applies that value; only when both are null is the key removed from preferences.
   */
  public static void restoreSettings(GeniePrintSetting setting) {
    ArrayList<String> keys = SettingKeys.persistentKeys;
    for (String key : keys) {
      String pref = PrefsStore.getPreference(key, setting.getValue(key));
      if (pref != null) {
        setting.setValue(key, pref);
        continue;
      }
      PrefsStore.removePreference(key);
    }
  }

  public static void applySettings(GeniePrintSetting setting) {
    if (setting != null) {
      // syncEnabled is off during the loop so that each setValue call does not write preferences
      // back; it is turned on again after the loop.
      setting.syncEnabled = false;
      ArrayList<String> keys = SettingKeys.dependentKeys;
      for (String key : keys) {
        String pref = PrefsStore.getPreference(key, setting.getValue(key));
        if (pref != null) {
          boolean blocked = false;
          // Colour is refused when colorAllowed is false.
          if ("ColorMode".equals(key) && "Color".equals(pref) && !colorAllowed) {
            blocked = true;
          }
          // N-up above 2 is refused for local jobs when DialogUtils.isNupLimited returns true;
          // PrintJobState.instance must be non-null at this point.
          if ("NumberUpInDocument".equals(key) && !"1UP".equals(pref) && !"2UP".equals(pref)) {
            PrintJobState state = PrintJobState.instance;
            if (state.isLocal && DialogUtils.isNupLimited()) blocked = true;
          }
          // The user paper size is refused for a local job when the default device reports
          // function type "1".
          if ("PageSize".equals(key) && "UserSettingPaperSize".equals(pref)) {

            PrintJobState state = PrintJobState.instance;
            CNMLDevice dev = CNMLDeviceManager.getDefaultDevice();
            if (dev != null && state.isLocal && "1".equals(dev.getFunctionType())) blocked = true;
          }
          if (!blocked) {
            setting.setValue(key, pref);
            continue;
          }
          // A refused value is replaced in preferences by the setting's current value, so it is
          // not tried again next time.
          PrefsStore.putPreference(key, setting.getValue(key));
          continue;
        }
        PrefsStore.removePreference(key);
      }
      setting.syncEnabled = true;
    }
  }
}
