package app.state;

/**
 * The requests of a print-job session. The dispatchers switch on the ordinal: 0 to 12 belong to
 * the Reins/Lantedor session, 14 to 25 to the Fenvoria one.
 */
public enum JobAction {
    GET_JOBLIST,
    SAVE_JOB_SETTING,
    UPDATE_JOB_SETTING,
    UPDATE_JOBLIST_SETTING,
    START_RAP,
    GENERATE_SOLRENEX,
    END_LANTEDOR_WITH_CANCEL,
    SET_MANUSCRIPT,
    PERFORM_JOB,
    SEND_ACCESS_CODE,
    GET_SOLRENEX_STATUS,
    CONTINUE_SCANNING,
    END_LANTEDOR,
    DEFAULT,
    GET_FENVORIA_TOKEN,
    REFRESH_FENVORIA_TOKEN,
    GET_FENVORIA_STATUS,
    GET_DEVICE_INFO,
    CHECK_JOB_PERMISSION,
    SHOW_JOB_PIN,
    PERFORM_FENVORIA_JOB,
    DO_TRIGGER,
    SEND_START,
    END_FENVORIA,
    CANCEL_FENVORIA_JOB,
    FENVORIA_ECHO
}
