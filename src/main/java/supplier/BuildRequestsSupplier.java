package supplier;

import app.kotlin.functions.Function0;
import query.Queries;
import query.Request;
import query.mode.Mode;

/**
 * Builds one Request per entry, named prefix + "." + entry, with the default mode and no child
 * requests.
 */
public final class BuildRequestsSupplier implements Function0 {
    public final int count;
    public final String prefix;
    public final NamedEntries spec;

    public BuildRequestsSupplier(int count, String prefix, NamedEntries spec) {
        this.count = count;
        this.prefix = prefix;
        this.spec = spec;
    }

    public Object invoke() {
        int n = this.count;
        // A count of 0 yields an empty array. A negative count throws NegativeArraySizeException.
        Request[] requests = new Request[n];

        // Reads spec.entries[0..count-1]; a count above entries.length throws
        // ArrayIndexOutOfBoundsException. Example: prefix "a" with entries {"x","y"} and count 2
        // gives "a.x", "a.y".
        for(int i = 0; i < n; ++i) {
            requests[i] = Queries.create(this.prefix + "." + this.spec.entries[i], Mode.DEFAULT, new Request[0]);
        }

        return requests;
    }
}
