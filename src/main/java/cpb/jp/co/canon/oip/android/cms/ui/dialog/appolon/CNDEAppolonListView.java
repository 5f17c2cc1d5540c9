/*
 * A ListView whose measured height, unless the parent fixes it exactly, is the summed height of up
 * to 100 items plus one divider per item, capped by an AT_MOST limit.
 */
package cpb.jp.co.canon.oip.android.cms.ui.dialog.appolon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

public class CNDEAppolonListView extends ListView {
    public CNDEAppolonListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        // スーパーのonMeasureを呼ぶ
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int height;

        // With EXACTLY, the height that super.onMeasure produced is kept unchanged.
        if (heightMode == MeasureSpec.EXACTLY) {
            // 親にてListViewの高さが決められている場合は何もしない
            height = getMeasuredHeight();
        } else {
            final Adapter adapter = getAdapter();

            int resultHeight = 0;

            if (adapter != null && !adapter.isEmpty()) {
                // 親にて具体的な高さが決められていない場合は、
                // 上限値100を最大値に、子Viewの高さの合計を設定
                final int maxListItems = 100;
                // Each item is built fresh through getView with no convertView and measured with
                // the list's own specs; the loop stops at index 100. Example: 3 items of 48 px
                // with a 2 px divider give 3 × 50 = 150, dividers counted after the last item too.
                for (int i = 0; i < adapter.getCount(); i++) {
                    // 上限値に達した場合は処理を抜ける
                    if (i == maxListItems) {
                        break;
                    }

                    // アダプターのgetView()を呼び出す
                    final View itemView = adapter.getView(i, null, CNDEAppolonListView.this);

                    // .measureの仕様に従い、LayoutParamsを設定
                    itemView.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.WRAP_CONTENT,
                            AbsListView.LayoutParams.WRAP_CONTENT));

                    // measure()の仕様により、この処理を呼び出して、高さを測定する
                    itemView.measure(widthMeasureSpec, heightMeasureSpec);

                    // Itemの高さを加算する
                    resultHeight += itemView.getMeasuredHeight();
                    resultHeight += getDividerHeight();
                }
            }

            // UNSPECIFIEDでは、計算後の高さを利用。
            height = resultHeight;
            // 計算の上限以内であれば、設定された値をそのまま利用
            if (heightMode == MeasureSpec.AT_MOST) {
                // Under AT_MOST the result is the smaller of the sum and the limit, with a tie
                // taking the limit. Example: a sum of 150 and a limit of 120 give 120. Under
                // UNSPECIFIED the sum is used as is.
                if (heightSize > height) {
                    height = resultHeight;
                } else {
                    height = heightSize;
                }
            }
        }

        // 決定した高さを設定
        setMeasuredDimension(getMeasuredWidth(), height);
    }
}
