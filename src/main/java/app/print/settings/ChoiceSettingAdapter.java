/*
 * Renders a single-choice list of CNMLSettingItem options as radio rows, taking each label from
 * PrintSettingTable under a setting key chosen by the owning fragment's screen type. getView
 * recycles rows through a ChoiceViewHolder kept in the view tag. It checks the radio button of the
 * current item and attaches a ChoiceClickListener carrying the row position to every other row.
 * Those clicks travel through ChoiceClickListener to the fragment held in the inherited listener
 * field.
 */
package app.print.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.ErrorToastFragment;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import adapter.ItemListAdapter;
import util.ViewUtil;
import printsettings.PrintSettingTable;
import l7.ScreenRouter;

public final class ChoiceSettingAdapter extends ItemListAdapter<CNMLSettingItem> {
    /**
     * Read once from the fragment at construction, so the label key getView uses is fixed for the
     * adapter's lifetime.
     */
    public final ScreenRouter.ScreenType fragmentType;

    /**
     * Caches a row's child views so recycled rows skip findViewById; stored as the row view's tag.
     */
    public static final class ChoiceViewHolder {

        public RadioButton radioButton;

        public ImageButton infoButton;

        public FrameLayout container;
    }

    public ChoiceSettingAdapter(Context context, ErrorToastFragment baseFragment) {
        super(context, baseFragment);
        this.fragmentType = baseFragment.getFragmentType();
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        ChoiceViewHolder holder;
        View view2;
        // Stays empty when the screen type matches no case below, so such rows show a blank label.
        String str = "";
        if (view == null) {
            view2 = this.inflater.inflate(R.layout.config_list_item, viewGroup, false);
            holder = new ChoiceViewHolder();
            holder.container = (FrameLayout) view2.findViewById(R.id.config_list_item_layout);
            holder.infoButton = (ImageButton) view2.findViewById(R.id.config_list_item_info_button);
            FrameLayout frameLayout = (FrameLayout) view2.findViewById(R.id.icon_layout);
            RadioButton radioButton = (RadioButton) view2.findViewById(R.id.config_item_checked_radio_button);
            holder.radioButton = radioButton;
            radioButton.setText(this.resources.getText(R.string.ids_lb_margin_value_standard));
            view2.setTag(holder);
        } else {
            // A recycled row must have been built by this method, since its tag is cast straight
            // to ChoiceViewHolder.
            holder = (ChoiceViewHolder) view.getTag();
            view2 = view;
        }
        CNMLSettingItem settingItem = (CNMLSettingItem) getItem(i);
        if (settingItem != null) {
            // Built for every row but dropped for the current item, so tapping the
            // already-selected option produces no callback.
            ChoiceClickListener choiceClickListener = new ChoiceClickListener(this, i);
            boolean z = false;
            // the screen type decides which setting the choices belong to
            switch (this.fragmentType.ordinal()) {
                // Each case maps one ordinal to a setting key, and getOptionLabel turns the item's
                // raw value into its display label under that key.
                case 50:
                    str = PrintSettingTable.getOptionLabel("InputSlot", settingItem.getValue());
                    break;
                case 51:
                    str = PrintSettingTable.getOptionLabel("ColorMode", settingItem.getValue());
                    break;
                case 56:
                    str = PrintSettingTable.getOptionLabel("Duplex", settingItem.getValue());
                    break;
                case 57:
                    str = PrintSettingTable.getOptionLabel("Staple", settingItem.getValue());
                    break;
                case 58:
                    str = PrintSettingTable.getOptionLabel("NumberUpInDocument", settingItem.getValue());
                    break;
                case 59:
                    str = PrintSettingTable.getOptionLabel("Resolution", settingItem.getValue());
                    break;
                case 60:
                    str = PrintSettingTable.getOptionLabel("Date", settingItem.getValue());
                    break;
                case 61:
                    str = PrintSettingTable.getOptionLabel("OutputPartition", settingItem.getValue());
                    break;
                case 62:
                    str = PrintSettingTable.getOptionLabel("ReversePrint", settingItem.getValue());
                    break;
            }
            // The current item gets the checked state and no listener; every other item stays
            // unchecked and keeps its listener.
            if (settingItem.isCurrent()) {
                choiceClickListener = null;
                z = true;
            }
            // The radio button is looked up again and written back to the holder on every bind, so
            // the holder matches this row's view.
            RadioButton radioButton2 = (RadioButton) view2.findViewById(R.id.config_item_checked_radio_button);
            holder.radioButton = radioButton2;
            radioButton2.setText(str);
            holder.radioButton.setChecked(z);
            holder.radioButton.setEnabled(true);
            // Reset on every bind so a recycled row keeps no description from a previous item.
            holder.radioButton.setContentDescription("");
            ViewUtil.setImageResource(holder.infoButton, R.drawable.bk_icon_info_lead);
            // Passing null here clears any listener left from the row's previous use.
            holder.container.setOnClickListener(choiceClickListener);
        }
        return view2;
    }
}
