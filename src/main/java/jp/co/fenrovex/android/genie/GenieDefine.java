package jp.co.fenrovex.android.genie;

/**
 * Definitions shared by the rendering classes.
 */
public final class GenieDefine {

	private GenieDefine() {
	}

	/**
	 * Orientation of the rendered output.
	 */
	public enum OutputOrientation {
		ORIENTATION_SAME_AS_INPUT,
		ORIENTATION_PORTRAIT,
		ORIENTATION_LANDSCAPE
	}

	/**
	 * Warning reported by the renderer with a notification.
	 */
	public enum Warning {
	}
}
