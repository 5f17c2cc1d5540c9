package preview;

import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * A document shown on the preview screen: its location and name. T is the kind of page data the
 * item carries.
 *
 * @param <T> ページ情報の型
 */
public class PreviewItem<T> {

    public final Uri uri;

    @Nullable
    public final String name;

    public PreviewItem(final Uri uri, @Nullable final String name) {
        this.uri = uri;
        this.name = name;
    }

    public Uri getUri() {
        return uri;
    }

    @Nullable
    public String getName() {
        return name;
    }
}
