/*
 * Static wrapper over one private SharedPreferences file; it opens lazily from the library's
 * context and encrypts the values of password keys. getPreference and putPreference decrypt or
 * encrypt through CryptoUtil when isSecureKey matches, and every write commits synchronously.
 */
package printsettings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import app.crypto2.CryptoUtil;
import jp.co.fenrovex.android.cnml.CNMLManager;

/** preference storage with secure key handling */
public final class PrefsStore {
  /**
   * openPrefs sets both fields together and all calls reuse them; each accessor reopens the file
   * when either field is null.
   */
  public static SharedPreferences prefs;
  public static SharedPreferences.Editor prefsEditor;

  public static String getPreference(@NonNull String key, String defaultVal) {
    if (prefs == null || prefsEditor == null) {
      openPrefs();
    }
    String value = prefs.getString(key, defaultVal);
    if (isSecureKey(key)) {
      value = CryptoUtil.decrypt(value);
    }
    return value;
  }

  public static void openPrefs() {
    Context context = CNMLManager.getContext();
    // With no context both fields keep their previous values.
    if (context != null) {
      prefs = context.getSharedPreferences("CNOPSetting", Context.MODE_PRIVATE);
      prefsEditor = prefs.edit();
    }
  }

  /**
   * Only JobAccountPassword and UserAuthenticationPassword count as secure; the list is rebuilt on
   * every call.
   */
  public static boolean isSecureKey(@NonNull String key) {
    ArrayList secureKeys = new ArrayList();
    secureKeys.add("JobAccountPassword");
    secureKeys.add("UserAuthenticationPassword");
    for (Object secureKey : secureKeys) {
      if (((String) secureKey).equals(key)) {
        return true;
      }
    }
    return false;
  }

  public static void removePreference(String key) {
    if (prefs == null || prefsEditor == null) openPrefs();

    prefsEditor.remove(key);
    prefsEditor.commit();
  }

  public static boolean putPreference(String key, String value) {
    boolean success = false;
    if (prefs == null || prefsEditor == null) {
      openPrefs();
    }
    // A null key skips the secure check; if encryption returns null, nothing is written and the
    // method returns false.
    if (key != null && isSecureKey(key)) {
      String encValue = CryptoUtil.encrypt(value);
      if (encValue != null) {
        prefsEditor.putString(key, encValue);
        success = prefsEditor.commit();
      } else {

        success = false;
      }
    } else {

      prefsEditor.putString(key, value);
      // The result is commit's return value, which is true when the write reached storage.
      success = prefsEditor.commit();
    }
    return success;
  }
}
