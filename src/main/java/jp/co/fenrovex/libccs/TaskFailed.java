/*
 * Checked exception carrying a LibCCS.ErrorInfo code and description, built directly or from a
 * caught throwable.
 */
package jp.co.fenrovex.libccs;

import java.net.SocketTimeoutException;

class TaskFailed extends Exception {
    private LibCCS.ErrorInfo errorinfo;
    public TaskFailed(int code, String info) {
        errorinfo = new LibCCS.ErrorInfo(code, info);
    }

    public LibCCS.ErrorInfo getErrorinfo() {
        return errorinfo;
    }
    @Override
    public String toString() {
        return "error code=" + errorinfo.getErrorCode() + ", description=" + errorinfo.getErrorDescription();
    }

    public TaskFailed(LibCCS.ErrorInfo error) {
        this.errorinfo = error;
    }
    /**
     * A socket timeout maps to code 1004 and anything else to 1099, each keeping the cause's
     * message.
     */
    public TaskFailed(Throwable t) {
        super(t);
        if (t instanceof SocketTimeoutException) {
            errorinfo = new LibCCS.ErrorInfo(1004, t.getMessage());
        } else {
            errorinfo = new LibCCS.ErrorInfo(1099, t.getMessage());
        }
    }
}
