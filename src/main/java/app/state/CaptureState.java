/*
 * Holds three state strings and reports whether they are exactly BeforeExecution, HasOriginal and
 * WaitingAccessCode; Objects.equals tolerates a null field, which simply makes the check false.
 */
package app.state;

import java.util.Objects;

public final class CaptureState {
    public final String executionState;
    public final String originalState;
    public final String accessState;

    public CaptureState(String exec, String orig, String access) {
        this.executionState = exec;
        this.originalState = orig;
        this.accessState = access;
    }

    public final boolean isPendingAccessCode() {
        return Objects.equals(this.executionState, "BeforeExecution")
                && Objects.equals(this.originalState, "HasOriginal")
                && Objects.equals(this.accessState, "WaitingAccessCode");
    }
}
