/*
 * Shows an AlertDialog with a title, optional buttons and a list of strings. The list is either a
 * plain item list that picks on tap, or a single-choice list with a preselected row.
 * newListInstance fills the argument Bundle, and onCreateDialog builds the dialog from it and
 * stores it in the dialog field so a list listener can dismiss it. Choices write the inherited
 * handled and result fields (1 for a pick or the positive button, 2 for negative or cancel) and
 * write the picked row to selectedIndex. onDismiss reports result, selectedIndex and the tag to
 * the ListResultListener.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;

import app.dialog.AlertDialogFragment;
import print.ui.DialogUtils;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * 簡易リストダイアログ
 */
public class ListDialog extends AlertDialogFragment
{
    /**
     * 結果取得用リスナー
     */
    public interface ListResultListener
    {
        /**
         * ダイアログ表示時のコールバック
         * @param tag_str ダイアログのタグ
         * @param dialog  表示しているAlertDialog
         */
        void onShown(final String tag_str, final AlertDialog dialog);

        /**
         * ダイアログ終了時のコールバック
         * @param result          ダイアログの結果
         * @param selected_Index  選択されたリストの番号。単一表示の場合は0始まりの数値
         * @param tag_str         ダイアログのタグ
         */
        void onDismissed(final int result, final int selected_Index, final String tag_str);
    }

    /** 結果取得用リスナー */
    public ListResultListener listener = null;

    /** 選択されたリストの番号。単一表示の場合は0始まりの数値 */
    public int selectedIndex = 0;

    /** 表示対象のAlertDialog */
    public AlertDialog dialog = null;

    /**
     * インスタンス生成メソッド
     *
     * @param l         ListResultListenerインターフェースのインスタンス
     * @param titleID   タイトルのリソースID
     * @param items     リストの表示テキスト
     * @param selectNum リスト単一選択の場合の事前選択リスト番号
     * @param style     リストの表示形態（0：項目リスト 1：単一選択）
     * @return ListDialogインスタンス
     */
    public static ListDialog newListInstance(ListResultListener l, int titleID, String[] items, int selectNum, int style) {
        // Only the negative button is set here, fixed to a cancel label. No positive button is
        // stored, so a list made by this factory closes by a pick or the cancel button.
        ListDialog f = new ListDialog();
        Bundle args = new Bundle();
        // A non-null listener must implement Parcelable, or this cast throws ClassCastException. A
        // null listener is stored as null.
        args.putParcelable("Listener", (Parcelable) l);
        if (titleID != 0) {
            args.putInt("TitleID", titleID);
        }
        args.putInt("NegativeButtonTitleID", R.string.cancel);  // 固定
        if (items != null) {
            args.putStringArray("ListStrings", items);
        }
        // Zero values are left out because onCreateDialog reads a missing entry as 0 anyway, which
        // means the first row and the plain item style.
        if (selectNum != 0) {
            args.putInt("DefaultSelectNum", selectNum);
        }
        if (style != 0) {
            args.putInt("ListStyle", style);
        }
        f.setArguments(args);
        return f;
    }

