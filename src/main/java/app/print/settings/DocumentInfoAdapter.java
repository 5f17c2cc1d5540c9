/*
 * Shows document-related settings as title/value text rows. getView recycles rows through a
 * DocumentInfoViewHolder in the view tag. It labels each row with
 * PrintSettingTable.getSettingLabel for the item's key and prints the raw value beside it. Every
 * row, current or not, gets a click listener that tags the view with its CNMLSettingItem and
 * forwards it to the fragment's onClickView.
 */
package app.print.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import adapter.ItemListAdapter;
import util.ViewUtil;
import printsettings.PrintSettingTable;

public final class DocumentInfoAdapter extends ItemListAdapter<CNMLSettingItem>
{
    public DocumentInfoAdapter(Context context, BaseFragment baseFragment)
    {
        super(context, baseFragment);
    }

    @Override // android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup)
    {
        DocumentInfoViewHolder documentInfoViewHolder = null;
        if (view == null)
        {
            documentInfoViewHolder = new DocumentInfoViewHolder();
            view = this.inflater.inflate(R.layout.config_list_text_item, viewGroup, false);
            documentInfoViewHolder.container = (FrameLayout) view.findViewById(R.id.item_4_layout);
            documentInfoViewHolder.infoButton = (ImageButton) view.findViewById(R.id.config_list_item_info_button);
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.item_str_layout);
            documentInfoViewHolder.titleText = (TextView) view.findViewById(R.id.item_str_name_text);
            documentInfoViewHolder.valueText = (TextView) view.findViewById(R.id.item_value_text);
            view.setTag(documentInfoViewHolder);
        }
        else
        {
            // Recycled rows must come from this adapter's own inflation, as the tag is cast
            // without a check.
            documentInfoViewHolder = (DocumentInfoViewHolder) view.getTag();
        }
        CNMLSettingItem settingItem = (CNMLSettingItem) getItem(i);
        if (settingItem != null)
        {
            String key = settingItem.getKey();
            if (!"DocumentName".equals(key))
            {
                "UserBox".equals(key);
            }
            // A new listener is created on each bind and captures this row's item, so the fragment
            // receives the item itself rather than a position.
            View.OnClickListener onClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    CNMLACmnLog.outObjectMethod(2, this, "onClick", view.toString());
                    // The fragment reads this tag back as the clicked setting item.
                    view.setTag(settingItem);
                    BaseFragment listener = DocumentInfoAdapter.this.listener;
                    if (listener != null)
                    {
                        listener.onClickView(view);
                    }
                }
            };
            documentInfoViewHolder.titleText.setText(PrintSettingTable.getSettingLabel(settingItem.getKey()));
            // The value is shown unformatted, while the title goes through the label table.
            documentInfoViewHolder.valueText.setText(settingItem.getValue());
            documentInfoViewHolder.container.setOnClickListener(onClickListener);
            ViewUtil.setImageResource(documentInfoViewHolder.infoButton, R.drawable.bk_icon_info_lead);
        }
        return view;
    }
    /**
     * Holds a row's child views between binds; it is set as the row view's tag when the row is
     * first inflated.
     */
    public static final class DocumentInfoViewHolder
    {
        public FrameLayout container;
        public ImageButton infoButton;
        public TextView titleText;
        public TextView valueText;
    }
}
