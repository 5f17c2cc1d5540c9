/*
 * Supplies the notification parts used while printing. It provides a lazily created shared
 * instance, a cached system NotificationManager, and a builder for an ongoing, non-dismissable
 * notification with the print title and icon. getNotificationManager reads the context from
 * MyApplication, not the one stored by initialize.
 */
package app.notification2;

import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

public final class NotificationHelper {

	@Nullable
	public static NotificationHelper instance;
	// プリント実行用通知マネージャ
	@Nullable
	public NotificationManager notificationManager;
	@Nullable
	public Context appContext;

	@NonNull
	public static NotificationCompat.Builder buildNotification(@NonNull final Context context) {
		// The builder is bound to a fixed channel id. Callers set the content text themselves.
		return new NotificationCompat.Builder(context, "jp.co.fenrovex.oip.android.opal.notification")
			.setContentTitle(context.getString(R.string.print_preview_controller_title))
			.setSmallIcon(R.drawable.ic_notification_helper_build_notification)
			.setContentIntent(null)		// タップ時の Intent を無効化
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(false)       //自動クリアしない
			.setOngoing(true);          //クリアさせない
	}

	/**
	 * インスタンスの取得
	 *
	 * @return インスタンス
	 */
	@NonNull
	public static NotificationHelper getInstance() {
		// The instance is created on the first call, and later calls return the same object.
		if (instance == null) {
			final NotificationHelper instance = new NotificationHelper();
			// プリント実行用通知マネージャ
			instance.notificationManager = null;
			NotificationHelper.instance = instance;
		}

		return instance;
	}

	public final void initialize(@NonNull final Context context) {
		appContext = context;
	}

	/**
	 * 通知マネージャノードの取得
	 *
	 * @return 通知マネージャノード
	 */
	@Nullable
	public final NotificationManager getNotificationManager() {
		// Returns null without caching anything when no application context is available.
		// Otherwise the system service is fetched once and reused on later calls.
		final Context context = MyApplication.getAppContext();
		if (context == null) {
			return null;
		}

		if (notificationManager == null) {
			notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return notificationManager;
	}
}
