package setup;

import android.app.Application;

import app.agreement.AgreementManager;
import app.prefs.AgreementSettings;

/**
 * Brings the process-wide agreement state in line with the stored agreement settings of the given
 * application, so the screen that builds it reads the current answers.
 */
public class AppInitializer {
    public AppInitializer(Application app) {
        AgreementManager.INSTANCE.applyPreferences(new AgreementSettings(app));
    }
}
