/*
 * Event listener receiving status reports as an int, string code and flag.
 */
package app.pdf;

import java.util.EventListener;

public interface StatusListener extends EventListener {
    void onStatus(final int macro, final String code, final boolean details);
}
