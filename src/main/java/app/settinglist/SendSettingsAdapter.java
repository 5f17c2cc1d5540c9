package app.settinglist;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Shows the send job settings rows. Each row carries its ItemType as tag and reports taps to the
 * listener given.
 */
public class SendSettingsAdapter extends SettingRowsAdapter<SendSettingItem> {
    public ArrayList<SendSettingItem> items = new ArrayList<>();

    public SendSettingsAdapter(Context context, View.OnClickListener listener) {
        super(context, listener, R.id.button);
    }

    @Override
    protected List<SendSettingItem> rows() {
        return items;
    }
}
