/*
 * Declares a single void method taking a request code, a permission and two result arrays.
 */
package app.view;

import base.TaskContext;

public interface PermissionResultView extends TaskContext {
    void onPermissionsResult(int requestCode, String permission, int[] results, String[] values);

}
