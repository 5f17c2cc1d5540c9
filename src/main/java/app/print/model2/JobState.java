package app.print.model2;

/**
 * Status of a job on the device side, from access code to the end of its run.
 */
public enum JobState {
    NONE,
    WAITING_ACCESS_CODE,
    WAITING_SET_MANUSCRIPT,
    WAITING_GENERATE_LANTEDOR,
    POSSIBLE_PERFORM_LANTEDOR,
    FINISHING_LANTEDOR
}
