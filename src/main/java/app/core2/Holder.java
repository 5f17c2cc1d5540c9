/*
 * Contract for objects that expose the SessionHandle they belong to.
 */
package app.core2;

import session.SessionHandle;

public interface Holder<T> {
    SessionHandle getSession();
}
