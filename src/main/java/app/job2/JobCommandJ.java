/*
 * A bare ActionRequest subclass that only forwards its request code.
 */
package app.job2;

import arc.network.ActionRequest;

public final class JobCommandJ extends ActionRequest {

    public JobCommandJ(int requestCode) {
        super(requestCode);
    }
}
