/*
 * Validates, decodes and stores push notifications, and records a sign-up status. A JSON payload
 * is checked by isValidPayload, then parseNotification Base64-decodes its message and optional
 * link into NotificationData. saveNotification writes that into one of ten preference files,
 * notificationData0 to notificationData9, keyed by a date, and findByDate and removeByDate find or
 * clear a slot by that date. sortSlots keeps the slots in descending date order, and saving and
 * removing both call it. saveRegistStatus stores a status in the dmcSpTag preferences so that a
 * stored 1 to 3 is only replaced by a higher one.
 */
package app.printer.notify;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import androidx.annotation.NonNull;

import app.analytics.AnalyticsLogger;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.NotificationSignUpActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;

import org.json.JSONObject;

public final class NotificationHelper {
    /**
     * Filled once by the static block below: the 26 letters take indexes 0 to 25 and the 10 digits
     * take 26 to 35, so every slot is used.
     */
    public static final char[] alphabet = new char[36];

    // Lowercase letters followed by digits
    static {
        int i = 0;
        for (char c = 'a'; c <= 'z'; c++) {
            alphabet[i++] = c;
        }
        for (char c = '0'; c <= '9'; c++) {
            alphabet[i++] = c;
        }
    }

    /**
     * Accepts only statuses 1, 2 and 3, and writes only when the value would change. Trace: stored
     * 2 and new 1 turns status into 2, which equals stored, so nothing happens; stored 1 and new 3
     * keeps 3 and writes it; nothing stored (-1) and new 1 writes 1.
     */
    public static void saveRegistStatus(@NonNull NotificationSignUpActivity notificationSignUpActivity, int status) {
        if (status != 3 && status != 2 && status != 1) {
            return;
        }
        SharedPreferences sharedPreferences = notificationSignUpActivity.getSharedPreferences("dmcSpTag", 0);
        sharedPreferences.getInt("DMC_REGIST", -1);
        int storedStatus = sharedPreferences.getInt("DMC_REGIST", -1);
        // Only a higher status replaces the stored one
        if (status != 1) {
            if (status != 2) {
                if (status == 3 && storedStatus == 3) {
                    status = storedStatus;
                }
            } else if (storedStatus == 3 || storedStatus == 2) {
                status = storedStatus;
            }
        } else if (storedStatus == 3 || storedStatus == 2 || storedStatus == 1) {
            status = storedStatus;
        }
        // Returning here means an unchanged status causes no settings write, storage
        // initialisation or analytics event.
        if (status == storedStatus) {
            return;
        }
        // The printer setting is updated and its storage initialised before the new status reaches
        // the preferences, and the registration event is logged once for each actual change.
        PrinterSettings printerSettings = PrinterSettings.getInstance();
        printerSettings.setSetting(status, "LfpNotificationRegistStatus");
        printerSettings.initStorage();
        AnalyticsLogger.logEvent("lfp_notification_register", null);
        sharedPreferences.edit().putInt("DMC_REGIST", status).apply();
        sharedPreferences.getInt("DMC_REGIST", -1);
    }

