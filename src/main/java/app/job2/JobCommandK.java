/*
 * A bare ActionRequest subclass that only passes its request code on.
 */
package app.job2;

import arc.network.ActionRequest;

public final class JobCommandK extends ActionRequest {

    public JobCommandK(int requestCode) {
        super(requestCode);
    }
}
