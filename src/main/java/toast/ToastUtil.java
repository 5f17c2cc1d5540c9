package toast;

import android.widget.Toast;

import jp.co.fenrovex.android.cnml.CNMLManager;

/**
 * トースト表示ユーティリティ
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    /**
     * トーストを表示する
     *
     * @param message  メッセージ
     * @param duration Toast.LENGTH_SHORT または Toast.LENGTH_LONG
     */
    public static void show(String message, int duration) {
        Toast.makeText(CNMLManager.getContext(), message, duration).show();
    }
}
