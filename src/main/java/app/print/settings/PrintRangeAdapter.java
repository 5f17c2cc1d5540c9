/*
 * Shows the print range choices as radio rows labelled from the all-page, now-page or select-page
 * strings. getView recycles rows through a PrintRangeViewHolder in the view tag and branches on
 * the item's value. The selected-pages row hides the first radio button and instead shows a second
 * radio button with range text that PrintJobState builds from SettingsApplier.currentSetting.
 * Every other value shows the first radio button with its label. All rows get a
 * PositionClickListener, so taps reach the fragment with the row position.
 */
package app.print.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import adapter.ItemListAdapter;
import app.printpreview2.PrintJobState;
import util.ViewUtil;
import printsettings.GeniePrintSetting;
import printsettings.SettingsApplier;

public final class PrintRangeAdapter extends ItemListAdapter<CNMLSettingItem>
{
    public PrintRangeAdapter(Context context, BaseFragment baseFragment)
    {
        super(context, baseFragment);
    }

    @Override // android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup)
    {
        // Visibility of the first radio button: it stays 0 (VISIBLE) except on the
        // PrintRangeSelected row, where it becomes 4 (INVISIBLE).
        int firstVisibility = 0;
        PrintRangeViewHolder printRangeViewHolder = null;
        if (view == null)
        {
            View inflate = this.inflater.inflate(R.layout.config_list_checked_item, viewGroup, false);
            PrintRangeViewHolder printRangeViewHolder2 = new PrintRangeViewHolder();
            printRangeViewHolder2.container = (FrameLayout) inflate.findViewById(R.id.item_10_layout);
            printRangeViewHolder2.infoButton = (ImageButton) inflate.findViewById(R.id.config_list_item_info_button);
            FrameLayout frameLayout = (FrameLayout) inflate.findViewById(R.id.icon_layout);
            printRangeViewHolder2.firstRadioButton = (RadioButton) inflate.findViewById(R.id.config_item_checked_radio_button);
            printRangeViewHolder2.layout = (LinearLayout) inflate.findViewById(R.id.item_checked_str_layout);
            printRangeViewHolder2.secondRadioButton = (RadioButton) inflate.findViewById(R.id.item_checked_str_button);
            printRangeViewHolder2.valueText = (TextView) inflate.findViewById(R.id.item_checked_str_value_text);
            inflate.setTag(printRangeViewHolder2);
            view = inflate;
            printRangeViewHolder = printRangeViewHolder2;
        }
        else
        {
            printRangeViewHolder = (PrintRangeViewHolder) view.getTag();
        }
        CNMLSettingItem settingItem = (CNMLSettingItem) getItem(i);
        if (settingItem != null)
        {
            // Unlike in ChoiceSettingAdapter, the current item keeps its listener too, so a tap on
            // the already-chosen range still reaches the fragment.
            PositionClickListener positionClickListener = new PositionClickListener(this, i);
            String string;
            String rangeText;
            int i2;
            boolean z;
            boolean z3;
            // In the selected-pages case, the range text and second radio button appear only when
            // a current setting exists; without one the whole layout stays hidden.
            if ("PrintRangeSelected".equals(settingItem.getValue()))
            {
                string = MyApplication.getAppContext().getString(R.string.ids_lb_select_page);
                GeniePrintSetting geniePrintSetting = SettingsApplier.currentSetting;
                if (geniePrintSetting != null)
                {
                    z3 = settingItem.isCurrent();
                    // The range text is rebuilt from the current setting on each bind rather than
                    // cached in the holder.
                    rangeText = PrintJobState.instance.getPrintRangeText(geniePrintSetting, false);
                    i2 = 0;
                }
                else
                {
                    z3 = false;
                    rangeText = "";
                    i2 = 4;
                }
                // z is the first button's checked state; it is false here because that button is
                // hidden on this row.
                z = false;
                firstVisibility = 4;
            }
            else
            {
                // Any value other than PrintRangeSelected or PrintRangeNowPage falls to the
                // all-page label, including an unknown or null value.
                if ("PrintRangeNowPage".equals(settingItem.getValue()))
                {
                    string = MyApplication.getAppContext().getString(R.string.ids_lb_now_page);
                    z = settingItem.isCurrent();
                }
                else
                {
                    string = MyApplication.getAppContext().getString(R.string.ids_lb_all_page);
                    z = settingItem.isCurrent();
                }
                rangeText = "";
                i2 = 4;
                z3 = false;
            }
            printRangeViewHolder.firstRadioButton.setVisibility(firstVisibility);
            printRangeViewHolder.layout.setVisibility(i2);
            printRangeViewHolder.firstRadioButton = (RadioButton) view.findViewById(R.id.config_item_checked_radio_button);
            printRangeViewHolder.firstRadioButton.setText(string);
            printRangeViewHolder.firstRadioButton.setChecked(z);
            printRangeViewHolder.firstRadioButton.setEnabled(true);
            // Both buttons are written on each bind, so a recycled row cannot keep a check from
            // another range choice.
            printRangeViewHolder.secondRadioButton.setChecked(z3);
            printRangeViewHolder.valueText.setText(rangeText);
            printRangeViewHolder.valueText.setContentDescription("");
            ViewUtil.setImageResource(printRangeViewHolder.infoButton, R.drawable.bk_icon_info_lead);
            printRangeViewHolder.container.setOnClickListener(positionClickListener);
        }
        return view;
    }
    public static final class PrintRangeViewHolder
    {
        public FrameLayout container;
        public ImageButton infoButton;
        public RadioButton firstRadioButton;
        public RadioButton secondRadioButton;
        public LinearLayout layout;
        public TextView valueText;
    }
}
