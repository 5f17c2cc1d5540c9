/*
 * Opens AbpActivity from the dialog fragment with the not-update situation and a launch extra
 * asking for printer registration afterwards. If the fragment has no context, as when it is not
 * attached, nothing is launched; otherwise the intent is built from that context and started
 * through the fragment.
 */
package app.qrcode;

import android.content.Context;
import android.content.Intent;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AbpActivity;

/**
 * AbpActivity を ABP_PP_NOT_UPDATE で起動させる Runnable<br>
 *
 */
public final class LaunchRegisterTask implements Runnable
{
    /**
     * Activity の起動に使用する Fragment<br>
     */
    public final DialogFragment2 fragment;
    
    /**
     * コンストラクタ<br>
     *
     * @param f Activity の起動に使用する Fragment
     */
    public LaunchRegisterTask(final DialogFragment2 f)
    {
        fragment = f;
    }

    /**
     * AbpActivity を起動する<br>
     */
    @Override
    public void run() {
        Context mContext = fragment.getContext();
        if ( mContext == null ) { return; }
        Intent intent = new Intent(mContext, AbpActivity.class);

        intent.putExtra("ABP_SITUATION", "ABP_PP_NOT_UPDATE");
        // AbP 実行後プリンタを登録する
        intent.putExtra("ABP_LAUNCH", "ABP_PRINTER_REGISTER");

        fragment.startActivity(intent);
    }
}
