/*
 * Holds one LogDispatcher in a public mutable field, with no behavior.
 */
package app.presenter;

import app.scan.control.LogDispatcher;

public final class SessionHolder {
    public LogDispatcher logDispatcher;
}
