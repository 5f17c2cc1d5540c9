package app.dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * 結果を持つダイアログの基底クラス
 */
public class AlertDialogFragment extends DialogFragment
{
    /** 0: 未選択 1: ポジティブ 2: ネガティブ・戻る・キャンセル */
    public int result = 0;
    /** 最初のクリックまたはキャンセルで結果が決まったか */
    public boolean handled = false;
    /** 戻るキーでダイアログを閉じない */
    public boolean keepOnBack = false;
    /** 直前のキーイベントが戻るキーのDOWNだったか */
    public boolean backPressed = false;
    /** ボタンが押されたか */
    public boolean clicked = false;

    /**
     * ダイアログ表示メソッド
     *
     * @param manager フラグメントマネージャ
     * @param tag     ダイアログのタグ
     */
    public void showDialog(final FragmentManager manager, final String tag)
    {
        if (manager != null) {
            show(manager, tag);
        }
    }
}
