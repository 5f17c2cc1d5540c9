package print.session;

import java.io.Serializable;

/**
 * The data a print session is made from; each factory checks the subclass and casts the value.
 */
public abstract class JobPayload {
    public final Serializable value;

    public JobPayload() {
        this.value = null;
    }

    public JobPayload(Serializable value) {
        this.value = value;
    }
}
