package v6;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import j8.AppContextHolder;
import settings.PrefStore;
import settings.SecurePrefs;

@RunWith(RobolectricTestRunner.class)
public class PrefValueStoreTest {

    @Test
    public void theMeapNotInstalledChoiceReachesTheTopScreen() {
        // CNDEWebDAVNotInstallFragment stores "don't show again" through PrefValueStore ...
        PrefValueStore.setValue("webdavnoninst", "1");
        // ... and CNDETopFragment reads it through SecurePrefs, on the settings file that SecurePrefs
        // opens ("Opal"), here on the context that PrefValueStore opened its file with.
        SharedPreferences kept = PrefStore.prefs;
        PrefStore.prefs = AppContextHolder.appContext.getSharedPreferences("Opal", Context.MODE_PRIVATE);
        try {
            assertEquals("1", SecurePrefs.getString("webdavnoninst"));
        } finally {
            PrefStore.prefs = kept;
            PrefValueStore.setValue("webdavnoninst", null);
        }
    }
}
