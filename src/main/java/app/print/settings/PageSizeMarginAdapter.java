/*
 * Renders a mixed list in which a PageSize item appears as a radio row and a MarginType item
 * appears as a titled row with an on/off icon. getView recycles rows through a
 * PageSizeMarginViewHolder stored in the view tag. For each key it picks the label text, checked
 * state and icon state, and decides which of the two sub-layouts is visible. Row clicks go to an
 * IndexClickListener built with this adapter and the row position, except on the current page
 * size, which gets no listener.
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
import android.widget.RadioButton;
import android.widget.TextView;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import adapter.ItemListAdapter;
import util.ViewUtil;
import printsettings.PrintSettingTable;

public final class PageSizeMarginAdapter extends ItemListAdapter<CNMLSettingItem>
{
    public PageSizeMarginAdapter(Context context, BaseFragment baseFragment)
    {
        super(context, baseFragment);
    }

    @Override // android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup)
    {
        boolean z;
        boolean z2;
        Resources resources = this.resources;
        PageSizeMarginViewHolder pageSizeMarginViewHolder = null;
        if (view == null)
        {
            pageSizeMarginViewHolder = new PageSizeMarginViewHolder();
            view = this.inflater.inflate(R.layout.config_list_radio_icon_row_item, viewGroup, false);
            if (view != null)
            {
                pageSizeMarginViewHolder.container = (FrameLayout) view.findViewById(R.id.item_layout);
                pageSizeMarginViewHolder.infoButton = (ImageButton) view.findViewById(R.id.config_list_item_info_button);
                pageSizeMarginViewHolder.checkedLayout = (LinearLayout) view.findViewById(R.id.item_checked_layout);
                pageSizeMarginViewHolder.titleText = (TextView) view.findViewById(R.id.item_name_text);
                pageSizeMarginViewHolder.iconView = (ImageView) view.findViewById(R.id.icon_view);
                pageSizeMarginViewHolder.radioLayout = (FrameLayout) view.findViewById(R.id.icon_layout);
                pageSizeMarginViewHolder.radioButton = (RadioButton) view.findViewById(R.id.config_item_checked_radio_button);
                // The icon image is set once at inflation; later binds only toggle its enabled
                // state.
                ViewUtil.setImageResource(pageSizeMarginViewHolder.iconView, R.drawable.bk_icon_config_list_print_disabled);
                pageSizeMarginViewHolder.radioButton.setText(resources.getText(R.string.ids_lb_margin_value_standard));
                view.setTag(pageSizeMarginViewHolder);
            }
        }
        else
        {
            pageSizeMarginViewHolder = (PageSizeMarginViewHolder) view.getTag();
        }
        CNMLSettingItem settingItem = (CNMLSettingItem) getItem(i);
        if (settingItem != null)
        {
            IndexClickListener clickListener = new IndexClickListener(this, i);
            String key = settingItem.getKey();
            boolean isPageSize = "PageSize".equals(key);
            // i2 is the visibility of the checked layout and starts as 4 (INVISIBLE); only
            // MarginType sets it to 0 (VISIBLE).
            int i2 = 4;
            int radioVisibility;
            String optionLabel;
            String settingLabel;
            // PageSize gives a radio row with the option label, checked when current; the checked
            // layout holding the title and icon stays invisible.
            if (isPageSize)
            {
                optionLabel = PrintSettingTable.getOptionLabel(key, settingItem.getValue());
                if (settingItem.isCurrent())
                {
                    // the current choice cannot be selected again
                    z = true;
                    clickListener = null;
                }
                else
                {
                    z = false;
                }
                z2 = false;
                radioVisibility = 0;
                settingLabel = "";
            }
            else if ("MarginType".equals(key))
            {
                settingLabel = PrintSettingTable.getSettingLabel(settingItem.getKey());
                z2 = "Min".equals(settingItem.getValue());
                z = false;
                radioVisibility = 4;
                i2 = 0;
                optionLabel = "";
            }
            else
            {
                z2 = false;
                z = false;
                radioVisibility = 4;
                settingLabel = "";
                optionLabel = "";
            }
            // Every view is written on each bind, which keeps recycled rows from showing a
            // previous item's state.
            pageSizeMarginViewHolder.checkedLayout.setVisibility(i2);
            pageSizeMarginViewHolder.titleText.setText(settingLabel);
            pageSizeMarginViewHolder.iconView.setEnabled(z2);
            pageSizeMarginViewHolder.radioLayout.setVisibility(radioVisibility);
            pageSizeMarginViewHolder.radioButton.setText(optionLabel);
            pageSizeMarginViewHolder.radioButton.setChecked(z);
            pageSizeMarginViewHolder.titleText.setContentDescription("");
            pageSizeMarginViewHolder.radioButton.setContentDescription("");
            // The icon's accessibility description follows its enabled state: PrintConfigMenuLay
            // when enabled, PrintConfigMenuPrn otherwise.
            if (z2)
            {
                pageSizeMarginViewHolder.iconView.setContentDescription(resources.getText(R.string.PrintConfigMenuLay));
            }
            else
            {
                pageSizeMarginViewHolder.iconView.setContentDescription(resources.getText(R.string.PrintConfigMenuPrn));
            }
            ViewUtil.setImageResource(pageSizeMarginViewHolder.infoButton, R.drawable.bk_icon_info_lead);
            // This is null for the current page size, which also removes any listener left on a
            // recycled row.
            pageSizeMarginViewHolder.container.setOnClickListener(clickListener);
        }
        return view;
    }
    /**
     * Child views of one row, cached at inflation and reused on every later bind of that row.
     */
    public static final class PageSizeMarginViewHolder
    {
        public FrameLayout container;
        public LinearLayout checkedLayout;
        public ImageButton infoButton;
        public ImageView iconView;
        public FrameLayout radioLayout;
        public TextView titleText;
        public RadioButton radioButton;
    }
}
