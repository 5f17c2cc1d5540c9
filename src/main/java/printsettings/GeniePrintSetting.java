/*
 * Extends the library print setting with a PreviewMethod option that the parent does not hold, and
 * writes accepted values to preferences. getContents, getLocalVal and setLocalVal fall back to the
 * local previewMethod field only when the parent returns nothing for a key. With no family name,
 * setValue only saves user or domain names or records overrides. Otherwise it forces related
 * values for a user paper size or minimum margins, then saves the key, and, when the result is
 * true, every dependent key, as long as syncEnabled is on.
 */
package printsettings;

import androidx.annotation.Nullable;

import app.concurrent.SettingsHolder;
import settings.SettingKeys;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintSetting;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrinter;
import jp.co.fenrovex.android.cnml.print.device.key.CNMLPrintSettingKey;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingDateType;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingStapleType;

/** Print setting with a local PreviewMethod value that saves applied values to preferences. */
public final class GeniePrintSetting extends CNMLPrintSetting {

  /**
   * Holds the PreviewMethod choice locally; getLocalVal and getContents read it, and setLocalVal
   * writes it.
   */
  public String previewMethod;
  /**
   * When this is false, setValue skips all preference writes; SettingsApplier.applySettings turns
   * it off while it restores values.
   */
  public boolean syncEnabled;
  /** Set on the stand-in setting built when no printer is chosen. */
  public boolean isDefaultSetting;

  public GeniePrintSetting(CNMLPrinter printer, int flags) {
    super(printer, flags);
    previewMethod = "Genie";
    syncEnabled = true;
  }

  /**
   * This constructor leaves previewMethod null and syncEnabled false, so a setting built this way
   * never persists values through setValue until syncEnabled is set.
   */
  public GeniePrintSetting(int flags) {
    super(flags);
  }

  @Override
  public final List<CNMLSettingItem> getContents(@Nullable String key) {
    List<CNMLSettingItem> contents = super.getContents(key);
    // The fallback list is built only when the parent offers no items and
    // CNMLPrintSettingKey.isMod is false for the key; any key other than PreviewMethod then gets
    // an empty list.
    if (CNMLJCmnUtil.isEmpty(contents) && !CNMLPrintSettingKey.isMod(key)) {
      contents = new ArrayList<>();
      if ("PreviewMethod".equals(key)) {
        // The shared choice list is created once, with Cloud and Genie, if nothing has set it yet;
        // the cast assumes whoever set it stored an ArrayList.
        if (SettingsHolder.previewMethods == null) {
          SettingsHolder.previewMethods = new ArrayList<>();
          SettingsHolder.previewMethods.add("Cloud");
          SettingsHolder.previewMethods.add("Genie");
        }
        ArrayList<String> previewMethods = (ArrayList<String>) SettingsHolder.previewMethods;
        for (String method : previewMethods) {
          // An item is marked selected only when it equals previewMethod, so a null previewMethod
          // selects none.
          CNMLSettingItem item = new CNMLSettingItem(key, method, true, Objects.equals(previewMethod, method));
          contents.add(item);
        }
      }
    }

    return contents;
  }

  @Override
  public final String getLocalVal(@Nullable String key) {
    String value = super.getLocalVal(key);
    if (value == null && "PreviewMethod".equals(key)) value = previewMethod;

    return value;
  }

  @Override
  public final boolean setLocalVal(@Nullable String key, @Nullable String val) {
    boolean result = super.setLocalVal(key, val);
    // PreviewMethod is stored locally only when the parent rejects the key; every other rejected
    // key still returns false.
    if (!result) {
      if ("PreviewMethod".equals(key)) {
        previewMethod = val;
        result = true;
      } else {
        result = false;
      }
    }

    return result;
  }

  @Override
  public final boolean setValue(@Nullable String key, @Nullable String val) {
    // Without a family name nothing reaches the parent. Names go straight to preferences and
    // override keys are recorded. The result is false in every case except a successfully saved
    // name.
    if (mFamilyName == null) {
      if ("UserName".equals(key) || "DomainName".equals(key)) {
        return val != null ? PrefsStore.putPreference(key, val) : false;
      }
      if (SettingKeys.overrideKeys.contains(key) && val != null) {
        SettingsApplier.overrides.put(key, val);
      }
      return false;
    }
    // With a family name, only DocumentName is recorded as an override, and this happens before
    // the parent applies the value.
    if ("DocumentName".equals(key) && SettingKeys.overrideKeys.contains(key) && val != null) {
      SettingsApplier.overrides.put(key, val);
    }
    boolean result = super.setValue(key, val);
    // Choosing the user paper size forces 1-up, single-sided, manual feed, no staple and the Genie
    // preview, and it reports success even if the parent rejected the size.
    if ("PageSize".equals(key) && "UserSettingPaperSize".equals(val)) {
      super.setValue("NumberUpInDocument", "1UP");
      super.setValue("Duplex", "DuplexNone");
      super.setValue("InputSlot", "Manual");
      super.setValue("Staple", CNMLPrintSettingStapleType.FALSE);
      super.setValue("PreviewMethod", "Genie");
      result = true;
    }
    // Choosing minimum margins turns off date printing.
    if ("MarginType".equals(key) && "Min".equals(val)) {
      super.setValue("Date", CNMLPrintSettingDateType.FALSE);
      result = true;
    }
    // persist only once the requested value is actually in effect
    boolean sync = false;
    // sync is true when the stored value now equals the requested one, or when both are empty; a
    // null key never syncs. For example, with val "A4" and getValue returning "A4", sync is true.
    if (key != null) {
      if (val != null && !CNMLJCmnUtil.isEmpty(val)) {
        sync = val.equals(getValue(key));
      } else {
        sync = CNMLJCmnUtil.isEmpty(getValue(key));
      }
    }
    if (sync
        && syncEnabled
        && getFamilyName() != null
        && (SettingKeys.persistentKeys.contains(key) || SettingKeys.dependentKeys.contains(key))) {
      PrefsStore.putPreference(key, getValue(key));
      // All dependent keys with non-null values are also written, but only when result is true, so
      // forced values such as those set above get saved.
      if (result) {

        ArrayList<String> keys = SettingKeys.dependentKeys;

        for (String depKey : keys) {
          String depVal = getValue(depKey);
          if (depVal != null) PrefsStore.putPreference(depKey, depVal);
        }
      }
    }

    return result;
  }
}
