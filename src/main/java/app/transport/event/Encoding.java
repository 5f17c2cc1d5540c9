/*
 * Immutable value type around a non-null encoding name; two instances are equal exactly when their
 * names are equal, and hashing and toString derive from the name.
 */
package app.transport.event;

import app.presenter.SmartGettingStartMapper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class Encoding {
    public final String name;

    public Encoding(@NonNull String name) {
        // Rejecting null here lets equals and hashCode use the name without checks.
        if (name == null) {
            throw new NullPointerException("name is null");
        }
        this.name = name;
    }

    @Override
    public final boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Encoding)) {
            return false;
        }
        return this.name.equals(((Encoding) o).name);
    }

    @Override
    public final int hashCode() {
        return name.hashCode() ^ 0xf4243;
    }

    @Override
    @NonNull
    public final String toString() {
        return SmartGettingStartMapper.appendTwo(new StringBuilder("Encoding{name=\""), name, "\"}");
    }
}
