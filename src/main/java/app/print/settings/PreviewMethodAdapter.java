/*
 * Shows the preview-method setting as a titled row whose icon is enabled when the value is
 * "Cloud". getView recycles rows through a PreviewMethodViewHolder stored in the view tag and
 * fills the title from an application-level string resource. It sets the icon's enabled state and
 * accessibility text from the value. Each row gets a fresh listener that tags the clicked view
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
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import adapter.ItemListAdapter;
import util.ViewUtil;

public final class PreviewMethodAdapter extends ItemListAdapter<CNMLSettingItem>
{
    public PreviewMethodAdapter(Context context, BaseFragment baseFragment)
    {
        super(context, baseFragment);
    }

    @Override // android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup)
    {
        // Visibility of the checked layout: 0 (VISIBLE) for a PreviewMethod item, 4 (INVISIBLE)
        // for any other key.
        int visibility = 0;
        PreviewMethodViewHolder previewMethodViewHolder;
        if (view == null)
        {
            view = this.inflater.inflate(R.layout.config_list_checked_with_icon_row_item, viewGroup, false);
            previewMethodViewHolder = new PreviewMethodViewHolder();
            previewMethodViewHolder.container = (FrameLayout) view.findViewById(R.id.item_5_layout);
            previewMethodViewHolder.infoButton = (ImageButton) view.findViewById(R.id.config_list_item_info_button);
            previewMethodViewHolder.layout = (LinearLayout) view.findViewById(R.id.item_checked_layout);
            previewMethodViewHolder.titleText = (TextView) view.findViewById(R.id.item_name_text);
            previewMethodViewHolder.iconView = (ImageView) view.findViewById(R.id.icon_view);
            // The image is assigned once per inflated row; binds only flip setEnabled on it.
            ViewUtil.setImageResource(previewMethodViewHolder.iconView, R.drawable.bk_icon_config_list_print_disabled);
            view.setTag(previewMethodViewHolder);
        }
        else
        {
            previewMethodViewHolder = (PreviewMethodViewHolder) view.getTag();
        }
        CNMLSettingItem settingItem = (CNMLSettingItem) getItem(i);
        if (settingItem != null)
        {
            String str = "";
            boolean z;
            if ("PreviewMethod".equals(settingItem.getKey()))
            {
                // The title comes from the application context. If that context is null the title
                // stays empty, while the icon state is still set.
                Context appContext = MyApplication.getAppContext();
                if (appContext != null)
                {
                    str = appContext.getString(R.string.ids_lb_preview_method);
                }
                // For example, the value "Cloud" enables the icon and picks the Lay description;
                // any other value, null included, leaves it disabled with the Prn description.
                z = "Cloud".equals(settingItem.getValue());
            }
            else
            {
                z = false;
                visibility = 4;
            }
            // Captures this bind's item, so the fragment gets the item object rather than a
            // position.
            View.OnClickListener onClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    CNMLACmnLog.outObjectMethod(2, this, "onClick", view.toString());
                    view.setTag(settingItem);
                    BaseFragment listener = PreviewMethodAdapter.this.listener;
                    if (listener != null)
                    {
                        listener.onClickView(view);
                    }
                }
            };
            // All holder views are rewritten on every bind, so no state carries over when the row
            // is recycled.
            previewMethodViewHolder.layout.setVisibility(visibility);
            previewMethodViewHolder.titleText.setText(str);
            previewMethodViewHolder.iconView.setEnabled(z);
            Resources resources = this.resources;
            if (z)
            {
                previewMethodViewHolder.iconView.setContentDescription(resources.getText(R.string.PrintConfigMenuLay));
            }
            else
            {
                previewMethodViewHolder.iconView.setContentDescription(resources.getText(R.string.PrintConfigMenuPrn));
            }
            previewMethodViewHolder.container.setOnClickListener(onClickListener);
            ViewUtil.setImageResource(previewMethodViewHolder.infoButton, R.drawable.bk_icon_info_lead);
        }
        return view;
    }

    /**
     * A row's child views, found once at inflation and kept in the row's tag.
     */
    public static final class PreviewMethodViewHolder
    {
        public FrameLayout container;
        public LinearLayout layout;
        public ImageButton infoButton;
        public ImageView iconView;
        public TextView titleText;
    }
}
