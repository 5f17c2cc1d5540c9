/*
 * Receives calls from the web page through the "Android" interface. A close-icon count above zero
 * hides the toolbar, while zero or an unparsable value shows it. The result goes to the live
 * fragment, if one exists.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.printrelease;

import android.webkit.JavascriptInterface;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

class  CNDEPrintReleaseJavascriptReceiver {

    public CNDEPrintReleaseJavascriptReceiver() {}

    /**
     * WebUIにある[閉じる]アイコンの数を受け取り、タイトルバーの表示・非表示を切り替える。
     * <br>[閉じる]アイコンがない場合はタイトルバーを表示し、認証情報を設定する。
     * @param icons [閉じる]アイコンの数
     */
    @JavascriptInterface
    public void closeIconCountNotify(String icons) {
        CNMLACmnLog.outObjectMethod(3, this, "closeIconCountNotify",
                "WebUIにある[閉じる]アイコンの数 = " + icons);
        boolean isVisible = true;
        try {
            if (Integer.parseInt(icons) > 0) {
                isVisible = false;
            }
        } catch (NumberFormatException e) {
            // 何もしない。
        }
        CNDEPrintReleaseFragment fragmentInstance = CNDEPrintReleaseFragment.getInstance();
        if (fragmentInstance != null) {
            fragmentInstance.setTitleVisible(isVisible);
        }
    }


}
