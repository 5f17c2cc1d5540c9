package U4;

import java.util.ArrayList;
import java.util.List;

/**
 * Headers of a remote call: merge adds another set of headers into this one.
 */
public final class Metadata {
    private final List<Object[]> entries = new ArrayList<>();

    public void merge(Metadata other) {
        entries.addAll(other.entries);
    }
}
