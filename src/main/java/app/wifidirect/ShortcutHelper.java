/*
 * Passes the given persons unchanged to the ShortcutInfo builder's setPersons.
 */
package app.wifidirect;

import android.app.Person;
import android.content.pm.ShortcutInfo;

public final class ShortcutHelper {
    public static void applyPersons(ShortcutInfo.Builder builder, Person[] persons) {
        builder.setPersons(persons);
    }
}
