package announce;

import android.app.Service;

import app.notification2.ServiceNotifier;
import com.fenrovex.oip.android.cms.service.CNDEService;

/**
 * Tells the user of a screen's progress while the screen is in the background: the text goes to
 * the service's foreground notification.
 */
public final class ServiceLocator {

    private ServiceLocator() {
    }

    /**
     * 通知.
     *
     * @param message 表示する文字列
     */
    public static void announce(final String message) {
        ServiceNotifier.showForegroundNotification(message);
    }

    /**
     * 画面に戻った: the background notification is dropped.
     */
    public static void startMonitor() {
        CNDEService service = ServiceNotifier.getService();
        if (service != null) {
            service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
        }
    }
}
