/*
 * Holds a single nullable plist array item in one static field.
 */
package app.plist;

import androidx.annotation.Nullable;

import jp.co.fenrovex.android.cnml.common.plist.CNMLPListLoader;

public final class PListItemHolderB {
    @Nullable
    public static CNMLPListLoader.ArrayItem item;
}
