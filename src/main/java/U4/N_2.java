package U4;

import java.util.ArrayList;
import java.util.List;

/**
 * Headers of a remote call: d merges another set of headers into this one.
 */
public final class N_2 {
    private final List<Object[]> entries = new ArrayList<>();

    public void d(N_2 other) {
        entries.addAll(other.entries);
    }
}
