/*
 * Mutable holder pairing an arbitrary tag object with a Serializable payload.
 */
package app.flags;

import java.io.Serializable;

public final class PairHolder {
    public Object tag;
    public Serializable payload;
}
