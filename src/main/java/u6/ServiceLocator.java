package u6;

import com.fenrovex.oip.android.cms.service.CNDEService;

import app.notification2.ServiceNotifier;

/**
 * The document service's notification, shown while a job goes on with the screen in the
 * background.
 */
public final class ServiceLocator {

    private ServiceLocator() {
    }

    public static void showNotification(String message) {
        ServiceNotifier.showForegroundNotification(message);
    }

    /** Takes the notification down; without a connected service there is none. */
    public static void cancelNotification() {
        CNDEService service = ServiceNotifier.getService();
        if (service != null) {
            service.stopForeground(true);
        }
    }
}
