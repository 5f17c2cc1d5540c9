package intentcheck;

/** Whether the top screen has already raised the not-supported alert for a launch by intent. */
public final class IntentState {
    public static boolean alerted;

    private IntentState() {
    }
}
