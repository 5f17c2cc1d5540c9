package login;

/** Whether the remote printer asks for a login before the provide address service. */
public enum LoginStatus {
    UNKNOWN,
    UNNECESSARY,
    NEED
}
