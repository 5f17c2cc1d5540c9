/*
 * Wraps one private SharedPreferences file named "CNMLManager" behind static get and set calls
 * keyed by the Key enum. Both calls tolerate a store that is not open: get returns the caller's
 * default and set returns false. Values persist only after initialize has run with a non-null
 * context.
 */
package jp.co.fenrovex.android.cnml;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

final class CNMLManagerPreference {
    @NonNull
    private static final String NAME = "CNMLManager";
    @Nullable
    private static SharedPreferences pref;

    private CNMLManagerPreference() {
    }

    @Nullable
    public static String get(@Nullable Key key, @Nullable String defaultValue) {

        if (pref != null && key != null) {

            String sKey = key.getString();

            return pref.getString(sKey, defaultValue);
        }

        return defaultValue;
    }

    public static void initialize(@Nullable Context context) {

        if (context == null) {
            return;
        }

        // Opens the file only once; a second initialize keeps the first store, even with another
        // context, until terminate clears it.
        if (pref == null) {
            pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
    }

    public static boolean set(@Nullable Key key, @Nullable String value) {

        if (pref == null || key == null) {
            return false;
        }

        SharedPreferences.Editor edit = pref.edit();
        if (edit == null) {
            return false;
        }

        String sKey = key.getString();

        // A null value deletes the key instead of storing null, so a later get returns its
        // default.
        if (value != null) {
            edit.putString(sKey, value);
        } else {

            edit.remove(sKey);
        }

        // commit writes synchronously and reports success, which set hands straight back to its
        // caller.
        return edit.commit();
    }

    public static void terminate() {
        pref = null;
    }

    public enum Key {
        /**
         * SNMP community name
         */
        SNMP_COMMUNITY_NAME("SnmpCommunityName");

        @NonNull
        private final String mString;

        Key(@NonNull String str) {

            mString = str;
        }

        @NonNull
        public String getString() {
            return mString;
        }
    }
}
