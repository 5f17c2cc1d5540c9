/*
 * Immutable pair of a name marked non-null and whether that flag is enabled.
 */
package app.settings2;

import androidx.annotation.NonNull;

public final class NamedFlag {
    public final String name;
    public final boolean enabled;

    public NamedFlag(@NonNull String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }
}
