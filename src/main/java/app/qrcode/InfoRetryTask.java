/*
 * Asks the fragment to start a device search and, when startSearch returns true, shows a
 * cancellable getting-info dialog. When the search cannot start, it shows the setup error dialog
 * instead. The return after the info dialog keeps both dialogs from appearing in one run.
 */
package app.qrcode;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * 検索を開始し、情報取得中ダイアログを表示する Runnable<br>
 * 検索を開始できなければエラーを通知する
 *
 */
public final class InfoRetryTask implements Runnable
{
    /**
     * 検索を開始し結果を通知する DialogFragment2<br>
     */
    public final DialogFragment2 fragment;

    /**
     * コンストラクタ<br>
     *
     * @param f 検索を開始し結果を通知する DialogFragment2
     */
    public InfoRetryTask(final DialogFragment2 f)
    {
        fragment = f;
    }

    /**
     * MainThread に返す用。<br>
     */
    @Override
    public void run()
    {
        final DialogFragment2 fragment = this.fragment;

        if ( fragment.startSearch() ) {
            fragment.showMessageDialog(
                    R.string.common_ml_state_getting_info,
                    R.string.common_ml_button_forced_cancel,
                    "QR_READ_RESULT_INFO_GETTING_TAG", true);

            return;
        }

        fragment.showErrorDialog(
                R.string.erp_qrcp_error_setup,
                "QR_READ_RESULT_FAILED_TAG");
    }
}
