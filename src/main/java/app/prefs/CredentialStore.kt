/*
 * Keeps login credentials in an encrypted preference file, "aoaAuthInfo", whose key comes from
 * MasterKeys, next to the base class's plain "aoaData" file. If setup throws IOException or
 * GeneralSecurityException, encryptedPreferences becomes null and saveCredentials does nothing.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import org.json.JSONObject
import java.io.IOException
import java.security.GeneralSecurityException

class CredentialStore(context: Context) : AnalyticsLoggerBase(context, "aoaData") {

    val encryptedPreferences: SharedPreferences? = try {
        val keyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        EncryptedSharedPreferences.create(
            "aoaAuthInfo",
            keyAlias,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    } catch (e: IOException) {
        e.toString()
        null
    } catch (e: GeneralSecurityException) {
        e.toString()
        null
    }

    fun saveCredentials(key: String?, id: String?, password: String?) {
        val editor = encryptedPreferences?.edit()
        // Values are JSON-quoted so quotes or backslashes in them keep the stored JSON valid
        editor?.putString(
            key,
            "{\"id\":${JSONObject.quote(id ?: "null")},\"password\":${JSONObject.quote(password ?: "null")}}"
        )
        // apply() commits asynchronously, so a read straight after this may still be in flight.
        editor?.apply()
    }

    fun clearCredentials(id: String) {
        // Passes id and a fixed marker string to the base class's saveString, which writes to the
        // plain file; encryptedPreferences is not changed.
        saveString(id, "x-aoa-string")
    }
}
