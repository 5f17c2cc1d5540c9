/*
 * Called with a menu key and a visibility flag, it adds a link button to the container only for
 * the visible IKKYU entry, and only when the printer's level yields a description. The description
 * is picked from the level and the printer's PDR ID. Clicks on the button's card go to the owner's
 * shared listener.
 */
package app.device.settings;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.function.BiConsumer;

import app.printer.discovery2.PrinterDeviceInfo;
import app.printer.ui.HomeMenuBuilder;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * ○ 表示可能なときにIKKYUのリンクボタンを追加する
 * */
public final class IkkyuButtonAdder implements BiConsumer {

    public final LoadingStateBinding owner;
    public final PrinterDeviceInfo device;
    public final LinearLayout container;

    public IkkyuButtonAdder(LoadingStateBinding owner, PrinterDeviceInfo device, LinearLayout container) {
        this.owner = owner;
        this.device = device;
        this.container = container;
    }

    @Override
    public final void accept(Object object, Object object2) {
        String url = (String) object;
        // Unboxing means a null flag throws, and the key must be non-null for the equals check
        // below.
        boolean isVisible = (Boolean) object2;
        final LoadingStateBinding owner = this.owner;
        if (!isVisible) {
            return;
        }
        if (!url.equals("IKKYU")) {
            return;
        }
        PrinterDeviceInfo device = this.device;
        // Stays -1, meaning no button, for a null device or for any level other than 1 or 2.
        int desc = -1;
        if (device != null) {
            String pdrId = device.getPdrID();
            int ikkyuLevel = HomeMenuBuilder.getIkkyuLevel(device);
            if (ikkyuLevel == 1) {
                desc = R.string.STRID_DESC_B_IKKYU_MENU;
            } else if (ikkyuLevel == 2) {
                // Constant-first equals lets a null PDR ID fall through to the OK text; e.g. level
                // 2 with ID "B" picks the Q text.
                if ("3".equals(pdrId)) {
                    desc = R.string.STRID_DESC_B_IKKYU_MENU_NG;
                } else if ("B".equals(pdrId)) {
                    desc = R.string.STRID_DESC_B_Q_IKKYU_MENU;
                } else {
                    desc = R.string.STRID_DESC_B_IKKYU_MENU_OK;
                }
            }
        }
        if (desc != -1) {
            String s = owner.getString(desc);
            // Inflated with no parent, so the layout's root attributes are dropped and the
            // container supplies default layout parameters on addView.
            final ConstraintLayout ikkyuButton = (ConstraintLayout) owner.getLayoutInflater().inflate(R.layout.view_home_horizontal_menu, null);
            ImageView logoImageView = ikkyuButton.findViewById(R.id.pixma_meister_horizontal_menu_button_start_icon_image);
            logoImageView.setVisibility(View.VISIBLE);
            logoImageView.setImageResource(R.drawable.xlg_pixma_meister_s);
            TextView explanationTextView = ikkyuButton.findViewById(R.id.pixma_meister_horizontal_menu_button_explanation_text);
            explanationTextView.setText(s);
            logoImageView = ikkyuButton.findViewById(R.id.pixma_meister_horizontal_menu_button_end_icon_image);
            logoImageView.setVisibility(View.VISIBLE);
            logoImageView.setImageResource(R.drawable.btn_link_s);
            // The end icon has its listener cleared; only the card view gets
            // owner.ikkyuClickListener.
            logoImageView.setOnClickListener(null);
            ikkyuButton.findViewById(R.id.pixma_meister_horizontal_menu_button_cardview).setOnClickListener(owner.ikkyuClickListener);
            explanationTextView.setTextColor(Color.parseColor("#333333"));
            this.container.addView(ikkyuButton);
            ikkyuButton.setEnabled(true);
        }
    }
}
