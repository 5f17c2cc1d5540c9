package app.print.model2;

/**
 * Processing step of a job run. CANCELED_FENVORIA is only left by a reset to NONE.
 */
public enum JobProcessState {
    NONE,
    WAITING_PIN,
    WAITING_SET_SCAN_SIZE,
    WAITING_SET_MANUSCRIPT,
    SET_MANUSCRIPT,
    PROCESSING_DO_TRIGGER,
    WAITING_NEXT_ACTION,
    POSSIBLE_PERFORM_FENVORIA,
    PERFORMING_FENVORIA,
    FINISHED_PERFORM_FENVORIA,
    CANCELED_FENVORIA
}
