/*
 * Immutable holder for an image's label, MIME type and path; only the label may be null.
 */
package app.meta;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ImageMeta {

	public final String label;
	public final String mimeType;
	public final String path;

	public ImageMeta(
		@Nullable String label,
		@NonNull String mimeType,
		@NonNull String path
	) {
		this.label = label;
		this.mimeType = mimeType;
		this.path = path;
	}
}