    /**
     * AlertDialog生成メソッド
     *
     * @param savedInstanceState 保存された状態
     * @return AlertDialogインスタンス
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // These are cleared on each creation so a recreated fragment starts with no choice
        // recorded.
        handled = false;
        result = 0;

        final Parcelable p = this.getArguments().getParcelable("Listener");
        if (p instanceof ListDialog.ListResultListener) {
            this.listener = (ListDialog.ListResultListener) p;
        }
        final int title_id = this.getArguments().getInt("TitleID", 0);
        final String title_str = this.getArguments().getString("Title", null);
        final int p_title_id = this.getArguments().getInt("PositiveButtonTitleID", 0);
        final String p_title_str = this.getArguments().getString("PositiveButtonTitle", null);
        final int n_title_id = this.getArguments().getInt("NegativeButtonTitleID", 0);
        final String n_title_str = this.getArguments().getString("NegativeButtonTitle", null);
        final String[] items = this.getArguments().getStringArray("ListStrings");
        final int default_num = this.getArguments().getInt("DefaultSelectNum", 0);
        final int style = this.getArguments().getInt("ListStyle", 0);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        // A title id wins over a literal title. The buttons follow the same rule and are omitted
        // when neither label is given.
        if (title_id != 0) {
            builder.setTitle(title_id);
        } else if (title_str != null) {
            builder.setTitle(title_str);
        }
        if (p_title_id != 0) {
            builder.setPositiveButton(p_title_id, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialog, final int which) {
                    if (handled) {
                        return;
                    }
                    handled = true;
                    result = 1;
                }
            });
        } else if (p_title_str != null) {
            builder.setPositiveButton(p_title_str, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialog, final int which) {
                    if (handled) {
                        return;
                    }
                    handled = true;
                    result = 1;
                }
            });
        }
        if (n_title_id != 0) {
            builder.setNegativeButton(n_title_id, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialog, final int which) {
                    if (handled) {
                        return;
                    }
                    handled = true;
                    result = 2;
                }
            });
        } else if (n_title_str != null) {
            builder.setNegativeButton(n_title_str, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialog, final int which) {
                    if (handled) {
                        return;
                    }
                    handled = true;
                    result = 2;
                }
            });
        }
        // With no items or an empty array, no list is added and only the title and buttons show. A
        // style other than 0 or 1 also adds no list.
        if (items != null && items.length > 0) {
            if (style == 0) {
                // 項目リスト
                builder.setItems(items, new DialogInterface.OnClickListener(){
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        // The builder's item list dismisses the dialog after a tap, so only result
                        // and the index need setting here. A tap after a cancel is ignored.
                        if (handled) {
                            return;
                        }
                        handled = true;
                        result = 1;
                        selectedIndex = which;
                    }
                });
            } else if (style == 1) {
                // 単一リスト
                selectedIndex = default_num;
                // An out-of-range preselection is clamped to the first row. For example, with 3
                // items and default_num 5, 3 - 1 < 5, so row 0 is checked.
                if (items.length - 1 < default_num) {
                    selectedIndex = 0;
                }
                builder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface di, int which) {
                        if (handled) {
                            return;
                        }
                        handled = true;
                        result = 1;
                        selectedIndex = which;
                        // A single-choice tap does not close the dialog by itself, so it is
                        // dismissed here through the field. That field is assigned below, before
                        // the dialog can be shown.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        }

        this.dialog = builder.create();
        this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface di) {
                // Each showing starts undecided. onShown is called only when the fragment has a
                // tag.
                handled = false;
                result = 0;
                if (listener != null && getTag() != null) {
                    listener.onShown(getTag(), dialog);
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            DialogUtils.applyApi33Settings(this.dialog, false, true);
        }
        this.dialog.setCanceledOnTouchOutside(false);
        // A list view exists only when a list was added above, and over-scroll effects are turned
        // off for it.
        if (this.dialog.getListView() != null) {
            this.dialog.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        return this.dialog;
    }

    /**
     * ダイアログ終了時のコールバックメソッド
     *
     * @param dialog 対象のダイアログ
     */
    @Override
    public final void onDismiss(@NonNull final DialogInterface dialog) {
        // selectedIndex is reported with every result, so a receiver should rely on it only when
        // result is 1. After a cancel it holds whatever row was last set.
        super.onDismiss(dialog);
        handled = false;
        if (this.listener != null && this.getTag() != null) {
            this.listener.onDismissed(result, selectedIndex, this.getTag());
        }
    }

    /**
     * ダイアログがキャンセルされた場合のコールバックメソッド
     * @param dialog 対象のダイアログ
     */
    @Override
    public final void onCancel(@NonNull final DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel after a pick keeps result 1.
        if (handled) {
            return;
        }
        handled = true;
        result = 2;
    }
}