    /**
     * Checks one part of a notification JSON by type: 1 needs non-empty msg, msg_org and lang; 2
     * needs a link object; 3 needs non-empty url, name and name_org inside link; any other type is
     * false. Malformed JSON or a missing key makes getString or getJSONObject throw, which the
     * catch turns into false, so type 2 is how callers learn whether a link exists.
     */
    public static boolean isValidPayload(int type, String json) {
        try {
            JSONObject payload = new JSONObject(json);
            if (type == 1) {
                String msg = payload.getString("msg");
                String msgOrg = payload.getString("msg_org");
                String lang = payload.getString("lang");
                if (msg == null || msgOrg == null || lang == null || "".equals(msg) || "".equals(msgOrg)) {
                    return false;
                }
                if ("".equals(lang)) {
                    return false;
                }
            } else {
                if (type == 2) {
                    if (payload.getJSONObject("link") == null) {
                        return false;
                    }
                } else if (type == 3) {
                    JSONObject link = payload.getJSONObject("link");
                    String url = link.getString("url");
                    String name = link.getString("name");
                    String nameOrg = link.getString("name_org");
                    if (url == null || name == null || nameOrg == null || "".equals(url) || "".equals(name) || "".equals(nameOrg)) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    /**
     * Flag 0 is Base64.DEFAULT; input that is not valid Base64 makes decode throw and the method
     * return null, and the bytes become a String in the platform default charset.
     */
    public static String decodeBase64(@NonNull String str) {
        try {
            return new String(Base64.decode(str.getBytes(), 0));
        } catch (Exception e) {
            e.toString();
            return null;
        }
    }

    /**
     * Scans the ten slots in order and returns the first whose date_key equals date, or null when
     * all ten miss. Empty slots hold 0, so a date of 0 matches the first empty slot.
     */
    public static NotificationData findByDate(PrinterConnectActivity printerConnectActivity, long date) {
        for (int i = 0; i < 10; i++) {
            SharedPreferences sharedPreferences = printerConnectActivity.getSharedPreferences("notificationData" + i, 0);
            if (sharedPreferences.getLong("date_key", 0L) == date) {
                NotificationData notificationData = new NotificationData();
                notificationData.name = sharedPreferences.getString("msg", null);
                String msg = sharedPreferences.getString("msg", null);
                String msgOrg = sharedPreferences.getString("msg_org", null);
                String lang = sharedPreferences.getString("lang", null);
                String url = sharedPreferences.getString("url", null);
                String name = sharedPreferences.getString("name", null);
                String nameOrg = sharedPreferences.getString("name_org", null);
                boolean hasUrl = sharedPreferences.getBoolean("hasURL", false);
                boolean hasTapped = sharedPreferences.getBoolean("hasTapped", false);
                notificationData.msg = msg;
                notificationData.msgOrg = msgOrg;
                notificationData.lang = lang;
                notificationData.url = url;
                notificationData.name = name;
                notificationData.nameOrg = nameOrg;
                notificationData.hasUrl = hasUrl;
                notificationData.hasTapped = hasTapped;
                return notificationData;
            }
        }
        return null;
    }

    /**
     * The "connectivity" service is the ConnectivityManager; no active network gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns null unless the message fields are valid, and a link object, if present, must be
     * complete too. Every field is Base64-decoded, any failed decode rejects the whole
     * notification, and a link URL must start with http: or https: in any case.
     */
    public static NotificationData parseNotification(String json) {
        if (!isValidPayload(1, json)) {
            return null;
        }
        // Type 2 passing while type 3 fails means a link object exists but lacks a non-empty url,
        // name or name_org.
        if (isValidPayload(2, json) && !isValidPayload(3, json)) {
            return null;
        }
        NotificationData notificationData = new NotificationData();
        try {
            JSONObject payload = new JSONObject(json);
            notificationData.msg = decodeBase64(payload.getString("msg"));
            notificationData.msgOrg = decodeBase64(payload.getString("msg_org"));
            notificationData.lang = decodeBase64(payload.getString("lang"));
            if (notificationData.msg == null) {
                return null;
            }
            if (notificationData.msgOrg == null || notificationData.lang == null) {
                return null;
            }
        } catch (Exception unused) {
            return null;
        }
        // With no link object the notification carries only its message, so the link fields and
        // both flags are reset.
        if (!isValidPayload(2, json)) {
            notificationData.nameOrg = null;
            notificationData.name = null;
            notificationData.url = null;
            notificationData.hasTapped = false;
            notificationData.hasUrl = false;
            return notificationData;
        }
        notificationData.hasUrl = true;
        String url;
        try {
            JSONObject link = new JSONObject(json).getJSONObject("link");
            notificationData.hasUrl = true;
            notificationData.url = decodeBase64(link.getString("url"));
            notificationData.name = decodeBase64(link.getString("name"));
            notificationData.nameOrg = decodeBase64(link.getString("name_org"));
            url = notificationData.url;
            if (url == null) {
                return null;
            }
            if (notificationData.name == null || notificationData.nameOrg == null) {
                return null;
            }
        } catch (Exception unused) {
            return null;
        }
        String substring = url.substring(0, Math.min(5, url.length()));
        String substring2 = notificationData.url.substring(0, Math.min(6, notificationData.url.length()));
        if ("http:".equalsIgnoreCase(substring) || "https:".equalsIgnoreCase(substring2)) {
            return notificationData;
        }
        return null;
    }

    /**
     * Clears only the first slot whose date matches by zeroing date_key and every field, then
     * re-sorts so, for positive dates, the emptied slot moves behind the filled ones; with no
     * match the slots are still re-sorted.
     */
    public static void removeByDate(Context context, long date) {
        int i = 0;
        while (true) {
            if (i >= 10) {
                break;
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences("notificationData" + i, 0);
            if (sharedPreferences.getLong("date_key", 0L) == date) {
                sharedPreferences.edit().putLong("date_key", 0L).putString("msg", null).putString("msg_org", null).putString("lang", null).putString("url", null).putString("name", null).putString("name_org", null).putBoolean("hasURL", false).putBoolean("hasTapped", false).apply();
                break;
            }
            i++;
        }
        sortSlots(context);
    }

    /**
     * Sorting first puts empty slots (date 0) after slots with positive dates, so the first empty
     * slot found is where the entry goes. When all ten are filled, slot 9 holds the smallest date
     * and is overwritten, and the closing sort moves the new entry into place. Example: dates 100
     * down to 91 and a new date 120 replace 91, then 120 is sorted to slot 0.
     */
    public static void saveNotification(Context context, long date, NotificationData notificationData) {
        sortSlots(context);
        int i;
        for (i = 0; i < 10; i++) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("notificationData" + i, 0);
            if (sharedPreferences.getLong("date_key", 0L) == 0L) {
                sharedPreferences.edit().putLong("date_key", date).putString("msg", notificationData.msg).putString("msg_org", notificationData.msgOrg).putString("lang", notificationData.lang).putBoolean("hasURL", notificationData.hasUrl).putString("url", notificationData.url).putString("name", notificationData.name).putString("name_org", notificationData.nameOrg).putBoolean("hasTapped", notificationData.hasTapped).apply();
                break;
            }
        }
        // All slots in use: overwrite the last one
        if (i == 10) {
            i--;
            context.getSharedPreferences("notificationData" + i, 0).edit().putLong("date_key", date).putString("msg", notificationData.msg).putString("msg_org", notificationData.msgOrg).putString("lang", notificationData.lang).putBoolean("hasURL", notificationData.hasUrl).putString("url", notificationData.url).putString("name", notificationData.name).putString("name_org", notificationData.nameOrg).putBoolean("hasTapped", notificationData.hasTapped).apply();
        }
        sortSlots(context);
    }

    /**
     * Orders the ten slots by date_key from largest to smallest: for each position i, every later
     * slot with a larger date is swapped in, so i ends up holding the largest of i to 9. Each swap
     * copies all nine values both ways.
     */
    public static void sortSlots(Context context) {
        SharedPreferences[] preferences = new SharedPreferences[10];
        for (int i = 0; i < 10; i++) {
            preferences[i] = context.getSharedPreferences("notificationData" + i, 0);
        }
        for (int i = 0; i < 10; i++) {
            for (int j = i; j < 10; j++) {
                if (preferences[i].getLong("date_key", 0L) < preferences[j].getLong("date_key", 0L)) {
                    long date = preferences[i].getLong("date_key", 0L);
                    String msg = preferences[i].getString("msg", null);
                    String msgOrg = preferences[i].getString("msg_org", null);
                    String lang = preferences[i].getString("lang", null);
                    String url = preferences[i].getString("url", null);
                    String name = preferences[i].getString("name", null);
                    String nameOrg = preferences[i].getString("name_org", null);
                    boolean hasUrl = preferences[i].getBoolean("hasURL", false);
                    boolean hasTapped = preferences[i].getBoolean("hasTapped", false);
                    // apply writes to disk later but updates the in-memory values at once, so the
                    // next comparison already reads the swapped dates.
                    preferences[i].edit().putLong("date_key", preferences[j].getLong("date_key", 0L)).putString("msg", preferences[j].getString("msg", null)).putString("msg_org", preferences[j].getString("msg_org", null)).putString("lang", preferences[j].getString("lang", null)).putString("url", preferences[j].getString("url", null)).putString("name", preferences[j].getString("name", null)).putString("name_org", preferences[j].getString("name_org", null)).putBoolean("hasURL", preferences[j].getBoolean("hasURL", false)).putBoolean("hasTapped", preferences[j].getBoolean("hasTapped", false)).apply();
                    preferences[j].edit().putLong("date_key", date).putString("msg", msg).putString("msg_org", msgOrg).putString("lang", lang).putString("url", url).putString("name", name).putString("name_org", nameOrg).putBoolean("hasURL", hasUrl).putBoolean("hasTapped", hasTapped).apply();
                }
            }
        }
    }

    /**
     * Plain holder for one notification; its fields map to the per-slot preference keys, with
     * hasUrl stored under "hasURL".
     */
    public static final class NotificationData {
        public String nameOrg = null;
        public String name = null;
        public String url = null;
        public String lang = null;
        public String msgOrg = null;
        public String msg = null;
        public boolean hasTapped = false;
        public boolean hasUrl = false;
    }
}
