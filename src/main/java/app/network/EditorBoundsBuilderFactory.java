/*
 * Returns a new, empty EditorBoundsInfo.Builder on every call, never a shared one.
 */
package app.network;

import android.view.inputmethod.EditorBoundsInfo;

public final class EditorBoundsBuilderFactory {

    public static EditorBoundsInfo.Builder createBuilder() {
        return new EditorBoundsInfo.Builder();
    }
}
