/*
 * Mutable holder for one PackageManager reference, null until assigned.
 */
package app.platform;

import android.content.pm.PackageManager;

public final class PackageManagerHolder {
    public PackageManager packageManager;
}
