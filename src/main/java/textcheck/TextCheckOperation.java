package textcheck;

import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * 画面内のTextViewの文字切れ（省略表示）をチェックし、結果をログ出力するオペレーション
 */
public class TextCheckOperation extends CNMLOperation {
    private final View mRootView;
    private final String mTitle;
    private final String mScreenName;

    public TextCheckOperation(View rootView, String title, String screenName) {
        mRootView = rootView;
        mTitle = title;
        mScreenName = screenName;
    }

    @Override
    public void run() {
        if (TextViewChecker.enabled && TextViewChecker.resultLogEnabled && TextViewChecker.ellipsisCheckEnabled
                && mRootView != null && !isCanceled()) {
            check(mRootView);
        }
    }

    private void check(View view) {
        if (isCanceled() || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            Layout layout = ((TextView) view).getLayout();
            if (layout != null) {
                for (int i = 0; i < layout.getLineCount(); i++) {
                    if (layout.getEllipsisCount(i) > 0) {
                        CNMLACmnLog.outStaticInfo(2, TextViewChecker.class.getSimpleName(), "check",
                                mScreenName + "," + mTitle + ",ellipsis," + ((TextView) view).getText());
                        break;
                    }
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                check(group.getChildAt(i));
            }
        }
    }
}
