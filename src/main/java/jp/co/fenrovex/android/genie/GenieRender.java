package jp.co.fenrovex.android.genie;

import android.content.Context;

import java.nio.ByteBuffer;

/**
 * Renders a target with the native renderer. Each notification of the native side is passed on
 * to the NotifyCallback; a false answer stops the rendering.
 */
public class GenieRender {

	static {
		System.loadLibrary("genie");
	}

	private final NotifyCallback notifyCallback_;
	private final RenderTarget renderTarget_;
	private final RenderSettings renderSettings_;
	private final ResourceInAssets resource_;
	private int[] errorCodes_;

	public GenieRender(Context context, NotifyCallback notifyCallback, RenderTarget renderTarget,
			RenderSettings renderSettings, ResourceInAssets resource) {
		this.notifyCallback_ = notifyCallback;
		this.renderTarget_ = renderTarget;
		this.renderSettings_ = renderSettings;
		this.resource_ = resource;
	}

	/**
	 * Renders synchronously.
	 * @return 0 on success, else an error code; getErrorCodes() then tells the details.
	 */
	public int startRender() {
		errorCodes_ = null;
		return jniStartRender(renderTarget_, renderSettings_, resource_);
	}

	/**
	 * @return the error codes of the last run, or null
	 */
	public int[] getErrorCodes() {
		return errorCodes_;
	}

	/**
	 * Called by the native layer for each notification.
	 */
	private boolean notifyByNative(int notifyType, int totalPage, int currentPage,
			ByteBuffer renderedData, Object addonData) {
		Boolean ret = notifyCallback_.renderNotifyCallback(notifyType, totalPage, currentPage, renderedData, addonData);
		return ret == null || ret;
	}

	/**
	 * Called by the native layer when the run fails.
	 */
	private void setErrorCodesByNative(int[] errorCodes) {
		errorCodes_ = errorCodes;
	}

	private native int jniStartRender(RenderTarget renderTarget, RenderSettings renderSettings,
			ResourceInAssets resource);
}
