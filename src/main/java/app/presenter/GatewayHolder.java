/*
 * Wraps one GeneralPrefs reference, fixed at construction.
 */
package app.presenter;

import app.consent.GeneralPrefs;

public final class GatewayHolder {
    public final GeneralPrefs generalPrefs;
    public GatewayHolder(GeneralPrefs generalPrefs) {
        this.generalPrefs = generalPrefs;
    }
}
