/*
 * Click handler for one row of ChoiceSettingAdapter: it stamps the row's position onto the clicked
 * view as its tag, then hands that view to the adapter's listener fragment through onClickView.
 */
package app.print.settings;

import android.view.View;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

public final class ChoiceClickListener implements View.OnClickListener
{
    public final ChoiceSettingAdapter owner;
    public final int position;

    public ChoiceClickListener(ChoiceSettingAdapter choiceSettingAdapter, int i)
    {
        owner = choiceSettingAdapter;
        position = i;
    }

    @Override
    public final void onClick(View view)
    {
        if (view != null)
        {
            CNMLACmnLog.outObjectMethod(3, this, "onClick", view.toString());
            // Tagging before dispatch lets the fragment read back, as an Integer, which row was
            // tapped.
            view.setTag(Integer.valueOf(position));
            BaseFragment baseFragment = owner.listener;
            if (baseFragment != null)
            {
                baseFragment.onClickView(view);
            }
        }
    }
}
