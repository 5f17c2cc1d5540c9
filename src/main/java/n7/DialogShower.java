package n7;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * ダイアログ表示ユーティリティ
 */
public final class DialogShower {

    private DialogShower() {
    }

    /**
     * ダイアログをタグ付きで表示する
     *
     * @param manager フラグメントマネージャ
     * @param dialog  表示するダイアログ
     * @param tag     タグ
     */
    public static void show(FragmentManager manager, DialogFragment dialog, String tag) {
        dialog.show(manager, tag);
    }
}
