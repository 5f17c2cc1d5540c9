/*
 * Plain holder for a discovery listener, a select-connect task, a fragment holder and a
 * SessionCaptureB. Both nested classes only keep a final reference back to one SessionHolder and
 * have no behaviour.
 */
package app.webarchive;

import app.printer.discovery.DiscoveryListener;
import app.printer.discovery.SelectConnectTask;
import app.printer.select2.FragmentHolder;

public final class SessionHolder {
    public DiscoveryListener listener;

    public SelectConnectTask callbacks;

    public SessionCaptureB handler;
    public FragmentHolder connection;

    public static final class SessionCaptureA {
        public final SessionHolder session;

        public SessionCaptureA(SessionHolder session) {
            this.session = session;
        }
    }

    public static final class SessionCaptureB {
        public final SessionHolder session;

        public SessionCaptureB(SessionHolder session) {
            this.session = session;
        }
    }
}
