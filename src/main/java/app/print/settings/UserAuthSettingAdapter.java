/*
 * Renders user-authentication settings in a row view that holds two layouts. UserName and
 * UserAuthenticationPassword use a title/value pair, and AuthenticateWhenPrint uses a titled
 * on/off icon. getView recycles rows through a UserAuthViewHolder kept in the view tag, chooses
 * per key which layout is visible and what goes into it, and masks a non-empty password. Each row
 * gets a new listener that tags the clicked view with its CNMLSettingItem and passes it to the
 * fragment's onClick.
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

public final class UserAuthSettingAdapter extends ItemListAdapter<CNMLSettingItem>
{
    public UserAuthSettingAdapter(Context context, BaseFragment baseFragment)
    {
        super(context, baseFragment);
    }

    @Override // android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup)
    {
        UserAuthViewHolder userAuthViewHolder = null;
        if (view == null)
        {
            userAuthViewHolder = new UserAuthViewHolder();
            view = this.inflater.inflate(R.layout.config_list_and_and_text_row_item, viewGroup, false);
            userAuthViewHolder.container = (FrameLayout) view.findViewById(R.id.item_18_layout);
            userAuthViewHolder.infoButton = (ImageButton) view.findViewById(R.id.config_list_item_info_button);
            userAuthViewHolder.layout = (LinearLayout) view.findViewById(R.id.item_str_and_layout);
            userAuthViewHolder.titleText = (TextView) view.findViewById(R.id.item_str_and_name_text);
            userAuthViewHolder.valueText = (TextView) view.findViewById(R.id.item_str_and_value_text);
            userAuthViewHolder.secondLayout = (LinearLayout) view.findViewById(R.id.item_checked_layout);
            userAuthViewHolder.secondTitleText = (TextView) view.findViewById(R.id.item_name_text);
            userAuthViewHolder.iconView = (ImageView) view.findViewById(R.id.icon_view);
            // The icon image is set once here; binds change only its enabled state and
            // description.
            ViewUtil.setImageResource(userAuthViewHolder.iconView, R.drawable.bk_icon_config_list_print_disabled);
            view.setTag(userAuthViewHolder);
        }
        else
        {
            userAuthViewHolder = (UserAuthViewHolder) view.getTag();
        }
        CNMLSettingItem settingItem = (CNMLSettingItem) getItem(i);
        if (settingItem != null)
        {
            String key = settingItem.getKey();
            String titleLabel = "";
            String value;
            String secondTitleLabel;
            boolean isEnabled;
            // By default the text layout is 0 (VISIBLE) and the icon layout 4 (INVISIBLE). Only
            // AuthenticateWhenPrint swaps them, and unknown keys hide both.
            int layoutVisibility = 0;
            int secondLayoutVisibility = 4;
            if ("UserName".equals(key))
            {
                titleLabel = PrintSettingTable.getSettingLabel(settingItem.getKey());
                // The user name is shown as stored, without formatting.
                value = settingItem.getValue();
                secondTitleLabel = "";
                isEnabled = false;
            }
            else if ("UserAuthenticationPassword".equals(key))
            {
                titleLabel = PrintSettingTable.getSettingLabel(settingItem.getKey());
                value = settingItem.getValue();
                // Masking applies only to a non-empty value: "" stays blank and null is passed on
                // to setText. A password of any length becomes the same eight asterisks.
                if (value != null && value.length() > 0)
                {
                    // the password itself is never shown
                    value = "********";
                }
                secondTitleLabel = "";
                isEnabled = false;
            }
            else if ("AuthenticateWhenPrint".equals(key))
            {
                // The title uses the row view's own resources rather than the adapter's resources
                // field; a null Resources leaves the title empty.
                Resources resources = view.getResources();
                secondTitleLabel = resources != null ? resources.getString(R.string.idc_menu_authmail) : "";
                // The icon is enabled only for the exact value "On"; any other value, null
                // included, leaves it disabled.
                isEnabled = "On".equals(settingItem.getValue());
                value = "";
                secondLayoutVisibility = 0;
                layoutVisibility = 4;
            }
            else
            {
                // Unknown keys hide both layouts and blank the texts, so recycled rows carry
                // nothing over.
                isEnabled = false;
                layoutVisibility = 4;
                value = "";
                secondTitleLabel = "";
            }
            // Built on each bind around this row's item; the fragment reads the item back from the
            // view tag.
            View.OnClickListener onClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    CNMLACmnLog.outObjectMethod(2, this, "onClick", view.toString());
                    view.setTag(settingItem);
                    BaseFragment listener = UserAuthSettingAdapter.this.listener;
                    if (listener != null)
                    {
                        listener.onClick(view);
                    }
                }
            };
            // Both visibilities are set on every bind because a recycled row may have been showing
            // the other layout.
            userAuthViewHolder.layout.setVisibility(layoutVisibility);
            userAuthViewHolder.secondLayout.setVisibility(secondLayoutVisibility);
            userAuthViewHolder.titleText.setText(titleLabel);
            userAuthViewHolder.valueText.setText(value);
            userAuthViewHolder.secondTitleText.setText(secondTitleLabel);
            userAuthViewHolder.iconView.setEnabled(isEnabled);
            Resources resources = this.resources;
            // The description tracks the icon state: PrintConfigMenuLay when On,
            // PrintConfigMenuPrn otherwise.
            if (isEnabled)
            {
                userAuthViewHolder.iconView.setContentDescription(resources.getText(R.string.PrintConfigMenuLay));
            }
            else
            {
                userAuthViewHolder.iconView.setContentDescription(resources.getText(R.string.PrintConfigMenuPrn));
            }
            userAuthViewHolder.container.setOnClickListener(onClickListener);
            ViewUtil.setImageResource(userAuthViewHolder.infoButton, R.drawable.bk_icon_info_lead);
        }
        return view;
    }
    /**
     * Child views of both layouts, looked up once at inflation and stored in the row tag.
     */
    public static final class UserAuthViewHolder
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
