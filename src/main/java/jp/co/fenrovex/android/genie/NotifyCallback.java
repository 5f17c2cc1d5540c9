package jp.co.fenrovex.android.genie;

import java.nio.ByteBuffer;

/**
 * Receives the notifications of a GenieRender run.
 */
public interface NotifyCallback {
	/**
	 * @param notifyType - kind of notification
	 * @param totalPage - number of pages to render
	 * @param currentPage - page the notification is about
	 * @param renderedData - rendered data of the page, or null
	 * @param addonData - additional data of the notification, or null
	 * @return false to stop the rendering
	 */
	Boolean renderNotifyCallback(int notifyType, int totalPage, int currentPage,
			ByteBuffer renderedData, Object addonData);
}
