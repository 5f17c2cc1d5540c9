/*
 * Dropdown list item view that wraps an inflated item layout in a frame and implements Checkable
 * by reading and writing the check state of the inner CheckedTextView; toggle leaves that state
 * unchanged.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * SmartGettingStart画面用カスタムアイテムビュー
 */
public class CustomItemViewVelvaNex extends FrameLayout implements Checkable{

    public final CheckedTextView checkedView; /** チェック状態表示用ビュー */

    public CustomItemViewVelvaNex(Context context, AttributeSet attrs){
        super(context, attrs);

        // Inflated without a parent and then added, so the layout's root becomes a child of this
        // frame.
        addView(View.inflate(getContext(), R.layout.velvanex_item_list_dropdown, null));
        // Looked up after addView, since only then is the inflated tree part of this view.
        checkedView = findViewById(R.id.c_checked_text_view);
    }

    /**
     * <p>このドロップダウンリスト項目のチェック状態を返します。</p>
     *
     * @return チェック状態
     */
    @Override
    public final boolean isChecked() {
        return checkedView.isChecked();
    }

    /**
     * <p>ドロップダウンリスト項目のチェック状態を変更します。</p>
     */
    @Override
    public void setChecked(boolean checked) {
        checkedView.setChecked(checked);
    }

    /**
     * <p>このドロップダウンリストビューのチェック状態を切り替えます。</p>
     */
    @Override
    public final void toggle() {
        // Do nothing
    }
}
