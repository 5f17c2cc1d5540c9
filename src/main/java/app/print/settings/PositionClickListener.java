/*
 * Click handler for one PrintRangeAdapter row: it tags the clicked view with the row position and
 * passes it to the adapter's listener fragment via onClick.
 */
package app.print.settings;

import android.view.View;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

public final class PositionClickListener implements View.OnClickListener
{
    public final PrintRangeAdapter owner;
    public final int position;

    public PositionClickListener(PrintRangeAdapter printRangeAdapter, int i)
    {
        owner = printRangeAdapter;
        position = i;
    }

    @Override
    public final void onClick(View view)
    {
        CNMLACmnLog.outObjectMethod(3, this, "onClick", view.toString());
        // The fragment reads this Integer tag to learn which range row was tapped.
        view.setTag(Integer.valueOf(position));
        BaseFragment baseFragment = owner.listener;
        if (baseFragment != null)
        {
            baseFragment.onClick(view);
        }
    }
}
