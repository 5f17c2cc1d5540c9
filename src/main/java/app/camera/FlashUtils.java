/*
 * Picks a camera flash mode from the modes that a Camera.Parameters object reports as supported,
 * and applies it. A torch request tries torch, then on; otherwise it tries off.
 */
package app.camera;

import android.hardware.Camera;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

public final class FlashUtils {
	private static final Pattern REGISTER_PATTERN = Pattern.compile(";");

	/**
	 * Returns the first fallback, in argument order, that the list contains. Returns null when the
	 * list is null or nothing matches; e.g. modes [off, on] with fallbacks (torch, on) gives on.
	 */
	public static String findFirstSupported(final List<String> mode, final String... fallbacks) {
		Arrays.toString(fallbacks);
		Objects.toString(mode);
		if (mode != null) {
			for (final String s : fallbacks) {
				if (mode.contains(s)) {
					return s;
				}
			}
		}

		return null;
	}

	public static void setFlashMode(final Camera.Parameters p, final boolean torchOn) {
		final List<String> modes = p.getSupportedFlashModes();
		String targetMode;
		if (torchOn) {
			targetMode = findFirstSupported(modes, Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_ON);
		} else {
			targetMode = findFirstSupported(modes, Camera.Parameters.FLASH_MODE_OFF);
		}

		// The parameters are left untouched when no candidate is supported or the chosen mode is
		// already set.
		if (targetMode != null && !targetMode.equals(p.getFlashMode())) {
			p.setFlashMode(targetMode);
		}
	}

	public static final int DEFAULT_INDEX = 0;
}
