package login;

/** Whether the remote printer session is logged in. */
public enum LoginState {
    NOT_LOGIN,
    LOGIN
}
