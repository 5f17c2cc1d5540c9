package progress;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEProgressDialog;

/**
 * 表示中の進捗ダイアログ
 */
public final class ProgressDialogCache {
    public static CNDEProgressDialog dialog = null;
    private static boolean showing = false;

    private ProgressDialogCache() {
    }

    public static void setShowing(boolean value) {
        showing = value;
    }
}
