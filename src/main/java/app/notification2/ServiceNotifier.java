/*
 * Shows or updates the foreground notification of the service held by the static serviceHolder.
 * Each method returns without doing anything while no holder or service is set.
 */
package app.notification2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.fenrovex.oip.android.cms.service.CNDEService;
import com.fenrovex.oip.android.cms.service.CNDEServiceConnection;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

public final class ServiceNotifier {
	public static void showForegroundNotification(@NonNull final String message) {
		final CNDEService service = getService();
		if (service == null) {
			return;
		}

		CNMLACmnLog.outObjectMethod(3, service, "startForeground", "message = " + message);

		// buildNotification is static and is reached through the instance. The message becomes
		// both the content text and the ticker.
		final NotificationCompat.Builder builder = NotificationHelper.getInstance().buildNotification(service.getApplicationContext());

		builder.setContentText(message);
		builder.setTicker(message);

		// The foreground notification uses id 1.
		service.startForeground(1, builder.build());
	}

	public static void updateNotification(final int mode, @NonNull final String message) {
		final CNDEService service = getService();
		if (service == null) {
			return;
		}

		CNMLACmnLog.outObjectMethod(3, service, "startForeground", "message = " + message);

		// Mode 0 stores the message as the running text and mode 1 as the paused text. Any other
		// mode stores nothing but is still passed to setForegroundMode.
		if (mode == 0) {
			service.runningText = message;
		} else if (mode == 1) {
			service.pausedText = message;
		}

		service.setForegroundMode(mode);
	}

	@Nullable
	public static CNDEService getService() {
		if (serviceHolder == null) {
			return null;
		}

		return serviceHolder.service;
	}

	@Nullable
	public static CNDEServiceConnection serviceHolder;
}
