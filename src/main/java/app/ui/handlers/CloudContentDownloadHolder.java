/*
 * Holds a CloudContentDownloadActivity together with a name string. Both are public final fields,
 * set once by the constructor.
 */
package app.ui.handlers;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.CloudContentDownloadActivity;

public final class CloudContentDownloadHolder {
	public final CloudContentDownloadActivity activity;
	public final String name;

	public CloudContentDownloadHolder(final CloudContentDownloadActivity activity,
	                                  final String name) {
		this.activity = activity;
		this.name = name;
	}
}
