/*
 * Renders secured-print settings, where each row uses one of two layouts inside the same item
 * view. DocumentName and SecuredPassword use a title/value text pair, and CheckUserWhenSecured
 * uses a titled on/off icon. getView recycles rows through a SecuritySettingViewHolder kept in the
 * view tag and decides per key which layout is visible and what text and icon state go into it. It
 * masks a non-empty password value. Every row receives a new listener that tags the clicked view
 * with its CNMLSettingItem and forwards it to the fragment's onClickView.
 */
package app.print.settings;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import adapter.ItemListAdapter;
import util.ViewUtil;
import printsettings.PrintSettingTable;

public final class SecuritySettingAdapter extends ItemListAdapter<CNMLSettingItem>
{
    public SecuritySettingAdapter(Context context, BaseFragment baseFragment)
    {
        super(context, baseFragment);
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup)
    {
        SecuritySettingViewHolder securitySettingViewHolder = null;
        if (view == null)
        {
            securitySettingViewHolder = new SecuritySettingViewHolder();
            view = this.inflater.inflate(R.layout.config_list_and_text_item, viewGroup, false);
            securitySettingViewHolder.container = (FrameLayout) view.findViewById(R.id.item_17_layout);
            securitySettingViewHolder.infoButton = (ImageButton) view.findViewById(R.id.config_list_item_info_button);
            securitySettingViewHolder.layout = (LinearLayout) view.findViewById(R.id.item_str_layout);
            securitySettingViewHolder.titleText = (TextView) view.findViewById(R.id.item_str_name_text);
            securitySettingViewHolder.valueText = (TextView) view.findViewById(R.id.item_value_text);
            securitySettingViewHolder.secondLayout = (LinearLayout) view.findViewById(R.id.item_checked_layout);
            securitySettingViewHolder.secondTitleText = (TextView) view.findViewById(R.id.item_name_text);
            securitySettingViewHolder.iconView = (ImageView) view.findViewById(R.id.icon_view);
            // The icon image is set once at inflation; binds change only its enabled state and
            // description.
            ViewUtil.setImageResource(securitySettingViewHolder.iconView, R.drawable.bk_icon_config_list_print_disabled);
            view.setTag(securitySettingViewHolder);
        }
        else
        {
            securitySettingViewHolder = (SecuritySettingViewHolder) view.getTag();
        }
        CNMLSettingItem settingItem = (CNMLSettingItem) getItem(i);
        if (settingItem != null)
        {
            String key = settingItem.getKey();
            boolean isEnabled;
            String titleLabel = "";
            String value;
            String secondTitleLabel;
            // By default the text layout is 0 (VISIBLE) and the icon layout 4 (INVISIBLE). Only
            // CheckUserWhenSecured swaps them, and an unknown key hides both.
            int layoutVisibility = 0;
            int secondLayoutVisibility = 4;
            if ("DocumentName".equals(key))
            {
                // DocumentName shows its raw value; the icon is left disabled even though its
                // layout is hidden.
                titleLabel = PrintSettingTable.getSettingLabel(key);
                value = settingItem.getValue();
                secondTitleLabel = "";
                isEnabled = false;
            }
            else if ("SecuredPassword".equals(key))
            {
                titleLabel = PrintSettingTable.getSettingLabel(key);
                value = settingItem.getValue();
                // Only a non-empty value is replaced: "" stays blank and null is passed on to
                // setText. A value of any length, 3 characters or 20, becomes the same eight
                // asterisks.
                if (value != null && value.length() > 0)
                {
                    // the password itself is never shown
                    value = "********";
                }
                secondTitleLabel = "";
                isEnabled = false;
            }
            else if ("CheckUserWhenSecured".equals(key))
            {
                // This row hides the text layout and shows the icon layout, enabling the icon only
                // for the exact value "On"; any other value, null included, leaves it disabled.
                secondTitleLabel = PrintSettingTable.getSettingLabel(key);
                isEnabled = "On".equals(settingItem.getValue());
                value = "";
                secondLayoutVisibility = 0;
                layoutVisibility = 4;
            }
            else
            {
                // Unknown keys hide both layouts and clear the texts, so a recycled row shows
                // nothing stale.
                isEnabled = false;
                layoutVisibility = 4;
                value = "";
                secondTitleLabel = "";
            }
            // Created on each bind, it captures this row's item; the null check on the view guards
            // the logging call and the tag write.
            View.OnClickListener onClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (view != null)
                    {
                        CNMLACmnLog.outObjectMethod(2, this, "onClick", view.toString());
                        view.setTag(settingItem);
                        BaseFragment listener = SecuritySettingAdapter.this.listener;
                        if (listener != null)
                        {
                            listener.onClickView(view);
                        }
                    }
                }
            };
            // Both layouts' visibility is set on every bind, since a recycled row may have shown
            // the other layout before.
            securitySettingViewHolder.layout.setVisibility(layoutVisibility);
            securitySettingViewHolder.secondLayout.setVisibility(secondLayoutVisibility);
            securitySettingViewHolder.titleText.setText(titleLabel);
            securitySettingViewHolder.valueText.setText(value);
            securitySettingViewHolder.secondTitleText.setText(secondTitleLabel);
            securitySettingViewHolder.iconView.setEnabled(isEnabled);
            Resources resources = this.resources;
            // The icon description follows the enabled state: PrintConfigMenuLay for On,
            // PrintConfigMenuPrn otherwise, including on rows where the icon is hidden.
            if (isEnabled)
            {
                securitySettingViewHolder.iconView.setContentDescription(resources.getText(R.string.PrintConfigMenuLay));
            }
            else
            {
                securitySettingViewHolder.iconView.setContentDescription(resources.getText(R.string.PrintConfigMenuPrn));
            }
            securitySettingViewHolder.container.setOnClickListener(onClickListener);
            ViewUtil.setImageResource(securitySettingViewHolder.infoButton, R.drawable.bk_icon_info_lead);
        }
        return view;
    }
    /**
     * Child views for both layouts of the row, cached once and reused across binds.
     */
    public static final class SecuritySettingViewHolder
    {
        public FrameLayout container;
        public LinearLayout layout;
        public ImageButton infoButton;
        public ImageView iconView;
        public LinearLayout secondLayout;
        public TextView titleText;
        public TextView secondTitleText;
        public TextView valueText;
    }
}
